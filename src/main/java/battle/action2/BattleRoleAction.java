/*
 * Builds one ranged attack from three parts: the attacker's animation, the hit display on every
 * role in aroundRoleList, and an ActivateAction on the first of those roles. The weapon byte of
 * the attacker, looked up in connectMap by the role id's decimal string, picks which attack class
 * is built. Both constructors fill attackAction, hitAction and activateAction, all built on
 * this.children; start() then queues them into that same list. The second constructor differs only
 * in passing extraId and extraValues on when they are non-zero.
 */
package battle.action2;

import battle.RunConnect;
import battle.ShowConnect;
import battle.superaction.BattleRoleConnect;
import app3.ShowState;
import app.ui2.ArchiveReader;
import app3.BattleHud;
import battle.action.AttackSequence;
import battle.action.BattleSkillEffects;
import battle.action.RoleActionBuilder;
import battle.action.AttackEffectSequence;
import battle.action.MultiShotAction;
import app.battle.effect2.ActionData;

import java.util.Hashtable;
import java.util.Vector;

public class BattleRoleAction extends BaseEffect {
   public RunConnect attackAction;
   public RunConnect hitAction;
   public ActivateAction activateAction;

   /**
    * A missing roleId key makes Hashtable.get return null, so getWeapon() throws
    * NullPointerException; an empty aroundRoleList throws ArrayIndexOutOfBoundsException at
    * aroundRoleList[0].
    */
   public BattleRoleAction(Vector scene, Hashtable connectMap, Vector frontEffects, Vector backEffects, Vector bottomEffects, ShowState showState, ArchiveReader reader, BattleHud map, int roleId, int targetRoleId, int[] aroundRoleList, byte actionId, byte way, int subActionId, byte[] ex, byte[] ey, int[] damage, byte hasDied) {
      super(scene);
      byte weapon = ((BattleRoleConnect)connectMap.get(String.valueOf(roleId))).getWeapon();
      // Weapon values 2 and 3 share a class, as do 7, 8 and 9; any other value builds nothing and
      // leaves attackAction null. Every branch aims at aroundRoleList[0], not at targetRoleId.
      switch(weapon) {
      case 0:
         this.attackAction = new AttackEffectSequence(this.children, connectMap, frontEffects, backEffects, bottomEffects, showState, reader, map, roleId, aroundRoleList[0], actionId, way, subActionId, false, false, false, (byte)42, new ActionData[0]);
         break;
      case 1:
         this.attackAction = new RoleActionBuilder(this.children, connectMap, frontEffects, backEffects, bottomEffects, showState, reader, map, roleId, aroundRoleList[0], actionId, way, subActionId, false, false, false, (byte)42, new ActionData[0]);
         break;
      case 2:
      case 3:
         this.attackAction = new BattleSkillEffects(this.children, connectMap, frontEffects, backEffects, bottomEffects, showState, reader, map, roleId, aroundRoleList[0], actionId, way, subActionId, false, false, false, (byte)42, new ActionData[0]);
         break;
      case 7:
      case 8:
      case 9:
         this.attackAction = new AttackSequence(this.children, connectMap, frontEffects, backEffects, bottomEffects, showState, reader, map, roleId, aroundRoleList[0], actionId, way, subActionId, false, false, false, (byte)42, new ActionData[0]);
      }

      int count = aroundRoleList.length;
      // One flag per surrounding role, so a list of 3 roles gives {false, false, false}, passed to
      // the hit action.
      boolean[] hitFlags = new boolean[count];
      for(int index = 0; index < count; ++index) {
         hitFlags[index] = false;
      }

      // The hit action alone gets the whole aroundRoleList with its ex, ey and damage arrays, and
      // the separate targetRoleId.
      this.hitAction = new MultiShotAction(this.children, connectMap, frontEffects, backEffects, bottomEffects, showState, reader, map, targetRoleId, aroundRoleList, ex, ey, damage, hasDied, hitFlags, false, false);
      // The activate action's role is aroundRoleList[0], read from connectMap and cast to
      // ShowConnect.
      this.activateAction = new ActivateAction(this.children, showState, (ShowConnect)connectMap.get(String.valueOf(aroundRoleList[0])), 8);
   }

   @Override
   public void start() {
      // The hit action is appended directly, while the other two are queued through addRunEffect
      // with 10 and false, in the order attack first, then activate.
      this.children.addElement(this.hitAction);
      super.addRunEffect(this.children, this.attackAction, 10, false);
      super.addRunEffect(this.children, this.activateAction, 10, false);
   }

