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

/**
 * Queue for a caster's control skill on one target or a group. getKind tags it 26.
 */
public class MindControlAction extends ActionQueue {
  public MindControlAction(Vector paramVector1, Hashtable paramHashtable, Vector paramVector2, Vector paramVector3, ShowState paramShowState, ArchiveReader paramArchiveReader, BattleHud paramBattleHud, int paramInt1, int paramInt2, boolean paramBoolean, byte paramByte) {
    super(paramVector1);
    // Roles are looked up by the decimal string of their id, so id 7 uses key "7". An absent id
    // yields null, which is passed on without a check.
    BattleRoleConnect battleRoleConnect1 = (BattleRoleConnect)paramHashtable.get(String.valueOf(paramInt1));
    BattleRoleConnect battleRoleConnect2 = (BattleRoleConnect)paramHashtable.get(String.valueOf(paramInt2));
    // The caster id is recorded first, then the target id or ids.
    TextUtil.addIntegerElement(paramInt1, this.ids);
    TextUtil.addIntegerElement(paramInt2, this.ids);
    Vector vector;
    (vector = this.pendingEffects).addElement(new ActivateAction(vector, paramShowState, (ShowConnect)battleRoleConnect1));
    // The label is picked by paramByte: 0 and 1 each select their own text, and any other value
    // gets the third.
    TextEffect textEffect = new TextEffect(vector, paramArchiveReader, (paramByte == 0) ? "混乱" : ((paramByte == 1) ? "狂躁术" : "神经控制"), this.runnables, paramVector3, battleRoleConnect1);
    vector.addElement(textEffect);
    // The caster's steps are appended first, then the target's activation and effect, so the
    // target steps always follow the caster's in pendingEffects.
    TextUtil.addActionTask(this.pendingEffects, paramVector2, battleRoleConnect1, paramArchiveReader);
    Vector vector1;
    (vector1 = this.pendingEffects).addElement(new ActivateAction(vector1, paramShowState, (ShowConnect)battleRoleConnect2));
    (vector1 = this.pendingEffects).addElement(new GuardEffectAction(vector1, paramVector3, battleRoleConnect2, paramArchiveReader, paramBattleHud, paramBoolean));
  }
  
  /**
   * Group form: every id in paramArrayOfint is recorded, but only the first one's role is
   * activated before GroupAction receives the whole array with its matching flags.
   */
  public MindControlAction(Vector paramVector1, Hashtable paramHashtable, Vector paramVector2, Vector paramVector3, ShowState paramShowState, ArchiveReader paramArchiveReader, BattleHud paramBattleHud, int paramInt1, int[] paramArrayOfint, boolean[] paramArrayOfboolean, byte paramByte) {
    super(paramVector1);
    BattleRoleConnect battleRoleConnect1 = (BattleRoleConnect)paramHashtable.get(String.valueOf(paramInt1));
    // An empty paramArrayOfint throws ArrayIndexOutOfBoundsException here.
    BattleRoleConnect battleRoleConnect2 = (BattleRoleConnect)paramHashtable.get(String.valueOf(paramArrayOfint[0]));
    TextUtil.addIntegerElement(paramInt1, this.ids);
    for (int i = 0; i < paramArrayOfint.length; i++)
      this.ids.addElement(new Integer(paramArrayOfint[i])); 
    Vector vector;
    (vector = this.pendingEffects).addElement(new ActivateAction(vector, paramShowState, (ShowConnect)battleRoleConnect1));
    TextEffect textEffect = new TextEffect(vector, paramArchiveReader, (paramByte == 0) ? "混乱" : ((paramByte == 1) ? "狂躁术" : "神经控制"), this.runnables, paramVector3, battleRoleConnect1);
    vector.addElement(textEffect);
    TextUtil.addActionTask(this.pendingEffects, paramVector2, battleRoleConnect1, paramArchiveReader);
    Vector vector1;
    (vector1 = this.pendingEffects).addElement(new ActivateAction(vector1, paramShowState, (ShowConnect)battleRoleConnect2));
    (vector1 = this.pendingEffects).addElement(new GroupAction(vector1, paramHashtable, paramVector3, paramArchiveReader, paramBattleHud, paramArrayOfint, paramArrayOfboolean));
  }
  
  @Override
  public int getKind() {
    return 26;
  }
}
