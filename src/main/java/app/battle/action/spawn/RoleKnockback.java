/*
 * Pushes a battle role along a fixed angle until it leaves the screen, then removes the task from
 * owner. No cableEnd is signalled. For roles whose low body byte is from 47 to 58, the first two
 * ticks undo the kind of adjustment made in state 1 of RoleApproachAndReturn before the push
 * begins.
 */
package app.battle.action.spawn;

import dalteTec.actionf.ActionCon;

import app3.BattleRole;
import app3.MathUtils;
import app.monster.action.MonsterAttackAction;
import battle.RunConnect;
import battle.superaction.BattleRoleConnect;
import math.trig.Trig;
import game.GameCanvas;

import java.util.Vector;

public class RoleKnockback implements RunConnect {
	public byte count;
	public Vector owner;
	public BattleRoleConnect role;
	public int angle;
	public int speed;

	public RoleKnockback(Vector owner, BattleRoleConnect role, int angle, int speed) {
		this.owner = owner;
		this.role = role;
		this.angle = angle;
		this.speed = speed;
	}

	/**
	 * After each step, the role's box, from (x, y) to (x + width, y + height), is tested against
	 * the screen rectangle. The task is dropped on the first tick that MathUtils.overlaps reports
	 * no overlap, so a role that never leaves the screen keeps the task alive.
	 */
	public final void moveObject() {
		role.setX(role.getX() + Trig.cosScaled(angle, speed));
		role.setY(role.getY() + Trig.sinScaled(angle, speed));
		if (!MathUtils.overlaps(role.getX(), role.getY(), role.getX()
				+ role.getWidth(), role.getY() + role.getHeight(), 0, 0,
				GameCanvas.screenWidth, GameCanvas.screenHeight)) {
			owner.removeElement(this);
		}
	}

	public void run() {
		// Within this range, the role must be a BattleRole whose current action is a
		// MonsterAttackAction, or the casts throw. On each of the first two ticks, a positive
		// spritePeriod drops by 1, a positive offsetPeriod drops by 2 (so a value of 1 becomes
		// -1), and the role shifts by -2,-2 instead of being pushed.
		if ((role.getBody() & 255) >= 47
				&& (role.getBody() & 255) <= 58) {
			if (count < 2) {
				count++;
				if ((role.getBody() & 255) >= 47
						&& (role.getBody() & 255) <= 58) {
					ActionCon action = ((BattleRole) role).currentAction.action;
					if (((MonsterAttackAction) action).spritePeriod > 0) {
						((MonsterAttackAction) action).spritePeriod--;
					}
				}
				if ((role.getBody() & 255) >= 47
						&& (role.getBody() & 255) <= 58) {
					ActionCon action = ((BattleRole) role).currentAction.action;
					if (((MonsterAttackAction) action).offsetPeriod > 0) {
						((MonsterAttackAction) action).offsetPeriod -= 2;
					}
				}
				role.setX(role.getX() - 2);
				role.setY(role.getY() - 2);
			} else {
				moveObject();
			}
		} else {
			// Roles outside the body range are pushed from the very first tick.
			moveObject();
		}
	}
}
