/*
 * Lays child widgets left to right in a HorizontalScrollPanel that mirrors this list's bounds and
 * receives its pointer events. After each release, paint snaps the strip so the first child's left
 * edge lines up with the panel's left edge in steps of one child width. It adjusts the first child
 * on each frame once the panel reports no scroll and no drag offset. When the panel is empty,
 * addChild trims the list to a whole number of child widths, and it places each new child directly
 * after the last one.
 */
package ui.frame;

import game.ui.UiTextUtil;
import app.graphics.BitmapGraphics;

public class HorizontalList extends Widget {
    public HorizontalScrollPanel container;
    public boolean movementFlag;

    public HorizontalList(int w, int h) {
        setBounds(0, 0, w, h, 20);
        this.container = new HorizontalScrollPanel(0, 0, w, h, 20);
    }

    /**
     * The container is still null when the constructor calls this override, so at that point only
     * the list's own fields are set. Every later call also copies the geometry to the container.
     */
    @Override // ui.frame.Widget
    public void setBounds(int x, int y, int w, int h, int anchor) {
        this.posX = x;
        this.posY = y;
        this.width3 = w;
        this.height3 = h;
        this.anchor = anchor;
        HorizontalScrollPanel horizontalScrollPanel = this.container;
        if (horizontalScrollPanel != null) {
            horizontalScrollPanel.posX = x;
            this.container.posY = y;
            this.container.width3 = w;
            this.container.height3 = h;
            this.container.anchor = anchor;
        }
    }

    /**
     * Vector.firstElement throws NoSuchElementException on an empty panel, so paint calls this
     * only after the isIdle check.
     */
    public Widget firstChild() {
        return (Widget) this.container.children5.firstElement();
    }

    public boolean isIdle() {
        return this.container.isEmpty();
    }

    public int childCount() {
        return this.container.children5.size();
    }

    public Widget getChild(int index) {
        return (Widget) this.container.children5.elementAt(index);
    }

    /**
     * True when the pointer has moved more than 8 pixels horizontally from where the container
     * recorded the press.
     */
    public boolean exceedsDragThreshold(int px) {
        return Math.abs(this.container.pressX - px) > 8;
    }

    @Override // ui.frame.Widget
    public void paint(BitmapGraphics g) {
        this.container.position(getLeft(), getMiddleY(), 6);
        this.container.paint(g);
        if (this.movementFlag && !isIdle()) {
            boolean settled = true;
            // Snapping waits until the panel has stopped scrolling and has no pending drag offset.
            if (this.container.scrollState != 0 || this.container.dragOffset != 0) {
                settled = false;
            }
            if (settled) {
                // With child width 60, container left 0 and first child left -70, offset is 10.
                // With the first child at -100, offset is 40.
                int offset = (this.container.getLeft() - firstChild().getLeft()) % firstChild().getWidth();
                if (offset == 0) {
                    this.movementFlag = false;
                } else if (((Widget) this.container.children5.lastElement()).getRight() > getRight()) {
                    Widget child = firstChild();
                    // Offsets above half a width snap to the next boundary. An offset of 10 gives
                    // a target of -60, and 40 gives -100+40-60 = -120; both are multiples of 60.
                    // The new left is whatever approachByShift returns for that target, the
                    // current left and 2.
                    child.setLeft(UiTextUtil.approachByShift(child.getLeft() + (offset > firstChild().getWidth() >> 1 ? offset - firstChild().getWidth() : offset), child.getLeft(), 2));
                } else {
                    this.movementFlag = false;
                }
            }
        }
    }

    @Override // ui.frame.Widget
    public void pointerDragged(int px, int py) {
        this.container.pointerDragged(px, py);
    }

    @Override // ui.frame.Widget
    public void pointerPressed(int px, int py) {
        this.container.pointerPressed(px, py);
    }

    @Override // ui.frame.Widget
    public void pointerReleased(int px, int py) {
        this.container.pointerReleased(px, py);
        // Every release starts snapping; paint clears the flag once the children are aligned or
        // the end is in view.
        this.movementFlag = true;
    }

    /**
     * Only the removed child's width is subtracted from the content width, clamped at 0. The
     * remaining children are not moved here.
     */
    public void removeChild(Widget w) {
        HorizontalScrollPanel hsp = this.container;
        if (!hsp.children5.isEmpty()) {
            if ((hsp.contentWidth -= w.getWidth() + 0) < 0) {
                hsp.contentWidth = 0;
            }
            hsp.children5.removeElement(w);
        }
    }

    /**
     * Returns the first child, in insertion order, whose rectangle contains the point, or null if
     * none does.
     */
    public Widget findChildAt(int px, int py) {
        HorizontalScrollPanel container = this.container;
        for (int i = 0; i < container.children5.size(); i++) {
            Widget w = (Widget) container.children5.elementAt(i);
            if (w.contains(px, py)) {
                return w;
            }
        }
        return null;
    }

    @Override // ui.frame.Widget
    public void onLoaded() {
        this.container.onLoaded();
    }

    public void addChild(Widget child) {
        // With width 250 and children 60 wide, the list becomes 240 wide, re-anchored at its left
        // edge and vertical middle. A child width of 0 throws ArithmeticException.
        if (this.container.isEmpty()) {
            int count = this.width3 / child.getWidth();
            setBounds(getLeft(), getMiddleY(), count * child.getWidth(), this.height3, 6);
        }
        HorizontalScrollPanel hsp = this.container;
        if (hsp.children5.isEmpty()) {
            child.position(hsp.getLeft(), hsp.getTop(), 20);
            hsp.contentWidth = child.getWidth() + hsp.contentWidth;
        } else {
            // Children sit edge to edge with no gap; each one's left is the previous one's right.
            child.position(((Widget) hsp.children5.lastElement()).getRight() + 0, hsp.getTop(), 20);
            hsp.contentWidth = child.getWidth() + 0 + hsp.contentWidth;
        }
        hsp.children5.addElement(child);
    }
}