   /**
    * Same as the first constructor, with two additions: a non-zero extraId selects constructor
    * overloads that also take (short)0 and extraId, and extraValues may switch the hit action to
    * its extended form. A null extraValues throws NullPointerException at its length.
    */
   public BattleRoleAction(Vector scene, Hashtable connectMap, Vector frontEffects, Vector backEffects, Vector bottomEffects, ShowState showState, ArchiveReader reader, BattleHud map, int roleId, int targetRoleId, int[] aroundRoleList, byte actionId, byte way, int subActionId, byte[] ex, byte[] ey, int[] damage, byte hasDied, int extraId, int[] extraValues) {
      super(scene);
      byte weapon = ((BattleRoleConnect)connectMap.get(String.valueOf(roleId))).getWeapon();
      switch(weapon) {
      case 0:
         // extraId 0 falls back to exactly the call the first constructor makes; the same test
         // repeats in each weapon branch.
         if(extraId != 0) {
            this.attackAction = new AttackEffectSequence(this.children, connectMap, frontEffects, backEffects, bottomEffects, showState, reader, map, roleId, aroundRoleList[0], actionId, way, subActionId, false, false, false, (byte)42, new ActionData[0], (short)0, extraId);
         } else {
            this.attackAction = new AttackEffectSequence(this.children, connectMap, frontEffects, backEffects, bottomEffects, showState, reader, map, roleId, aroundRoleList[0], actionId, way, subActionId, false, false, false, (byte)42, new ActionData[0]);
         }
         break;
      case 1:
         if(extraId != 0) {
            this.attackAction = new RoleActionBuilder(this.children, connectMap, frontEffects, backEffects, bottomEffects, showState, reader, map, roleId, aroundRoleList[0], actionId, way, subActionId, false, false, false, (byte)42, new ActionData[0], (short)0, extraId);
         } else {
            this.attackAction = new RoleActionBuilder(this.children, connectMap, frontEffects, backEffects, bottomEffects, showState, reader, map, roleId, aroundRoleList[0], actionId, way, subActionId, false, false, false, (byte)42, new ActionData[0]);
         }
         break;
      case 2:
      case 3:
         if(extraId != 0) {
            this.attackAction = new BattleSkillEffects(this.children, connectMap, frontEffects, backEffects, bottomEffects, showState, reader, map, roleId, aroundRoleList[0], actionId, way, subActionId, false, false, false, (byte)42, new ActionData[0], (short)0, extraId);
         } else {
            this.attackAction = new BattleSkillEffects(this.children, connectMap, frontEffects, backEffects, bottomEffects, showState, reader, map, roleId, aroundRoleList[0], actionId, way, subActionId, false, false, false, (byte)42, new ActionData[0]);
         }
         break;
      case 7:
      case 8:
      case 9:
         if(extraId != 0) {
            this.attackAction = new AttackSequence(this.children, connectMap, frontEffects, backEffects, bottomEffects, showState, reader, map, roleId, aroundRoleList[0], actionId, way, subActionId, false, false, false, (byte)42, new ActionData[0], (short)0, extraId);
         } else {
            this.attackAction = new AttackSequence(this.children, connectMap, frontEffects, backEffects, bottomEffects, showState, reader, map, roleId, aroundRoleList[0], actionId, way, subActionId, false, false, false, (byte)42, new ActionData[0]);
         }
      }

      int count = aroundRoleList.length;
      boolean[] hitFlags = new boolean[count];
      for(int index = 0; index < count; ++index) {
         hitFlags[index] = false;
      }

      // Any non-zero extra value selects the extended hit action.
      boolean hasExtra = false;
      // Stops at the first non-zero entry, so {0, 0, 3} sets hasExtra at index 2. An empty or
      // all-zero array keeps the plain hit action.
      for(int index = 0; index < extraValues.length; ++index) {
         if(extraValues[index] != 0) {
            hasExtra = true;
            break;
         }
      }

      if(hasExtra) {
         // The extended overload receives null plus the full extraValues array, zeros included.
         this.hitAction = new MultiShotAction(this.children, connectMap, frontEffects, backEffects, bottomEffects, showState, reader, map, targetRoleId, aroundRoleList, ex, ey, damage, hasDied, hitFlags, false, false, null, extraValues);
      } else {
         this.hitAction = new MultiShotAction(this.children, connectMap, frontEffects, backEffects, bottomEffects, showState, reader, map, targetRoleId, aroundRoleList, ex, ey, damage, hasDied, hitFlags, false, false);
      }

      // Built the same way whatever extraValues held.
      this.activateAction = new ActivateAction(this.children, showState, (ShowConnect)connectMap.get(String.valueOf(aroundRoleList[0])), 8);
   }
}
