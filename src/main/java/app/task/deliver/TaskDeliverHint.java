/*
 * A tutorial step that points a popup at the reward dialog's confirm widget. When the player
 * releases a touch inside both that widget and the popup, the step saves tutorial progress,
 * removes itself from its scene and passes the release on to the dialog's item panel. init must
 * run before any painting or input: it reads the widget's rectangle and sets ready, and initFinish
 * reports that flag.
 */
package app.task.deliver;

import HD.newhand.connect.NewHandConnect;

import app.graphics.BitmapGraphics;

import ui.frame.Widget;

import app.prop.ui.ItemPanel;

import game.newhand.NewHandPopup;
import game.newhand.NewHandState;
import d.r.newhand.task.TaskFlow;

public class TaskDeliverHint implements NewHandConnect {

   public NewHandPopup hintView;
   public Widget target;
   public TaskDeliverScene owner;
   public boolean ready;

   public TaskDeliverHint(TaskDeliverScene owner) {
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
      // A press reaches the dialog only when it lands inside both the target widget and the popup,
      // so presses elsewhere never reach the dialog underneath.
      if(this.target != null && this.target.contains(x, y)) {
         if(this.hintView != null && this.hintView.contains(x, y)) {
            this.owner.dialog.onPointerPressed(x, y);
         }
      }

      // The popup gets every press, wherever it lands.
      if(this.hintView != null) {
         this.hintView.pointerPressed(x, y);
      }

   }

   @Override
   public void pointerDragged(int x, int y) {}

   @Override
   public void pointerReleased(int x, int y) {
      if(this.target != null && this.target.contains(x, y)) {
         if(this.hintView != null && this.hintView.contains(x, y)) {
            // Progress is saved with the current TaskFlow.step before the step removes itself.
            NewHandState.saveScreen((byte)0, TaskFlow.step);
            this.owner.removeStep(this);
            // The panel gets the release only after this step is removed, so the same tap acts on
            // the dialog; if the panel is null, nothing is forwarded.
            ItemPanel panel = this.owner.dialog.screen;
            if(panel != null) {
               panel.pointerReleased(x, y);
            }
         }
      }

      if(this.hintView != null) {
         this.hintView.pointerReleased(x, y);
      }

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
      // The target is read at init time, not in the constructor. If confirmAction is null,
      // hintView stays null, so paint and the popup calls do nothing, yet ready is still set to
      // true.
      this.target = this.owner.dialog.confirmAction;
      if(this.target != null) {
         int left = this.target.getLeft();
         int top = this.target.getTop();
         int width = this.target.getWidth();
         int height = this.target.getHeight();
         // The popup is given the target's left, top, width and height along with the tutorial
         // screen size.
         this.hintView = new NewHandPopup("\u70b9\u51fb\u201c\u5b8c\u6210\u201d\u6309\u94ae\uff0c\u4ea4\u4ed8\u5f53\u524d\u4efb\u52a1\uff0c\u83b7\u53d6\u4efb\u52a1\u5956\u52b1\uff0c\u6709\u4e9b\u4efb\u52a1\u60a8\u53ef\u4ee5\u9009\u62e9\u6240\u5339\u914d\u6216\u9700\u8981\u7684\u7269\u54c1\u3002", left, top, width, height, NewHandState.screenWidth, NewHandState.screenHeight);
      }

      this.ready = true;
   }
}
