/*
 * A screen that lists the roles in groups as RoleItems in a GroupList centred on a Banner header.
 * onLoaded adds every role and lays out the final row, and onUpdate runs the list's animation.
 * Presses always reach the list, while drags and releases reach it only inside the header.
 * onRemoved passes onLoaded to the list, which clears its rows.
 */
package app.group;

import app.graphics.BitmapGraphics;
import app.prop.ui.Banner;
import game.battle2.RoleSprite;
import game.touch.PathWalker;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;

import java.util.Vector;

public class GroupScreen extends Screen2 {
   public Vector groups;
   public PathWalker callback;
   public Banner header;
   public GroupList list;
   public byte state;

   public GroupScreen(Vector groups, PathWalker callback) {
      this.groups = groups;
      this.callback = callback;
      this.header = new Banner();
      // The list starts at the screen's right edge and mid height; onPaint re-centres it on the
      // header.
      this.list = new GroupList(120, GameCanvas.screenWidth, GameCanvas.screenHeight >> 1);
   }

   @Override
   public void onLoaded() {
      for (int index = 0; index < this.groups.size(); ++index) {
         // Each item gets the groups vector itself as its selection and shares callback, so a
         // selection replaces that vector's contents.
         this.list.addConnect(new RoleItem(this.groups, (RoleSprite)this.groups.elementAt(index), GameCanvas.screenWidth, GameCanvas.screenHeight >> 1, 6, this.callback));
      }

      // Lays out the final, possibly partial row. Full rows were laid out while adding. If groups
      // is empty, there are no rows and nothing is laid out.
      if (!this.groups.isEmpty()) {
         this.list.layoutLastRow();
      }
   }

   @Override
   public void onUpdate() {
      this.list.run();
   }

   @Override
   public void onPointerPressed(int x, int y) {
      this.list.pointerPressed(x, y);
   }

   @Override
   public void onPointerReleased(int x, int y) {
      // The first release only sets state to 1; from then on, a release outside the header calls
      // pushScreen(null).
      if (this.header.contains(x, y)) {
         this.list.pointerReleased(x, y);
      } else if (this.state == 1) {
         ScreenManager.pushScreen(null);
      }

      if (this.state == 0) {
         this.state = 1;
      }

   }

   @Override
   public void onPointerDragged(int x, int y) {
      if (this.header.contains(x, y)) {
         this.list.pointerDragged(x, y);
      }

   }

   @Override
   public void onRemoved() {
      this.list.onLoaded();
   }

   @Override
   public void onPaint(BitmapGraphics graphics) {
      this.header.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      this.header.paint(graphics);
      this.list.position(this.header.getMiddleX(), this.header.getMiddleY(), 3);
      this.list.paint(graphics);
   }
}
