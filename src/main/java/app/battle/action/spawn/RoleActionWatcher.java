/*
 * Waits until a battle role's current act equals act. It then ends cableEnd if set and removes
 * itself from owner, with no time limit.
 */
package app.battle.action.spawn;

import battle.RunConnect;
import battle.superaction.BattleRoleConnect;
import battle.superaction.cableend.CableEnd;

import java.util.Vector;

public class RoleActionWatcher implements RunConnect {
	public Vector owner;
	public CableEnd cableEnd;
	public BattleRoleConnect cable;
	public int act;

	public RoleActionWatcher(Vector owner, CableEnd cableEnd, BattleRoleConnect cable, int act) {
		this.owner = owner;
		this.cableEnd = cableEnd;
		this.cable = cable;
		this.act = act;
	}

	public void run() {
		if (cable.getAct() == act) {
			if (cableEnd != null) {
				cableEnd.end();
			}
			owner.removeElement(this);
		}
	}
}
