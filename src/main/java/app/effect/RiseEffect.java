/*
 * Moves an image up from its start point to a target with faster and faster steps, holds it there,
 * then ends. run plays the sound once; phase 0 lifts y and phase 1 counts the hold. setY moves the
 * start and the target together, keeping the gap set at construction.
 */
package app.effect;

import battle.RunConnect;
import battle.ShowConnect;
import battle.effect.EffectConnect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.ui2.ArchiveReader;
import app.sound.SoundManager;

public class RiseEffect implements EffectConnect, ShowConnect, RunConnect {
   /**
    * Gap between start and target, fixed at construction.
    */
   public int travel;
   public int velocity;
   public int holdCounter;
   public byte phase;
   public boolean started;
   public int holdFrames;
   public boolean finished;
   public int targetY;
   public int x;
   public int y;
   public GameImage image;

   public RiseEffect(ArchiveReader archive, String imageName, int x, int y, int targetY) {
      this.velocity = 2;
      this.holdFrames = 20;
      this.x = x;
      this.y = y;
      this.targetY = targetY;
      this.travel = y - targetY;
      this.image = archive.getEntry(imageName);
      SoundManager.loadSound("/res/music/up.wav", "up");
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
      graphics.drawImageAnchored(this.image, this.x - viewX, this.y - viewY, 33);
   }

   public void run() {
      if (!this.started) {
         this.started = true;
         SoundManager.playSound("up", 1);
      }

      switch(this.phase) {
      // The step starts at 2 and grows by 1. From y 100 to target 80 the positions are 98, 95, 91,
      // 86, 80, then 73, which is clamped to 80. Landing exactly on the target does not end the
      // phase.
      case 0:
         this.y -= this.velocity;
         ++this.velocity;
         if (this.y < this.targetY) {
            this.y = this.targetY;
            this.phase = 1;
         }
         break;
      case 1:
         ++this.holdCounter;
         // Ends after holdFrames + 1 = 21 hold ticks.
         if (this.holdCounter > this.holdFrames) {
            this.finished = true;
         }
      }

   }

   /**
    * travel keeps the original gap, so setY(200) after building with y 100 and target 80 gives
    * target 180.
    */
   public void setY(int y) {
      this.targetY = y - this.travel;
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

   @Override
   public void setX(int x) {
      this.x=x;
   }

   @Override
   public void reset() {

   }
}
