/*
 * Holds a row of NpcActionMenu buttons, lays them out in overlapping steps on each paint, and
 * routes pointer events to them. A press marks the first button under the pointer. A later release
 * over a still-pressed button runs its action and sets actionTriggered, which callers read right
 * after the release.
 */
package app.npc.menu;

import app.graphics.BitmapGraphics;
import java.util.Enumeration;
import java.util.Vector;
import ui.frame.Widget;

public class ButtonList extends Widget {
    public Vector buttons = new Vector();
    public int align;
    public boolean actionTriggered;
    public int originX;
    public int originY;

    public ButtonList(int left, int top, int align) {
        this.originX = left;
        this.originY = top;
        this.align = align;
    }

    public void release() {
        int size = this.buttons.size();
        for (int i = 0; i < size; i++) {
            ((NpcActionMenu) this.buttons.elementAt(i)).release();
        }
    }

    public int count() {
        return this.buttons.size();
    }

    @Override
    public void paint(BitmapGraphics g) {
        ActionButton previous = null;
        for (int i = 0; i < this.buttons.size(); i++) {
            NpcActionMenu dialog = (NpcActionMenu) this.buttons.elementAt(i);
             // Layout is redone on every paint. The first button sits 10 px left of the list, and
             // each next one at the previous button's left plus its own width minus 20, so
             // neighbours overlap by 20 px. With width 60 and list left 100, the lefts are 90, 130
             // and 170.
             if (i == 0) {
                 dialog.setPosition(getLeft() - 10, getTop(), 20);
                 dialog.button.setLeft(getLeft() - 10);
            } else {
                 dialog.setPosition((previous.button.getLeft() + dialog.width3) - 20, getTop(), 20);
                 dialog.button.setLeft((previous.button.getLeft() + dialog.width3) - 20);
            }
            previous = dialog;
        }
        Enumeration us = this.buttons.elements();
        while (us.hasMoreElements()) {
            ((NpcActionMenu) us.nextElement()).paint(g);
        }
    }

    @Override
    public void pointerPressed(int x, int y) {
        ActionButton n;
        int size = this.buttons.size();
        for (int i = 0; i < size; i++) {
            n = (ActionButton) this.buttons.elementAt(i);
            if (n.collide(x, y)) {
                n.button.pressed = true;
                break;
            }
        }
        // Cleared on every press, so a flag left from an earlier tap is never read after the next
        // release.
        this.actionTriggered = false;
    }

    @Override
    public void pointerReleased(int x, int y) {
        ActionButton n;
        int size = this.buttons.size();
        for (int i = 0; i < size; i++) {
            n = (ActionButton) this.buttons.elementAt(i);
            if (n.button.pressed && n.collide(x, y)) {
                n.action();
                this.actionTriggered = true;
                return;
            }
        }
    }
}
