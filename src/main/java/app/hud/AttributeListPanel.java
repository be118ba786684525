/*
 * Builds a fixed vertical list of six attribute rows, each a RuneStateItem pairing an icon image
 * with a word image, and paints them stacked downward from the panel's top-left corner.
 */
package app.hud;

import app.graphics.BitmapGraphics;
import ui.frame.Widget;

/**
 * 属性列表
 */
public class AttributeListPanel extends Widget {

    public RuneStateItem[] attributeIcons;

    public AttributeListPanel() {
        attributeIcons = new RuneStateItem[6];
        attributeIcons[0] = new RuneStateItem(loadImage("icon_state_str.png", 6),
                loadImage("word_state_str.png", 7));

        attributeIcons[1] = new RuneStateItem(loadImage("icon_state_con.png", 6),
                loadImage("word_state_con.png", 7));

        attributeIcons[2] = new RuneStateItem(loadImage("icon_state_spi.png", 6),
                loadImage("word_state_spi.png", 7));

        attributeIcons[3] = new RuneStateItem(loadImage("icon_state_wis.png", 6),
                loadImage("word_state_wis.png", 7));

        attributeIcons[4] = new RuneStateItem(loadImage("icon_state_agi.png", 6),
                loadImage("word_state_agi.png", 7));

        attributeIcons[5] = new RuneStateItem(loadImage("icon_state_luk.png", 6),
                loadImage("word_state_luk.png", 7));
        // Width comes from the first row, and height is six rows of 34 pixels, 204 in total, which
        // matches the step paint uses.
        setBounds(posX, posY, attributeIcons[0].width3, attributeIcons.length * 34, anchor);
    }

    @Override
    public void paint(BitmapGraphics g) {
        for (int i = 0; i < attributeIcons.length; i++) {
            // Rows are re-placed on every paint, so row i sits i*34 below the panel's current top.
            attributeIcons[i].position(getLeft(), getTop() + i * 34, 20);
            attributeIcons[i].paint(g);
        }
    }
}
