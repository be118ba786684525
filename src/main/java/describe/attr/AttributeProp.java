/*
 * Reads one attribute bonus from the stream and renders it as a single white RichText line of the
 * form name：value. The stream holds a type byte, a signed short value and a percent flag byte. The
 * sign of the value picks the colour markup. The percent suffix comes from either the attribute
 * type or the flag.
 */
package describe.attr;

import HD.ui.describe.propdata.PropDescribeConnect;

import app.resources.ResourceHelper;
import app.util.TextUtil;
import game.ui.RichText;
import app.character.ui.DescribePanel;
import app.io.PrefixedDataInput;
import ui.frame.Widget;

import java.io.IOException;

public class AttributeProp implements PropDescribeConnect {
   public byte percentFlag;
   public short attrValue;
   public byte attrType;

   public int getType() {
      return 18;
   }

   public void read(PrefixedDataInput input) {
      try {
         // The field order type, value, flag must match the stream layout. A failed read leaves
         // the later fields at their previous values.
         this.attrType = input.readByte();
         this.attrValue = input.readShort();
         this.percentFlag = input.readByte();
      } catch (IOException e) {
         e.printStackTrace();
         TextUtil.printClassName(AttributeProp.class, " 读取错误", System.out);
      }

   }

   public Widget getObject(int width) {
      String color = "";
      // A zero value leaves the value part empty, so only the name and any suffix show.
      if(this.attrValue < 0) {
         color = "¤ff0000" + this.attrValue;
      } else if(this.attrValue > 0) {
         color = "¤66ff66+" + this.attrValue;
      }

      String suffix = "";
      // Types 9, 10 and 38–41 always get "%". Any other type gets it only when percentFlag is 1.
      // For example, type 9 with value -5 gives "¤ff0000-5%".
      switch(this.attrType) {
      case 9:
      case 10:
      case 38:
      case 39:
      case 40:
      case 41:
         suffix = "%";
      }

      if(this.percentFlag == 1) {
         suffix = "%";
      }

      RichText text = new RichText(DescribePanel.defaultFont, ResourceHelper.getAttributeName(this.attrType) + "：" + color + suffix, width, 2);
      text.baseColor = 16777215;
      return text;
   }
}
