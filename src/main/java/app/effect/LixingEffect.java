/*
 * Sends six tinted `lixing` sparkles spiralling upward from one start point and plays the `up`
 * sound when they start. The first `run` adds every particle to `drawList` and updates it once;
 * later runs update each particle. Particles are drawn through `drawList` as separate
 * `ShowConnect` objects, which is why the effect's own `paint` is empty. Each particle removes
 * itself from `drawList` once it rises above `endY`. When all six have done so, the effect marks
 * itself ended and removes itself from `effects`.
 */
package app.effect;

import battle.RunConnect;
import battle.ShowConnect;
import battle.effect.EffectConnect;
import app.sound.SoundManager;
import app.ui2.ArchiveReader;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;
import lib.draw.filter.ColorFilter;
import math.trig.Trig;

import java.util.Vector;

public class LixingEffect
  implements EffectConnect, RunConnect
{
  /**
   * `started` separates the first `run`, which registers the particles, from the later updating
   * runs.
   */
  public boolean started = false;
  public boolean ended = false;
  public int baseY = 0;
  public int endY = 0;
  public Vector drawList = null;
  
  public LixingParticle[] particles;
  public int particleCount;
  /**
   * Raised once by each particle that leaves the screen area; it is compared with `particleCount`
   * to end the effect.
   */
  public int finishedCount = 0;
  
  public Vector effects;
  
  public LixingEffect(Vector effects, Vector drawList, ArchiveReader reader, int startX, int baseY, int endY, int tintMode, int tintValue, int tintExtra, byte mirror) {
    this.effects = effects;
    this.drawList = drawList;
    this.baseY = baseY;
    this.endY = endY;
    
    GameImage[] images = new GameImage[6];
    if (tintMode == 0)
    { for (int i = 0; i < 6; i++)
        images[i] = TextUtil.loadImageFormatted("lixing", i, ".png", reader); }
    else {
      for (int i = 0; i < 6; i++) {
        images[i] = TextUtil.loadImageFormatted("lixing", i, ".png", reader);
        images[i] = ColorFilter.tint(images[i], 0, tintMode, tintValue, tintExtra);
      } 
    }  this.particleCount = 6;
    this.particles = new LixingParticle[this.particleCount];
    for (int index = 0; index < this.particleCount; index++) {
      // Particle i waits i*2 ticks before moving, so the six launch 0, 2, 4 … 10 ticks apart.
      this.particles[index] = new LixingParticle(images, startX, baseY, index * 2, mirror);
    }
    SoundManager.loadSound("/res/music/up.wav", "up");
  }
  
  /**
   * A particle's sort key switches between just behind and just in front of the base line as it
   * circles, so it appears to orbit the target.
   */
  public class LixingParticle implements ShowConnect { public int x;
    public int y;
    public GameImage[] frames;
    public int frameCount;
    
    public LixingParticle(GameImage[] frames, int x, int y, int delay, byte mirror) {
      this.frames = frames;
      this.frameCount = frames.length;
      this.x = x;
      this.y = y;
      this.frameMax = delay;
      this.mirror = mirror;
      // The starting offsets use a horizontal amplitude of 20; once the particle is moving,
      // `update` uses 15.
      this.sortY = LixingEffect.this.baseY + 1;
      this.offX = Trig.cosScaled(this.angle, 20);
      this.offY = Trig.sinScaled(this.angle, 5);
    }
    /**
     * `frameDelta` first counts the launch delay up to `frameMax`, then is reused as the two-tick
     * frame counter.
     */
    public int frameIndex; public int frameDelta;
    public int frameMax;
    public int angle;
    public int offX;
    
    public int getSortY() {
      return this.sortY;
    }
    public int offY; public int sortY;
    public byte status;
    public void update() {
      switch (this.status) {
        case 0:
          this.frameDelta++;
          // Uses `>=`, so a particle with delay 0 starts on its first update.
          if (this.frameDelta >= this.frameMax) {
            this.frameDelta = 0;
            this.offX = Trig.cosScaled(this.angle, 20);
            this.offY = Trig.sinScaled(this.angle, 5);
            this.status = 1;
          }  break;
        
        case 1:
          // The angle walks 0, 60 … 360 and then drops to 0, so one orbit takes seven updates.
          this.angle += 60;
          if (this.angle > 360) {
            this.angle = 0;
          }
          this.offX = Trig.cosScaled(this.angle, 15);
          this.offY = Trig.sinScaled(this.angle, 5);
          this.y -= 3;
          // Angles above 180 give sort Y `baseY`-10 (behind); the rest give `baseY`+3 (in front).
          // For example, 240 puts the particle behind.
          if (this.angle > 180) {
            this.sortY = LixingEffect.this.baseY - 10;
          } else {
            this.sortY = LixingEffect.this.baseY + 3;
          } 
          this.frameDelta++;
          if (this.frameDelta > 1) {
            this.frameDelta = 0;
            this.frameIndex++;
            if (this.frameIndex >= this.frameCount)
              this.frameIndex = 0; 
          }  if (this.y < LixingEffect.this.endY) {
            LixingEffect.this.finishedCount++;
            LixingEffect.this.drawList.removeElement(this);
            this.status = 2;
          } 
          break;
      } 
    }
    public void paint(BitmapGraphics graphics, int viewX, int viewY) {
      if (this.status == 1) {
        // `mirror` 0 adds the horizontal offset through `TextUtil.drawWithOffset`; any other value
        // subtracts both offsets and draws directly.
        if (this.mirror == 0) {
          TextUtil.drawWithOffset(this.y, this.offY, viewY, graphics, this.frames[this.frameIndex], this.x + this.offX - viewX, 3);
        } else {
          graphics.drawImageAnchored(this.frames[this.frameIndex], this.x - this.offX - viewX, this.y - this.offY - viewY, 3);
        } 
      } 
    }

    
    public int getCenterX() {
      return 0;
    }
    
    public int getCenterY() {
      return 0;
    }
    public byte mirror; }
  
  public void run() {
    if (this.started) {
      for (int i = 0; i < this.particleCount; i++) {
        this.particles[i].update();
      }
      if (this.finishedCount >= this.particleCount) {
        this.ended = true;
        // The effect takes itself out of the `effects` vector once every particle has finished.
        this.effects.removeElement(this);
      } 
    } else {
      for (int i = 0; i < this.particleCount; i++) {
        this.drawList.addElement(this.particles[i]);
        this.particles[i].update();
      } 
      this.started = true;
      SoundManager.playSound("up", 1);
    } 
  }
  
  public void addEffect(byte effect) {}
  
  public byte getFrame() {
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
  
  public boolean isEnd() {
    return this.ended;
  }
  
  public void paint(BitmapGraphics graphics, int viewX, int viewY) {}
  
  public void reset() {}
  
  public void setAddEffect(byte effect) {}
  
  public void setAnchor(int anchor) {}
  
  public void setAngle(int angle) {}
  
  public void setFrame(byte frame) {}
  
  public void setRoleDirect(byte direct) {}
  
  public void setSortY(int sortY) {}
  
  public void setSpeed(int speed) {}
  
  public void setTurn(byte turn) {}
  
  public void setX(int x) {}
  
  public void setY(int y) {}
}
