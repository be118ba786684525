/*
 * Draws starCount copies of one star image in a column that grows upward from the widget's top,
 * for counts 1 to 5.
 */
package app.battle.effect2;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

public class RatingStars extends Widget
{
   public byte starCount;
   public TransformedImageItem star;

   public RatingStars(byte count)
   {
      // Counts outside 1..5 return early, leaving star null and starCount 0, so paint then draws
      // nothing.
      if (count > 5 || count < 1) {
         return;
      }
      GameImage image = null;
      if (count > 0 && count <= 5) {
         image = loadImage("hstar.png", 22);
      }
      TransformedImageItem item = new TransformedImageItem(image);
      this.star = item;
      this.starCount = count;
      if (count > 0 && count <= 5) {
         // The bounds are one star wide and count stars tall; a 10-pixel star with count 3 gives a
         // height of 30.
         this.setBounds(this.posX, this.posY, item.width3, item.height3 * count, 20);
      }
   }

   public void paint(BitmapGraphics g)
   {
      if (this.starCount > 0 && this.starCount <= 5) {
         for (int i = 0; i < this.starCount; i++) {
            TransformedImageItem item = this.star;
            int left = this.getLeft();
            int top = this.getTop();
            // each star is stacked above the previous one, overlapping by 2 pixels
            int offset = (this.star.height3 - 2) * i;
            item.position(left, top - offset, 36);
            this.star.paint(g);
         }
      }
   }
}
