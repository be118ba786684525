/*
 * When activated, appends the held effect to the shared actions vector; run stays the inherited
 * no-op, so nothing happens per tick.
 */
package app.action;

import battle.effect.EffectConnect;

import java.util.Vector;

public class AddEffectAction extends BaseAction {

    public Vector actions;
    public EffectConnect effect;

    public AddEffectAction(Vector actions, EffectConnect effect) {
        this.actions = actions;
        this.effect = effect;
    }

    @Override
    public void activate() {
        actions.addElement(effect);
    }
}
