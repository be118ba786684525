/*
 * Carries no data. read consumes nothing, and getObject always returns the same fixed line with
 * base colour 0xCCCCFF.
 */
package describe.attr;

import HD.ui.describe.propdata.PropDescribeConnect;

import game.ui.RichText;
import app.character.ui.DescribePanel;
import app.io.PrefixedDataInput;
import ui.frame.Widget;

public class CookingProp implements PropDescribeConnect {
   public int getType() {
      return 15;
   }

   /**
    * Nothing is read, so this entry takes no bytes from the input.
    */
   public void read(PrefixedDataInput input) {
   }

   public Widget getObject(int width) {
      RichText text = new RichText(DescribePanel.defaultFont, "料理：提升能力", width, 2);
      text.baseColor = 13421823;
      return text;
   }
}
