/*
 * A sprite-less placeholder map object: it keeps only grid position, key and type, reports zero
 * offsets, cell coordinates and maxy, and ignores paint, run and screen-position updates.
 */
package app.cellobj;

import app.graphics.BitmapGraphics;

public class BlankSprite
extends BaseSprite
{
	public String getKey()
	{
		return this.key;
	}

	public int getObjCol()
	{
		return this.objCol;
	}

	public int getObjRow()
	{
		return this.objRow;
	}

	public byte getOffcol()
	{
		return 0;
	}

	public byte getOffrow()
	{
		return 0;
	}
	public BlankSprite(int objCol, int objRow, String key, int type)
	{
		this.objCol = objCol;
		this.objRow = objRow;
		this.key = key;
		this.type = ((byte)type);
	}


	public byte getType()
	{
		return this.type;
	}

	public int getmaxy() {
		return 0;
	}

	public void paint(BitmapGraphics g)
	{
	}

	public void run()
	{
	}
	public short getCldCol()
	{
		return 0;
	}

	public short getCldRow()
	{
		return 0;
	}

	public void setsx(int sx) {
	}

	public void setsy(int sy) {
	}
}
