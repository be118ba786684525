/*
 * Groups GroupConnect items into rows of up to six ScrollLists and shows one row, current, at a
 * time. addConnect fills rows in order and lays out each row as it fills, while a final partial
 * row needs a call to layoutLastRow. run animates current by its state: 0 and 1 slide items left
 * toward stops[state], 2 and 3 slide them right, and -1 means settled. A horizontal drag sends
 * current out and a neighbouring row in; that row waits in neighbours until current settles and
 * then replaces it. Pointer input is handled only while current is settled.
 */
package app.group;

import app.graphics.BitmapGraphics;
import app.scroll.ScrollList;
import menu.grouplist.GroupConnect;
import game.GameCanvas;
import ui.frame.Widget;

import java.util.Vector;

public class GroupList extends Widget {
   public Vector neighbours = new Vector();
   public Vector rows = new Vector();
   public ScrollList current;
   public byte maxVisible = 6;
   public short rowSpacing;
   public int pressX;
   public int pressY;
   public boolean scrolled;

   public GroupList(int spacing, int x, int y) {
      this.rowSpacing = (short)spacing;
      this.posY = y;
      this.posX = x;
      // Fits six items spaced by spacing plus 90 pixels; with spacing 120 that is 5*120+90 = 690.
      this.width3 = (this.maxVisible - 1) * spacing + 90;
      this.height3 = 119;
   }

   public void addConnect(GroupConnect connect) {
      // Only the first row becomes current; later rows are reached by dragging.
      if (this.rows.isEmpty()) {
         ScrollList row = new ScrollList(this.rowSpacing, this.getMiddleY());
         row.items.addElement(connect);
         this.rows.addElement(row);
         this.current = row;
      } else if (((ScrollList)this.rows.lastElement()).items.size() < this.maxVisible) {
         ((ScrollList)this.rows.lastElement()).items.addElement(connect);
         // A row that reaches six items is laid out at once, which also starts it sliding in with
         // state 1.
         if (((ScrollList)this.rows.lastElement()).items.size() == this.maxVisible) {
            this.layoutLastRow();
         }
      } else {
         // Once the last row is full, a new row is started; it is not laid out until it fills or
         // layoutLastRow is called.
         ScrollList row = new ScrollList(this.rowSpacing, this.getMiddleY());
         row.items.addElement(connect);
         this.rows.addElement(row);
      }

   }

   @Override
   public void onLoaded() {
      for (int index = 0; index < this.rows.size(); ++index) {
         ((ScrollList)this.rows.elementAt(index)).onLoaded();
      }

      // Rows are emptied after the forward, but current and neighbours keep their references.
      this.rows.removeAllElements();
   }

   public void layoutLastRow() {
      ScrollList row = (ScrollList)this.rows.lastElement();
      // Stops are computed once per row, while state is reset to 1 on every call. With six items,
      // spacing 120, item width 84 and screen width 800: spread 600, rowWidth 684, stops -704, 58,
      // 742 and 1484.
      if (row.stops == null) {
         int spread = (row.items.size() - 1) * row.spacing;
         int rowWidth = spread + ((GroupConnect)row.items.firstElement()).getWidth();
         // count is fixed here, so run moves only the items present at layout.
         row.count = (byte)row.items.size();
         // off-screen left, centred left edge, centred right edge, off-screen right
         row.stops = new int[4];
         row.stops[0] = -rowWidth - 20;
         row.stops[1] = (GameCanvas.screenWidth - rowWidth) / 2;
         row.stops[2] = GameCanvas.screenWidth - row.stops[1];
         row.stops[3] = GameCanvas.screenWidth + rowWidth;
         row.setBounds(row.stops[1], row.offset, rowWidth, ((GroupConnect)row.items.firstElement()).getHeight(), 6);
      }

      row.state = 1;
   }

   @Override
   public void paint(BitmapGraphics graphics) {
      if (this.current != null) {
         this.current.position(this.getMiddleX(), this.getMiddleY(), 3);
         this.current.paint(graphics);
      }

   }

