/*
 * Throws a clod of soil at a target point and bursts it into falling particles. The constructor
 * places the clod 60 pixels to one side of the target and half a screen height above it. It also
 * sets up a smoke emitter trailing the clod and eight particles around the target. run moves the
 * state byte in frame through waiting, flying, scattering and finished, and paint draws what the
 * current state shows. isEnd becomes true once every particle has dropped out.
 */
package app.battle.effect2;

import app.effect.SmokeEmitter;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.sound.SoundManager;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import app3.MathUtils;
import battle.RunConnect;
import battle.ShowConnect;
import battle.effect.EffectConnect;
import game.GameCanvas;
import math.trig.Trig;

public class SoilEffect implements EffectConnect, ShowConnect, RunConnect
{
   /**
    * paint shifts everything by x - targetX and y - targetY, so setting x and y to the target
    * draws the effect unshifted.
    */
   public int x;
   public int y;
   public int sortY;
   public GameImage image;
   public GameImage[] frames;
   public int curX;
   public int curY;
   public int offsetX;
   public int offsetY;
   public int targetX;
   public int targetY;
   public int angle;
   public int speed;
   public SmokeEmitter sprite;
   public int waitFrames;
   public SoilParticle[] particles;
   public int waitTimer;
   public byte frame;
   public int risenCount;
   public boolean soundPlayed;
   public boolean ended;

   public SoilEffect(ArchiveReader archive, byte side, int toX, int toY, int delay)
   {
      this.image = archive.getEntry("soil.png");
      this.targetX = toX;
      this.targetY = toY;
      // delay counts in units of ten ticks: delay 1 waits 10 ticks and starts at speed 36, and
      // delay 0 starts at once at speed 26.
      int wait = delay * 10;
      this.speed = wait + 16 + 10;
      this.waitFrames = wait;
      if (side == 0) {
         // run recomputes angle on the first flying tick, before it is used; side 1 leaves it at
         // 0.
         this.angle = Trig.angleBetween(toX - 80, 0, toX, toY);
         this.curX = toX - 60;
         this.curY = toY - (GameCanvas.screenHeight >> 1);
         // The emitter sits 20 pixels outward from and 20 pixels above the clod.
         this.offsetX = -20;
         this.offsetY = -20;
      } else if (side == 1) {
         this.curX = toX + 60;
         this.curY = toY - (GameCanvas.screenHeight >> 1);
         this.offsetX = 20;
         this.offsetY = -20;
      }

      SmokeEmitter emitter = new SmokeEmitter(archive);
      this.sprite = emitter;
      emitter.spawnInterval = 1;
      int startX = this.curX;
      emitter.x = this.offsetX + startX;
      int startY = this.curY;
      emitter.y = this.offsetY + startY;
      emitter.angle = Trig.angleBetween(toX, toY, startX, startY);

      this.frames = new GameImage[5];
      for (int i = 0; i < this.frames.length; i++) {
         this.frames[i] = TextUtil.loadImageFormatted("soil", i, ".png", archive);
      }

      this.particles = new SoilParticle[8];
      for (int i = 0; i < this.particles.length; i++) {
         // Each particle takes a random one of the five frames. Side 0 spreads x from the target
         // to 20 pixels right, side 1 from 10 left to 16 right, and y spreads within 13 pixels
         // either way.
         this.particles[i] = new SoilParticle(this.frames[MathUtils.randomInRange(0, 4)]);
         if (side == 0) {
            this.particles[i].x = MathUtils.randomInRange(toX, toX + 20);
         } else {
            this.particles[i].x = MathUtils.randomInRange(toX - 10, toX + 16);
         }
         this.particles[i].y = MathUtils.randomInRange(toY - 13, toY + 13);
      }
      SoundManager.loadSound("/res/music/soil.wav", "soil");
   }

   public void addEffect(byte effect)
   {
   }

   public int getCenterX()
   {
      return 0;
   }

   public int getCenterY()
   {
      return 0;
   }

   public int getHeight()
   {
      return 0;
   }

   public byte getFrame()
   {
      return this.frame;
   }

   public int getSortY()
   {
      return this.sortY;
   }

   public byte getType()
   {
      return 0;
   }

   public int getWidth()
   {
      return 0;
   }

   public int getX()
   {
      return 0;
   }

   public int getY()
   {
      return 0;
   }

   public boolean isEnd()
   {
      return this.ended;
   }

