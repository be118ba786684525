/*
 * Tutorial screen over a RuneMenu holding one TaskHint. On completion it reports to EquipFlow, not
 * TaskFlow, so it belongs to the equipment sequence.
 */
package d.r.newhand.equip.task;

import app.career.ui.RuneMenu;

import d.r.newhand.NewHandScreen;
import d.r.newhand.equip.EquipFlow;

public class TaskStep extends NewHandScreen {
    public RuneMenu view;

    public TaskStep(RuneMenu runeMenu) {
        this.view = runeMenu;
        this.steps.addElement(new TaskHint(this));
    }

    @Override
    public void onComplete() {
        EquipFlow.finish(this);
    }
}
