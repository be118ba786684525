/*
 * Marks a role sprite in the scene with a NewHandPopup and completes on the first press inside
 * that popup. init looks the sprite up in the SceneController and sizes the popup from the
 * sprite's pixel position and its avatar frame.
 */
package d.r.e.c.trigger;

import HD.newhand.connect.NewHandConnect;

import app.graphics.BitmapGraphics;
import d.r.newhand.task.TaskFlow;
import game.ScreenManager;
import game.battle2.RoleSprite;
import game.newhand.NewHandPopup;
import game.newhand.NewHandState;

public class TriggerHint implements NewHandConnect{
	public TriggerHint(TriggerTask task){
		this.owner=task;
	}
	public TriggerTask owner;
	public RoleSprite target;
	public NewHandPopup hint;
	public boolean ready;
	@Override
	public void clear() {
		if(hint!=null){
			hint.onLoaded();
		}
	}
	@Override
	public void init() {
		target=owner.task.getPlayerById(61);
		if(target==null){
			// With no sprite, the popup is never built and ready stays false.
			ScreenManager.pushScreen(null);
		}else{
			int l=target.pixelX;
			int t=target.pixelY;
			int w=target.avatar.getFrameWidth();
			int h=target.avatar.getFrameHeight();
			hint=new NewHandPopup("点击“修女”，触发任务对话事件。", l, t, w, h, NewHandState.screenWidth, NewHandState.screenHeight);
			ready=true;
		}
		
	}
	@Override
	public boolean initFinish() {
		return ready;
	}
	@Override
	public void paint(BitmapGraphics g) {
		if(hint!=null){
			hint.paint(g);
		}
	}
	@Override
	public void pointerDragged(int x, int y) {
		
	}
	@Override
	public void pointerPressed(int x, int y) {
		/* 使用模拟点击 */
		if(hint!=null && hint.contains(x,y)){
			NewHandState.saveScreen((byte)0, TaskFlow.step);
			
			owner.removeStep(this);
			owner.task.onTouchPress(x,y);
		}
		if(hint!=null){
			hint.pointerPressed(x, y);
		}
	}
	@Override
	public void pointerReleased(int x, int y) {
		if(hint!=null){
			hint.pointerReleased(x, y);
		}
	}
}
