/*
 * Builds one MoveAction2 per role id when constructed, each owned by this action's children
 * vector, but queues none of them until start() runs. Roles are looked up by the decimal string of
 * each id, and flips is read at the same index, so it must be at least as long as ids.
 */
package battle.action2;

import battle.RunConnect;
import battle.superaction.BattleRoleConnect;
import app.ui2.ArchiveReader;
import app3.BattleHud;

import java.util.Hashtable;
import java.util.Vector;

public class AddRunsAction extends BaseEffect{

	public RunConnect[] runs;
	
	public AddRunsAction(Vector owner, Hashtable roles,
			Vector effectList, ArchiveReader archive, BattleHud hud,
			int[] ids, boolean[] flips) {
		super(owner);
		
		runs = new RunConnect[ids.length];
		
		// An id missing from roles gives MoveAction2 a null role; nothing here checks for it.
		for(int i=0; i<runs.length; i++) {
			runs[i] = new MoveAction2(children, effectList, (BattleRoleConnect)roles.get(String.valueOf(ids[i])), archive, hud, flips[i]);
		}
	}

	@Override
	public void start() {
		for(int i=0; i<runs.length; i++) {
			children.addElement(runs[i]);
		}
	}
}
