/*
 * Lays out eight combat-statistic rows over a background strip tiled at 168, whose resulting size
 * becomes the panel bounds. onLoaded passes through to the strip and every row. paint first places
 * the strip at the panel's top-left and then stacks the rows over it.
 */
package app.hud;

import app.graphics.BitmapGraphics;
import ui.frame.TiledImage;
import ui.frame.Widget;

public class CombatStatsPanel extends Widget {


    public TiledImage titleStrip;

    public RuneStateItem[] combatIcons;

    public CombatStatsPanel() {
        titleStrip = new TiledImage(loadImage("rect2.png", 5), 168);

        // The row count comes only from this array's length; onLoaded and paint both loop over it
        // and expect no null slot.
        combatIcons = new RuneStateItem[8];

        combatIcons[0] = new RuneStateItem(loadImage("icon_state_atk.png", 6),
                loadImage("word_state_atk.png", 7));
        combatIcons[1] = new RuneStateItem(loadImage("icon_state_def.png", 6),
                loadImage("word_state_def.png", 7));

        combatIcons[2] = new RuneStateItem(loadImage("icon_state_mag.png", 6),
                loadImage("word_state_mag.png", 7));

        combatIcons[3] = new RuneStateItem(loadImage("icon_state_inv.png", 6),
                loadImage("word_state_inv.png", 7));

        combatIcons[4] = new RuneStateItem(loadImage("icon_state_hit.png", 6),
                loadImage("word_state_hit.png", 7));

        combatIcons[5] = new RuneStateItem(loadImage("icon_state_avo.png", 6),
                loadImage("word_state_avo.png", 7));

        combatIcons[6] = new RuneStateItem(loadImage("icon_state_load.png", 6),
                loadImage("word_state_load.png", 7));

        combatIcons[7] = new RuneStateItem(loadImage("icon_state_rat.png", 6),
                loadImage("word_state_rat.png", 7));

        setBounds(posX, posY, titleStrip.width3, titleStrip.height3, anchor);
    }

    @Override
    public void onLoaded() {
        titleStrip.onLoaded();

        for (int i = 0; i < combatIcons.length; i++) {
            combatIcons[i].onLoaded();
        }
    }

    @Override
    public void paint(BitmapGraphics g) {
        titleStrip.position(getLeft(), getTop(), 20);
        titleStrip.paint(g);
        for (int i = 0; i < combatIcons.length; i++) {
            // Row i's top is 5 + i*33 below the panel top, so row 3 starts at 104; rows are
            // centred 4 pixels left of the middle.
            combatIcons[i].position(getMiddleX() - 4, getTop() + 5 + i * 33, 17);
            combatIcons[i].paint(g);
        }
    }
}
