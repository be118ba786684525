/*
 * Plays the seven eatblue images as a loop drawn on the widget's bottom centre, three loops by
 * default. Each paint draws the current frame and then calls run. run holds each frame for seven
 * calls; after the last frame it goes back to frame 0, sets a pause of 10 and decrements
 * loopsLeft, setting finished when that reaches zero.
 */
package app.eat;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;

public class EatBlue extends Widget {
   public GameImage[] frames = new GameImage[7];
   public byte loopsLeft = 3;
   public byte frameIndex;
   public byte frameTimer;
   public byte pauseTimer;
   public boolean finished;

   public EatBlue() {
      for (byte index = 0; (int)index < this.frames.length; ++index) {
         this.frames[index] = this.loadImage("eatblue" + index + ".png", 38);
      }

      this.setBounds(this.posX, this.posY, this.frames[0].width, this.frames[0].height, this.anchor);
   }

   @Override
   public void paint(BitmapGraphics graphics) {
      // While paused nothing is drawn and run is not called from here, so the pause counts down
      // only through direct calls to run.
      if (this.pauseTimer <= 0) {
         graphics.drawImageAnchored(this.frames[this.frameIndex], this.getMiddleX(), this.getBottom(), 33);
         this.run();
      }
   }

   public void run() {
      if (this.pauseTimer > 0) {
         --this.pauseTimer;
      } else {
         if (this.frameTimer < 6) {
            ++this.frameTimer;
         } else {
            this.frameTimer = 0;
            if (this.frameIndex < this.frames.length - 1) {
               ++this.frameIndex;
            } else if (this.frameIndex >= this.frames.length - 1) {
               this.frameIndex = 0;
               this.pauseTimer = 10;
               --this.loopsLeft;
               if (this.loopsLeft == 0) {
                  this.finished = true;
               }
            }
         }

      }
   }
}
