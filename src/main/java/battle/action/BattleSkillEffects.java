/*
 * Builds the ordered list of steps that stage one skill use in a battle. Each constructor looks up
 * the attacker and target roles by id, records their ids in the inherited ids vector, and appends
 * action objects to the inherited pendingEffects vector in the order they are meant to occur. That
 * order is an optional ActivateAction, then an optional text label, then a SpawnAction in the
 * skill-name variants. After those come a RunAction toward a point derived from the target's
 * position, the hit, a MoveAction and, for some body values, a SmokeAction2. The hit is either a
 * RoleAttackAction, or a zero-amount hit followed by a SkillAction2 on a second target in the
 * combo variants. Which steps are queued, and with which coordinates, depends on
 * attacker.getSiteDirect() (0 or 1), attackMode, noReturn and attacker.getBody(). All shared state
 * lives in the ActionQueue fields pendingEffects, runnables and ids, and every step receives
 * pendingEffects as its first argument.
 */
package battle.action;

import app3.BattleHud;
import battle.ShowConnect;
import app3.ShowState;
import battle.action2.ActivateAction;
import battle.action2.SmokeAction2;
import battle.action2.MoveAction;
import battle.action2.RoleAttackAction;
import battle.action2.RunAction;
import battle.action2.SkillAction2;
import battle.action2.SpawnAction;
import battle.action2.TextEffect;
import app.battle.effect2.ActionData;
import battle.superaction.BattleRoleConnect;

import java.util.Hashtable;
import java.util.Vector;

import app.util.TextUtil;
import app.ui2.ArchiveReader;

/**
 * All work happens in the constructors. Besides them, getKind is the only method declared here, so
 * the queue built at construction is the whole result.
 */
