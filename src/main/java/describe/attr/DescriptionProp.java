/*
 * Reads one UTF string and shows it after a fixed description label as a white RichText line
 * wrapped to the given width.
 */
package describe.attr;

import HD.ui.describe.propdata.PropDescribeConnect;

import app.util.TextUtil;
import game.ui.RichText;
import app.character.ui.DescribePanel;
import app.io.PrefixedDataInput;
import ui.frame.Widget;

import java.io.IOException;

public class DescriptionProp implements PropDescribeConnect {
   public String text;

   public int getType() {
      return 10;
   }

   public void read(PrefixedDataInput input) {
      try {
         // If this read fails, text keeps its previous value, which is null on a fresh instance.
         this.text = input.readUTF();
      } catch (IOException e) {
         e.printStackTrace();
         TextUtil.printClassName(DescriptionProp.class, " 读取错误", System.out);
      }

   }

   public Widget getObject(int width) {
      RichText richText = new RichText(DescribePanel.defaultFont, TextUtil.newBuilderFrom("说明：").append(this.text).toString(), width, 2);
      // 16777215 is 0xFFFFFF, the white base colour most props here use.
      richText.baseColor = 16777215;
      return richText;
   }
}
