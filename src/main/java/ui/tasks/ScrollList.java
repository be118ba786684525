/*
 * Vertical list of widgets clipped to its bounds, with two paint modes chosen by dragging. With
 * dragging set, items slide down until they stack end to end. Once any item reaches the bottom
 * edge the list settles: the drag velocity moves the first item, out-of-range content eases back,
 * and the other items are restacked under it. With dragging clear, the items collapse upward onto
 * the first one. Pointer events set pressed and velocity and are passed on to the items.
 */
package ui.tasks;

import app.graphics.BitmapGraphics;
import app.sprite2.MathUtil;
import game.ui.UiHelper;
import ui.frame.Widget;

import java.util.Vector;

public class ScrollList extends Widget {

  /**
   * Pixels an item moves per paint while sliding; paint resets it to 30 in dragging mode and to 60
   * in collapse mode.
   */
  public byte itemGap = 30;

  public boolean pressed;

  public int contentHeight;

  public int lastY;

  public int velocity;

  public boolean settling;

  /**
   * 0 follows the drag velocity, 1 eases the first item to the top edge, and 2 eases the content
   * so that it ends at the bottom edge. It is recomputed only while no press is held.
   */
  public byte snapState;

  public Vector items;

  public int pressStartY;

  public boolean dragging;

  public ScrollList(final int posX, final int posY, final int width,
      final int height, final int anchor) {
    this.posX = posX;
    this.posY = posY;
    this.width3 = width;
    this.height3 = height;
    this.anchor = anchor;

    this.items = new Vector();
  }

  public void addItem(final Widget item) {
    item.position(getLeft(), getTop(), 20);
    items.addElement(item);

    // The sum of the added item heights, cleared only by onLoaded; settling compares it with
    // height3 to decide whether the content can scroll.
    contentHeight += 0 + item.getHeight();
  }

  @Override
  public void onLoaded() {
    items.removeAllElements();
    contentHeight = 0;
  }

  public int itemCount() {
    return items.size();
  }

  /**
   * Travel of more than 8 pixels from the last press counts as a drag, not a tap; for example,
   * pressing at 100 and releasing at 109 is far.
   */
  public boolean isFarFrom(final int pressY) {
    return Math.abs(pressStartY - pressY) > 8;
  }

