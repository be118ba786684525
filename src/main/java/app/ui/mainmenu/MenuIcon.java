package app.ui.mainmenu;

import battle.menu.ui.MenuItem;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

/**
 * Item whose box is exactly its image size, painted centred on the box middle. Nothing to release
 * on load.
 */
public class MenuIcon extends MenuItem {

    public MenuIcon(String s, int i, int j, int k) {
        GameImage image = loadImage(s, 20);
        this.image = image;
        int l = image.width;
        int i1 = image.height;
        posX = i;
        posY = j;
        width3 = l;
        height3 = i1;
        anchor = k;
    }

    @Override
    public void paint(BitmapGraphics bitmapgraphics) {
        bitmapgraphics.drawImageAnchored(image, getMiddleX(), getMiddleY(), 3);
    }

    @Override
    public void onLoaded() {
    }

}
