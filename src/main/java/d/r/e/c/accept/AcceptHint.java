/*
 * Guides the player through one tap on the reward dialog's accept widget. init copies that
 * widget's bounds into a NewHandPopup, and the pointer handlers forward a press or release to the
 * dialog only when it lands inside both the widget and the popup. A release that qualifies passes
 * TaskFlow.step to NewHandState.saveScreen, removes this step from its AcceptTask and hands the
 * release to the dialog's screen panel.
 */
package d.r.e.c.accept;

import HD.newhand.connect.NewHandConnect;

import app.graphics.BitmapGraphics;
import app.prop.ui.ItemPanel;
import d.r.newhand.task.TaskFlow;
import game.newhand.NewHandPopup;
import game.newhand.NewHandState;
import ui.frame.Widget;

public class AcceptHint implements NewHandConnect {
	public AcceptHint(AcceptTask owner){
		this.owner=owner;
	}
	public AcceptTask owner;
	public Widget target;
	public NewHandPopup hint;
	/**
	 * Set only at the end of init and reported by initFinish.
	 */
	public boolean ready;
	@Override
	public void clear() {
		if(hint!=null){
			hint.onLoaded();
		}
	}
	@Override
	public void init() {
		target=owner.task.acceptAction;
		int l=target.getLeft();
		int t=target.getTop();
		int w=target.getWidth();
		int h=target.getHeight();
		hint=new NewHandPopup("点击右上方“接受”功能按钮接取任务。", l, t, w, h, NewHandState.screenWidth, NewHandState.screenHeight);
		ready=true;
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
	public void pointerDragged(int x, int y) {}
	@Override
	public void pointerPressed(int x, int y) {
		if(target!=null && target.contains(x, y)){
			if(hint!=null && hint.contains(x, y)){
				owner.task.onPointerPressed(x, y);
				
			}
		}
		// The popup sees every press, forwarded or not.
		if(hint!=null){
			hint.pointerPressed(x, y);
		}
	}
	@Override
	public void pointerReleased(int x, int y) {
		if(target!=null && target.contains(x, y)){
			if(hint!=null && hint.contains(x, y)){
				NewHandState.saveScreen((byte)0, TaskFlow.step);
				owner.removeStep(this);
				ItemPanel p=owner.task.screen;
				if(p!=null){
					p.pointerReleased(x, y);
				}
			}
		}
		if(hint!=null){
			hint.pointerReleased(x, y);
		}
	}
}
