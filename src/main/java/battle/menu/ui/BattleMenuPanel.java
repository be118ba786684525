/*
 * Horizontal battle menu built from rows of entries, showing one active row at a time and sliding
 * between rows on a swipe. addEntry or addSimpleEntry fills the rows, layoutFirstRow lays out a
 * partly filled first row, and run must be called each frame to advance the active row's slide. A
 * horizontal drag of more than 8 pixels sends the active row out and queues a neighbour in
 * nextRows; run swaps that row in once the outgoing row settles. Pointer handlers ignore all input
 * until isIdle reports no slide in progress, and pointerReleased forwards taps to the active row
 * and sets finished.
 */
package battle.menu.ui;

import HD.battle.ui.menulistbar.functionMenu.BattleSelectConnect;

import app.battle.itemmenu.MagicSelectMenu;
import app.battle.menu.list.ActionEntry;
import game.mail.ItemAttribute;
import app.graphics.BitmapGraphics;
import java.util.Vector;
import ui.frame.Widget;

public class BattleMenuPanel extends Widget {

    /**
     * The only row that is painted, run and given pointer input.
     */
    public MenuRow activeRow;
    /**
     * Press position recorded by pointerPressed; the drag threshold and direction are measured
     * from dragStartX.
     */
    public int dragStartX;
    public int dragStartY;
    /**
     * Set once a drag passes the threshold, so at most one row switch happens per press; cleared
     * on each press.
     */
    public boolean dragged;
    /**
     * Set true on every handled release, then set false again if the released entry has keepsFocus
     * false.
     */
    public boolean finished;
    /**
     * Entries per row for addEntry; once the newest row holds this many, later entries start a new
     * row.
     */
    public byte maxPerRow = 6;
    /**
     * With addEntry, index 0 holds the newest row; a left drag moves to the next higher index, a
     * right drag to the next lower one.
     */
    public Vector rows;
    // rows waiting to become active once the current slide settles
    public Vector nextRows;
    /**
     * Invisible spacer that gives the panel its size and gives the rows their y position.
     */
    public SpacerItem header;
    /**
     * Passed to every new MenuRow as its stride, the distance between neighbouring entries.
     */
    public short rowWidth;

    public BattleMenuPanel(int w, int x, int y, int anchor) {
        rows = new Vector();
        nextRows = new Vector();

        header = new SpacerItem(x, y);
        rowWidth = (short) w;

        // The panel's size is copied from the header spacer, not from w, which only sets the row
        // stride.
        int IMG_WIDTH = header.width3;
        int IMG_HEIGHT = header.height3;
        this.posX = x;
        this.posY = y;
        this.width3 = IMG_WIDTH;
        this.height3 = IMG_HEIGHT;

        this.anchor = anchor;
    }

    /**
     * Rows fill newest-first: the first call creates row 0 and makes it active; later calls append
     * to row 0 until it holds maxPerRow entries, and the entry that fills it lays the row out and
     * sets phase 2 so it slides in. A further entry inserts a fresh row at index 0, which does not
     * become active, and a last row left partly filled needs layoutFirstRow. Example with
     * maxPerRow 6: 14 entries give rows of 2, 6 and 6 at indexes 0, 1 and 2, with the active row
     * at index 2.
     */
    public void addEntry(ItemAttribute a, MagicSelectMenu menu, boolean b) {
        if (rows.isEmpty()) {
            MenuRow row = new MenuRow(rowWidth, header.getMiddleY());
            row.entries.addElement(new ActionEntry(a, menu, 0, header.getMiddleY(), 10, b));
            rows.insertElementAt(row, 0);
            activeRow = row;
        } else {
            if (((MenuRow) rows.firstElement()).entryCount() < maxPerRow) {
                ((MenuRow) rows.firstElement()).entries.addElement(new ActionEntry(a, menu, 0, header.getMiddleY(), 10, b));
                if (((MenuRow) rows.firstElement()).entryCount() == maxPerRow) {
                    ((MenuRow) rows.firstElement()).layoutRight();
                    ((MenuRow) rows.firstElement()).phase = (byte) 2;
                    ((MenuRow) rows.firstElement()).prepareAnimation();
                }
            } else {
                MenuRow row = new MenuRow(rowWidth, header.getMiddleY());
                row.entries.addElement(new ActionEntry(a, menu, 0, header.getMiddleY(), 10, b));
                rows.insertElementAt(row, 0);
            }
        }
    }

    /**
     * Returns the final entry of the row at the end of rows, which with addEntry is the oldest
     * row; Vector.lastElement throws NoSuchElementException when rows or that row is empty, and
     * the cast requires that entry to be a BattleSelectConnect.
     */
    public BattleSelectConnect lastConnect() {
        MenuRow last = (MenuRow) this.rows.lastElement();
        return (BattleSelectConnect) last.entries.lastElement();
    }

    /**
     * Lays out and arms row 0 the same way addEntry does when a row fills; layoutRight keeps any
     * existing slots, so on a row that is already laid out this only restarts its phase 2 slide.
     */
    public void layoutFirstRow() {
        ((MenuRow) rows.firstElement()).layoutRight();
        ((MenuRow) rows.firstElement()).phase = (byte) 2;
        ((MenuRow) rows.firstElement()).prepareAnimation();
    }

    /**
     * False for the whole row switch: first while the outgoing row moves, then while the incoming
     * row moves after run has emptied nextRows.
     */
    public boolean isIdle() {
        return (activeRow.phase == -1 && nextRows.isEmpty());
    }

