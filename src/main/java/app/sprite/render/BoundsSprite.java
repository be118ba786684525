/*
 * Draws a fixed set of images, each at its own offset from the draw point, and works out once at
 * construction the box enclosing them all, which getWidth and getHeight report.
 */
package app.sprite.render;

import android.util.Log;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.sprite.Body;
import game.GameCanvas;

public class BoundsSprite extends Body {
  public byte count;
  public short[][] offsets;
  public int minX;
  public int minY;
  public int maxX;
  public int maxY;

  public BoundsSprite(final GameImage[] images, final short[][] offsets) {
    this.images = images;
    this.offsets = offsets;
    this.count = (byte) offsets.length;
    // With no images all four bounds stay 0, giving a 0 by 0 size. The loop walks images.length
    // while count comes from offsets.length, so offsets needs at least as many rows as images.
    // Example: image 0 at (0,0) sized 10x10 and image 1 at (-5,4) sized 8x8 give minX -5, minY 0,
    // maxX 10, maxY 12, so 15 wide and 12 high.
    if (images != null && images.length > 0) {
      this.minX = this.offsets[0][0];
      this.minY = this.offsets[0][1];
      this.maxX = this.minX + this.images[0].width;
      this.maxY = this.minY + this.images[0].height;
      for (int i = 1; i < this.images.length; ++i) {
        if (this.minX > this.offsets[i][0]) {
          this.minX = this.offsets[i][0];
        }
        if (this.minY > this.offsets[i][1]) {
          this.minY = this.offsets[i][1];
        }
        if (this.maxX < this.offsets[i][0] + this.images[i].width) {
          this.maxX = this.offsets[i][0] + this.images[i].width;
        }
        if (this.maxY < this.offsets[i][1] + this.images[i].height) {
          this.maxY = this.offsets[i][1] + this.images[i].height;
        }
      }
    }
    Log.i("moveber", this.minX + "," + this.minY + "," + (this.maxX - this.minX) + "," + (this.maxY - this.minY));
  }

  @Override
  public void drawFrame(final BitmapGraphics g, final int x, final int y, final int flip) {
    for (int i = 0; i < this.count; ++i) {
      GameCanvas.flipper.drawImage(g, this.images[i], x + this.offsets[i][0], y + this.offsets[i][1], flip);
    }
  }

  @Override
  public int getWidth() {
    return this.maxX - this.minX;
  }

  @Override
  public int getHeight() {
    return this.maxY - this.minY;
  }

  @Override
  public void tick() {
  }
}
