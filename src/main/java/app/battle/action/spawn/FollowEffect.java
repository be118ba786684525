/*
 * Drives an effect and pins it at an offset from a battle role until the pinned position equals
 * (tx, ty). The task then ends cableEnd and removes itself from runList.
 */
package app.battle.action.spawn;

import battle.RunConnect;
import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;
import battle.superaction.cableend.CableEnd;

import java.util.Vector;

public class FollowEffect implements RunConnect {
	public Vector runList;
	public CableEnd cableEnd;
	public EffectConnect effect;
	public BattleRoleConnect cable;
	public int x;
	public int y;
	public int tx;
	public int ty;

	public FollowEffect(Vector runList, CableEnd cableEnd, EffectConnect effect,
			BattleRoleConnect cable, int x, int y, int tx, int ty) {
		this.runList = runList;
		this.cableEnd = cableEnd;
		this.effect = effect;
		this.cable = cable;
		this.x = x;
		this.y = y;

		this.tx = tx;
		this.ty = ty;
		effect.setX(cable.getX() + x);
		effect.setY(cable.getY() + y);

	}

	public void run() {
		effect.run();
		effect.setX(cable.getX() + x);
		effect.setY(cable.getY() + y);
		// The effect's position is always the role's position plus (x, y), so this check holds
		// only when the role reaches (tx - x, ty - y). For example, with x=5 and tx=105, the
		// role's x must be 100.
		if (effect.getX() == tx && effect.getY() == ty) {
			if (cableEnd != null) {
				cableEnd.end();
			}
			runList.removeElement(this);
		}
	}
}
