/*
 * A list row that paints a tiled frame background, a yellow label inset 32 px from the left, and
 * an ActionButton 32 px from the right edge. Presses and releases are forwarded to that button.
 */
package app.ui.widget;

import game.ui.RichText;
import game.ui.UiHelper;
import ui.button.ActionButton;

import app.graphics.BitmapGraphics;

import ui.frame.TiledFrame;
import ui.frame.Widget;

public class FaceListItem extends Widget {
    public TiledFrame frame;

    public RichText label;

    public ActionButton button;

    public FaceListItem(int x, int y, String label, ActionButton face) {
        super();
        this.button = face;
        this.frame = new TiledFrame(loadImage("frame.png", 47), x, y);
        this.label = new RichText(UiHelper.font20Plain, label, 240, 2);
        this.label.baseColor = 16776960;
        // The row's size is copied from the frame, so the frame sets the hit area and layout.
        super.setBounds(this.posX, this.posY, this.frame.width3, this.frame.height3, this.anchor);
    }

    @Override
    public void paint(BitmapGraphics g) {
        this.frame.position(getMiddleX(), getMiddleY(), 3);
        this.frame.paint(g);
        this.label.position(this.frame.getLeft() + 32, this.frame.getMiddleY(), 6);
        this.label.paint(g);
        this.button.position(getRight() - 32, getMiddleY(), 10);
        this.button.paint(g);
    }

    @Override
    public void pointerPressed(int x, int y) {
        if (this.button.contains(x, y)) {
            this.button.push(true);
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        // The action fires only if the button was pushed and the release is still on it; the push
        // state is cleared in every case.
        if (this.button.pressed && this.button.contains(x, y)) {
            this.button.action();
        }
        this.button.push(false);
    }
}
