/*
 * Queues a flee attempt for one role: the role is activated, then an ApproachAction runs with the
 * flee flag.
 */
package battle.action;

import battle.ShowConnect;
import battle.superaction.BattleRoleConnect;

import app3.ShowState;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import battle.action2.ActivateAction;
import battle.action2.ApproachAction;

import java.util.Hashtable;
import java.util.Vector;

public class FleeAction extends ActionQueue {
	public FleeAction(Vector fxSeq, Hashtable connectTable, Vector eventSeq,
			Vector layer0, ShowState state, ArchiveReader ar, int pid,
			boolean flee) {
		super(fxSeq);
		BattleRoleConnect hostView = (BattleRoleConnect) connectTable
				.get(String.valueOf(pid));
		TextUtil.addIntegerElement(pid, ids);
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects,
				state, (ShowConnect) hostView));
		this.pendingEffects.addElement(new ApproachAction(this.pendingEffects,
				eventSeq, layer0, runnables, hostView, ar, flee));
		// On success the view is marked as running away during construction, not as a queued
		// effect. pid must be present in connectTable, or this call throws NullPointerException.
		if (flee) {
			hostView.runAway(true);
		}
	}

	@Override
	public int getKind() {
		return 42;
	}
}
