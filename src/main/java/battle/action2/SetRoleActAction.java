/*
 * Registers an act on the target as soon as it is constructed, then on start sets that act as
 * current and adds role to the list.
 */
package battle.action2;

import battle.superaction.BattleRoleConnect;

import java.util.Vector;

public class SetRoleActAction extends BaseEffect{

	public Vector list;
	public BattleRoleConnect role;
	public BattleRoleConnect target;
	public int act;
	
	public SetRoleActAction(Vector owner, Vector list, BattleRoleConnect role, BattleRoleConnect target, int act) {
		super(owner);
		
		this.list = list;
		this.role = role;
		this.target = target;
		this.act = act;
		
		// addAct runs in the constructor, before start(), so the act is registered on target even
		// if this action never starts.
		target.addAct(act);
	}

	@Override
	public void start() {
		target.setAct(act);
		list.addElement(role);
	}
}
