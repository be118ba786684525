/*
 * Runs the seven eatred images in a loop anchored at the widget's bottom centre, three loops by
 * default. paint draws the current frame and calls run, which holds each frame for seven calls.
 * After frame 6 it returns to frame 0 with a pause of 10 calls and decrements loopsLeft.
 */
package app.eat;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;

public class EatRed extends Widget {
   public GameImage[] frames;
   public byte loopsLeft;
   public byte frameIndex;
   public byte frameTimer;
   public byte pauseTimer;
   public boolean finished;

   public EatRed() {
      this.frames = new GameImage[7];
      this.loopsLeft = 3;

      for (byte index = 0; index < this.frames.length; ++index) {
         this.frames[index] = this.loadImage("eatred" + index + ".png", 38);
      }

      this.setBounds(this.posX, this.posY, this.frames[0].width, this.frames[0].height, this.anchor);
   }

   @Override
   public void paint(BitmapGraphics graphics) {
      if (this.pauseTimer <= 0) {
         graphics.drawImageAnchored(this.frames[this.frameIndex], this.getMiddleX(), this.getBottom(), 33);
         this.run();
      }
   }

   public void run() {
      if (this.pauseTimer > 0) {
         --this.pauseTimer;
      } else {
         // frameTimer goes from 0 up to 6 and the seventh call resets it, so each frame holds for
         // seven calls of run.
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
               // finished is set only when the decrement lands exactly on zero; a loopsLeft
               // starting at zero or below keeps decrementing instead.
               if (this.loopsLeft == 0) {
                  this.finished = true;
               }
            }
         }

      }
   }
}
