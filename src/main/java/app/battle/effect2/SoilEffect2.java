/*
 * Sprinkles 100 soil pebbles, revealing them a few per tick and then letting them arc away under
 * gravity. The constructor scatters the pebbles in a band up to 50 pixels above the centre and
 * sorts them by y. run phase 0 plays a sound once and turns on count pebbles per tick; once all
 * are on, every pebble is set to falling and phase 1 moves each with drift and gravity, counting
 * how many have landed until done. paint offsets the whole cloud by how far x and y sit from the
 * centre.
 */
package app.battle.effect2;

import battle.RunConnect;
import battle.ShowConnect;
import battle.effect.EffectConnect;

import app3.MathUtils;
import app.ui2.ArchiveReader;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.sound.SoundManager;
import app.util.TextUtil;

public class SoilEffect2 implements EffectConnect, ShowConnect, RunConnect {
   public int x;
   public int y;
   public int centerX;
   public int centerY;
   public int sortY;
   public int spawned;
   public int landed;
   /**
    * total fixes the pebble array size and bounds every loop over pebbles.
    */
   public int total = 100;
   public boolean started;
   public byte phase;
   public boolean done;
   /**
    * With 100 pebbles and 3 per tick, 33 ticks show 99; the 34th shows the last one and then
    * switches every pebble to falling in the same tick.
    */
   public int count = 3;
   public Pebble[] pebbles;
   public GameImage[] frames = new GameImage[5];

   public SoilEffect2(ArchiveReader archiveReader, int centerX, int centerY) {
      int i;
      for(i = 0; i < this.frames.length; ++i) {
         this.frames[i] = TextUtil.loadImageFormatted("soil", i, ".png", archiveReader);
      }

      this.centerX = centerX;
      this.centerY = centerY;
      this.sortY = centerY;
      this.pebbles = new Pebble[this.total];

      for(i = 0; i < this.pebbles.length; ++i) {
         // Pebbles start within 10 pixels of centreX and up to 50 pixels above centreY.
         int startY = MathUtils.randomInRange(centerY - 50, centerY);
         this.pebbles[i] = new Pebble(this.frames[MathUtils.randomInRange(0, 4)], MathUtils.randomInRange(centerX - 10, centerX + 10), startY);
      }

      // Order pebbles by y, largest first
      for(i = 0; i < this.total; ++i) {
         // For each slot, this scans from the end down and swaps in any pebble lower on screen, so
         // lower pebbles are drawn and revealed first.
         for(int other = this.total; --other > i; ) {
            Pebble swap;
            if(this.pebbles[other].y > this.pebbles[i].y) {
               swap = this.pebbles[other];
               this.pebbles[other] = this.pebbles[i];
               this.pebbles[i] = swap;
            }
         }
      }

      SoundManager.loadSound("/res/music/debuff.wav", "debuff");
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
      return this.done;
   }

   public void paint(BitmapGraphics g, int offsetX, int offsetY) {
      for(int i = 0; i < this.total; ++i) {
         SoilEffect2.Pebble pebble = this.pebbles[i];
         byte state = pebble.state;
         if(state == 1 || state == 2) {
            // The shift is taken from the outer fields; for example centreX 100 and x 120 draw
            // every pebble 20 pixels to the right.
            int shiftX = pebble.outer().x - pebble.outer().centerX;
            int shiftY = pebble.outer().y - pebble.outer().centerY;
            g.drawImageAnchored(pebble.image, pebble.x - offsetX + shiftX, pebble.y - offsetY + shiftY, 3);
         }
      }

   }

   public void reset() {
   }

   public void run() {
      byte phase = this.phase;
      switch(phase) {
      case 0:
         // The started flag keeps the sound to one play.
         if(!this.started) {
            this.started = true;
            SoundManager.playSound("debuff", 1);
         }

         // Release a few pebbles per tick; once all are out, start the fall
         for(int i = 0; i < this.count; ++i) {
            // This check sits inside the loop, so the switch to phase 1 happens in the middle of
            // the tick that finds every pebble already spawned.
            if(this.spawned >= this.total) {
               for(int j = 0; j < this.total; ++j) {
                  this.pebbles[j].state = 2;
               }

               this.phase = 1;
               return;
            }

            this.pebbles[this.spawned].state = 1;
            ++this.spawned;
         }
         break;
      case 1:
         for(int i = 0; i < this.total; ++i) {
            SoilEffect2.Pebble pebble = this.pebbles[i];
            if(pebble.state == 2) {
               // fallSpeed starts between -3 and -6, so a pebble first rises and then drops; it
               // passes 8 after 12 to 15 ticks.
               pebble.x += pebble.driftX;
               pebble.y += pebble.fallSpeed;
               ++pebble.fallSpeed;
               if(pebble.fallSpeed > 8) {
                  // Moving to state 3 takes the pebble out of this branch, so each pebble is
                  // counted only once.
                  ++pebble.outer().landed;
                  pebble.state = 3;
               }
            }
         }

         if(this.landed >= this.total) {
            this.done = true;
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
   }

   public void setSpeed(int speed) {
   }

   public void setTurn(byte turn) {
   }

   public void setX(int x) {
      this.x = x;
   }

   public void setY(int y) {
      this.y = y;
      // Keeps the draw-order key that getSortY reports in step with the vertical position.
      this.sortY = y;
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

   public class Pebble {
      public GameImage image;
      public int x;
      public int y;
      public byte driftX;
      public byte state;
      public byte fallSpeed;

      public Pebble(GameImage image, int x, int y) {
         this.image = image;
         this.x = x;
         this.y = y;
         // Horizontal drift of up to 2 pixels per tick, made negative at random.
         this.driftX = (byte)MathUtils.randomInRange(0, 2);
         if(MathUtils.randomInRange(0, 1) == 0) {
            this.driftX *= -1;
         }

         this.fallSpeed = (byte)(-MathUtils.randomInRange(3, 6));
      }

      private SoilEffect2 outer() {
         return SoilEffect2.this;
      }
   }
}
