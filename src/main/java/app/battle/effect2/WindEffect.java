/*
 * Plays one to three wind gusts, each an Animation that starts after its own delay and moves along
 * a curve. The constructor sets the gust count from level and alternates gust directions by mode,
 * with gust i waiting i*8 ticks. run counts down each waiting gust, and for each active gust it
 * plays the wind sound once, advances the animation and moves it; a gust finishes when its
 * animation ends. paint draws the active gusts shifted by how far x and y have moved from the
 * origin.
 */
package app.battle.effect2;

import battle.RunConnect;
import battle.ShowConnect;
import battle.effect.EffectConnect;

import app.effect.Animation;
import app.ui2.ArchiveReader;
import app.graphics.BitmapGraphics;
import app.sound.SoundManager;
import math.trig.Trig;

public class WindEffect implements EffectConnect, RunConnect, ShowConnect {
   public int x;
   public int y;
   public int originX;
   public int originY;
   public int sortY;
   /**
    * The same table is passed to every gust's Animation.
    */
   public byte[][] swayTable = {{5, 17}, {2, 5}, {2, 3}, {1, 0}, {0, 8}};
   public Gust[] gusts;
   public int count;

   public WindEffect(ArchiveReader archiveReader, int originX, int originY, byte level, byte mode) {
      switch(level) {
      case 1:
         this.count = 1;
         break;
      case 2:
         this.count = 2;
         break;
      case 3:
         this.count = 3;
      }

      this.gusts = new Gust[this.count];
      int i;
      // Mode 0 gives directions 0,1,0 and mode 1 gives 1,0,1.
      if(mode == 0) {
         for(i = 0; i < this.gusts.length; ++i) {
            this.gusts[i] = new Gust(archiveReader, originX, originY, (byte)(i % 2), i * 8);
         }
      } else if(mode == 1) {
         for(i = 0; i < this.gusts.length; ++i) {
            byte direction = (byte)((i + 1) % 2);
            this.gusts[i] = new Gust(archiveReader, originX, originY, direction, i * 8);
         }
      }

      this.originX = originX;
      this.originY = originY;
   }

   public void addEffect(byte effect) {
   }

   public int getHeight() {
      return 0;
   }

   public int getSortY() {
      return this.sortY;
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
      // Only the last gust is checked; it has the largest delay, so it is the last to start.
      return this.gusts[this.count - 1].state == 2;
   }

   public void paint(BitmapGraphics g, int offsetX, int offsetY) {
      int shiftX = this.x - this.originX;
      int shiftY = this.y - this.originY;

      for(int i = 0; i < this.count; ++i) {
         WindEffect.Gust gust = this.gusts[i];
         // The offsets are reduced by the shift, so the animation is drawn moved by x - originX
         // and y - originY.
         int drawOffsetX = offsetX - shiftX;
         int drawOffsetY = offsetY - shiftY;
         if(gust.state == 1) {
            gust.anim.paint(g, drawOffsetX, drawOffsetY);
         }
      }

   }

   public void reset() {
   }

   public void run() {
      for(int i = 0; i < this.count; ++i) {
         WindEffect.Gust gust = this.gusts[i];
         byte state = gust.state;
         // State 0 waits out the delay, state 1 is active and state 2 is finished and skipped.
         if(state != 0) {
            if(state == 1) {
               if(!gust.started) {
                  gust.started = true;
                  SoundManager.playSound("wind", 1);
               }

               gust.anim.run();
               byte direction = gust.direction;
               int angle;
               int newY;
               if(direction == 0) {
                  // The angle grows by 12 per tick, with x stepped by cosScaled at 8 and y by
                  // sinScaled at 4, which gives a path wider than it is tall. Both directions run
                  // the same code and differ only in the start angle and position set in the
                  // constructor.
                  angle = gust.angle += 12;
                  gust.x -= Trig.cosScaled(angle, 8);
                  gust.y -= Trig.sinScaled(gust.angle, 4);
                  newY = gust.y;
                  gust.anim.posX = gust.x;
                  gust.anim.posY = newY;
               } else if(direction == 1) {
                  angle = gust.angle += 12;
                  gust.x -= Trig.cosScaled(angle, 8);
                  gust.y -= Trig.sinScaled(gust.angle, 4);
                  newY = gust.y;
                  gust.anim.posX = gust.x;
                  gust.anim.posY = newY;
               }

               if(gust.anim.ended) {
                  gust.state = 2;
               }
            }
         } else if(++gust.timer >= gust.delay) {
            gust.state = 1;
         }
      }

   }

   public void setAddEffect(byte addEffect) {
   }

   public void setAnchor(int anchor) {
   }

   public void setAngle(int angle) {
   }

   public void setFrame(byte frame) {
   }

   public void setRoleDirect(byte direct) {
   }

   public void setSortY(int sortY) {
      this.sortY = sortY;
   }

   public void setSpeed(int speed) {
   }

   public void setTurn(byte turn) {
   }

   public void setX(int x) {
      this.x = x;
      System.out.println("windx " + x);
   }

   public void setY(int y) {
      this.y = y;
      System.out.println("windy " + y);
   }

   public byte getType() {
      return 0;
   }

   public byte getFrame() {
      return 0;
   }

   public int getCenterX() {
      return 0;
   }

   public int getCenterY() {
      return 0;
   }

   public class Gust {
      public byte state;
      public int timer;
      public boolean started;
      public Animation anim;
      public byte direction;
      public int delay;
      public int x;
      public int y;
      public int angle;

      public Gust(ArchiveReader archiveReader, int originX, int originY, byte direction, int delay) {
         this.anim = new Animation(archiveReader, "wind", 5, 1, WindEffect.this.swayTable);
         this.direction = direction;
         this.delay = delay;
         // Direction 0 starts 66 pixels left of and 65 above the origin at angle 180; direction 1
         // starts 35 above the origin at angle 330. The two directions also use opposite turn
         // values.
         if(direction == 0) {
            this.anim.turn = 1;
            this.x = originX - 66;
            this.y = originY - 65;
            this.anim.posX = this.x;
            this.anim.posY = this.y;
            this.angle = 180;
         } else if(direction == 1) {
            this.anim.turn = 0;
            this.x = originX;
            this.y = originY - 35;
            this.anim.posX = originX;
            this.anim.posY = this.y;
            this.angle = 330;
         }

         // Every gust loads the sound under the same key that run plays.
         SoundManager.loadSound("/res/music/wind.wav", "wind");
      }
   }
}
