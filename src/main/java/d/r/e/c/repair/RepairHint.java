/*
 * Points the player at the last transfer item of a TaskPanel's list. init finds that item's
 * position, builds a NewHandPopup over it and sets ready. The pointer handlers pass taps that hit
 * both the item and the popup on to the panel. A release that qualifies removes this step from its
 * RepairTask before the panel handles it.
 */
package d.r.e.c.repair;

import HD.newhand.connect.NewHandConnect;

import app.dailytask.TaskPanel;
import app.graphics.BitmapGraphics;
import game.newhand.NewHandPopup;
import game.newhand.NewHandState;
import ui.frame.Widget;

public class RepairHint implements NewHandConnect {
	public RepairHint(RepairTask task){
		this.owner=task;
	}
	public RepairTask owner;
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
		// Targets the last list item. Nothing is set up while the list is empty.
		target=owner.task.itemList.items.isEmpty()?null:(TaskPanel.TransferItem)owner.task.itemList.items.lastElement();
		// With no item, hint stays null and ready stays false, so initFinish reports false and
		// paint draws nothing.
		if(target==null){
			return;
		}
		int l=target.getLeft();
		// 每行高 42，按列表中的位置计算纵坐标
		int t=owner.task.itemList.items.indexOf(target)==-1?0:owner.task.itemList.items.indexOf(target)*42+owner.task.itemList.getTop();
		int w=target.getWidth();
		int h=target.getHeight();
		hint=new NewHandPopup("点击“修女”按钮，"
				+ " 立即传送至“修女”附近。"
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
	public void pointerDragged(int x, int y) {
		
	}
	@Override
	public void pointerPressed(int x, int y) {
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
				owner.removeStep(this);
				owner.task.onPointerReleased(x, y);
			}
		}
		if(hint!=null){
			hint.pointerReleased(x, y);
		}
	}

}
