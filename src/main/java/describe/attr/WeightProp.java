/*
 * Reads one signed short weight and shows it as "重量：" followed by the number in a white RichText
 * wrapped at the given width; read needs to run first, or the weight shows as 0.
 */
package describe.attr;

import HD.ui.describe.propdata.PropDescribeConnect;

import app.character.ui.DescribePanel;
import app.io.PrefixedDataInput;
import app.util.TextUtil;
import game.ui.RichText;
import ui.frame.Widget;

import java.io.IOException;

public class WeightProp implements PropDescribeConnect {
    public short weight;

    @Override
    public Widget getObject(int width) {
        String text = TextUtil.newBuilderFrom("重量：").append(this.weight).toString();
        RichText label = new RichText(DescribePanel.defaultFont, text, width, 2);
        label.baseColor = 0xffffff;
        return label;
    }

    @Override
    public int getType() {
        return 21;
    }

    @Override
    public void read(PrefixedDataInput input) {
        try {
            // The weight is two bytes, so the range is -32768 to 32767.
            this.weight = input.readShort();
        } catch (IOException e) {
            e.printStackTrace();
            TextUtil.printClassName(WeightProp.class, " 读取错误", System.out);
        }
    }
}
