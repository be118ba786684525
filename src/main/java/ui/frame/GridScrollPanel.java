/*
 * Arranges child widgets in a fixed-size grid of equal cells inside a clipped area and lets the
 * user drag the grid vertically. addChild takes the cell size and column count from the first
 * child and places every later child relative to the first by its index. paint lays the grid out
 * once, then on each frame moves only the first child and re-places the others in row-major order,
 * so the first child's position is the scroll position. The pointer methods record the drag delta
 * and forward events to the children, and paint applies that delta with a decaying carry-over.
 */
package ui.frame;

import java.util.Enumeration;
import java.util.Vector;
import app.sprite2.MathUtil;
import app.graphics.BitmapGraphics;
import game.GameCanvas;

/**
 * 网格滚动面板
 * 支持网格布局的滚动内容
 */
public class GridScrollPanel extends Widget {

    // ==================== 滚动状态 ====================

    public int pressY;
    /**
     * Y of the previous press or drag event; pointerDragged subtracts it from the new y to get the
     * per-event delta.
     */
    public int lastDragY;
    /**
     * Vertical movement still to be applied to the first child; set by pointerDragged and halved
     * by each paint.
     */
    public int dragOffset;
    /**
     * 0 means follow dragOffset freely, 1 means pull the first child back to the panel top, and 2
     * means pull the content so the last child's bottom meets the panel bottom.
     */
    public byte scrollState;
    /**
     * True between a press inside the panel and the next release; while set, paint keeps the
     * current scrollState instead of choosing a new one.
     */
    public boolean dragging;

    // ==================== 网格布局 ====================

    /** 单元格宽度 */
    public int itemWidth;

    /** 单元格高度 */
    public int itemHeight;

    /** 行间距 */
    public int rowGap;

    /** 列间距 */
    public int columnGap;

    /** 每行列数 */
    public int columns;

    /** 是否已布局 */
    public boolean laidOut;

    /** 子元素列表 */
    public Vector children2;

    // ==================== 构造函数 ====================

    public GridScrollPanel(int width, int height) {
        // Places the panel at the origin with anchor 20, the same anchor used to place every
        // child.
        this(0, 0, width, height, 20);
    }

    public GridScrollPanel(int x, int y, int width, int height, int align) {
        posX = x;
        posY = y;
        width3 = width;
        height3 = height;
        anchor = align;
        children2 = new Vector();
    }

    // ==================== 公共接口 ====================

    public void removeChild(Widget child) {
        // The remaining children are not moved here; the next paint puts each one back into the
        // grid slot of its new index.
        if (!children2.isEmpty()) {
            children2.removeElement(child);
        }
    }

    /**
     * Passes onLoaded to each child, then empties the list. The cell size and column count are
     * kept until the next first child replaces them.
     */
    @Override
    public void onLoaded() {
        for (int i = 0; i < children2.size(); i++) {
            Widget child = (Widget) children2.elementAt(i);
            if (child != null) child.onLoaded();
        }
        children2.removeAllElements();
    }

    /**
     * The first child fixes itemWidth, itemHeight and columns, so later children are assumed to
     * have the same size. With width3 300, itemWidth 90 and columnGap 10, columns is 3, and the
     * child added at index 4 goes to column 1 of row 1: 100 px right of and itemHeight + rowGap
     * below the first child.
     */
    public void addChild(Widget child) {
        if (children2.isEmpty()) {
            itemWidth = child.getWidth();
            itemHeight = child.getHeight();
            columns = width3 / (itemWidth + columnGap);
            child.position(getLeft(), getTop(), 20);
        } else {
            Widget first = (Widget) children2.firstElement();
            int firstLeft = first.getLeft();
            firstLeft += (itemWidth + columnGap) * (children2.size() % columns);
            int firstTop = first.getTop();
            firstTop += (itemHeight + rowGap) * (children2.size() / columns);
            child.position(firstLeft, firstTop, 20);
        }
        children2.addElement(child);
    }

