/*
 * Base for main-menu buttons: a sprite with an optional icon above and an optional label image
 * below, all drawn around the sprite's center.
 */
package app.ui.mainmenu.button;

import battle.menu.ui.MenuEntry;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

public abstract class MenuButton extends MenuEntry {

    public GameImage label;

    public MenuButton(int x, int y, int anchor) {
        super(x, y, anchor);
    }

    @Override
    public void paint(BitmapGraphics g) {
        // Selected sprites shift 2 pixels right and down, so middle (100, 50) draws at (102, 52);
        // icon and label follow because they are placed from the sprite.
        if (sprite.selected) {
            sprite.position(getMiddleX() + 2, getMiddleY() + 2, 3);
        } else {
            sprite.position(getMiddleX(), getMiddleY(), 3);
        }
        sprite.paint(g);
        if (topTag != null) {
            topTag.position(sprite.getMiddleX() - 2, sprite.getMiddleY() - 13, 3);
            topTag.paint(g);
        }
        if (label != null) {
            g.drawImageAnchored(label, sprite.getMiddleX(), sprite.getMiddleY() + 32, 3);
        }
    }

    @Override
    public void push(boolean flag) {
        // Only records the pressed state that paint reads.
        sprite.selected = flag;
    }
}
