/*
 * An animated selection arrow cut from one horizontal strip image of six equal frames. The caller
 * draws it with paint(graphics, x, y), which shows only the frame at index, and calls run each
 * tick to step through the frames in a loop; the one-argument paint draws nothing.
 */
package app.asset;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;

public class SelectArrow extends Widget {
   public byte tick;
   public byte index;
   public GameImage arrowImage;
   public byte offsetY;
   public byte frameWidth;
   public byte frameHeight;
   public byte frameCount;

   public SelectArrow() {
      this.arrowImage = this.loadImage("select_arrow.png", 4);
      this.frameWidth = (byte)(this.arrowImage.width / 6);
      this.frameHeight = (byte)this.arrowImage.height;
      this.frameCount = 6;
   }

   @Override
   public void paint(BitmapGraphics graphics) {
   }

   public void paint(BitmapGraphics graphics, int x, int y) {
      byte frame = this.index;
      // clip to the current frame of the horizontal strip
      graphics.setClip(x, y + this.offsetY, this.frameWidth, this.frameHeight);
      // The strip is shifted left by index frames so the wanted frame lands in the clip: index 2
      // with 20-pixel frames draws the strip at x - 40.
      graphics.drawImageAnchored(this.arrowImage, x - frame * this.frameWidth, y + this.offsetY, 20);
      graphics.setClip(0, 0, 1500, 1500);
   }

   public void run() {
      // tick is compared before it increments, so index advances on every third call and wraps
      // from 5 back to 0.
      if (this.tick++ == 2) {
         if (this.index < this.frameCount - 1) {
            ++this.index;
         } else {
            this.index = 0;
         }

         this.tick = 0;
      }

   }
}
