/*
 * Queues a focused strike for one attacker. The attacker is activated, a fixed name text and a
 * single effect play on the attacker, and then one attack builder chosen by the attacker's weapon
 * code is appended. Both constructors build this same sequence. They differ only in whether
 * extraTargetId is forwarded to the builder. Each builder receives the same pendingEffects vector
 * and skill code 7, but the builders differ in which extra arguments they take.
 */
package battle.action;

import battle.ShowConnect;
import battle.superaction.BattleRoleConnect;

import app.battle.effect2.ActionData;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import app3.BattleHud;
import app3.ShowState;
import battle.action2.ActivateAction;
import battle.action2.SingleEffectAction;
import battle.action2.TextEffect;

import java.util.Hashtable;
import java.util.Vector;

public class MercenaryFrame extends ActionQueue
{
	/**
	 * attackerId is the caster's id and must be a key in roles as its decimal string. A
	 * missing entry returns null, and getWeapon then throws NullPointerException. ids receive the
	 * caster first, then targetId.
	 */
	public MercenaryFrame(Vector queue, Hashtable roles, Vector roleList, Vector spriteList, Vector messageList, ShowState showState, ArchiveReader archive, BattleHud hud, int attackerId, int targetId, byte skillType, byte attackMode, int damage, boolean combo, ActionData[] actions, short effectId)
	{
		super(queue);
		// The attacker is read from roles by its decimal string id. targetId is only recorded in
		// ids and passed on, and is never looked up here.
		BattleRoleConnect attacker = (BattleRoleConnect)roles.get(String.valueOf(attackerId));
		TextUtil.addIntegerElement(attackerId, this.ids);
		TextUtil.addIntegerElement(targetId, this.ids);
		// Activation, name text and SingleEffectAction are queued before the switch. They
		// therefore precede whichever attack follows, and they stay queued even when no case
		// matches.
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect)attacker));
		this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, "凝神一击", this.runnables, messageList, attacker));
		this.pendingEffects.addElement(new SingleEffectAction(this.pendingEffects, messageList, attacker, archive));
		// Weapon codes 0 to 9 map onto six builders. There is no default, so any other code leaves
		// the queue ending at SingleEffectAction with no attack effect. For example, weapon 8
		// shares the 7 to 9 case and gets AttackSequence, while weapon 12 gets nothing.
		switch (attacker.getWeapon())
		{
		case 0:
			// Cases 0, 1, 2, 3 and 7 to 9 all pass the same two false flags after combo, followed
			// by skill code 7.
			this.pendingEffects.addElement(new AttackEffectSequence(this.pendingEffects, roles, roleList, spriteList, messageList, showState, archive, hud, attackerId, targetId, skillType, attackMode, damage, combo, false, false, (byte)7, actions, effectId));
			break;
		case 1:
			this.pendingEffects.addElement(new RoleActionBuilder(this.pendingEffects, roles, roleList, spriteList, messageList, showState, archive, hud, attackerId, targetId, skillType, attackMode, damage, combo, false, false, (byte)7, actions, effectId));
			break;
		case 2:
		case 3:
			this.pendingEffects.addElement(new BattleSkillEffects(this.pendingEffects, roles, roleList, spriteList, messageList, showState, archive, hud, attackerId, targetId, skillType, attackMode, damage, combo, false, false, (byte)7, actions, effectId));
			break;
		case 4:
		case 5:
			// Weapons 4 and 5 use the arrow builder with addEffectId 1 and withTrail false, so the
			// arrow gets no trail. With site direction 0, that builder then picks its angle
			// constant from this same weapon code: 16 for 4 and 18 for 5.
			this.pendingEffects.addElement(new PositionedAttackAction(this.pendingEffects, roles, roleList, spriteList, messageList, showState, archive, hud, attackerId, targetId, skillType, attackMode, damage, (byte)1, combo, (byte)7, actions, effectId, false));
			break;
		case 6:
			// Weapon 6 also takes addEffectId 1 before combo, but has no trail flag.
			this.pendingEffects.addElement(new DualStrikeSkill(this.pendingEffects, roles, roleList, spriteList, messageList, showState, archive, hud, attackerId, targetId, skillType, attackMode, damage, (byte)1, combo, (byte)7, actions, effectId));
			break;
		case 7:
		case 8:
		case 9:
			this.pendingEffects.addElement(new AttackSequence(this.pendingEffects, roles, roleList, spriteList, messageList, showState, archive, hud, attackerId, targetId, skillType, attackMode, damage, combo, false, false, (byte)7, actions, effectId));
		}
	}

	/**
	 * Same sequence as the constructor above. extraTargetId is only passed through to whichever attack
	 * builder the weapon selects. For PositionedAttackAction a non-zero value adds a second target
	 * to its ids and a second skill action.
	 */
	public MercenaryFrame(Vector queue, Hashtable roles, Vector roleList, Vector spriteList, Vector messageList, ShowState showState, ArchiveReader archive, BattleHud hud, int attackerId, int targetId, byte skillType, byte attackMode, int damage, boolean combo, ActionData[] actions, short effectId, int extraTargetId)
	{
		super(queue);
		BattleRoleConnect attacker = (BattleRoleConnect)roles.get(String.valueOf(attackerId));
		TextUtil.addIntegerElement(attackerId, this.ids);
		TextUtil.addIntegerElement(targetId, this.ids);
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect)attacker));
		this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, "凝神一击", this.runnables, messageList, attacker));
		this.pendingEffects.addElement(new SingleEffectAction(this.pendingEffects, messageList, attacker, archive));
		switch (attacker.getWeapon())
		{
			case 0:
				// Each builder receives extraTargetId as its final argument. Everything else
				// matches the first constructor's call for the same weapon.
				this.pendingEffects.addElement(new AttackEffectSequence(this.pendingEffects, roles, roleList, spriteList, messageList, showState, archive, hud, attackerId, targetId, skillType, attackMode, damage, combo, false, false, (byte)7, actions, effectId, extraTargetId));
				break;
			case 1:
				this.pendingEffects.addElement(new RoleActionBuilder(this.pendingEffects, roles, roleList, spriteList, messageList, showState, archive, hud, attackerId, targetId, skillType, attackMode, damage, combo, false, false, (byte)7, actions, effectId, extraTargetId));
				break;
			case 2:
			case 3:
				this.pendingEffects.addElement(new BattleSkillEffects(this.pendingEffects, roles, roleList, spriteList, messageList, showState, archive, hud, attackerId, targetId, skillType, attackMode, damage, combo, false, false, (byte)7, actions, effectId, extraTargetId));
				break;
			case 4:
			case 5:
				// For the arrow builder, a non-zero extraTargetId also forces arrow placement to
				// type 4 and sends 0 damage to the primary hit. The damage goes to the extra
				// target's action instead.
				this.pendingEffects.addElement(new PositionedAttackAction(this.pendingEffects, roles, roleList, spriteList, messageList, showState, archive, hud, attackerId, targetId, skillType, attackMode, damage, (byte)1, combo, (byte)7, actions, effectId, false, extraTargetId));
				break;
			case 6:
				this.pendingEffects.addElement(new DualStrikeSkill(this.pendingEffects, roles, roleList, spriteList, messageList, showState, archive, hud, attackerId, targetId, skillType, attackMode, damage, (byte)1, combo, (byte)7, actions, effectId, extraTargetId));
				break;
			case 7:
			case 8:
			case 9:
				this.pendingEffects.addElement(new AttackSequence(this.pendingEffects, roles, roleList, spriteList, messageList, showState, archive, hud, attackerId, targetId, skillType, attackMode, damage, combo, false, false, (byte)7, actions, effectId, extraTargetId));
		}
	}

	@Override
	public int getKind()
	{
		// Fixed kind code for this queue.
		return 21;
	}
}
