/*
 * Reads a recipe name and a count-prefixed list of material name and count-byte pairs. Renders
 * them as one line: the recipe label and name, then "$材料：" and the materials joined by "、".
 */
package describe.attr;

import HD.ui.describe.propdata.PropDescribeConnect;

import app.util.TextUtil;
import game.ui.RichText;
import app.character.ui.DescribePanel;
import app.io.PrefixedDataInput;
import ui.frame.Widget;

import java.io.IOException;

public class RecipeProp implements PropDescribeConnect {
   public String recipeName;
   public String[] materialNames;
   public byte[] materialCounts;

   public int getType() {
      return 14;
   }

   public void read(PrefixedDataInput input) {
      try {
         this.recipeName = input.readUTF();
         // A negative count byte makes the array allocation throw NegativeArraySizeException. That
         // is not an IOException, so it is not caught here.
         byte count = input.readByte();
         this.materialNames = new String[count];
         this.materialCounts = new byte[count];

         for(int index = 0; index < count; ++index) {
            this.materialNames[index] = input.readUTF();
            this.materialCounts[index] = input.readByte();
         }
      } catch (IOException e) {
         e.printStackTrace();
         TextUtil.printClassName(RecipeProp.class, " 读取错误", System.out);
      }

   }

   public Widget getObject(int width) {
      StringBuffer buffer = new StringBuffer();
      buffer.append(TextUtil.newBuilderFrom("配方：").append(this.recipeName).append("制作配方").toString());
      buffer.append("$材料：");

      // If read failed before the arrays were created, materialNames is still null when this loop
      // runs.
      for(int index = 0; index < this.materialNames.length; ++index) {
         StringBuilder builder = new StringBuilder();
         builder.append(this.materialNames[index]);
         builder.append("x");
         // The per-material builder holding the name and "x" is handed to appendIntToBuffer
         // together with the count and the shared buffer. Nothing else here appends builder to
         // buffer.
         TextUtil.appendIntToBuffer(builder, this.materialCounts[index], buffer);
         // The separator goes only between entries, never after the last one.
         if(index < this.materialNames.length - 1) {
            buffer.append("、");
         }
      }
      RichText text = new RichText(DescribePanel.defaultFont, buffer.toString(), width, 2);
      // 13434828 is 0xCCFFCC.
      text.baseColor = 13434828;
      return text;
   }
}
