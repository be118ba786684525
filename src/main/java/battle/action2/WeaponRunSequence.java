/*
 * Sets up a joint attack: an activation action for the source role is queued first, then one run
 * per role in roleOrder is chosen by that role's weapon type. On start each run is scheduled on
 * the inherited owner with a delay, and the last one gets a fixed delay past the random range
 * given to the rest. The two constructors differ only in passing num through to every run.
 */
package battle.action2;

import app.battle.effect2.ActionData;
import app.ui2.ArchiveReader;
import app3.BattleHud;
import app3.MathUtils;
import app3.ShowState;
import battle.RunConnect;
import battle.ShowConnect;
import battle.action.AttackEffectSequence;
import battle.action.AttackSequence;
import battle.action.BattleSkillEffects;
import battle.action.RoleActionBuilder;
import battle.superaction.BattleRoleConnect;

import java.util.Hashtable;
import java.util.Vector;

public class WeaponRunSequence extends BaseEffect{
	
	/**
	 * One run per entry of roleOrder, in the same order; start reads them by index.
	 */
	public RunConnect[] runs;
	
	/**
	 * effectType1, effectType2, varyHp and broken are indexed in step with roleOrder, so each
	 * needs at least as many entries; steps may be null.
	 */
	public WeaponRunSequence(Vector sequence, Hashtable connectMap,
							Vector greySpriteList, Vector effectList, Vector dragonList, ShowState showState,
							ArchiveReader context, BattleHud hud, int[] roleOrder, int srcId, byte[] effectType1,
							byte[] effectType2, int[] varyHp, boolean[] broken, short[] steps) {
		
		super(sequence);
		// The map is keyed by the decimal string of an id, so srcId 4 is looked up as "4".
		sequence.addElement(new ActivateAction(sequence, showState, (ShowConnect) connectMap.get(String
				.valueOf(srcId))));
		runs = new RunConnect[roleOrder.length];
		for (int i = 0; i < runs.length; i++) {
			int roleId = roleOrder[i];
			short stepCount = 0;
			// A null steps array gives every run a step count of 0.
			if (steps != null) {
				stepCount = steps[i];
			}
			BattleRoleConnect connect = (BattleRoleConnect) connectMap.get(String
					.valueOf(roleId));
			int weapon = connect.getWeapon();
			// Weapon 0 builds an AttackEffectSequence, 1 a RoleActionBuilder, 2 and 3
			// BattleSkillEffects, and 7 to 9 an AttackSequence; every branch passes the same fixed
			// flags, label, numbers and empty ActionData array.
			switch (weapon) {
			case 0:
				runs[i] = new AttackEffectSequence(sequence, connectMap,
						greySpriteList, effectList, dragonList, showState,
						context, hud, roleId, srcId, effectType1[i], effectType2[i],
						varyHp[i], broken[i], false,false, (byte) 35, "合击", 15, new ActionData[0], stepCount);
				
				break;
			case 1:
				runs[i] = new RoleActionBuilder(sequence, connectMap, greySpriteList,
						effectList, dragonList, showState, context, hud, roleId, srcId,effectType1[i], effectType2[i],
						varyHp[i], broken[i], false, false, (byte) 35, "合击", 15, new ActionData[0], stepCount);
				
				break;
			case 2:
			case 3:
				runs[i] = new BattleSkillEffects(sequence, connectMap, greySpriteList,
						effectList, dragonList, showState, context, hud, roleId, srcId,effectType1[i], effectType2[i],
						varyHp[i], broken[i], false,false, (byte) 35, "合击", 15, new ActionData[0], stepCount);
				
				break;
			case 7:
			case 8:
			case 9:
				
				runs[i] = new AttackSequence(sequence, connectMap, greySpriteList,
						effectList, dragonList, showState, context, hud, roleId, srcId,effectType1[i], effectType2[i],
						varyHp[i], broken[i], false,false, (byte) 35, "合击", 15, new ActionData[0], stepCount);
				
				break;
			}
		}
	}

	@Override
	public void start() {
		for (int i = 0; i < runs.length; i++) {
			// Every run but the last waits a random delay from randomInRange(5, n*5), and the last
			// waits n*5 + 2, beyond that upper bound. With three roles, the first two draw between
			// 5 and 15 and the third waits 17; a single role waits 7.
			int delayTime = i < runs.length - 1 ? MathUtils.randomInRange(5,
					runs.length * 5) : runs.length * 5 + 2;
			addRunEffect(owner, runs[i], delayTime, false);
		}
	}

	/**
	 * Same setup as the first constructor, with num forwarded as the extra last argument to
	 * whichever run the weapon selects.
	 */
	public WeaponRunSequence(Vector sequence, Hashtable connectMap,
							Vector greySpriteList, Vector effectList, Vector dragonList, ShowState showState,
							ArchiveReader context, BattleHud hud, int[] roleOrder, int srcId, byte[] effectType1,
							byte[] effectType2, int[] varyHp, boolean[] broken, short[] steps, int num) {
		
		super(sequence);
		sequence.addElement(new ActivateAction(sequence, showState, (ShowConnect) connectMap.get(String
				.valueOf(srcId))));
		runs = new RunConnect[roleOrder.length];
		for (int i = 0; i < runs.length; i++) {
			int roleId = roleOrder[i];
			short stepCount = 0;
			if (steps != null) {
				stepCount = steps[i];
			}
			BattleRoleConnect connect = (BattleRoleConnect) connectMap.get(String
					.valueOf(roleId));
			int weapon = connect.getWeapon();
			switch (weapon) {
			case 0:
				runs[i] = new AttackEffectSequence(sequence, connectMap,
						greySpriteList, effectList, dragonList, showState,
						context, hud, roleId, srcId, effectType1[i], effectType2[i],
						varyHp[i], broken[i], false,false, (byte) 35, "合击", 15, new ActionData[0], stepCount, num);
				
				break;
			case 1:
				runs[i] = new RoleActionBuilder(sequence, connectMap, greySpriteList,
						effectList, dragonList, showState, context, hud, roleId, srcId,effectType1[i], effectType2[i],
						varyHp[i], broken[i], false, false, (byte) 35, "合击", 15, new ActionData[0], stepCount, num);
				
				break;
			case 2:
			case 3:
				runs[i] = new BattleSkillEffects(sequence, connectMap, greySpriteList,
						effectList, dragonList, showState, context, hud, roleId, srcId,effectType1[i], effectType2[i],
						varyHp[i], broken[i], false,false, (byte) 35, "合击", 15, new ActionData[0], stepCount, num);
				
				break;
			case 7:
			case 8:
			case 9:
				
				runs[i] = new AttackSequence(sequence, connectMap, greySpriteList,
						effectList, dragonList, showState, context, hud, roleId, srcId,effectType1[i], effectType2[i],
						varyHp[i], broken[i], false,false, (byte) 35, "合击", 15, new ActionData[0], stepCount, num);
				
				break;
			}
		}
	}

}
