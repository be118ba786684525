/*
 * Plays a capture animation on one battle role: it takes the role out of two lists, blinks it for
 * a few ticks, then draws it through a clip rectangle that slides downward while eight sparkle
 * particles rise around it. `reset` must run before the first `run` or `paint`, because it sets
 * the particle spawn box, the sort Y and the clip rectangle from the target's current bounds.
 * `run` drives the phase and particle state machines, and `paint` only reads that state. The
 * effect ends when the clip has slid past the target and every particle has finished; the target
 * then gets state 1 and `runAway(true)`.
 */
package app.effect;

import battle.RunConnect;
import battle.ShowConnect;
import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import app3.MathUtils;
import lib.draw.filter.ColorFilter;
import game.GameCanvas;

import java.util.Vector;

public class CatchEffect
  implements EffectConnect, ShowConnect, RunConnect
{
  public boolean visible;
  public BattleRoleConnect target;
  public Vector listA;
  public Vector listB;
  /**
   * Sort key returned by `getSortY`, taken in `reset` from the target's Y through
   * `TextUtil.heightOffset`.
   */
  public int anchorY;
  public CatchParticle[] particles;
  public int particleCount;
  /**
   * 0 means the target only blinks, and 1 adds the sliding clip and the particles; `run` and
   * `paint` handle no other value.
   */
  public byte phase;
  public int phaseTimer;
  public int blinkTimer;
  public int moveStep;
  /**
   * Particle spawn box, 22 px wide around the target's horizontal middle; for example x=50 and
   * width=30 give 54..76.
   */
  public int minX;
  public int maxX;
  public int minY;
  public int maxY;
  /**
   * Clip rectangle for the target in phase 1, in world coordinates; only `holeY` changes after
   * `reset`.
   */
  public int holeX;
  public int holeY;
  public int holeWidth;
  public int holeHeight;
  /**
   * Number of particles that have reached state 2; the effect cannot end until it reaches
   * `particleCount`.
   */
  public int deadCount;
  public boolean done;
  
  /**
   * The six tinted `lixing` frames are built once and shared by all eight particles, so each
   * particle holds the same array.
   */
  public CatchEffect(ArchiveReader reader, Vector listA, Vector listB, BattleRoleConnect target, int tintMode, int tintValue, int tintExtra) {
    this.listA = listA;
    this.listB = listB;
    this.target = target;
    GameImage[] images = new GameImage[6];
    for (int i = 0; i < 6; i++) {
      images[i] = TextUtil.loadImageFormatted("lixing", i, ".png", reader);
      images[i] = ColorFilter.tint(images[i], 0, tintMode, tintValue, tintExtra);
    } 
    this.particleCount = 8;
    this.particles = new CatchParticle[this.particleCount];
    for (int index = 0; index < this.particleCount; index++)
      this.particles[index] = new CatchParticle(images); 
  }

  
  /**
   * `state` 0 waits out `delay`, 1 rises and animates, and 2 is finished, so the particle is
   * neither drawn nor updated.
   */
  public class CatchParticle {
    public int x;
    public int y;
    public GameImage[] frames;
    public int frameIndex;
    public int frameTimer;
    /**
     * The frame advances once `frameTimer` exceeds this, so with 1 it advances every second tick.
     */
    public int frameLimit = 1;
    public int frameCount;
    public int delay;
    public int delayTimer;
    public byte state;
    
    public CatchParticle(GameImage[] frames) {
      this.frames = frames;
      this.frameCount = frames.length;
    }
  }
  
  public int getSortY() {
    return this.anchorY;
  }
  
  public boolean isEnd() {
    return this.done;
  }
  
  public void paint(BitmapGraphics graphics, int viewX, int viewY) {
    switch (this.phase) {
      case 0:
        if (this.visible) {
          this.target.paint(graphics, viewX, viewY);
        }
        break;
      
      case 1:
        // The clip is shifted into screen space by the view offset; only the part of the target
        // inside the moving rectangle is drawn.
        graphics.setClip(this.holeX - viewX, this.holeY - viewY, this.holeWidth, this.holeHeight);
        if (this.visible) {
          this.target.paint(graphics, viewX, viewY);
        }
        // Restores a full-screen clip before the particles are drawn, so they are not cut by the
        // rectangle.
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        for (int index = 0; index < this.particleCount; index++) {
          CatchParticle catchParticle = this.particles[index];
          if (catchParticle.state == 1) {
            
            GameImage gameImage = catchParticle.frames[catchParticle.frameIndex];
            int px = catchParticle.x;
            int py = catchParticle.y;
            graphics.drawImageAnchored(gameImage, px - viewX, py - viewY, 3);
          } 
        } 
        break;
    } 
  }
  /**
   * From here on the target is painted by this effect rather than through the two lists.
   */
  public void reset() {
    this.listA.removeElement(this.target);
    this.listB.removeElement(this.target);
    this.anchorY = TextUtil.heightOffset(this.target, this.target.getY(), 2);
    // Both X bounds are measured from the target's centre (x + width/2), 11 px to either side.
    this.minX = this.target.getX() + (this.target.getWidth() >> 1) - 11;
    this.maxX = this.target.getX() + (this.target.getWidth() >> 1) + 11;
    
    this.minY = TextUtil.heightOffset(this.target, this.target.getY(), -20);
    this.maxY = TextUtil.heightOffset(this.target, this.target.getY(), 3);
    for (int i = 0; i < this.particleCount; i++) {
      CatchParticle catchParticle = this.particles[i];
      catchParticle.x = MathUtils.randomInRange(this.minX, this.maxX);
      catchParticle.y = MathUtils.randomInRange(this.minY, this.maxY);
      // A random starting frame and delay keep the eight particles out of step with each other.
      catchParticle.frameIndex = MathUtils.randomInRange(0, 2);
      catchParticle.delay = MathUtils.randomInRange(0, 10);
    } 
    // The rectangle starts 10 px above and left of the target and is 15 px wider and 10 px taller,
    // so the whole target shows at first.
    this.holeX = this.target.getX() - 10;
    this.holeY = this.target.getY() - 10;
    this.holeWidth = this.target.getWidth() + 15;
    this.holeHeight = this.target.getHeight() + 10;
    this.moveStep = 3;
  }
  
  public void run() {
    switch (this.phase) {
      case 0:
        // `visible` flips every second tick; since `phaseTimer` must exceed 5, phase 1 starts on
        // the sixth tick.
        this.blinkTimer++;
        if (this.blinkTimer > 1) {
          this.blinkTimer = 0;
          this.visible = !this.visible;
        } 
        this.phaseTimer++;
        if (this.phaseTimer > 5) {
          this.phaseTimer = 0;
          this.phase = 1;
        } 
        break;
      
      case 1:
        this.blinkTimer++;
        if (this.blinkTimer > 1) {
          this.blinkTimer = 0;
          this.visible = !this.visible;
        } 
        
        for (byte b = 0; b < this.particleCount; b++) {
          CatchParticle catchParticle = this.particles[b];
          switch (catchParticle.state) {
            case 0:
              catchParticle.delayTimer++;
              if (catchParticle.delayTimer > catchParticle.delay) {
                catchParticle.state = 1;
              }
              break;
            
            case 1:
              // Each active particle moves up 2 px per tick; the tick that steps past its last
              // frame counts it dead once and moves it to state 2.
              catchParticle.y -= 2;
              catchParticle.frameTimer++;
              if (catchParticle.frameTimer > catchParticle.frameLimit) {
                catchParticle.frameTimer = 0;
                catchParticle.frameIndex++;
                if (catchParticle.frameIndex >= catchParticle.frameCount)
                { this.deadCount++;
                  catchParticle.state = 2; } 
              } 
              break;
          } 
        } 
        // With target y=100 and height 40, `holeY` goes 90, 93 … 141, which takes 17 ticks; only
        // after that can the dead-count check end the effect.
        if (this.holeY < this.target.getY() + this.target.getHeight()) {
          this.holeY += this.moveStep;
        }
        else if (this.deadCount >= this.particleCount) {
          this.target.setState((byte)1);
          this.target.runAway(true);
          this.done = true;
        } 
        break;
    } 
  }
  
  public void addEffect(byte effect) {}

  
  /**
   * These `EffectConnect` members return fixed values or do nothing; position and sorting come
   * from the target and `anchorY`.
   */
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
