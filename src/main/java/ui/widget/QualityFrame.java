/*
 * Draws an item name over a frame image, with the bounds sized to that image and the text coloured
 * by the unit's quality. The colour is set once in the constructor from mode and rank2. The
 * exception is units that ResourceHelper marks as special: their text colour advances one
 * ColorCycler step on every paint.
 */
package ui.widget;

import game.unit.Unit;
import game.effect.ColorCycler;
import game.ui.RichText;
import game.ui.UiHelper;
import game.ui.UiTextUtil;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.resources.ResourceHelper;
import ui.frame.Widget;

/**
 * Quality-tinted frame badge with rich text name display
 * Uses a color cycler animation for special items
 */
public class QualityFrame extends Widget {
    public Unit item;
    public GameImage frameImage;
    public RichText rarityIcon;
    public ColorCycler animator;
    public int rarity;

    public QualityFrame(Unit item) {
        this.item = item;
        this.frameImage = loadImage("rect11.png", 5);
        // A name wider than 11 display units switches to font12Plain; ItemCard switches above 10.
        if (UiTextUtil.countDisplayWidth(item.name) > 11) {
            this.rarityIcon = new RichText(UiHelper.font12Plain, item.name);
        } else {
            this.rarityIcon = new RichText(UiHelper.font16Plain, item.name);
        }

        this.rarity = ResourceHelper.getColorByQuality(item.mode, item.rank2);
        this.rarityIcon.baseColor = this.rarity;
        this.animator = new ColorCycler();
        this.setBounds(this.posX, this.posY, this.frameImage.width, this.frameImage.height, this.anchor);
    }

    @Override
    public void paint(BitmapGraphics g) {
        g.drawImageAnchored(this.frameImage, this.getMiddleX(), this.getMiddleY(), 3);
        // The check runs on every paint, so a unit that becomes special starts cycling. rarity
        // keeps the original quality colour throughout.
        if (ResourceHelper.isSpecialItem(this.item)) {
            this.rarityIcon.baseColor = this.animator.nextColor();
        }

        this.rarityIcon.position(this.getMiddleX(), this.getMiddleY(), 3);
        this.rarityIcon.paint(g);
    }
}