   public void paint(BitmapGraphics g, int camX, int camY)
   {
      byte state = this.frame;
      if (state == 1) {
         int dx = this.x - this.targetX;
         int dy = this.y - this.targetY;
         // The smoke emitter gets the camera moved by the same shift as the clod.
         g.drawImageAnchored(this.image, this.curX - camX - dx, this.curY - camY - dy, 3);
         this.sprite.paint(g, camX + dx, camY + dy);
      } else if (state == 2) {
         int count = this.particles.length;
         int dx = this.x - this.targetX;
         int dy = this.y - this.targetY;

         for (int i = 0; i < count; i++) {
            SoilParticle particle = this.particles[i];
            int viewX = camX + dx;
            int viewY = camY + dy;
            if (particle.visible) {
               g.drawImageAnchored(particle.frame, particle.x - viewX, particle.y - viewY, 3);
            }
         }
      }
   }

   public void reset()
   {
   }

   // state 0: waiting, 1: clod flies to the target, 2: particles scatter, 3: finished
   public void run()
   {
      byte state = this.frame;
      if (state != 0) {
         if (state != 1) {
            if (state == 2) {
               if (!this.soundPlayed) {
                  this.soundPlayed = true;
                  SoundManager.playSound("soil", 1);
               }

               int count = this.particles.length;
               for (int i = 0; i < count; i++) {
                  SoilParticle particle = this.particles[i];
                  if (particle.visible) {
                     particle.x += particle.driftX;
                     // fallSpeed starts between -3 and 3, so a particle may rise first. It is
                     // hidden once fallSpeed exceeds 8; a particle starting at -3 is hidden after
                     // 12 ticks.
                     particle.y += particle.fallSpeed;
                     ++particle.fallSpeed;
                     if (particle.fallSpeed > 8) {
                        ++this.risenCount;
                        particle.visible = false;
                     }
                  }
               }

               // risenCount counts hidden particles; once it reaches the particle count, state 3
               // is set and isEnd reports true.
               if (this.risenCount >= count) {
                  this.frame = 3;
                  this.ended = true;
               }
            }
         } else {
            // Each tick the emitter jitters up to 15 pixels around its offset from the clod, then
            // advances.
            this.sprite.x = MathUtils.randomInRange(-15, 15) + (this.curX + this.offsetX);
            this.sprite.y = MathUtils.randomInRange(-15, 15) + (this.curY + this.offsetY);
            this.sprite.run();
            // The angle is taken from the target to the clod each tick; subtracting the scaled
            // cosine and sine steps the clod along it toward the target.
            this.angle = Trig.angleBetween(this.targetX, this.targetY, this.curX, this.curY);
            // Each axis snaps to the target once it is within speed pixels. State 2 starts when
            // both axes are equal to the target.
            if (Math.abs(this.targetX - this.curX) > this.speed) {
               this.curX -= Trig.cosScaled(this.angle, this.speed);
            } else {
               this.curX = this.targetX;
            }

            if (Math.abs(this.targetY - this.curY) > this.speed) {
               this.curY -= Trig.sinScaled(this.angle, this.speed);
            } else {
               this.curY = this.targetY;
            }

            if (this.curX == this.targetX && this.curY == this.targetY) {
               this.frame = 2;
            }

            // speed grows by one every flying tick, so the clod accelerates.
            ++this.speed;
         }
      } else if (++this.waitTimer >= this.waitFrames) {
         this.frame = 1;
      }
   }

   public void setAddEffect(byte effect)
   {
   }

   public void setAngle(int angle)
   {
   }

   public void setAnchor(int anchor)
   {
   }

   public void setFrame(byte frame)
   {
   }

   public void setRoleDirect(byte direct)
   {
   }

   public void setSortY(int sortY)
   {
      this.sortY = sortY;
   }

   public void setSpeed(int speed)
   {
   }

   public void setTurn(byte turn)
   {
   }

   public void setX(int x)
   {
      this.x = x;
   }

   public void setY(int y)
   {
      this.y = y;
   }

   public class SoilParticle
   {
      public GameImage frame;
      public int x;
      public int y;
      public int fallSpeed;
      public int driftX;
      public boolean visible = true;

      public SoilParticle(GameImage image)
      {
         this.frame = image;
         this.fallSpeed = MathUtils.randomInRange(-3, 3);
         this.driftX = MathUtils.randomInRange(-3, 3);
      }
   }
}
