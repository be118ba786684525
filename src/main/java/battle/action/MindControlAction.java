/*
 * Queues the steps of a control skill cast on one target or on a group. Both constructors append,
 * in order: caster activation, a label chosen by skillIndex, the caster's action task, activation
 * of a target, and a final outcome step. The outcome step is GuardEffectAction with one success
 * flag for a single target, or GroupAction with parallel id and flag arrays for a group. The
 * caster id always leads in ids.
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
import battle.action2.GroupAction;
import battle.action2.GuardEffectAction;
import battle.action2.TextEffect;

public class MindControlAction extends ActionQueue {
  public MindControlAction(Vector queue, Hashtable roles, Vector taskList, Vector messageList, ShowState showState, ArchiveReader archive, BattleHud hud, int casterId, int targetId, boolean success, byte skillIndex) {
    super(queue);
    BattleRoleConnect caster = (BattleRoleConnect)roles.get(String.valueOf(casterId));
    // The target is looked up by the decimal string of targetId. A missing entry gives null, which
    // the later steps receive as is.
    BattleRoleConnect target = (BattleRoleConnect)roles.get(String.valueOf(targetId));
    TextUtil.addIntegerElement(casterId, this.ids);
    TextUtil.addIntegerElement(targetId, this.ids);
    this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect)caster));
    // The label is picked by skillIndex: 0 and 1 each select their own text, and any other value
    // gets the third.
    this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, (skillIndex == 0) ? "混乱" : ((skillIndex == 1) ? "狂躁术" : "神经控制"), this.runnables, messageList, caster));
    TextUtil.addActionTask(this.pendingEffects, taskList, caster, archive);
    this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect)target));
    // success is handed straight to the outcome step, and this constructor computes nothing from
    // it.
    this.pendingEffects.addElement(new GuardEffectAction(this.pendingEffects, messageList, target, archive, hud, success));
  }
  
  /**
   * Group form: every id in targetIds is recorded, but only the first one's role is
   * activated before GroupAction receives the whole array with its matching flags.
   */
  public MindControlAction(Vector queue, Hashtable roles, Vector taskList, Vector messageList, ShowState showState, ArchiveReader archive, BattleHud hud, int casterId, int[] targetIds, boolean[] successes, byte skillIndex) {
    super(queue);
    BattleRoleConnect caster = (BattleRoleConnect)roles.get(String.valueOf(casterId));
    // An empty targetIds throws ArrayIndexOutOfBoundsException here.
    BattleRoleConnect firstTarget = (BattleRoleConnect)roles.get(String.valueOf(targetIds[0]));
    TextUtil.addIntegerElement(casterId, this.ids);
    // Target ids follow the caster's in array order, so a group of three leaves ids as the caster
    // and then the three targets.
    for (int i = 0; i < targetIds.length; i++)
      this.ids.addElement(new Integer(targetIds[i])); 
    this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect)caster));
    this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, (skillIndex == 0) ? "混乱" : ((skillIndex == 1) ? "狂躁术" : "神经控制"), this.runnables, messageList, caster));
    TextUtil.addActionTask(this.pendingEffects, taskList, caster, archive);
    this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect)firstTarget));
    // GroupAction receives the roles map rather than resolved roles, along with targetIds and
    // successes as parallel arrays.
    this.pendingEffects.addElement(new GroupAction(this.pendingEffects, roles, messageList, archive, hud, targetIds, successes));
  }
  
  @Override
  public int getKind() {
    // Kind code 26 for this queue, shared by both constructors.
    return 26;
  }
}
