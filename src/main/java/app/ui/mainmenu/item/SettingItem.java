/*
 * Shared base for the switch tiles. It paints the entry sprite with its icon, toggle and title
 * layered over it, and it tracks the pressed state through push(). Subclasses set titleImage,
 * toggle and topTag. Any of them may be null, and painting then skips that layer.
 */
package app.ui.mainmenu.item;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import battle.menu.ui.MenuEntry;

public abstract class SettingItem extends MenuEntry {

    public GameImage titleImage;

    public ToggleImage toggle;

    @Override
    public void paint(BitmapGraphics graphics) {
        // Pressed entries are drawn slightly offset
        if (sprite.selected) {
            sprite.position(getMiddleX() + 2, getMiddleY() + 2, 3);
        } else {
            sprite.position(getMiddleX(), getMiddleY(), 3);
        }
        // The back layer is drawn before the icon and the front layer after it, so the icon sits
        // between the sprite's two layers.
        sprite.paintBack(graphics);
        if (topTag != null) {
            topTag.position(sprite.getMiddleX() - 2, sprite.getMiddleY() - 1, 3);
            topTag.paint(graphics);
        }
        sprite.paintFront(graphics);
        if (toggle != null) {
            toggle.position(sprite.getMiddleX(), sprite.getMiddleY() + 32, 3);
            toggle.paint(graphics);
        }
        if (titleImage != null) {
            // The title is anchored 25 pixels in from the sprite's right edge and 25 pixels down
            // from its top.
            graphics.drawImageAnchored(titleImage, sprite.getRight() - 25, sprite.getTop() + 25, 0x18);
        }
    }

    @Override
    public void paintOverlay(BitmapGraphics graphics) {

    }

    @Override
    public void push(boolean isMirrored) {
        sprite.selected = isMirrored;
    }

    public SettingItem(int x, int y, int anchor) {
        super(x, y, anchor);
    }
}
