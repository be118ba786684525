/*
 * Tutorial screen for delivering a task: it holds a RewardDialog, registers one TaskDeliverHint as
 * its step, and passes itself to TaskFlow.finish on completion.
 */
package app.task.deliver;

import app.dailytask.RewardDialog;

import d.r.newhand.NewHandScreen;
import d.r.newhand.task.TaskFlow;

public class TaskDeliverScene extends NewHandScreen {

   public RewardDialog dialog;

   public TaskDeliverScene(RewardDialog dialog) {
      this.dialog = dialog;
      TaskDeliverHint hint = new TaskDeliverHint(this);
      this.steps.addElement(hint);
   }

   @Override
   public void onComplete() {
      TaskFlow.finish(this);
   }
}