    @Override
    public void paint(BitmapGraphics g) {
        if (header == null) {
            throw null;
        }

        activeRow.paint(g);
    }

    @Override
    public void pointerDragged(int x, int y) {
        if (!isIdle()) {
            return;
        }

        if (dragged) {
            return;
        }

        // Horizontal movement over 8 pixels counts as a swipe; dragged is set even when no
        // neighbour row exists, so a press at either end cannot switch rows later in the same
        // gesture.
        if (Math.abs(x - dragStartX) > 8) {
            dragged = true;
            // Leftward swipe: the active row slides out to the left (phase 0) and the next higher
            // row is queued to slide in leftward (phase 1); nothing happens when the active row is
            // the last one.
            if (x < dragStartX) {

                MenuRow r = null;

                if (rows.indexOf(activeRow) == rows.size() - 1) {
                    return;
                }

                activeRow.phase = 0;
                activeRow.prepareAnimation();

                // Only one target is ever queued, so any earlier target is dropped.
                nextRows.removeAllElements();

                r = (MenuRow) rows.elementAt(rows.indexOf(activeRow) + 1);
                r.phase = 1;
                r.prepareAnimation();

                nextRows.addElement(r);
            } else if (x > dragStartX) {

                MenuRow r = null;

                // Rightward swipe mirrors the left case: nothing happens at index 0; otherwise the
                // active row leaves rightward (phase 3) and the next lower row enters rightward
                // (phase 2).
                if (rows.indexOf(activeRow) == 0) {
                    return;
                }

                activeRow.phase = 3;
                activeRow.prepareAnimation();

                nextRows.removeAllElements();

                r = (MenuRow) rows.elementAt(rows.indexOf(activeRow) - 1);
                r.phase = 2;
                r.prepareAnimation();

                nextRows.addElement(r);

            }

        }

        if (dragStartY >= activeRow.getTop() && dragStartY < activeRow.getBottom()) {
        }
    }

    @Override
    public void pointerPressed(int x, int y) {
        // Presses during a slide are dropped, so dragStart and pressedEntry keep their earlier
        // values.
        if (!isIdle()) {
            return;
        }

        this.dragStartX = x;
        this.dragStartY = y;
        dragged = false;

        // The row pushes the first entry under the point and remembers it as pressedEntry for the
        // release logic.
        activeRow.pointerPressed(x, y);
    }

    @Override
    public void pointerReleased(int x, int y) {
        if (!isIdle()) {
            return;
        }

        this.finished = true;


        // After a drag, a release activates an entry only if it lands on the same entry that was
        // pressed; releasing anywhere else just clears the highlight.
        if (this.dragged) {
            if (activeRow.pressedEntry != null) {
                int s = activeRow.entries.size();
                MenuEntry e = null;

                // Finds the first entry whose frame contains the release point.
                for (int i = 0; i < s; ++i) {
                    MenuEntry candidate = (MenuEntry) activeRow.entries.elementAt(i);

                    if (candidate.collide(x, y)) {
                        e = candidate;
                        break;
                    }
                }

                if (e != null) {
                    if (e.equals(activeRow.pressedEntry)) {
                        activeRow.pointerReleased(x, y);

                        if (!e.keepsFocus) {
                            this.finished = false;
                        }

                        int r = rows.indexOf(activeRow);
                        int c;
                        if (activeRow.lastReleased != null) {
                            c = activeRow.entries.indexOf(activeRow.lastReleased);
                        }
                    } else {
                        activeRow.deselectAll();
                    }
                } else {
                    activeRow.deselectAll();
                }
            } else {
                activeRow.deselectAll();
            }
        } else {
            // Without a drag, the row runs action on the pushed entry under the point and reports
            // it as lastReleased.
            activeRow.pointerReleased(x, y);
            if (activeRow.lastReleased != null && !activeRow.lastReleased.keepsFocus) {
                finished = false;
            }

            int r = rows.indexOf(activeRow);
            int c;
            if (activeRow.lastReleased != null) {
                c = activeRow.entries.indexOf(activeRow.lastReleased);
            }
        }

        // Every handled release ends with all entries of the active row unpushed, including the
        // one just activated.
        if (activeRow != null) {
            activeRow.deselectAll();
        }
    }

    /**
     * Advances only the active row; the queued row stays still until the outgoing row reaches
     * phase -1, then becomes active and starts its own slide on the next call.
     */
    public void run() {
        activeRow.run();

        if (activeRow.phase == -1) {
            if (!nextRows.isEmpty()) {
                activeRow = (MenuRow) nextRows.firstElement();
                nextRows.removeAllElements();
            }
        }
    }

    /**
     * Unlike addEntry, rows are appended at the end and a row is created only while rows is empty;
     * every later entry goes into the last row with no maxPerRow limit and no layout.
     */
    public void addSimpleEntry(MenuEntry e) {
        if (rows.isEmpty()) {
            MenuRow row = new MenuRow(rowWidth, header.getMiddleY());
            row.entries.addElement(e);
            rows.addElement(row);
            activeRow = row;
        } else {
            ((MenuRow) rows.lastElement()).entries.addElement(e);
        }
    }

    @Override
    public void onLoaded() {
        // Passes onLoaded to each row, which passes it to its entries, and then empties rows.
        for (int i = 0; i < rows.size(); ++i) {
            MenuRow r = (MenuRow) rows.elementAt(i);
            r.onLoaded();
        }

        rows.removeAllElements();
    }
}
