/*
 * A fixed 89x112 widget that draws prop_block.png with its top-left corner at the widget's
 * top-left.
 */
package app.ui.widget;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

import ui.frame.Widget;

public class PropBlock extends Widget {

    public GameImage blockImage;

    public PropBlock() {
        super.setBounds(this.posX, this.posY, 89, 112, this.anchor);
        this.blockImage = loadImage("prop_block.png", 5);
    }

    @Override
    public void paint(BitmapGraphics g) {
        g.drawImageAnchored(this.blockImage, getLeft(), getTop(), 20);
    }
}
