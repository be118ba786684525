/*
 * Reads a gem-slot record and renders it as one line. An empty name means an empty slot: read
 * stops after the name, and getObject shows a fixed two-part panel. Otherwise read collects
 * type/value pairs into gemSlots and consumes the ability list without keeping it. getObject then
 * formats each pair, using "%" for some types and a minus sign for type 36, and joins the pairs
 * with "、" after "name：".
 */
package describe.attr;

import HD.ui.describe.propdata.PropDescribeConnect;

import app.character.ui.DescribePanel;
import app.io.PrefixedDataInput;
import app.resources.ResourceHelper;
import app.util.TextUtil;
import game.ui.RichText;
import game.ui.TextPairPanel;
import ui.frame.Widget;

import java.io.IOException;

public class GemSlotProp implements PropDescribeConnect {
    public String name;
    /**
     * Each row is {attribute type, value}; the array is only allocated when the name is non-empty.
     */
    public int[][] gemSlots;

    @Override
    public Widget getObject(int width) {
        // name.equals needs a non-null name, which read guarantees even after a stream failure.
        if (name.equals("")) {
            return new TextPairPanel(DescribePanel.defaultFont, "¤cc99ff插槽：", "¤cc99ff（未镶嵌）", width);
        } else {
            StringBuffer buffer = new StringBuffer();
            buffer.append(name + "：");
            // Unlike CompositeProp, no entry is skipped here; the separator goes after every pair
            // but the last, so name "R" with pairs (9,5) and (36,3) gives
            // "R：<name9>+5%、<name36>-3".
            for (int i = 0; i < this.gemSlots.length; i++) {
                int attrType = this.gemSlots[i][0];
                int attrValue = this.gemSlots[i][1];
                String suffix = "";
                switch (attrType) {
                    case 9:
                    case 10: {
                        suffix = "%";
                        break;
                    }
                    case 38:
                    case 39: {
                        suffix = "%";
                        break;
                    }
                    case 40:
                    case 41: {
                        suffix = "%";
                        break;
                    }
                }
                if (attrType == 36) {
                    buffer.append(ResourceHelper.getAttributeName(attrType) + "-" + attrValue);
                } else {
                    buffer.append(ResourceHelper.getAttributeName(attrType) + "+" + attrValue + suffix);
                }
                if (i < this.gemSlots.length - 1) {
                    buffer.append("、");
                }
            }
            RichText text = new RichText(DescribePanel.defaultFont, buffer.toString(), width, 2);
            text.effectMode = 3;
            text.baseColor = 0xcc99ff;
            text.textColor = 0;
            return text;
        }
    }

    @Override
    public int getType() {
        return 6;
    }

    @Override
    public void read(PrefixedDataInput input) {
        try {
            this.name = input.readUTF();
            if (!this.name.equals("")) {
                int propCount = input.readByte();
                this.gemSlots = new int[propCount][2];

                for (int n = 0; n < this.gemSlots.length; n++) {
                    byte attrType = input.readByte();
                    short attrValue = input.readShort();
                    this.gemSlots[n][0] = attrType;
                    this.gemSlots[n][1] = attrValue;
                }

                int abilityCount = input.readByte();

                for (int n = 0; n < abilityCount; n++) {
                    // Ability records are read and thrown away only to advance the stream past
                    // them.
                    input.readShort();
                    input.readBoolean();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            TextUtil.printClassName(GemSlotProp.class, " 读取错误", System.out);
            // These fallbacks keep getObject from hitting null; a name read before the failure
            // with no slots yields the line "name：" and nothing else.
            if (this.name == null) this.name = "";
            if (this.gemSlots == null) this.gemSlots = new int[0][2];
        }
    }
}
