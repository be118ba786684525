package battle.action;

import battle.ShowConnect;
import battle.superaction.BattleRoleConnect;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import app.effect.BaoguangEffect;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import app3.BattleField;
import app3.BattleHud;
import app3.BattleRoleSprite;
import app3.ShowState;
import battle.action2.ActivateAction;
import battle.action2.ChainEffect;
import battle.action2.EffectAddStep;
import battle.action2.EffectRemoveAction;
import battle.action2.PairedStrikeAction;
import battle.action2.TextEffect;

/**
 * Queue for a caster hitting several targets in one action. It adds one strike step per target,
 * bracketed by adding and then removing a single BaoguangEffect on the caster.
 */
public class MultiShotAction extends ActionQueue {
  public MultiShotAction(Vector paramVector1, Hashtable paramHashtable, Vector paramVector2, Vector paramVector3, Vector paramVector4, ShowState paramShowState, ArchiveReader paramArchiveReader, BattleHud paramBattleHud, int paramInt1, int[] paramArrayOfint1, byte[] paramArrayOfbyte1, byte[] paramArrayOfbyte2, int[] paramArrayOfint2, byte paramByte, boolean[] paramArrayOfboolean, boolean paramBoolean1, boolean paramBoolean2, short[] paramArrayOfshort) {
    super(paramVector1);
    BattleRoleConnect battleRoleConnect = (BattleRoleConnect)paramHashtable.get(String.valueOf(paramInt1));
    // The per-target arrays (paramArrayOfbyte1, paramArrayOfbyte2, paramArrayOfint2,
    // paramArrayOfboolean, and paramArrayOfshort when given) are indexed by target position and
    // must be at least this long.
    int i = paramArrayOfint1.length;
    BattleRoleConnect[] arrayOfBattleRoleConnect = new BattleRoleConnect[i];
    TextUtil.addIntegerElement(paramInt1, this.ids);
    int b;
    for (b = 0; b < paramArrayOfint1.length; b++)
      this.ids.addElement(new Integer(paramArrayOfint1[b])); 
    Vector vector;
    (vector = this.pendingEffects).addElement(new ActivateAction(vector, paramShowState, (ShowConnect)battleRoleConnect));
    // The label step is optional; when paramBoolean2 is false it is skipped.
    if (paramBoolean2) {
      Vector vector1;
      (vector1 = this.pendingEffects).addElement(new TextEffect(vector1, paramArchiveReader, "多重箭", this.runnables, paramVector4, battleRoleConnect));
    } 
    // One instance is shared by the add step here and the remove step after the loop, so the
    // remove step acts on the effect that was added.
    BaoguangEffect baoguangEffect = new BaoguangEffect(paramArchiveReader, battleRoleConnect);
    (vector = this.pendingEffects).addElement(new EffectAddStep(vector, paramVector2, paramVector3, battleRoleConnect, baoguangEffect));
    // Strike steps are appended between the effect add step above and the remove step below.
    for (b = 0; b < i; b++) {
      boolean bool;
      // Only the last target gets the flag, and only when paramBoolean1 is set. With three
      // targets, index 2 gets true and indices 0 and 1 get false.
      if (b == i - 1 && paramBoolean1) {
        bool = true;
      } else {
        bool = false;
      } 
      // A failed lookup does not stop the loop. The null role is still handed to the strike step
      // below.
      arrayOfBattleRoleConnect[b] = (BattleRoleConnect)paramHashtable.get(String.valueOf(paramArrayOfint1[b]));
      // Missing target: report the requested id and the known role codes to the server
      if (arrayOfBattleRoleConnect[b] == null) {
        ByteArrayOutputStream byteArrayOutputStream1;
        DataOutputStream dataOutputStream1 = new PrefixedDataOutput(byteArrayOutputStream1 = new ByteArrayOutputStream());
        try {
          // A leading byte of 2 marks the id-and-code-list report. The two reports below start
          // with 4 and carry a text instead.
          dataOutputStream1.writeByte(2);
          dataOutputStream1.writeInt(paramArrayOfint1[b]);
          // The count is written before the codes so the receiver knows how many ints follow.
          dataOutputStream1.writeInt(paramHashtable.size());
          for (Enumeration<BattleRoleSprite> enumeration = paramHashtable.elements(); enumeration.hasMoreElements();) {
            BattleRoleSprite battleRoleSprite = enumeration.nextElement();
            dataOutputStream1.writeInt(battleRoleSprite.getCodeNum());
          } 
          byte[] arrayOfByte = byteArrayOutputStream1.toByteArray();
          GameMain.engineBridge.sendPacket((byte)-49, arrayOfByte);
          byteArrayOutputStream1.close();
          dataOutputStream1.close();
        } catch (Exception exception) {
          exception.printStackTrace();
        } 
      } 
      if (arrayOfBattleRoleConnect[b] == null) {
        ByteArrayOutputStream byteArrayOutputStream1;
        DataOutputStream dataOutputStream1 = new PrefixedDataOutput(byteArrayOutputStream1 = new ByteArrayOutputStream());
        try {
          dataOutputStream1.writeByte(4);
          dataOutputStream1.writeUTF("进游戏服务器发送数量 " + BattleField.startCount + " 人物表数量  " + BattleField.endCount + " 出异常当前人物表数量  " + paramHashtable.size());
          byte[] arrayOfByte = byteArrayOutputStream1.toByteArray();
          GameMain.engineBridge.sendPacket((byte)-49, arrayOfByte);
          byteArrayOutputStream1.close();
          dataOutputStream1.close();
        } catch (Exception exception) {
          exception.printStackTrace();
        } 
      } 
      // The third report is sent only when a log buffer exists.
      if (arrayOfBattleRoleConnect[b] == null && BattleField.logBuffer != null) {
        ByteArrayOutputStream byteArrayOutputStream1;
        DataOutputStream dataOutputStream1 = new PrefixedDataOutput(byteArrayOutputStream1 = new ByteArrayOutputStream());
        try {
          dataOutputStream1.writeByte(4);
          dataOutputStream1.writeUTF("Battle.buffer :" + BattleField.logBuffer.toString());
          byte[] arrayOfByte = byteArrayOutputStream1.toByteArray();
          GameMain.engineBridge.sendPacket((byte)-49, arrayOfByte);
          byteArrayOutputStream1.close();
          dataOutputStream1.close();
        } catch (Exception exception) {
          exception.printStackTrace();
        } 
      } 
      short s;
      // Without per-target shorts every strike gets 0. The 17-argument constructor always takes
      // this path.
      if (paramArrayOfshort != null) {
        s = paramArrayOfshort[b];
      } else {
        s = 0;
      } 
      byte b1;
      // Weapon 6 uses the paired strike, and 4 and 5 use the chain strike. Any other weapon adds
      // no strike for this target, though its id is already in ids.
      switch (b1 = battleRoleConnect.getWeapon()) {
        case 6:
          addPierceStrike(paramVector2, paramVector3, paramVector4, paramShowState, battleRoleConnect, arrayOfBattleRoleConnect[b], paramArchiveReader, paramBattleHud, paramArrayOfbyte1[b], paramArrayOfbyte2[b], paramArrayOfint2[b], paramByte, paramArrayOfboolean[b], bool, s);
          break;
        case 4:
        case 5:
          addNormalStrike(paramVector2, paramVector3, paramVector4, paramShowState, battleRoleConnect, arrayOfBattleRoleConnect[b], paramArchiveReader, paramBattleHud, paramArrayOfbyte1[b], paramArrayOfbyte2[b], paramArrayOfint2[b], paramByte, paramArrayOfboolean[b], bool, s);
          break;
      } 
    } 
    (vector = this.pendingEffects).addElement(new EffectRemoveAction(vector, paramVector2, paramVector3, battleRoleConnect, baoguangEffect));
  }
  
