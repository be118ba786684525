/*
 * When started, drops the given role from the stored list; the constructor only keeps the list and
 * the role.
 */
package battle.action2;

import battle.superaction.BattleRoleConnect;

import java.util.Vector;

public class RemoveRoleAction extends BaseEffect{

	public Vector list;
	public BattleRoleConnect role;
	
	public RemoveRoleAction(Vector owner, Vector list, BattleRoleConnect role) {
		super(owner);
		
		this.list = list;
		this.role = role;
	}
	
	@Override
	public void start() {
		list.removeElement(role);
	}
}