    /**
     * Places the first child with the given anchor, then lays the rest out from the first child's
     * resolved left and top, so the whole grid moves with it.
     */
    public void layoutFirstAt(int x, int y, int align) {
        if (children2.isEmpty()) return;

        Widget first = (Widget) children2.firstElement();
        first.position(x, y, align);

        int size = children2.size();
        for (int i = 1; i < size; i++) {
            Widget child = (Widget) children2.elementAt(i);
            int left = first.getLeft() + (itemWidth + columnGap) * (i % columns);
            int top = first.getTop() + (itemHeight + rowGap) * (i / columns);
            child.position(left, top, 20);
        }
    }

    /**
     * The new child is left at the panel's top-left; the per-frame layout in paint later moves it
     * to the slot that matches its index. The cell size and column count are not recomputed.
     */
    public void insertChild(Widget child, int index) {
        child.position(getLeft(), getTop(), 20);
        children2.insertElementAt(child, index);
    }

    /**
     * True once the pointer has moved more than 8 px vertically from the last press.
     */
    public boolean isBeyondDragThreshold(int y) {
        return Math.abs(pressY - y) > 8;
    }

    /** 内容总高度（至少一行） */
    public int getContentHeight() {
        // columns stays 0 until a child has been added, and in that case the height is 0.
        if (columns > 0) {
            int count = children2.size();
            int step = itemHeight + rowGap;
            int visibleRows = columns;
            // Rounds the row count up. For example, 7 children in 3 columns make 3 rows.
            int totalRows = count % visibleRows != 0 ? count / visibleRows + 1 : count / visibleRows;
            // The gap after the last row is removed. With 3 rows, itemHeight 50 and rowGap 10 this
            // gives 3 * 60 - 10 = 170. An emptied list still counts as one row.
            return Math.max(1, totalRows) * step - rowGap;
        }
        return 0;
    }

    public boolean isEmpty() {
        return children2.isEmpty();
    }

    /**
     * Vector.firstElement throws NoSuchElementException when the list is empty, so callers check
     * isEmpty first.
     */
    public Widget getFirstChild() {
        return (Widget) children2.firstElement();
    }

    /**
     * Returns how far the first child has been scrolled above the panel top. A child pulled down
     * below the top gives a negative value, and content that fits gives 0.
     */
    public int getScrollOffset() {
        if (children2.isEmpty()) return 0;
        return getContentHeight() > height3 ? getTop() - ((Widget) children2.firstElement()).getTop() : 0;
    }

    public int childCount() {
        return children2.size();
    }

    public Widget getChild(int index) {
        return (Widget) children2.elementAt(index);
    }

    // ==================== 绘制 ====================

