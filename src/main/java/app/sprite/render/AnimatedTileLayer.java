/*
 * Draws several image layers, each at a fixed offset plus a frame offset chosen through its frame
 * order and a cycle offset chosen by its cycle position. drawFrame only reads frameIndex and
 * cycleIndex, and tick alone advances them, so the picture changes only as often as tick is
 * called. The counters frameTick and tileTick pace the two sequences separately, each on an
 * every-third-call rhythm.
 */
package app.sprite.render;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.sprite.Body;
import game.GameCanvas;

public class AnimatedTileLayer extends Body {
  public byte tileTick;
  public byte frameTick;
  public byte[][] layerOffsets;
  public byte[][][] frameOffsets;
  public byte[][] frameOrders;
  public byte[] frameIndex;
  public byte layerCount;
  public byte[][] indexTable;
  public byte[] cycleIndex;
  public byte cycleCount;
  public byte[][] yOffsets;
  public byte[][] xOffsets;

  public AnimatedTileLayer(
      final GameImage[] _images, final byte[][] _offsets, final byte[][] _frameIdxs,
      final byte[][][] _tileIdxs, final byte[][] _tileSrcIdxs, final byte[][] _xOffsets,
      final byte[][] _yOffsets) {
    this.images = _images;
    this.layerOffsets = _offsets;
    this.frameOrders = _frameIdxs;
    this.frameOffsets = _tileIdxs;
    // layerCount comes from the number of layer offsets, and drawFrame indexes images,
    // frameOrders, frameOffsets, xOffsets, yOffsets, indexTable and cycleIndex by layer, so each
    // needs at least layerCount entries.
    this.frameIndex = new byte[this.layerCount = (byte) this.layerOffsets.length];
    this.indexTable = _tileSrcIdxs;
    this.cycleIndex = new byte[_tileSrcIdxs.length];
    this.cycleCount = (byte) _tileSrcIdxs.length;
    this.xOffsets = _xOffsets;
    this.yOffsets = _yOffsets;
  }

  @Override
  public void drawFrame(final BitmapGraphics g, final int x, final int y, final int flip) {
    for (int i = 0; i < this.layerCount; ++i) {
      // The transform handed to the flipper is the caller's flip plus the indexTable entry at the
      // layer's cycle position.
      GameCanvas.flipper
          .drawImage(g, this.images[i],
              x + this.layerOffsets[i][0] + this.frameOffsets[i][this.frameOrders[i][this.frameIndex[i]]][0] + this.xOffsets[i][
                  this.cycleIndex[i]],
              y + this.layerOffsets[i][1] + this.frameOffsets[i][this.frameOrders[i][this.frameIndex[i]]][1] + this.yOffsets[i][
                  this.cycleIndex[i]], flip + this.indexTable[i][this.cycleIndex[i]]);
    }
  }

  @Override
  public int getWidth() {
    return 0;
  }

  @Override
  public int getHeight() {
    return 0;
  }

  @Override
  public void tick() {
    for (int i = 0; i < this.layerCount; ++i) {
      // frameTick is reset inside the loop, so once it reaches a multiple of three every layer
      // advances in that same call; from a fresh object that is calls 1, 4, 7 and so on, each
      // index wrapping from its last entry back to 0.
      if (this.frameTick % 3 == 0) {
        this.frameTick = 0;
        if (this.frameIndex[i] < this.frameOrders[i].length - 1) {
          ++this.frameIndex[i];
        } else {
          this.frameIndex[i] = 0;
        }
      }
    }
    ++this.frameTick;
    for (int i = 0; i < this.cycleCount; ++i) {
      // Cycle positions follow the same every-third-call pattern, wrapping at the length of each
      // indexTable row.
      if (this.tileTick % 3 == 0) {
        this.tileTick = 0;
        if (this.cycleIndex[i] < this.indexTable[i].length - 1) {
          ++this.cycleIndex[i];
        } else {
          this.cycleIndex[i] = 0;
        }
      }
    }
    ++this.tileTick;
  }
}
