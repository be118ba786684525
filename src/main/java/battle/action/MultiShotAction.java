/*
 * Queues a ranged attack from one attacker against several targets. Each constructor appends
 * attacker activation, an optional "多重箭" label, a BaoguangEffect added to the attacker, one strike
 * step per target, and finally removal of that same BaoguangEffect instance, so the effect
 * brackets every strike. The strike class depends on the attacker's weapon: 6 gives
 * PairedStrikeAction, 4 and 5 give ChainEffect, and any other value adds no strike. The per-target
 * arrays run parallel to targetIds, and the strike helpers append to the pendingEffects and
 * runnables that this queue shares with the steps it creates.
 */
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

public class MultiShotAction extends ActionQueue {
  public MultiShotAction(Vector queue, Hashtable roles, Vector roleList, Vector spriteList, Vector messageList, ShowState showState, ArchiveReader archive, BattleHud hud, int attackerId, int[] targetIds, byte[] skillTypes, byte[] attackModes, int[] damages, byte addEffectId, boolean[] combos, boolean markLastHit, boolean showName, short[] effectIds) {
    super(queue);
    // attackerId must be in roles whenever targetIds is nonempty, because getWeapon is called on
    // this role once for each target.
    BattleRoleConnect battleRoleConnect = (BattleRoleConnect)roles.get(String.valueOf(attackerId));
    // The per-target arrays (skillTypes, attackModes, damages,
    // combos, and effectIds when given) are indexed by target position and
    // must be at least this long.
    int count = targetIds.length;
    BattleRoleConnect[] targets = new BattleRoleConnect[count];
    TextUtil.addIntegerElement(attackerId, this.ids);
    int i;
    // ids gets the attacker first and then each target id in array order before any role lookup,
    // so ids of targets missing from roles are still recorded.
    for (i = 0; i < targetIds.length; i++)
      this.ids.addElement(new Integer(targetIds[i])); 
    this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect)battleRoleConnect));
    // The label step is optional; when showName is false it is skipped.
    if (showName) {
      this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, "多重箭", this.runnables, messageList, battleRoleConnect));
    } 
    // One BaoguangEffect instance is shared by the add step here and the remove step at the end,
    // so the removal refers to exactly the effect that was added.
    BaoguangEffect baoguangEffect = new BaoguangEffect(archive, battleRoleConnect);
    this.pendingEffects.addElement(new EffectAddStep(this.pendingEffects, roleList, spriteList, battleRoleConnect, baoguangEffect));
    for (i = 0; i < count; i++) {
      boolean lastHit;
      // Only the last target gets the flag, and only when markLastHit is set. With three
      // targets, index 2 gets true and indices 0 and 1 get false.
      if (i == count - 1 && markLastHit) {
        lastHit = true;
      } else {
        lastHit = false;
      } 
      targets[i] = (BattleRoleConnect)roles.get(String.valueOf(targetIds[i]));
      // Missing target: report the requested id and the known role codes to the server
      if (targets[i] == null) {
        ByteArrayOutputStream bytes;
        // The write calls supply a leading byte 2, the missing id, the map size, then one code
        // number per role in enumeration order. For a map of three roles that is 1 + 4 + 4 + 3 * 4
        // = 21 bytes before the result is sent through GameMain.engineBridge.
        DataOutputStream out = new PrefixedDataOutput(bytes = new ByteArrayOutputStream());
        try {
          out.writeByte(2);
          out.writeInt(targetIds[i]);
          out.writeInt(roles.size());
          for (Enumeration<BattleRoleSprite> enumeration = roles.elements(); enumeration.hasMoreElements();) {
            BattleRoleSprite battleRoleSprite = enumeration.nextElement();
            out.writeInt(battleRoleSprite.getCodeNum());
          } 
          byte[] packet = bytes.toByteArray();
          GameMain.engineBridge.sendPacket((byte)-49, packet);
          bytes.close();
          out.close();
        } catch (Exception exception) {
          exception.printStackTrace();
        } 
      } 
      // A second packet for the same missing target carries one writeUTF text line that joins
      // BattleField.startCount, BattleField.endCount and the current roles size.
      if (targets[i] == null) {
        ByteArrayOutputStream bytes;
        DataOutputStream out = new PrefixedDataOutput(bytes = new ByteArrayOutputStream());
        try {
          out.writeByte(4);
          out.writeUTF("进游戏服务器发送数量 " + BattleField.startCount + " 人物表数量  " + BattleField.endCount + " 出异常当前人物表数量  " + roles.size());
          byte[] packet = bytes.toByteArray();
          GameMain.engineBridge.sendPacket((byte)-49, packet);
          bytes.close();
          out.close();
        } catch (Exception exception) {
          exception.printStackTrace();
        } 
      } 
      // A third packet is sent only when BattleField.logBuffer is non-null, and carries its
      // toString text.
      if (targets[i] == null && BattleField.logBuffer != null) {
        ByteArrayOutputStream bytes;
        DataOutputStream out = new PrefixedDataOutput(bytes = new ByteArrayOutputStream());
        try {
          out.writeByte(4);
          out.writeUTF("Battle.buffer :" + BattleField.logBuffer.toString());
          byte[] packet = bytes.toByteArray();
          GameMain.engineBridge.sendPacket((byte)-49, packet);
          bytes.close();
          out.close();
        } catch (Exception exception) {
          exception.printStackTrace();
        } 
      } 
      short effectId;
      // Without effectIds, every strike gets effect id 0.
      if (effectIds != null) {
        effectId = effectIds[i];
      } else {
        effectId = 0;
      } 
      // The weapon is read again for every target. Example: weapon 6 with two targets appends two
      // PairedStrikeAction steps, while weapon 3 appends none, leaving only the activation, label
      // and effect add and remove steps.
      switch (battleRoleConnect.getWeapon()) {
        case 6:
          addPierceStrike(roleList, spriteList, messageList, showState, battleRoleConnect, targets[i], archive, hud, skillTypes[i], attackModes[i], damages[i], addEffectId, combos[i], lastHit, effectId);
          break;
        case 4:
        case 5:
          addNormalStrike(roleList, spriteList, messageList, showState, battleRoleConnect, targets[i], archive, hud, skillTypes[i], attackModes[i], damages[i], addEffectId, combos[i], lastHit, effectId);
          break;
      } 
    } 
    // This step is appended after all strikes so the effect lasts for the whole volley, even when
    // no strike was added.
    this.pendingEffects.addElement(new EffectRemoveAction(this.pendingEffects, roleList, spriteList, battleRoleConnect, baoguangEffect));
  }
  
  public MultiShotAction(Vector queue, Hashtable roles, Vector roleList, Vector spriteList, Vector messageList, ShowState showState, ArchiveReader archive, BattleHud hud, int attackerId, int[] targetIds, byte[] skillTypes, byte[] attackModes, int[] damages, byte addEffectId, boolean[] combos, boolean markLastHit, boolean showName) {
    // Delegates with null effectIds, so every strike in this form uses effect id 0.
    this(queue, roles, roleList, spriteList, messageList, showState, archive, hud, attackerId, targetIds, skillTypes, attackModes, damages, addEffectId, combos, markLastHit, showName, (short[])null);
  }
  
  /**
   * Appends one ChainEffect step for a single target, sharing this queue's pendingEffects and
   * runnables. The constructors use it for weapons 4 and 5.
   */
  public final void addNormalStrike(Vector roleList, Vector spriteList, Vector messageList, ShowState showState, BattleRoleConnect attacker, BattleRoleConnect target, ArchiveReader archive, BattleHud hud, byte skillType, byte attackMode, int damage, byte addEffectId, boolean combo, boolean lastHit, short effectId) {
    this.pendingEffects.addElement(new ChainEffect(this.pendingEffects, roleList, spriteList, messageList, this.runnables, showState, attacker, target, archive, hud, skillType, attackMode, damage, addEffectId, combo, lastHit, effectId));
  }
  
  /**
   * Same as addNormalStrike but appends a PairedStrikeAction; the constructors use it for weapon
   * 6.
   */
  public final void addPierceStrike(Vector roleList, Vector spriteList, Vector messageList, ShowState showState, BattleRoleConnect attacker, BattleRoleConnect target, ArchiveReader archive, BattleHud hud, byte skillType, byte attackMode, int damage, byte addEffectId, boolean combo, boolean lastHit, short effectId) {
    this.pendingEffects.addElement(new PairedStrikeAction(this.pendingEffects, roleList, spriteList, messageList, this.runnables, showState, attacker, target, archive, hud, skillType, attackMode, damage, addEffectId, combo, lastHit, effectId));
  }
  
  /**
   * Variant with secondIds, a second id per target where 0 means none. It is indexed by
   * target position, so it must be at least as long as targetIds. combos must
   * in turn be at least as long as secondIds.
   */
  public MultiShotAction(Vector queue, Hashtable roles, Vector roleList, Vector spriteList, Vector messageList, ShowState showState, ArchiveReader archive, BattleHud hud, int attackerId, int[] targetIds, byte[] skillTypes, byte[] attackModes, int[] damages, byte addEffectId, boolean[] combos, boolean markLastHit, boolean showName, short[] effectIds, int[] secondIds) {
    super(queue);
    BattleRoleConnect battleRoleConnect = (BattleRoleConnect)roles.get(String.valueOf(attackerId));
    int count = targetIds.length;
    BattleRoleConnect[] targets = new BattleRoleConnect[count];
    // secondTargets is sized by secondIds rather than targetIds, and entries for a zero second id
    // stay null.
    BattleRoleConnect[] secondTargets = new BattleRoleConnect[secondIds.length];
    TextUtil.addIntegerElement(attackerId, this.ids);
    int i;
    for (i = 0; i < targetIds.length; i++)
      this.ids.addElement(new Integer(targetIds[i])); 
    boolean[] savedCombos = new boolean[secondIds.length];
    // Example: targetIds {10, 11}, secondIds {0, 17} and combos {true, true}. Index 1 is paired,
    // so combos becomes {true, false}, attackModes[1] becomes 4, and ids ends as the attacker, 10,
    // 11, 17.
    for (i = 0; i < secondIds.length; i++) {
      // For a nonzero second id, its role is looked up and its id recorded after all primary ids.
      // The caller's arrays are also changed in place: the boolean entry is cleared and the
      // attackModes entry is set to 4.
      if (secondIds[i] != 0) {
        secondTargets[i] = (BattleRoleConnect)roles.get(String.valueOf(secondIds[i]));
        savedCombos[i] = combos[i];
        combos[i] = false;
        this.ids.addElement(new Integer(secondIds[i]));
        attackModes[i] = 4;
      } 
    } 
    // Unlike the first constructor, this one reports no missing roles, and a null lookup goes
    // straight to the strike steps.
    this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect)battleRoleConnect));
    if (showName) {
      this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, "多重箭", this.runnables, messageList, battleRoleConnect));
    } 
    BaoguangEffect baoguangEffect = new BaoguangEffect(archive, battleRoleConnect);
    this.pendingEffects.addElement(new EffectAddStep(this.pendingEffects, roleList, spriteList, battleRoleConnect, baoguangEffect));
    for (i = 0; i < count; i++) {
      boolean lastHit;
      if (i == count - 1 && markLastHit) {
        lastHit = true;
      } else {
        lastHit = false;
      } 
      targets[i] = (BattleRoleConnect)roles.get(String.valueOf(targetIds[i]));
      short effectId;
      if (effectIds != null) {
        effectId = effectIds[i];
      } else {
        effectId = 0;
      } 
      switch (battleRoleConnect.getWeapon()) {
        case 6:
          // A paired target uses the extended PairedStrikeAction with the second role, and gets 0
          // in place of damages[i]. The break skips the plain strike.
          if (secondIds[i] != 0) {
            this.pendingEffects.addElement(new PairedStrikeAction(this.pendingEffects, roleList, spriteList, messageList, this.runnables, showState, battleRoleConnect, targets[i], archive, hud, skillTypes[i], attackModes[i], 0, addEffectId, combos[i], lastHit, effectId, secondTargets[i]));
            break;
          } 
          addPierceStrike(roleList, spriteList, messageList, showState, battleRoleConnect, targets[i], archive, hud, skillTypes[i], attackModes[i], damages[i], addEffectId, combos[i], lastHit, effectId);
          break;
        case 4:
        case 5:
          // Weapons 4 and 5 pair the same way with the extended ChainEffect, also with damage 0
          // and the combo flag cleared earlier. Unpaired targets fall through to addNormalStrike.
          if (secondIds[i] != 0) {
            this.pendingEffects.addElement(new ChainEffect(this.pendingEffects, roleList, spriteList, messageList, this.runnables, showState, battleRoleConnect, targets[i], archive, hud, skillTypes[i], attackModes[i], 0, addEffectId, combos[i], lastHit, effectId, secondTargets[i]));
            break;
          } 
          addNormalStrike(roleList, spriteList, messageList, showState, battleRoleConnect, targets[i], archive, hud, skillTypes[i], attackModes[i], damages[i], addEffectId, combos[i], lastHit, effectId);
          break;
      } 
    } 
    this.pendingEffects.addElement(new EffectRemoveAction(this.pendingEffects, roleList, spriteList, battleRoleConnect, baoguangEffect));
  }
  
  @Override
  public int getKind() {
    // Kind code 8 for this queue, shared by all three constructors.
    return 8;
  }
}
