/*
 * Lays child widgets side by side in one row and lets the user drag them horizontally when the
 * content is wider than the panel. Scrolling is controlled by contentWidth, which this class only
 * ever resets to 0, so the scrolling path runs only after outside code sets it wider than width3.
 * While scrolling, paint moves only the first child and chains each later child onto the previous
 * one's right edge. The press, drag and release handlers feed a per-event x delta into that
 * movement and forward events to the children.
 */
package ui.frame;

import java.util.Vector;
import app.sprite2.MathUtil;
import app.graphics.BitmapGraphics;
import game.GameCanvas;

/**
 * 水平滚动面板
 * 支持水平滚动的列表内容
 */
public class HorizontalScrollPanel extends Widget {

    // ==================== 滚动状态 ====================

    public int pressX;
    /**
     * X of the previous press or drag event; used to compute the horizontal delta in
     * pointerDragged.
     */
    public int lastDragX;
    /**
     * Horizontal movement still to be applied to the first child; halved after each scrolling
     * paint.
     */
    public int dragOffset;
    /**
     * 0 means follow dragOffset, 1 means pull the first child back to the panel's left edge, and 2
     * means pull the last child's right edge to the panel's right edge.
     */
    public byte scrollState;
    /**
     * Set by a press inside the panel and cleared on release; while set, paint does not re-choose
     * scrollState.
     */
    public boolean dragging;

    // ==================== 布局 ====================

    public boolean laidOut;

    /** 子元素列表 */
    public Vector children5;

    /** 内容总宽度 */
    public int contentWidth;

    // ==================== 构造函数 ====================

    public HorizontalScrollPanel(int x, int y, int width, int height, int align) {
        // Stores position, size and anchor for Widget's layout helpers. The child list starts
        // empty and contentWidth starts at 0.
        posX = x;
        posY = y;
        width3 = width;
        height3 = height;
        anchor = align;
        children5 = new Vector();
    }

    // ==================== 公共接口 ====================

    @Override
    public void onLoaded() {
        // Passes onLoaded to each child before clearing the list.
        for (int i = 0; i < children5.size(); i++) {
            Widget child = (Widget) children5.elementAt(i);
            if (child != null) child.onLoaded();
        }
        children5.removeAllElements();
        // Reset together with the list, so a refilled panel does not scroll until a new width is
        // assigned.
        contentWidth = 0;
    }

    public boolean isEmpty() {
        return children5.isEmpty();
    }

    /**
     * Places each child with no spacing and aligns all of them to the panel top.
     */
    public void layoutHorizontal() {
        if (children5.isEmpty()) return;

        Widget first = (Widget) children5.firstElement();
        first.position(getLeft(), getTop(), 20);

        int size = children5.size();
        for (int i = 1; i < size; i++) {
            Widget child = (Widget) children5.elementAt(i);
            Widget prev = (Widget) children5.elementAt(i - 1);
            // Each child's position depends on the previous one having been placed already, so the
            // loop must run in index order.
            child.position(prev.getRight() + 0, getTop(), 20);
        }
    }

    public Widget getChild(int index) {
        return (Widget) children5.elementAt(index);
    }

    // ==================== 绘制 ====================

