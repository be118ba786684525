/*
 * Wraps a DialogTask in a guide screen holding one TalkHint step; completion is reported to
 * TaskFlow.finish.
 */
package d.r.e.c.talk;

import app.npc.menu.DialogTask;
import d.r.newhand.NewHandScreen;
import d.r.newhand.task.TaskFlow;

/**
 * 点击对话引导
 */
public class TalkTask extends NewHandScreen {
	public DialogTask task;
	public TalkTask(DialogTask task){
		this.task=task;
		TalkHint hint=new TalkHint(this);
		steps.addElement(hint);
		
	}
	@Override
	public void onComplete(){
		TaskFlow.finish(this);
	}

}
