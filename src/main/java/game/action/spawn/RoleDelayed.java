package game.action.spawn;

import battle.RunConnect;
import battle.superaction.BattleRoleConnect;
import battle.superaction.cableend.CableEnd;

import java.util.Vector;

/**
 * Role-bound delay: signals cableEnd after wait plus duration ticks. A role that has run away
 * drops the step without signalling.
 */
public class RoleDelayed implements RunConnect {
	public Vector owner;
	public CableEnd cableEnd;
	public BattleRoleConnect role;
	public int wait;
	public int duration;
	public int tick;

	public RoleDelayed(Vector owner, CableEnd cableEnd, BattleRoleConnect role, int wait, int duration) {
		this.owner = owner;
		this.cableEnd = cableEnd;
		this.role = role;
		this.wait = wait;
		this.duration = duration;
	}

	public void run() {
		if (role.isRunAwary()) {
			owner.removeElement(this);
			return;
		}
		tick++;
		if (tick >= wait + duration) {
			if (cableEnd != null) {
				cableEnd.end();
			}
			owner.removeElement(this);
		}
	}
}
