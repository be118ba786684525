/*
 * A tutorial step that looks for the first map connection of type 14. It converts that object's
 * tile to a screen rectangle, stops map touch input, clears the map logic's dialog state, resets
 * the fight pad if there is one, and shows a popup over the rectangle. Any release goes to the
 * popup, and then the step removes itself. If no such object exists, init pushes a null screen and
 * ready stays false.
 */
package app.transfer.hint;

import HD.newhand.connect.NewHandConnect;

import Object.ShowConnect;

import app.graphics.BitmapGraphics;

import ui.rocker.RockerPad;

import game.newhand.NewHandPopup;
import game.newhand.NewHandState;

import java.util.Enumeration;

import game.Screen2;
import game.ScreenManager;

public class TeleportHint implements NewHandConnect {

   public TeleportScene owner;
   public NewHandPopup hintView;
   public boolean ready;

   public TeleportHint(TeleportScene owner) {
      this.owner = owner;
   }

   @Override
   public void clear() {
      if(this.hintView != null) {
         this.hintView.onLoaded();
      }

   }

   @Override
   public void pointerPressed(int x, int y) {
      if(this.hintView != null) {
         this.hintView.pointerPressed(x, y);
      }

   }

   @Override
   public void pointerDragged(int x, int y) {}

   @Override
   public void pointerReleased(int x, int y) {
      if(this.hintView != null) {
         this.hintView.pointerReleased(x, y);
      }

      // The step is removed on every release, wherever it lands, after the popup has handled it.
      this.owner.removeStep(this);
   }

   @Override
   public boolean initFinish() {
      return this.ready;
   }

   @Override
   public void paint(BitmapGraphics g) {
      if(this.hintView != null) {
         this.hintView.paint(g);
      }

   }

   @Override
   public void init() {
      Enumeration objects = this.owner.game.map.connects.elements();
      int left = 0;
      int top = 0;
      int width = 0;
      int height = 0;
      // 查找第一个类型为14的地图对象（传送阵），换算出它在屏幕上的区域
      while(objects.hasMoreElements()) {
         ShowConnect connect = (ShowConnect)objects.nextElement();
         if(connect.getType() == 14) {
            // Worked example: object column 10 with viewStartCol 2 gives (10 - 2 - 3) * 48 - 8 =
            // 232. Object row 10 with viewStartRow 2 gives 5 * 48 - 56 = 184.
            left = (connect.getObjCol() - this.owner.game.map.viewStartCol - 3) * 48 - 8;
            top = (connect.getObjRow() - this.owner.game.map.viewStartRow - 3) * 48 - 56;
            width = 64;
            height = 64;
            break;
         }
      }

      // width and height stay 0 only when the loop found no type-14 object.
      if(width != 0 && height != 0) {
         // Map input is stopped and reset before the popup appears.
         this.owner.game.mapLogic.stopTouch();
         this.owner.game.mapLogic.clearDialogState();
         RockerPad pad = this.owner.game.mapLogic.fightPanel;
         if(pad != null) {
            pad.reset();
         }

         this.hintView = new NewHandPopup("\u8fd9\u4e2a\u4e1c\u897f\u53eb\u505a\u201c\u4f20\u9001\u9635\u201d\uff0c\u201c\u4f20\u9001\u9635\u201d\u6709\u5f88\u591a\uff0c\u53bb\u5f80\u5404\u4e2a\u4e0d\u540c\u7684\u5730\u70b9\uff0c\u662f\u5feb\u901f\u5230\u8fbe\u76ee\u7684\u5730\u7684\u4fbf\u6377\u9014\u5f84\uff0c\u4e5f\u53ef\u4ee5\u662f\u8fdb\u5165\u4e00\u4e9b\u5f02\u5e38\u7a7a\u95f4\u7684\u5165\u53e3\u3002", left, top, width, height, NewHandState.screenWidth, NewHandState.screenHeight);
         this.ready = true;
      } else {
         // With no object found, the step is never marked ready.
         ScreenManager.pushScreen((Screen2)null);
      }

   }
}
