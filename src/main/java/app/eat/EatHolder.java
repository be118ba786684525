/*
 * Holds one eat animation chosen by type, red for 0 and blue for 1, and forwards loop counts and
 * onLoaded to it. Any other type creates neither, and its calls do nothing; its own paint draws
 * nothing.
 */
package app.eat;

import app.graphics.BitmapGraphics;
import ui.frame.Widget;

public class EatHolder extends Widget {
   public byte type;
   public EatRed redEat;
   public EatBlue blueEat;

   public EatHolder(int type) {
      this.type = (byte)type;
      if (this.type == 0) {
         this.redEat = new EatRed();
      } else if (this.type == 1) {
         this.blueEat = new EatBlue();
      }

   }

   @Override
   public void paint(BitmapGraphics graphics) {
   }

   /**
    * loops is cast to byte, so values above 127 wrap to negative.
    */
   public void setLoops(int loops) {
      if (this.type == 0) {
         if (this.redEat != null) {
            this.redEat.loopsLeft = (byte)loops;
         }
      } else if (this.type == 1 && this.blueEat != null) {
         this.blueEat.loopsLeft = (byte)loops;
      }

   }

   @Override
   public void onLoaded() {
      if (this.redEat != null) {
         this.redEat.onLoaded();
      }

      if (this.blueEat != null) {
         this.blueEat.onLoaded();
      }

   }
}
