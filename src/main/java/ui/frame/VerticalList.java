/*
 * Stacks child widgets top to bottom in a VerticalScrollPanel, which holds the children and the
 * scroll state and is placed at the list's top-left on every paint. While movementFlag is set,
 * paint snaps the content so the first child's top lines up with the panel's top in steps of one
 * child height. Most queries pass straight through to the panel.
 */
package ui.frame;

import game.ui.UiTextUtil;
import app.graphics.BitmapGraphics;

public class VerticalList extends Widget {
    public VerticalScrollPanel content;
    public boolean movementFlag;

    public VerticalList(int w, int h) {
        this(0, 0, w, h, 20);
    }

    @Override // ui.frame.Widget
    public void onLoaded() {
        this.content.onLoaded();
    }

    public Widget getFirstChild() {
        return this.content.getFirstChild();
    }

    public int getScrollOffset() {
        return this.content.getScrollOffset();
    }

    public boolean isOverflowing() {
        return this.content.isOverflowing();
    }

    public boolean isEmpty() {
        return this.content.isEmpty();
    }

    /**
     * Vector.lastElement throws NoSuchElementException on an empty panel. In getChild, elementAt
     * throws for an index out of range.
     */
    public Widget lastChild() {
        return (Widget) this.content.children3.lastElement();
    }

    public Widget getChild(int index) {
        return (Widget) this.content.children3.elementAt(index);
    }

    /** The number of children (every caller counts rows with it). */
    public int contentHeight() {
        return this.content.childCount();
    }

    /**
     * Subtracts the removed child's height plus the panel's gap from the panel's content height,
     * clamped at 0. An index outside the children throws from elementAt.
     */
    public void removeChildAt(int index) {
        VerticalScrollPanel panel = this.content;
        if (!panel.children3.isEmpty()) {
            if ((panel.contentHeight -= ((Widget) panel.children3.elementAt(index)).getHeight() + panel.gap) < 0) {
                panel.contentHeight = 0;
            }
            panel.children3.removeElementAt(index);
        }
    }

    @Override // ui.frame.Widget
    public void paint(BitmapGraphics g) {
        // Anchor 20 pins the content's top-left to the list's top-left on each paint, whatever
        // anchor addChild gave it.
        this.content.position(getLeft(), getTop(), 20);
        this.content.paint(g);
        if (this.movementFlag && !isEmpty()) {
            boolean settled = true;
            // Snapping waits until the panel has stopped scrolling and has no drag offset.
            if (this.content.scrollState != 0 || this.content.dragOffset != 0) {
                settled = false;
            }
            if (settled) {
                // With child height 60, content top 0 and first child top -70, offset is 10. With
                // the first child at -100, offset is 40.
                int offset = (this.content.getTop() - getFirstChild().getTop()) % getFirstChild().getHeight();
                if (offset == 0) {
                    this.movementFlag = false;
                } else if (lastChild().getBottom() > getBottom()) {
                    Widget child = getFirstChild();
                    // Offsets above half a height snap to the next boundary, giving targets of -60
                    // and -120, both multiples of 60. The new top is whatever approachByShift
                    // returns for that target, the current top and 2.
                    child.setTop(UiTextUtil.approachByShift(child.getTop() + (offset > getFirstChild().getHeight() >> 1 ? offset - getFirstChild().getHeight() : offset), child.getTop(), 2));
                } else {
                    this.movementFlag = false;
                }
            }
        }
    }

    public VerticalList(int x, int y, int w, int h, int anchor) {
        this.posX = x;
        this.posY = y;
        this.width3 = w;
        this.height3 = h;
        this.anchor = anchor;
        // The content starts with the same position, size and anchor as the list.
        this.content = new VerticalScrollPanel(x, y, w, h, anchor);
    }

    /**
     * When isEmpty() is true, the content (not the list) is resized to a whole number of child
     * heights and centred on the list. Height 250 with children 60 tall gives 240. A child height
     * of 0 throws ArithmeticException.
     */
    public void addChild(Widget child) {
        if (this.content.isEmpty()) {
            int count = this.height3 / child.getHeight();
            this.content.setBounds(getMiddleX(), getMiddleY(), this.width3, count * child.getHeight(), 3);
        }
        this.content.addChild(child);
    }

    /**
     * Applies the same sizing rule as addChild, then inserts the child at index i.
     */
    public void insertChild(Widget child, int i) {
        if (this.content.isEmpty()) {
            int count = this.height3 / child.getHeight();
            this.content.setBounds(getMiddleX(), getMiddleY(), this.width3, count * child.getHeight(), 3);
        }
        this.content.insertChild(child, i);
    }

    @Override // ui.frame.Widget
    public void paintBorder(BitmapGraphics g, int val) {
        g.paint.setColor(val | -16777216);
        g.strokeRect(getLeft(), getTop(), this.width3, this.height3);
    }

    /**
     * Returns -1 when w is not a child.
     */
    public int indexOf(Widget w) {
        return this.content.children3.indexOf(w);
    }

    public boolean exceedsDragThreshold(int px) {
        return this.content.isBeyondDragThreshold(px);
    }

    public void removeAll() {
        this.content.removeAllChildren();
    }
}
