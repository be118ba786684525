/*
 * Draws a fixed 272-by-28 rounded bar holding an icon at the left and a symbol counter 104 pixels
 * in, the same layout AmountControl uses for its title and stepper.
 */
package exchange.ui;

import app.digits.SymbolDisplay;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

public class ItemBanner extends Widget {
    public ShapeWidget frame;
    public TransformedImageItem icon;
    public SymbolDisplay counter;

    public ItemBanner(GameImage image) {
        setBounds(this.posX, this.posY, 272, 28, this.anchor);
        this.frame = new ShapeWidget(this.width3, this.height3, 1289397609);
        this.frame.shape = 1;
        this.frame.cornerX = 20;
        this.frame.cornerY = 20;
        this.icon = new TransformedImageItem(image, 0, 0, 20);
        this.counter = new SymbolDisplay();
    }

    @Override // ui.frame.Widget
    public void paint(BitmapGraphics g) {
        this.frame.position(getLeft(), getTop(), 20);
        this.frame.paint(g);
        // Icon and counter share the banner's vertical centre; the counter sits one pixel lower.
        this.icon.position(getLeft() + 16, getMiddleY(), 6);
        this.icon.paint(g);
        this.counter.position(getLeft() + 104, getMiddleY() + 1, 6);
        this.counter.paint(g);
    }
}
