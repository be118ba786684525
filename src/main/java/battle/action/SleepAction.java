package battle.action;

import battle.ShowConnect;
import battle.superaction.BattleRoleConnect;

import app.ui2.ArchiveReader;
import app.util.TextUtil;
import app3.ShowState;
import battle.action2.ActivateAction;
import battle.action2.MoveAction2;
import battle.action2.TextEffect;
import battle.action2.AddRunsAction;
import app3.BattleHud;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Queues caster activation, a skill-name text chosen by paramByte, the caster's action task, then
 * the target's activation and reaction.
 */
public class SleepAction extends ActionQueue
{
	public SleepAction(Vector paramVector, Hashtable paramHashtable, Vector paramVector1, Vector paramVector2, ShowState paramShowState, ArchiveReader paramArchiveReader, BattleHud paramBattleHud, int paramInt1, int paramInt2, boolean paramBoolean, byte paramByte)
	{
		super(paramVector);
		BattleRoleConnect localBattleRoleConnect1 = (BattleRoleConnect)paramHashtable.get(String.valueOf(paramInt1));
		BattleRoleConnect localBattleRoleConnect2 = (BattleRoleConnect)paramHashtable.get(String.valueOf(paramInt2));
		TextUtil.addIntegerElement(paramInt1, this.ids);
		TextUtil.addIntegerElement(paramInt2, this.ids);
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, paramShowState, (ShowConnect)localBattleRoleConnect1));
		String str;
		// 0 and 1 pick their own names; any other value, negatives included, gets the third.
		if (paramByte == 0)
			str = "昏睡";
		else if (paramByte == 1)
			str = "睡眠术";
		else
			str = "沉睡之云";
		this.pendingEffects.addElement(new TextEffect(this.pendingEffects, paramArchiveReader, str, this.runnables, paramVector2, localBattleRoleConnect1));
		TextUtil.addActionTask(this.pendingEffects, paramVector1, localBattleRoleConnect1, paramArchiveReader);
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, paramShowState, (ShowConnect)localBattleRoleConnect2));
		this.pendingEffects.addElement(new MoveAction2(this.pendingEffects, paramVector2, localBattleRoleConnect2, paramArchiveReader, paramBattleHud, paramBoolean));
	}

	/**
	 * Multi-target form. paramArrayOfInt must be non-empty, and only its first id gets an
	 * activation entry. ids hold the caster, then every target in array order. AddRunsAction
	 * receives the whole array together with paramArrayOfBoolean.
	 */
	public SleepAction(Vector paramVector, Hashtable paramHashtable, Vector paramVector1, Vector paramVector2, ShowState paramShowState, ArchiveReader paramArchiveReader, BattleHud paramBattleHud, int paramInt, int[] paramArrayOfInt, boolean[] paramArrayOfBoolean, byte paramByte)
	{
		super(paramVector);
		BattleRoleConnect localBattleRoleConnect1 = (BattleRoleConnect)paramHashtable.get(String.valueOf(paramInt));
		BattleRoleConnect localBattleRoleConnect2 = (BattleRoleConnect)paramHashtable.get(String.valueOf(paramArrayOfInt[0]));
		TextUtil.addIntegerElement(paramInt, this.ids);
		for (int i = 0; i < paramArrayOfInt.length; i++)
			this.ids.addElement(new Integer(paramArrayOfInt[i]));
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, paramShowState, (ShowConnect)localBattleRoleConnect1));
		String str;
		if (paramByte == 0)
			str = "昏睡";
		else if (paramByte == 1)
			str = "睡眠术";
		else
			str = "沉睡之云";
		this.pendingEffects.addElement(new TextEffect(this.pendingEffects, paramArchiveReader, str, this.runnables, paramVector2, localBattleRoleConnect1));
		TextUtil.addActionTask(this.pendingEffects, paramVector1, localBattleRoleConnect1, paramArchiveReader);
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, paramShowState, (ShowConnect)localBattleRoleConnect2));
		this.pendingEffects.addElement(new AddRunsAction(this.pendingEffects, paramHashtable, paramVector2, paramArchiveReader, paramBattleHud, paramArrayOfInt, paramArrayOfBoolean));
	}

	@Override
	public int getKind()
	{
		return 23;
	}
}
