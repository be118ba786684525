/*
 * Reads a binding kind byte and a binding state byte, and renders a white line saying whether the
 * item is bound. State 0 shows nothing: getObject returns null, so callers must skip it. State 3
 * shows only the kind text. Every other state shows the kind text plus a bracketed state label.
 */
package describe.attr;

import HD.ui.describe.propdata.PropDescribeConnect;

import app.util.TextUtil;
import game.ui.RichText;
import app.character.ui.DescribePanel;
import app.io.PrefixedDataInput;
import ui.frame.Widget;

import java.io.IOException;

import javax.microedition.lcdui.Font;

public class BindingProp implements PropDescribeConnect {
   public byte bindKind;
   public byte bindState;

   public int getType() {
      return 20;
   }

   public void read(PrefixedDataInput input) {
      try {
         // Kind is read before state, and the stream order must stay that way.
         this.bindKind = input.readByte();
         this.bindState = input.readByte();
      } catch (IOException e) {
         e.printStackTrace();
         TextUtil.printClassName(BindingProp.class, " \u8bfb\u53d6\u9519\u8bef", System.out);
      }

   }

   public Widget getObject(int width) {
      // This is the only case where no widget is produced.
      if(this.bindState == 0) {
         return null;
      } else {
         Object font = DescribePanel.defaultFont;
         // State 3 shows just the kind text, with no bracketed state label after it.
         if(this.bindState == 3) {
            StringBuilder builder = TextUtil.newBuilderFrom("\u7ed1\u5b9a\uff1a");
            String value = "";
            // Kinds other than 0 and 1 leave the value empty, so only the label prefix appears.
            switch (this.bindKind){
               case 0:
                  value = "未绑定";
                  break;
               case 1:
                  value = "已绑定";
                  break;
            }
            builder.append(value);
            RichText text = new RichText((Font)font, builder.toString(), width, 2);
            text.baseColor = 16777215;
            return text;
         } else {
            StringBuilder builder = TextUtil.newBuilderFrom("\u7ed1\u5b9a\uff1a");
            String value = "";
            switch (this.bindKind){
               case 0:
                  value = "未绑定";
                  break;
               case 1:
                  value = "已绑定";
                  break;
            }
            builder.append(value);
            String stateText = "";
            // In this branch the bracketed label is chosen by state. Values outside the listed
            // cases leave it empty, so only the kind text shows.
            switch(this.bindState) {
            case 0:
               stateText = "（未绑定）";
               break;
            case 1:
               stateText = "（装备绑定）";
               break;
            case 2:
               stateText = "（拾取绑定）";
               break;
            case 3:
               stateText = "（已绑定）";
            }
            builder.append(stateText);
            RichText text = new RichText((Font)font, builder.toString(), width, 2);
            text.baseColor = 16777215;
            return text;
         }
      }
   }
}
