/*
 * Draws a count badge: a background image, whose size sets the badge's bounds, with the unit's
 * xpValue printed as symbol digits centred on it. The number is read once in the constructor, so
 * later changes to the unit do not show.
 */
package ui.widget;

import app.digits.SymbolDisplay;
import game.unit.Unit;
import app.graphics.BitmapGraphics;
import ui.frame.TransformedImageItem;
import ui.pager.SelectableItem;

/**
 * Small labeled badge showing an item count with a background
 */
public class CountBadge extends SelectableItem {
    public SymbolDisplay countText;
    public TransformedImageItem background;

    public CountBadge(Unit item) {
        this.background = new TransformedImageItem(loadImage("rect10.png", 5));
        this.countText = new SymbolDisplay(String.valueOf(item.xpValue));
        this.setBounds(this.posX, this.posY, this.background.width3, this.background.height3, this.anchor);
    }

    @Override
    public void paint(BitmapGraphics g) {
        this.background.position(this.getMiddleX(), this.getMiddleY(), 3);
        this.background.paint(g);
        // The text is placed from the background's middle after the background has been
        // positioned, so the two stay centred together.
        this.countText.position(this.background.getMiddleX(), this.background.getMiddleY(), 3);
        this.countText.paint(g);
    }
}
