/*
 * Shows a 200 by 50 bar holding a settlement word image, a money icon and a white money amount
 * label that starts at "0". All three are centred on the bar's vertical middle.
 */
package ui.restore;

import game.ui.RichText;
import game.ui.UiHelper;
import app.graphics.BitmapGraphics;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

public class MoneyBar extends Widget {
   public TransformedImageItem settlementIcon = new TransformedImageItem(loadImage("word_settlement.png", 7));

   public TransformedImageItem moneyIcon = new TransformedImageItem(loadImage("icon_money.png", 6));

   public RichText moneyLabel;

   public MoneyBar() {
      this.moneyLabel = new RichText(UiHelper.font24Style3, "0");
      this.moneyLabel.baseColor = 0xFFFFFF;
      this.setBounds(this.posX, this.posY, 200, 50, this.anchor);
   }

   @Override
   public void paint(BitmapGraphics m) {
      // Layout is recomputed on every paint and chained left to right: the money icon sits 50
      // pixels past the settlement image, and the label sits 6 pixels past the icon. Each item
      // must therefore be positioned before the next one reads getRight().
      this.settlementIcon.position(this.getLeft(), this.getMiddleY(), 6);
      this.moneyIcon.position(this.settlementIcon.getRight() + 50, this.getMiddleY(), 6);
      this.moneyLabel.position(this.moneyIcon.getRight() + 6, this.getMiddleY(), 6);
      this.settlementIcon.paint(m);
      this.moneyIcon.paint(m);
      this.moneyLabel.paint(m);
   }
}
