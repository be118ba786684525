/*
 * Wraps a RewardDialog in a guide screen whose only step is an AcceptHint; onComplete then reports
 * this screen to TaskFlow.finish.
 */
package d.r.e.c.accept;

import app.dailytask.RewardDialog;
import d.r.newhand.NewHandScreen;
import d.r.newhand.task.TaskFlow;

/**
 * 接受按钮
 */
public class AcceptTask extends NewHandScreen {
	public RewardDialog task;
	public AcceptTask(RewardDialog task){
		this.task=task;
		AcceptHint hint=new AcceptHint(this);
		steps.addElement(hint);
	}
	@Override
	public void onComplete(){ // 指引完成后的回调
		TaskFlow.finish(this);
	}
}
