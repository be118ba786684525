/*
 * Wraps a TaskPanel in a guide screen whose single step is a TransferHint, and reports itself to
 * TaskFlow.finish when done.
 */
package d.r.e.c.transfer;

import app.dailytask.TaskPanel;
import d.r.newhand.NewHandScreen;
import d.r.newhand.task.TaskFlow;

public class TransferTask extends NewHandScreen {
	public TransferTask(TaskPanel task){
		this.task=task;
		/* 添加指引 */
		TransferHint hint=new TransferHint(this);
		this.steps.addElement(hint);
	}
	public TaskPanel task;

	@Override
	public void onComplete(){ // 指引完成后的回调
		TaskFlow.finish(this);
	}
	
}
