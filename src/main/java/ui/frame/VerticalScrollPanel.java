/*
 * Stacks child widgets in a single column separated by gap pixels and lets the user drag the
 * column vertically when it is taller than the panel. contentHeight is kept up to date as children
 * are added, inserted and removed, and it decides whether dragging is allowed and where the bottom
 * snap target lies. paint lays the column out once, then on each frame moves only the first child
 * and stacks the others under it. pointerDragged also sets the atTop and atBottom flags when the
 * column is pulled more than 24 px past either edge, and pointerReleased clears them.
 */
package ui.frame;

import java.util.Enumeration;
import java.util.Vector;
import app.sprite2.MathUtil;
import app.graphics.BitmapGraphics;
import game.GameCanvas;

/**
 * 垂直滚动面板
 * 支持垂直滚动的列表内容
 */
public class VerticalScrollPanel extends Widget {

    // ==================== 滚动状态 ====================

    public int pressY;
    /**
     * Y of the previous press or drag event; pointerDragged measures each delta from it.
     */
    public int lastDragY;
    /**
     * Vertical movement still to be applied by paint; halved each frame.
     */
    public int dragOffset;
    /**
     * 0 means follow the drag, 1 means snap the first child to the top, and 2 means snap the last
     * child's bottom to the panel bottom.
     */
    public byte scrollState;
    /**
     * True from a press inside the panel until release; while set, scrollState is not re-chosen.
     */
    public boolean dragging;

    // ==================== 布局 ====================

    public int gap;
    /**
     * Set on the first paint so the full column layout runs only once.
     */
    public boolean laidOut;

    /** 子元素列表 */
    public Vector children3;

    /** 内容总高度 */
    public int contentHeight;

    /** 是否在顶部边缘 */
    public boolean atTop;

    /** 是否在底部边缘 */
    public boolean atBottom;

    // ==================== 构造函数 ====================

    public VerticalScrollPanel(int width, int height) {
        // Places the panel at the origin with anchor 20, the same anchor used for all child
        // placement.
        this(0, 0, width, height, 20);
    }

    /**
     * Stores the bounds for Widget's layout helpers; the child list starts empty and contentHeight
     * starts at 0.
     */
    public VerticalScrollPanel(int x, int y, int width, int height, int align) {
        posX = x;
        posY = y;
        width3 = width;
        height3 = height;
        anchor = align;
        children3 = new Vector();
    }

    // ==================== 公共接口 ====================

    public void removeChild(Widget child) {
        // An empty list is left untouched, so contentHeight cannot be reduced below its current
        // value.
        if (!children3.isEmpty()) {
            // Takes off the child's height plus one gap. Removing an only child 40 px tall with a
            // gap of 5 gives -5, which the clamp below raises to 0.
            contentHeight -= child.getHeight() + gap;
            // The first child was counted without a gap, so removing it can overshoot by one gap;
            // the clamp keeps the total from going negative.
            if (contentHeight < 0) {
                contentHeight = 0;
            }
            children3.removeElement(child);
        }
    }

    /**
     * Clears the children without calling their onLoaded, unlike onLoaded below.
     */
    public void removeAllChildren() {
        children3.removeAllElements();
        contentHeight = 0;
    }

    /**
     * Passes onLoaded to each child, then empties the list and the height total.
     */
    @Override
    public void onLoaded() {
        for (int i = 0; i < children3.size(); i++) {
            Widget child = (Widget) children3.elementAt(i);
            if (child != null) child.onLoaded();
        }
        children3.removeAllElements();
        contentHeight = 0;
    }

    /**
     * Each child is placed right away below the current last child. Children 40 and 30 px tall
     * with a gap of 5 give a contentHeight of 40 + 35 = 75.
     */
    public void addChild(Widget child) {
        if (children3.isEmpty()) {
            child.position(getLeft(), getTop(), 20);
            // The first child adds no gap because nothing sits above it.
            contentHeight += child.getHeight();
        } else {
            Widget last = (Widget) children3.elementAt(children3.size() - 1);
            // Stacks the child one gap below the last child's bottom.
            child.position(getLeft(), last.getBottom() + gap, 20);
            contentHeight += child.getHeight() + gap;
        }
        children3.addElement(child);
    }

