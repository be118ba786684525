/*
 * Stores an effect pair, an offset and a lifetime until the cable completes, then queues an
 * EffectAttachTimed built from them.
 */
package game.action.track;

import app.battle.action.spawn.EffectAttachTimed;
import battle.effect.EffectConnect;
import battle.superaction.cableend.CableEnd;

import java.util.Vector;

/**
 * Cable end that pins effect to other for lifetime ticks when it fires.
 */
public class EffectPairEnd implements CableEnd {
	public Vector runList;
	public EffectConnect effect;
	public EffectConnect other;
	public int offsetX;
	public int offsetY;
	public int lifetime;

	public EffectPairEnd(Vector runList, EffectConnect effect, EffectConnect other, int offsetX, int offsetY, int lifetime) {
		this.runList = runList;
		this.effect = effect;
		this.other = other;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.lifetime = lifetime;
	}

	/**
	 * Each call queues a fresh action, so ending twice attaches twice; runList is also passed in
	 * as the new action's own list.
	 */
	public void end() {
		this.runList.addElement(new EffectAttachTimed(this.runList, this.effect, this.other, this.offsetX, this.offsetY, this.lifetime));
	}
}
