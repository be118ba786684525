/*
 * Reads a signed short amount and shows it on a restore line with base colour 0xCCCCFF.
 */
package describe.attr;

import HD.ui.describe.propdata.PropDescribeConnect;

import app.util.TextUtil;
import game.ui.RichText;
import app.character.ui.DescribePanel;
import app.io.PrefixedDataInput;
import ui.frame.Widget;

import java.io.IOException;

public class EnergyRestoreProp implements PropDescribeConnect {
   public short amount;

   public int getType() {
      return 16;
   }

   public void read(PrefixedDataInput input) {
      try {
         this.amount = input.readShort();
      } catch (IOException e) {
         e.printStackTrace();
         TextUtil.printClassName(EnergyRestoreProp.class, " 读取错误", System.out);
      }

   }

   public Widget getObject(int width) {
      // The "+" is fixed text placed before the number, so a negative amount reads as "+-5". A
      // zero amount reads as "+0".
      String content = TextUtil.newBuilderFrom("恢复：精力 +").append(this.amount).toString();
      RichText text = new RichText(DescribePanel.defaultFont, content, width, 2);
      text.baseColor = 13421823;
      return text;
   }
}
