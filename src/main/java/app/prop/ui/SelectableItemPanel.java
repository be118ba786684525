/*
 * A scrollable grid that turns a tap on a child into onItemSelected while letting drags scroll. A
 * press pushes the child under the pointer. A drag past the threshold un-pushes and forgets it. A
 * release inside a still-pushed child plays a sound and reports that child. While the grid is
 * non-empty, a progress bar at its right edge tracks the scroll position, and the bar is started
 * on drags where the grid reports dragging.
 */
package app.prop.ui;

import HD.connect.PropShellConnect;
import app.graphics.BitmapGraphics;
import app.sprite2.ProgressBar;
import game.sound.SoundEffects;
import ui.frame.GridScrollPanel;

public abstract class SelectableItemPanel extends GridScrollPanel {

    public ProgressBar scrollIndicator;        // 滚动进度指示条
    public PropShellConnect selectedItem;

    public SelectableItemPanel(int startX, int startY, int visibleWidth, int visibleHeight, int itemHeight) {
        super(startX, startY, visibleWidth, visibleHeight, itemHeight);
        // The indicator is 24 px shorter than the visible height.
        scrollIndicator = new ProgressBar(height3 - 24);
    }

    public SelectableItemPanel(int startX, int startY) {
        super(startX, startY);
        scrollIndicator = new ProgressBar(height3 - 24);
    }

    @Override
    public void paint(BitmapGraphics g) {
        super.paint(g);
        // Skipped when the grid is empty, since the layout needs the first child's top.
        if (!isEmpty()) {
            scrollIndicator.position(getRight(), getMiddleY(), 3);
            scrollIndicator.layout(getTop(), getFirstChild().getTop(), getContentHeight(), height3, getScrollOffset());
            scrollIndicator.paint(g);
        }
    }

    @Override
    public void pointerDragged(int pointerX, int pointerY) {
        super.pointerDragged(pointerX, pointerY);
        if (isBeyondDragThreshold(pointerY) && selectedItem != null) {
            selectedItem.push(false);
            selectedItem = null;
        }
        if (dragging) {
            scrollIndicator.start();
        }
    }

    @Override
    public void pointerPressed(int pointerX, int pointerY) {
        super.pointerPressed(pointerX, pointerY);
        // A child is pushed only when the base class took the press as a gesture start.
        if (dragging) {
            selectedItem = (PropShellConnect) findChildAt(pointerX, pointerY);
            if (selectedItem != null) {
                selectedItem.push(true);
            }
        }
    }

    @Override
    public void pointerReleased(int pointerX, int pointerY) {
        super.pointerReleased(pointerX, pointerY);
        if (selectedItem != null) {
            // Selection needs both the push to survive until release and the release to land
            // inside the same child.
            if (selectedItem.ispush() && selectedItem.contains(pointerX, pointerY)) {
                SoundEffects.play((byte) 4, 1);
                selectedItem.push(false);
                onItemSelected(selectedItem);
                selectedItem = null;
            }

            // Reached when the release did not select. The child is un-pushed, but the reference
            // is kept until the next press replaces it.
            if (selectedItem != null) {
                selectedItem.push(false);
            }
        }
    }

    /**
     * 点击道具项时由子类处理
     */
    public abstract void onItemSelected(PropShellConnect item);
}