    /**
     * The height total follows the same rule as addChild, with a gap only when the list was not
     * empty.
     */
    public void insertChild(Widget child, int index) {
        if (children3.isEmpty()) {
            contentHeight += child.getHeight();
        } else {
            contentHeight += child.getHeight() + gap;
        }
        // Starts the child at the panel top; paint later re-stacks every child after the first
        // below its neighbour.
        child.position(getLeft(), getTop(), 20);
        children3.insertElementAt(child, index);
    }

    /**
     * True once the pointer is more than 8 px vertically from the last press.
     */
    public boolean isBeyondDragThreshold(int y) {
        return Math.abs(pressY - y) > 8;
    }

    /** 内容是否超出可视高度 */
    public boolean isOverflowing() {
        // Decides whether the column can be dragged and which snap rule paint applies.
        return contentHeight > height3;
    }

    public boolean isEmpty() {
        return children3.isEmpty();
    }

    public Widget getFirstChild() {
        return (Widget) children3.firstElement();
    }

    /**
     * Returns how far the column has been scrolled up past the panel top. It is negative when the
     * column is pulled down and 0 when the content fits or the list is empty.
     */
    public int getScrollOffset() {
        if (children3.isEmpty()) return 0;
        return contentHeight > height3 ? getTop() - ((Widget) children3.firstElement()).getTop() : 0;
    }

    /** 重置拖动状态并回到顶部 */
    public void resetScroll() {
        // Clears the drag tracking but not dragging or scrollState.
        dragOffset = 0;
        lastDragY = 0;
        pressY = 0;
        if (!isEmpty()) {
            // Only the first child moves back to the top; the others follow on the next paint.
            getFirstChild().position(getLeft(), getTop(), 20);
        }
    }

    public int childCount() {
        return children3.size();
    }

    public Widget getChild(int index) {
        return (Widget) children3.elementAt(index);
    }

    /**
     * Stacks each child one gap below the previous one, all aligned to the panel's left edge.
     */
    public void layoutVertical() {
        if (children3.isEmpty()) return;

        Widget first = (Widget) children3.firstElement();
        first.position(getLeft(), getTop(), 20);

        int size = children3.size();
        for (int i = 1; i < size; i++) {
            Widget child = (Widget) children3.elementAt(i);
            Widget prev = (Widget) children3.elementAt(i - 1);
            child.position(getLeft(), prev.getBottom() + gap, 20);
        }
    }

    /**
     * Returns the first child in list order whose bounds contain the point, or null if there is
     * none.
     */
    public Widget findChildAt(int x, int y) {
        for (int i = 0, size = children3.size(); i < size; i++) {
            Widget w = (Widget) children3.elementAt(i);
            if (w.contains(x, y)) {
                return w;
            }
        }
        return null;
    }

    // ==================== 绘制 ====================

