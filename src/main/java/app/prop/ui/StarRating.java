/*
 * Shows a unit's rank as small 10 px stars or, from six up, as a crown image. The constructor
 * sizes the widget for the layout that paint uses: a 2 by 2 block for four stars, up to three per
 * row for other counts below six, or the crown's own size.
 */
package app.prop.ui;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;
import ui.frame.Widget;

public class StarRating extends Widget {
   public GameImage starImage;
   public GameImage crownImage;
   public int starCount;

   public StarRating(int starCount) {
      this.starCount = starCount;
      this.starImage = this.loadImage("star.png", 5);
      // For example, 4 gives 20 by 20, 5 gives width 30 with 2 rows (30 by 20), 2 gives 20 by 10,
      // and 0 gives an empty 0 by 0 box.
      if (starCount == 4) {
         this.setBounds(this.posX, this.posY, 20, 20, this.anchor);
      } else if (starCount < 6) {
         int x = this.posX;
         int y = this.posY;
         int width = Math.min(3, starCount) * 10;
         int rows = starCount / 3;
         if (starCount % 3 != 0) {
            ++rows;
         }

         this.setBounds(x, y, width, rows * 10, this.anchor);
      } else {
         this.crownImage = this.loadImage("icon_imperialcrown.png", 6);
         this.setBounds(this.posX, this.posY, this.crownImage.width, this.crownImage.height, this.anchor);
      }

   }

   @Override
   public void paint(BitmapGraphics graphics) {
      int i;
      if (this.starCount < 4) {
         for(i = 0; i < this.starCount; ++i) {
            // Below four stars, i / 3 is always 0, so every star sits on the bottom row.
            graphics.drawImageAnchored(this.starImage, TextUtil.cyclicOffset(i, 3, 10, this.getLeft() + 5), this.getBottom() - i / 3 * 10, 33);
         }
      } else {
         if (this.starCount == 4) {
            for(i = 0; i < this.starCount; ++i) {
               // Four stars fill two rows of two, since i / 2 gives rows 0, 0, 1 and 1.
               graphics.drawImageAnchored(this.starImage, TextUtil.cyclicOffset(i, 2, 10, this.getLeft() + 5), this.getBottom() - i / 2 * 10, 33);
            }
         } else if (this.starCount == 5) {
            // Five stars draw three along the top and the remaining two along the bottom, the
            // first of those 5 px left of the middle.
            for(i = 0; i < 3; ++i) {
               graphics.drawImageAnchored(this.starImage, this.getLeft() + 5 + i * 10, this.getTop(), 17);
            }

            for(i = 0; i < this.starCount - 3; ++i) {
               graphics.drawImageAnchored(this.starImage, this.getMiddleX() - 10 + 5 + i * 10, this.getBottom(), 33);
            }
         } else if (this.crownImage != null) {
            // Six or more stars draw only the crown, at the widget's middle.
            graphics.drawImageAnchored(this.crownImage, this.getMiddleX(), this.getMiddleY(), 3);
         }

      }
   }
}
