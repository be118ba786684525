/*
 * Shows a fire animation scaled by size, and starts its sound after a short delay. The constructor
 * turns the given point into a draw origin so the scaled animation sits centred above it. run
 * advances the animation and a three-phase timer, and isEnd follows the animation's own finished
 * flag.
 */
package app.effect;

import android.graphics.Matrix;

import battle.RunConnect;
import battle.ShowConnect;
import battle.effect.EffectConnect;

import app.graphics.BitmapGraphics;
import app.ui2.ArchiveReader;
import app.sound.SoundManager;

public class FireEffect implements EffectConnect, ShowConnect, RunConnect {
   public FrameAnimation anim;
   public int x;
   public int y;
   public boolean started;
   public int sortY;
   public Matrix matrix;
   public byte phase;
   public byte timer;
   public byte duration = 5;

   public FireEffect(ArchiveReader archive, int x, int y, int size) {
      this.anim = new FrameAnimation(archive, "firen", 8, 3);
      this.x = x;
      this.y = y;
      this.matrix = new Matrix();
      // x moves left by half the scaled width and y moves up by the full scaled height; a
      // hypothetical 60x80 animation at size 1 shifts by 36 and 96. Any other size leaves the
      // point as the unscaled top-left.
      switch(size) {
      case 0:
         this.x -= this.anim.getWidth() / 2;
         this.y -= this.anim.getHeight();
         break;
      case 1:
         this.matrix.setScale(1.2F, 1.2F);
         this.x -= (int)((float)this.anim.getWidth() * 1.2F) / 2;
         this.y -= (int)((float)this.anim.getHeight() * 1.2F);
         break;
      case 2:
         this.matrix.setScale(1.5F, 1.5F);
         this.x -= (int)((float)this.anim.getWidth() * 1.5F) / 2;
         this.y -= (int)((float)this.anim.getHeight() * 1.5F);
      }

      SoundManager.loadSound("/res/music/fire.wav", "fire");
   }

   public byte getFrame() {
      return this.anim.frame;
   }

   public int getSortY() {
      return this.sortY;
   }

   public boolean isEnd() {
      return this.anim.finished;
   }

   public void paint(BitmapGraphics graphics, int viewX, int viewY) {
      if (!this.anim.finished) {
         this.anim.draw(graphics, this.matrix, this.x - viewX, this.y - viewY);
      }

   }

   public void run() {
      if (!this.anim.finished) {
         this.anim.nextFrame();
         // Phase 0 counts 5 ticks. On the 6th call, phase 1 plays the sound once and takes an
         // extra step, so that tick advances two frames. Phase 2 only takes the single step above.
         switch(this.phase) {
         case 0:
            ++this.timer;
            if (this.timer >= this.duration) {
               this.phase = 1;
            }
            break;
         case 1:
            if (!this.started) {
               this.started = true;
               SoundManager.playSound("fire", 1);
            }

            this.anim.nextFrame();
            this.phase = 2;
         }

      }
   }

   public void setSortY(int sortY) {
      this.sortY = sortY;
   }

   /**
    * Replaces the centred origin computed in the constructor; the value is used as the draw origin
    * as given.
    */
   public void setX(int x) {
      this.x = x;
   }

   public void setY(int y) {
      this.y = y;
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

   /**
    * getX/getY return 0 rather than the stored position.
    */
   @Override
   public int getX() {
      return 0;
   }

   @Override
   public int getY() {
      return 0;
   }

   @Override
   public void reset() {

   }
}