  @Override
  public void paint(final BitmapGraphics g) {
    int itemCount = items.size();

    if (!items.isEmpty()) {
      if (dragging) {
        itemGap = 30;
        for (int i = 1; i < itemCount; ++i) {
          Widget currentItem = (Widget) items.elementAt(i);
          Widget prevItem = (Widget) items.elementAt(i - 1);

          // An item above the previous item's bottom moves down by itemGap per paint and snaps
          // onto that bottom once it is within one gap. For example, an item 50 pixels short moves
          // 30 and then snaps. An item below is pulled straight up to it.
          if (currentItem.getTop() < prevItem.getBottom()
              + 0) {
            if (currentItem.getTop() + itemGap > prevItem
                .getBottom() + 0) {
              currentItem
                  .setTop(prevItem.getBottom() + 0);
            } else {
              currentItem.setTop(currentItem.getTop() + itemGap);
            }
          } else {
            currentItem.setTop(prevItem.getBottom() + 0);
          }

          if (currentItem.getTop() >= getBottom()) {
            settling = true;
          }
        }
      } else {
        itemGap = 60;

        Widget firstItem = (Widget) items.firstElement();
        if (firstItem.getTop() != getTop()) {
          firstItem.setTop(getTop());
        }
        for (int i = 1; i < itemCount; ++i) {
          Widget currentItem = (Widget) items.elementAt(i);
          Widget prevItem = (Widget) items.elementAt(i - 1);

          // In collapse mode each item climbs 60 per paint toward the previous item's top and
          // snaps onto it when it is closer than that, so all items end up stacked at the list
          // top.
          if (currentItem.getTop() > prevItem.getTop()) {
            if (currentItem.getTop() - itemGap < prevItem
                .getTop()) {
              currentItem.setTop(prevItem.getTop());
            } else {
              currentItem.setTop(currentItem.getTop() - itemGap);
            }
          } else {
            currentItem.setTop(prevItem.getTop());
          }
        }
      }
    }

    if (dragging) {
      if (settling && !items.isEmpty()) {
        Widget firstItem = (Widget) items.firstElement();
        Widget lastItem = (Widget) items.lastElement();
        // Snap state is chosen only after release. Taller content returns to the top when pulled
        // below it, or to the bottom when the last item has risen above the bottom edge. Shorter
        // content always returns to the top.
        if (!pressed) {
          if (contentHeight > height3) {
            if (firstItem.getTop() > getTop()) {
              snapState = 1;
            } else {
              if (firstItem.getTop() != getTop()
                  && lastItem.getBottom() < getBottom()) {
                snapState = 2;
              } else {
                snapState = 0;
              }
            }
          } else {
            if (firstItem.getTop() != getTop()) {
              snapState = 1;
            } else {
              snapState = 0;
            }
          }
        }

        switch (snapState) {
          case 0:
            firstItem.position(getLeft(), firstItem.getTop()
                + velocity, 20);
            break;
          case 1:
            if (getTop() == firstItem.getTop()) {
              snapState = 0;
            } else {
              firstItem.position(getLeft(),
                  MathUtil.approach(getTop(), firstItem.getTop()),
                  20);
            }
            break;
          case 2:
            if (getBottom() == lastItem.getBottom()) {
              snapState = 0;
            } else {
              firstItem
                  .position(
                      getLeft(),
                      MathUtil.approach(
                          getBottom() - contentHeight,
                          firstItem.getTop()), 20);
            }
            break;
        }

        for (int i = 1, size = items.size(); i < size; i++) {
          Widget currentItem = (Widget) items.elementAt(i);
          Widget previousItem = (Widget) items.elementAt(i - 1);
          currentItem.position(getLeft(), previousItem.getBottom()
              + 0, 20);
        }

        // Halving on each paint decays the fling: velocity 20 moves the items 20, 10, 5, 2 and 1,
        // and then integer division reaches 0.
        velocity /= 2;
      }
    } else {
      settling = false;
    }

    itemCount = items.size();
    g.setClip(getLeft(), getTop(), width3, height3);
    for (int i = 0; i < itemCount; ++i) {
      Widget currentItem = (Widget) items.elementAt(i);

      // Paint only items overlapping the visible area
      if (currentItem.getTop() <= getBottom()
          && currentItem.getBottom() >= getTop()) {
        currentItem.paint(g);
      }
    }

    UiHelper.fillScreen(g);
  }

  @Override
  public void pointerDragged(int x, int y) {
    // A drag scrolls only when the content is taller than the view. The velocity is the movement
    // since the last event, and paint applies it in snap state 0.
    if (pressed && contentHeight > height3) {
      velocity = y - lastY;
      lastY = y;

      for (int i = 0, size = items.size(); i < size; i++) {
        Widget item = (Widget) items.elementAt(i);
        item.pointerDragged(x, y);
      }
    }
  }

  @Override
  public void pointerPressed(int x, int y) {
    if (items.isEmpty()) {
      return;
    }

    lastY = y;
    pressStartY = y;

    if (contains(x, y)) {
      pressed = true;

      for (int i = 0, size = items.size(); i < size; i++) {
        Widget item = (Widget) items.elementAt(i);
        if (item.contains(x, y)) {
          item.pointerPressed(x, y);
          break;
        }
      }
    }
  }

  @Override
  public void pointerReleased(int x, int y) {
    pressed = false;

    for (int i = 0, size = items.size(); i < size; i++) {
      Widget item = (Widget) items.elementAt(i);
      item.pointerReleased(x, y);
    }
  }

}
