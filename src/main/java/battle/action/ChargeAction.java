/*
 * Queues a charge sequence for one role: activate the role found under pid, show a fixed text
 * caption over it, then run an aura effect on the same view.
 */
package battle.action;

import battle.ShowConnect;
import battle.superaction.BattleRoleConnect;

import app3.ShowState;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import battle.action2.ActivateAction;
import battle.action2.AuraEffectAction;
import battle.action2.TextEffect;

import java.util.Hashtable;
import java.util.Vector;

public class ChargeAction extends ActionQueue {
	public ChargeAction(Vector fxSeq, Hashtable connectTable,
			Vector eventSeq, ShowState state, ArchiveReader ar, int pid) {
		super(fxSeq);
		BattleRoleConnect hostView = (BattleRoleConnect) connectTable
				.get(String.valueOf(pid));
		TextUtil.addIntegerElement(pid, ids);
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects,
				state, (ShowConnect) hostView));
		// The caption and the aura both use eventSeq, and the text effect also receives the
		// inherited runnables list.
		this.pendingEffects.addElement(new TextEffect(
				this.pendingEffects, ar, "\u84C4\u52BF\u5F85\u53D1",
				runnables, eventSeq, hostView));
		this.pendingEffects.addElement(new AuraEffectAction(
				this.pendingEffects, eventSeq, hostView, ar));
	}

	@Override
	public int getKind() {
		return 19;
	}
}