   public void run() {
      if (this.current != null) {
         byte state = this.current.state;
         int index;
         GroupConnect item;
         if (state == 0 || state == 1) {
            // endIndex grows by one per call up to count, so items join the slide one by one from
            // the left.
            if (this.current.endIndex < this.current.count) {
               ++this.current.endIndex;
            }

            GroupConnect previous = null;

            for (index = 0; index < this.current.endIndex; ++index) {
               item = (GroupConnect)this.current.items.elementAt(index);
               // The first item heads for stops[state]: off-screen left for state 0, or the
               // centred left edge for state 1. Each later item aims at its left neighbour's
               // current left plus spacing, so the row trails behind it.
               if (previous == null) {
                  this.current.moveLeft(item, this.current.stops[this.current.state], index);
               } else {
                  this.current.moveLeft(item, previous.getLeft() + this.current.spacing, index);
               }

               previous = item;
            }
         } else if (state == 2 || state == 3) {
            // endIndex shrinks by one per call, so items join from the right, the last item first.
            if (this.current.endIndex > 0) {
               --this.current.endIndex;
            }

            GroupConnect next = null;

            for (index = this.current.count - 1; index >= this.current.endIndex; --index) {
               item = (GroupConnect)this.current.items.elementAt(index);
               // The last item heads for stops[state]: the centred right edge for state 2, or
               // off-screen right for state 3. Each earlier item aims at the next item's right
               // minus spacing.
               if (next == null) {
                  this.current.moveRight(item, this.current.stops[this.current.state], index);
               } else {
                  this.current.moveRight(item, next.getRight() - this.current.spacing, index);
               }

               next = item;
            }
         }

         // Once current reports state -1, the waiting row replaces it and neighbours is cleared;
         // with no neighbour, current stays.
         if (this.current.state == -1 && !this.neighbours.isEmpty()) {
            this.current = (ScrollList)this.neighbours.firstElement();
            this.neighbours.removeAllElements();
         }

      }
   }

   public boolean isSettled() {
      // Input is accepted only when current has settled. Before any row exists, nothing is
      // settled.
      return this.current != null && this.current.state == -1;
   }

   @Override
   public void pointerPressed(int x, int y) {
      if (this.isSettled()) {
         this.pressX = x;
         this.pressY = y;
         this.scrolled = false;
         this.current.pointerPressed(x, y);
      }

   }

   @Override
   public void pointerDragged(int x, int y) {
      if (this.isSettled()) {
         if (!this.scrolled) {
            int size = this.current.items.size();

            // Before a scroll starts, items the pointer has moved off lose their pushed look.
            for (int index = 0; index < size; ++index) {
               GroupConnect connect = (GroupConnect)this.current.items.elementAt(index);
               if (!connect.collide(x, y)) {
                  connect.push(false);
               }
            }

            // More than 8 pixels of horizontal travel counts as a scroll. scrolled then stays true
            // until the next press, so one drag changes rows at most once, even when it returns
            // early at the first or last row.
            if (Math.abs(x - this.pressX) > 8) {
               this.scrolled = true;
               int rowIndex;
               if (x < this.pressX) {
                  if (this.rows.indexOf(this.current) == this.rows.size() - 1) {
                     return;
                  }

                  // Dragging left sends current off-screen left and brings the next row in to the
                  // centre; current leaves state -1, so input is ignored until the new row
                  // settles.
                  this.current.state = 0;
                  this.current.stopAll();
                  this.neighbours.removeAllElements();
                  rowIndex = this.rows.indexOf(this.current);
                  ScrollList nextRow = (ScrollList)this.rows.elementAt(rowIndex + 1);
                  nextRow.state = 1;
                  nextRow.stopAll();
                  this.neighbours.addElement(nextRow);
               } else if (x > this.pressX) {
                  if (this.rows.indexOf(this.current) == 0) {
                     return;
                  }

                  // Dragging right mirrors this: current leaves to the right with state 3 and the
                  // previous row enters with state 2.
                  this.current.state = 3;
                  this.current.stopAll();
                  this.neighbours.removeAllElements();
                  rowIndex = this.rows.indexOf(this.current);
                  ScrollList previousRow = (ScrollList)this.rows.elementAt(rowIndex - 1);
                  previousRow.state = 2;
                  previousRow.stopAll();
                  this.neighbours.addElement(previousRow);
               }
            }

            if (this.pressY >= this.current.getTop()) {
               this.current.getBottom();
            }

         }
      }
   }

   @Override
   public void pointerReleased(int x, int y) {
      if (this.isSettled()) {
         // After a scroll, release clears every push instead of selecting; a plain tap is passed
         // to the row.
         if (this.scrolled) {
            int size = this.current.items.size();

            for (int index = 0; index < size; ++index) {
               GroupConnect connect = (GroupConnect)this.current.items.elementAt(index);
               connect.push(false);
            }
         } else {
            this.current.pointerReleased(x, y);
         }

      }
   }
}
