package battle.action;

import battle.ShowConnect;
import battle.superaction.BattleRoleConnect;

import app3.ShowState;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import battle.action2.ActivateAction;
import battle.action2.LevelUpAction;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Activates the role keyed by pid, then queues a LevelUpAction that receives the raw result byte.
 * Only this one role id is recorded in ids.
 */
public class ItemUseAction extends ActionQueue {
	public ItemUseAction(Vector fxSeq, Hashtable connectTable,
			Vector eventSeq, ShowState state, ArchiveReader ar, int pid,
			byte result) {
		super(fxSeq);
		BattleRoleConnect hostView = (BattleRoleConnect) connectTable
				.get(String.valueOf(pid));
		TextUtil.addIntegerElement(pid, ids);
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects,
				state, (ShowConnect) hostView));
		this.pendingEffects.addElement(new LevelUpAction(this.pendingEffects,
				eventSeq, hostView, ar, result));
	}

	@Override
	public int getKind() {
		return 43;
	}
}
