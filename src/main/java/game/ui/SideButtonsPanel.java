/*
 * Draws up to two optional widgets at this item's left and right edges, centred vertically, and
 * repositions them on every paint so they follow the panel's bounds.
 */
package game.ui;

import app.graphics.BitmapGraphics;
import ui.frame.Widget;
import ui.pager.SelectableItem;

public class SideButtonsPanel extends SelectableItem {
    public Widget leftButton, rightButton;
    public SideButtonsPanel(int w, int h) {
        super();
        this.setBounds(posX, posY, w, h, anchor);
    }

    @Override
    public void paint(BitmapGraphics g) {
        if (leftButton != null) {
            leftButton.position(this.getLeft(), this.getMiddleY(), 6);
            leftButton.paint(g);
        }
        if (rightButton != null) {
            rightButton.position(this.getRight(), this.getMiddleY(), 10);
            rightButton.paint(g);
        }
    }
}
