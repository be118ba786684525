/*
 * Queues an area skill from one caster over several targets. ids receive the caster and then every
 * target in array order. When skillType is 22, a name text on the caster is followed by
 * RunConnectArrayAction over the whole target array.
 */
package battle.action;

import battle.superaction.BattleRoleConnect;

import app3.BattleHud;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import battle.action2.RunConnectArrayAction;
import battle.action2.TextEffect;

import java.util.Hashtable;
import java.util.Vector;

public class MultiTargetAction extends ActionQueue
{
	public MultiTargetAction(Vector queue, Hashtable roles, Vector messageList, ArchiveReader archive, BattleHud hud, int casterId, int[] targetIds, byte skillType)
	{
		super(queue);
		BattleRoleConnect caster = (BattleRoleConnect)roles.get(String.valueOf(casterId));
		// targetIds must hold at least one id, or this throws
		// ArrayIndexOutOfBoundsException.
		BattleRoleConnect firstTarget = (BattleRoleConnect)roles.get(String.valueOf(targetIds[0]));
		TextUtil.addIntegerElement(casterId, this.ids);
		for (int i = 0; i < targetIds.length; i++)
			this.ids.addElement(new Integer(targetIds[i]));
		System.out.println();
		// Any other skillType leaves pendingEffects empty, although ids are still filled with the
		// caster and all targets.
		if (skillType == 22)
		{
			this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, "瘟疫", this.runnables, messageList, caster));
			this.pendingEffects.addElement(new RunConnectArrayAction(this.pendingEffects, roles, messageList, archive, hud, targetIds));
		}
	}

	@Override
	public int getKind()
	{
		// Fixed kind code for this queue.
		return 47;
	}
}
