/*
 * Runs a three-state sequence on a battle role. State 0 walks the role to (tx, ty) by speed per
 * tick, snapping each axis once it is within speed, and then state 1 takes over. For roles whose
 * low body byte is from 47 to 58, state 1 nudges the role twice, and state 2 then puts it back on
 * its site. For any other role, the task finishes in place. The steps in state 1 mirror
 * RoleKnockback with the signs reversed.
 */
package app.battle.action.spawn;

import dalteTec.actionf.ActionCon;

import app3.BattleRole;
import app.monster.action.MonsterAttackAction;
import battle.RunConnect;
import battle.superaction.BattleRoleConnect;
import battle.superaction.cableend.CableEnd;
import math.trig.Trig;

import java.util.Vector;

public class RoleApproachAndReturn implements RunConnect {
	public int angle;
	public byte count;
	public byte state;
	public Vector owner;
	public BattleRoleConnect role;
	public int tx;
	public int ty;
	public int speed;
	public CableEnd cableEnd;

	public RoleApproachAndReturn(Vector owner, BattleRoleConnect role, int tx, int ty, int speed) {
		this.owner = owner;
		this.role = role;
		this.tx = tx;
		this.ty = ty;
		this.speed = speed;
		this.cableEnd = cableEnd;
	}

	public void run() {
		// state 0 moves the role to (tx, ty), state 1 nudges it, state 2 puts it back on its site
		switch (state) {
			case 0 :
				angle = Trig.angleBetween(tx, ty, role.getX(), role.getY());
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
					state = 1;
				}
				break;
			case 1 :
				// The low eight bits of the body value decide the branch. Within this range, the
				// role must be a BattleRole whose current action is a MonsterAttackAction, or the
				// casts below throw.
				if ((role.getBody() & 255) >= 47
						&& (role.getBody() & 255) <= 58) {
					// Over two ticks, count goes 0→1 and then 1→2. Each tick adds 1 to a positive
					// spritePeriod, adds 2 to a positive offsetPeriod, and shifts the role by +2
					// on both axes, for a total of +4,+4. The tick on which count reaches 2 also
					// switches to state 2.
					if (count < 2) {
						count++;
						if ((role.getBody() & 255) >= 47
								&& (role.getBody() & 255) <= 58) {
							ActionCon action = ((BattleRole) role).currentAction.action;
							if (((MonsterAttackAction) action).spritePeriod > 0) {
								((MonsterAttackAction) action).spritePeriod++;
							}
						}
						if ((role.getBody() & 255) >= 47
								&& (role.getBody() & 255) <= 58) {
							ActionCon action = ((BattleRole) role).currentAction.action;
							if (((MonsterAttackAction) action).offsetPeriod > 0) {
								((MonsterAttackAction) action).offsetPeriod += 2;
							}
						}
						role.setX(role.getX() + 2);
						role.setY(role.getY() + 2);
					}
					if (count >= 2) {
						state = 2;
					}
				} else {
					// State 0 left the role at (tx, ty), so unless something else has moved it,
					// this ends the task on the first tick without returning the role to its site.
					// If cableEnd is null, no end is signalled.
					if (role.getX() == tx && role.getY() == ty) {
						if (cableEnd != null) {
							cableEnd.end();
						}
						owner.removeElement(this);
					}
				}
				break;
			case 2 :
				// The role jumps back to its site in a single tick instead of walking there.
				role.setX(role.getXSite());
				role.setY(role.getYSite());
				if (cableEnd != null) {
					cableEnd.end();
				}
				owner.removeElement(this);
				break;
		}
	}
}
