/*
 * Holds action buttons, here the one TransferButton added by setRemaining, in a panel 128 pixels
 * wide, and passes touch input to them. setRemaining creates the button on its first call and
 * updates its count on later calls. pointerPressed marks one button as pressed, and
 * pointerReleased runs the action of a pressed button released inside its bounds.
 */
package app.map.transfer;

import HD.ui.map.uiinterface.UIConnect;

import app.graphics.BitmapGraphics;

import ui.button.ActionButton;

import ui.frame.Widget;

import java.util.Vector;

/**
 * Panel that hosts a {@link TransferButton}.
 */
public class TransferPanel extends Widget implements UIConnect {

    // region Initialization
    public TransferButton transferButton;

    public Vector<ActionButton> items = new Vector<>();
    public TransferPanel() {
        setBounds(posX, posY, 128, 0, anchor);
    }

    public final void layoutItems() {
        // Rows are the item count divided by two and rounded up, each row 64 pixels high. For
        // example, 3 items give 2 rows and a height of 128, while no items give a height of 0.
        int rows = items.size() % 2 == 0
                ? items.size() / 2
                : items.size() / 2 + 1;
        int height = rows * 64;
        setBounds(posX, posY, width3, height, anchor);
    }

    // endregion

    // region Remaining count

    public void setRemaining(int remaining) {
        // The first call creates the button, adds it and resizes the panel; later calls only
        // update the count and label, so the button is never added twice.
        if (transferButton == null) {
            transferButton = new TransferButton(remaining);
            items.add(transferButton);
            layoutItems();
        } else {
            transferButton.remaining = remaining;
            transferButton.label3.setText(new StringBuilder()
                    .append("剩余次数:")
                    .append(remaining < 0 ? "∞" : remaining)
                    .toString());
        }
    }

    // endregion

    // region Rendering

    @Override
    public void paint(BitmapGraphics g){
        for (int i = 0; i < items.size(); ++i) {
            ActionButton btn = items.elementAt(i);
            // Every item is placed at the panel's top-right corner, and a pressed item is shifted
            // one pixel right and down so it looks pushed in.
            if (btn.pressed) {
                btn.position(getRight() + 1, getTop() + 1, 24);
            } else {
                btn.position(getRight(), getTop(), 24);
            }
            btn.paint(g);
        }
    }

    // endregion

    // region Input

    @Override
    public void pointerPressed(int x,int y){
        for (ActionButton item : items) {
            // Only the first item that contains the point is pushed.
            if (item.contains(x, y)) {
                item.push(true);
                break;
            }
        }
    }

    @Override
    public void pointerReleased(int x,int y){
        for (ActionButton item : items) {
            // The action fires only when the release lands inside an item that was pressed. Every
            // item is then released, so dragging off a button cancels it.
            if (item.pressed && item.contains(x, y)) {
                item.action();
            }
            item.push(false);
        }
    }

    // endregion
}
