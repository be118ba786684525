/*
 * Reads current and max durability as two signed shorts. Renders them after a durability label as
 * a white line. How the pair is formatted, including a max of 0, is left entirely to
 * UiTextUtil.formatProgress.
 */
package describe.attr;

import HD.ui.describe.propdata.PropDescribeConnect;

import app.util.TextUtil;
import game.ui.RichText;
import game.ui.UiTextUtil;
import app.character.ui.DescribePanel;
import app.io.PrefixedDataInput;
import ui.frame.Widget;

import java.io.IOException;

public class DurabilityProp implements PropDescribeConnect {
   public short current;
   public short max;

   public int getType() {
      return 4;
   }

   public void read(PrefixedDataInput input) {
      try {
         // Current comes before max in the stream. Reading them the other way round would show the
         // two values swapped.
         this.current = input.readShort();
         this.max = input.readShort();
      } catch (IOException e) {
         e.printStackTrace();
         TextUtil.printClassName(DurabilityProp.class, " 读取错误", System.out);
      }

   }

   public Widget getObject(int width) {
      String content = TextUtil.newBuilderFrom("耐久度：").append(UiTextUtil.formatProgress(this.current, this.max)).toString();
      RichText text = new RichText(DescribePanel.defaultFont, content, width, 2);
      text.baseColor = 16777215;
      return text;
   }
}
