/*
 * Menu item drawing one named image, with its width and height taken from that image; onLoaded
 * clears the image, leaving the inherited paint nothing to draw.
 */
package battle.menu.ui;

public class LabelMenuItem extends MenuItem {

    public LabelMenuItem(String imageName, int x, int y, int anchor) {
        this.image = loadImage(imageName, 12);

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
    }
}
