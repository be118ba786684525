/*
 * Pairs an attack sequence by the first role id with a compound attack over all the targets, plus
 * an activation show for that first id. start appends the compound attack to the owner queue
 * directly, then schedules the show with 13 and the attack sequence with 3 through addRunEffect.
 * The second constructor chooses overloads that take effect types when any are non-zero.
 */
package battle.action2;

import battle.RunConnect;
import battle.ShowConnect;
import app3.BattleHud;
import app3.ShowState;
import battle.action.AttackSequenceAction;
import battle.action.CompoundAttackAction;
import app.ui2.ArchiveReader;

import java.util.Hashtable;
import java.util.Vector;

public class RunPairAction extends BaseEffect {
	public RunConnect roleRun;
	public RunConnect monsterRun;
	public ActivateAction showAction;
	
	public RunPairAction(Vector effectQueue1, Hashtable connectClzz, Vector effectQueue2, Vector actQueue1, Vector actQueue2, ShowState showQueue, ArchiveReader archive, BattleHud sprites, int skillIds, int rolePosition, int[] roleIds, byte skillHurtFactor, byte monsterType, int[] monsterTypes, boolean blockSkill, byte[] damageType, byte[] types, int[] monsterIds, byte massHurtFactor, boolean[] roleIdx, short skillItem) {
		super(effectQueue1);
		
		// Only roleIds[0] drives the attack sequence, always with act byte 39 and both flags
		// false.
		roleRun = new AttackSequenceAction(effectQueue1,connectClzz,effectQueue2,actQueue1,actQueue2,showQueue,archive, sprites, skillIds, roleIds[0], skillHurtFactor, monsterType, monsterTypes, blockSkill, false, false, (byte)39, skillItem);
		monsterRun = new CompoundAttackAction(effectQueue1,connectClzz,effectQueue2,actQueue1,actQueue2,showQueue,archive, sprites, rolePosition, roleIds, damageType, types, monsterIds, massHurtFactor, roleIdx, false, false, (byte)0);
		// The show connection is looked up by the first role id as a string. This requires a
		// non-empty roleIds, and the stored value must be a ShowConnect.
		showAction = new ActivateAction(effectQueue1,showQueue,(ShowConnect)connectClzz.get(String.valueOf(roleIds[0])),8);
	}
	
	/**
	 * A non-zero effectType selects the attack-sequence overload that takes it. Otherwise this
	 * constructor builds the same role run as the first one.
	 */
	public RunPairAction(Vector effectQueue1, Hashtable connectClzz, Vector effectQueue2, Vector actQueue1, Vector actQueue2, ShowState showQueue, ArchiveReader archive, BattleHud sprites, int skillIds, int rolePosition, int[] roleIds, byte skillHurtFactor, byte monsterType, int[] monsterTypes, boolean blockSkill, byte[] damageType, byte[] types, int[] monsterIds, byte massHurtFactor, boolean[] roleIdx, short skillItem, int effectType, int[] effectTypes) {
		super(effectQueue1);
		boolean isEnchant = false;
		if(effectType!=0){
			roleRun = new AttackSequenceAction(effectQueue1,connectClzz,effectQueue2,actQueue1,actQueue2,showQueue,archive, sprites, skillIds, roleIds[0], skillHurtFactor, monsterType, monsterTypes, blockSkill, false, false, (byte)39, skillItem,effectType);
		}else{
			roleRun = new AttackSequenceAction(effectQueue1,connectClzz,effectQueue2,actQueue1,actQueue2,showQueue,archive, sprites, skillIds, roleIds[0], skillHurtFactor, monsterType, monsterTypes, blockSkill, false, false, (byte)39, skillItem);
		}
		
		// The scan stops at the first non-zero entry. For example, {0,0,5} sets isEnchant at index
		// 2. An empty or all-zero array keeps it false, which selects the plain compound attack. A
		// null array throws.
		for (int i = 0; i < effectTypes.length; i++) {
			if(effectTypes[i]!=0){
				isEnchant = true;
				break;
			}
		}
		if(isEnchant){
			monsterRun = new CompoundAttackAction(effectQueue1,connectClzz,effectQueue2,actQueue1,actQueue2,showQueue,archive, sprites, rolePosition, roleIds, damageType, types, monsterIds, massHurtFactor, roleIdx, false, false,effectTypes, (byte)0);
		}else{
			monsterRun = new CompoundAttackAction(effectQueue1,connectClzz,effectQueue2,actQueue1,actQueue2,showQueue,archive, sprites, rolePosition, roleIds, damageType, types, monsterIds, massHurtFactor, roleIdx, false, false, (byte)0);
		}
		
		showAction = new ActivateAction(effectQueue1,showQueue,(ShowConnect)connectClzz.get(String.valueOf(roleIds[0])),8);
	}

	@Override
	public void start() {
		// Scheduling order is the compound attack first, then the show with 13, then the role run
		// with 3.
		owner.addElement(monsterRun);
		addRunEffect(owner,showAction,13,false);
		addRunEffect(owner,roleRun,3,false);
	}

}
