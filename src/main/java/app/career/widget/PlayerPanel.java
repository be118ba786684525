package app.career.widget;

import app.graphics.BitmapGraphics;
import ui.frame.ShapeWidget;
import ui.frame.Widget;

/**
 * Detail panel shown under the status panel when the player's own portrait is selected. The
 * player has no deploy or dismiss actions, so it only keeps the area the mercenary panel would
 * take, drawn as a translucent strip.
 */
public class PlayerPanel extends Widget {
    public ShapeWidget background;

    public PlayerPanel(int width, int height) {
        setBounds(posX, posY, width, height, anchor);
        background = new ShapeWidget(width, height, 0x66000000);
    }

    @Override
    public void paint(BitmapGraphics g) {
        background.position(getMiddleX(), getMiddleY(), 3);
        background.paint(g);
    }
}
