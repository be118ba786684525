/*
 * Draws one of two images, centred on its bounds, depending on the on flag. The bounds take their
 * size from the on image only, so the off image is drawn centred on the same point whatever its
 * size.
 */
package app.ui.mainmenu.item;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;

public class ToggleImage extends Widget {

    public GameImage onImage;

    public GameImage offImage;

    public boolean on;

    public ToggleImage(GameImage onImage, GameImage offImage) {
        this.onImage = onImage;
        this.offImage = offImage;
        setBounds(
                posX,
                posY,
                onImage.width,
                onImage.height,
                anchor
        );
    }

    @Override
    public void paint(BitmapGraphics graphics) {
        if (on) {
            graphics.drawImageAnchored(onImage, getMiddleX(), getMiddleY(), 3);
        } else {
            graphics.drawImageAnchored(offImage, getMiddleX(), getMiddleY(), 3);
        }
    }
}
