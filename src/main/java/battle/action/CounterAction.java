package battle.action;

import battle.ShowConnect;
import battle.superaction.BattleRoleConnect;

import app.ui2.ArchiveReader;
import app.util.TextUtil;
import app3.ShowState;
import battle.action2.ActivateAction;
import battle.action2.RoleEffectAction;
import battle.action2.RoleFxListAction;
import battle.action2.TextEffect;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Each cast runs in this order: caster activation, an optional skill-name text, the caster's
 * action task, then the target side.
 */
public class CounterAction extends ActionQueue
{
	public CounterAction(Vector paramVector, Hashtable paramHashtable, Vector paramVector1, Vector paramVector2, ShowState paramShowState, ArchiveReader paramArchiveReader, int paramInt1, int paramInt2, boolean paramBoolean, byte paramByte)
	{
		super(paramVector);
		BattleRoleConnect localBattleRoleConnect1 = (BattleRoleConnect)paramHashtable.get(String.valueOf(paramInt1));
		BattleRoleConnect localBattleRoleConnect2 = (BattleRoleConnect)paramHashtable.get(String.valueOf(paramInt2));
		TextUtil.addIntegerElement(paramInt1, this.ids);
		TextUtil.addIntegerElement(paramInt2, this.ids);
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, paramShowState, (ShowConnect)localBattleRoleConnect1));
		this.pendingEffects.addElement(new TextEffect(this.pendingEffects, paramArchiveReader, getSkillName(paramByte), this.runnables, paramVector2, localBattleRoleConnect1));
		// Called after the name text, so anything it adds to pendingEffects falls between the text
		// and the target's activation.
		TextUtil.addActionTask(this.pendingEffects, paramVector1, localBattleRoleConnect1, paramArchiveReader);
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, paramShowState, (ShowConnect)localBattleRoleConnect2));
		this.pendingEffects.addElement(new RoleEffectAction(this.pendingEffects, paramVector2, localBattleRoleConnect2, paramArchiveReader, paramBoolean));
	}

	/**
	 * Multi-target form. paramArrayOfInt must be non-empty, and only its first id can get an
	 * activation entry. paramBoolean1 decides whether the caster and first target are activated,
	 * and paramBoolean2 whether the name text is shown. Both branches end with one effect list
	 * over all targets.
	 */
	public CounterAction(Vector paramVector, Hashtable paramHashtable, Vector paramVector1, Vector paramVector2, ShowState paramShowState, ArchiveReader paramArchiveReader, int paramInt, int[] paramArrayOfInt, boolean[] paramArrayOfBoolean, boolean paramBoolean1, boolean paramBoolean2, byte paramByte)
	{
		super(paramVector);
		BattleRoleConnect localBattleRoleConnect1 = (BattleRoleConnect)paramHashtable.get(String.valueOf(paramInt));
		BattleRoleConnect localBattleRoleConnect2 = (BattleRoleConnect)paramHashtable.get(String.valueOf(paramArrayOfInt[0]));
		TextUtil.addIntegerElement(paramInt, this.ids);
		for (int i = 0; i < paramArrayOfInt.length; i++)
			this.ids.addElement(new Integer(paramArrayOfInt[i]));
		if (paramBoolean1)
		{
			this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, paramShowState, (ShowConnect)localBattleRoleConnect1));
			if (paramBoolean2)
				this.pendingEffects.addElement(new TextEffect(this.pendingEffects, paramArchiveReader, getSkillName(paramByte), this.runnables, paramVector2, localBattleRoleConnect1));
			TextUtil.addActionTask(this.pendingEffects, paramVector1, localBattleRoleConnect1, paramArchiveReader);
			this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, paramShowState, (ShowConnect)localBattleRoleConnect2));
			this.pendingEffects.addElement(new RoleFxListAction(this.pendingEffects, paramHashtable, paramVector2, paramArchiveReader, paramArrayOfInt, paramArrayOfBoolean));
		} else
		{
			if (paramBoolean2)
				this.pendingEffects.addElement(new TextEffect(this.pendingEffects, paramArchiveReader, getSkillName(paramByte), this.runnables, paramVector2, localBattleRoleConnect1));
			TextUtil.addActionTask(this.pendingEffects, paramVector1, localBattleRoleConnect1, paramArchiveReader);
			this.pendingEffects.addElement(new RoleFxListAction(this.pendingEffects, paramHashtable, paramVector2, paramArchiveReader, paramArrayOfInt, paramArrayOfBoolean));
		}
	}

	@Override
	public int getKind()
	{
		return 22;
	}

	/**
	 * Bytes 0 and 1 pick their own names; every other value, negatives included, falls back to the
	 * third.
	 */
	public final String getSkillName(byte paramByte)
	{
		if (paramByte == 0)
			return "祈祷";
		else if(paramByte==1)
			return "圣水术";
		else
			return "洁净仪式";
	}
}
