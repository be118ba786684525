/*
 * Runs a recovery run and an ice-skill run over the same target ids, together with an activation
 * show for the first target. The constructor builds all three objects, and start hands them to the
 * owner queue. The two runs are appended directly, while the show is scheduled through
 * addRunEffect with 31.
 */
package battle.action2;

import battle.RunConnect;
import battle.ShowConnect;
import app3.BattleHud;
import app3.ShowState;
import battle.action.IceSkillAction;
import battle.action.RecoverAction;
import app.ui2.ArchiveReader;

import java.util.Hashtable;
import java.util.Vector;

public class DualRunAction2 extends BaseEffect{
	public RunConnect firstRun;
	public RunConnect secondRun;
	
	public ActivateAction showAction;
	
	public DualRunAction2(Vector effectQueue1, Hashtable connectClzz, Vector effectQueue2, Vector actQueue1, Vector actQueue2, ShowState showQueue, ArchiveReader archive, BattleHud sprites, int skillIds, int rolePosition, int[] roleIds, byte[] hurtType, int[] hurtValue, byte damagetype) {
		super(effectQueue1);
		firstRun = new RecoverAction(effectQueue1,connectClzz,actQueue1,actQueue2,archive,skillIds,roleIds);
		// Every target gets hurt type 4 for the ice-skill run. The array has the same length as
		// roleIds, so entries line up by index.
		byte[] types = new byte[roleIds.length];
		for(int i=0;i<types.length;i++){
			types[i]=4;
		}
		
		// Each flag starts false, which Java's default for a new boolean array already gives.
		boolean[] roleIdx = new boolean[roleIds.length];
		for(int i=0;i<roleIds.length;i++){
			roleIdx[i]=false;
		}
		secondRun = new IceSkillAction(effectQueue1,connectClzz,effectQueue2,actQueue1,actQueue2,archive, sprites, rolePosition, roleIds, hurtType, types, hurtValue, damagetype, roleIdx, false, false, (byte)0);
		// The show connection is looked up by the first role id as a string key. This requires a
		// non-empty roleIds, and the cast fails if the stored value is not a ShowConnect.
		showAction = new ActivateAction(effectQueue1,showQueue,(ShowConnect)connectClzz.get(String.valueOf(roleIds[0])),8);
	}
	
	@Override
	public void start() {
		// Appends the two runs in order: recovery first, then the ice skill.
		owner.addElement(firstRun);
		owner.addElement(secondRun);
		addRunEffect(owner,showAction,31,false);
	}
}