    @Override
    public void paint(BitmapGraphics g) {
        // The full layout runs only once; after that the per-frame re-stacking below keeps the
        // children in order.
        if (!laidOut) {
            laidOut = true;
            layoutVertical();
        }

        if (!children3.isEmpty()) {
            Widget first = (Widget) children3.firstElement();
            Widget last = (Widget) children3.lastElement();

            // While not dragging: if the column is pulled below the top it snaps up, if it is
            // scrolled up and a gap shows under the last child it snaps down, and otherwise it
            // keeps gliding with dragOffset.
            if (!dragging) {
                boolean needScroll = isOverflowing();
                if (needScroll) {
                    if (first.getTop() > getTop()) {
                        scrollState = 1;
                    } else if (first.getTop() != getTop() && last.getBottom() < getBottom()) {
                        scrollState = 2;
                    } else {
                        scrollState = 0;
                    }
                } else {
                    scrollState = (first.getTop() != getTop()) ? (byte) 1 : (byte) 0;
                }
            }

            // Only the first child is moved; the loop after the switch re-stacks the rest below
            // it.
            switch (scrollState) {
                case 0:
                    // Applies the remaining drag delta; because of the halving below, a delta of
                    // 12 continues as 12, 6, 3, 1 and then 0 px.
                    first.position(getLeft(), first.getTop() + dragOffset, 20);
                    break;
                case 1:
                    if (getTop() == first.getTop()) {
                        scrollState = 0;
                    } else {
                        first.position(getLeft(), MathUtil.approach(getTop(), first.getTop()), 20);
                    }
                    break;
                case 2:
                    if (getBottom() == last.getBottom()) {
                        scrollState = 0;
                    } else {
                        // The target top is panel bottom minus contentHeight, which brings the
                        // last child's bottom to the panel bottom.
                        first.position(getLeft(), MathUtil.approach(getBottom() - contentHeight, first.getTop()), 20);
                    }
                    break;
            }

            // Re-stacks each child below the previous one from the first child's new position.
            int size = children3.size();
            for (int i = 1; i < size; i++) {
                Widget child = (Widget) children3.elementAt(i);
                Widget prev = (Widget) children3.elementAt(i - 1);
                child.position(getLeft(), prev.getBottom() + gap, 20);
            }

            // Truncating division sends leftover motion to 0 in both directions.
            dragOffset /= 2;
        }

        // The clip covers exactly the panel's height and extends 40 px past each side
        // horizontally.
        g.setClip(getLeft() - 40, getTop(), width3 + 80, height3);
        int size = children3.size();
        for (int i = 0; i < size; i++) {
            Widget child = (Widget) children3.elementAt(i);
            // Children wholly above or below the panel are skipped; partly visible ones are
            // painted.
            boolean visible = child.getTop() <= getBottom() && child.getBottom() >= getTop();
            if (visible) {
                child.paint(g);
            }
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    // ==================== 输入处理 ====================

    @Override
    public void pointerDragged(int x, int y) {
        // Records the delta only while dragging an overflowing column, and forwards the drag to
        // every child.
        if (dragging && contentHeight > height3) {
            dragOffset = y - lastDragY;
            lastDragY = y;

            Enumeration enume = children3.elements();
            while (enume.hasMoreElements()) {
                Widget w = (Widget) enume.nextElement();
                w.pointerDragged(x, y);
            }

            // True when the first child sits more than 24 px below the panel top. The check uses
            // positions from the last paint, since this drag's delta is applied only on the next
            // paint.
            atTop = (((Widget) children3.firstElement()).getTop() > getTop() + 24);
            // True only for an overflowing column whose last child ends more than 24 px above the
            // panel bottom.
            atBottom = (isOverflowing() && ((Widget) children3.lastElement()).getBottom() < getBottom() - 24);
        }
    }

    /**
     * Ignored while the panel is empty. The press y is recorded even outside the panel, but only a
     * press inside it starts dragging, and only the first child hit receives it.
     */
    @Override
    public void pointerPressed(int x, int y) {
        if (children3.isEmpty()) return;
        lastDragY = y;
        pressY = y;
        if (contains(x, y)) {
            dragging = true;
            int size = children3.size();
            for (int i = 0; i < size; i++) {
                Widget child = (Widget) children3.elementAt(i);
                if (child.contains(x, y)) {
                    child.pointerPressed(x, y);
                    return;
                }
            }
        }
    }

    /**
     * Stops dragging so the next paint can choose a snap and passes the release to every child.
     */
    @Override
    public void pointerReleased(int x, int y) {
        dragging = false;
        Enumeration enume = children3.elements();
        while (enume.hasMoreElements()) {
            Widget w = (Widget) enume.nextElement();
            w.pointerReleased(x, y);
        }
        // Only one flag is cleared per release, with atBottom checked first; if both were set,
        // atTop stays set until a later release.
        if (atBottom) {
            atBottom = false;
        } else if (atTop) {
            atTop = false;
        }
    }
}
