/*
 * Shows six equipment slot panels in a column and tracks at most one selected slot through pointer
 * presses. The selected slot's pressed flag is what makes it draw its highlight.
 */
package app.hud;

import app.graphics.BitmapGraphics;
import ui.frame.Widget;

public class EquipmentPanel extends Widget {

    public NamedPanel[] items;

    public NamedPanel selected;

    public EquipmentPanel() {
        String[] text = {"武器", "副手", "头盔", "盔甲", "靴子", "饰品"};
        // text and types pair by index, so the second slot gets category 3 and the third gets
        // category 1.
        byte[] types = {0, 3, 1, 2, 4, 5};
        items = new NamedPanel[6];
        for (int i = 0; i < items.length; i++) {
            items[i] = new NamedPanel(text[i], types[i]);
        }
        // Height is six rows of 47 pixels, 282 in total, the same step paint uses.
        setBounds(posX, posY, items[0].width3, items.length * 47, anchor);
    }

    @Override
    public void onLoaded() {
        for (int i = 0; i < items.length; i++) {
            items[i].onLoaded();
        }
    }

    @Override
    public void paint(BitmapGraphics g) {
        for (int i = 0; i < items.length; i++) {
            items[i].position(getMiddleX(), getTop() + i * 47, 17);
            items[i].paint(g);
        }
    }

    @Override
    public void pointerPressed(int x, int y) {
        boolean hit = false;

        // The first slot containing the point wins and the loop stops. The old selection is
        // cleared before the new one is marked, so only one slot is pressed at a time.
        for (int i = 0; i < items.length; i++) {
            if (items[i].contains(x, y)) {
                if (selected == items[i]) {
                    // pressing the already selected item again keeps it selected
                    items[i].pressed = true;
                } else {
                    if (selected != null) {
                        selected.pressed = false;
                    }
                    items[i].pressed = true;
                    selected = items[i];
                }
                hit = true;
                break;
            }
        }
        // 如果这次点击没有命中任何项，且之前有选中项，则取消之前的选中
        if (!hit && selected != null) {
            selected.pressed = false;
            selected = null;
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        if (selected != null) {
            selected.contains(x, y);
        }
    }
}
