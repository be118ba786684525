/*
 * Invisible widget with a fixed 898 by 32 size and anchor 3; it paints nothing and only supplies a
 * position and size.
 */
package battle.menu.ui;

import app.graphics.BitmapGraphics;
import ui.frame.Widget;

public class SpacerItem extends Widget {

    public SpacerItem(int x, int y) {
        int IMG_WIDTH = 898;
        int IMG_HEIGHT = 32;

        this.posX = x;
        this.posY = y;
        this.width3 = IMG_WIDTH;
        this.height3 = IMG_HEIGHT;

        this.anchor = 3;
    }

    @Override
    public void onLoaded() {
    }

    @Override
    public void paint(BitmapGraphics g) {
    }
}
