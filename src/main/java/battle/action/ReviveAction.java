/*
 * Queues a revive: the caster is activated, shows a fixed caption and plays its action task, then
 * a follow-up effect acts on one target or on a group.
 */
package battle.action;

import battle.ShowConnect;
import battle.superaction.BattleRoleConnect;

import app3.ShowState;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import battle.action2.ActivateAction;
import battle.action2.DamageSkill;
import battle.action2.HealGroupAction;
import battle.action2.TextEffect;

import java.util.Hashtable;
import java.util.Vector;

public class ReviveAction extends ActionQueue {
	public ReviveAction(Vector fxSeq, Hashtable connectTable,
			Vector eventSeq, Vector layer0, ShowState state, ArchiveReader ar,
			int pid, int id, int hp, int sp) {
		super(fxSeq);
		BattleRoleConnect hostView = (BattleRoleConnect) connectTable
				.get(String.valueOf(pid));
		// In this form targetView is never activated; it goes straight to DamageSkill together
		// with the hp and sp values.
		BattleRoleConnect targetView = (BattleRoleConnect) connectTable
				.get(String.valueOf(id));
		TextUtil.addIntegerElement(pid, ids);
		TextUtil.addIntegerElement(id, ids);
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects,
				state, (ShowConnect) hostView));
		// Both forms show the same fixed caption.
		this.pendingEffects.addElement(new TextEffect(
				this.pendingEffects, ar, "\u590D\u6D3B", runnables, layer0,
				hostView));
		// The action task runs after the caption and before any target effect, on eventSeq.
		TextUtil.addActionTask(this.pendingEffects, eventSeq, hostView,
				ar);
		this.pendingEffects.addElement(new DamageSkill(
				this.pendingEffects, eventSeq, layer0, hostView,
				targetView, ar, hp, sp));
	}

	/**
	 * Group form. targetIds[0] picks the view that gets activated, so an empty array throws. Every
	 * id is still recorded in ids.
	 */
	public ReviveAction(Vector fxSeq, Hashtable connectTable,
			Vector eventSeq, Vector layer0, ShowState state, ArchiveReader ar,
			int pid, int[] targetIds, int effectId, int[] dropItemIds) {
		super(fxSeq);
		BattleRoleConnect hostView = (BattleRoleConnect) connectTable
				.get(String.valueOf(pid));
		BattleRoleConnect targetView = (BattleRoleConnect) connectTable
				.get(String.valueOf(targetIds[0]));
		TextUtil.addIntegerElement(pid, ids);
		for (int i = 0; i < targetIds.length; ++i) {
			ids.addElement(new Integer(targetIds[i]));
		}
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects,
				state, (ShowConnect) hostView));
		this.pendingEffects.addElement(new TextEffect(
				this.pendingEffects, ar, "\u590D\u6D3B", runnables, layer0,
				hostView));
		TextUtil.addActionTask(this.pendingEffects, eventSeq, hostView,
				ar);
		// Only the first target is activated before HealGroupAction, which receives pid, every
		// target id, effectId and dropItemIds rather than resolved views.
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects,
				state, (ShowConnect) targetView));
		this.pendingEffects.addElement(new HealGroupAction(
				this.pendingEffects, connectTable, eventSeq, layer0, ar,
				pid, targetIds, effectId, dropItemIds));
	}

	@Override
	public int getKind() {
		return 44;
	}
}
