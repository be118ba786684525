/*
 * Waits until an effect reports that it has ended, then counts delay more ticks before ending
 * cableEnd and leaving owner.
 */
package app.battle.action.spawn;

import battle.RunConnect;
import battle.effect.EffectConnect;
import battle.superaction.cableend.CableEnd;

import java.util.Vector;

public class EffectEndDelay implements RunConnect {
	public Vector owner;
	public CableEnd cableEnd;
	public int delay;
	public EffectConnect effect;
	public int tick;
	public boolean ended;

	public EffectEndDelay(Vector owner, CableEnd cableEnd, int delay, EffectConnect effect) {
		this.owner = owner;
		this.cableEnd = cableEnd;
		this.delay = delay;
		this.effect = effect;
	}

	public void run() {
		if (effect.isEnd()) {
			// The ended flag latches, so the countdown keeps going even if isEnd later returns
			// false. With delay 2, the run that first sees the end counts 1, and the next run ends
			// the task.
			ended = true;
		}
		if (ended) {
			tick++;
			if (tick >= delay) {
				if (cableEnd != null) {
					cableEnd.end();
				}
				owner.removeElement(this);
			}
		}
	}
}
