package app.action.step;

import battle.RunConnect;
import battle.effect.EffectConnect;

import java.util.Vector;

/**
 * Last step of an approach: it takes the run effect out of the run list and the effect list, then
 * leaves its owner list. It runs once.
 */
public class ApproachTrack implements RunConnect {
	public Vector owner;
	public Vector runs;
	public Vector effects;
	public EffectConnect effect;

	public ApproachTrack(Vector owner, Vector runs, Vector effects, EffectConnect effect) {
		this.owner = owner;
		this.runs = runs;
		this.effects = effects;
		this.effect = effect;
	}

	public void run() {
		runs.removeElement(effect);
		effects.removeElement(effect);
		owner.removeElement(this);
	}
}
