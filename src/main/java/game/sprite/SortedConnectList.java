/*
 * Keeps ShowConnect items in a Vector ordered by getmaxy through a binary-search insertion, and
 * paintAll paints them in that order, so items with larger getmaxy are drawn later.
 */
package game.sprite;

import Object.ShowConnect;
import app.graphics.BitmapGraphics;
import game.battle2.RoleSprite;

import java.util.Enumeration;
import java.util.Vector;

public class SortedConnectList {

   public Vector items = new Vector();

   public void paintAll(BitmapGraphics g) {
      Enumeration elements = this.items.elements();

      while(elements.hasMoreElements()) {
         ((ShowConnect)elements.nextElement()).paint(g);
      }

   }

   /** Inserts the sprite keeping the list ordered by max y (role sprites with equal y by objY). */
   public void addSorted(ShowConnect sprite) {
      if (this.items.isEmpty()) {
         this.items.addElement(sprite);
      } else {
         int mid = 0;
         boolean insertBefore = false;
         int low = 0;
         int high = this.items.size() - 1;

         ShowConnect object;
         while (low <= high) {
            // Parsed as (low + high) >> 1, because + binds tighter than >>.
            mid = low + high >> 1;
            object = (ShowConnect) this.items.elementAt(mid);
            // An item with equal maxy goes after the existing ones unless both have type -41, when
            // objY breaks the tie; inserting maxy 50 into [40, 50, 60] ends with insertion at
            // index 2, after the 50. Items of type -41 must be RoleSprite instances for the cast.
            if (sprite.getmaxy() < object.getmaxy() ||
                    sprite.getmaxy() == object.getmaxy() && sprite.getType() == -41 && object.getType() == -41
                            && ((RoleSprite) sprite).objY < ((RoleSprite) object).objY) {
               high = mid - 1;
               insertBefore = true;
            } else {
               low = mid + 1;
               insertBefore = false;
            }
         }

         // mid is the last slot probed, and the last comparison decides whether the new item goes
         // at it or just after it.
         if (insertBefore) {
            this.items.insertElementAt(sprite, mid);
         } else {
            this.items.insertElementAt(sprite, mid + 1);
         }

      }
   }
}
