/*
 * Reads a slot byte, a flag byte and a combat-range byte. Renders a two-column panel: the
 * equipment label and slot name on the left, the melee or ranged text on the right. The flag byte
 * is read to keep the stream aligned, but getObject does not use it.
 */
package describe.attr;

import HD.ui.describe.propdata.PropDescribeConnect;

import app.util.TextUtil;
import game.ui.TextPairPanel;
import app.character.ui.DescribePanel;
import app.io.PrefixedDataInput;
import ui.frame.Widget;

import java.io.IOException;

public class EquipmentProp implements PropDescribeConnect {
   public byte slot;
   public byte flag;
   public byte combatRange;

   public int getType() {
      return 2;
   }

   public void read(PrefixedDataInput input) {
      try {
         this.slot = input.readByte();
         this.flag = input.readByte();
         this.combatRange = input.readByte();
      } catch (IOException e) {
         e.printStackTrace();
         TextUtil.printClassName(EquipmentProp.class, " 读取错误", System.out);
      }

   }

   public Widget getObject(int width) {
      StringBuilder builder = TextUtil.newBuilderFrom("装备：");
      String slotText = null;
      // Slots outside 0–5 leave slotText null when it is passed to appendStrings.
      switch(this.slot) {
      case 0:
         slotText = "主手";
         break;
      case 1:
         slotText = "头部";
         break;
      case 2:
         slotText = "身体";
         break;
      case 3:
         slotText = "副手";
         break;
      case 4:
         slotText = "脚部";
         break;
      case 5:
         slotText = "饰品";
      }
      // The left column uses the string returned by appendStrings, not builder itself.
      slotText = TextUtil.appendStrings(builder, slotText, "");
      StringBuilder builder2 = TextUtil.newBuilderFrom("¤ffffff");
      String rangeText = "";
      // Ranges other than 1 and 2 leave only the ¤ffffff markup in the right column.
      switch(this.combatRange) {
      case 1:
         rangeText = "近战";
         break;
      case 2:
         rangeText = "远程";
      }
      builder2.append(rangeText);
      return new TextPairPanel(DescribePanel.defaultFont, slotText, builder2.toString(), width);
   }
}
