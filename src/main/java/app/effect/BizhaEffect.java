/*
 * Animates a three-frame burst drawn up to five times, once per particle, each copy drifting away
 * from a shared origin. The constructor loads the frames and sets each particle's seed and state
 * according to mode. run moves the particles and steps the frame counter they all share. paint
 * draws every particle with the current frame and places it according to the particle's state.
 * Callers place the effect with setX/setY, call run once per tick and then paint; isEnd is true
 * only for the tick on which the last frame has just run out.
 */
package app.effect;

import battle.RunConnect;
import battle.ShowConnect;
import battle.effect.EffectConnect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.ui2.ArchiveReader;
import game.GameCanvas;
import math.trig.Trig;

public class BizhaEffect implements EffectConnect, ShowConnect, RunConnect {
   /**
    * Frames in play order; slot 2 holds bizha1.png, and its width and height are the reference box
    * that states 1, 4 and 5 align the other frames against.
    */
   public GameImage[] images;
   public byte frameIndex;
   public byte frameTick;
   /**
    * frameTick must exceed this value before the frame changes, so each frame lasts frameLimit + 1
    * ticks: 3 ticks here, 9 for the whole sequence.
    */
   public byte frameLimit = 2;
   public byte[][] offsets;
   public int originX;
   public int originY;
   public Particle[] particles;
   public boolean finished;

   public BizhaEffect(ArchiveReader archive, byte mode) {
      this.offsets = new byte[][]{{3, 8}, {2, 6}, {0, 0}};
      this.images = new GameImage[3];
      this.images[0] = archive.getEntry("bizha0.png");
      this.images[1] = archive.getEntry("bizha2.png");
      this.images[2] = archive.getEntry("bizha1.png");
      this.particles = new Particle[5];
      int index;
      // Mode 0 gives seeds 330, 355, 380, 405 and 430, with particle 0 in state 5 and the rest in
      // state 0. Mode 4 gives seeds 150 to 250 in steps of 25, with particle 0 in state 1 and the
      // rest in state 4. Any other mode leaves every particle slot null.
      if (mode == 0) {
         for (index = 0; index < this.particles.length; ++index) {
            this.particles[index] = new Particle(index * 25 + 330, 4);
         }

         this.particles[0].state = 5;
      } else if (mode == 4) {
         for (index = 0; index < this.particles.length; ++index) {
            this.particles[index] = new Particle(index * 25 + 150, 4);
            this.particles[index].state = 4;
         }

         this.particles[0].state = 1;
      }
   }

   public int getX() {
      return this.originX;
   }

   public int getY() {
      return this.originY;
   }

   public boolean isEnd() {
      return this.finished;
   }

   public void paint(BitmapGraphics graphics, int viewX, int viewY) {
      for (int index = 0; index < this.particles.length; ++index) {
         // the particle state doubles as the flip mode of the drawn image
         switch (this.particles[index].state) {
            case 0:
               graphics.drawImageAnchored(this.images[this.frameIndex], this.originX + this.offsets[this.frameIndex][0] + this.particles[index].offsetX - viewX, this.originY + this.offsets[this.frameIndex][1] + this.particles[index].offsetY - viewY, 20);
               break;
            case 1:
               // The x formula right-aligns the frame inside the images[2] width and subtracts the
               // offset, so frame 0 ends 3 px short of that box's right edge instead of starting 3
               // px in from its left edge.
               GameCanvas.flipper.drawImage(graphics, this.images[this.frameIndex], this.originX + this.images[2].width - this.images[this.frameIndex].width - this.offsets[this.frameIndex][0] + this.particles[index].offsetX - viewX, this.originY + this.offsets[this.frameIndex][1] + this.particles[index].offsetY - viewY, this.particles[index].state);
               break;
            case 2:
            case 3:
            default:
               // States 2 and 3, and any other value, draw nothing for that particle.
               continue;
            case 4:
               // Same right alignment as state 1, now also applied on y against the images[2]
               // height.
               GameCanvas.flipper.drawImage(graphics, this.images[this.frameIndex], this.originX + this.images[2].width - this.images[this.frameIndex].width - this.offsets[this.frameIndex][0] + this.particles[index].offsetX - viewX, this.originY + this.images[2].height - this.images[this.frameIndex].height - this.offsets[this.frameIndex][1] + this.particles[index].offsetY - viewY, this.particles[index].state);
               break;
            case 5:
               GameCanvas.flipper.drawImage(graphics, this.images[this.frameIndex], this.originX + this.offsets[this.frameIndex][0] + this.particles[index].offsetX - viewX, this.originY + this.images[2].height - this.images[this.frameIndex].height - this.offsets[this.frameIndex][1] + this.particles[index].offsetY - viewY, this.particles[index].state);
         }
      }

   }

   public void reset() {
      // throws if a particle is missing
      for (int index = 0; index < this.particles.length; ++index) {
         this.particles[index].getClass();
      }

   }

   /**
    * Seed and rate never change in this class, so each particle gets the same Trig arguments on
    * every tick and moves by the same step each time.
    */
   public void run() {
      int index;
      for (index = 0; index < this.particles.length; ++index) {
         this.particles[index].offsetX += Trig.cosScaled(this.particles[index].seed, this.particles[index].rate);
         this.particles[index].offsetY += Trig.sinScaled(this.particles[index].seed, this.particles[index].rate);
      }

      ++this.frameTick;
      if (this.frameTick > this.frameLimit) {
         this.frameTick = 0;
         ++this.frameIndex;
      }

      // When the third frame runs out (the ninth call with frameLimit 2), the particles snap back
      // to the origin, the frame wraps to 0 and finished is set. The next call clears finished and
      // the animation replays, so the owner must check isEnd right away.
      if (this.frameIndex >= this.images.length) {
         for (index = 0; index < this.particles.length; ++index) {
            this.particles[index].offsetX = 0;
            this.particles[index].offsetY = 0;
         }

         this.frameIndex = 0;
         this.finished = true;
      } else {
         this.finished = false;
      }

   }

   public void setX(int x) {
      this.originX = x;
   }

   public void setY(int y) {
      this.originY = y;
   }

   public class Particle {
      public int seed;
      public int rate;
      public int offsetX;
      public int offsetY;
      public byte state;

      public Particle(int seed, int rate) {
         this.seed = seed;
         this.rate = rate;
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
   public int getSortY() {
      return 0;
   }


   @Override
   public void setSortY(int sortY) {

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
}