  /**
   * Same as the full constructor with no per-target shorts.
   */
  public MultiShotAction(Vector paramVector1, Hashtable paramHashtable, Vector paramVector2, Vector paramVector3, Vector paramVector4, ShowState paramShowState, ArchiveReader paramArchiveReader, BattleHud paramBattleHud, int paramInt1, int[] paramArrayOfint1, byte[] paramArrayOfbyte1, byte[] paramArrayOfbyte2, int[] paramArrayOfint2, byte paramByte, boolean[] paramArrayOfboolean, boolean paramBoolean1, boolean paramBoolean2) {
    this(paramVector1, paramHashtable, paramVector2, paramVector3, paramVector4, paramShowState, paramArchiveReader, paramBattleHud, paramInt1, paramArrayOfint1, paramArrayOfbyte1, paramArrayOfbyte2, paramArrayOfint2, paramByte, paramArrayOfboolean, paramBoolean1, paramBoolean2, (short[])null);
  }
  
  /**
   * Appends one chain strike step for a single target, passing every argument through unchanged.
   */
  public final void addNormalStrike(Vector paramVector1, Vector paramVector2, Vector paramVector3, ShowState paramShowState, BattleRoleConnect paramBattleRoleConnect1, BattleRoleConnect paramBattleRoleConnect2, ArchiveReader paramArchiveReader, BattleHud paramBattleHud, byte paramByte1, byte paramByte2, int paramInt1, byte paramByte3, boolean paramBoolean1, boolean paramBoolean2, short paramShort) {
    Vector vector;
    (vector = this.pendingEffects).addElement(new ChainEffect(vector, paramVector1, paramVector2, paramVector3, this.runnables, paramShowState, paramBattleRoleConnect1, paramBattleRoleConnect2, paramArchiveReader, paramBattleHud, paramByte1, paramByte2, paramInt1, paramByte3, paramBoolean1, paramBoolean2, paramShort));
  }
  
