/*
 * Runs several action queues side by side: the constructor points each queue's owner at this
 * effect's children vector, and start() appends every queue to that vector in array order.
 */
package battle.action2;

import battle.action.ActionQueue;

import java.util.Vector;

/**
 * 效果组合
 */
public class EffectArrayAction extends BaseEffect {

    public ActionQueue[] effects;

    /**
     *
     * @param children
     * @param effects
     */
    public EffectArrayAction(Vector children, ActionQueue[] effects) {
        super(children);

        for (int i = 0; i < effects.length; i++) {
            effects[i].owner = this.children;
        }

        this.effects = effects;
    }

    @Override
    public void start() {
        for (int i = 0; i < effects.length; i++) {
            children.addElement(effects[i]);
        }
    }

}
