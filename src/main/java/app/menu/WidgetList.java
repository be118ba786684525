/*
 * Keeps a list of buttons, each placed at its own offset relative to a shared vertical offsetY.
 */
package app.menu;

import app.resources.BaseButton;

import java.util.Vector;

public class WidgetList {
    public int offsetY;
    public byte running;
    public int spacing;
    public Vector items;

    public WidgetList() {
        spacing = 10;
        items = new Vector();
    }

    public void addItem(BaseButton item, int x, int y) {
        item.offsetX = x;
        item.offsetY = y;
        // Placed with the current offsetY; update later re-places every item with offsetY reset to
        // -115 and sets running to 1.
        item.placeAt(0, offsetY);
        items.addElement(item);
    }

    public void update() {
        offsetY = -115;
        int i = 0;
        while (i < items.size()) {
            ((BaseButton) items.elementAt(i)).placeAt(0, offsetY);
            i++;
        }
        running = 1;
    }
}
