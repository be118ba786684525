/*
 * On start, builds a lamp effect matching the role's facing, puts it in the inherited children
 * list and a given list, then attaches a simple removal watch over both.
 */
package battle.action2;

import app.effect.LampEffect;
import app.ui2.ArchiveReader;
import battle.superaction.BattleRoleConnect;

import java.util.Vector;

public class RoleEffectStep extends BaseEffect{
	
	public LampEffect lamp;
	public Vector list;
	public BattleRoleConnect role;
	public ArchiveReader context;
	
	public RoleEffectStep(Vector sequence, Vector list, BattleRoleConnect role, ArchiveReader context) {
		super(sequence);
		this.list = list;
		this.role = role;
		this.context = context;
	}

	@Override
	public void start() {
		// Facing 0 or 1 maps straight to lamp variant 0 or 1.
		if(role.getSiteDirect()		==		0)
			lamp = new LampEffect(context, role, 0);
		else if(role.getSiteDirect()		==		1)
			lamp = new LampEffect(context, role, 1);
		children.addElement(lamp);
		list.addElement(lamp);
		addRemoveWatchSimple(children, list, lamp);
	}

}
