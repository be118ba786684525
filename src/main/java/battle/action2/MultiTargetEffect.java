/*
 * Runs one attack against several targets. Each target gets a HitActionWrapper that shares this
 * effect's children, and start() queues the hits at random staggered delays. Roles are looked up
 * in roles by the decimal string of their id. The second constructor also takes delays, whose
 * nonzero entries are role ids for follow-up SkillAction2 hits, queued 26 steps after the matching
 * hit.
 */
package battle.action2;

import battle.RunConnect;
import battle.superaction.BattleRoleConnect;
import app.ui2.ArchiveReader;
import app3.BattleHud;
import app3.MathUtils;

import java.util.Hashtable;
import java.util.Vector;

public class MultiTargetEffect extends BaseEffect {
   /**
    * One hit per target, in targetIds order.
    */
   public RunConnect[] subEffects;
   /**
    * Left null by the first constructor, which is why start() checks it before queuing follow-ups.
    */
   public int[] delays;
   /**
    * Same indexes as delays; entries stay null where delays is zero.
    */
   public RunConnect[] followEffects;

   public MultiTargetEffect(Vector owner, Hashtable roles, Vector firstList, Vector secondList, Vector thirdList, ArchiveReader archive, BattleHud hud, int attackerId, int[] targetIds, byte[] actions, byte[] modes, int[] values, byte kind, boolean[] flags, byte style) {
      super(owner);
      this.subEffects = new RunConnect[targetIds.length];

      // actions, modes, values and flags are read at each target index, so each must be at least
      // as long as targetIds.
      for(int index = 0; index < targetIds.length; ++index) {
         BattleRoleConnect attacker = (BattleRoleConnect)roles.get(String.valueOf(attackerId));
         BattleRoleConnect target = (BattleRoleConnect)roles.get(String.valueOf(targetIds[index]));
         byte action = actions[index];
         byte mode = modes[index];
         int value = values[index];
         boolean flag = flags[index];
         this.subEffects[index] = new HitActionWrapper(this.children, firstList, secondList, thirdList, this.children, attacker, target, archive, hud, action, mode, value, kind, flag, true, style);
      }

   }

   public MultiTargetEffect(Vector owner, Hashtable roles, Vector firstList, Vector secondList, Vector thirdList, ArchiveReader archive, BattleHud hud, int attackerId, int[] targetIds, byte[] actions, byte[] modes, int[] values, byte kind, boolean[] flags, int[] delays, byte style) {
      super(owner);
      this.delays = delays;
      this.subEffects = new RunConnect[targetIds.length];
      BattleRoleConnect[] followRoles = new BattleRoleConnect[delays.length];
      boolean[] followFlags = new boolean[delays.length];

      BattleRoleConnect attacker;
      int index;
      // Entries with a follow-up role keep their flag for the follow-up and hit with mode 4
      for(index = 0; index < delays.length; ++index) {
         // modes and flags are the caller's arrays and are changed in place, so the caller sees
         // mode 4 and a false flag afterwards.
         if (delays[index] != 0) {
            attacker = (BattleRoleConnect)roles.get(String.valueOf(delays[index]));
            followRoles[index] = attacker;
            followFlags[index] = flags[index];
            flags[index] = false;
            modes[index] = 4;
         }
      }

      for(index = 0; index < targetIds.length; ++index) {
         int value = values[index];
         // The main hit of a follow-up entry carries value 0; the full value goes to the follow-up
         // instead.
         if (delays[index] != 0) {
            value = 0;
         }

         BattleRoleConnect hitter = (BattleRoleConnect)roles.get(String.valueOf(attackerId));
         BattleRoleConnect target = (BattleRoleConnect)roles.get(String.valueOf(targetIds[index]));
         byte action = actions[index];
         byte mode = modes[index];
         boolean flag = flags[index];
         this.subEffects[index] = new HitActionWrapper(this.children, firstList, secondList, thirdList, this.children, hitter, target, archive, hud, action, mode, value, kind, flag, true, style);
      }

      this.followEffects = new RunConnect[delays.length];

      for(index = 0; index < delays.length; ++index) {
         if (delays[index] != 0) {
            attacker = (BattleRoleConnect)roles.get(String.valueOf(attackerId));
            BattleRoleConnect followRole = followRoles[index];
            byte action = actions[index];
            int value = values[index];
            boolean followFlag = followFlags[index];
            // The follow-up targets the role found from delays, with mode 2 and the flag saved
            // before the first loop cleared it.
            this.followEffects[index] = new SkillAction2(this.children, firstList, secondList, thirdList, this.children, attacker, followRole, archive, hud, action, (byte)2, value, followFlag, (byte)0, null, (short)0, 0, 0);
         }
      }

   }

   @Override
   public void start() {
      int[] startDelays = new int[this.subEffects.length];

      for(int index = 0; index < this.subEffects.length; ++index) {
         // With three targets the draw comes from MathUtils.randomInRange over 5 to 15, so hits
         // spread wider as the target count grows.
         startDelays[index] = MathUtils.randomInRange(5, this.subEffects.length * 5);
         this.addRunEffect(this.children, this.subEffects[index], startDelays[index], false);
         if (this.delays != null && this.delays.length > 0 && this.delays[index] != 0) {
            // For example, a hit queued at 8 gets its follow-up at 34.
            this.addRunEffect(this.children, this.followEffects[index], startDelays[index] + 26, false);
         }
      }

   }
}
