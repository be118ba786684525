/*
 * A 40 px tall strip holding MenuButtons in a Vector, laid out leftward from its right edge. A
 * press marks the first button hit. A release fires the button that was pressed and is still under
 * the pointer, then clears every button's pressed flag.
 */
package app.ui.autowalk;

import HD.ui.map.uiinterface.UIConnect;

import ui.menu.MenuButton;

import app.graphics.BitmapGraphics;

import ui.frame.Widget;

import java.util.Vector;

public class ButtonRow extends Widget implements UIConnect {

    /**
     * Raw Vector; paint and the pointer handlers cast every element to MenuButton, so any other
     * type throws ClassCastException.
     */
    public Vector buttons;

    public ButtonRow() {
        // Keeps the inherited position, width and anchor and forces the height to 40.
        super.setBounds(this.posX, this.posY, this.width3, 40, this.anchor);
        this.buttons = new Vector();
    }

    // Lays the buttons out right to left, each one left of the previous
    @Override
    public void paint(BitmapGraphics g) {
        int count = this.buttons.size();
        for (int i = 0; i < count; i++) {
            MenuButton button = (MenuButton) this.buttons.elementAt(i);
            if (i > 0) {
                MenuButton previous = (MenuButton) this.buttons.elementAt(i - 1);
                // Anchor 10 puts this button's right edge at the previous button's left edge, so
                // buttons touch with no gap.
                button.position(previous.getLeft() - 0, previous.getMiddleY(), 10);
            } else {
                button.position(getRight(), getMiddleY(), 10);
            }
            button.paint(g);
        }
    }

    @Override
    public void pointerPressed(int x, int y) {
        int count = this.buttons.size();
        for (int i = 0; i < count; i++) {
            MenuButton button = (MenuButton) this.buttons.elementAt(i);
            if (button.contains(x, y)) {
                button.pressed = true;
                return;
            }
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        int size = this.buttons.size();
        for (int i = 0; i < size; i++) {
            MenuButton button = (MenuButton) this.buttons.elementAt(i);
            if (button.pressed && button.contains(x, y)) {
                button.action();
            }
            button.pressed = false;
        }
    }
}
