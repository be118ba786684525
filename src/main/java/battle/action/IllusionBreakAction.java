/*
 * Queues the steps of a single-target skill labeled "破幻". The order is: caster activation, the
 * label text, the caster's action task, target activation, and then a GuardAction that gets both
 * roles and the startPhase and targetPhase bytes. The ids vector gets the caster id first and then
 * the target id.
 */
package battle.action;

import battle.ShowConnect;
import battle.superaction.BattleRoleConnect;

import java.util.Hashtable;
import java.util.Vector;

import app.ui2.ArchiveReader;
import app.util.TextUtil;
import app3.BattleHud;
import app3.ShowState;
import battle.action2.ActivateAction;
import battle.action2.GuardAction;
import battle.action2.TextEffect;

public class IllusionBreakAction extends ActionQueue {
  public IllusionBreakAction(Vector queue, Hashtable roles, Vector taskList, Vector messageList, ShowState showState, ArchiveReader archive, BattleHud hud, int casterId, int targetId, byte startPhase, byte targetPhase) {
    super(queue);
    // Roles are looked up by the decimal string of each id. An id with no entry yields null, and
    // that null is passed on to the steps unchanged.
    BattleRoleConnect caster = (BattleRoleConnect)roles.get(String.valueOf(casterId));
    BattleRoleConnect target = (BattleRoleConnect)roles.get(String.valueOf(targetId));
    TextUtil.addIntegerElement(casterId, this.ids);
    TextUtil.addIntegerElement(targetId, this.ids);
    this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect)caster));
    this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, "破幻", this.runnables, messageList, caster));
    TextUtil.addActionTask(this.pendingEffects, taskList, caster, archive);
    this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect)target));
    this.pendingEffects.addElement(new GuardAction(this.pendingEffects, taskList, caster, target, archive, hud, startPhase, targetPhase));
  }
  
  @Override
  public int getKind() {
    // Fixed kind code 28 for this queue type.
    return 28;
  }
}
