/*
 * Creates a flash effect for a role when built. On start it registers the effect in the sequence
 * and the effect list, adds a removal watch and sets the role's act by facing.
 */
package battle.action2;

import app.effect.BaoguangEffect;
import app.ui2.ArchiveReader;
import battle.superaction.BattleRoleConnect;

import java.util.Vector;

public class MercenaryFrame extends BaseEffect{
	
	public Vector effectList;
	public BattleRoleConnect role;
	public BaoguangEffect eff;

	public MercenaryFrame(Vector sequence, Vector effectList,BattleRoleConnect role, ArchiveReader context) {
		super(sequence);
		this.effectList = effectList;
		this.role = role;
		eff = new BaoguangEffect(context, role);
		// Facing 0 uses act 11 and facing 1 uses act 16; start sets the same act.
		if(role.getSiteDirect()	==	0)role.addAct(11);
		else if(role.getSiteDirect()	==	1)
			role.addAct(16);
	}

	@Override
	public void start() {
		// The effect goes into both the sequence and the effect list before the watch is added.
		children.addElement(eff);
		effectList.addElement(eff);
		addRemoveWatchEffect(children, effectList, eff, 16);
		if(role.getSiteDirect()	==	0)role.setAct(11);
		else if(role.getSiteDirect()	==	1)
			role.setAct(16);
		
	}
	
}
