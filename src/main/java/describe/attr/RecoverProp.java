/*
 * Reads a recovery kind and amount, and shows them as one line: "恢复：", the resource name, then "
 * +amount". Kind 1 maps to 生命 and kind 2 to 魔力.
 */
package describe.attr;

import HD.ui.describe.propdata.PropDescribeConnect;

import app.character.ui.DescribePanel;
import app.io.PrefixedDataInput;
import app.util.TextUtil;
import game.ui.RichText;
import ui.frame.Widget;

import java.io.IOException;

public class RecoverProp implements PropDescribeConnect {
    public byte kind;
    public int amount;

    @Override
    public Widget getObject(int width) {

        String text = "";

        // Any other kind leaves the name empty, so kind 3 with amount 50 gives "恢复： +50".
        switch (this.kind) {
            case 1: {
                text = "生命";
                break;
            }
            case 2: {
                text = "魔力";
                break;
            }
        }
        text = TextUtil.newBuilderFrom("恢复：").append(text).append(" +").append(this.amount).toString();
        RichText label = new RichText(DescribePanel.defaultFont, text, width, 2);
        label.baseColor = 0xccccff;
        return label;
    }

    @Override
    public int getType() {
        return 13;
    }

    @Override
    public void read(PrefixedDataInput input) {
        try {
            // The stream holds one byte for the kind followed by a four-byte int for the amount.
            this.kind = input.readByte();
            this.amount = input.readInt();
        } catch (IOException e) {
            e.printStackTrace();
            TextUtil.printClassName(RecoverProp.class, " 读取错误", System.out);
        }
    }
}
