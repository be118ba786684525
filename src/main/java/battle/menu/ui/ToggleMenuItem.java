/*
 * Menu image that swaps to a fixed highlight image while selected and can draw through
 * GameCanvas.flipper instead of the plain graphics call. Both images are loaded at construction,
 * the size comes from the normal image, and onLoaded drops both references.
 */
package battle.menu.ui;

import game.GameCanvas;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

public class ToggleMenuItem extends MenuItem {

    /**
     * When true, paint draws through GameCanvas.flipper at an explicitly computed top-left corner.
     */
    public boolean centered;
    public GameImage selectedImage;

    public ToggleMenuItem(String imageName, int x, int y, int anchor) {
        this.image = loadImage(imageName, 12);
        this.selectedImage = loadImage("battle_menu_6b.png", 12);

        int IMG_WIDTH = image.width;
        int IMG_HEIGHT = image.height;

        this.posX = x;
        this.posY = y;
        this.width3 = IMG_WIDTH;
        this.height3 = IMG_HEIGHT;

        this.anchor = anchor;
    }

    @Override
    public void onLoaded() {
        this.image = null;
        this.selectedImage = null;
    }

    @Override
    public void paint(BitmapGraphics g) {
        if (selected) {
            if (!centered) {
                g.drawImageAnchored(selectedImage, this.getMiddleX(), this.getMiddleY(), 3);
            } else {
                // The top-left corner is the middle minus half the image size (>> 1 halves): a 40
                // by 20 image whose middle is (100, 50) is drawn at (80, 40).
                GameCanvas.flipper.drawImage(g, selectedImage, this.getMiddleX() - (selectedImage.width >> 1), this.getMiddleY() - (selectedImage.height >> 1), 1);
            }
        } else {
            if (!centered) {
                g.drawImageAnchored(image, this.getMiddleX(), this.getMiddleY(), 3);
            } else {
                GameCanvas.flipper.drawImage(g, image, this.getMiddleX() - (image.width >> 1), this.getMiddleY() - (image.height >> 1), 1);
            }
        }
    }
}
