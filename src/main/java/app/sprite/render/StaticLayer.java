/*
 * Draws a fixed set of images, each at its own offset from the draw point, with no animation.
 */
package app.sprite.render;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.sprite.Body;
import game.GameCanvas;

public class StaticLayer extends Body {
  public byte count;
  public byte[] delays;
  public byte[][] offsets;
  
  public StaticLayer(final GameImage[] array, final byte[][] offsets, final byte[] delays) {
    this.images = array;
    this.offsets = offsets;
    this.delays = delays;
    this.count = (byte)offsets.length;
  }
  
  @Override
  public void drawFrame(final BitmapGraphics g, final int x, final int y, final int flip) {
    for (int i = 0; i < this.count; ++i) {
      // Each image's transform comes from delays[i] and the flip argument is not used; count comes
      // from offsets, so images and delays need at least as many entries.
      GameCanvas.flipper.drawImage(g, this.images[i], x + this.offsets[i][0], y + this.offsets[i][1], this.delays[i]);
    }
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
