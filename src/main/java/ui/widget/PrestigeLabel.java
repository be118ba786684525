package ui.widget;

import app.digits.DecimalNumber;
import app.digits.TextDisplay;
import app.graphics.BitmapGraphics;
import ui.frame.TransformedImageItem;
import ui.pager.SelectableItem;

/**
 * Compact icon-plus-digits label for displaying a prestige amount.
 *
 * <p>Bounds: width = icon.width3 + 4 + numberText.width3, height = 24px
 * <p>Layout: icon at left-middle (6), number text at right-middle (10)
 */
public class PrestigeLabel extends SelectableItem {

    public TransformedImageItem icon;
    public TextDisplay numberText;

    public PrestigeLabel(int value) {
        this.icon = new TransformedImageItem(loadImage("prestige.png", 9));
        this.numberText = new DecimalNumber(String.valueOf(value));
        // Bounds are computed only here. There is no setter, so text changed through numberText
        // does not resize the label.
        this.setBounds(this.posX, this.posY, this.icon.width3 + 4 + this.numberText.width3, 24, this.anchor);
    }

    @Override
    public void paint(BitmapGraphics g) {
        this.icon.position(this.getLeft(), this.getMiddleY(), 6);
        this.numberText.position(this.getRight(), this.getMiddleY(), 10);
        // Icon and digits are anchored to opposite edges, leaving the 4px gap between them.
        this.icon.paint(g);
        this.numberText.paint(g);
    }
}
