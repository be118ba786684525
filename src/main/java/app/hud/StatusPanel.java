/*
 * Lays out three gauge rows at the top and two number badges beneath them, all inside a fixed 216
 * by 168 box.
 */
package app.hud;

import app.graphics.BitmapGraphics;
import ui.frame.Widget;

/**
 * 状态面板
 */
public class StatusPanel extends Widget {
    public ProgressGauge[] statBars;
    public NumberBadge[] expBars;

    public StatusPanel() {
        statBars = new ProgressGauge[3];
        statBars[0] = new ProgressGauge(loadImage("status_lv.png", 5),
                loadImage("status_level_strip.png", 5));

        statBars[1] = new ProgressGauge(loadImage("status_hp.png", 5),
                loadImage("status_hp_strip.png", 5));

        statBars[2] = new ProgressGauge(loadImage("status_mp.png", 5),
                loadImage("status_mp_strip.png", 5));

        expBars = new NumberBadge[2];
        expBars[0] = new NumberBadge(loadImage("status_exp.png", 5), 208);
        expBars[1] = new NumberBadge(loadImage("status_next.png", 5), 208);

        setBounds(posX, posY, 216, 168, anchor);
    }

    @Override
    public void paint(BitmapGraphics g) {
        for (int i = 0; i < statBars.length; i++) {
            // Gauges start at the top and step 32 pixels, so the rows sit at 0, 32 and 64.
            statBars[i].position(getMiddleX(), getTop() + i * 32, 17);
            statBars[i].paint(g);
        }

        for (int i = 0; i < expBars.length; i++) {
            // Badges hang 8 pixels below the last gauge's bottom, 32 apart, with their x taken 8
            // pixels in from the first gauge's right edge.
            expBars[i].position(statBars[0].getRight() - 8,
                    statBars[statBars.length - 1].getBottom() + 8 + i * 32, 24);
            expBars[i].paint(g);
        }
    }
}
