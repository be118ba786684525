/*
 * Draws a 272-by-28 rounded bar with an icon and, depending on the mode given at construction, a
 * money or gem label whose value setMode later updates. Mode 0 makes a money label and mode 1 a
 * gem label; any other mode leaves no label, so setMode then does nothing and paint draws only the
 * frame and icon.
 */
package exchange.ui;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.widget.GemLabel;
import ui.widget.MoneyLabel;

public class TypedBanner extends Widget {
    public ShapeWidget frame;
    public TransformedImageItem icon;
    public Widget detail;

    public TypedBanner(GameImage image, int mode) {
        setBounds(this.posX, this.posY, 272, 28, this.anchor);
        this.frame = new ShapeWidget(this.width3, this.height3, 1289397609);
        this.frame.shape = 1;
        this.frame.cornerX = 20;
        this.frame.cornerY = 20;
        this.icon = new TransformedImageItem(image, 0, 0, 20);
        switch (mode) {
            case 0:
                this.detail = new MoneyLabel(0);
                return;
            case 1:
                this.detail = new GemLabel(0);
                return;
            default:
                return;
        }
    }

    /**
     * The argument becomes the label's value, not a new mode; the label's kind stays as the
     * constructor chose it.
     */
    public void setMode(int mode) {
        if (this.detail instanceof MoneyLabel) {
            ((MoneyLabel) this.detail).setValue(mode);
        } else if (this.detail instanceof GemLabel) {
            ((GemLabel) this.detail).setValue(mode);
        }
    }

    @Override // ui.frame.Widget
    public void paint(BitmapGraphics g) {
        this.frame.position(getLeft(), getTop(), 20);
        this.frame.paint(g);
        this.icon.position(getLeft() + 16, getMiddleY(), 6);
        this.icon.paint(g);
        if (this.detail != null) {
            this.detail.position(getLeft() + 104, getMiddleY() + 1, 6);
            this.detail.paint(g);
        }
    }
}
