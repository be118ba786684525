/*
 * Reads one UTF string holding an acquisition path and shows it after a label. The text opens with
 * ¤ffffcd and baseColor is 16777165, which is the same value, 0xFFFFCD.
 */
package describe.attr;

import HD.ui.describe.propdata.PropDescribeConnect;

import app.util.TextUtil;
import game.ui.RichText;
import app.character.ui.DescribePanel;
import app.io.PrefixedDataInput;
import ui.frame.Widget;

import java.io.IOException;

public class ObtainPathProp implements PropDescribeConnect {
   public String path;

   public int getType() {
      return 17;
   }

   public void read(PrefixedDataInput input) {
      try {
         this.path = input.readUTF();
      } catch (IOException e) {
         e.printStackTrace();
         TextUtil.printClassName(ObtainPathProp.class, " 读取错误", System.out);
      }

   }

   public Widget getObject(int width) {
      StringBuffer buffer = TextUtil.newStringBuffer("¤ffffcd获取途径：");
      // A null path, as on a fresh instance whose read failed, shows just the label.
      if(this.path != null) {
         buffer.append(this.path);
      }

      RichText text = new RichText(DescribePanel.defaultFont, buffer.toString(), width, 2);
      text.baseColor = 16777165;
      return text;
   }
}
