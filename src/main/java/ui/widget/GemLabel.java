package ui.widget;

import app.digits.DecimalNumber;
import app.digits.TextDisplay;
import app.graphics.BitmapGraphics;
import ui.frame.TransformedImageItem;
import ui.pager.SelectableItem;

/**
 * Compact icon-plus-digits label for displaying a gem-currency amount,
 * with optional right-to-left mirrored layout.
 *
 * <p>Bounds: width = icon.width3 + 4 + numberText.width3, height = 24px
 *
 * <p>Layout modes:
 * <ul>
 *   <li>normal (mirrored=false): icon at left-middle (6),
 *       number text at right-middle (10).</li>
 *   <li>mirrored (mirrored=true): icon at right-middle (10),
 *       number text at left-middle (6).</li>
 * </ul>
 */
public class GemLabel extends SelectableItem {

    public TransformedImageItem icon;
    public TextDisplay numberText;
    public boolean mirrored;

    public GemLabel(int value) {
        icon = new TransformedImageItem(loadImage("icon_gem.png", 6));
        numberText = new DecimalNumber(String.valueOf(value));
        // Height stays 24 whatever the icon's height. Example: an icon 20px wide and digits 36px
        // wide give a width of 20 + 4 + 36 = 60.
        setBounds(posX, posY, icon.width3 + 4 + numberText.width3, 24, anchor);
    }

    public void setValue(int value) {
        // A new value can have a different number of digits, so the width is recomputed; position
        // and anchor are kept.
        numberText.setText(String.valueOf(value));
        setBounds(posX, posY, icon.width3 + 4 + numberText.width3, 24, anchor);
    }

    @Override
    public void paint(BitmapGraphics g) {
        // Children are placed from the current bounds on every paint, so a change to mirrored
        // shows on the next paint.
        if (mirrored) {
            icon.position(getRight(), getMiddleY(), 10);
            numberText.position(getLeft(), getMiddleY(), 6);
        } else {
            icon.position(getLeft(), getMiddleY(), 6);
            numberText.position(getRight(), getMiddleY(), 10);
        }
        icon.paint(g);
        numberText.paint(g);
    }
}
