/*
 * Draws several layers, each image at a fixed offset plus a sub-offset picked through its own
 * sequence in frameOffsets; tick advances every layer's position on every third call.
 */
package app.sprite.render;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.sprite.Body;
import game.GameCanvas;

public class SimpleAnimatedLayer extends Body {
  public byte frameCount;
  public byte[] frameIndex;
  public byte[][] offsets;
  public byte[][] frameOffsets;
  public byte[][][] subOffsets;
  public byte tick;
  
  public SimpleAnimatedLayer(final GameImage[] array, final byte[][] offsets, final byte[][] frameOffsets, final byte[][][] subOffsets) {
    this.images = array;
    this.offsets = offsets;
    this.frameOffsets = frameOffsets;
    this.subOffsets = subOffsets;
    // frameCount is the number of layers, taken from offsets; images, frameOffsets and subOffsets
    // need an entry per layer.
    this.frameIndex = new byte[this.frameCount = (byte)offsets.length];
  }
  
  @Override
  public void drawFrame(final BitmapGraphics g, final int ox, final int oy, final int frame) {
    for (int i = 0; i < this.frameCount; ++i) {
      GameCanvas.flipper.drawImage(g, this.images[i], this.offsets[i][0] + ox + this.subOffsets[i][this.frameOffsets[i][this.frameIndex[i]]][0], this.offsets[i][1] + oy + this.subOffsets[i][this.frameOffsets[i][this.frameIndex[i]]][1], frame);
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
    for (int i = 0; i < this.frameCount; ++i) {
      // The shared counter is reset inside the loop, so all layers advance in the same call, on
      // calls 1, 4, 7 and so on from a fresh object, each index wrapping after the last entry of
      // its frameOffsets row.
      if (this.tick % 3 == 0) {
        this.tick = 0;
        if (this.frameIndex[i] < this.frameOffsets[i].length - 1) {
          ++this.frameIndex[i];
        }
        else {
          this.frameIndex[i] = 0;
        }
      }
    }
    ++this.tick;
  }
}
