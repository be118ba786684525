/*
 * On every tick, checks whether the effect has ended. On the first tick that it has, the task ends
 * cableEnd if one is set and removes itself from owner.
 */
package app.battle.action.spawn;

import battle.RunConnect;
import battle.effect.EffectConnect;
import battle.superaction.cableend.CableEnd;

import java.util.Vector;

public class EffectEndWatcher implements RunConnect {
	public Vector owner;
	public CableEnd cableEnd;
	public EffectConnect effect;

	public EffectEndWatcher(Vector owner, CableEnd cableEnd, EffectConnect effect) {
		this.owner = owner;
		this.cableEnd = cableEnd;
		this.effect = effect;
	}

	public void run() {
		if (effect.isEnd()) {
			if (cableEnd != null) {
				cableEnd.end();
			}
			owner.removeElement(this);
		}
	}
}
