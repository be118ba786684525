/*
 * Draws value at the cell's left edge and change at its right, both vertically centred; a null one
 * is skipped.
 */
package game.text;

import app.graphics.BitmapGraphics;
import game.ui.RichText;
import ui.frame.Widget;

/**
 * A value with its change beside it, e.g. "85" and "+5", in a fixed-size cell.
 */
public class ValuePair extends Widget {
    public RichText value;
    public RichText change;

    public ValuePair(int width, int height) {
        setBounds(this.posX, this.posY, width, height, this.anchor);
    }

    @Override
    public void paint(BitmapGraphics g) {
        if (this.value != null) {
            // Anchor 6 is LEFT|VCENTER and 10 below is RIGHT|VCENTER in the Graphics bits.
            this.value.position(getLeft(), getMiddleY(), 6);
            this.value.paint(g);
        }
        if (this.change != null) {
            this.change.position(getRight(), getMiddleY(), 10);
            this.change.paint(g);
        }
    }
}
