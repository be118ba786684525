/*
 * Reads one effect-type byte and renders a medicine label followed by the effect text, with base
 * colour 0xCCCCFF.
 */
package describe.attr;

import HD.ui.describe.propdata.PropDescribeConnect;

import app.util.TextUtil;
import game.ui.RichText;
import app.character.ui.DescribePanel;
import app.io.PrefixedDataInput;
import ui.frame.Widget;

import java.io.IOException;

public class MedicineProp implements PropDescribeConnect {
   public byte effectType;

   public int getType() {
      return 11;
   }

   public void read(PrefixedDataInput input) {
      try {
         // The effect type is the only byte this entry consumes.
         this.effectType = input.readByte();
      } catch (IOException e) {
         e.printStackTrace();
         TextUtil.printClassName(MedicineProp.class, " 读取错误", System.out);
      }

   }

   public Widget getObject(int width) {
      StringBuilder builder = TextUtil.newBuilderFrom("药品：");
      String effect = "";
      // Only types 1 and 2 have effect text. Any other value, including 0, falls to default and
      // shows the label alone.
      switch(this.effectType) {
      case 1:
         effect = "恢复体力";
         break;
      case 2:
         effect = "恢复魔力";
         break;
      default:
         effect = "";
      }
      builder.append(effect);
      RichText text = new RichText(DescribePanel.defaultFont, builder.toString(), width, 2);
      text.baseColor = 13421823;
      return text;
   }
}
