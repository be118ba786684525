/*
 * Drawable contract that exposes centre coordinates and a Y value for ordering, and paints at a
 * point.
 */
package battle;

import app.graphics.BitmapGraphics;

//渲染连接接口
public abstract interface ShowConnect
{
  public abstract int getCenterX();

  public abstract int getCenterY();

  public abstract int getSortY();

  public abstract void paint(BitmapGraphics g,int X,int Y);
}
