/*
 * Draws a one-row caption. A divider line is anchored at the widget's bottom-right, the icon sits
 * above the divider's left end, and an optional caption sits above its right end. An optional icon
 * is drawn near the left edge.
 */
package app.prop.ui;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.ui.RichText;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

public class ImageCaption extends Widget {
   public GameImage leftIcon;
   public GameImage icon;
   public TransformedImageItem divider;
   /**
    * Null until assigned; paint skips it while null.
    */
   public RichText caption;

   public ImageCaption(GameImage leftIcon, GameImage icon) {
      this.leftIcon = leftIcon;
      this.icon = icon;
      this.divider = new TransformedImageItem(this.loadImage("line3.png", 5));
      // The width leaves 28 px beyond the divider for the left icon; the height is a fixed 28.
      this.setBounds(this.posX, this.posY, this.divider.width3 + 28, 28, this.anchor);
   }

   @Override
   public void onLoaded() {
      this.divider.onLoaded();
   }

   @Override
   public void paint(BitmapGraphics graphics) {
      this.divider.position(this.getRight(), this.getBottom(), 40);
      this.divider.paint(graphics);
      if (this.leftIcon != null) {
         graphics.drawImageAnchored(this.leftIcon, this.getLeft() + 10, this.getMiddleY(), 3);
      }

      graphics.drawImageAnchored(this.icon, this.divider.getLeft() + 0, this.divider.getTop() - 2, 36);
      if (this.caption != null) {
         this.caption.position(this.divider.getRight(), this.divider.getTop() - 2, 40);
         this.caption.paint(graphics);
      }

   }
}
