/*
 * Panel of TaskEntry rows shown through a ScrollList of up to visibleCount rows, with a counter
 * under the rows. An empty list hides the panel and ignores input. Paint resizes the list to the
 * shown rows on every call. On release the panel handles a short tap on empty space or on an
 * unlatched row, then sends a release at (0,0) to clear the list's press state.
 */
package ui.tasks;

import app.digits.SlashDigitDisplayDefault;
import app.graphics.BitmapGraphics;
import game.sound.SoundEffects;
import ui.frame.Widget;

public class TaskPanel extends Widget {

  public byte visibleCount = 5;
  public static boolean firstTime = true;

  public ScrollList list;

  public SlashDigitDisplayDefault moreIcon;
  public TaskIcon badge;

  public TaskPanel(int x, int y, int anchor) {
    this.posX = x;
    this.posY = y;

    this.width3 = 184;
    this.height3 = 224;

    this.anchor = anchor;

    this.list =
        new ScrollList(getLeft(), getTop(), width3, height3, 20);
    this.list.dragging = true;

    this.moreIcon = new SlashDigitDisplayDefault();
    this.moreIcon.setTextAt("0/0", moreIcon.posX, moreIcon.posY,
        moreIcon.anchor);

    this.badge = new TaskIcon();
  }

  @Override
  public boolean contains(int x, int y) {
    if (list.itemCount() == 0) {
      return false;
    }

    // The hit area reaches 40 pixels below the list, covering the counter; points on the edges are
    // excluded.
    if (x > list.getLeft() && x < list.getRight()
        && y > list.getTop()
        && y < list.getBottom() + 40) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public void paint(BitmapGraphics g) {
    // No tasks available => no panel
    if (list.itemCount() == 0) {
      return;
    }

    // Adjust scroller view size depending on
    // how many tasks are going to be shown
    Widget firstItem =
        (Widget) list.items.firstElement();

    // Every row is assumed to be as tall as the first one: with visibleCount 5, three rows of 40
    // give 120 and eight rows give 200.
    if (list.itemCount() <= visibleCount) {
      // All items in the list fit without scrolling
      list.setBounds(getLeft(), getTop(),
          width3, firstItem.getHeight() * list.itemCount(), 20);
    } else {
      list.setBounds(getLeft(), getTop(),
          width3, firstItem.getHeight() * visibleCount, 20);
    }

    list.paint(g);

    // The counter is shown only with two or more rows; with up to five rows it sits 5 pixels under
    // the last row, otherwise 8 pixels above the panel bottom.
    if (moreIcon != null && list.itemCount() > 1) {
      // Always at the right of the list and after the seen items
      moreIcon.position(list.getRight() - 28,
          list.itemCount() > visibleCount ? getBottom() - 8
              : ((Widget) list.items.elementAt(Math.min(
                  visibleCount, list.itemCount()) - 1)).getBottom() + 5
          , 24);
      moreIcon.paint(g);
    }

  }

  @Override
  public void pointerDragged(int x, int y) {
    list.pointerDragged(x, y);
  }

  @Override
  public void pointerPressed(int x, int y) {
    if (list.itemCount() == 0) {
      return;
    }
    if (list.itemCount() == 1) {
      list.pointerPressed(x, y);
    } else {
      list.pointerPressed(x, y);
    }
  }

  @Override
  public void pointerReleased(int x, int y) {
    if (list.itemCount() == 0) {
      return;
    }
    if (list.itemCount() == 1) {
      if (!list.isFarFrom(y)) {
        list.pointerReleased(x, y);
      }
    } else {
      if (!list.isFarFrom(y)) {
        list.pointerReleased(x, y);
      }

      TaskEntry item = null;
      // Rows are cast to TaskEntry, so the list has to hold only TaskEntry rows.
      for (int i = 0, size = list.items.size(); i < size; i++) {
        Widget playerBox = (Widget) list.items.elementAt(i);
        if (playerBox.contains(x, y)) {
          item = (TaskEntry) playerBox;
          break;
        }
      }

      // A release within 8 pixels of the press, on empty space or on a row whose action did not
      // fire, clears firstTime, sets dragging and plays a sound.
      if (contains(x, y)) {
        if (item == null) {
          if (!list.isFarFrom(y)) {
            firstTime = false;
            list.dragging = true;
            SoundEffects.play((byte) 3, 1);
          }
        }

        if (item != null) {
          if (!item.pressedLatch && !list.isFarFrom(y)) {
            firstTime = false;
            list.dragging = true;
            SoundEffects.play((byte) 3, 1);
          }
        }
      }
    }

    list.pointerReleased(0, 0);
  }

}
