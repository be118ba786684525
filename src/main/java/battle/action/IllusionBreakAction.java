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

/**
 * Caster-on-one-target skill. It activates the caster, shows its label, runs the caster's action,
 * then activates the target and applies GuardAction. getKind tags it 28.
 */
public class IllusionBreakAction extends ActionQueue {
  public IllusionBreakAction(Vector paramVector1, Hashtable paramHashtable, Vector paramVector2, Vector paramVector3, ShowState paramShowState, ArchiveReader paramArchiveReader, BattleHud paramBattleHud, int paramInt1, int paramInt2, byte paramByte1, byte paramByte2) {
    super(paramVector1);
    // Roles are found by the decimal string of the id. An absent id gives null, which is passed on
    // unchecked.
    BattleRoleConnect battleRoleConnect1 = (BattleRoleConnect)paramHashtable.get(String.valueOf(paramInt1));
    BattleRoleConnect battleRoleConnect2 = (BattleRoleConnect)paramHashtable.get(String.valueOf(paramInt2));
    TextUtil.addIntegerElement(paramInt1, this.ids);
    TextUtil.addIntegerElement(paramInt2, this.ids);
    Vector vector;
    (vector = this.pendingEffects).addElement(new ActivateAction(vector, paramShowState, (ShowConnect)battleRoleConnect1));
    Vector vector1;
    (vector1 = this.pendingEffects).addElement(new TextEffect(vector1, paramArchiveReader, "破幻", this.runnables, paramVector3, battleRoleConnect1));
    TextUtil.addActionTask(this.pendingEffects, paramVector2, battleRoleConnect1, paramArchiveReader);
    (vector1 = this.pendingEffects).addElement(new ActivateAction(vector1, paramShowState, (ShowConnect)battleRoleConnect2));
    (vector = this.pendingEffects).addElement(new GuardAction(vector, paramVector2, battleRoleConnect1, battleRoleConnect2, paramArchiveReader, paramBattleHud, paramByte1, paramByte2));
  }
  
  @Override
  public int getKind() {
    return 28;
  }
}
