/*
 * Widget that wraps a RectButton for its size and hit testing, and runs the subclass's action when
 * a press that started on the button is released over it.
 */
package app.npc.menu;

import app.graphics.GameImage;
import ui.frame.Widget;

public abstract class ActionButton extends Widget {
    public GameImage upImage;
    public GameImage downImage;
    public RectButton button;

    public ActionButton(int left, int top, int anchor) {
        RectButton b = new RectButton(left, top, anchor);
        this.button = b;
        int w = b.width3;
        int h = this.button.height3;
        this.posX = left;
        this.posY = top;
        this.width3 = w;
        this.height3 = h;
        this.anchor = anchor;
    }

    public boolean collide(int x, int y) {
        return this.button.contains(x, y);
    }

    public abstract void action();

    @Override
    public void pointerReleased(int x, int y) {
        // A release inside fires action() and leaves pressed set. A release outside only clears
        // pressed, so dragging off the button cancels the tap.
        if (this.button.pressed) {
            if (this.button.contains(x, y)) {
                action();
                return;
            }
            this.button.pressed = false;
        }
    }
}
