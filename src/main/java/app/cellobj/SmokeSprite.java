/*
 * A BaseSprite with a PulsingUnion drawn to its left on each paint. The union's mode acts as a 0/1
 * counter, so pulse fires on every second paint. The single-element xs and ys arrays hold the
 * object's column and row.
 */
package app.cellobj;

import app.ui.effects.PulsingUnion;
import app.graphics.BitmapGraphics;
import game.sprite.SpriteObject;

public class SmokeSprite
  extends BaseSprite
{
  public short[] xs;
  public short[] ys;
  public PulsingUnion pulse;
  
  public SmokeSprite(SpriteObject sprite, int objCol, int objRow, String key, int type)
  {
    super(sprite, objCol, objRow, key, type);
    this.xs = new short[] { 0 };
    this.ys = new short[] { 0 };
    this.xs[0] = ((short)objCol);
    this.ys[0] = ((short)objRow);
    this.pulse = new PulsingUnion();
  }
  
  public void paint(BitmapGraphics g)
  {
    super.paint(g);
    this.pulse.position(this.screenX - 70, this.screenY + 19, 36);
    this.pulse.paint(g);
    if (this.pulse.mode < 1)
    {
      PulsingUnion union = this.pulse;
      byte mode = union.mode;
      this.pulse.mode = ((byte)(mode+1));
    }
    else
    {
      this.pulse.mode = 0;
      this.pulse.pulse();
    }
  }
}
