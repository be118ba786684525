/*
 * Steps an effect toward a fixed point by speed per tick. When the effect arrives, the task ends
 * cableEnd and removes itself from owner.
 */
package app.battle.action.spawn;

import battle.RunConnect;
import battle.effect.EffectConnect;
import battle.superaction.cableend.CableEnd;
import math.trig.Trig;

import java.util.Vector;

public class EffectMoveToPoint implements RunConnect {
	public int angle;
	public Vector owner;
	public CableEnd cableEnd;
	public EffectConnect effect;
	public int tx;
	public int ty;
	public int speed;

	public EffectMoveToPoint(Vector owner, CableEnd cableEnd, EffectConnect effect,
			int tx, int ty, int speed) {
		this.owner = owner;
		this.cableEnd = cableEnd;
		this.effect = effect;
		this.tx = tx;
		this.ty = ty;
		this.speed = speed;
	}

	public void run() {
		// The angle is recomputed from the current position on every tick, so the path corrects
		// itself as the coordinates are rounded.
		angle = Trig.angleBetween(tx, ty, effect.getX(), effect.getY());
		// Each axis snaps to the target once it is within speed. For example, with speed 4, x=10
		// and tx=13, the distance of 3 makes x become 13. The task only finishes once both axes
		// have snapped.
		if (Math.abs(tx - effect.getX()) > speed) {
			effect.setX(effect.getX() - Trig.cosScaled(angle, speed));
		} else {
			effect.setX(tx);
		}
		if (Math.abs(ty - effect.getY()) > speed) {
			effect.setY(effect.getY() - Trig.sinScaled(angle, speed));
		} else {
			effect.setY(ty);
		}
		if (effect.getX() == tx && effect.getY() == ty) {
			if (cableEnd != null) {
				cableEnd.end();
			}
			owner.removeElement(this);
		}
	}
}
