/*
 * Shows a Vector of widgets one page at a time. An inner PageGrid holds only the slice from
 * pageIndex * pageSize() up to the next page boundary or the end of the list. setItems,
 * refreshPage, nextPage and previousPage each clear the grid and refill it with that slice.
 * Pointer input goes straight to the grid, and a selection in the grid reaches the subclass
 * through onConnect.
 */
package app.ui.paged;

import HD.connect.PropShellConnect;

import app.prop.ui.SelectableItemPanel;
import app.graphics.BitmapGraphics;
import ui.frame.Widget;

import java.util.Vector;

public abstract class PagedListScreen extends Widget {
    public int pageIndex;
    public Vector items;
    public PageGrid pageGrid;

    public PagedListScreen(int x, int y, int w, int h, int flags) {
        posX = x;
        posY = y;
        width3 = w;
        height3 = h;
        anchor = flags;
        items = new Vector();
        pageGrid = new PageGrid(x, y, w, h, flags);
    }

    public void setItems(Vector nextItems) {
        items = nextItems;
        // Returns to the first page when the current one no longer starts inside the new list. For
        // example, page 2 with 30 items would start at 42, past the end.
        if (pageIndex * pageSize() >= items.size()) {
            pageIndex = 0;
        }
        refreshPage();
    }

    public Widget getFirstItem() {
        // Vector.firstElement throws NoSuchElementException when items is empty, so call isEmpty
        // first.
        return (Widget) items.firstElement();
    }

    public int pageCount() {
        // This is ceiling division: 43 items give 2 full pages plus 1 partial, so 3; 42 items give
        // 2; no items give 0.
        return items.size() / pageSize() + (items.size() % pageSize() == 0 ? 0 : 1);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void nextPage() {
        // wrap around to the first page after the last one
        if ((pageIndex + 1) * pageSize() < items.size()) {
            pageIndex++;
        } else {
            pageIndex = 0;
        }
        pageGrid.children2.removeAllElements();
        int start = pageIndex * pageSize();
        // The last page may be short: on page 2 of 43 items, start is 42 and end is min(21, 1) +
        // 42 = 43. An empty list gives end 0 and adds nothing.
        int end = Math.min(pageSize(), items.size() - pageIndex * pageSize()) + start;
        for (int i = pageIndex * pageSize(); i < end; i++) {
            pageGrid.addChild((Widget) items.elementAt(i));
        }
    }

    public Widget getItem(int i) {
        return (Widget) items.elementAt(i);
    }

    public final void refreshPage() {
        pageGrid.children2.removeAllElements();
        if (pageIndex * pageSize() < items.size()) {
            int start = pageIndex * pageSize();
            int end = Math.min(pageSize(), items.size() - pageIndex * pageSize()) + start;
            for (int i = pageIndex * pageSize(); i < end; i++) {
                pageGrid.addChild((Widget) items.elementAt(i));
            }
        }
    }

    /**
     * Every page calculation calls this, so a subclass can override it to change the page length.
     */
    public int pageSize() {
        return 21;
    }

    public abstract void onConnect(PropShellConnect msg);

    public int itemCount() {
        return items.size();
    }

    @Override
    public void paint(BitmapGraphics g) {
        pageGrid.position(getLeft(), getTop(), 20);
        pageGrid.paint(g);
        // refill the grid when the page is not full but more items follow
        if (((pageIndex + 1) * pageSize()) < items.size() && pageGrid.childCount() < pageSize()) {
            refreshPage();
        }
    }

    @Override
    public void pointerDragged(int x, int y) {
        pageGrid.pointerDragged(x, y);
    }

    @Override
    public void pointerPressed(int x, int y) {
        pageGrid.pointerPressed(x, y);
    }

    @Override
    public void pointerReleased(int x, int y) {
        pageGrid.pointerReleased(x, y);
    }

    public void previousPage() {
        // wrap around to the last page before the first one
        if (pageIndex > 0) {
            pageIndex--;
        } else {
            // From the first page this jumps to the last: 43 items give 42 / 21 = 2. An empty list
            // gives -1 / 21, which truncates to 0.
            pageIndex = (items.size() - 1) / pageSize();
        }
        pageGrid.children2.removeAllElements();
        int start = pageIndex * pageSize();
        int end = Math.min(pageSize(), items.size() - pageIndex * pageSize()) + start;
        for (int i = pageIndex * pageSize(); i < end; i++) {
            pageGrid.addChild((Widget) items.elementAt(i));
        }
    }

    /**
     * This is an inner, non-static class, so a selection can call the enclosing screen's
     * onConnect.
     */
    public class PageGrid extends SelectableItemPanel {
        public PageGrid(int x, int y, int w, int h, int flags) {
            super(x, y, w, h, flags);
            columnGap = 8;
            rowGap = 24;
        }

        @Override
        public void onItemSelected(PropShellConnect msg) {
            PagedListScreen.this.onConnect(msg);
        }
    }
}
