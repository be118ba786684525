package app.action.spawn;

import battle.RunConnect;
import battle.superaction.BattleRoleConnect;
import battle.superaction.cableend.CableEnd;

import java.util.Vector;

/**
 * Puts a role down at (x, y) on its first run, signals cableEnd if one is given, and leaves its
 * owner list, so the next step of a chain starts from there.
 */
public class RoleSpawnEffect implements RunConnect {
	public Vector owner;
	public CableEnd cableEnd;
	public BattleRoleConnect role;
	public int x;
	public int y;

	public RoleSpawnEffect(Vector owner, CableEnd cableEnd, BattleRoleConnect role, int x, int y) {
		this.owner = owner;
		this.cableEnd = cableEnd;
		this.role = role;
		this.x = x;
		this.y = y;
	}

	public void run() {
		role.setX(x);
		role.setY(y);
		if (cableEnd != null) {
			cableEnd.end();
		}
		owner.removeElement(this);
	}
}
