/*
 * Walks a battle role to (tx, ty) by speed per tick, recomputing the angle on each tick and
 * snapping each axis once it is within speed. On arrival, the task ends cableEnd if set and
 * removes itself from owner.
 */
package app.battle.action.spawn;

import battle.RunConnect;
import battle.superaction.BattleRoleConnect;
import battle.superaction.cableend.CableEnd;
import math.trig.Trig;

import java.util.Vector;

public class RoleMoveToPoint implements RunConnect {
	public int angle;
	public Vector owner;
	public BattleRoleConnect role;
	public int tx;
	public int ty;
	public int speed;
	public CableEnd cableEnd;

	/**
	 * This constructor leaves cableEnd null, so arrival only removes the task.
	 */
	public RoleMoveToPoint(Vector owner, BattleRoleConnect role, int tx, int ty, int speed) {
		this.owner = owner;
		this.role = role;
		this.tx = tx;
		this.ty = ty;
		this.speed = speed;
	}

	public void run() {
		angle = Trig.angleBetween(tx, ty, role.getX(), role.getY());
		// For example, with speed 5, a role at x=0 moving toward tx=12 steps along the angle until
		// its distance on that axis is 5 or less, and then lands exactly on 12.
		if (Math.abs(tx - role.getX()) > speed) {
			role.setX(role.getX() - Trig.cosScaled(angle, speed));
		} else {
			role.setX(tx);
		}
		if (Math.abs(ty - role.getY()) > speed) {
			role.setY(role.getY() - Trig.sinScaled(angle, speed));
		} else {
			role.setY(ty);
		}
		if (role.getX() == tx && role.getY() == ty) {
			if (cableEnd != null) {
				cableEnd.end();
			}
			owner.removeElement(this);
		}
	}

	/**
	 * This constructor is the same as the first one, except that it also stores cableEnd so that
	 * arrival is signalled.
	 */
	public RoleMoveToPoint(Vector owner, CableEnd cableEnd, BattleRoleConnect role, int tx, int ty, int speed) {
		this.owner = owner;
		this.role = role;
		this.tx = tx;
		this.ty = ty;
		this.speed = speed;
		this.cableEnd = cableEnd;
	}
}
