/*
 * A minimal ShowConnect whose center is whatever the public centerX and centerY fields hold. It
 * paints nothing and always sorts at Y 0.
 */
package app3;

import battle.ShowConnect;
import app.graphics.BitmapGraphics;

public class ShowSprite
  implements ShowConnect
{
  @Override
  public void paint(BitmapGraphics g, int x, int y)
  {
  }

  @Override
  public int getSortY()
  {
    return 0;
  }

  @Override
  public int getCenterX()
  {
    return this.centerX;
  }

  @Override
  public int getCenterY()
  {
    return this.centerY;
  }

  public int centerX;
  public int centerY;
}
