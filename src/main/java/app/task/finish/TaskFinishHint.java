/*
 * A tutorial step shown over a battle map. It points a popup at the map player with id 60. A press
 * inside the popup saves progress, removes the step and passes the press on to the map logic, so
 * the same tap also acts on the map. If that player is not found, init pushes a null screen and
 * ready stays false.
 */
package app.task.finish;

import HD.newhand.connect.NewHandConnect;

import app.graphics.BitmapGraphics;

import game.newhand.NewHandPopup;
import game.newhand.NewHandState;
import d.r.newhand.task.TaskFlow;

import game.battle2.RoleSprite;

import game.Screen2;
import game.ScreenManager;

public class TaskFinishHint implements NewHandConnect {

   public NewHandPopup hintView;
   public RoleSprite task;
   public TaskFinishScene owner;
   public boolean ready;

   public TaskFinishHint(TaskFinishScene owner) {
      this.owner = owner;
   }

   @Override
   public void clear() {
      if(this.hintView != null) {
         this.hintView.onLoaded();
      }

   }

   @Override
   public void pointerReleased(int x, int y) {
      if(this.hintView != null) {
         this.hintView.pointerReleased(x, y);
      }

   }

   @Override
   public void pointerDragged(int x, int y) {}

   @Override
   public void pointerPressed(int x, int y) {
      if(this.hintView != null && this.hintView.contains(x, y)) {
         NewHandState.saveScreen((byte)0, TaskFlow.step);
         this.owner.removeStep(this);
         // The press goes to the map only after the step has removed itself.
         this.owner.battle.mapLogic.onTouchPress(x, y);
      }

      // The popup gets every press, including the one that just removed the step.
      if(this.hintView != null) {
         this.hintView.pointerPressed(x, y);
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
      this.task = this.owner.battle.mapLogic.getPlayerById(60);
      if(this.task != null) {
         // The highlighted area comes from the sprite's pixel position and the size of its
         // avatar's current frame.
         int left = this.task.pixelX;
         int top = this.task.pixelY;
         int width = this.task.avatar.getFrameWidth();
         int height = this.task.avatar.getFrameHeight();
         this.hintView = new NewHandPopup("\u4efb\u52a1\u5df2\u7ecf\u5b8c\u6210\uff0c\u73b0\u5728\u70b9\u51fb\u201c\u4fee\u5973\u201d\uff0c\u4e0e\u4e4b\u5bf9\u8bdd\u8fdb\u5165\u4efb\u52a1\u4e8b\u4ef6\u4ee5\u4ea4\u4ed8\u5f53\u524d\u4efb\u52a1\u3002\u5b8c\u6210\u4efb\u52a1\u53ef\u83b7\u5f97\u5404\u79cd\u4efb\u52a1\u5956\u52b1\uff0c\u662f\u63d0\u5347\u81ea\u8eab\u5404\u9879\u80fd\u529b\u7684\u6377\u5f84\u3002", left, top, width, height, NewHandState.screenWidth, NewHandState.screenHeight);
         this.ready = true;
      } else {
         // When the lookup fails, no popup is made and ready is never set.
         ScreenManager.pushScreen((Screen2)null);
      }

   }
}
