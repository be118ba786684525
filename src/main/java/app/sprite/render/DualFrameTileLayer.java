/*
 * Draws several layers, each showing one of its own images chosen by firstIndex, shifted by a base
 * offset, by step offsets at that same index, and by a frame offset that secondIndex picks through
 * secondOrders. tick moves both indexes together on every third call but wraps each at its own
 * length.
 */
package app.sprite.render;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.sprite.Body;
import game.GameCanvas;

public class DualFrameTileLayer extends Body {
  public byte[][] stepOffsets;
  public byte[][] baseOffsets;
  public byte[][][] frameOffsets;
  public byte[][] firstOrders;
  public byte[][] secondOrders;
  public byte[] firstIndex;
  public byte[] secondIndex;
  public byte layerCount;
  public GameImage[][] layerImages;
  public byte[][] yStepOffsets;
  public byte tick;
  
  public DualFrameTileLayer(final GameImage[][] layerImages, final byte[][] baseOffsets, final byte[][] firstOrders, final byte[][] stepOffsets, final byte[][] yStepOffsets, final byte[][][] frameOffsets, final byte[][] secondOrders) {
    this.layerImages = layerImages;
    this.baseOffsets = baseOffsets;
    this.firstOrders = firstOrders;
    this.secondOrders = secondOrders;
    this.frameOffsets = frameOffsets;
    this.stepOffsets = stepOffsets;
    this.yStepOffsets = yStepOffsets;
    // The layer count comes from baseOffsets; layerImages, stepOffsets, yStepOffsets, firstOrders,
    // secondOrders and frameOffsets need an entry per layer.
    this.firstIndex = new byte[this.layerCount = (byte)baseOffsets.length];
    this.secondIndex = new byte[this.layerCount];
  }
  
  @Override
  public void drawFrame(final BitmapGraphics g, final int gx, final int gy, final int frame) {
    for (int i = 0; i < this.layerCount; ++i) {
      GameCanvas.flipper.drawImage(g, this.layerImages[i][this.firstIndex[i]], gx + this.baseOffsets[i][0] + this.stepOffsets[i][this.firstIndex[i]] + this.frameOffsets[i][this.secondOrders[i][this.secondIndex[i]]][0], gy + this.baseOffsets[i][1] + this.yStepOffsets[i][this.firstIndex[i]] + this.frameOffsets[i][this.secondOrders[i][this.secondIndex[i]]][1], frame);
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
    for (int i = 0; i < this.layerCount; ++i) {
      if (this.tick % 3 == 0) {
        this.tick = 0;
        // Only the length of firstOrders[i] is read, as the wrap point for firstIndex, so
        // layerImages[i], stepOffsets[i] and yStepOffsets[i] need that many entries. With lengths
        // 3 and 2, firstIndex runs 0,1,2,0 while secondIndex runs 0,1,0,1.
        if (this.firstIndex[i] < this.firstOrders[i].length - 1) {
          ++this.firstIndex[i];
        }
        else {
          this.firstIndex[i] = 0;
        }
        if (this.secondIndex[i] < this.secondOrders[i].length - 1) {
          ++this.secondIndex[i];
        }
        else {
          this.secondIndex[i] = 0;
        }
      }
    }
    ++this.tick;
  }
}
