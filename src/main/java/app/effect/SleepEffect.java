/*
 * Shows a looping sleep marker: a fixed state-frame image with one of three `zz` frames drawn over
 * it at a per-frame offset. `run` steps the frame counter and `paint` draws both images at
 * `x`,`y`, which callers set. `isEnd` always returns false, so the marker lasts until its owner
 * removes it.
 */
package app.effect;

import battle.RunConnect;
import battle.ShowConnect;
import battle.effect.EffectConnect;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;
import game.ui.ImageCache;

public class SleepEffect implements EffectConnect, ShowConnect, RunConnect {
  public int x = 0;
  public int y = 0;
  /**
   * One {dx, dy} pair per `zz` frame, indexed by `frameIndex`; dx is added to x and dy is passed
   * to `TextUtil.drawWithOffset`.
   */
  public byte[][] offsets = new byte[][] { { 6, 14 }, { 9, 8 }, { 10, 1 } };
  public GameImage stateFrame;
  
  public SleepEffect() {
    // Both images come from `ImageCache` with argument 22.
    this.stateFrame = ImageCache.acquireImage("stateframe.png", 22);
    this.frameCount = 3;
    this.frames = new GameImage[this.frameCount];
    byte index = 0; while (true) { if (index < this.frameCount)
      { this.frames[index] = ImageCache.acquireImage("zz" + index + ".png", 22);
        index++; continue; }  break; }
     this.ticksPerFrame = 5;
  }
  public GameImage[] frames; public byte frameIndex; public byte frameCount; public int frameTick;
  public int ticksPerFrame;
  
  public void addEffect(byte effect) {}
  
  public int getCenterX() {
    return 0;
  }
  
  public int getCenterY() {
    return 0;
  }
  
  public byte getFrame() {
    return 0;
  }
  
  public int getHeight() {
    return 0;
  }
  
  public int getSortY() {
    return 0;
  }
  
  public byte getType() {
    // Fixed type code 23; `StateIceEffect` returns 24.
    return 23;
  }
  
  public int getWidth() {
    return 0;
  }
  
  public int getX() {
    return this.x;
  }
  
  public int getY() {
    return this.y;
  }
  
  public boolean isEnd() {
    return false;
  }
  
  public void paint(BitmapGraphics graphics, int viewX, int viewY) {
    graphics.drawImageAnchored(this.stateFrame, this.x - viewX, this.y - viewY, 20);
    
    // The offset row is picked by the same `frameIndex` as the image, so each frame gets its own
    // position.
    TextUtil.drawWithOffset(this.y, this.offsets[this.frameIndex][1], viewY, graphics, this.frames[this.frameIndex], this.x + this.offsets[this.frameIndex][0] - viewX, 20);
  }
  
  public void reset() {}
  
  public void run() {
    this.frameTick++;
    // Advances only when `frameTick` exceeds 5, so each frame lasts six ticks before the index
    // wraps 2→0.
    if (this.frameTick > this.ticksPerFrame) {
      this.frameTick = 0;
      this.frameIndex++;
      if (this.frameIndex >= this.frameCount)
        this.frameIndex = 0; 
    } 
  }
  
  public void setAddEffect(byte effect) {}
  
  public void setAnchor(int anchor) {}
  
  public void setAngle(int angle) {}
  
  public void setFrame(byte frame) {}
  
  public void setRoleDirect(byte direct) {}
  
  public void setSortY(int sortY) {}
  
  public void setSpeed(int speed) {}
  
  public void setTurn(byte turn) {}
  
  public void setX(int x) {
    this.x = x;
  }
  
  public void setY(int y) {
    this.y = y;
  }
}
