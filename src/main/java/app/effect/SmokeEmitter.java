/*
 * Emits smoke puffs from a point at a fixed interval. Each puff drifts along the emitter's `angle`
 * at its `speed` and cycles the three `smoke` frames until it is dropped. With a target, the
 * emitter moves to the target plus a fixed offset every sixth tick. Puffs are stored as
 * `SmokeParticle` objects, whose inherited `AnimData` fields are reused: `offsetX`/`offsetY` as
 * position, `duration` as angle, `elapsed` as speed, `frameEnd` as the current frame, `loopType`
 * as a hold counter, `frameStart` as the hold length and `interval` as the draw anchor.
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
import math.trig.Trig;

import java.util.Enumeration;
import java.util.Vector;

public class SmokeEmitter implements EffectConnect, ShowConnect, RunConnect {
  public Vector particles = new Vector();
  public byte spawnTimer;
  /**
   * `spawnTimer` is checked before it is incremented, so the first puff appears on the 7th `run`
   * and then one every 6 runs.
   */
  public byte spawnInterval = 6;
  public int angle = 0;
  public int speed = 2;
  public int x = 0;
  public int y = 0;
  
  public GameImage[] frames;
  
  public Enumeration elements;
  
  /**
   * Set by the first spawn, and `isEnd` returns it, so the emitter reports ended as soon as one
   * puff exists.
   */
  public boolean emitted = false;
  public BattleRoleConnect target;
  public int offsetX;
  public int offsetY;
  public int moveTimer;
  
  /**
   * Without a target the emitter stays where `setX` and `setY` put it.
   */
  public SmokeEmitter(ArchiveReader reader) {
    this.frames = new GameImage[3];
    for (int i = 0; i < 3; i++) {
      this.frames[i] = TextUtil.loadImageFormatted("smoke", i, ".png", reader);
    }
  }
  
  public SmokeEmitter(ArchiveReader reader, BattleRoleConnect target, int offsetX, int offsetY) {
    this.target = target;
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    this.frames = new GameImage[3];
    for (int i = 0; i < 3; i++) {
      this.frames[i] = TextUtil.loadImageFormatted("smoke", i, ".png", reader);
    }
  }
  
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
    return this.y;
  }
  
  public byte getType() {
    return 0;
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
    return this.emitted;
  }
  
  public void paint(BitmapGraphics graphics, int viewX, int viewY) {
    for (this.elements = this.particles.elements(); this.elements.hasMoreElements(); ) {
      AnimData animData = (SmokeParticle)this.elements.nextElement();
      graphics.drawImageAnchored(animData.frames[animData.frameEnd], animData.offsetX - viewX, animData.offsetY - viewY, animData.interval);
    } 
  }
  
  public void reset() {}
  
  public void run() {
    if (this.target != null) {
      this.moveTimer++;
      // The position is refreshed only every sixth tick; puffs already spawned keep their own
      // position.
      if (this.moveTimer > 5) {
        this.moveTimer = 0;
        this.x = this.target.getX() + this.offsetX;
        this.y = this.target.getY() + this.offsetY;
      } 
    }  Vector finished = new Vector();
    this.elements = this.particles.elements();
    while (this.elements.hasMoreElements()) {
      AnimData animData = (SmokeParticle)this.elements.nextElement();
      // Each tick moves the puff by the trig offsets of its stored angle, scaled by its stored
      // speed.
      animData.offsetX += Trig.cosScaled(animData.duration, animData.elapsed);
      animData.offsetY += Trig.sinScaled(animData.duration, animData.elapsed);
      // With hold length 1 the counter alternates 0 and 1, so the frame advances every second tick
      // and wraps from the last frame to 0.
      if (animData.loopType == animData.frameStart) {
        if (animData.frameEnd == animData.frames.length - 1) {
          animData.frameEnd = 0;
        } else {
          animData.frameEnd++;
        } 
      }  if (animData.loopType < animData.frameStart) {
        animData.loopType = (byte)(animData.loopType + 1);
      } else {
        animData.loopType = 0;
      } 
      // drop a particle once its last frame has been held for its full time
      if (animData.frameEnd == animData.frames.length - 1 && animData.loopType == animData.frameStart) {
        finished.addElement(animData);
      }
    }  for (int i = 0; i < finished.size(); i++) {
      this.particles.removeElement(finished.elementAt(i));
    }
    if (this.spawnTimer >= this.spawnInterval) {
      this.spawnTimer = 0;
      this.emitted = true;
      AnimData animData = new SmokeParticle(this.frames);
      animData.elapsed = this.speed;
      // A new puff starts at the emitter's current position with its current angle and speed, so
      // later changes do not affect it.
      animData.offsetX = this.x;
      animData.offsetY = this.y;
      animData.duration = this.angle;
      this.particles.addElement(animData);
    } 
    this.spawnTimer++;
  }
  
  public void setAngle(int angle) {
    this.angle = angle;
  }
  
  public void setAnchor(int anchor) {}
  
  public void setFrame(byte frame) {}
  
  public void setRoleDirect(byte direct) {}
  
  public void setSortY(int sortY) {}
  
  public void setSpeed(int speed) {
    this.speed = speed;
  }
  
  public void setTurn(byte turn) {}
  
  public void setAddEffect(byte v) {}
  
  public void setX(int x) {
    this.x = x;
  }
  
  public void setY(int y) {
    this.y = y;
  }
  
  /**
   * Hold length 1 and anchor 3 are fixed for every puff; the frame array is shared with the
   * emitter.
   */
  public class SmokeParticle extends AnimData {
    public SmokeParticle(GameImage[] frames) {
      this.frames = frames;
      this.frameStart = 1;
      this.interval = 3;
    }
  }
}
