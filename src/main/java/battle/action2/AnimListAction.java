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
	public AnimListAction(Vector owner, Hashtable roles, 
			Vector spareList, Vector animList, ArchiveReader archive, BattleHud hud, int[] ids, boolean[] lefts, boolean isRight) {
		super(owner);
		
		runs = new RunConnect[ids.length];
		for(int i=0; i<runs.length; i++) {
			runs[i] = new ShowAnimAction(children, spareList, animList, (BattleRoleConnect)roles.get(String.valueOf(ids[i])),
					archive, hud, lefts[i], isRight);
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
