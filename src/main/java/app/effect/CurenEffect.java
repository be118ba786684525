/*
 * Plays a single 13-frame `curen` animation at a fixed point, tinted unless `tintMode` is 0, and
 * plays the `up` sound on the first tick. A `FrameAnimation` advances the frames in `run`, and
 * `paint` and `isEnd` read its `frame` and `finished` fields. Callers set the sort key through
 * `setSortY` and can move the effect with `setX` and `setY`.
 */
package app.effect;

import battle.RunConnect;
import battle.ShowConnect;
import battle.effect.EffectConnect;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.ui2.ArchiveReader;
import app.sound.SoundManager;
import app.util.TextUtil;
import lib.draw.filter.ColorFilter;

public class CurenEffect
  implements EffectConnect, ShowConnect, RunConnect {
  public GameImage[] frames;
  public FrameAnimation animator;
  
  public CurenEffect(ArchiveReader reader, int x, int y, int tintMode, int tintValue, int tintExtra) {
    this.frames = new GameImage[13];
    // When `tintMode` is 0 the frames are used as loaded; otherwise each one is replaced by its
    // `ColorFilter.tint` copy.
    if (tintMode == 0)
    { for (int i = 0; i < this.frames.length; i++)
        this.frames[i] = TextUtil.loadImageFormatted("curen", i, ".png", reader); }
    else {
      for (int i = 0; i < this.frames.length; i++) {
        this.frames[i] = TextUtil.loadImageFormatted("curen", i, ".png", reader);
        this.frames[i] = ColorFilter.tint(this.frames[i], 0, tintMode, tintValue, tintExtra);
      } 
    }  this.animator = new FrameAnimation(this.frames, 3);
    this.x = x;
    this.y = y;
    SoundManager.loadSound("/res/music/up.wav", "up");
  }
  /**
   * `soundPlayed` makes sure the sound starts only once per instance, on the first `run` tick
   * before the animation finishes.
   */
  public int sortY; public boolean soundPlayed;
  public int x;
  public int y;
  
  public byte getFrame() {
    return this.animator.frame;
  }
  
  public int getSortY() {
    return this.sortY;
  }
  
  public boolean isEnd() {
    return this.animator.finished;
  }
  
  public void paint(BitmapGraphics graphics, int viewX, int viewY) {
    if (!this.animator.finished) {
      int screenX = this.x - viewX;
      int screenY = this.y - viewY;
      // Anchor 33 is passed for every frame, so `x`,`y` is the same reference point throughout the
      // animation.
      graphics.drawImageAnchored(this.animator.frames[this.animator.frame], screenX, screenY, 33);
    } 
  }
  
  /**
   * Nothing advances or plays once the animator reports `finished`, so extra calls after the end
   * have no effect.
   */
  public void run() {
    if (!this.animator.finished) {
      this.animator.nextFrame();
      if (!this.soundPlayed) {
        this.soundPlayed = true;
        SoundManager.playSound("up", 1);
      } 
    } 
  }
  
  public void setSortY(int sortY) {
    this.sortY = sortY;
  }
  
  public void addEffect(byte effect) {}
  
  public int getCenterX() {
    return 0;
  }
  
  public int getCenterY() {
    return 0;
  }
  
  public int getHeight() {
    return 0;
  }
  
  public byte getType() {
    return 0;
  }
  
  public int getWidth() {
    return 0;
  }
  
  public int getX() {
    return 0;
  }
  
  public int getY() {
    return 0;
  }
  
  public void reset() {}
  
  public void setAddEffect(byte effect) {}
  
  public void setAnchor(int anchor) {}
  
  public void setAngle(int angle) {}
  
  public void setFrame(byte frame) {}
  
  public void setRoleDirect(byte direct) {}
  
  public void setSpeed(int speed) {}
  
  public void setTurn(byte turn) {}
  
  public void setX(int x) {
    this.x = x;
  }
  
  public void setY(int y) {
    this.y = y;
  }
}
