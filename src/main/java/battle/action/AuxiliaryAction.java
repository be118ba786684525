/*
 * Builds a two-step effect queue for one role: the role found under pid in connectTable is
 * activated, then a DualEffectGroup plays on that view with the given sound and image ids.
 */
package battle.action;

import battle.ShowConnect;
import battle.superaction.BattleRoleConnect;

import app3.ShowState;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import battle.action2.ActivateAction;
import battle.action2.DualEffectGroup;

import java.util.Hashtable;
import java.util.Vector;

public class AuxiliaryAction extends ActionQueue {
	public AuxiliaryAction(Vector fxSeq, Hashtable connectTable,
			Vector eventSeq, Vector layer0, ShowState state, ArchiveReader ar,
			int pid, int soundId, int imgId) {
		super(fxSeq);
		// connectTable is keyed by the decimal string of an id, so pid goes through String.valueOf
		// before the lookup.
		BattleRoleConnect hostView = (BattleRoleConnect) connectTable
				.get(String.valueOf(pid));
		TextUtil.addIntegerElement(pid, ids);
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects,
				state, (ShowConnect) hostView));
		this.pendingEffects.addElement(new DualEffectGroup(
				this.pendingEffects, eventSeq, layer0, hostView, ar, soundId,
				imgId));
	}

	@Override
	public int getKind() {
		return 45;
	}
}
