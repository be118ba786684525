package battle.action;

import battle.superaction.BattleRoleConnect;

import app3.BattleHud;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import battle.action2.RunConnectArrayAction;
import battle.action2.TextEffect;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Area action: ids hold the caster followed by every target in array order.
 */
public class MultiTargetAction extends ActionQueue
{
	public MultiTargetAction(Vector paramVector, Hashtable paramHashtable, Vector paramVector1, ArchiveReader paramArchiveReader, BattleHud paramBattleHud, int paramInt, int[] paramArrayOfInt, byte paramByte)
	{
		super(paramVector);
		BattleRoleConnect localBattleRoleConnect1 = (BattleRoleConnect)paramHashtable.get(String.valueOf(paramInt));
		// paramArrayOfInt must hold at least one id, or this throws
		// ArrayIndexOutOfBoundsException.
		BattleRoleConnect localBattleRoleConnect2 = (BattleRoleConnect)paramHashtable.get(String.valueOf(paramArrayOfInt[0]));
		TextUtil.addIntegerElement(paramInt, this.ids);
		for (int i = 0; i < paramArrayOfInt.length; i++)
			this.ids.addElement(new Integer(paramArrayOfInt[i]));
		System.out.println();
		// Only type 22 queues anything. For any other byte the ids are still recorded but
		// pendingEffects stays empty.
		if (paramByte == 22)
		{
			this.pendingEffects.addElement(new TextEffect(this.pendingEffects, paramArchiveReader, "瘟疫", this.runnables, paramVector1, localBattleRoleConnect1));
			this.pendingEffects.addElement(new RunConnectArrayAction(this.pendingEffects, paramHashtable, paramVector1, paramArchiveReader, paramBattleHud, paramArrayOfInt));
		}
	}

	@Override
	public int getKind()
	{
		return 47;
	}
}
