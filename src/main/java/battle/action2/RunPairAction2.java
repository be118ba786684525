/*
 * Runs a counter action and a group skill over the same target ids, together with an activation
 * show for the first target. The constructor builds all three, and start appends both runs to the
 * owner queue in order. The show is then scheduled through addRunEffect with 31.
 */
package battle.action2;

import battle.RunConnect;
import battle.ShowConnect;
import app3.BattleHud;
import app3.ShowState;
import battle.action.CounterAction;
import battle.action.GroupSkill;
import app.ui2.ArchiveReader;

import java.util.Hashtable;
import java.util.Vector;

public class RunPairAction2 extends BaseEffect {
	public RunConnect firstRun;
	public RunConnect secondRun;
	public ActivateAction showAction;
	
	public RunPairAction2(Vector effectQueue1, Hashtable connectClzz, Vector effectQueue2, Vector actQueue1, ShowState showQueue, ArchiveReader archive, BattleHud sprites, int skillIds, int rolePosition, int[] roleIds) {
		super(effectQueue1);
		// One false flag per target, passed to the counter action.
		boolean[] roleIdx = new boolean[roleIds.length];
		for(int i=0;i<roleIds.length;i++){
			roleIdx[i]=false;
		}
		firstRun = new CounterAction(effectQueue1,connectClzz,effectQueue2,actQueue1,showQueue,archive, skillIds, roleIds, roleIdx, false, false, (byte)0);
		// The group skill gets its own new array of the same length. Java creates it all false.
		boolean[] massHurtRole = new boolean[roleIds.length];
		for(int i=0;i<roleIds.length;i++){
			roleIdx[i]=false;
		}
		secondRun = new GroupSkill(effectQueue1,connectClzz,effectQueue2,actQueue1,showQueue,archive, sprites, rolePosition, roleIds, massHurtRole, false, false, false, (byte)0);
		// The first role id must exist, and its connection must be a ShowConnect for the cast to
		// succeed.
		showAction = new ActivateAction(effectQueue1,showQueue,(ShowConnect)connectClzz.get(String.valueOf(roleIds[0])),8);
	}

	@Override
	public void start() {
		owner.addElement(firstRun);
		owner.addElement(secondRun);
		addRunEffect(owner,showAction,31,false);
	}
}
