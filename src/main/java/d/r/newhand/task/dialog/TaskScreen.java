/*
 * Task tutorial screen over a battle scene. The intro dialog runs first, then the hint on a map
 * role. When both have been removed, TaskFlow.finish takes the screen off.
 */
package d.r.newhand.task.dialog;

import battle2.BattleScene;

import d.r.newhand.NewHandScreen;
import d.r.newhand.task.TaskFlow;

public class TaskScreen extends NewHandScreen {
    public BattleScene view;

    public TaskScreen(BattleScene battleScene) {
        this.view = battleScene;
        this.steps.addElement(new TaskPanel(this));
        this.steps.addElement(new TaskStartHint(this));
    }

    @Override
    public void onComplete() {
        TaskFlow.finish(this);
    }
}
