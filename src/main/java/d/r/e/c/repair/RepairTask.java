/*
 * Wraps a TaskPanel in a guide screen with a single RepairHint step and reports itself to
 * TaskFlow.finish on completion.
 */
package d.r.e.c.repair;

import app.dailytask.TaskPanel;
import d.r.newhand.NewHandScreen;
import d.r.newhand.task.TaskFlow;

public class RepairTask extends NewHandScreen{
	public RepairTask(TaskPanel task){
		this.task=task;
		RepairHint hint = new RepairHint(this);
		this.steps.addElement(hint);
	}
	
	public TaskPanel task;

	@Override
	public void onComplete(){ // 指引完成后的回调
		TaskFlow.finish(this);
	}
}
