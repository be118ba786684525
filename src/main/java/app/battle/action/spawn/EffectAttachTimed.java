/*
 * Keeps one effect at a fixed offset from another effect for a set number of ticks, then drops out
 * of owner. Each run re-reads the position of cable, so the attached effect follows it as it
 * moves.
 */
package app.battle.action.spawn;

import battle.RunConnect;
import battle.effect.EffectConnect;

import java.util.Vector;

public class EffectAttachTimed implements RunConnect {
	public Vector owner;
	public EffectConnect effect;
	public EffectConnect cable;
	public int offsetX;
	public int offsetY;
	public int lifetime;
	public int tick;

	public EffectAttachTimed(Vector owner, EffectConnect effect, EffectConnect cable,
			int offsetX, int offsetY, int lifetime) {
		this.owner = owner;
		this.effect = effect;
		this.cable = cable;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.lifetime = lifetime;
		// The effect is placed here so that it already sits at the offset before the first run
		// call.
		effect.setX(cable.getX() + offsetX);
		effect.setY(cable.getY() + offsetY);
	}

	public void run() {
		effect.setX(cable.getX() + offsetX);
		effect.setY(cable.getY() + offsetY);
		tick++;
		// The count starts at zero. With lifetime 3, the third run removes the task, and a
		// lifetime of zero or less still ends after one run.
		if (tick >= lifetime) {
			owner.removeElement(this);
		}
	}
}
