package game.action.spawn;

import battle.RunConnect;
import battle.superaction.BattleRoleConnect;
import battle.superaction.cableend.CableEnd;

import java.util.Vector;

/**
 * Role-bound wait: signals cableEnd once the role stands at (x, y), its site after a walk back. A
 * role that has run away drops the step without signalling.
 */
public class RoleDelayed implements RunConnect {
	public Vector owner;
	public CableEnd cableEnd;
	public BattleRoleConnect role;
	public int x;
	public int y;

	public RoleDelayed(Vector owner, CableEnd cableEnd, BattleRoleConnect role, int x, int y) {
		this.owner = owner;
		this.cableEnd = cableEnd;
		this.role = role;
		this.x = x;
		this.y = y;
	}

	public void run() {
		if (role.isRunAwary()) {
			owner.removeElement(this);
			return;
		}
		if (role.getX() == x && role.getY() == y) {
			if (cableEnd != null) {
				cableEnd.end();
			}
			owner.removeElement(this);
		}
	}
}
