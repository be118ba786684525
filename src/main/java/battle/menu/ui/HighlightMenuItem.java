/*
 * Menu image that draws a fixed highlight image in place of its own while selected. Both images
 * are loaded at construction and the size comes from the normal image; onLoaded does nothing, so
 * both references stay set.
 */
package battle.menu.ui;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

public class HighlightMenuItem extends MenuItem {

    public GameImage selectedImage;

    public HighlightMenuItem(String imageName, int x, int y, int anchor) {
        this.image = loadImage(imageName, 12);
        this.selectedImage = loadImage("battle_menu_7b.png", 12);

        int IMG_WIDTH = image.width;
        int IMG_HEIGHT = image.height;

        this.posX = x;
        this.posY = y;
        this.width3 = IMG_WIDTH;
        this.height3 = IMG_HEIGHT;

        this.anchor = anchor;
    }

    @Override
    public void paint(BitmapGraphics g) {
        if (selected) {
            g.drawImageAnchored(selectedImage, this.getMiddleX(), this.getMiddleY(), 3);
        } else {
            g.drawImageAnchored(image, this.getMiddleX(), this.getMiddleY(), 3);
        }


    }

    @Override
    public void onLoaded() {
    }
}
