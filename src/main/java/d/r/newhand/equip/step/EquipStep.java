package d.r.newhand.equip.step;

import battle2.BattleScene;

import d.r.newhand.NewHandScreen;
import d.r.newhand.equip.EquipFlow;

/**
 * Single-step guide over the battle scene. Finishing it marks the current EquipFlow step done.
 */
public class EquipStep extends NewHandScreen {
    public BattleScene view;

    public EquipStep(BattleScene battleScene) {
        this.view = battleScene;
        this.steps.addElement(new EquipHint(this));
    }

    @Override
    public void onComplete() {
        EquipFlow.finish(this);
    }
}
