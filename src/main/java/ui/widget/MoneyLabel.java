package ui.widget;

import app.digits.DecimalNumber;
import app.digits.TextDisplay;
import app.graphics.BitmapGraphics;
import ui.frame.TransformedImageItem;
import ui.pager.SelectableItem;

/**
 * Compact icon-plus-digits label for displaying a currency amount,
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
public class MoneyLabel extends SelectableItem {

    public TransformedImageItem icon;
    public TextDisplay numberText;
    public boolean mirrored;

    public MoneyLabel(int value) {
        icon = new TransformedImageItem(loadImage("icon_money.png", 6));
        numberText = new DecimalNumber(String.valueOf(value));
        // Height is fixed at 24. Example: a 20px icon and 36px of digits give a width of 60.
        setBounds(posX, posY, icon.width3 + 4 + numberText.width3, 24, anchor);
    }

    public void setValue(int value) {
        // The digit count can change, so the width is recomputed; position and anchor are kept.
        numberText.setText(String.valueOf(value));
        setBounds(posX, posY, icon.width3 + 4 + numberText.width3, 24, anchor);
    }

    @Override
    public void paint(BitmapGraphics g) {
        // Placement is redone from the bounds on each paint, so flipping mirrored takes effect on
        // the next paint.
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
