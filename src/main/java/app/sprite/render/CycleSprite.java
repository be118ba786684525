/*
 * Shows one image at a time, stepping through a sequence of image indexes; tick moves the position
 * and drawFrame draws the image the sequence names there.
 */
package app.sprite.render;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.sprite.Body;
import game.GameCanvas;

public class CycleSprite extends Body {
  public byte order;
  public byte[] sequence;
  public byte tickCount;
  public byte[][] offsets;
  public byte sequenceLength;
  
  public CycleSprite(final GameImage[] array, final byte[] sequence, final byte[][] offsets) {
    this.images = array;
    this.sequence = sequence;
    this.sequenceLength = (byte)sequence.length;
    this.offsets = offsets;
  }
  
  @Override
  public void drawFrame(final BitmapGraphics g, final int ox, final int oy, final int frame) {
    // The sequence entry picks both the image and its offset row, so offsets is indexed by image,
    // not by sequence position.
    GameCanvas.flipper.drawImage(g, this.images[this.sequence[this.order]], this.offsets[this.sequence[this.order]][0] + ox, this.offsets[this.sequence[this.order]][1] + oy, frame);
  }
  
  @Override
  public int getHeight() {
    return 0;
  }
  
  @Override
  public int getWidth() {
    return this.images[0].width;
  }
  
  @Override
  public void tick() {
    // Advance to the next image every fifth tick and wrap around
    if (this.tickCount++ % 5 == 0) {
      ++this.order;
    }
    if (this.order >= this.sequenceLength) {
      this.order = 0;
    }
  }
}
