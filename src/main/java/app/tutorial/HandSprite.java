/*
 * Draws a pointing hand from three images, anchored at the widget's bottom centre. pattern maps
 * frame 0 to 3 onto images 0, 1, 2, 1, so the motion goes forth and back. frame is read here but
 * not advanced in this class.
 */
package app.tutorial;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;

public class HandSprite extends Widget {
   public byte[] pattern = new byte[]{0, 1, 2, 1};
   public GameImage[] frames = new GameImage[3];
   public byte frame;
   public byte timer;

   public HandSprite() {
      for (int index = 0; index < 3; ++index) {
         this.frames[index] = this.loadImage("hand" + index + ".png", 43);
      }

      this.setBounds(this.posX, this.posY, this.frames[0].width, this.frames[1].height, this.anchor);
   }

   @Override
   public void paint(BitmapGraphics graphics) {
      graphics.drawImageAnchored(this.frames[this.pattern[this.frame]], this.getMiddleX(), this.getBottom(), 33);
   }
}
