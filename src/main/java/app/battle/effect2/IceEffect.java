/*
 * Animates a block of ice shards that drops onto a line and then bursts apart. reset lays the
 * shards out in a diamond grid around x and y, shuffles their order and sets the drop step to 1,
 * so it must run after setX and setY and before the first run. run steps through frame: phase 0
 * plays a sound and snaps each shard to its grid place, and phase 1 drops the whole block with a
 * step that doubles each tick until it reaches limitY. Phase 2 moves each shard on its own arc and
 * ends once the landed counter, which the Shard objects increment through the outer instance,
 * reaches the shard count.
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
import math.trig.Trig;
import app.util.TextUtil;

public class IceEffect implements EffectConnect, RunConnect, ShowConnect {
   public int x;
   public int y;
   public int landed;
   public int rows;
   public int cols;
   public int limitY;
   public boolean ended;
   public byte frame;
   public GameImage[] frames;
   public Shard[] shards;
   public int step = 10;

   public IceEffect(ArchiveReader archiveReader, byte size, int limitY) {
      this.limitY = limitY;
      int count;
      switch(size) {
      // Sizes 1 to 3 give 5x5, 6x6 or 7x7 grids; any other size makes no shards, and the effect
      // then ends as soon as phase 2 is reached, since 0 landed meets a length of 0.
      case 1:
         count = 25;
         this.rows = 5;
         this.cols = 5;
         break;
      case 2:
         count = 36;
         this.rows = 6;
         this.cols = 6;
         break;
      case 3:
         count = 49;
         this.rows = 7;
         this.cols = 7;
         break;
      default:
         count = 0;
      }

      this.frames = new GameImage[5];

      for(int i = 0; i < this.frames.length; ++i) {
         this.frames[i] = TextUtil.loadImageFormatted("ice", i, ".png", archiveReader);
      }

      this.shards = new Shard[count];

      for(int i = 0; i < this.shards.length; ++i) {
         // Each shard gets one of the loaded ice frames at random.
         this.shards[i] = new Shard(this.frames[MathUtils.randomInRange(0, 4)]);
      }

      SoundManager.loadSound("/res/music/ice.wav", "ice");
      SoundManager.loadSound("/res/music/baoji.wav", "baoji");
   }

   public byte getFrame() {
      return this.frame;
   }

   public int getHeight() {
      return 0;
   }

   public int getSortY() {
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
      return this.ended;
   }

   public void paint(BitmapGraphics g, int offsetX, int offsetY) {
      int length = this.shards.length;

      for(int i = 0; i < length; ++i) {
         IceEffect.Shard shard = this.shards[i];
         byte state = shard.state;
         // Only states 1 to 3 are drawn; state 0 (not started) and state 4 (fallen away) stay
         // hidden.
         if(state > 0 && state < 4) {
            int drawX = shard.x - offsetX;
            int drawY = shard.y - offsetY;
            g.drawImageAnchored(shard.image, drawX, drawY, 3);
         }
      }

   }

   public void reset() {
      this.frame = 0;
      this.landed = 0;
      this.step = 1;
      this.ended = false;
      // Centres the grid vertically; 5 rows give top = y - 10.
      int top = this.y - (this.rows * 4 >> 1);
      int index = 0;

      for(int row = 0; row < this.rows; ++row) {
         for(int col = 0; col < this.cols; ++col) {
            int angle = MathUtils.randomInRange(0, 360);
            int radius = MathUtils.randomInRange(40, 80);
            this.shards[index].x = this.x - Trig.cosScaled(angle, radius);
            this.shards[index].y = top - Trig.sinScaled(angle, radius);
            IceEffect.Shard[] grid = this.shards;
            grid[index].fallSpeed = 0;
            grid[index].state = 0;
            // Horizontal drift of up to 2 pixels per tick, which the random sign below turns left
            // or right.
            grid[index].driftX = (byte)MathUtils.randomInRange(0, 2);
            if(MathUtils.randomInRange(0, 1) == 0) {
               this.shards[index].driftX = (byte)(this.shards[index].driftX * -1);
            }

            grid = this.shards;
            // Each column steps 2 right and 4 down, and each row steps 2 left and 4 down, which
            // forms the diamond; row 1, column 2 lands at x+2, top+12.
            grid[index].x = grid[index].startX = this.x + col * 2 - row * 2;
            grid = this.shards;
            grid[index].y = grid[index].startY = top + row * 4 + col * 4;
            ++index;
         }
      }

      // Shuffle: each pass moves a randomly picked shard to the end
      int last = this.shards.length - 1;

      for(int i = 0; i < this.shards.length; ++i) {
         int picked = MathUtils.randomInRange(0, last - i);
         IceEffect.Shard shard = this.shards[picked];

         // Shifts every later entry left by one to close the gap, so the picked shard can go at
         // the end.
         for(int j = 0; j < this.shards.length - picked - 1; ++j) {
            this.shards[picked + j] = this.shards[picked + j + 1];
         }

         this.shards[last] = shard;
      }

   }

   public void run() {
      int length = this.shards.length;
      byte phase = this.frame;
      switch(phase) {
      case 0:
         SoundManager.playSound("ice", 1);

         for(int i = 0; i < length; ++i) {
            // update snaps each shard to its start position and gives it an upward launch speed;
            // its landed count and its state 2 are overwritten just below, so shards stay drawn in
            // state 1 while the block drops.
            IceEffect.Shard.update(this.shards[i]);
            this.shards[i].state = 1;
         }

         this.landed = 0;
         this.frame = 1;
         break;
      case 1:
         // The step doubles each tick; with y=0 and limitY=20 the block moves 1, 2, 4 and 8 to
         // reach 15, and the next step of 16 would pass the line, so it moves the remaining 5
         // instead.
         if(this.y + this.step < this.limitY) {
            this.y += this.step;

            for(int i = 0; i < length; ++i) {
               this.shards[i].y += this.step;
            }

            this.step *= 2;
         } else {
            int remaining = this.limitY - this.y;
            this.y = this.limitY;

            for(int i = 0; i < length; ++i) {
               IceEffect.Shard[] grid = this.shards;
               grid[i].y += remaining;
               // State 3 hands each shard over to the drift-and-gravity branch of update.
               this.shards[i].state = 3;
            }

            this.frame = 2;
            SoundManager.playSound("baoji", 1);
         }
         break;
      case 2:
         for(int i = 0; i < length; ++i) {
            IceEffect.Shard.update(this.shards[i]);
         }

         // Each shard is counted once, when its fall speed passes 8 in state 3.
         if(this.landed >= length) {
            this.frame = 3;
            this.ended = true;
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
   }

   public byte getType() {
      return 0;
   }

   public void addEffect(byte effect) {
   }

   public int getCenterX() {
      return 0;
   }

   public int getCenterY() {
      return 0;
   }

   public class Shard {
      public GameImage image;
      public int x;
      public int y;
      public int startX;
      public int startY;
      public int driftX;
      public byte state;
      public int fallSpeed;

      public Shard(GameImage image) {
         this.image = image;
      }

      public static void update(IceEffect.Shard shard) {
         switch(shard.state) {
         case 1:
            shard.x = shard.startX;
            shard.y = shard.startY;
            if(shard.x == shard.startX && shard.y == shard.startY) {
               // The negative speed throws the shard upward; from -3 it takes 12 ticks at +1 per
               // tick to pass 8.
               byte fallSpeed = (byte)(-MathUtils.randomInRange(3, 6));
               shard.fallSpeed = fallSpeed;
               ++shard.outer().landed;
               shard.state = 2;
            }
            break;
         case 2:
         default:
            break;
         case 3:
            shard.x += shard.driftX;
            shard.y += shard.fallSpeed;
            ++shard.fallSpeed;
            if(shard.fallSpeed > 8) {
               ++shard.outer().landed;
               shard.state = 4;
            }
         }

      }

      /**
       * Gives the static update method access to the enclosing effect's shared landed counter.
       */
      private IceEffect outer() {
         return IceEffect.this;
      }
   }
}
