/*
 * Guides a tap on the first button of a DialogTask's item container; init reads that button's
 * bounds into a NewHandPopup and sets ready. A press inside both the button and the popup goes to
 * the container. A matching release removes this step from its TalkTask before the dialog handles
 * it. The popup itself receives every press and release.
 */
package d.r.e.c.talk;

import HD.newhand.connect.NewHandConnect;

import app.graphics.BitmapGraphics;
import game.newhand.NewHandPopup;
import game.newhand.NewHandState;
import ui.frame.Widget;

public class TalkHint implements NewHandConnect{
	/** 需要点击的目标按钮 */
	public Widget target;
	public NewHandPopup hint;
	public boolean ready;
	public TalkTask owner;
	public TalkHint(TalkTask owner) {
		this.owner=owner;
	}
	@Override
	public void clear() {
		if(hint!=null){
			hint.onLoaded();
		}
	}

	@Override
	public void init() {
		target=(Widget)owner.task.items.buttons.firstElement();
		int l=target.getLeft();
		int t=target.getTop();
		int w=target.getWidth();
		int h=target.getHeight();
		hint=new NewHandPopup("点击人物上方“对话”功能按钮进入任务信息面板。", l, t, w, h, NewHandState.screenWidth, NewHandState.screenHeight);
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
				owner.task.items.pointerPressed(x, y);
				// The press bypasses the dialog's own handler and goes to the container, and the
				// dialog's pressState is then set to 1 directly.
				owner.task.pressState=1;
			}
		}
		if(hint!=null){
			hint.pointerPressed(x, y);
		}
	}

	@Override
	public void pointerReleased(int x, int y) {
		if(target!=null && target.contains(x, y)){
			if(hint!=null && hint.contains(x, y)){
				owner.removeStep(this);
				owner.task.onPointerReleased(x,y);
			}
		}
		if(hint!=null){
			hint.pointerReleased(x, y);
		}
	}

}
