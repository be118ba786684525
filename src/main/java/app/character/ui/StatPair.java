/*
 * Lays out two attribute items on one 268x34 row, the first against the left edge and the second
 * against the right, both centred vertically. `StatsPanel` stacks ten of these to build its grid.
 */
package app.character.ui;

import app.graphics.BitmapGraphics;
import app.hud.RuneStateItem;
import ui.frame.Widget;

public class StatPair extends Widget {

    public RuneStateItem left;
    public RuneStateItem right;

    public StatPair(RuneStateItem left, RuneStateItem right) {
        this.left = left;
        this.right = right;
        setBounds(posX, posY, 268, 34, anchor);
    }

    @Override
    public void onLoaded() {
        if (left != null) {
            left.onLoaded();
        }
        if (this.right != null) {
            this.right.onLoaded();
        }
    }

    @Override
    public void paint(BitmapGraphics g) {
        // Unlike `onLoaded`, painting does not check for `null`, so both items must be supplied.
        left.position(getLeft(), getMiddleY(), 6);
        left.paint(g);
        right.position(getRight(), getMiddleY(), 10);
        right.paint(g);
    }
}
