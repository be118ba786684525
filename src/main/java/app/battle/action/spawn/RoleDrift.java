/*
 * Moves a battle role by a fixed step along one angle for a set number of ticks, then removes the
 * task from owner.
 */
package app.battle.action.spawn;

import battle.RunConnect;
import battle.superaction.BattleRoleConnect;
import math.trig.Trig;

import java.util.Vector;

public class RoleDrift implements RunConnect {
	public Vector owner;
	public BattleRoleConnect role;
	public int angle;
	public int speed;
	public int lifetime;
	public int tick;

	public RoleDrift(Vector owner, BattleRoleConnect role, int angle, int speed, int lifetime) {
		this.owner = owner;
		this.role = role;
		this.angle = angle;
		this.speed = speed;
		this.lifetime = lifetime;
	}

	public void run() {
		// The step is added here, while EffectDrift subtracts it.
		role.setX(role.getX() + Trig.cosScaled(angle, speed));
		role.setY(role.getY() + Trig.sinScaled(angle, speed));
		tick++;
		// The strict comparison gives lifetime + 1 moves. With lifetime 3, the role moves on ticks
		// 1 to 4, which is one more move than EffectDrift makes for the same value.
		if (tick > lifetime) {
			owner.removeElement(this);
		}
	}
}
