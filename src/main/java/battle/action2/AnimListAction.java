package battle.action2;

import battle.RunConnect;
import battle.superaction.BattleRoleConnect;
import app.ui2.ArchiveReader;
import app3.BattleHud;

import java.util.Hashtable;
import java.util.Vector;

public class AnimListAction extends BaseEffect{
	
	public RunConnect[] runs;
	
	/**
	 * ss[i] is the left flag for each role, while b is one right flag shared by all; ss must be at
	 * least as long as i2.
	 */
	public AnimListAction(Vector p, Hashtable list, 
			Vector list2, Vector p3, ArchiveReader d, BattleHud v, int[] i2, boolean[] ss, boolean b) {
		super(p);
		
		runs = new RunConnect[i2.length];
		for(int i=0; i<runs.length; i++) {
			runs[i] = new ShowAnimAction(children, list2, p3, (BattleRoleConnect)list.get(String.valueOf(i2[i])),
					d, v, ss[i], b);
		}
	}
	
	@Override
	public void start() {
		for(int i=0; i<runs.length; i++) {
			// All animations enter children together, with no stagger.
			children.addElement(runs[i]);
		}
	}
}
