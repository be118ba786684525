/*
 * Tutorial screen over a BattleScene. It registers one TaskFinishHint as its only step and passes
 * itself to TaskFlow.finish on completion.
 */
package app.task.finish;

import battle2.BattleScene;

import d.r.newhand.NewHandScreen;
import d.r.newhand.task.TaskFlow;

public class TaskFinishScene extends NewHandScreen {

   public BattleScene battle;

   public TaskFinishScene(BattleScene battle) {
      this.battle = battle;
      TaskFinishHint hint = new TaskFinishHint(this);
      this.steps.addElement(hint);
   }

   @Override
   public void onComplete() {
      TaskFlow.finish(this);
   }
}
