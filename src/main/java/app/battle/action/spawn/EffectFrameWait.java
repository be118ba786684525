/*
 * Waits for an effect to show one exact frame number, then ends cableEnd and leaves owner.
 */
package app.battle.action.spawn;

import battle.RunConnect;
import battle.effect.EffectConnect;
import battle.superaction.cableend.CableEnd;

import java.util.Vector;

public class EffectFrameWait implements RunConnect {
	public Vector owner;
	public CableEnd cableEnd;
	public EffectConnect effect;
	public byte targetFrame;

	public EffectFrameWait(Vector owner, CableEnd cableEnd, EffectConnect effect, byte targetFrame) {
		this.owner = owner;
		this.cableEnd = cableEnd;
		this.effect = effect;
		this.targetFrame = targetFrame;
	}

	public void run() {
		System.out.println(this.targetFrame + " effect.geFrame() " + effect.getFrame());
		// The match must be exact. If the effect's frame steps past targetFrame without landing on
		// it, the task stays in owner. Because targetFrame is a byte, only frames from -128 to 127
		// can match.
		if (effect.getFrame() == targetFrame) {
			if (cableEnd != null) {
				cableEnd.end();
			}
			owner.removeElement(this);
		}
	}
}
