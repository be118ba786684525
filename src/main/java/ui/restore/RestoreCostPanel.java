/*
 * Builds a 560 by 70 block for restoring one resource. The top line holds a title and a "(Max n)"
 * label. The bottom line holds a name, the current value, an arrow, the maximum, a "恢复" (restore)
 * caption with the amount to restore, and a "费用" (cost) caption with the price. Every label starts
 * white and blank or "0", and callers fill them in. Paint recomputes the whole layout from the
 * panel bounds each time, then draws.
 */
package ui.restore;

import game.ui.RichText;
import game.ui.UiHelper;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

public class RestoreCostPanel extends Widget {
   public RichText titleLabel;
   public RichText maxLabel;
   public RichText valueLabel;
   public RichText valueLabel2;
   public TransformedImageItem arrowIcon;
   public RichText valueLabel3;
   public RichText restoreButton;
   public RichText valueLabel4;
   public RichText costButton;
   public RichText costLabel;
   /**
    * This holds the price read back by the restore dialog when it sums both panels.
    */
   public short cost;
   public GameImage stripImage;

   public RestoreCostPanel() {
      this.titleLabel = new RichText(UiHelper.font24Style3, "");
      // 16777215 is 0xFFFFFF, the same white every label here uses.
      this.titleLabel.baseColor = 16777215;
      this.maxLabel = new RichText(UiHelper.font24Style3, "(Max 0)");
      this.maxLabel.baseColor = 16777215;
      this.valueLabel = new RichText(UiHelper.font24Style3, "0");
      this.valueLabel.baseColor = 16777215;
      this.valueLabel2 = new RichText(UiHelper.font24Style3, "0");
      this.valueLabel2.baseColor = 16777215;
      this.arrowIcon = new TransformedImageItem(loadImage("arrow.png", 5));
      this.valueLabel3 = new RichText(UiHelper.font24Style3, "0");
      this.valueLabel3.baseColor = 16777215;
      this.restoreButton = new RichText(UiHelper.font24Style3, "恢复");
      this.restoreButton.baseColor = 16777215;
      this.valueLabel4 = new RichText(UiHelper.font24Style3, "0");
      this.valueLabel4.baseColor = 16777215;
      this.costButton = new RichText(UiHelper.font24Style3, "费用");
      this.costButton.baseColor = 16777215;
      this.costLabel = new RichText(UiHelper.font24Style3, "0");
      this.costLabel.baseColor = 16777215;
      this.stripImage = loadImage("strip8.png", 5);
      this.setBounds(this.posX, this.posY, 560, 70, this.anchor);
   }

   /**
    * For example, a max of 120 turns the label into "(Max 120)".
    */
   public void setMaxLabel(int max) {
      this.maxLabel.setText("(Max " + max + ")");
   }

   public void setCost(int value) {
      // The stored value is cast to short, so it keeps only the low 16 bits. The label shows the
      // full int text.
      this.cost = (short)value;
      this.costLabel.setText(value + "");
   }

   @Override
   public void paint(BitmapGraphics g) {
      this.titleLabel.position(this.getLeft(), this.getTop(), 20);
      this.maxLabel.position(this.titleLabel.getRight() + 10, this.titleLabel.getMiddleY(), 6);
      // The value row is anchored to the panel bottom, 30 pixels right of the title's left edge.
      // Every later item on that row reuses valueLabel.getMiddleY() as its y.
      this.valueLabel.position(this.titleLabel.getLeft() + 30, this.getBottom(), 36);
      // The strip is drawn at once, before any label paints, so the labels end up on top of it.
      g.drawImageAnchored(this.stripImage, this.getMiddleX(), this.valueLabel.getMiddleY(), 3);
      // Current value, arrow and maximum are chained with 12-pixel gaps, each one using the
      // previous item's right edge.
      this.valueLabel2.position(this.valueLabel.getRight() + 12, this.valueLabel.getMiddleY(), 6);
      this.arrowIcon.position(this.valueLabel2.getRight() + 12, this.valueLabel.getMiddleY(), 6);
      this.valueLabel3.position(this.arrowIcon.getRight() + 12, this.valueLabel.getMiddleY(), 6);
      // The restore and cost groups start at fixed offsets of 250 and 400 from the left. Their
      // position does not depend on how wide the earlier text is.
      this.restoreButton.position(this.getLeft() + 250, this.valueLabel.getMiddleY(), 6);
      this.valueLabel4.position(this.restoreButton.getRight() + 10, this.valueLabel.getMiddleY(), 6);
      this.costButton.position(this.getLeft() + 400, this.valueLabel.getMiddleY(), 6);
      this.costLabel.position(this.costButton.getRight() + 10, this.valueLabel.getMiddleY(), 6);
      this.titleLabel.paint(g);
      this.maxLabel.paint(g);
      this.valueLabel.paint(g);
      this.valueLabel2.paint(g);
      this.arrowIcon.paint(g);
      this.valueLabel3.paint(g);
      this.restoreButton.paint(g);
      this.valueLabel4.paint(g);
      this.costButton.paint(g);
      this.costLabel.paint(g);
   }
}
