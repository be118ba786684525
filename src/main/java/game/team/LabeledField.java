/*
 * Draws a text label followed by an optional value widget in a fixed 120 by 24 box, both placed at
 * the box's vertical middle. The value starts at the label's right edge and is skipped when null.
 */
package game.team;

import app.graphics.BitmapGraphics;
import game.ui.RichText;
import game.ui.UiHelper;
import ui.frame.Widget;

public class LabeledField extends Widget {

   public Widget value;
   public RichText label;

   @Override
   public void paint(BitmapGraphics g) {
      this.label.position(this.getLeft(), this.getMiddleY(), 6);
      this.label.paint(g);
      if(this.value != null) {
         this.value.position(this.label.getRight(), this.getMiddleY(), 6);
         this.value.paint(g);
      }

   }

   public LabeledField(String label, Widget value) {
      this.setBounds(this.posX, this.posY, 120, 24, this.anchor);
      this.value = value;
      this.label = new RichText(UiHelper.font16Style3, label);
      this.label.baseColor = 3383753;
   }
}
