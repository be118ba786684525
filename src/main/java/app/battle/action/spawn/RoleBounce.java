/*
 * Moves a battle role by a fixed step once every interval ticks, for maxCount steps, then ends
 * cableEnd and leaves owner.
 */
package app.battle.action.spawn;

import battle.RunConnect;
import battle.superaction.BattleRoleConnect;
import battle.superaction.cableend.CableEnd;
import math.trig.Trig;

import java.util.Vector;

public class RoleBounce implements RunConnect {
	public int tick;
	public int count;
	public Vector owner;
	public CableEnd cableEnd;
	public int interval;
	public BattleRoleConnect role;
	public byte maxCount;
	public int angle;
	public int speed;
	public byte moveX;
	public byte moveY;

	public RoleBounce(Vector owner, CableEnd cableEnd, BattleRoleConnect role, int interval,
			int maxCount, int speed) {
		this.owner = owner;
		this.cableEnd = cableEnd;
		this.interval = interval;
		this.role = role;
		this.maxCount = (byte) maxCount;
		// The angle from the role's site to its current position is computed once, at
		// construction. Only the absolute sizes of the x and y parts are kept, so each step always
		// lowers both coordinates, whatever the angle.
		angle = Trig.angleBetween(role.getXSite(), role.getYSite(), role.getX(), role.getY());
		this.speed = speed;
		moveX = (byte) Math.abs(Trig.cosScaled(angle, speed));
		moveY = (byte) Math.abs(Trig.sinScaled(angle, this.speed));
	}

	public void run() {
		tick++;
		// The tick counter resets after each step. With interval 3 and maxCount 2, the role moves
		// on ticks 3 and 6, and the task ends on tick 6.
		if (tick >= interval) {
			role.setX(role.getX() - moveX);
			role.setY(role.getY() - moveY);
			tick = 0;
			count++;
			if (count >= maxCount) {
				if (cableEnd != null) {
					cableEnd.end();
				}
				owner.removeElement(this);
			}
		}
	}
}
