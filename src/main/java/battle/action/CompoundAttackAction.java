/*
 * Assembles attack effect queues for one caster against one or several targets. Each constructor
 * resolves views from connectTable by id string and records role ids. It then appends to
 * pendingEffects in this order: caster activation, the caption from getModeName, the caster's
 * action task, target activation, and a closing damage effect. In the multi-target forms some of
 * these steps are gated by flags. Single-target forms close with QueuedEffect and multi-target
 * forms with SequenceEffectAction, and a nonzero sub target adds a SkillAction3.
 */
package battle.action;

import battle.ShowConnect;
import battle.superaction.BattleRoleConnect;

import app3.BattleHud;
import app3.ShowState;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import battle.action2.ActivateAction;
import battle.action2.QueuedEffect;
import battle.action2.RoleFxAction;
import battle.action2.SequenceEffectAction;
import battle.action2.SkillAction3;
import battle.action2.TextEffect;

import java.util.Hashtable;
import java.util.Vector;

public class CompoundAttackAction extends ActionQueue {
	public CompoundAttackAction(Vector layerEvents, Hashtable connectTable,
			Vector vt1, Vector layer0, Vector layer1, ShowState state,
			ArchiveReader ar, BattleHud hudLayer, int pid, int id1,
			byte damage, byte hitCount, int preCal, byte script4D,
			boolean crit, byte mode) {
		super(layerEvents);
		BattleRoleConnect hostView = (BattleRoleConnect) connectTable
				.get(String.valueOf(pid));
		BattleRoleConnect targetView = (BattleRoleConnect) connectTable
				.get(String.valueOf(id1));
		// ids collects the ids of every role involved, with the host always first.
		TextUtil.addIntegerElement(pid, ids);
		TextUtil.addIntegerElement(id1, ids);
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects,
				state, (ShowConnect) hostView));
		this.pendingEffects.addElement(new TextEffect(
				this.pendingEffects, ar,
				this.getModeName(mode), runnables, layer1,
				hostView));
		TextUtil.addActionTask(this.pendingEffects, layer0, hostView,
				ar);
		// A hitCount of 3 inserts a longer exchange: the target is activated and plays a
		// RoleFxAction with code 2, then the caster is activated again before the damage effect.
		// Any other count only activates the target.
		if (hitCount == 3) {
			this.pendingEffects.addElement(new ActivateAction(
					this.pendingEffects, state, (ShowConnect) targetView));
			this.pendingEffects
					.addElement(new RoleFxAction(
							this.pendingEffects, layer0,
							targetView, ar, (byte) 2));
			this.pendingEffects.addElement(new ActivateAction(
					this.pendingEffects, state, (ShowConnect) hostView));
		} else {
			this.pendingEffects.addElement(new ActivateAction(
					this.pendingEffects, state, (ShowConnect) targetView));
		}
		// QueuedEffect takes both views and the raw damage, hitCount, preCal, script4D and crit
		// values unchanged.
		this.pendingEffects.addElement(new QueuedEffect(this.pendingEffects,
				vt1, layer0, layer1, runnables, hostView, targetView,
				ar, hudLayer, damage, hitCount, preCal, script4D,
				crit, false, mode));
	}

	public CompoundAttackAction(Vector layerEvents, Hashtable connectTable,
			Vector vt1, Vector layer0, Vector layer1, ShowState state,
			ArchiveReader ar, BattleHud hudLayer, int pid, int[] targets,
			byte[] damages, byte[] hitCounts, int[] preCal, byte script4D,
			boolean[] crit, boolean hide, boolean showName, byte mode) {
		super(layerEvents);
		BattleRoleConnect hostView = (BattleRoleConnect) connectTable
				.get(String.valueOf(pid));
		// Only targets[0] gets a view here, for the optional target activation; an empty targets
		// array throws ArrayIndexOutOfBoundsException.
		BattleRoleConnect targetView = (BattleRoleConnect) connectTable
				.get(String.valueOf(targets[0]));
		TextUtil.addIntegerElement(pid, ids);
		for (int i = 0; i < targets.length; ++i) {
			ids.addElement(new Integer(targets[i]));
		}
		// hide brackets the caption and action task: when true, the caster is activated before
		// them and the first target after them; when false, neither activation is queued.
		if (hide) {
			this.pendingEffects.addElement(new ActivateAction(
					this.pendingEffects, state, (ShowConnect) hostView));
		}
		if (showName) {
			this.pendingEffects.addElement(new TextEffect(
					this.pendingEffects, ar,
					this.getModeName(mode), runnables, layer1,
					hostView));
		}
		TextUtil.addActionTask(this.pendingEffects, layer0, hostView,
				ar);
		if (hide) {
			this.pendingEffects.addElement(new ActivateAction(
					this.pendingEffects, state, (ShowConnect) targetView));
		}
		// SequenceEffectAction receives the whole connectTable and the per-target arrays rather
		// than resolved views.
		this.pendingEffects.addElement(new SequenceEffectAction(
				this.pendingEffects, connectTable, vt1, layer0, layer1, ar,
				hudLayer, pid, targets, damages, hitCounts, preCal,
				script4D, crit, mode));
	}

	public CompoundAttackAction(Vector layerEvents, Hashtable connectTable,
			Vector vt1, Vector layer0, Vector layer1, ShowState state,
			ArchiveReader ar, BattleHud hudLayer, int pid, int id1,
			byte action, byte damage, int preCal, byte skillRatio,
			boolean crit, int subCastRatio, byte mode) {
		super(layerEvents);
		BattleRoleConnect hostView = (BattleRoleConnect) connectTable
				.get(String.valueOf(pid));
		BattleRoleConnect targetView = (BattleRoleConnect) connectTable
				.get(String.valueOf(id1));
		// subCastRatio is used as a role id: a nonzero value names a second target, which is
		// looked up here and again inside the branch below.
		BattleRoleConnect subTargetView = (BattleRoleConnect) connectTable
				.get(String.valueOf(subCastRatio));
		TextUtil.addIntegerElement(pid, ids);
		TextUtil.addIntegerElement(id1, ids);
		boolean needDefenseAnim;
		// With a sub target, damage is forced to 4 and the main hit gets no defense animation,
		// while crit is kept for SkillAction3. Without one, crit moves into needDefenseAnim and is
		// cleared.
		if (subCastRatio != 0) {
			subTargetView = (BattleRoleConnect) connectTable
					.get(String.valueOf(subCastRatio));
			TextUtil.addIntegerElement(subCastRatio, ids);
			damage = 4;
			needDefenseAnim = false;
		} else {
			needDefenseAnim = crit;
			crit = false;
		}
		this.pendingEffects.addElement(new ActivateAction(this.pendingEffects,
				state, (ShowConnect) hostView));
		this.pendingEffects.addElement(new TextEffect(this.pendingEffects,
				ar, this.getModeName(mode), runnables, layer1, hostView));
		TextUtil.addActionTask(this.pendingEffects, layer0, hostView, ar);
		// Since damage is forced to 4 when a sub target exists, this three-step branch runs only
		// without one, and only when the incoming damage equals 3.
		if (damage == 3) {
			this.pendingEffects.addElement(new ActivateAction(
					this.pendingEffects, state, (ShowConnect) targetView));
			this.pendingEffects.addElement(new RoleFxAction(
					this.pendingEffects, layer0, targetView, ar, (byte) 2));
			this.pendingEffects.addElement(new ActivateAction(
					this.pendingEffects, state, (ShowConnect) hostView));
		} else {
			this.pendingEffects.addElement(new ActivateAction(
					this.pendingEffects, state, (ShowConnect) targetView));
		}
		// Here action takes the slot damage had in the first form, damage takes hitCount's slot
		// and skillRatio takes script4D's. preCal is passed as 0, and the real preCal is used only
		// for the sub target pieces below.
		this.pendingEffects.addElement(new QueuedEffect(this.pendingEffects,
				vt1, layer0, layer1, runnables, hostView, targetView,
				ar, hudLayer, action, damage, 0, skillRatio,
				needDefenseAnim, false, mode));
		if (subCastRatio != 0) {
			// split preCal into skillRatio pieces, the last one takes the remainder
			int segments = 1;
			// A skillRatio of zero or less (it is a signed byte) falls back to one segment, which
			// avoids division by zero. Example: preCal 10 and skillRatio 3 give base 3 and rem 1,
			// so the pieces are [3, 3, 4]. Only a positive remainder is added.
			if (skillRatio >= 1) {
				segments = skillRatio;
			}
			int base = preCal / segments;
			int rem = preCal % segments;
			int[] pieces = new int[segments];
			for (int i = 0; i < segments; ++i) {
				pieces[i] = base + (((rem > 0) && (i == segments - 1)) ? rem
						: 0);
			}
			// SkillAction3 hits the sub target from the caster with code 2, using the split
			// pieces, the kept crit flag and the inherited kind value.
			this.pendingEffects.addElement(new SkillAction3(
					this.pendingEffects, vt1, layer0, layer1, runnables,
					hostView, subTargetView, ar, hudLayer, action,
					(byte) 2, pieces, crit, this.kind,
					(short) 0));
		}
	}

	public CompoundAttackAction(Vector layerEvents, Hashtable connectTable,
			Vector vt1, Vector layer0, Vector layer1, ShowState state,
			ArchiveReader ar, BattleHud hudLayer, int pid, int[] targets,
			byte[] damages, byte[] hitCounts, int[] preCal, byte actionId,
			boolean[] crit, boolean hideName, boolean showName, int[] subSeq,
			byte mode) {
		super(layerEvents);
		BattleRoleConnect hostView = (BattleRoleConnect) connectTable
				.get(String.valueOf(pid));
		BattleRoleConnect targetView = (BattleRoleConnect) connectTable
				.get(String.valueOf(targets[0]));
		TextUtil.addIntegerElement(pid, ids);
		for (int i = 0; i < targets.length; ++i) {
			ids.addElement(new Integer(targets[i]));
		}
		// A zero entry in subSeq is skipped when recording ids, but the full array, zeros
		// included, is passed to SequenceEffectAction.
		for (int i = 0; i < subSeq.length; ++i) {
			if (subSeq[i] != 0) {
				ids.addElement(new Integer(subSeq[i]));
			}
		}
		// hideName brackets the caption and action task the same way hide does in the other
		// multi-target form.
		if (hideName) {
			this.pendingEffects.addElement(new ActivateAction(
					this.pendingEffects, state, (ShowConnect) hostView));
		}
		if (showName) {
			this.pendingEffects.addElement(new TextEffect(
					this.pendingEffects, ar,
					this.getModeName(mode), runnables, layer1,
					hostView));
		}
		TextUtil.addActionTask(this.pendingEffects, layer0, hostView,
				ar);
		if (hideName) {
			this.pendingEffects.addElement(new ActivateAction(
					this.pendingEffects, state, (ShowConnect) targetView));
		}
		this.pendingEffects.addElement(new SequenceEffectAction(
				this.pendingEffects, connectTable, vt1, layer0, layer1, ar,
				hudLayer, pid, targets, damages, hitCounts, preCal,
				actionId, crit, subSeq, mode));
	}

	@Override
	public int getKind() {
		return 18;
	}

	/**
	 * Maps mode to the caption shown by TextEffect: 0 and 1 each have their own label, and every
	 * other value, negative ones included, returns the third.
	 */
	public final String getModeName(byte mode) {
		if (mode == 0) {
			return "\u98CE\u5203";
		}
		if (mode == 1) {
			return "\u72C2\u98CE\u672F";
		}
		return "\u590D\u4EC7\u98CE\u66B4";
	}
}
