/*
 * Reads a level as one byte and shows it after a level label with base colour 0xCCCCFF.
 */
package describe.attr;

import HD.ui.describe.propdata.PropDescribeConnect;

import app.util.TextUtil;
import game.ui.RichText;
import app.character.ui.DescribePanel;
import app.io.PrefixedDataInput;
import ui.frame.Widget;

import java.io.IOException;

public class LevelProp implements PropDescribeConnect {
   public byte level;

   public int getType() {
      return 12;
   }

   public void read(PrefixedDataInput input) {
      try {
         // The byte is kept signed, so stored values 128–255 show as negative levels.
         // LevelRequirementProp instead masks its byte to the range 0–255.
         this.level = input.readByte();
      } catch (IOException e) {
         e.printStackTrace();
         TextUtil.printClassName(LevelProp.class, " 读取错误", System.out);
      }

   }

   public Widget getObject(int width) {
      RichText text = new RichText(DescribePanel.defaultFont, TextUtil.newBuilderFrom("等级：").append(this.level).toString(), width, 2);
      text.baseColor = 13421823;
      return text;
   }
}