  /**
   * Appends one paired strike step for a single target, passing every argument through unchanged.
   */
  public final void addPierceStrike(Vector paramVector1, Vector paramVector2, Vector paramVector3, ShowState paramShowState, BattleRoleConnect paramBattleRoleConnect1, BattleRoleConnect paramBattleRoleConnect2, ArchiveReader paramArchiveReader, BattleHud paramBattleHud, byte paramByte1, byte paramByte2, int paramInt1, byte paramByte3, boolean paramBoolean1, boolean paramBoolean2, short paramShort) {
    Vector vector;
    (vector = this.pendingEffects).addElement(new PairedStrikeAction(vector, paramVector1, paramVector2, paramVector3, this.runnables, paramShowState, paramBattleRoleConnect1, paramBattleRoleConnect2, paramArchiveReader, paramBattleHud, paramByte1, paramByte2, paramInt1, paramByte3, paramBoolean1, paramBoolean2, paramShort));
  }
  
  /**
   * Variant with paramArrayOfint3, a second id per target where 0 means none. It is indexed by
   * target position, so it must be at least as long as paramArrayOfint1. paramArrayOfboolean must
   * in turn be at least as long as paramArrayOfint3.
   */
  public MultiShotAction(Vector paramVector1, Hashtable paramHashtable, Vector paramVector2, Vector paramVector3, Vector paramVector4, ShowState paramShowState, ArchiveReader paramArchiveReader, BattleHud paramBattleHud, int paramInt1, int[] paramArrayOfint1, byte[] paramArrayOfbyte1, byte[] paramArrayOfbyte2, int[] paramArrayOfint2, byte paramByte, boolean[] paramArrayOfboolean, boolean paramBoolean1, boolean paramBoolean2, short[] paramArrayOfshort, int[] paramArrayOfint3) {
    super(paramVector1);
    BattleRoleConnect battleRoleConnect = (BattleRoleConnect)paramHashtable.get(String.valueOf(paramInt1));
    int i = paramArrayOfint1.length;
    BattleRoleConnect[] arrayOfBattleRoleConnect1 = new BattleRoleConnect[i];
    BattleRoleConnect[] arrayOfBattleRoleConnect2 = new BattleRoleConnect[paramArrayOfint3.length];
    TextUtil.addIntegerElement(paramInt1, this.ids);
    int b;
    for (b = 0; b < paramArrayOfint1.length; b++)
      this.ids.addElement(new Integer(paramArrayOfint1[b])); 
    boolean[] arrayOfBoolean = new boolean[paramArrayOfint3.length];
    for (b = 0; b < paramArrayOfint3.length; b++) {
      // For a nonzero second id, its role is looked up and its id recorded after all primary ids.
      // The caller's arrays are also changed in place: the boolean entry is cleared and the
      // paramArrayOfbyte2 entry is set to 4.
      if (paramArrayOfint3[b] != 0) {
        arrayOfBattleRoleConnect2[b] = (BattleRoleConnect)paramHashtable.get(String.valueOf(paramArrayOfint3[b]));
        arrayOfBoolean[b] = paramArrayOfboolean[b];
        paramArrayOfboolean[b] = false;
        this.ids.addElement(new Integer(paramArrayOfint3[b]));
        paramArrayOfbyte2[b] = 4;
      } 
    } 
    Vector vector;
    (vector = this.pendingEffects).addElement(new ActivateAction(vector, paramShowState, (ShowConnect)battleRoleConnect));
    if (paramBoolean2) {
      Vector vector1;
      (vector1 = this.pendingEffects).addElement(new TextEffect(vector1, paramArchiveReader, "多重箭", this.runnables, paramVector4, battleRoleConnect));
    } 
    BaoguangEffect baoguangEffect = new BaoguangEffect(paramArchiveReader, battleRoleConnect);
    (vector = this.pendingEffects).addElement(new EffectAddStep(vector, paramVector2, paramVector3, battleRoleConnect, baoguangEffect));
    for (b = 0; b < i; b++) {
      boolean bool;
      if (b == i - 1 && paramBoolean1) {
        bool = true;
      } else {
        bool = false;
      } 
      // Unlike the other full constructor, a missing target is not reported here.
      arrayOfBattleRoleConnect1[b] = (BattleRoleConnect)paramHashtable.get(String.valueOf(paramArrayOfint1[b]));
      short s;
      if (paramArrayOfshort != null) {
        s = paramArrayOfshort[b];
      } else {
        s = 0;
      } 
      byte b1;
      switch (b1 = battleRoleConnect.getWeapon()) {
        case 6:
          // A paired target uses the extended PairedStrikeAction with the second role, and gets 0
          // in place of paramArrayOfint2[b]. The break skips the plain strike.
          if (paramArrayOfint3[b] != 0) {
            (vector = this.pendingEffects).addElement(new PairedStrikeAction(vector, paramVector2, paramVector3, paramVector4, this.runnables, paramShowState, battleRoleConnect, arrayOfBattleRoleConnect1[b], paramArchiveReader, paramBattleHud, paramArrayOfbyte1[b], paramArrayOfbyte2[b], 0, paramByte, paramArrayOfboolean[b], bool, s, arrayOfBattleRoleConnect2[b]));
            break;
          } 
          addPierceStrike(paramVector2, paramVector3, paramVector4, paramShowState, battleRoleConnect, arrayOfBattleRoleConnect1[b], paramArchiveReader, paramBattleHud, paramArrayOfbyte1[b], paramArrayOfbyte2[b], paramArrayOfint2[b], paramByte, paramArrayOfboolean[b], bool, s);
          break;
        case 4:
        case 5:
          // Chain strikes follow the same rule: extended ChainEffect with the second role and 0 as
          // the int.
          if (paramArrayOfint3[b] != 0) {
            (vector = this.pendingEffects).addElement(new ChainEffect(vector, paramVector2, paramVector3, paramVector4, this.runnables, paramShowState, battleRoleConnect, arrayOfBattleRoleConnect1[b], paramArchiveReader, paramBattleHud, paramArrayOfbyte1[b], paramArrayOfbyte2[b], 0, paramByte, paramArrayOfboolean[b], bool, s, arrayOfBattleRoleConnect2[b]));
            break;
          } 
          addNormalStrike(paramVector2, paramVector3, paramVector4, paramShowState, battleRoleConnect, arrayOfBattleRoleConnect1[b], paramArchiveReader, paramBattleHud, paramArrayOfbyte1[b], paramArrayOfbyte2[b], paramArrayOfint2[b], paramByte, paramArrayOfboolean[b], bool, s);
          break;
      } 
    } 
    (vector = this.pendingEffects).addElement(new EffectRemoveAction(vector, paramVector2, paramVector3, battleRoleConnect, baoguangEffect));
  }
  
  @Override
  public int getKind() {
    return 8;
  }
}
