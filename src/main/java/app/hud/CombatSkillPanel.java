/*
 * Paints a column of eight skill rows over a background strip. The panel takes its size from the
 * strip, and each row is re-placed from the panel's current bounds on every paint. onLoaded
 * forwards to the strip and to each row.
 */
package app.hud;

import app.graphics.BitmapGraphics;
import ui.frame.TiledImage;
import ui.frame.Widget;

public class CombatSkillPanel extends Widget {

    public TiledImage titleStrip;

    public RuneStateItem[] skillIcons;

    public CombatSkillPanel() {
        titleStrip = new TiledImage(loadImage("rect2.png", 5), 168);

        skillIcons = new RuneStateItem[8];

        skillIcons[0] = new RuneStateItem(loadImage("icon_state_par.png", 6),
                loadImage("word_state_par.png", 7));
        skillIcons[1] = new RuneStateItem(loadImage("icon_state_ctk.png", 6),
                loadImage("word_state_ctk.png", 7));

        skillIcons[2] = new RuneStateItem(loadImage("icon_state_swi.png", 6),
                loadImage("word_state_swi.png", 7));

        skillIcons[3] = new RuneStateItem(loadImage("icon_state_foc.png", 6),
                loadImage("word_state_foc.png", 7));

        skillIcons[4] = new RuneStateItem(loadImage("icon_state_med.png", 6),
                loadImage("word_state_med.png", 7));

        skillIcons[5] = new RuneStateItem(loadImage("icon_state_sna.png", 6),
                loadImage("word_state_sna.png", 7));

        skillIcons[6] = new RuneStateItem(loadImage("icon_state_com.png", 6),
                loadImage("word_state_com.png", 7));

        skillIcons[7] = new RuneStateItem(loadImage("icon_state_eve.png", 6),
                loadImage("word_state_eve.png", 7));

        setBounds(posX, posY, titleStrip.width3, titleStrip.height3, anchor);
    }

    @Override
    public void onLoaded() {
        titleStrip.onLoaded();

        // Both this loop and paint expect every slot to be non-null, so all eight are filled in
        // the constructor.
        for (int i = 0; i < skillIcons.length; i++) {
            skillIcons[i].onLoaded();
        }
    }

    @Override
    public void paint(BitmapGraphics g) {
        titleStrip.position(getLeft(), getTop(), 20);
        titleStrip.paint(g);
        for (int i = 0; i < skillIcons.length; i++) {
            // Rows start 5 pixels below the top and step 33, so the eighth row begins 5 + 7*33 =
            // 236 below the top; x sits 4 pixels left of centre.
            skillIcons[i].position(getMiddleX() - 4, getTop() + 5 + i * 33, 17);
            skillIcons[i].paint(g);
        }
    }
}
