package battle.action2;

import battle.RunConnect;
import battle.superaction.BattleRoleConnect;
import app.ui2.ArchiveReader;
import app3.BattleHud;

import java.util.Hashtable;
import java.util.Vector;

public class AddRunsAction extends BaseEffect{

	public RunConnect[] runs;
	
	/**
	 * ii and fliped are paired by index, so fliped must be at least as long as ii.
	 */
	public AddRunsAction(Vector p, Hashtable list,
			Vector list2, ArchiveReader d, BattleHud v,
			int[] ii, boolean[] fliped) {
		super(p);
		
		runs = new RunConnect[ii.length];
		
		for(int i=0; i<runs.length; i++) {
			runs[i] = new MoveAction2(children, list2, (BattleRoleConnect)list.get(String.valueOf(ii[i])), d, v, fliped[i]);
		}
	}

	@Override
	public void start() {
		// All moves enter children together at start, with no stagger.
		for(int i=0; i<runs.length; i++) {
			children.addElement(runs[i]);
		}
	}
}
