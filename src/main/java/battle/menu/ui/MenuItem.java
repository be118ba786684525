/*
 * Image widget base: paint draws image at the widget's middle, and subclasses use selected to show
 * a highlight image.
 */
package battle.menu.ui;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;

public abstract class MenuItem extends Widget {

    public GameImage image;
    public boolean selected;

    @Override
    public void paint(BitmapGraphics g) {
        g.drawImageAnchored(image, this.getMiddleX(), this.getMiddleY(), 3);
    }
}
