/*
 * Wraps several existing action queues into one by handing them all to a single EffectArrayAction.
 */
package battle.action;

import java.util.Vector;

import battle.action2.EffectArrayAction;

public class GroupAction extends ActionQueue {
	public GroupAction(Vector fxSeq, ActionQueue[] actions) {
		super(fxSeq);
		this.pendingEffects.addElement(new EffectArrayAction(
				this.pendingEffects, actions));
	}

	@Override
	public int getKind() {
		return 46;
	}
}
