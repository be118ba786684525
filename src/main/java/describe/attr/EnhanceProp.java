/*
 * Reads enhancement data from the stream: a packed int of 3-bit grades, a second int that is
 * discarded, and an enhancement count. read averages the grades into qualityPercent. getObject
 * turns that percentage into a coloured quality tier beside the enhancement count in a two-column
 * panel. getObject therefore relies on read having run first.
 */
package describe.attr;

import HD.ui.describe.propdata.PropDescribeConnect;

import app.util.TextUtil;
import game.ui.TextPairPanel;
import app.character.ui.DescribePanel;
import app.io.PrefixedDataInput;
import ui.frame.Widget;

import java.io.IOException;

public class EnhanceProp implements PropDescribeConnect {
   public byte enhanceCount;
   public int qualityPercent;
   public int packedStats;

   public int getType() {
      return 8;
   }

   public void read(PrefixedDataInput input) {
      try {
         this.packedStats = input.readInt();
         // This int is not kept, but it must still be consumed so the count byte after it is read
         // from the right position.
         input.readInt();
         this.enhanceCount = input.readByte();
         int bits = this.packedStats;
         int sum = 0;

         // each enhancement stores a 3-bit grade (0..6) mapped to a percentage
         for(int index = 0; index < this.enhanceCount; ++index) {
            // Grades are taken from the lowest bits first. Each grade g adds g*100/6 with integer
            // division. For example, grades 3 and 6 add 50 + 100 = 150, which averages over a
            // count of 2 to 75. Only ten 3-bit groups fit in the 32-bit int.
            sum += (bits & 7) * 100 / 6;
            bits >>= 3;
         }

         // A count of 0 gives 0 instead of dividing by zero. A negative count skips the loop, so
         // sum / count is 0.
         this.qualityPercent = this.enhanceCount != 0?sum / this.enhanceCount:0;
      } catch (IOException e) {
         e.printStackTrace();
         TextUtil.printClassName(EnhanceProp.class, " 读取错误", System.out);
      }

   }

   public Widget getObject(int width) {
      StringBuffer qualityBuffer = TextUtil.newStringBuffer("品质：");
      // A count of 0 or less shows "无" instead of a tier.
      if(this.enhanceCount > 0) {
         String grade = "";
         // A group holding 7 adds 116, so the average can pass 100. A value above 100 matches no
         // tier and leaves the grade empty.
         if(this.qualityPercent == 0) {
            grade = "¤C0C0C0" + "粗糙";
         } else if(this.qualityPercent > 0 && this.qualityPercent <= 20) {
            grade = "¤FAFFF0" + "普通";
         } else if(this.qualityPercent > 20 && this.qualityPercent <= 40) {
            grade = "¤66FF66" + "优秀";
         } else if(this.qualityPercent > 40 && this.qualityPercent <= 60) {
            grade = "¤1E90FF" + "精良";
         } else if(this.qualityPercent > 60 && this.qualityPercent <= 80) {
            grade = "¤A020F0" + "史诗";
         } else if(this.qualityPercent > 80 && this.qualityPercent <= 100) {
            grade = "¤FF6103" + "传说";
         }

         qualityBuffer.append(grade + "¤ffffff [" + this.qualityPercent + "%]");
      } else {
         qualityBuffer.append("无");
      }

      StringBuffer countBuffer = new StringBuffer();
      // The right column highlights the count with ¤ffff00, then switches back to ¤ffffff for the
      // trailing text.
      countBuffer.append("强化").append('¤').append("ffff00").append(this.enhanceCount).append('¤').append("ffffff").append("次");
      return new TextPairPanel(DescribePanel.defaultFont, qualityBuffer.toString(), countBuffer.toString(), width);
   }
}
