/*
 * Reads a skill id byte and an amount byte, and shows them as one line: "特殊：", the skill name,
 * then " +amount", in yellow; getObject uses the panel's default font through createView.
 */
package describe.attr;

import HD.ui.describe.propdata.PropDescribeConnect;

import app.character.ui.DescribePanel;
import app.io.PrefixedDataInput;
import app.util.TextUtil;
import game.ui.RichText;
import game.ui.SkillInfo;
import ui.frame.Widget;

import java.io.IOException;

import javax.microedition.lcdui.Font;

public class SpecialProp implements PropDescribeConnect {
    public byte kind;
    /**
     * Read as a single signed byte, so the range is -128 to 127.
     */
    public byte amount;

    public Widget createView(int width, Font font) {
        // The kind byte is passed to SkillInfo.getSkillName as the skill id.
        String text = TextUtil.newBuilderFrom("特殊：").append(SkillInfo.getSkillName(this.kind)).append(" +").append(this.amount).toString();
        RichText label = new RichText(font, text, width, 2);
        label.baseColor = 0xffff66;
        return label;
    }

    @Override
    public int getType() {
        return 7;
    }

    @Override
    public Widget getObject(int width) {
        return this.createView(width, DescribePanel.defaultFont);
    }

    @Override
    public void read(PrefixedDataInput input) {
        try {
            this.kind = input.readByte();
            this.amount = input.readByte();
        } catch (IOException e) {
            e.printStackTrace();
            TextUtil.printClassName(SpecialProp.class, " 读取错误", System.out);
        }
    }
}
