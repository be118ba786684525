/*
 * Push button that draws its off image while pressed and its on image otherwise, centred on the
 * button, then paints an optional content widget centred on top. The constructor sizes the button
 * from the on image and places it at 0,0 with anchor 20.
 */
package ui.button.state;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.button.ActionButton;
import ui.frame.Widget;

public abstract class StateButton extends ActionButton {
    public GameImage onImage;
    public GameImage offImage;
    public Widget content;

    public StateButton() {
        super();
        onImage = loadImage("black_button_on.png", 5);
        offImage = loadImage("black_button_off.png", 5);

        final int width = onImage.width;
        final int height = onImage.height;

        this.posX = 0;
        this.posY = 0;
        this.width3 = width;
        this.height3 = height;
        this.anchor = 20;
    }

    /**
     * Horizontal edges are exclusive, but points up to 7 pixels above or below the image still
     * hit, so a slightly missed press counts.
     */
    public boolean contains(int x, int y) {
        return (x > getLeft()) && (x < getRight()) && (y > getTop() - 8)
                && (y < getBottom() + 8);
    }

    public void paint(BitmapGraphics g) {
        if (pressed)
            g.drawImageAnchored(offImage, getMiddleX(), getMiddleY(), 3);
        else
            g.drawImageAnchored(onImage, getMiddleX(), getMiddleY(), 3);

        if (content != null) {
            content.position(getMiddleX(), getMiddleY(), 3);
            content.paint(g);
        }
    }
}
