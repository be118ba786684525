/*
 * Builds a queue of battle effects for a caster acting on one target or on a group. Each
 * constructor looks up roles by the decimal string of an id, records the caster and then the
 * target ids in ids, and appends effect objects to pendingEffects in their queued order. Every
 * effect is handed pendingEffects itself, the same vector it is added to. The shown skill name
 * comes from getSkillName. The single-target form always activates both roles, while the group
 * form can skip activation and the name text.
 */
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

public class CounterAction extends ActionQueue
{
	public CounterAction(Vector queue, Hashtable roles, Vector taskList, Vector messageList, ShowState showState, ArchiveReader archive, int casterId, int targetId, boolean endState, byte skillIndex)
	{
		super(queue);
		// roles is keyed by String.valueOf(id), so each int id is turned into its decimal string
		// before lookup.
		BattleRoleConnect caster = (BattleRoleConnect)roles.get(String.valueOf(casterId));
		BattleRoleConnect target = (BattleRoleConnect)roles.get(String.valueOf(targetId));
		TextUtil.addIntegerElement(casterId, this.ids);
		TextUtil.addIntegerElement(targetId, this.ids);
		// Caster activation is queued ahead of its name text and action task, and target
		// activation only after them.
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect)caster));
		this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, getSkillName(skillIndex), this.runnables, messageList, caster));
		TextUtil.addActionTask(this.pendingEffects, taskList, caster, archive);
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect)target));
		// endState goes straight to RoleEffectAction, and this constructor does nothing else with
		// it.
		this.pendingEffects.addElement(new RoleEffectAction(this.pendingEffects, messageList, target, archive, endState));
	}

	/**
	 * Multi-target form. targetIds must be non-empty, and only its first id can get an
	 * activation entry. activate decides whether the caster and first target are activated,
	 * and showName whether the name text is shown. Both branches end with one effect list
	 * over all targets.
	 */
	public CounterAction(Vector queue, Hashtable roles, Vector taskList, Vector messageList, ShowState showState, ArchiveReader archive, int casterId, int[] targetIds, boolean[] endStates, boolean activate, boolean showName, byte skillIndex)
	{
		super(queue);
		BattleRoleConnect caster = (BattleRoleConnect)roles.get(String.valueOf(casterId));
		BattleRoleConnect firstTarget = (BattleRoleConnect)roles.get(String.valueOf(targetIds[0]));
		TextUtil.addIntegerElement(casterId, this.ids);
		// ids end up as the caster followed by every target in array order. For example, caster 3
		// with targets {5, 7} gives 3, 5, 7.
		for (int i = 0; i < targetIds.length; i++)
			this.ids.addElement(new Integer(targetIds[i]));
		if (activate)
		{
			this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect)caster));
			if (showName)
				this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, getSkillName(skillIndex), this.runnables, messageList, caster));
			TextUtil.addActionTask(this.pendingEffects, taskList, caster, archive);
			this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect)firstTarget));
			this.pendingEffects.addElement(new RoleFxListAction(this.pendingEffects, roles, messageList, archive, targetIds, endStates));
		} else
		{
			// Without activate, no ActivateAction is queued for anyone and firstTarget goes
			// unused. Only the optional name, the caster's task and the group effect remain.
			if (showName)
				this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, getSkillName(skillIndex), this.runnables, messageList, caster));
			TextUtil.addActionTask(this.pendingEffects, taskList, caster, archive);
			this.pendingEffects.addElement(new RoleFxListAction(this.pendingEffects, roles, messageList, archive, targetIds, endStates));
		}
	}

	@Override
	public int getKind()
	{
		// Fixed kind code for this queue. The queues in these files each return a different
		// constant (22, 21, 47, 4, 23).
		return 22;
	}

	/**
	 * skillIndex 0 and 1 pick the first two names. Every other byte, including negative ones,
	 * falls through to the third.
	 */
	public final String getSkillName(byte skillIndex)
	{
		if (skillIndex == 0)
			return "祈祷";
		else if(skillIndex==1)
			return "圣水术";
		else
			return "洁净仪式";
	}
}
