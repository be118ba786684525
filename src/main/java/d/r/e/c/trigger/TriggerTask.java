/*
 * Wraps a SceneController in a guide screen with one TriggerHint step; when the steps are done,
 * onComplete passes this screen to TaskFlow.finish.
 */
package d.r.e.c.trigger;

import d.r.newhand.NewHandScreen;
import d.r.newhand.task.TaskFlow;
import game.battle2.SceneController;

/**
 * 触发任务流程,主要指和NPC对话的任务.
 */
public class TriggerTask extends NewHandScreen {
	public SceneController task;
	public TriggerTask(SceneController task){
		this.task=task;
		/* 添加指引 */
		TriggerHint hint = new TriggerHint(this);
		
		this.steps.addElement(hint);
	}
	
	@Override
	public void onComplete(){ // 指引完成后的回调
		TaskFlow.finish(this);
	}
}