public class BattleSkillEffects extends ActionQueue {
   /**
    * This is the basic variant: no skill-name label and no SpawnAction, with the approach point
    * adjusted per body type. Example: attacker on side 0, mode 0, body 40, target x 200 gives
    * offsetX -16, so the run x is 200 - 30 - 16 = 154.
    */
   public BattleSkillEffects(
      Vector parentQueue,
      Hashtable roles,
      Vector targetList,
      Vector spriteList,
      Vector labelList,
      ShowState showState,
      ArchiveReader archive,
      BattleHud hud,
      int attackerId,
      int targetId,
      byte skillType,
      byte attackMode,
      int amount,
      boolean noReturn,
      boolean showActivate,
      boolean breakMagic,
      byte effectType,
      ActionData[] actionData,
      short extraParam
   ) {
      // The super call must come first. It hands parentQueue to ActionQueue, and this class relies
      // on ActionQueue for the pendingEffects, runnables and ids fields it fills below.
      super(parentQueue);
      // Roles are keyed by the decimal string of the id, so attackerId 17 looks up "17". A missing
      // key yields null, and the first call on attacker (getBody or getSiteDirect below) then
      // throws NullPointerException, so the attacker id must always be present. The target must be
      // present whenever a run step is built from its position.
      BattleRoleConnect attacker = (BattleRoleConnect)roles.get(String.valueOf(attackerId));
      BattleRoleConnect target = (BattleRoleConnect)roles.get(String.valueOf(targetId));
      // The attacker id goes into ids before the target id. Nothing in this class reads ids back
      // after adding to it.
      TextUtil.addIntegerElement(attackerId, this.ids);
      TextUtil.addIntegerElement(targetId, this.ids);
      // The attacker is cast to ShowConnect only on this path. A role object that does not
      // implement ShowConnect throws ClassCastException, and only when showActivate is true.
      if (showActivate) {
         this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect)attacker));
      }

      // Skill types 4 and 5 get the first fixed label only when breakMagic is set, while type 6
      // always gets the second fixed label. Every other type queues no text step in this
      // constructor.
      if (skillType == 4 || skillType == 5) {
         if (breakMagic) {
            this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, "破魔", this.runnables, labelList, attacker));
         }
      } else if (skillType == 6) {
         this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, "偷窃", this.runnables, labelList, attacker));
      }

      // Fine offset of the approach position, by attack mode and body type
      int offsetY;
      // Every branch of the chain below assigns both offsets, which Java's definite-assignment
      // rule needs before they are read. A body range not listed for a mode leaves both at 0.
      int offsetX;
      // Modes 0 and 1 use the same table as modes 4 and 5 further down. Bodies 19 to 22, 31 to 34,
      // anything below 7 and anything above 46 fall through to (0, 0). Example: body 24 gives (8,
      // 8), and body 20 gives (0, 0).
      if (attackMode == 0 || attackMode == 1) {
         if (attacker.getBody() >= 35 && attacker.getBody() <= 38) {
            offsetX = -12;
            offsetY = 0;
         } else if (attacker.getBody() >= 39 && attacker.getBody() <= 42) {
            offsetX = -16;
            offsetY = -5;
         } else if (attacker.getBody() >= 43 && attacker.getBody() <= 46) {
            offsetX = -16;
            offsetY = 0;
         } else if (attacker.getBody() >= 7 && attacker.getBody() <= 10 || attacker.getBody() >= 11 && attacker.getBody() <= 14) {
            offsetX = 3;
            offsetY = 3;
         } else if (attacker.getBody() >= 15 && attacker.getBody() <= 18) {
            offsetX = 5;
            offsetY = -6;
         } else if (attacker.getBody() >= 23 && attacker.getBody() <= 26) {
            offsetX = 8;
            offsetY = 8;
         } else if (attacker.getBody() >= 27 && attacker.getBody() <= 30) {
            offsetX = 5;
            offsetY = 5;
         } else {
            if (attacker.getBody() >= 31) {
               attacker.getBody();
            }
            offsetX = 0;
            offsetY = 0;
         }
      } else if (attackMode == 2) {
         // Mode 2 has its own row. Bodies 27 to 34 form a single range here, and every positive
         // body below 35 gets an x offset of 10. These values go through xPlusOffset and combineOffsets
         // rather than being added directly.
         if (attacker.getBody() >= 35 && attacker.getBody() <= 38) {
            offsetX = -2;
            offsetY = 5;
         } else if (attacker.getBody() >= 39 && attacker.getBody() <= 42) {
            offsetX = -8;
            offsetY = 7;
         } else if (attacker.getBody() >= 43 && attacker.getBody() <= 46) {
            offsetX = -10;
            offsetY = 7;
         } else if (attacker.getBody() >= 7 && attacker.getBody() <= 10) {
            offsetX = 10;
            offsetY = 5;
         } else if (attacker.getBody() >= 11 && attacker.getBody() <= 14) {
            offsetX = 10;
            offsetY = 10;
         } else if (attacker.getBody() >= 15 && attacker.getBody() <= 18 || attacker.getBody() >= 23 && attacker.getBody() <= 26) {
            offsetX = 10;
            offsetY = 5;
         } else if (attacker.getBody() >= 27 && attacker.getBody() <= 34) {
            offsetX = 10;
            offsetY = 8;
         } else {
            offsetX = 0;
            offsetY = 0;
         }
      } else if (attackMode != 3) {
         // Modes 4 and 5 repeat the mode 0 and 1 table value for value. The combo constructor
         // holds the same tables, so an edit here has to be repeated in all of them to keep the
         // positions in step.
         if (attackMode == 4 || attackMode == 5) {
            if (attacker.getBody() >= 35 && attacker.getBody() <= 38) {
               offsetX = -12;
               offsetY = 0;
            } else if (attacker.getBody() >= 39 && attacker.getBody() <= 42) {
               offsetX = -16;
               offsetY = -5;
            } else if (attacker.getBody() >= 43 && attacker.getBody() <= 46) {
               offsetX = -16;
               offsetY = 0;
            } else if (attacker.getBody() >= 7 && attacker.getBody() <= 10 || attacker.getBody() >= 11 && attacker.getBody() <= 14) {
               offsetX = 3;
               offsetY = 3;
            } else if (attacker.getBody() >= 15 && attacker.getBody() <= 18) {
               offsetX = 5;
               offsetY = -6;
            } else if (attacker.getBody() >= 23 && attacker.getBody() <= 26) {
               offsetX = 8;
               offsetY = 8;
            } else if (attacker.getBody() >= 27 && attacker.getBody() <= 30) {
               offsetX = 5;
               offsetY = 5;
            } else {
               if (attacker.getBody() >= 31) {
                  attacker.getBody();
               }
               offsetX = 0;
               offsetY = 0;
            }
         } else {
            // Any mode outside 0 to 5 lands here with (0, 0), mode 7 included. This is why mode 7
            // on side 0 ends up with the plain x of target.getX() - 30.
            offsetX = 0;
            offsetY = 0;
         }
      } else if (attacker.getBody() >= 35 && attacker.getBody() <= 38) {
         // Mode 3 adjusts only bodies 35 to 46. Every other body, including the range 7 to 34 that
         // modes 0, 1 and 2 adjust, gets (0, 0).
         offsetX = -7;
         offsetY = 11;
      } else if (attacker.getBody() >= 39 && attacker.getBody() <= 42 || attacker.getBody() >= 43 && attacker.getBody() <= 46) {
         offsetX = -13;
         offsetY = 8;
      } else {
         offsetX = 0;
         offsetY = 0;
      }

      // Only side 0 applies offsetX and offsetY. Side 1 positions come from widthOffset and a fixed
      // vertical term. A getSiteDirect value other than 0 or 1 queues no run, hit or return, so
      // only the activate and text steps remain.
      if (attacker.getSiteDirect() == 0) {
         // Modes 0 and 1 skip to the final else. The inner chain handles 2, 3, 4 and 5, and 7, and
         // any other mode (for example 6) appends nothing on this side.
         if (attackMode != 0 && attackMode != 1) {
            // Modes 2 and 3 pass -40 and 42 together with the offsets to TextUtil helpers. Modes
            // 0, 1, 4, 5 and 7 instead use -30 added directly and -32 through sumOffsets.
            if (attackMode == 2) {
               // Every run, move and smoke step in this class receives the same argument 12 after
               // the attacker and archive. Only the coordinates differ between RunAction calls.
               this.pendingEffects
                  .addElement(
                     new RunAction(
                        this.pendingEffects,
                        spriteList,
                        this.runnables,
                        attacker,
                        archive,
                        12,
                        TextUtil.xPlusOffset(target, -40, offsetX),
                        TextUtil.combineOffsets(target.getY(), target.getHeight() >> 1, 42, offsetY)
                     )
                  );
               // The hit receives the skill data unchanged: type, mode, amount, noReturn, effect
               // type, action data and extra parameter. In mode 2 noReturn is only forwarded,
               // because the move step below is queued regardless.
               this.pendingEffects
                  .addElement(
                     new RoleAttackAction(
                        this.pendingEffects,
                        targetList,
                        spriteList,
                        labelList,
                        this.runnables,
                        attacker,
                        target,
                        archive,
                        hud,
                        skillType,
                        attackMode,
                        amount,
                        noReturn,
                        effectType,
                        actionData,
                        extraParam
                     )
                  );
               // The move is appended after the hit. When a smoke step is added, it follows the
               // move as the last entry.
               this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
               // Only the low eight bits of getBody() are compared, and the range 35 to 58 reaches
               // past the tables' top of 46. Bodies 47 to 58 therefore get a smoke step but no
               // offset. Example: body 50 gives (0, 0) in every mode, yet SmokeAction2 is still
               // queued.
               if ((attacker.getBody() & 255) >= 35 && (attacker.getBody() & 255) <= 58) {
                  this.pendingEffects.addElement(new SmokeAction2(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
               }
            } else if (attackMode == 3) {
               this.pendingEffects
                  .addElement(
                     new RunAction(
                        this.pendingEffects,
                        spriteList,
                        this.runnables,
                        attacker,
                        archive,
                        12,
                        TextUtil.xPlusOffset(target, -40, offsetX),
                        TextUtil.combineOffsets(target.getY(), target.getHeight() >> 1, 42, offsetY)
                     )
                  );
               this.pendingEffects
                  .addElement(
                     new RoleAttackAction(
                        this.pendingEffects,
                        targetList,
                        spriteList,
                        labelList,
                        this.runnables,
                        attacker,
                        target,
                        archive,
                        hud,
                        skillType,
                        attackMode,
                        amount,
                        noReturn,
                        effectType,
                        actionData,
                        extraParam
                     )
                  );
               // In mode 3 a true noReturn drops both the move and the smoke step, leaving the hit
               // as the last queued action. The other modes on this side queue the move whatever
               // noReturn says.
               if (!noReturn) {
                  this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
                  if ((attacker.getBody() & 255) >= 35 && (attacker.getBody() & 255) <= 58) {
                     this.pendingEffects.addElement(new SmokeAction2(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
                     return;
                  }
               }
            } else if (attackMode == 4 || attackMode == 5) {
               // Modes 4 and 5 build the same run point as modes 0 and 1: x is target.getX() - 30
               // + offsetX, and y goes through sumOffsets with -32. Example: target x 200 and body
               // 16 give offsetX 5, so x is 175.
               this.pendingEffects
                  .addElement(
                     new RunAction(
                        this.pendingEffects,
                        spriteList,
                        this.runnables,
                        attacker,
                        archive,
                        12,
                        target.getX() - 30 + offsetX,
                        TextUtil.sumOffsets(target.getY(), target.getHeight() >> 1, -32, offsetY)
                     )
                  );
               this.pendingEffects
                  .addElement(
                     new RoleAttackAction(
                        this.pendingEffects,
                        targetList,
                        spriteList,
                        labelList,
                        this.runnables,
                        attacker,
                        target,
                        archive,
                        hud,
                        skillType,
                        attackMode,
                        amount,
                        noReturn,
                        effectType,
                        actionData,
                        extraParam
                     )
                  );
               // The move follows the hit for modes 4 and 5 without checking noReturn.
               this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
               if ((attacker.getBody() & 255) >= 35 && (attacker.getBody() & 255) <= 58) {
                  this.pendingEffects.addElement(new SmokeAction2(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
               }
            } else if (attackMode == 7) {
               // Mode 7 has its own branch but queues the same run, hit, move and optional smoke
               // sequence as modes 4 and 5. Its offsets are always zero, so x reduces to
               // target.getX() - 30.
               this.pendingEffects
                  .addElement(
                     new RunAction(
                        this.pendingEffects,
                        spriteList,
                        this.runnables,
                        attacker,
                        archive,
                        12,
                        target.getX() - 30 + offsetX,
                        TextUtil.sumOffsets(target.getY(), target.getHeight() >> 1, -32, offsetY)
                     )
                  );
               this.pendingEffects
                  .addElement(
                     new RoleAttackAction(
                        this.pendingEffects,
                        targetList,
                        spriteList,
                        labelList,
                        this.runnables,
                        attacker,
                        target,
                        archive,
                        hud,
                        skillType,
                        attackMode,
                        amount,
                        noReturn,
                        effectType,
                        actionData,
                        extraParam
                     )
                  );
               this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
               if ((attacker.getBody() & 255) >= 35 && (attacker.getBody() & 255) <= 58) {
                  this.pendingEffects.addElement(new SmokeAction2(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
               }
            }
         } else {
            // This covers modes 0 and 1 on side 0. Example: target x 120 and body 36 give offsetX
            // -12, so the run x is 120 - 30 - 12 = 78.
            this.pendingEffects
               .addElement(
                  new RunAction(
                     this.pendingEffects,
                     spriteList,
                     this.runnables,
                     attacker,
                     archive,
                     12,
                     target.getX() - 30 + offsetX,
                     TextUtil.sumOffsets(target.getY(), target.getHeight() >> 1, -32, offsetY)
                  )
               );
            this.pendingEffects
               .addElement(
                  new RoleAttackAction(
                     this.pendingEffects,
                     targetList,
                     spriteList,
                     labelList,
                     this.runnables,
                     attacker,
                     target,
                     archive,
                     hud,
                     skillType,
                     attackMode,
                     amount,
                     noReturn,
                     effectType,
                     actionData,
                     extraParam
                  )
               );
            // As in the other side 0 branches, the move and the body-gated smoke step close the
            // sequence.
            this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
            if ((attacker.getBody() & 255) >= 35 && (attacker.getBody() & 255) <= 58) {
               this.pendingEffects.addElement(new SmokeAction2(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
            }
         }
      } else if (attacker.getSiteDirect() == 1) {
         // No side 1 branch queues SmokeAction2, whatever the body, so the sequence here ends with
         // the hit or the move.
         if (attackMode != 0 && attackMode != 1) {
            if (attackMode == 2) {
               // Modes 2 and 3 pass 26 to widthOffset and add 6 below the target's mid-height.
               // Example: target y 100 and height 50 give y = 100 + 25 + 6 = 131.
               this.pendingEffects
                  .addElement(
                     new RunAction(
                        this.pendingEffects,
                        spriteList,
                        this.runnables,
                        attacker,
                        archive,
                        12,
                        TextUtil.widthOffset(target, target.getX(), 26),
                        target.getY() + (target.getHeight() >> 1) + 6
                     )
                  );
               this.pendingEffects
                  .addElement(
                     new RoleAttackAction(
                        this.pendingEffects,
                        targetList,
                        spriteList,
                        labelList,
                        this.runnables,
                        attacker,
                        target,
                        archive,
                        hud,
                        skillType,
                        attackMode,
                        amount,
                        noReturn,
                        effectType,
                        actionData,
                        extraParam
                     )
                  );
               // Mode 2 queues the move even when noReturn is true, the same as on side 0.
               this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
            } else if (attackMode == 3) {
               this.pendingEffects
                  .addElement(
                     new RunAction(
                        this.pendingEffects,
                        spriteList,
                        this.runnables,
                        attacker,
                        archive,
                        12,
                        TextUtil.widthOffset(target, target.getX(), 26),
                        target.getY() + (target.getHeight() >> 1) + 6
                     )
                  );
               this.pendingEffects
                  .addElement(
                     new RoleAttackAction(
                        this.pendingEffects,
                        targetList,
                        spriteList,
                        labelList,
                        this.runnables,
                        attacker,
                        target,
                        archive,
                        hud,
                        skillType,
                        attackMode,
                        amount,
                        noReturn,
                        effectType,
                        actionData,
                        extraParam
                     )
                  );
               // As on side 0, mode 3 is the only mode whose move step depends on noReturn. With
               // noReturn set, the hit is the last step.
               if (!noReturn) {
                  this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
               }
            } else if (attackMode == 4 || attackMode == 5) {
               // Modes 4, 5, 7, 0 and 1 on side 1 pass 16 to widthOffset and use mid-height minus
               // 4. Example: target y 100 and height 50 give y = 100 + 25 - 4 = 121.
               this.pendingEffects
                  .addElement(
                     new RunAction(
                        this.pendingEffects,
                        spriteList,
                        this.runnables,
                        attacker,
                        archive,
                        12,
                        TextUtil.widthOffset(target, target.getX(), 16),
                        target.getY() + (target.getHeight() >> 1) - 4
                     )
                  );
               this.pendingEffects
                  .addElement(
                     new RoleAttackAction(
                        this.pendingEffects,
                        targetList,
                        spriteList,
                        labelList,
                        this.runnables,
                        attacker,
                        target,
                        archive,
                        hud,
                        skillType,
                        attackMode,
                        amount,
                        noReturn,
                        effectType,
                        actionData,
                        extraParam
                     )
                  );
               this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
            } else if (attackMode == 7) {
               // Mode 7 builds the same side 1 steps as modes 4 and 5, with the same 16 and -4.
               this.pendingEffects
                  .addElement(
                     new RunAction(
                        this.pendingEffects,
                        spriteList,
                        this.runnables,
                        attacker,
                        archive,
                        12,
                        TextUtil.widthOffset(target, target.getX(), 16),
                        target.getY() + (target.getHeight() >> 1) - 4
                     )
                  );
               this.pendingEffects
                  .addElement(
                     new RoleAttackAction(
                        this.pendingEffects,
                        targetList,
                        spriteList,
                        labelList,
                        this.runnables,
                        attacker,
                        target,
                        archive,
                        hud,
                        skillType,
                        attackMode,
                        amount,
                        noReturn,
                        effectType,
                        actionData,
                        extraParam
                     )
                  );
               this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
            }
         } else {
            // Modes 0 and 1 on side 1 use the same point as modes 4, 5 and 7, and always end with
            // the move.
            this.pendingEffects
               .addElement(
                  new RunAction(
                     this.pendingEffects,
                     spriteList,
                     this.runnables,
                     attacker,
                     archive,
                     12,
                     TextUtil.widthOffset(target, target.getX(), 16),
                     target.getY() + (target.getHeight() >> 1) - 4
                  )
               );
            this.pendingEffects
               .addElement(
                  new RoleAttackAction(
                     this.pendingEffects,
                     targetList,
                     spriteList,
                     labelList,
                     this.runnables,
                     attacker,
                     target,
                     archive,
                     hud,
                     skillType,
                     attackMode,
                     amount,
                     noReturn,
                     effectType,
                     actionData,
                     extraParam
                  )
               );
            this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
         }
      }
   }

   /**
    * This constructor matches the basic one with extraParam fixed at 0. The offset tables, side
    * handling and text rules all come from the delegated call.
    */
   public BattleSkillEffects(
      Vector parentQueue,
      Hashtable roles,
      Vector targetList,
      Vector spriteList,
      Vector labelList,
      ShowState showState,
      ArchiveReader archive,
      BattleHud hud,
      int attackerId,
      int targetId,
      byte skillType,
      byte attackMode,
      int amount,
      boolean noReturn,
      boolean showActivate,
      boolean breakMagic,
      byte effectType,
      ActionData[] actionData
   ) {
      // Because the this(...) call must be the first statement, the default for extraParam is
      // given inline as (short)0.
      this(
         parentQueue,
         roles,
         targetList,
         spriteList,
         labelList,
         showState,
         archive,
         hud,
         attackerId,
         targetId,
         skillType,
         attackMode,
         amount,
         noReturn,
         showActivate,
         breakMagic,
         effectType,
         actionData,
         (short)0
      );
   }

   /**
    * The skill-name variant always queues a text step and a SpawnAction, and it uses fixed
    * approach offsets with no body table. Mode 7 and any mode outside 0 to 5 queue nothing after
    * the spawn step.
    */
   public BattleSkillEffects(
      Vector parentQueue,
      Hashtable roles,
      Vector targetList,
      Vector spriteList,
      Vector labelList,
      ShowState showState,
      ArchiveReader archive,
      BattleHud hud,
      int attackerId,
      int targetId,
      byte skillType,
      byte attackMode,
      int amount,
      boolean noReturn,
      boolean showActivate,
      boolean breakMagic,
      byte effectType,
      String skillName,
      int spawnValue,
      ActionData[] actionData,
      short extraParam
   ) {
      // Lookup and id recording work as in the basic constructor. A missing attacker again fails
      // at its first method call, here getSiteDirect.
      super(parentQueue);
      BattleRoleConnect attacker = (BattleRoleConnect)roles.get(String.valueOf(attackerId));
      BattleRoleConnect target = (BattleRoleConnect)roles.get(String.valueOf(targetId));
      TextUtil.addIntegerElement(attackerId, this.ids);
      TextUtil.addIntegerElement(targetId, this.ids);
      if (showActivate) {
         this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect)attacker));
      }

      // Unlike the basic constructor, a text step is queued for every skill type. The first fixed
      // label appears only for types 4 and 5 with breakMagic, and otherwise skillName is shown.
      // Type 6 therefore shows skillName instead of the label the basic constructor gives it.
      if (skillType == 4 || skillType == 5) {
         if (breakMagic) {
            this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, "破魔", this.runnables, labelList, attacker));
         } else {
            this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, skillName, this.runnables, labelList, attacker));
         }
      } else {
         this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, skillName, this.runnables, labelList, attacker));
      }

      // The SpawnAction always sits after the text step and before any run step. It is queued even
      // when the side or mode selects no run.
      this.pendingEffects.addElement(new SpawnAction(this.pendingEffects, spawnValue));
      // A getSiteDirect value other than 0 or 1 ends the queue after the spawn step.
      if (attacker.getSiteDirect() == 0) {
         // Modes 0, 1, 4 and 5 share one branch here, with no body adjustment. Example: target
         // (200, 100) with height 50 gives the run point (170, 100 + 25 - 32 = 93).
         if (attackMode == 0 || attackMode == 1 || attackMode == 4 || attackMode == 5) {
            this.pendingEffects
               .addElement(
                  new RunAction(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12, target.getX() - 30, target.getY() + (target.getHeight() >> 1) - 32)
               );
            this.pendingEffects
               .addElement(
                  new RoleAttackAction(
                     this.pendingEffects,
                     targetList,
                     spriteList,
                     labelList,
                     this.runnables,
                     attacker,
                     target,
                     archive,
                     hud,
                     skillType,
                     attackMode,
                     amount,
                     noReturn,
                     effectType,
                     actionData,
                     extraParam
                  )
               );
            this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
            // The smoke step uses the same low-eight-bit body test from 35 to 58 as the basic
            // constructor.
            if ((attacker.getBody() & 255) >= 35 && (attacker.getBody() & 255) <= 58) {
               this.pendingEffects.addElement(new SmokeAction2(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
            }
         } else if (attackMode == 2) {
            // Modes 2 and 3 use -40 and -42 directly. Example: target (200, 100) with height 50
            // gives (160, 100 + 25 - 42 = 83).
            this.pendingEffects
               .addElement(
                  new RunAction(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12, target.getX() - 40, target.getY() + (target.getHeight() >> 1) - 42)
               );
            this.pendingEffects
               .addElement(
                  new RoleAttackAction(
                     this.pendingEffects,
                     targetList,
                     spriteList,
                     labelList,
                     this.runnables,
                     attacker,
                     target,
                     archive,
                     hud,
                     skillType,
                     attackMode,
                     amount,
                     noReturn,
                     effectType,
                     actionData,
                     extraParam
                  )
               );
            this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
            if ((attacker.getBody() & 255) >= 35 && (attacker.getBody() & 255) <= 58) {
               this.pendingEffects.addElement(new SmokeAction2(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
            }
         } else if (attackMode == 3) {
            // Mode 3 shares the mode 2 point but, as elsewhere, gates its move and smoke steps on
            // noReturn.
            this.pendingEffects
               .addElement(
                  new RunAction(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12, target.getX() - 40, target.getY() + (target.getHeight() >> 1) - 42)
               );
            this.pendingEffects
               .addElement(
                  new RoleAttackAction(
                     this.pendingEffects,
                     targetList,
                     spriteList,
                     labelList,
                     this.runnables,
                     attacker,
                     target,
                     archive,
                     hud,
                     skillType,
                     attackMode,
                     amount,
                     noReturn,
                     effectType,
                     actionData,
                     extraParam
                  )
               );
            if (!noReturn) {
               this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
               if ((attacker.getBody() & 255) >= 35 && (attacker.getBody() & 255) <= 58) {
                  this.pendingEffects.addElement(new SmokeAction2(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
               }
            }
         }
      } else if (attacker.getSiteDirect() == 1) {
         // Side 1 positions here equal those of the basic constructor, since side 1 never applied
         // body offsets. Modes 0, 1, 4 and 5 pass 16 to widthOffset and use mid-height minus 4.
         if (attackMode == 0 || attackMode == 1 || attackMode == 4 || attackMode == 5) {
            this.pendingEffects
               .addElement(
                  new RunAction(
                     this.pendingEffects,
                     spriteList,
                     this.runnables,
                     attacker,
                     archive,
                     12,
                     TextUtil.widthOffset(target, target.getX(), 16),
                     target.getY() + (target.getHeight() >> 1) - 4
                  )
               );
            this.pendingEffects
               .addElement(
                  new RoleAttackAction(
                     this.pendingEffects,
                     targetList,
                     spriteList,
                     labelList,
                     this.runnables,
                     attacker,
                     target,
                     archive,
                     hud,
                     skillType,
                     attackMode,
                     amount,
                     noReturn,
                     effectType,
                     actionData,
                     extraParam
                  )
               );
            this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
         } else if (attackMode == 2) {
            // Modes 2 and 3 on side 1 pass 26 to widthOffset and add 6. Example: target y 100 and
            // height 50 give y 131.
            this.pendingEffects
               .addElement(
                  new RunAction(
                     this.pendingEffects,
                     spriteList,
                     this.runnables,
                     attacker,
                     archive,
                     12,
                     TextUtil.widthOffset(target, target.getX(), 26),
                     target.getY() + (target.getHeight() >> 1) + 6
                  )
               );
            this.pendingEffects
               .addElement(
                  new RoleAttackAction(
                     this.pendingEffects,
                     targetList,
                     spriteList,
                     labelList,
                     this.runnables,
                     attacker,
                     target,
                     archive,
                     hud,
                     skillType,
                     attackMode,
                     amount,
                     noReturn,
                     effectType,
                     actionData,
                     extraParam
                  )
               );
            // Mode 2 on side 1 always queues the move, even with noReturn true.
            this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
         } else if (attackMode == 3) {
            this.pendingEffects
               .addElement(
                  new RunAction(
                     this.pendingEffects,
                     spriteList,
                     this.runnables,
                     attacker,
                     archive,
                     12,
                     TextUtil.widthOffset(target, target.getX(), 26),
                     target.getY() + (target.getHeight() >> 1) + 6
                  )
               );
            this.pendingEffects
               .addElement(
                  new RoleAttackAction(
                     this.pendingEffects,
                     targetList,
                     spriteList,
                     labelList,
                     this.runnables,
                     attacker,
                     target,
                     archive,
                     hud,
                     skillType,
                     attackMode,
                     amount,
                     noReturn,
                     effectType,
                     actionData,
                     extraParam
                  )
               );
            // Without this move, a mode 3 skill with noReturn ends on the hit step.
            if (!noReturn) {
               this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
            }
         }
      }
   }

   /**
    * The combo variant of the basic constructor. A nonzero comboTargetId adds a second target and
    * forces mode 4. It then replaces the single hit with a zero-amount hit on the first target,
    * followed by a SkillAction2 on the second target that carries the full amount.
    */
   public BattleSkillEffects(
      Vector parentQueue,
      Hashtable roles,
      Vector targetList,
      Vector spriteList,
      Vector labelList,
      ShowState showState,
      ArchiveReader archive,
      BattleHud hud,
      int attackerId,
      int targetId,
      byte skillType,
      byte attackMode,
      int amount,
      boolean noReturn,
      boolean showActivate,
      boolean breakMagic,
      byte effectType,
      ActionData[] actionData,
      short extraParam,
      int comboTargetId
   ) {
      // The setup matches the basic constructor: parent queue first, then role lookup and
      // recording of the two main ids.
      super(parentQueue);
      BattleRoleConnect attacker = (BattleRoleConnect)roles.get(String.valueOf(attackerId));
      BattleRoleConnect target = (BattleRoleConnect)roles.get(String.valueOf(targetId));
      TextUtil.addIntegerElement(attackerId, this.ids);
      TextUtil.addIntegerElement(targetId, this.ids);
      // Both locals are assigned on each branch below. comboTarget stays null without a combo, and
      // only the combo blocks read it.
      BattleRoleConnect comboTarget;
      boolean firstNoReturn;
      // A second target turns the first hit into a combo; noReturn then applies to the follow-up only
      if (comboTargetId != 0) {
         // The combo target's id is added to ids after the attacker and target ids.
         comboTarget = (BattleRoleConnect)roles.get(String.valueOf(comboTargetId));
         TextUtil.addIntegerElement(comboTargetId, this.ids);
         // Forcing mode 4 overwrites whatever mode the caller passed. It routes every combo into
         // the 4 and 5 offset table and into the shared 0, 1, 4 and 5 branch below, the only place
         // that checks comboTargetId. RoleAttackAction also receives the forced 4.
         attackMode = 4;
         // In a combo the first hit always allows the return. The caller's flag stays in noReturn
         // and reaches only SkillAction2.
         firstNoReturn = false;
      } else {
         // Without a combo the caller's flag moves into firstNoReturn and noReturn is cleared.
         // Every hit below reads firstNoReturn, and noReturn is read only by SkillAction2.
         firstNoReturn = noReturn;
         comboTarget = null;
         noReturn = false;
      }

      // The activate step follows the same ShowConnect cast rule as the basic constructor.
      if (showActivate) {
         this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect)attacker));
      }

      // The text rule matches the basic constructor: a label only for types 4 and 5 with
      // breakMagic, and for type 6.
      if (skillType == 4 || skillType == 5) {
         if (breakMagic) {
            this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, "破魔", this.runnables, labelList, attacker));
         }
      } else if (skillType == 6) {
         this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, "偷窃", this.runnables, labelList, attacker));
      }

      // Fine offset of the approach position, by attack mode and body type
      int offsetX;
      int offsetY;
      // The offset tables here match the basic constructor's entry for entry. Mode 4 is reached
      // both by callers passing 4 and by every combo.
      if (attackMode == 0 || attackMode == 1) {
         if (attacker.getBody() >= 35 && attacker.getBody() <= 38) {
            offsetX = -12;
            offsetY = 0;
         } else if (attacker.getBody() >= 39 && attacker.getBody() <= 42) {
            offsetX = -16;
            offsetY = -5;
         } else if (attacker.getBody() >= 43 && attacker.getBody() <= 46) {
            offsetX = -16;
            offsetY = 0;
         } else if (attacker.getBody() >= 7 && attacker.getBody() <= 10 || attacker.getBody() >= 11 && attacker.getBody() <= 14) {
            offsetX = 3;
            offsetY = 3;
         } else if (attacker.getBody() >= 15 && attacker.getBody() <= 18) {
            offsetX = 5;
            offsetY = -6;
         } else if (attacker.getBody() >= 23 && attacker.getBody() <= 26) {
            offsetX = 8;
            offsetY = 8;
         } else if (attacker.getBody() >= 27 && attacker.getBody() <= 30) {
            offsetX = 5;
            offsetY = 5;
         } else {
            if (attacker.getBody() >= 31) {
               attacker.getBody();
            }
            offsetX = 0;
            offsetY = 0;
         }
      } else if (attackMode == 2) {
         // A combo always forces mode 4, so the mode 2 table only serves calls without a second
         // target.
         if (attacker.getBody() >= 35 && attacker.getBody() <= 38) {
            offsetX = -2;
            offsetY = 5;
         } else if (attacker.getBody() >= 39 && attacker.getBody() <= 42) {
            offsetX = -8;
            offsetY = 7;
         } else if (attacker.getBody() >= 43 && attacker.getBody() <= 46) {
            offsetX = -10;
            offsetY = 7;
         } else if (attacker.getBody() >= 7 && attacker.getBody() <= 10) {
            offsetX = 10;
            offsetY = 5;
         } else if (attacker.getBody() >= 11 && attacker.getBody() <= 14) {
            offsetX = 10;
            offsetY = 10;
         } else if (attacker.getBody() >= 15 && attacker.getBody() <= 18 || attacker.getBody() >= 23 && attacker.getBody() <= 26) {
            offsetX = 10;
            offsetY = 5;
         } else if (attacker.getBody() >= 27 && attacker.getBody() <= 34) {
            offsetX = 10;
            offsetY = 8;
         } else {
            offsetX = 0;
            offsetY = 0;
         }
      } else if (attackMode != 3) {
         if (attackMode == 4 || attackMode == 5) {
            if (attacker.getBody() >= 35 && attacker.getBody() <= 38) {
               offsetX = -12;
               offsetY = 0;
            } else if (attacker.getBody() >= 39 && attacker.getBody() <= 42) {
               offsetX = -16;
               offsetY = -5;
            } else if (attacker.getBody() >= 43 && attacker.getBody() <= 46) {
               offsetX = -16;
               offsetY = 0;
            } else if (attacker.getBody() >= 7 && attacker.getBody() <= 10 || attacker.getBody() >= 11 && attacker.getBody() <= 14) {
               offsetX = 3;
               offsetY = 3;
            } else if (attacker.getBody() >= 15 && attacker.getBody() <= 18) {
               offsetX = 5;
               offsetY = -6;
            } else if (attacker.getBody() >= 23 && attacker.getBody() <= 26) {
               offsetX = 8;
               offsetY = 8;
            } else if (attacker.getBody() >= 27 && attacker.getBody() <= 30) {
               offsetX = 5;
               offsetY = 5;
            } else {
               if (attacker.getBody() >= 31) {
                  attacker.getBody();
               }
               offsetX = 0;
               offsetY = 0;
            }
         } else {
            offsetX = 0;
            offsetY = 0;
         }
      } else if (attacker.getBody() >= 35 && attacker.getBody() <= 38) {
         offsetX = -7;
         offsetY = 11;
      } else if (attacker.getBody() >= 39 && attacker.getBody() <= 42 || attacker.getBody() >= 43 && attacker.getBody() <= 46) {
         offsetX = -13;
         offsetY = 8;
      } else {
         offsetX = 0;
         offsetY = 0;
      }

      // Side selection works as in the basic constructor, but modes 4 and 5 are grouped with 0 and
      // 1 in the else branch, so the combo check covers them.
      if (attacker.getSiteDirect() == 0) {
         // The modes left here (2, 3 and 7) never carry a combo. On these paths firstNoReturn
         // always equals the caller's noReturn.
         if (attackMode != 0 && attackMode != 1 && attackMode != 4 && attackMode != 5) {
            if (attackMode == 2) {
               // The mode 2 point is built exactly as in the basic constructor, through
               // xPlusOffset and combineOffsets.
               this.pendingEffects
                  .addElement(
                     new RunAction(
                        this.pendingEffects,
                        spriteList,
                        this.runnables,
                        attacker,
                        archive,
                        12,
                        TextUtil.xPlusOffset(target, -40, offsetX),
                        TextUtil.combineOffsets(target.getY(), target.getHeight() >> 1, 42, offsetY)
                     )
                  );
               // firstNoReturn is forwarded to the hit, and the move below is queued regardless of
               // it.
               this.pendingEffects
                  .addElement(
                     new RoleAttackAction(
                        this.pendingEffects,
                        targetList,
                        spriteList,
                        labelList,
                        this.runnables,
                        attacker,
                        target,
                        archive,
                        hud,
                        skillType,
                        attackMode,
                        amount,
                        firstNoReturn,
                        effectType,
                        actionData,
                        extraParam
                     )
                  );
               this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
               if ((attacker.getBody() & 255) >= 35 && (attacker.getBody() & 255) <= 58) {
                  this.pendingEffects.addElement(new SmokeAction2(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
               }
            } else if (attackMode == 3) {
               // Mode 3 uses the same point as mode 2.
               this.pendingEffects
                  .addElement(
                     new RunAction(
                        this.pendingEffects,
                        spriteList,
                        this.runnables,
                        attacker,
                        archive,
                        12,
                        TextUtil.xPlusOffset(target, -40, offsetX),
                        TextUtil.combineOffsets(target.getY(), target.getHeight() >> 1, 42, offsetY)
                     )
                  );
               this.pendingEffects
                  .addElement(
                     new RoleAttackAction(
                        this.pendingEffects,
                        targetList,
                        spriteList,
                        labelList,
                        this.runnables,
                        attacker,
                        target,
                        archive,
                        hud,
                        skillType,
                        attackMode,
                        amount,
                        firstNoReturn,
                        effectType,
                        actionData,
                        extraParam
                     )
                  );
               // Mode 3 gates its move and smoke steps on firstNoReturn. Without a combo this is
               // the caller's noReturn.
               if (!firstNoReturn) {
                  this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
                  if ((attacker.getBody() & 255) >= 35 && (attacker.getBody() & 255) <= 58) {
                     this.pendingEffects.addElement(new SmokeAction2(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
                     return;
                  }
               }
            } else if (attackMode == 7) {
               // Mode 7 has zero offsets, so the run x is target.getX() - 30, as in the basic
               // constructor.
               this.pendingEffects
                  .addElement(
                     new RunAction(
                        this.pendingEffects,
                        spriteList,
                        this.runnables,
                        attacker,
                        archive,
                        12,
                        target.getX() - 30 + offsetX,
                        TextUtil.sumOffsets(target.getY(), target.getHeight() >> 1, -32, offsetY)
                     )
                  );
               this.pendingEffects
                  .addElement(
                     new RoleAttackAction(
                        this.pendingEffects,
                        targetList,
                        spriteList,
                        labelList,
                        this.runnables,
                        attacker,
                        target,
                        archive,
                        hud,
                        skillType,
                        attackMode,
                        amount,
                        firstNoReturn,
                        effectType,
                        actionData,
                        extraParam
                     )
                  );
               this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
               if ((attacker.getBody() & 255) >= 35 && (attacker.getBody() & 255) <= 58) {
                  this.pendingEffects.addElement(new SmokeAction2(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
               }
            }
         } else {
            // This branch serves modes 0, 1, 4 and 5 and every combo. Example combo with body 40:
            // the mode 4 table gives (-16, -5), so the run x is target.getX() - 46.
            this.pendingEffects
               .addElement(
                  new RunAction(
                     this.pendingEffects,
                     spriteList,
                     this.runnables,
                     attacker,
                     archive,
                     12,
                     target.getX() - 30 + offsetX,
                     TextUtil.sumOffsets(target.getY(), target.getHeight() >> 1, -32, offsetY)
                  )
               );
            // This tests the id, not comboTarget. A nonzero id that is absent from roles still
            // takes this path, and SkillAction2 then receives a null comboTarget.
            if (comboTargetId != 0) {
               // The first hit on the main target carries amount 0 and firstNoReturn, which is
               // always false in a combo.
               this.pendingEffects
                  .addElement(
                     new RoleAttackAction(
                        this.pendingEffects,
                        targetList,
                        spriteList,
                        labelList,
                        this.runnables,
                        attacker,
                        target,
                        archive,
                        hud,
                        skillType,
                        attackMode,
                        0,
                        firstNoReturn,
                        effectType,
                        actionData,
                        extraParam
                     )
                  );
               // The follow-up on comboTarget uses mode (byte)2, the full amount and the caller's
               // noReturn, and the two trailing zeros are passed as given. Example: amount 120
               // puts 0 on the first target and 120 on the second.
               this.pendingEffects
                  .addElement(
                     new SkillAction2(
                        this.pendingEffects,
                        targetList,
                        spriteList,
                        labelList,
                        this.runnables,
                        attacker,
                        comboTarget,
                        archive,
                        hud,
                        skillType,
                        (byte)2,
                        amount,
                        noReturn,
                        effectType,
                        actionData,
                        extraParam,
                        0,
                        0
                     )
                  );
            } else {
               // Without a combo there is a single hit on the main target with the full amount.
               this.pendingEffects
                  .addElement(
                     new RoleAttackAction(
                        this.pendingEffects,
                        targetList,
                        spriteList,
                        labelList,
                        this.runnables,
                        attacker,
                        target,
                        archive,
                        hud,
                        skillType,
                        attackMode,
                        amount,
                        firstNoReturn,
                        effectType,
                        actionData,
                        extraParam
                     )
                  );
            }

            // The move follows the combo pair too, so it is queued even when the caller asked for
            // no return. In a combo, noReturn reaches only SkillAction2.
            this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
            // The smoke check is the same low-eight-bit test from 35 to 58, applied to combos as
            // well.
            if ((attacker.getBody() & 255) >= 35 && (attacker.getBody() & 255) <= 58) {
               this.pendingEffects.addElement(new SmokeAction2(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
            }
         }
      } else if (attacker.getSiteDirect() == 1) {
         // Side 1 uses the same grouping, so combos are handled only in the else branch.
         if (attackMode != 0 && attackMode != 1 && attackMode != 4 && attackMode != 5) {
            if (attackMode == 2) {
               // Mode 2 on side 1 uses widthOffset with 26 and mid-height plus 6, as in the basic
               // constructor, and always queues the move.
               this.pendingEffects
                  .addElement(
                     new RunAction(
                        this.pendingEffects,
                        spriteList,
                        this.runnables,
                        attacker,
                        archive,
                        12,
                        TextUtil.widthOffset(target, target.getX(), 26),
                        target.getY() + (target.getHeight() >> 1) + 6
                     )
                  );
               this.pendingEffects
                  .addElement(
                     new RoleAttackAction(
                        this.pendingEffects,
                        targetList,
                        spriteList,
                        labelList,
                        this.runnables,
                        attacker,
                        target,
                        archive,
                        hud,
                        skillType,
                        attackMode,
                        amount,
                        firstNoReturn,
                        effectType,
                        actionData,
                        extraParam
                     )
                  );
               this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
            } else if (attackMode == 3) {
               // Mode 3 on side 1 shares the mode 2 point.
               this.pendingEffects
                  .addElement(
                     new RunAction(
                        this.pendingEffects,
                        spriteList,
                        this.runnables,
                        attacker,
                        archive,
                        12,
                        TextUtil.widthOffset(target, target.getX(), 26),
                        target.getY() + (target.getHeight() >> 1) + 6
                     )
                  );
               this.pendingEffects
                  .addElement(
                     new RoleAttackAction(
                        this.pendingEffects,
                        targetList,
                        spriteList,
                        labelList,
                        this.runnables,
                        attacker,
                        target,
                        archive,
                        hud,
                        skillType,
                        attackMode,
                        amount,
                        firstNoReturn,
                        effectType,
                        actionData,
                        extraParam
                     )
                  );
               // Mode 3 on side 1 drops only the move when firstNoReturn is true, since no side 1
               // branch queues smoke.
               if (!firstNoReturn) {
                  this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
               }
            } else if (attackMode == 7) {
               // Mode 7 on side 1 uses 16 and -4, the same point as the grouped modes below.
               this.pendingEffects
                  .addElement(
                     new RunAction(
                        this.pendingEffects,
                        spriteList,
                        this.runnables,
                        attacker,
                        archive,
                        12,
                        TextUtil.widthOffset(target, target.getX(), 16),
                        target.getY() + (target.getHeight() >> 1) - 4
                     )
                  );
               this.pendingEffects
                  .addElement(
                     new RoleAttackAction(
                        this.pendingEffects,
                        targetList,
                        spriteList,
                        labelList,
                        this.runnables,
                        attacker,
                        target,
                        archive,
                        hud,
                        skillType,
                        attackMode,
                        amount,
                        firstNoReturn,
                        effectType,
                        actionData,
                        extraParam
                     )
                  );
               this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
            }
         } else {
            // Modes 0, 1, 4 and 5 and every combo on side 1. Example: target y 100 and height 50
            // give y 121.
            this.pendingEffects
               .addElement(
                  new RunAction(
                     this.pendingEffects,
                     spriteList,
                     this.runnables,
                     attacker,
                     archive,
                     12,
                     TextUtil.widthOffset(target, target.getX(), 16),
                     target.getY() + (target.getHeight() >> 1) - 4
                  )
               );
            // The combo split matches side 0: a zero-amount hit on the main target, then
            // SkillAction2 on comboTarget.
            if (comboTargetId != 0) {
               this.pendingEffects
                  .addElement(
                     new RoleAttackAction(
                        this.pendingEffects,
                        targetList,
                        spriteList,
                        labelList,
                        this.runnables,
                        attacker,
                        target,
                        archive,
                        hud,
                        skillType,
                        attackMode,
                        0,
                        firstNoReturn,
                        effectType,
                        actionData,
                        extraParam
                     )
                  );
               // As on side 0, the follow-up receives mode 2, the full amount and the caller's
               // noReturn.
               this.pendingEffects
                  .addElement(
                     new SkillAction2(
                        this.pendingEffects,
                        targetList,
                        spriteList,
                        labelList,
                        this.runnables,
                        attacker,
                        comboTarget,
                        archive,
                        hud,
                        skillType,
                        (byte)2,
                        amount,
                        noReturn,
                        effectType,
                        actionData,
                        extraParam,
                        0,
                        0
                     )
                  );
            } else {
               // The non-combo single hit carries the full amount and firstNoReturn.
               this.pendingEffects
                  .addElement(
                     new RoleAttackAction(
                        this.pendingEffects,
                        targetList,
                        spriteList,
                        labelList,
                        this.runnables,
                        attacker,
                        target,
                        archive,
                        hud,
                        skillType,
                        attackMode,
                        amount,
                        firstNoReturn,
                        effectType,
                        actionData,
                        extraParam
                     )
                  );
            }

            // The move is queued after either form of hit, with no smoke step on this side.
            this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
         }
      }
   }

   /**
    * Combines the skill-name variant with the combo: text and spawn are always queued, offsets are
    * fixed, and the combo split appears only in the 0, 1, 4 and 5 branch on each side. Mode 7 and
    * any mode outside 0 to 5 queue nothing after the spawn step.
    */
   public BattleSkillEffects(
      Vector parentQueue,
      Hashtable roles,
      Vector targetList,
      Vector spriteList,
      Vector labelList,
      ShowState showState,
      ArchiveReader archive,
      BattleHud hud,
      int attackerId,
      int targetId,
      byte skillType,
      byte attackMode,
      int amount,
      boolean noReturn,
      boolean showActivate,
      boolean breakMagic,
      byte effectType,
      String skillName,
      int spawnValue,
      ActionData[] actionData,
      short extraParam,
      int comboTargetId
   ) {
      // The setup matches the other constructors: parent queue first, then lookup and recording of
      // the two main ids.
      super(parentQueue);
      BattleRoleConnect attacker = (BattleRoleConnect)roles.get(String.valueOf(attackerId));
      BattleRoleConnect target = (BattleRoleConnect)roles.get(String.valueOf(targetId));
      TextUtil.addIntegerElement(attackerId, this.ids);
      TextUtil.addIntegerElement(targetId, this.ids);
      BattleRoleConnect comboTarget;
      boolean firstNoReturn;
      // A second target turns the first hit into a combo; noReturn then applies to the follow-up only
      if (comboTargetId != 0) {
         // The combo target is looked up by the same decimal-string key and its id is added to
         // ids.
         comboTarget = (BattleRoleConnect)roles.get(String.valueOf(comboTargetId));
         TextUtil.addIntegerElement(comboTargetId, this.ids);
         // The forced mode 4 sends every combo into the 0, 1, 4 and 5 branch on either side, where
         // comboTargetId is checked.
         attackMode = 4;
         firstNoReturn = false;
      } else {
         // Without a combo, firstNoReturn carries the caller's flag and noReturn becomes false, so
         // only the hits read the caller's choice.
         firstNoReturn = noReturn;
         comboTarget = null;
         noReturn = false;
      }

      if (showActivate) {
         this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect)attacker));
      }

      // The text rule matches the skill-name variant: the fixed label only for types 4 and 5 with
      // breakMagic, and skillName in every other case.
      if (skillType == 4 || skillType == 5) {
         if (breakMagic) {
            this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, "破魔", this.runnables, labelList, attacker));
         } else {
            this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, skillName, this.runnables, labelList, attacker));
         }
      } else {
         this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, skillName, this.runnables, labelList, attacker));
      }

      // As in the skill-name variant, the spawn step sits between the text step and the run step
      // and is queued whatever the side or mode.
      this.pendingEffects.addElement(new SpawnAction(this.pendingEffects, spawnValue));
      if (attacker.getSiteDirect() == 0) {
         // Example combo: a target at (200, 100) with height 50 gives the run point (170, 93),
         // followed by the zero-amount hit and then SkillAction2.
         if (attackMode == 0 || attackMode == 1 || attackMode == 4 || attackMode == 5) {
            this.pendingEffects
               .addElement(
                  new RunAction(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12, target.getX() - 30, target.getY() + (target.getHeight() >> 1) - 32)
               );
            // This checks the id rather than comboTarget, so a nonzero id missing from roles still
            // queues SkillAction2 with a null target.
            if (comboTargetId != 0) {
               this.pendingEffects
                  .addElement(
                     new RoleAttackAction(
                        this.pendingEffects,
                        targetList,
                        spriteList,
                        labelList,
                        this.runnables,
                        attacker,
                        target,
                        archive,
                        hud,
                        skillType,
                        attackMode,
                        0,
                        firstNoReturn,
                        effectType,
                        actionData,
                        extraParam
                     )
                  );
               // The follow-up carries the full amount with mode (byte)2 and the caller's
               // noReturn.
               this.pendingEffects
                  .addElement(
                     new SkillAction2(
                        this.pendingEffects,
                        targetList,
                        spriteList,
                        labelList,
                        this.runnables,
                        attacker,
                        comboTarget,
                        archive,
                        hud,
                        skillType,
                        (byte)2,
                        amount,
                        noReturn,
                        effectType,
                        actionData,
                        extraParam,
                        0,
                        0
                     )
                  );
            } else {
               // Without a combo the main target takes the full amount with firstNoReturn.
               this.pendingEffects
                  .addElement(
                     new RoleAttackAction(
                        this.pendingEffects,
                        targetList,
                        spriteList,
                        labelList,
                        this.runnables,
                        attacker,
                        target,
                        archive,
                        hud,
                        skillType,
                        attackMode,
                        amount,
                        firstNoReturn,
                        effectType,
                        actionData,
                        extraParam
                     )
                  );
            }

            // The move and the body-gated smoke step follow both the combo and the single-hit
            // form.
            this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
            if ((attacker.getBody() & 255) >= 35 && (attacker.getBody() & 255) <= 58) {
               this.pendingEffects.addElement(new SmokeAction2(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
            }
         } else if (attackMode == 2) {
            // Mode 2 never carries a combo, so firstNoReturn here equals the caller's noReturn.
            // The point is (target x - 40, mid-height - 42).
            this.pendingEffects
               .addElement(
                  new RunAction(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12, target.getX() - 40, target.getY() + (target.getHeight() >> 1) - 42)
               );
            this.pendingEffects
               .addElement(
                  new RoleAttackAction(
                     this.pendingEffects,
                     targetList,
                     spriteList,
                     labelList,
                     this.runnables,
                     attacker,
                     target,
                     archive,
                     hud,
                     skillType,
                     attackMode,
                     amount,
                     firstNoReturn,
                     effectType,
                     actionData,
                     extraParam
                  )
               );
            this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
            if ((attacker.getBody() & 255) >= 35 && (attacker.getBody() & 255) <= 58) {
               this.pendingEffects.addElement(new SmokeAction2(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
            }
         } else if (attackMode == 3) {
            // Mode 3 uses the mode 2 point and then gates its move and smoke steps on
            // firstNoReturn.
            this.pendingEffects
               .addElement(
                  new RunAction(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12, target.getX() - 40, target.getY() + (target.getHeight() >> 1) - 42)
               );
            this.pendingEffects
               .addElement(
                  new RoleAttackAction(
                     this.pendingEffects,
                     targetList,
                     spriteList,
                     labelList,
                     this.runnables,
                     attacker,
                     target,
                     archive,
                     hud,
                     skillType,
                     attackMode,
                     amount,
                     firstNoReturn,
                     effectType,
                     actionData,
                     extraParam
                  )
               );
            if (!firstNoReturn) {
               this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
               if ((attacker.getBody() & 255) >= 35 && (attacker.getBody() & 255) <= 58) {
                  this.pendingEffects.addElement(new SmokeAction2(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
               }
            }
         }
      } else if (attacker.getSiteDirect() == 1) {
         // On side 1, modes 0, 1, 4 and 5 and every combo use widthOffset with 16 and mid-height
         // minus 4, with no smoke step.
         if (attackMode == 0 || attackMode == 1 || attackMode == 4 || attackMode == 5) {
            this.pendingEffects
               .addElement(
                  new RunAction(
                     this.pendingEffects,
                     spriteList,
                     this.runnables,
                     attacker,
                     archive,
                     12,
                     TextUtil.widthOffset(target, target.getX(), 16),
                     target.getY() + (target.getHeight() >> 1) - 4
                  )
               );
            // The combo split matches side 0 of this constructor.
            if (comboTargetId != 0) {
               this.pendingEffects
                  .addElement(
                     new RoleAttackAction(
                        this.pendingEffects,
                        targetList,
                        spriteList,
                        labelList,
                        this.runnables,
                        attacker,
                        target,
                        archive,
                        hud,
                        skillType,
                        attackMode,
                        0,
                        firstNoReturn,
                        effectType,
                        actionData,
                        extraParam
                     )
                  );
               // The side 1 follow-up uses the same arguments as on side 0.
               this.pendingEffects
                  .addElement(
                     new SkillAction2(
                        this.pendingEffects,
                        targetList,
                        spriteList,
                        labelList,
                        this.runnables,
                        attacker,
                        comboTarget,
                        archive,
                        hud,
                        skillType,
                        (byte)2,
                        amount,
                        noReturn,
                        effectType,
                        actionData,
                        extraParam,
                        0,
                        0
                     )
                  );
            } else {
               // The non-combo single hit carries the full amount.
               this.pendingEffects
                  .addElement(
                     new RoleAttackAction(
                        this.pendingEffects,
                        targetList,
                        spriteList,
                        labelList,
                        this.runnables,
                        attacker,
                        target,
                        archive,
                        hud,
                        skillType,
                        attackMode,
                        amount,
                        firstNoReturn,
                        effectType,
                        actionData,
                        extraParam
                     )
                  );
            }

            // The move is queued after either form of hit.
            this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
         } else if (attackMode == 2) {
            // Mode 2 on side 1 uses widthOffset with 26 and mid-height plus 6, and always queues
            // the move.
            this.pendingEffects
               .addElement(
                  new RunAction(
                     this.pendingEffects,
                     spriteList,
                     this.runnables,
                     attacker,
                     archive,
                     12,
                     TextUtil.widthOffset(target, target.getX(), 26),
                     target.getY() + (target.getHeight() >> 1) + 6
                  )
               );
            this.pendingEffects
               .addElement(
                  new RoleAttackAction(
                     this.pendingEffects,
                     targetList,
                     spriteList,
                     labelList,
                     this.runnables,
                     attacker,
                     target,
                     archive,
                     hud,
                     skillType,
                     attackMode,
                     amount,
                     firstNoReturn,
                     effectType,
                     actionData,
                     extraParam
                  )
               );
            this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
         } else if (attackMode == 3) {
            // Mode 3 on side 1 shares the mode 2 point.
            this.pendingEffects
               .addElement(
                  new RunAction(
                     this.pendingEffects,
                     spriteList,
                     this.runnables,
                     attacker,
                     archive,
                     12,
                     TextUtil.widthOffset(target, target.getX(), 26),
                     target.getY() + (target.getHeight() >> 1) + 6
                  )
               );
            this.pendingEffects
               .addElement(
                  new RoleAttackAction(
                     this.pendingEffects,
                     targetList,
                     spriteList,
                     labelList,
                     this.runnables,
                     attacker,
                     target,
                     archive,
                     hud,
                     skillType,
                     attackMode,
                     amount,
                     firstNoReturn,
                     effectType,
                     actionData,
                     extraParam
                  )
               );
            // With firstNoReturn true, the hit is the last step of the queue for mode 3 on side 1.
            if (!firstNoReturn) {
               this.pendingEffects.addElement(new MoveAction(this.pendingEffects, spriteList, this.runnables, attacker, archive, 12));
            }
         }
      }
   }

   /**
    * Every instance reports kind 3, whichever constructor built it.
    */
   @Override
   public int getKind() {
      return 3;
   }
}