    @Override
    public void paint(BitmapGraphics g) {
        // The clip matches the panel bounds exactly, unlike the vertical panels, which add 40 px
        // on each side.
        g.setClip(getLeft(), getTop(), width3, height3);

        // Only content wider than the panel takes the scrolling path; otherwise the row is pinned
        // to the left edge below.
        if (contentWidth > width3) {
            // The first layout happens only once the scrolling path is reached, so a panel that
            // starts narrow is laid out by the fixed branch instead.
            if (!laidOut) {
                laidOut = true;
                layoutHorizontal();
            }

            if (!children5.isEmpty()) {
                Widget first = (Widget) children5.firstElement();
                Widget last = (Widget) children5.lastElement();

                // As in the vertical panels: past the left edge snaps back, a gap after the last
                // child snaps to the right edge, and otherwise the row follows the drag.
                if (!dragging) {
                    boolean needScroll = contentWidth > width3;
                    if (needScroll) {
                        if (first.getLeft() > getLeft()) {
                            scrollState = 1;
                        } else if (first.getLeft() != getLeft() && last.getRight() < getRight()) {
                            scrollState = 2;
                        } else {
                            scrollState = 0;
                        }
                    } else {
                        scrollState = (first.getLeft() != getLeft()) ? (byte) 1 : (byte) 0;
                    }
                }

                // Only the first child moves; the loop after the switch re-chains the rest.
                switch (scrollState) {
                    case 0:
                        // Applies the remaining drag movement, which decays because dragOffset is
                        // halved each frame.
                        first.position(first.getLeft() + dragOffset, getTop(), 20);
                        break;
                    case 1:
                        if (getLeft() == first.getLeft()) {
                            scrollState = 0;
                        } else {
                            first.position(MathUtil.approach(getLeft(), first.getLeft()), getTop(), 20);
                        }
                        break;
                    case 2:
                        if (getRight() == last.getRight()) {
                            scrollState = 0;
                        } else {
                            // The target left edge is panel right minus content width. For a panel
                            // spanning 0 to 200 with contentWidth 500, the target is -300.
                            first.position(MathUtil.approach(getRight() - contentWidth, first.getLeft()), getTop(), 20);
                        }
                        break;
                }

                // Re-chains every child to the right of the first child's new position.
                int size = children5.size();
                for (int i = 1; i < size; i++) {
                    Widget child = (Widget) children5.elementAt(i);
                    Widget prev = (Widget) children5.elementAt(i - 1);
                    child.position(prev.getRight() + 0, getTop(), 20);
                }

                // Halving truncates toward zero, so the carry-over stops after a few frames.
                dragOffset /= 2;
            }

            // Paints only children that overlap the panel horizontally.
            int size = children5.size();
            for (int i = 0; i < size; i++) {
                Widget child = getChild(i);
                boolean visible = child.getLeft() <= getRight() && child.getRight() >= getLeft();
                if (visible) {
                    child.paint(g);
                }
            }
        } else {
            // With no scrolling, the row always starts at the panel's top-left. Any leftover drag
            // offset is ignored, and laidOut is not set.
            if (!isEmpty()) {
                ((Widget) children5.firstElement()).position(getLeft(), getTop(), 20);
            }
            int size = children5.size();
            for (int i = 0; i < size; i++) {
                Widget child = getChild(i);
                // Each child is placed right after the previous one and painted in the same pass,
                // with no visibility test.
                if (i > 0) {
                    child.position(getChild(i - 1).getRight() + 0, getTop(), 20);
                }
                child.paint(g);
            }
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    // ==================== 输入处理 ====================

    @Override
    public void pointerDragged(int x, int y) {
        // Ignores drags unless the content is wider than the panel; the delta is measured from the
        // previous event.
        if (dragging && contentWidth > width3) {
            dragOffset = x - lastDragX;
            lastDragX = x;
            int size = children5.size();
            for (int i = 0; i < size; i++) {
                Widget child = (Widget) children5.elementAt(i);
                child.pointerDragged(x, y);
            }
        }
    }

    /**
     * Records the press x even outside the panel. Dragging starts only on a press inside it, and
     * only the first child hit receives the press.
     */
    @Override
    public void pointerPressed(int x, int y) {
        if (children5.isEmpty()) return;
        lastDragX = x;
        pressX = x;
        if (contains(x, y)) {
            dragging = true;
            int size = children5.size();
            for (int i = 0; i < size; i++) {
                Widget child = (Widget) children5.elementAt(i);
                if (child.contains(x, y)) {
                    child.pointerPressed(x, y);
                    return;
                }
            }
        }
    }

    /**
     * Clears dragging so the next scrolling paint can pick a snap state, and passes the release to
     * every child.
     */
    @Override
    public void pointerReleased(int x, int y) {
        dragging = false;
        int size = children5.size();
        for (int i = 0; i < size; i++) {
            Widget child = (Widget) children5.elementAt(i);
            child.pointerReleased(x, y);
        }
    }
}
