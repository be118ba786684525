/*
 * Creates one RoleCenterEffectAction per role id, all using the same type, and starts each one
 * through addRunEffect with its own random delay group.
 */
package battle.action2;

import battle.RunConnect;
import battle.superaction.BattleRoleConnect;
import app.ui2.ArchiveReader;
import app3.MathUtils;

import java.util.Hashtable;
import java.util.Vector;

public class RoleEffectListAction extends BaseEffect{

	public RunConnect[] runs;
	
	public RoleEffectListAction(Vector owner, Hashtable roles, Vector effectList, ArchiveReader archive, 
			int[] ids, byte type) {
		super(owner);
		
		runs = new RunConnect[ids.length];
		for(int i=0; i<runs.length; i++) {
			runs[i] = new RoleCenterEffectAction(children, effectList, (BattleRoleConnect)roles.get(String.valueOf(ids[i])),
					archive, type);
		}
	}
	
	@Override
	public void start() {
		for(int i=0; i<runs.length; i++) {
			// Each target draws a group between 5 and runs.length*5, so with 4 targets the values
			// run from 5 to 20.
			this.addRunEffect(children, runs[i], MathUtils.randomInRange(5, runs.length*5), false);
		}
	}
}
