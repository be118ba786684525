/*
 * Moves an effect by a fixed step along one angle on every tick, for lifetime ticks, and then
 * removes the task from owner.
 */
package app.battle.action.spawn;

import battle.RunConnect;
import battle.effect.EffectConnect;
import math.trig.Trig;

import java.util.Vector;

public class EffectDrift implements RunConnect {
	public Vector owner;
	public EffectConnect effect;
	public int angle;
	public int speed;
	public int lifetime;
	public int tick;

	public EffectDrift(Vector owner, EffectConnect effect, int angle, int speed, int lifetime) {
		this.owner = owner;
		this.effect = effect;
		this.angle = angle;
		this.speed = speed;
		this.lifetime = lifetime;
	}

	public void run() {
		// The step is subtracted, which is the negation of what RoleDrift adds for the same angle
		// and speed.
		effect.setX(effect.getX() - Trig.cosScaled(angle, speed));
		effect.setY(effect.getY() - Trig.sinScaled(angle, speed));
		tick++;
		if (tick >= lifetime) {
			owner.removeElement(this);
		}
	}
}
