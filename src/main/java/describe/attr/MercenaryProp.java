/*
 * Reads a role-type byte and a signed short value, and renders one white line naming a contract
 * mercenary. For the value -1, the text is built from the role tier name alone. For any other
 * value, RankInfo.resolveId maps role and value to an id. That id supplies the stats from
 * MercenaryTable and the colour and title from RankInfo. The thousands part of the value is shown
 * as a star count.
 */
package describe.attr;

import HD.ui.describe.propdata.PropDescribeConnect;

import app.util.TextUtil;
import game.data.MercenaryTable;
import game.data.RankInfo;
import game.mail.BaseStats;
import game.ui.RichText;
import app.character.ui.DescribePanel;
import app.io.PrefixedDataInput;
import ui.frame.Widget;

import java.io.IOException;

public class MercenaryProp implements PropDescribeConnect {
   public int starValue;
   public int roleType;

   public int getType() {
      return 22;
   }

   public void read(PrefixedDataInput input) {
      try {
         // roleType is masked to the unsigned range 0–255. starValue stays signed so that -1 can
         // arrive.
         this.roleType = input.readByte() & 255;
         this.starValue = input.readShort();
      } catch (IOException e) {
         e.printStackTrace();
         TextUtil.printClassName(MercenaryProp.class, " \u8bfb\u53d6\u9519\u8bef", System.out);
      }

   }

   public Widget getObject(int width) {
      // The id and stats are looked up before the -1 check, so resolveId and getMercenary run on
      // both paths.
      int mercenaryId = RankInfo.resolveId(this.roleType, this.starValue);
      // This uses integer division: 3250 gives 3 stars. Values below 1000 give 0, and then no star
      // text is added.
      int stars = this.starValue / 1000;
      BaseStats stats = MercenaryTable.getInstance().getMercenary(mercenaryId);
      StringBuffer buffer = new StringBuffer();
      if(this.starValue == -1) {
         buffer.append("\u5951\u7ea6\u4f63\u5175\uff1a");
         buffer.append("\u968f\u673a");
         buffer.append("¤FFFF00");
         StringBuilder builder = new StringBuilder();
         String value = "";
         // Role types outside 1–8 leave an empty tier name in front of the "级" suffix.
         switch(this.roleType) {
         case 1:
            value = "普通";
            break;
         case 2:
            value = "首领";
            break;
         case 3:
            value = "领主";
            break;

         case 4:
            value = "统帅";
            break;
         case 5:
            value = "使徒";
            break;
         case 6:
            value = "神";
            break;
         case 7:
            value = "神王";
            break;
         case 8:
            value = "幻神";
            break;
         }
         builder.append(value);
         buffer.append(builder.append("级").toString());

         buffer.append("¤FFFFFF");
         buffer.append("佣兵");
      } else {
         // A null stats entry shows "???" in place of the whole line, label included.
         if(stats == null) {
            buffer.append("???");
         } else {
            buffer.append("契约佣兵：");
            buffer.append("¤" + RankInfo.getInstance().getHexColor(mercenaryId));
            buffer.append(RankInfo.getInstance().getTitle(mercenaryId));
            buffer.append("·");
            buffer.append(stats.name);
            if(stars > 0) {
               buffer.append("[" + stars + "星]");
            }
         }

      }
      RichText text = new RichText(DescribePanel.defaultFont, buffer.toString(), width, 2);
      text.baseColor = 16777215;
      return text;
   }
}
