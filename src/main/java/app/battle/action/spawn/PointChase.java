/*
 * Moves a sprite's centre toward the centre of a target by speed per tick. The target's centre is
 * re-read on every tick, so the sprite chases a target that moves. It ends cableEnd and leaves
 * owner once both centres coincide.
 */
package app.battle.action.spawn;

import app3.ShowSprite;
import battle.RunConnect;
import battle.ShowConnect;
import battle.superaction.cableend.CableEnd;
import math.trig.Trig;

import java.util.Vector;

public class PointChase implements RunConnect {
	public int angle;
	public Vector owner;
	public CableEnd cableEnd;
	public ShowSprite point;
	public ShowConnect target;
	public int speed;

	public PointChase(Vector owner, CableEnd cableEnd, ShowSprite point, ShowConnect target, int speed) {
		this.owner = owner;
		this.cableEnd = cableEnd;
		this.point = point;
		this.target = target;
		this.speed = speed;
	}

	public void run() {
		int tx = target.getCenterX();
		int ty = target.getCenterY();
		angle = Trig.angleBetween(tx, ty, point.centerX, point.centerY);
		// These comparisons read the target's centre again rather than using tx and ty. Each axis
		// snaps to the target once it is within speed, just as in the point movers.
		if (Math.abs(target.getCenterX() - point.centerX) > speed) {
			point.centerX -= Trig.cosScaled(angle, speed);
		} else {
			point.centerX = target.getCenterX();
		}
		if (Math.abs(target.getCenterY() - point.centerY) > speed) {
			point.centerY -= Trig.sinScaled(angle, speed);
		} else {
			point.centerY = target.getCenterY();
		}

		// If the target moves further than speed per tick, the centres may never coincide, and the
		// task keeps running.
		if (point.centerX == target.getCenterX() && point.centerY == target.getCenterY()) {
			if (cableEnd != null) {
				cableEnd.end();
			}
			owner.removeElement(this);
		}
	}
}
