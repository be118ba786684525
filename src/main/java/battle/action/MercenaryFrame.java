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

/**
 * A queue that opens with the caster's activation, a fixed skill-name text and a single effect,
 * then appends one attack sequence chosen by the caster's weapon.
 */
public class MercenaryFrame extends ActionQueue
{
	/**
	 * paramInt1 is the caster's id and must be a key in paramHashtable as its decimal string. A
	 * missing entry returns null, and getWeapon then throws NullPointerException. ids receive the
	 * caster first, then paramInt2.
	 */
	public MercenaryFrame(Vector paramVector, Hashtable paramHashtable, Vector paramVector1, Vector paramVector2, Vector paramVector3, ShowState paramShowState, ArchiveReader paramArchiveReader, BattleHud paramBattleHud, int paramInt1, int paramInt2, byte paramByte1, byte paramByte2, int paramInt3, boolean paramBoolean1, ActionData[] paramArrayOfActionData, short paramShort)
	{
		super(paramVector);
		BattleRoleConnect localBattleRoleConnect = (BattleRoleConnect)paramHashtable.get(String.valueOf(paramInt1));
		TextUtil.addIntegerElement(paramInt1, this.ids);
		TextUtil.addIntegerElement(paramInt2, this.ids);
		// These three entries are appended before the weapon-specific one, so the attack always
		// comes last in pendingEffects.
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, paramShowState, (ShowConnect)localBattleRoleConnect));
		this.pendingEffects.addElement(new TextEffect(this.pendingEffects, paramArchiveReader, "凝神一击", this.runnables, paramVector3, localBattleRoleConnect));
		this.pendingEffects.addElement(new SingleEffectAction(this.pendingEffects, paramVector3, localBattleRoleConnect, paramArchiveReader));
		// Weapons 2 and 3, 4 and 5, and 7 to 9 share a builder. A weapon outside 0 to 9 matches no
		// case, which leaves only the three opening entries.
		switch (localBattleRoleConnect.getWeapon())
		{
		case 0:
			this.pendingEffects.addElement(new AttackEffectSequence(this.pendingEffects, paramHashtable, paramVector1, paramVector2, paramVector3, paramShowState, paramArchiveReader, paramBattleHud, paramInt1, paramInt2, paramByte1, paramByte2, paramInt3, paramBoolean1, false, false, (byte)7, paramArrayOfActionData, paramShort));
			break;
		case 1:
			this.pendingEffects.addElement(new RoleActionBuilder(this.pendingEffects, paramHashtable, paramVector1, paramVector2, paramVector3, paramShowState, paramArchiveReader, paramBattleHud, paramInt1, paramInt2, paramByte1, paramByte2, paramInt3, paramBoolean1, false, false, (byte)7, paramArrayOfActionData, paramShort));
			break;
		case 2:
		case 3:
			this.pendingEffects.addElement(new BattleSkillEffects(this.pendingEffects, paramHashtable, paramVector1, paramVector2, paramVector3, paramShowState, paramArchiveReader, paramBattleHud, paramInt1, paramInt2, paramByte1, paramByte2, paramInt3, paramBoolean1, false, false, (byte)7, paramArrayOfActionData, paramShort));
			break;
		case 4:
		case 5:
			// Unlike the other branches, the positioned and dual-strike builders take a byte 1
			// before the flag. The positioned one also ends with false, so its arrow gets no
			// trail.
			this.pendingEffects.addElement(new PositionedAttackAction(this.pendingEffects, paramHashtable, paramVector1, paramVector2, paramVector3, paramShowState, paramArchiveReader, paramBattleHud, paramInt1, paramInt2, paramByte1, paramByte2, paramInt3, (byte)1, paramBoolean1, (byte)7, paramArrayOfActionData, paramShort, false));
			break;
		case 6:
			this.pendingEffects.addElement(new DualStrikeSkill(this.pendingEffects, paramHashtable, paramVector1, paramVector2, paramVector3, paramShowState, paramArchiveReader, paramBattleHud, paramInt1, paramInt2, paramByte1, paramByte2, paramInt3, (byte)1, paramBoolean1, (byte)7, paramArrayOfActionData, paramShort));
			break;
		case 7:
		case 8:
		case 9:
			this.pendingEffects.addElement(new AttackSequence(this.pendingEffects, paramHashtable, paramVector1, paramVector2, paramVector3, paramShowState, paramArchiveReader, paramBattleHud, paramInt1, paramInt2, paramByte1, paramByte2, paramInt3, paramBoolean1, false, false, (byte)7, paramArrayOfActionData, paramShort));
		}
	}

	/**
	 * Same sequence as the constructor above. paramInt4 is only passed through to whichever attack
	 * builder the weapon selects. For PositionedAttackAction a non-zero value adds a second target
	 * to its ids and a second skill action.
	 */
	public MercenaryFrame(Vector paramVector, Hashtable paramHashtable, Vector paramVector1, Vector paramVector2, Vector paramVector3, ShowState paramShowState, ArchiveReader paramArchiveReader, BattleHud paramBattleHud, int paramInt1, int paramInt2, byte paramByte1, byte paramByte2, int paramInt3, boolean paramBoolean1, ActionData[] paramArrayOfActionData, short paramShort, int paramInt4)
	{
		super(paramVector);
		BattleRoleConnect localBattleRoleConnect = (BattleRoleConnect)paramHashtable.get(String.valueOf(paramInt1));
		TextUtil.addIntegerElement(paramInt1, this.ids);
		TextUtil.addIntegerElement(paramInt2, this.ids);
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, paramShowState, (ShowConnect)localBattleRoleConnect));
		this.pendingEffects.addElement(new TextEffect(this.pendingEffects, paramArchiveReader, "凝神一击", this.runnables, paramVector3, localBattleRoleConnect));
		this.pendingEffects.addElement(new SingleEffectAction(this.pendingEffects, paramVector3, localBattleRoleConnect, paramArchiveReader));
		switch (localBattleRoleConnect.getWeapon())
		{
			case 0:
				this.pendingEffects.addElement(new AttackEffectSequence(this.pendingEffects, paramHashtable, paramVector1, paramVector2, paramVector3, paramShowState, paramArchiveReader, paramBattleHud, paramInt1, paramInt2, paramByte1, paramByte2, paramInt3, paramBoolean1, false, false, (byte)7, paramArrayOfActionData, paramShort, paramInt4));
				break;
			case 1:
				this.pendingEffects.addElement(new RoleActionBuilder(this.pendingEffects, paramHashtable, paramVector1, paramVector2, paramVector3, paramShowState, paramArchiveReader, paramBattleHud, paramInt1, paramInt2, paramByte1, paramByte2, paramInt3, paramBoolean1, false, false, (byte)7, paramArrayOfActionData, paramShort, paramInt4));
				break;
			case 2:
			case 3:
				this.pendingEffects.addElement(new BattleSkillEffects(this.pendingEffects, paramHashtable, paramVector1, paramVector2, paramVector3, paramShowState, paramArchiveReader, paramBattleHud, paramInt1, paramInt2, paramByte1, paramByte2, paramInt3, paramBoolean1, false, false, (byte)7, paramArrayOfActionData, paramShort, paramInt4));
				break;
			case 4:
			case 5:
				this.pendingEffects.addElement(new PositionedAttackAction(this.pendingEffects, paramHashtable, paramVector1, paramVector2, paramVector3, paramShowState, paramArchiveReader, paramBattleHud, paramInt1, paramInt2, paramByte1, paramByte2, paramInt3, (byte)1, paramBoolean1, (byte)7, paramArrayOfActionData, paramShort, false, paramInt4));
				break;
			case 6:
				this.pendingEffects.addElement(new DualStrikeSkill(this.pendingEffects, paramHashtable, paramVector1, paramVector2, paramVector3, paramShowState, paramArchiveReader, paramBattleHud, paramInt1, paramInt2, paramByte1, paramByte2, paramInt3, (byte)1, paramBoolean1, (byte)7, paramArrayOfActionData, paramShort, paramInt4));
				break;
			case 7:
			case 8:
			case 9:
				this.pendingEffects.addElement(new AttackSequence(this.pendingEffects, paramHashtable, paramVector1, paramVector2, paramVector3, paramShowState, paramArchiveReader, paramBattleHud, paramInt1, paramInt2, paramByte1, paramByte2, paramInt3, paramBoolean1, false, false, (byte)7, paramArrayOfActionData, paramShort, paramInt4));
		}
	}

	@Override
	public int getKind()
	{
		return 21;
	}
}
