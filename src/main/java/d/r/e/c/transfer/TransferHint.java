/*
 * Highlights a TaskPanel's transferButton with a NewHandPopup whose text and bounds are set in
 * init, which also sets ready. Taps that fall inside both the button and the popup are forwarded
 * to the panel. A matching release first removes this step from its TransferTask and then lets the
 * panel handle it.
 */
package d.r.e.c.transfer;

import HD.newhand.connect.NewHandConnect;

import app.graphics.BitmapGraphics;
import game.newhand.NewHandPopup;
import game.newhand.NewHandState;
import ui.frame.Widget;

public class TransferHint implements NewHandConnect {
	public TransferHint(TransferTask task){
		this.owner=task;
	}
	public TransferTask owner;
	public Widget target;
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
		target=owner.task.transferButton;
		int l=target.getLeft();
		int t=target.getTop();
		int w=target.getWidth();
		int h=target.getHeight();
		hint=new NewHandPopup("点击面板中的“传送”选项，能直接传送到“任务交付人”或者“任务目标”附近。"
				+ "有些“任务目标”可能会在任务点周围游荡，请耐心寻找。"
				, l, t, w, h, NewHandState.screenWidth, NewHandState.screenHeight);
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
		// Both checks must pass: a press on the button outside the popup, or inside the popup but
		// off the button, never reaches the panel.
		if(target!=null && target.contains(x, y)){
			if(hint!=null && hint.contains(x, y)){
				owner.task.onPointerPressed(x,y );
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
				/* 点击传送按钮 */
				owner.removeStep(this);
				owner.task.onPointerReleased(x, y);
			}
		}
		if(hint!=null){
			hint.pointerReleased(x, y);
		}
	}

}
