/*
 * Shows one image as a menu item whose box is sized to the image and drawn from the box's middle
 * point.
 */
package app.ui.mainmenu;

import battle.menu.ui.MenuItem;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

public class MenuIcon extends MenuItem {

    public MenuIcon(String name, int x, int y, int align) {
        GameImage image = loadImage(name, 20);
        this.image = image;
        int width = image.width;
        int height = image.height;
        posX = x;
        posY = y;
        width3 = width;
        height3 = height;
        anchor = align;
    }

    @Override
    public void paint(BitmapGraphics g) {
        // Drawn from the middle of a box whose size the constructor copied from the image.
        g.drawImageAnchored(image, getMiddleX(), getMiddleY(), 3);
    }

    @Override
    public void onLoaded() {
    }

}
