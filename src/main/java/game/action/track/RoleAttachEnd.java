/*
 * Stores an effect, a role, an offset and a lifetime until the cable completes, then queues an
 * EffectFollowTimed built from them on runList.
 */
package game.action.track;

import app.battle.action.spawn.EffectFollowTimed;
import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;
import battle.superaction.cableend.CableEnd;

import java.util.Vector;

/**
 * Cable end that, when it fires, makes effect follow role at an offset for lifetime ticks.
 */
public class RoleAttachEnd implements CableEnd {
	public Vector runList;
	public EffectConnect effect;
	public BattleRoleConnect role;
	public int offsetX;
	public int offsetY;
	public int lifetime;

	public RoleAttachEnd(Vector runList, EffectConnect effect, BattleRoleConnect role, int offsetX, int offsetY, int lifetime) {
		this.runList = runList;
		this.effect = effect;
		this.role = role;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.lifetime = lifetime;
	}

	/**
	 * Each call queues a fresh action, passing null as its second argument and runList as its own
	 * list.
	 */
	public void end() {
		this.runList.addElement(new EffectFollowTimed(this.runList, null, this.effect, this.role, this.offsetX, this.offsetY, this.lifetime));
	}
}
