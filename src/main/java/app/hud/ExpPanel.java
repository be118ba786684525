/*
 * Shows a level number above an experience bar drawn over a full-width shadow strip. The bar width
 * is worked out from current and next experience in the constructor and does not change after
 * that.
 */
package app.hud;

import app.graphics.BitmapGraphics;
import app.sprite2.MathUtil;
import ui.frame.Widget;
import ui.level.Level2Item;
import ui.tiles.TiledBar;

public class ExpPanel extends Widget {

    public Level2Item levelText;
    public TiledBar expBar;
    public TiledBar expShadow;

    public ExpPanel(int order, int cur, int next, int alignment) {
        levelText = new Level2Item();
        levelText.setValue(String.valueOf(order));

        // The width is scaled from cur and next against a full length of 60, the shadow's width,
        // and anything above 60 is clamped below.
        int width = MathUtil.scaleRatio(cur, next, 60);

        // 经验条长度
        if (width > 60) {
            width = 60;
        }
        // 设置经验条
        expBar = new TiledBar(loadImage("exp_strip.png", 5), width);
        // 经验条阴影
        expShadow = new TiledBar(loadImage("exp_strip_shadow.png", 5), 60);

        setBounds(0, 0, 60, levelText.height3 + expBar.height3 + 2, 20);
    }

    @Override
    public void paint(BitmapGraphics g) {
        levelText.position(getLeft(), getTop(), 20);
        levelText.paint(g);

        expShadow.position(levelText.getLeft(), levelText.getBottom() + 4, 20);

        expBar.position(levelText.getLeft(), levelText.getBottom() + 4, 20);

        // Both strips are drawn straight from their images at the same spot, with the shadow first
        // so the bar covers its left part.
        if (expShadow.image != null) {
            g.drawImageAnchored(expShadow.image, expShadow.posX, expShadow.posY, expShadow.anchor);
        }

        if (expBar.image != null) {
            g.drawImageAnchored(expBar.image, expBar.posX, expBar.posY, expBar.anchor);
        }
    }
}
