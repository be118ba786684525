/*
 * Animates a debuff: three bone images drop and vanish while a frame animation plays at the
 * effect's x and y. The constructor gives each bone a staggered, shuffled start delay and loads
 * the images and the sound. run advances a two-stage state machine once per tick, and paint draws
 * from the same fields. Stage 0 plays the sound once and waits ten ticks; stage 1 starts each bone
 * after its delay, lets it fall, and sets ended once every bone is done. Apart from paint, run,
 * getFrame, isEnd, setX and setY, the interface methods return zero or do nothing.
 */
package app.battle.effect2;

import app.effect.FrameAnimation;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.sound.SoundManager;
import app.ui2.ArchiveReader;
import app3.MathUtils;
import battle.RunConnect;
import battle.ShowConnect;
import battle.effect.EffectConnect;
import game.GameCanvas;

public class DebuffEffect implements EffectConnect, ShowConnect, RunConnect
{
   public FrameAnimation anim;
   public Bone[] bones;
   public byte boneCount = (byte)3;
   public byte state;
   public byte timer;
   public byte finishedBones;
   public boolean soundPlayed;
   public boolean ended;
   public int x;
   public int y;

   public DebuffEffect(ArchiveReader archive)
   {
      // Base delays are i*5 plus a small random amount, so the bones start about five ticks apart;
      // the shuffle then decides which bone gets which delay.
      byte[] delays = new byte[3];
      for (int i = 0; i < this.boneCount; i++) {
         delays[i] = (byte)(i * 5 + MathUtils.randomInRange(0, 2));
      }

      // shuffle the delays: take a random remaining entry and move it to the end
      int last = 3 - 1;
      // Each round picks only from indices 0 to last-round, which hold the entries not yet moved
      // to the tail, so each delay is moved once.
      for (int round = 0; round < 3; round++) {
         int pick = MathUtils.randomInRange(0, last - round);
         byte picked = delays[pick];

         // Shifts every entry after pick one slot to the left, which frees the last slot for the
         // picked value.
         for (int j = 0; j < 3 - pick - 1; j++) {
            int index = pick + j;
            delays[index] = delays[index + 1];
         }

         delays[last] = picked;
      }

      // Bone 0 has its own image at y -28, and bones 1 and 2 share an image at y -31; all three
      // are centred on the effect's x.
      this.bones = new Bone[this.boneCount];
      this.bones[0] = new Bone(archive.getEntry("bone0.png"), 0, -28, delays[0]);
      this.bones[1] = new Bone(archive.getEntry("bone1.png"), 0, -31, delays[1]);
      this.bones[2] = new Bone(archive.getEntry("bone1.png"), 0, -31, delays[2]);
      this.anim = new FrameAnimation(archive, "du_c", 14, 2);
      SoundManager.loadSound("/res/music/debuff.wav", "debuff");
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
      return this.anim.frame;
   }

   public int getSortY()
   {
      return 0;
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

   /**
    * Draw order sets the layering: bone 1, then bone 2, then bone 0, then the frame animation on
    * top, 10 pixels below y.
    */
   public void paint(BitmapGraphics g, int camX, int camY)
   {
      Bone.paintBone(this.bones[1], g, camX, camY);
      // Bone 2 is drawn like paintBone would draw it, but through GameCanvas.flipper, and it is
      // skipped once its state reaches 2.
      Bone bone = this.bones[2];
      if (bone.state < 2) {
         DebuffEffect owner = bone.outer();
         int drawX = owner.x + bone.x;
         int drawY = owner.y + bone.y;
         GameCanvas.flipper.drawImage(g, bone.image, drawX - camX, drawY - camY + bone.offsetY, 1);
      }

      Bone.paintBone(this.bones[0], g, camX, camY);
      FrameAnimation animation = this.anim;
      if (!animation.finished) {
         GameImage image = animation.frames[animation.frame];
         int drawX = this.x - camX;
         int drawY = this.y - camY + 10;
         g.drawImageAnchored(image, drawX, drawY, 3);
      }
   }

   public void reset()
   {
   }

   public void run()
   {
      byte current = this.state;
      if (current != 0) {
         if (current == 1) {
            // Bone timers only count in stage 1, so each delay is measured from the end of the
            // ten-tick lead-in.
            for (int i = 0; i < this.boneCount; i++) {
               Bone bone = this.bones[i];
               byte boneState = bone.state;
               if (boneState != 0) {
                  if (boneState == 1) {
                     // The fall accelerates: starting from zero, speed passes 10 on the eleventh
                     // falling tick, when offsetY has reached 0+1+...+10 = 55 pixels.
                     int offset = bone.offsetY;
                     byte speed = bone.speed;
                     bone.offsetY = offset + speed;
                     bone.speed = (byte)(speed + 1);
                     if (bone.speed > 10) {
                        bone.outer().finishedBones++;
                        bone.state = 2;
                     }
                  }
               } else if (++bone.timer >= bone.delay) {
                  bone.state = 1;
               }
            }

            if (this.finishedBones >= this.boneCount) {
               this.ended = true;
            }

            FrameAnimation animation = this.anim;
            if (!animation.finished) {
               animation.nextFrame();
            }
         }
      } else {
         if (!this.soundPlayed) {
            this.soundPlayed = true;
            SoundManager.playSound("debuff", 1);
         }

         // timer reaches 10 on the tenth call, so stage 1 begins on the next one.
         if (++this.timer >= 10) {
            this.state = (byte)1;
         }

         FrameAnimation animation = this.anim;
         if (!animation.finished) {
            animation.nextFrame();
         }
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

   public class Bone
   {
      public int x;
      public int y;
      public int offsetY;
      public GameImage image;
      public byte state;
      public byte timer;
      public byte delay;
      public byte speed;

      public Bone(GameImage image, int centerX, int y, byte delay)
      {
         this.image = image;
         // Subtracting half the image width centres the bone horizontally on centerX.
         this.x = centerX - (image.width >> 1);
         this.y = y;
         this.delay = delay;
      }

      public static void paintBone(Bone bone, BitmapGraphics g, int camX, int camY)
      {
         if (bone.state < 2) {
            DebuffEffect owner = bone.outer();
            int drawX = owner.x + bone.x;
            int drawY = owner.y + bone.y;
            g.drawImageAnchored(bone.image, drawX - camX, drawY - camY + bone.offsetY, 20);
         }
      }

      private DebuffEffect outer()
      {
         return DebuffEffect.this;
      }
   }
}
