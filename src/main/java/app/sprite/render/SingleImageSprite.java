/*
 * Draws one image at the draw point through the flipper with the caller's transform and reports
 * that image's width and height; there is no animation, so tick does nothing.
 */
package app.sprite.render;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.sprite.Body;
import game.GameCanvas;

public class SingleImageSprite extends Body {
  public SingleImageSprite(final GameImage image) {
    this.image = image;
  }
  
  @Override
  public void drawFrame(final BitmapGraphics g, final int x, final int y, final int frame) {
    GameCanvas.flipper.drawImage(g, this.image, x, y, frame);
  }
  
  @Override
  public int getWidth() {
    return this.image.width;
  }
  
  @Override
  public int getHeight() {
    return this.image.height;
  }
  
  @Override
  public void tick() {
  }
}