    @Override
    public void paint(BitmapGraphics g) {
        // Runs the full grid layout only on the first paint, anchored at the panel's top-left.
        if (!laidOut) {
            laidOut = true;
            if (!children2.isEmpty()) {
                Widget first = (Widget) children2.firstElement();
                first.position(getLeft(), getTop(), 20);

                int size = children2.size();
                for (int i = 1; i < size; i++) {
                    Widget child = (Widget) children2.elementAt(i);
                    int left = first.getLeft() + (itemWidth + columnGap) * (i % columns);
                    int top = first.getTop() + (itemHeight + rowGap) * (i / columns);
                    child.position(left, top, 20);
                }
            }
        }

        if (!children2.isEmpty()) {
            Widget first = (Widget) children2.firstElement();
            Widget last = (Widget) children2.lastElement();

            // The snap state is chosen only when no drag is in progress, so a finger-held position
            // is never corrected in mid-drag.
            if (!dragging) {
                boolean needScroll = getContentHeight() > height3;
                if (needScroll) {
                    // Content pulled below the top snaps back up. Content scrolled up far enough
                    // that a gap shows under the last child snaps down to the bottom edge.
                    // Otherwise it keeps moving with dragOffset.
                    if (first.getTop() > getTop()) {
                        scrollState = 1;
                    } else if (first.getTop() != getTop() && last.getBottom() < getBottom()) {
                        scrollState = 2;
                    } else {
                        scrollState = 0;
                    }
                } else {
                    // When everything fits, any offset at all is pulled back to the top.
                    scrollState = (first.getTop() != getTop()) ? (byte) 1 : (byte) 0;
                }
            }

            // Only the first child is moved here; the loop below re-derives every other position
            // from it.
            switch (scrollState) {
                case 0:
                    // Applies the remaining drag movement. Because dragOffset is halved each
                    // frame, a last delta of 20 continues as 20, 10, 5, 2, 1 and then 0 px.
                    first.position(getLeft(), first.getTop() + dragOffset, 20);
                    break;
                case 1:
                    if (getTop() == first.getTop()) {
                        scrollState = 0;
                    } else {
                        // Repeats each frame until the first child's top equals the panel top,
                        // which returns the state to 0.
                        first.position(getLeft(), MathUtil.approach(getTop(), first.getTop()), 20);
                    }
                    break;
                case 2:
                    if (getBottom() == last.getBottom()) {
                        scrollState = 0;
                    } else {
                        // The target top is panel bottom minus content height, which lines the
                        // last row up with the panel bottom.
                        first.position(getLeft(), MathUtil.approach(getBottom() - getContentHeight(), first.getTop()), 20);
                    }
                    break;
            }

            // Places child i at column i % columns and row i / columns, measured from the first
            // child.
            int size = children2.size();
            for (int i = 1; i < size; i++) {
                Widget child = (Widget) children2.elementAt(i);
                int left = first.getLeft() + (itemWidth + columnGap) * (i % columns);
                int top = first.getTop() + (itemHeight + rowGap) * (i / columns);
                child.position(left, top, 20);
            }

            // Integer halving truncates toward zero, so the leftover motion reaches 0 in either
            // direction.
            dragOffset /= 2;
        }

        // The clip is exactly the panel's height vertically but extends 40 px beyond each side, so
        // children drawn slightly wider than their cells are not cut off.
        g.setClip(getLeft() - 40, getTop(), width3 + 80, height3);
        int size = children2.size();
        for (int i = 0; i < size; i++) {
            Widget child = (Widget) children2.elementAt(i);
            // Skips children that lie entirely above or below the panel; children that are only
            // partly visible are still painted.
            boolean visible = child.getTop() <= getBottom() && child.getBottom() >= getTop();
            if (visible) {
                child.paint(g);
            }
        }
        // Restores a full-screen clip so later drawing is unaffected.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    // ==================== 输入处理 ====================

    @Override
    public void pointerDragged(int x, int y) {
        // Dragging only records movement when the content is taller than the panel; the position
        // change itself happens in the next paint.
        if (dragging && getContentHeight() > height3) {
            // The delta is taken from the previous event, not from pressY, so each event
            // contributes only its own movement.
            dragOffset = y - lastDragY;
            lastDragY = y;
            Enumeration enume = children2.elements();
            while (enume.hasMoreElements()) {
                Widget w = (Widget) enume.nextElement();
                w.pointerDragged(x, y);
            }
        }
    }

    /**
     * Returns the first child, in list order, whose bounds contain the point, or null if there is
     * none.
     */
    public Widget findChildAt(int x, int y) {
        for (int i = 0, size = children2.size(); i < size; i++) {
            Widget w = (Widget) children2.elementAt(i);
            if (w.contains(x, y)) {
                return w;
            }
        }
        return null;
    }

    /**
     * Does nothing while the panel has no children. The press position is recorded even outside
     * the panel, but dragging starts only inside it.
     */
    @Override
    public void pointerPressed(int x, int y) {
        // Returning here leaves dragging false, so pointerDragged ignores movement on an empty
        // panel.
        if (children2.isEmpty()) return;
        lastDragY = y;
        pressY = y;
        if (contains(x, y)) {
            dragging = true;
            int size = children2.size();
            for (int i = 0; i < size; i++) {
                Widget child = (Widget) children2.elementAt(i);
                // Only the first child hit receives the press, and the loop stops there.
                if (child.contains(x, y)) {
                    child.pointerPressed(x, y);
                    return;
                }
            }
        }
    }

    /**
     * Ends the drag so the next paint can choose a snap state.
     */
    @Override
    public void pointerReleased(int x, int y) {
        dragging = false;
        // The release goes to every child, not only the one that was pressed.
        Enumeration enume = children2.elements();
        while (enume.hasMoreElements()) {
            Widget w = (Widget) enume.nextElement();
            w.pointerReleased(x, y);
        }
    }
}
