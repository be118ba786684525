/*
 * Drives an effect while pinning it at an offset from a battle role, for lifetime ticks. It then
 * ends cableEnd and leaves owner.
 */
package app.battle.action.spawn;

import battle.RunConnect;
import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;
import battle.superaction.cableend.CableEnd;

import java.util.Vector;

public class EffectFollowTimed implements RunConnect {
	public Vector owner;
	public CableEnd cableEnd;
	public EffectConnect effect;
	public BattleRoleConnect cable;
	public int x;
	public int y;
	public int lifetime;
	public int tick;

	public EffectFollowTimed(Vector owner, CableEnd cableEnd, EffectConnect effect,
			BattleRoleConnect cable, int x, int y, int lifetime) {
		this.owner = owner;
		this.cableEnd = cableEnd;
		this.effect = effect;
		this.cable = cable;
		this.x = x;
		this.y = y;
		this.lifetime = lifetime;
		effect.setX(cable.getX() + x);
		effect.setY(cable.getY() + y);
	}

	public void run() {
		// The effect's own run is advanced before it is repositioned, so any movement the effect
		// makes by itself is overwritten by the role-relative position on the same tick.
		effect.run();
		effect.setX(cable.getX() + x);
		effect.setY(cable.getY() + y);
		tick++;
		// With lifetime 1, the first run both positions the effect and ends it.
		if (tick >= lifetime) {
			if (cableEnd != null) {
				cableEnd.end();
			}
			owner.removeElement(this);
		}
	}
}
