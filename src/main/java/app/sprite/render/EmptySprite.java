/*
 * A body that draws nothing, reports a 0 by 0 size and does nothing on tick, for places that need
 * a body with nothing to show.
 */
package app.sprite.render;

import app.graphics.BitmapGraphics;
import game.sprite.Body;

public class EmptySprite extends Body {
  @Override
  public void drawFrame(final BitmapGraphics g, final int x, final int y, final int frame) {
  }
  
  @Override
  public int getHeight() {
    return 0;
  }
  
  @Override
  public int getWidth() {
    return 0;
  }
  
  @Override
  public void tick() {
  }
}
