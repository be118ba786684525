/*
 * A 400 by 100 image overlay that fades in, holds, fades out, and then reports itself finished.
 * movement() moves alpha through three phases, one step per call. paint() draws the frame image
 * just above a white line at that alpha.
 */
package app.minimap;

import HD.ui.map.uiinterface.DynamicUIConnect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;

public class FadeWidget extends Widget implements DynamicUIConnect {
   public boolean finished;
   public int alpha = 10;
   public int outerTick;
   public int phase;
   public GameImage frameImage;
   public GameImage lineImage;

   public FadeWidget(int imageId, int x, int y, int anchor) {
      this.posX = x;
      this.posY = y;
      this.width3 = 400;
      this.height3 = 100;
      this.anchor = anchor;
      this.frameImage = this.loadImage(String.valueOf(imageId) + ".png", 15);
      this.lineImage = this.loadImage("white_line.png", 15);
   }

   @Override
   public boolean finish() {
      return this.finished;
   }

   @Override
   public void movement() {
      // fade in, hold for a while, then fade out
      switch(this.phase) {
      // Alpha starts at 10 and gains 10 per tick, so it passes 255 after 25 ticks, is clamped to
      // 255 and the hold phase begins.
      case 0:
         this.alpha += 10;
         if (this.alpha > 255) {
            this.alpha = 255;
            this.phase = 1;
         }
         break;
      case 1:
         ++this.outerTick;
         // The count must exceed 20, so the hold lasts 21 ticks.
         if (this.outerTick > 20) {
            this.phase = 2;
         }
         break;
      case 2:
         this.alpha -= 10;
         // From 255, 25 steps of 10 reach 5, which is below 10, so alpha is forced to 0 and
         // finish() starts returning true.
         if (this.alpha < 10) {
            this.alpha = 0;
            this.finished = true;
         }
      }

   }

   @Override
   public void paint(BitmapGraphics graphics) {
      if (this.frameImage != null) {
         int currentAlpha = this.alpha;
         graphics.paint.setAlpha(currentAlpha);
         graphics.drawImageAnchored(this.frameImage, this.getMiddleX(), this.getBottom() - 6, 33);
         graphics.drawImageAnchored(this.lineImage, this.getMiddleX(), this.getBottom(), 33);
         // Restores full opacity so anything painted after this widget is not faded.
         graphics.paint.setAlpha(255);
      }
   }
}
