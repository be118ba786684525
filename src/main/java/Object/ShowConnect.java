/*
 * Contract for a paintable, runnable object that reports its row, column, type, key and offsets,
 * and accepts new x and y positions.
 */
package Object;

import app.graphics.BitmapGraphics;

public interface ShowConnect {
  public void paint(BitmapGraphics g);
  
  public int getObjRow();

  public int getObjCol();

  public void run();

  public int getmaxy();

  public short getCldRow();

  public short getCldCol();

  public byte getType();

  public String getKey();

  public byte getOffcol();

  public byte getOffrow();

  public void setsy(int y);

  public void setsx(int x);
}
