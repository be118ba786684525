/*
 * Defers adding a role to a target list until start runs, so the constructor only records both.
 */
package battle.action2;

import battle.superaction.BattleRoleConnect;

import java.util.Vector;

public class RoleAddStep extends BaseEffect{
	
	public Vector targets;
	public BattleRoleConnect role;
	
	public RoleAddStep(Vector sequence, Vector targets, BattleRoleConnect role) {
		super(sequence);
		this.targets = targets;
		this.role = role;
	}

	@Override
	public void start() {
		targets.addElement(role);
	}

}
