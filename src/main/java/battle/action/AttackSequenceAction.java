/*
 * Queues a melee attack show: the attacker runs up to a target, the hit plays, and the attacker
 * usually walks back. The approach point depends on the attacker's side (getSiteDirect 0 or 1),
 * the attack mode and the attacker's body type. Every step is appended in order to pendingEffects,
 * shared with ActionQueue, and ids records the roles involved. The second constructor adds an
 * optional second target. That first hit is played with zeroed damage and a follow-up SkillAction3
 * on the second target carries the real damage.
 */
package battle.action;

import battle.ShowConnect;
import battle.superaction.BattleRoleConnect;

import java.util.Hashtable;
import java.util.Vector;

import app3.BattleHud;
import app3.ShowState;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import battle.action2.ActivateAction;
import battle.action2.MoveAction;
import battle.action2.RunAction;
import battle.action2.SkillAction3;
import battle.action2.SkillEffectPlayer;
import battle.action2.SmokeAction2;
import battle.action2.TextEffect;

public class AttackSequenceAction extends ActionQueue {
   /**
    * attackerId and targetId must both be keys in roles as decimal strings. A missing key gives
    * null from the Hashtable and the later getBody/getX calls on it would throw.
    */
   public AttackSequenceAction(Vector queue, Hashtable roles, Vector roleList, Vector spriteList, Vector messageList, ShowState showState, ArchiveReader archive, BattleHud hud, int attackerId, int targetId, byte actionType, byte attackMode, int[] damages, boolean combo, boolean showActivate, boolean showSkillName, byte statusType, short amount) {
      super(queue);
      BattleRoleConnect attacker = (BattleRoleConnect)roles.get(String.valueOf(attackerId));
      BattleRoleConnect target = (BattleRoleConnect)roles.get(String.valueOf(targetId));
      // ids gets the attacker first, then the target.
      TextUtil.addIntegerElement(attackerId, this.ids);
      TextUtil.addIntegerElement(targetId, this.ids);
      // The optional highlight and skill-name text are queued before MercenaryFrame, which is
      // added in every case.
      if(showActivate) {
         this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect)attacker));
      }

      if(showSkillName) {
         this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, "爆裂斩", this.runnables, messageList, attacker));
      }

      this.pendingEffects.addElement(new battle.action2.MercenaryFrame(this.pendingEffects, spriteList, attacker, archive));
      // extra offset of the run destination for the attacker's body types 35..46
      byte offsetX = 0;
      byte offsetY = 0;
      // For attackMode 0, 1, 4 or 5, a body 36 attacker gets offset (-5, 6). Mode 2 gives (0, 10).
      // In mode 3, body 36 gives (-5, 2), body 40 gives (-5, 0) and body 44 gives (-5, -2). The
      // three ranges tested in the first two branches meet end to end, so they act as one 35..46
      // range. Bodies outside it, or modes above 5, keep (0, 0).
      if(attackMode == 0 || attackMode == 1 || attackMode == 4 || attackMode == 5) {
         if(attacker.getBody() >= 35 && attacker.getBody() <= 38 || attacker.getBody() >= 39 && attacker.getBody() <= 42 || attacker.getBody() >= 43 && attacker.getBody() <= 46) {
            offsetX = -5;
            offsetY = 6;
         }
      } else if(attackMode == 2) {
         if(attacker.getBody() >= 35 && attacker.getBody() <= 38 || attacker.getBody() >= 39 && attacker.getBody() <= 42 || attacker.getBody() >= 43 && attacker.getBody() <= 46) {
            offsetX = 0;
            offsetY = 10;
         }
      } else if(attackMode == 3) {
         if(attacker.getBody() >= 35 && attacker.getBody() <= 38) {
            offsetX = -5;
            offsetY = 2;
         } else if(attacker.getBody() >= 39 && attacker.getBody() <= 42) {
            offsetX = -5;
            offsetY = 0;
         } else if(attacker.getBody() >= 43 && attacker.getBody() <= 46) {
            offsetX = -5;
            offsetY = -2;
         }
      }

      // Only sides 0 and 1 queue a run, hit and return. Any other side value, or a mode outside
      // 0..5, leaves the queue ending at MercenaryFrame.
      if(attacker.getSiteDirect() == 0) {
         if(attackMode == 0 || attackMode == 1 || attackMode == 4 || attackMode == 5) {
            Vector effects = this.pendingEffects;
            // On side 0 the run destination is built by TextUtil from the target's x with -30 and
            // offsetX. The y is built from the target's y, half its height (height 41 gives 20
            // through the shift), 42 and offsetY.
            this.pendingEffects.addElement(new RunAction(effects, spriteList, this.runnables, attacker, archive, 12, TextUtil.xPlusOffset(target, -30, offsetX), TextUtil.combineOffsets(target.getY(), target.getHeight() >> 1, 42, offsetY)));
            effects = this.pendingEffects;
            // The hit is queued after the run and before the return move. It gets the caller's
            // damages array and combo flag unchanged.
            this.pendingEffects.addElement(new SkillEffectPlayer(effects, roleList, spriteList, messageList, this.runnables, attacker, target, archive, hud, actionType, attackMode, damages, combo, statusType, amount));
            effects = this.pendingEffects;
            this.pendingEffects.addElement(new MoveAction(effects, spriteList, this.runnables, attacker, archive, 12));
            // The smoke check masks the body to its low 8 bits and covers 35..58, a wider range
            // than the 35..46 used for the offsets. Smoke is only added on side 0.
            if((attacker.getBody() & 255) >= 35 && (attacker.getBody() & 255) <= 58) {
               effects = this.pendingEffects;
               this.pendingEffects.addElement(new SmokeAction2(effects, spriteList, this.runnables, attacker, archive, 12));
            }
         } else if(attackMode == 2) {
            Vector effects = this.pendingEffects;
            // Modes 2 and 3 approach from farther off, using -48 for x and sumOffsets with -52 for
            // y instead of -30 and 42.
            this.pendingEffects.addElement(new RunAction(effects, spriteList, this.runnables, attacker, archive, 12, TextUtil.xPlusOffset(target, -48, offsetX), TextUtil.sumOffsets(target.getY(), target.getHeight() >> 1, -52, offsetY)));
            effects = this.pendingEffects;
            this.pendingEffects.addElement(new SkillEffectPlayer(effects, roleList, spriteList, messageList, this.runnables, attacker, target, archive, hud, actionType, attackMode, damages, combo, statusType, amount));
            effects = this.pendingEffects;
            this.pendingEffects.addElement(new MoveAction(effects, spriteList, this.runnables, attacker, archive, 12));
            if((attacker.getBody() & 255) >= 35 && (attacker.getBody() & 255) <= 58) {
               effects = this.pendingEffects;
               this.pendingEffects.addElement(new SmokeAction2(effects, spriteList, this.runnables, attacker, archive, 12));
            }
         } else if(attackMode == 3) {
            Vector effects = this.pendingEffects;
            // runner is the same object as attacker, so the hit is played by the role that ran.
            BattleRoleConnect runner = attacker;
            this.pendingEffects.addElement(new RunAction(effects, spriteList, this.runnables, attacker, archive, 12, TextUtil.xPlusOffset(target, -48, offsetX), TextUtil.sumOffsets(target.getY(), target.getHeight() >> 1, -52, offsetY)));
            effects = this.pendingEffects;
            this.pendingEffects.addElement(new SkillEffectPlayer(effects, roleList, spriteList, messageList, this.runnables, runner, target, archive, hud, actionType, attackMode, damages, combo, statusType, amount));
            // In mode 3 with combo set, neither the return move nor the smoke is queued, so the
            // attacker stays at the target after the hit.
            if(!combo) {
               effects = this.pendingEffects;
               this.pendingEffects.addElement(new MoveAction(effects, spriteList, this.runnables, attacker, archive, 12));
               if((attacker.getBody() & 255) >= 35 && (attacker.getBody() & 255) <= 58) {
                  effects = this.pendingEffects;
                  this.pendingEffects.addElement(new SmokeAction2(effects, spriteList, this.runnables, attacker, archive, 12));
               }
            }
         }
      } else if(attacker.getSiteDirect() == 1) {
         if(attackMode == 0 || attackMode == 1 || attackMode == 4 || attackMode == 5) {
            Vector effects = this.pendingEffects;
            // On side 1 the x comes from widthOffset with 16, and the y is plain arithmetic. A
            // target at y 100 with height 40 gives 100 + 20 - 4 = 116. offsetX and offsetY are not
            // used on this side, and no smoke is queued here.
            this.pendingEffects.addElement(new RunAction(effects, spriteList, this.runnables, attacker, archive, 12, TextUtil.widthOffset(target, target.getX(), 16), target.getY() + (target.getHeight() >> 1) - 4));
            effects = this.pendingEffects;
            this.pendingEffects.addElement(new SkillEffectPlayer(effects, roleList, spriteList, messageList, this.runnables, attacker, target, archive, hud, actionType, attackMode, damages, combo, statusType, amount));
            effects = this.pendingEffects;
            this.pendingEffects.addElement(new MoveAction(effects, spriteList, this.runnables, attacker, archive, 12));
         } else if(attackMode == 2) {
            Vector effects = this.pendingEffects;
            // Modes 2 and 3 on side 1 use 36 for the x step and +6 for y. The same target at y 100
            // with height 40 gives 126.
            this.pendingEffects.addElement(new RunAction(effects, spriteList, this.runnables, attacker, archive, 12, TextUtil.widthOffset(target, target.getX(), 36), target.getY() + (target.getHeight() >> 1) + 6));
            effects = this.pendingEffects;
            this.pendingEffects.addElement(new SkillEffectPlayer(effects, roleList, spriteList, messageList, this.runnables, attacker, target, archive, hud, actionType, attackMode, damages, combo, statusType, amount));
            effects = this.pendingEffects;
            this.pendingEffects.addElement(new MoveAction(effects, spriteList, this.runnables, attacker, archive, 12));
         } else if(attackMode == 3) {
            Vector effects = this.pendingEffects;
            this.pendingEffects.addElement(new RunAction(effects, spriteList, this.runnables, attacker, archive, 12, TextUtil.widthOffset(target, target.getX(), 36), target.getY() + (target.getHeight() >> 1) + 6));
            effects = this.pendingEffects;
            BattleRoleConnect runner = attacker;
            this.pendingEffects.addElement(new SkillEffectPlayer(effects, roleList, spriteList, messageList, this.runnables, runner, target, archive, hud, actionType, attackMode, damages, combo, statusType, amount));
            // As on side 0, a mode 3 combo leaves out the return move.
            if(!combo) {
               effects = this.pendingEffects;
               this.pendingEffects.addElement(new MoveAction(effects, spriteList, this.runnables, attacker, archive, 12));
            }
         }
      }

   }

   /**
    * secondTargetId 0 means no second target. Any other value must be a key in roles like the
    * other ids.
    */
   public AttackSequenceAction(Vector queue, Hashtable roles, Vector roleList, Vector spriteList, Vector messageList, ShowState showState, ArchiveReader archive, BattleHud hud, int attackerId, int targetId, byte actionType, byte attackMode, int[] damages, boolean combo, boolean showActivate, boolean showSkillName, byte statusType, short amount, int secondTargetId) {
      super(queue);
      BattleRoleConnect attacker = (BattleRoleConnect)roles.get(String.valueOf(attackerId));
      BattleRoleConnect target = (BattleRoleConnect)roles.get(String.valueOf(targetId));
      TextUtil.addIntegerElement(attackerId, this.ids);
      TextUtil.addIntegerElement(targetId, this.ids);
      // mode starts as attackMode and is what every branch below tests, so it can be overridden
      // here.
      byte mode = attackMode;
      Object secondTarget = null;
      boolean targetCombo = combo;
      // with a second target the first hit never keeps the combo; without one the second hit never does
      if(secondTargetId != 0) {
         // A second target forces mode 4. So the mode 2 and mode 3 branches are only reached
         // without one, where targetCombo still equals the caller's combo.
         mode = 4;
         secondTarget = (BattleRoleConnect)roles.get(String.valueOf(secondTargetId));
         targetCombo = false;
         // With a second target, ids ends as attacker, target, second target.
         TextUtil.addIntegerElement(secondTargetId, this.ids);
      } else {
         combo = false;
      }

      if(showActivate) {
         this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect)attacker));
      }

      if(showSkillName) {
         this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, "爆裂斩", this.runnables, messageList, attacker));
      }

      this.pendingEffects.addElement(new battle.action2.MercenaryFrame(this.pendingEffects, spriteList, attacker, archive));
      // extra offset of the run destination for the attacker's body types 35..46
      byte offsetX = 0;
      byte offsetY = 0;
      // With a second target the mode is 4, so a body 35..46 attacker always gets offset (-5, 6).
      if(mode == 0 || mode == 1 || mode == 4 || mode == 5) {
         if(attacker.getBody() >= 35 && attacker.getBody() <= 38 || attacker.getBody() >= 39 && attacker.getBody() <= 42 || attacker.getBody() >= 43 && attacker.getBody() <= 46) {
            offsetX = -5;
            offsetY = 6;
         }
      } else if(mode == 2) {
         if(attacker.getBody() >= 35 && attacker.getBody() <= 38 || attacker.getBody() >= 39 && attacker.getBody() <= 42 || attacker.getBody() >= 43 && attacker.getBody() <= 46) {
            offsetX = 0;
            offsetY = 10;
         }
      } else if(mode == 3) {
         if(attacker.getBody() >= 35 && attacker.getBody() <= 38) {
            offsetX = -5;
            offsetY = 2;
         } else if(attacker.getBody() >= 39 && attacker.getBody() <= 42) {
            offsetX = -5;
            offsetY = 0;
         } else if(attacker.getBody() >= 43 && attacker.getBody() <= 46) {
            offsetX = -5;
            offsetY = -2;
         }
      }

      if(attacker.getSiteDirect() == 0) {
         // This branch runs whenever there is a second target, and also for single-target modes 0,
         // 1, 4 and 5.
         if(mode == 0 || mode == 1 || mode == 4 || mode == 5) {
            Vector effects = this.pendingEffects;
            this.pendingEffects.addElement(new RunAction(effects, spriteList, this.runnables, attacker, archive, 12, TextUtil.xPlusOffset(target, -30, offsetX), TextUtil.combineOffsets(target.getY(), target.getHeight() >> 1, 42, offsetY)));
            effects = this.pendingEffects;
            // The first target's hit gets a new all-zero array of the same length as damages, so
            // its shown amounts are zero. With a second target, targetCombo is false here.
            this.pendingEffects.addElement(new SkillEffectPlayer(effects, roleList, spriteList, messageList, this.runnables, attacker, target, archive, hud, actionType, mode, new int[damages.length], targetCombo, statusType, amount));
            effects = this.pendingEffects;
            // The real damages go to SkillAction3 against the second target, with mode fixed at 2
            // and combo. combo was cleared above when secondTargetId is 0, so a combo only carries
            // through when a second target exists.
            this.pendingEffects.addElement(new SkillAction3(effects, roleList, spriteList, messageList, this.runnables, attacker, (BattleRoleConnect)secondTarget, archive, hud, actionType, (byte)2, damages, combo, statusType, amount));
            effects = this.pendingEffects;
            this.pendingEffects.addElement(new MoveAction(effects, spriteList, this.runnables, attacker, archive, 12));
            if((attacker.getBody() & 255) >= 35 && (attacker.getBody() & 255) <= 58) {
               effects = this.pendingEffects;
               this.pendingEffects.addElement(new SmokeAction2(effects, spriteList, this.runnables, attacker, archive, 12));
            }
         } else if(mode == 2) {
            Vector effects = this.pendingEffects;
            this.pendingEffects.addElement(new RunAction(effects, spriteList, this.runnables, attacker, archive, 12, TextUtil.xPlusOffset(target, -48, offsetX), TextUtil.sumOffsets(target.getY(), target.getHeight() >> 1, -52, offsetY)));
            effects = this.pendingEffects;
            // Without a second target, mode 2 plays one hit with the real damages and targetCombo
            // equal to the caller's combo. No SkillAction3 is queued.
            this.pendingEffects.addElement(new SkillEffectPlayer(effects, roleList, spriteList, messageList, this.runnables, attacker, target, archive, hud, actionType, mode, damages, targetCombo, statusType, amount));
            effects = this.pendingEffects;
            this.pendingEffects.addElement(new MoveAction(effects, spriteList, this.runnables, attacker, archive, 12));
            if((attacker.getBody() & 255) >= 35 && (attacker.getBody() & 255) <= 58) {
               effects = this.pendingEffects;
               this.pendingEffects.addElement(new SmokeAction2(effects, spriteList, this.runnables, attacker, archive, 12));
            }
         } else if(mode == 3) {
            Vector effects = this.pendingEffects;
            this.pendingEffects.addElement(new RunAction(effects, spriteList, this.runnables, attacker, archive, 12, TextUtil.xPlusOffset(target, -48, offsetX), TextUtil.sumOffsets(target.getY(), target.getHeight() >> 1, -52, offsetY)));
            effects = this.pendingEffects;
            BattleRoleConnect runner = attacker;
            this.pendingEffects.addElement(new SkillEffectPlayer(effects, roleList, spriteList, messageList, this.runnables, runner, target, archive, hud, actionType, mode, damages, targetCombo, statusType, amount));
            // This tests targetCombo rather than combo, because combo was cleared in the
            // single-target path.
            if(!targetCombo) {
               effects = this.pendingEffects;
               this.pendingEffects.addElement(new MoveAction(effects, spriteList, this.runnables, attacker, archive, 12));
               if((attacker.getBody() & 255) >= 35 && (attacker.getBody() & 255) <= 58) {
                  effects = this.pendingEffects;
                  this.pendingEffects.addElement(new SmokeAction2(effects, spriteList, this.runnables, attacker, archive, 12));
               }
            }
         }
      } else if(attacker.getSiteDirect() == 1) {
         if(mode == 0 || mode == 1 || mode == 4 || mode == 5) {
            Vector effects = this.pendingEffects;
            BattleRoleConnect runner = attacker;
            this.pendingEffects.addElement(new RunAction(effects, spriteList, this.runnables, attacker, archive, 12, TextUtil.widthOffset(target, target.getX(), 16), target.getY() + (target.getHeight() >> 1) - 4));
            effects = this.pendingEffects;
            // Side 1 splits the hit the same way as side 0: zeroed damages for the first target,
            // then the real damages through SkillAction3.
            this.pendingEffects.addElement(new SkillEffectPlayer(effects, roleList, spriteList, messageList, this.runnables, runner, target, archive, hud, actionType, mode, new int[damages.length], targetCombo, statusType, amount));
            effects = this.pendingEffects;
            this.pendingEffects.addElement(new SkillAction3(effects, roleList, spriteList, messageList, this.runnables, attacker, (BattleRoleConnect)secondTarget, archive, hud, actionType, (byte)2, damages, combo, statusType, amount));
            effects = this.pendingEffects;
            this.pendingEffects.addElement(new MoveAction(effects, spriteList, this.runnables, attacker, archive, 12));
         } else if(mode == 2) {
            Vector effects = this.pendingEffects;
            this.pendingEffects.addElement(new RunAction(effects, spriteList, this.runnables, attacker, archive, 12, TextUtil.widthOffset(target, target.getX(), 36), target.getY() + (target.getHeight() >> 1) + 6));
            effects = this.pendingEffects;
            // Single-target mode 2 on side 1 keeps the original damages and combo through
            // targetCombo.
            this.pendingEffects.addElement(new SkillEffectPlayer(effects, roleList, spriteList, messageList, this.runnables, attacker, target, archive, hud, actionType, mode, damages, targetCombo, statusType, amount));
            effects = this.pendingEffects;
            this.pendingEffects.addElement(new MoveAction(effects, spriteList, this.runnables, attacker, archive, 12));
         } else if(mode == 3) {
            Vector effects = this.pendingEffects;
            this.pendingEffects.addElement(new RunAction(effects, spriteList, this.runnables, attacker, archive, 12, TextUtil.widthOffset(target, target.getX(), 36), target.getY() + (target.getHeight() >> 1) + 6));
            effects = this.pendingEffects;
            BattleRoleConnect runner = attacker;
            this.pendingEffects.addElement(new SkillEffectPlayer(effects, roleList, spriteList, messageList, this.runnables, runner, target, archive, hud, actionType, mode, damages, targetCombo, statusType, amount));
            // As on side 0, a mode 3 combo leaves the attacker at the target with no return move
            // queued.
            if(!targetCombo) {
               effects = this.pendingEffects;
               this.pendingEffects.addElement(new MoveAction(effects, spriteList, this.runnables, attacker, archive, 12));
            }
         }
      }

   }

   @Override
   public int getKind() {
      // 11 is this queue's kind code, the same for both constructors. AbsorbAction uses 37.
      return 11;
   }
}
