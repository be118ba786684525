/*
 * Paints a horizontal row of ActionButtons and routes taps to them. paint places each button
 * relative to the one before it, so taps are tested against the positions from the last paint.
 * pointerPressed remembers the first button hit, and pointerReleased fires that button's action
 * only if it is still pressed and the release lands inside it.
 */
package app.character.ui;

import app.graphics.BitmapGraphics;
import ui.button.ActionButton;
import ui.frame.Widget;

import java.util.Vector;

public class ButtonRow extends Widget {
    /**
     * Raw Vector; every element is cast to ActionButton, so only ActionButtons may be added.
     */
    public Vector buttons;
    public byte spacing = 0;
    public ActionButton selectedButton;

    public ButtonRow(int height) {
        this.setBounds(posX, posY, width3, height, anchor);
        this.buttons = new Vector();
    }

    @Override
    public void paint(BitmapGraphics g) {
        int count = this.buttons.size();

        // Buttons are laid out right to left, starting at the row's right edge.
        for (int index = 0; index < count; ++index) {
            Widget button = (ActionButton) this.buttons.elementAt(index);
            if (index > 0) {
                ActionButton previous = (ActionButton) this.buttons.elementAt(index - 1);
                // Each later button hangs off its predecessor: a previous left edge of 300 and a
                // spacing of 4 give x 296, at the previous button's middle y.
                button.position(previous.getLeft() - this.spacing, previous.getMiddleY(), 10);
            } else {
                button.position(this.getRight(), this.getMiddleY(), 10);
            }

            button.paint(g);
        }

    }

    @Override
    public void pointerPressed(int x, int y) {
        int count = this.buttons.size();

        for (int index = 0; index < count; ++index) {
            ActionButton button = (ActionButton) this.buttons.elementAt(index);
            if (button.contains(x, y)) {
                button.push(true);
                this.selectedButton = button;
                break;
            }
        }

    }

    @Override
    public void pointerReleased(int x, int y) {
        if (this.selectedButton != null) {
            if (this.selectedButton.pressed && this.selectedButton.contains(x, y)) {
                this.selectedButton.action();
            }

            // The remembered button is unpressed on every release, whether or not its action ran.
            this.selectedButton.push(false);
        }

    }
}
