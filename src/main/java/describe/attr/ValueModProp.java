/*
 * Reads an attribute type, a base value, a bonus and, for some types, a percent, and shows them in
 * a two-part TextPairPanel. The left part is the attribute name, the base value with an optional
 * "%" suffix, and a signed bonus. The right part shows a signed percent only for types 1 to 6.
 * read must consume the percent int for types 1 to 6 and 38 to 41 to stay aligned with the stream.
 */
package describe.attr;

import HD.ui.describe.propdata.PropDescribeConnect;

import app.character.ui.DescribePanel;
import app.io.PrefixedDataInput;
import app.resources.ResourceHelper;
import app.util.TextUtil;
import game.ui.TextPairPanel;
import ui.frame.Widget;

import java.io.IOException;

public class ValueModProp implements PropDescribeConnect {
    public byte type;
    public short baseValue;
    public short bonus;
    public int percent;

    @Override
    public Widget getObject(int width) {
        String bonusText = " ";
        // A zero bonus leaves just a space, a negative bonus keeps its own minus sign, and a
        // positive one gets "+"; for example, type 9 with base 20 and bonus -3 gives "<name>：20%
        // ¤ff0000-3".
        if (this.bonus < 0) {
            bonusText = " ¤ff0000" + this.bonus;
        } else if (this.bonus > 0) {
            bonusText = " ¤66ff66+" + this.bonus;
        }
        String suffix = "";
        switch (this.type) {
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
        String text = ResourceHelper.getAttributeName(this.type) + "：" + this.baseValue + suffix + bonusText;
        StringBuffer buffer = new StringBuffer();
        // Only types 1 to 6 show the percent; types 38 to 41 read it, but the right part stays
        // empty.
        switch (this.type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {
                if (this.percent < 0) {
                    buffer.append("¤FF0000");
                    TextUtil.appendToBuffer(new StringBuilder(), this.percent, "%", buffer);
                } else if (this.percent > 0) {
                    buffer.append("¤00FF00");
                    TextUtil.appendToBuffer(new StringBuilder("+"), this.percent, "%", buffer);
                } else {
                    // A zero percent is written without a colour prefix.
                    TextUtil.appendToBuffer(new StringBuilder(), this.percent, "%", buffer);
                }
                break;
            }
        }
        return new TextPairPanel(DescribePanel.defaultFont, text, buffer.toString(), width);
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public void read(PrefixedDataInput input) {
        try {
            this.type = input.readByte();
            baseValue = input.readShort();
            this.bonus = input.readShort();
            // Only these types carry the extra int in the stream; for every other type, percent
            // stays at its previous value.
            switch (this.type) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6: {
                    this.percent = input.readInt();
                    break;
                }
                case 38:
                case 39: {
                    this.percent = input.readInt();
                    break;
                }
                case 40:
                case 41: {
                    this.percent = input.readInt();
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            TextUtil.printClassName(ValueModProp.class, " 读取错误", System.out);
        }
    }
}
