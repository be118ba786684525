/*
 * Groups menu entries into rows (MenuRow) and forwards painting and pointer input to one current
 * row. addItem appends every entry to the last row, while insertItem fills the front row up to
 * seven entries and then starts a new row at the front. current is set only when the first row is
 * created, so paint and pointer calls need at least one item added first. Each frame a caller
 * moves the row with setLayout and then chains entry positions with run.
 */
package app.ui.mainmenu;

import battle.menu.ui.MenuEntry;
import battle.menu.ui.MenuRow;

import app.graphics.BitmapGraphics;

import ui.frame.Widget;

import java.util.Vector;

public class ItemStrip extends Widget {

    /**
     * Row that receives paint and pointer events; set when the first row is made and not switched
     * when later rows are added.
     */
    public MenuRow current;
    /**
     * Rows of entries: index 0 is the newest row for insertItem and the oldest for addItem.
     */
    public Vector items = new Vector();
    public short startX;

    public ItemStrip(int startX, int posY) {
        this.startX = (short) startX;
        this.posY = posY;
    }

    public void addItem(MenuEntry entry) {
        if (items.isEmpty()) {
            MenuRow menuRow = new MenuRow(startX, posY);
            menuRow.entries.addElement(entry);
            items.addElement(menuRow);
            current = menuRow;
        } else {
            // addItem never starts a second row, so six calls put all six entries in one row.
            MenuRow menuRow = (MenuRow) items.lastElement();
            menuRow.entries.addElement(entry);
        }
    }

    public void insertItem(MenuEntry entry) {
        if (items.isEmpty()) {
            MenuRow menuRow = new MenuRow(startX, posY);
            menuRow.entries.addElement(entry);
            items.insertElementAt(menuRow, 0);
            current = menuRow;
        } else {
            // Example: inserts one to six grow the front row; the seventh brings it to seven, lays
            // it out from the right and sets phase 2; the eighth finds seven entries and starts a
            // new front row, which does not become current.
            if (((MenuRow) items.firstElement()).entryCount() < 7) {
                ((MenuRow) items.firstElement()).entries.addElement(entry);
                if (((MenuRow) items.firstElement()).entryCount() == 7) {
                    ((MenuRow) items.firstElement()).layoutRight();
                    ((MenuRow) items.firstElement()).phase = 2;
                    ((MenuRow) items.firstElement()).prepareAnimation();
                }
            } else {
                MenuRow menuRow = new MenuRow(startX, posY);
                menuRow.entries.addElement(entry);
                items.insertElementAt(menuRow, 0);
            }
        }
    }

    @Override
    public void paint(BitmapGraphics graphics) {
        current.paint(graphics);
    }

    @Override
    public void pointerPressed(int x, int y) {
        current.pointerPressed(x, y);
    }

    @Override
    public void pointerReleased(int x, int y) {
        current.pointerReleased(x, y);
    }

    // Chains the entries from the current slot: phases 0 and 1 run left to right, 2 and 3 right to left.
    public void run() {
        MenuEntry menuentry = null;
        if(current.phase == 0 || current.phase == 1){
            for (int i = 0; i < current.count; i++) {
                MenuEntry menuentryTemp = (MenuEntry) current.entries.elementAt(i);
                if (menuentry == null) {
                    menuentryTemp.position(current.slots[current.phase], current.getMiddleY(), 6);
                } else {
                    // Each later entry goes one stride past the previous entry's left edge: with
                    // stride 50, if the first entry's left ends at 40, the next is placed at 90.
                    menuentryTemp.position(menuentry.getLeft() + current.stride, current.getMiddleY(), 6);
                }
                menuentry = menuentryTemp;
            }
        }else if(current.phase == 2 || current.phase == 3) {
            for (int i = current.count - 1; i >= 0; i--) {
                MenuEntry menuentryTemp = (MenuEntry) current.entries.elementAt(i);
                if (menuentry == null) {
                    menuentryTemp.position(current.slots[current.phase], current.getMiddleY(), 10);
                } else {
                    // Mirror of the forward pass: starts from the last entry and places each one a
                    // stride before the previous entry's right edge.
                    menuentryTemp.position(menuentry.getRight() - current.stride, current.getMiddleY(), 10);
                }
                menuentry = menuentryTemp;
            }
        }
    }

    public void updateHover(int x, int y) {
        int i = 0;
        for (int count = current.entries.size(); i < count; i++) {
            MenuEntry menuEntry = (MenuEntry) current.entries.elementAt(i);
            // Only entries away from the point get push(false); the one under the point keeps its
            // state, so dragging off a pressed entry unpresses it.
            if (!menuEntry.collide(x, y)) {
                menuEntry.push(false);
            }
        }
    }

    @Override
    public void onLoaded() {
        for (int i = 0; i < items.size(); i++) {
            ((MenuRow) items.elementAt(i)).onLoaded();
        }
        // The rows are cleared after release, but current still refers to the old row.
        items.removeAllElements();
    }

    public void setLayout(int x, int y, int anchor) {
        // Does nothing until a row exists.
        if (current != null) {
            current.posX = x;
            current.posY = y;
            current.anchor = anchor;
            // Slot 1 becomes the row's left edge and slot 2 its right edge, the start x for run's
            // forward and backward chains; they are read after posX, posY and anchor change so
            // they follow the new position.
            current.setSlot(current.getLeft(), 1);
            current.setSlot(current.getLeft() + current.width3, 2);
        }
    }
}
