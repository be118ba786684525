/*
 * Positioned objects that can paint at a point with separate X and Y scale factors.
 */
package battle;

import app.graphics.BitmapGraphics;

public abstract interface UnBigConnect
{
  public abstract int getX();

  public abstract int getY();

  public abstract void paintUnBig(BitmapGraphics g,int x, int y, float scaleX, float scaleY);
}
