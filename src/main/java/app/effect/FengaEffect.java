/*
 * Runs five SwordEffect sprites in a staggered sequence around an anchor point. The constructor
 * picks each sprite's turn value and offset by mode, and setX/setY spread the sprites around the
 * anchor. run activates one more sprite every five ticks, runs the visible ones and hides each one
 * when it ends. Only the end of the last sprite sets finished, after which run does nothing.
 */
package app.effect;

import battle.RunConnect;
import battle.ShowConnect;
import battle.effect.EffectConnect;

import app.graphics.BitmapGraphics;
import app.ui2.ArchiveReader;

public class FengaEffect implements EffectConnect, RunConnect, ShowConnect {
   public int x;
   public int y;
   public SwordEffect leadSprite;
   public boolean finished;
   public int sortY;
   public byte activeCount;
   public byte[] types;
   public byte[][] offsets;
   public boolean[] visible;
   public int spawnTimer;
   public byte[][] levels;
   public int spawnInterval;
   public SwordEffect[] sprites;
   public byte[] typesA;
   public byte[] typesB;
   public byte[][] offsetsA;
   public byte[][] offsetsB;

   public FengaEffect(ArchiveReader archive, byte mode) {
      // Table passed unchanged to every SwordEffect.
      this.levels = new byte[][]{{0, 0}, {20, 1}, {32, 20}};
      this.typesA = new byte[]{0, 1, 4, 0, 5};
      this.typesB = new byte[]{1, 0, 5, 1, 4};
      // The two offset sets mirror each other on x: set A puts sprite 0 at -35 and set B puts it
      // at -10, with matching turn values in typesA and typesB.
      this.offsetsA = new byte[][]{{-35, 0}, {-10, 0}, {-10, 41}, {-35, 0}, {-35, 41}};
      this.offsetsB = new byte[][]{{-10, 0}, {-35, 0}, {-35, 41}, {-10, 0}, {-10, 41}};
      this.activeCount = 1;
      this.visible = new boolean[]{true, true, true, true, true};
      this.spawnInterval = 4;
      this.leadSprite = new SwordEffect(archive, "fenga", 3, 2, this.levels);
      // mode must be 0 or 1. Any other value leaves types and offsets null, so the loop below and
      // setX/setY throw NullPointerException.
      if (mode == 0) {
         this.types = this.typesA;
         this.offsets = this.offsetsA;
         this.leadSprite.turn = this.types[0];
      } else if (mode == 1) {
         this.types = this.typesB;
         this.offsets = this.offsetsB;
         this.leadSprite.turn = this.types[0];
      }

      this.sprites = new SwordEffect[5];

      for(int index = 0; index < this.sprites.length; ++index) {
         this.sprites[index] = new SwordEffect(archive, "fenga", 3, 2, this.levels);
         this.sprites[index].turn = this.types[index];
      }

   }

   public int getSortY() {
      return this.sortY;
   }

   public int getX() {
      return this.x;
   }

   public int getY() {
      return this.y;
   }

   public boolean isEnd() {
      return this.finished;
   }

   public void paint(BitmapGraphics graphics, int viewX, int viewY) {
      for(int index = 0; index < this.activeCount; ++index) {
         if (this.visible[index]) {
            this.sprites[index].paint(graphics, viewX, viewY);
         }
      }

   }

   public void run() {
      if (!this.finished) {
         ++this.spawnTimer;
         // spawnTimer must exceed 4, so a new sprite joins every 5th tick: 2 are active at tick 5
         // and all 5 at tick 20.
         if (this.spawnTimer > this.spawnInterval) {
            this.spawnTimer = 0;
            if (this.activeCount < this.sprites.length) {
               ++this.activeCount;
            }
         }

         for(int index = 0; index < this.activeCount; ++index) {
            if (this.visible[index]) {
               this.sprites[index].run();
            }

            // ended is checked even for hidden sprites. Only the end of index 4 finishes the
            // effect; any earlier sprite still going then stops being run but is still painted
            // while visible.
            if (this.sprites[index].ended) {
               this.visible[index] = false;
               if (index == 4) {
                  this.finished = true;
               }
            }
         }
      }

   }

   public void setSortY(int sortY) {
      this.sortY = sortY;
   }

   public void setX(int x) {
      this.x = x;

      for(int index = 0; index < this.sprites.length; ++index) {
         // With mode 0, setX(100) puts sprite 0 at 65 and sprite 1 at 90.
         this.sprites[index].posX = this.offsets[index][0] + x;
      }

   }

   public void setY(int y) {
      this.y = y;

      for(int index = 0; index < this.sprites.length; ++index) {
         this.sprites[index].posY = this.offsets[index][1] + y;
      }

   }

   @Override
   public int getCenterX() {
      return 0;
   }

   @Override
   public int getCenterY() {
      return 0;
   }

   @Override
   public void setAnchor(int anchor) {

   }

   @Override
   public int getWidth() {
      return 0;
   }

   @Override
   public int getHeight() {
      return 0;
   }

   @Override
   public byte getFrame() {
      return 0;
   }

   @Override
   public void setFrame(byte frame) {

   }

   @Override
   public void setSpeed(int speed) {

   }

   @Override
   public byte getType() {
      return 0;
   }

   @Override
   public void setAddEffect(byte num) {

   }

   @Override
   public void addEffect(byte num) {

   }

   @Override
   public void setTurn(byte turn) {

   }

   @Override
   public void setAngle(int angle) {

   }

   @Override
   public void setRoleDirect(byte dir) {

   }

   @Override
   public void reset() {

   }
}
