/*
 * Reads a list of attribute type/value pairs and renders them as one "属性：" block with a prefix
 * string before each entry. read skips a leading string and a trailing ability list. Both arrays
 * start empty, so getObject produces just the heading if read never ran or failed before
 * allocating.
 */
package describe.attr;

import HD.ui.describe.propdata.PropDescribeConnect;

import app.character.ui.DescribePanel;
import app.io.PrefixedDataInput;
import app.resources.ResourceHelper;
import app.util.TextUtil;
import game.ui.RichText;
import ui.frame.Widget;

import java.io.IOException;

public class MultiAttrProp implements PropDescribeConnect {
    public byte[] types = new byte[0];
    public short[] values = new short[0];

    @Override
    public Widget getObject(int width) {
        StringBuffer buffer = TextUtil.newStringBuffer("属性：");

        for (int i = 0; i < this.types.length; i++) {
            buffer.append(TextUtil.newBuilderFrom("$    ¤ffffff").append(ResourceHelper.getAttributeName(this.types[i])).append(':').toString());
            // Non-positive values get one prefix and no added sign, so their own minus shows;
            // positive values get another prefix and an explicit sign.
            if (this.values[i] <= 0) {
                TextUtil.appendIntToBuffer(TextUtil.newBuilderFrom("¤ff0000"), this.values[i], buffer);
            } else {
                buffer.append("¤66ff66");
                // A positive type-36 value is shown with a minus sign, so 4 becomes "-4".
                if (this.types[i] == 36) {
                    TextUtil.appendIntToBuffer(TextUtil.newBuilderFrom("-"), this.values[i], buffer);
                } else {
                    TextUtil.appendIntToBuffer(TextUtil.newBuilderFrom("+"), this.values[i], buffer);
                }
            }
            // The percent types get "%" after the value whatever its sign.
            switch (this.types[i]) {
                case 9:
                case 10: {
                    buffer.append("%");
                    break;
                }
                case 38:
                case 39: {
                    buffer.append("%");
                    break;
                }
                case 40:
                case 41: {
                    buffer.append("%");
                    break;
                }
            }
        }

        RichText label = new RichText(DescribePanel.defaultFont, buffer.toString(), width, 2);
        label.baseColor = 0xccccff;
        return label;
    }

    @Override
    public int getType() {
        return 19;
    }

    @Override
    public void read(PrefixedDataInput input) {
        try {
            input.readUTF();
            int propCount = input.readByte();
            this.types = new byte[propCount];
            this.values = new short[propCount];

            // If the stream fails partway through, the slots not yet read keep their default of
            // zero in both arrays.
            for (int n = 0; n < this.types.length; n++) {
                this.types[n] = input.readByte();
                this.values[n] = input.readShort();
            }

            int abilityCount = input.readByte();

            // Each ability record is a short plus a boolean, read only to consume it.
            for (int n = 0; n < abilityCount; n++) {
                input.readShort();
                input.readBoolean();
            }
        } catch (IOException e) {
            e.printStackTrace();
            TextUtil.printClassName(MultiAttrProp.class, " 读取错误", System.out);
        }
    }
}
