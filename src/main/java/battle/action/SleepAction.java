/*
 * Builds sleep-skill effect queues for one target or a group. Both constructors look up roles by
 * decimal string id, record the caster before the targets in ids, and pick among the same three
 * names by skillIndex. The success value or successes array is passed untouched to the final
 * effect: MoveAction2 for one target and AddRunsAction for many.
 */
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
 * Queues caster activation, a skill-name text chosen by skillIndex, the caster's action task, then
 * the target's activation and reaction.
 */
public class SleepAction extends ActionQueue
{
	public SleepAction(Vector queue, Hashtable roles, Vector taskList, Vector messageList, ShowState showState, ArchiveReader archive, BattleHud hud, int casterId, int targetId, boolean success, byte skillIndex)
	{
		super(queue);
		BattleRoleConnect caster = (BattleRoleConnect)roles.get(String.valueOf(casterId));
		BattleRoleConnect target = (BattleRoleConnect)roles.get(String.valueOf(targetId));
		TextUtil.addIntegerElement(casterId, this.ids);
		TextUtil.addIntegerElement(targetId, this.ids);
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect)caster));
		String skillName;
		// skillIndex 0 and 1 pick the first two names. Any other byte, including negatives, takes
		// the third. The group constructor repeats this same choice.
		if (skillIndex == 0)
			skillName = "昏睡";
		else if (skillIndex == 1)
			skillName = "睡眠术";
		else
			skillName = "沉睡之云";
		this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, skillName, this.runnables, messageList, caster));
		// addActionTask appends its entries to pendingEffects between the name text and the
		// target's activation, using taskList and the caster.
		TextUtil.addActionTask(this.pendingEffects, taskList, caster, archive);
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect)target));
		// hud and success are used only by this final MoveAction2. The constructor does not branch
		// on success.
		this.pendingEffects.addElement(new MoveAction2(this.pendingEffects, messageList, target, archive, hud, success));
	}

	/**
	 * Multi-target form. targetIds must be non-empty, and only its first id gets an
	 * activation entry. ids hold the caster, then every target in array order. AddRunsAction
	 * receives the whole array together with successes.
	 */
	public SleepAction(Vector queue, Hashtable roles, Vector taskList, Vector messageList, ShowState showState, ArchiveReader archive, BattleHud hud, int casterId, int[] targetIds, boolean[] successes, byte skillIndex)
	{
		super(queue);
		BattleRoleConnect caster = (BattleRoleConnect)roles.get(String.valueOf(casterId));
		// firstTarget is used only for activation, and the remaining targets are not activated
		// here.
		BattleRoleConnect firstTarget = (BattleRoleConnect)roles.get(String.valueOf(targetIds[0]));
		TextUtil.addIntegerElement(casterId, this.ids);
		for (int i = 0; i < targetIds.length; i++)
			this.ids.addElement(new Integer(targetIds[i]));
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect)caster));
		String skillName;
		if (skillIndex == 0)
			skillName = "昏睡";
		else if (skillIndex == 1)
			skillName = "睡眠术";
		else
			skillName = "沉睡之云";
		this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, skillName, this.runnables, messageList, caster));
		TextUtil.addActionTask(this.pendingEffects, taskList, caster, archive);
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect)firstTarget));
		this.pendingEffects.addElement(new AddRunsAction(this.pendingEffects, roles, messageList, archive, hud, targetIds, successes));
	}

	@Override
	public int getKind()
	{
		// Fixed kind code for this queue.
		return 23;
	}
}
