/*
 * Reads a required level byte and shows it as a white requirement line, with the level number at
 * the end.
 */
package describe.attr;

import HD.ui.describe.propdata.PropDescribeConnect;

import app.util.TextUtil;
import game.ui.RichText;
import app.character.ui.DescribePanel;
import app.io.PrefixedDataInput;
import ui.frame.Widget;

import java.io.IOException;

public class LevelRequirementProp implements PropDescribeConnect {
   public int level;

   public int getType() {
      return 5;
   }

   public void read(PrefixedDataInput input) {
      try {
         // Masking with 255 reads the byte as unsigned, giving 0–255. max(1, …) then raises 0 to
         // 1. For example, byte 0xC8 gives 200, and 0 gives 1.
         this.level = Math.max(1, input.readByte() & 255);
      } catch (IOException e) {
         e.printStackTrace();
         TextUtil.printClassName(LevelRequirementProp.class, " 读取错误", System.out);
      }

   }

   public Widget getObject(int width) {
      StringBuffer builder = new StringBuffer();
      builder.append("需求：").append('¤').append("ffffff").append("等级.").append(this.level);
      RichText text = new RichText(DescribePanel.defaultFont, builder.toString(), width, 2);
      text.baseColor = 16777215;
      return text;
   }
}
