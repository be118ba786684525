/*
 * Queues recovery and item-use effects on one target or on a group. Each of the two full forms
 * activates the caster and uses skillId to pick a caption and decide whether the caster's action
 * task plays. It then activates the first target and hands off to a single-target or group effect.
 * The third form skips activation and captions, and runs only the action task and the group
 * effect.
 */
package battle.action;

import battle.ShowConnect;
import battle.superaction.BattleRoleConnect;

import app3.ShowState;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import battle.action2.ActivateAction;
import battle.action2.EffectArrayAction2;
import battle.action2.EffectSequenceAction;
import battle.action2.TextEffect;

import java.util.Hashtable;
import java.util.Vector;

public class RecoverAction extends ActionQueue {
	public RecoverAction(Vector fxSeq, Hashtable connectTable,
			Vector eventSeq, Vector layer0, ShowState state, ArchiveReader ar,
			int pid, int targetId, int effectId, byte skillId, byte modeId) {
		super(fxSeq);
		BattleRoleConnect hostView = (BattleRoleConnect) connectTable
				.get(String.valueOf(pid));
		BattleRoleConnect targetView = (BattleRoleConnect) connectTable
				.get(String.valueOf(targetId));
		TextUtil.addIntegerElement(pid, ids);
		TextUtil.addIntegerElement(targetId, ids);
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects,
				state, (ShowConnect) hostView));
		// skillId 1 shows a caption chosen by modeId (0, 1, or any other value) and plays the
		// action task. 2 plays the action task alone, 3 to 5 show a fixed caption with no action
		// task, and any other value queues neither.
		switch (skillId) {
		case 1: {
			this.pendingEffects
					.addElement(new TextEffect(
							this.pendingEffects, ar,
							(modeId == 0) ? "\u6062\u590D"
									: ((modeId == 1) ? "\u6062\u590D\u4E4B\u6CC9"
											: "\u5927\u5730\u590D\u82CF"), runnables,
							layer0, hostView));
			TextUtil.addActionTask(this.pendingEffects, eventSeq, hostView,
					ar);
			break;
		}
		case 2: {
			TextUtil.addActionTask(this.pendingEffects, eventSeq, hostView,
					ar);
			break;
		}
		case 3: {
			this.pendingEffects.addElement(new TextEffect(
					this.pendingEffects, ar, "\u7EA2\u836F\u74F6", runnables,
					layer0, hostView));
			break;
		}
		case 4: {
			this.pendingEffects
					.addElement(new TextEffect(
							this.pendingEffects, ar, "\u9B54\u6CD5\u74F6",
							runnables, layer0, hostView));
			break;
		}
		case 5: {
			this.pendingEffects.addElement(new TextEffect(
					this.pendingEffects, ar, "\u4F7F\u7528\u9053\u5177", runnables,
					layer0, hostView));
			break;
		}
		}
		// The target is activated after the caster's part whatever skillId was, and
		// EffectSequenceAction receives both effectId and skillId.
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects,
				state, (ShowConnect) targetView));
		this.pendingEffects.addElement(new EffectSequenceAction(
				this.pendingEffects, layer0, targetView, ar, effectId, skillId));
	}

	public RecoverAction(Vector fxSeq, Hashtable connectTable,
			Vector eventSeq, Vector layer0, ShowState state, ArchiveReader ar,
			int pid, int[] targetIds, int[] dropItemIds, byte skillId,
			byte modeId) {
		super(fxSeq);
		BattleRoleConnect hostView = (BattleRoleConnect) connectTable
				.get(String.valueOf(pid));
		// Only targetIds[0] is resolved to a view, for the single activation before the group
		// effect; an empty array throws ArrayIndexOutOfBoundsException.
		BattleRoleConnect targetView = (BattleRoleConnect) connectTable
				.get(String.valueOf(targetIds[0]));
		TextUtil.addIntegerElement(pid, ids);
		for (int i = 0; i < targetIds.length; ++i) {
			ids.addElement(new Integer(targetIds[i]));
		}
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects,
				state, (ShowConnect) hostView));
		switch (skillId) {
		case 1: {
			this.pendingEffects.addElement(new TextEffect(
					this.pendingEffects, ar,
					(modeId == 0) ? "\u6062\u590D"
							: ((modeId == 1) ? "\u6062\u590D\u4E4B\u6CC9"
									: "\u5927\u5730\u590D\u82CF"), runnables, layer0,
					hostView));
			TextUtil.addActionTask(this.pendingEffects, eventSeq, hostView,
					ar);
			break;
		}
		// Unlike the single-target form, skillId 2 here also shows a caption before the action
		// task.
		case 2: {
			this.pendingEffects.addElement(new TextEffect(
					this.pendingEffects, ar, "\u56DE\u9B54", runnables, layer0,
					hostView));
			TextUtil.addActionTask(this.pendingEffects, eventSeq, hostView,
					ar);
			break;
		}
		case 3: {
			this.pendingEffects.addElement(new TextEffect(
					this.pendingEffects, ar, "\u7EA2\u836F\u74F6", runnables,
					layer0, hostView));
			break;
		}
		case 4: {
			this.pendingEffects
					.addElement(new TextEffect(
							this.pendingEffects, ar, "\u9B54\u6CD5\u74F6",
							runnables, layer0, hostView));
			break;
		}
		case 5: {
			this.pendingEffects.addElement(new TextEffect(
					this.pendingEffects, ar, "\u4F7F\u7528\u9053\u5177", runnables,
					layer0, hostView));
			break;
		}
		}
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects,
				state, (ShowConnect) targetView));
		// EffectArrayAction2 receives connectTable and the raw id arrays instead of resolved
		// views.
		this.pendingEffects.addElement(new EffectArrayAction2(
				this.pendingEffects, connectTable, eventSeq, layer0, ar,
				targetIds, dropItemIds, skillId));
	}

	/**
	 * This form takes no ShowState, so no role is activated. targetIds is never indexed, so an
	 * empty array just leaves ids holding only the caster.
	 */
	public RecoverAction(Vector fxSeq, Hashtable connectTable,
			Vector eventSeq, Vector layer0, ArchiveReader ar,
			int pid, int[] targetIds) {
		super(fxSeq);
		BattleRoleConnect hostView = (BattleRoleConnect) connectTable
				.get(String.valueOf(pid));
		TextUtil.addIntegerElement(pid, ids);
		for (int i = 0; i < targetIds.length; ++i) {
			ids.addElement(new Integer(targetIds[i]));
		}
		TextUtil.addActionTask(this.pendingEffects, eventSeq, hostView,
				ar);
		// This overload of EffectArrayAction2 takes only targetIds, without drop items or skillId.
		this.pendingEffects.addElement(new EffectArrayAction2(
				this.pendingEffects, connectTable, eventSeq, layer0, ar,
				targetIds));
	}

	@Override
	public int getKind() {
		return 20;
	}
}
