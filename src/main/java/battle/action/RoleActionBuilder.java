/*
 * Builds the animation queue for one role acting on another in battle. Each constructor looks up
 * the attacker and target in the roles table by the string form of their ids and passes those ids
 * to the inherited ids vector. It then appends effect objects to the inherited pendingEffects
 * vector: an optional activate effect, a caption, a run toward the target, the skill animation, a
 * move back and, on site direction 0 for some body values, a smoke effect. Where the attacker runs
 * to depends on its site direction, the attack mode and, in the builders without a caption
 * argument, a pixel offset chosen by body value. The caption builders also queue a SpawnAction.
 * The second-target builders split one hit into a zero-amount SkillAnimation on the first target
 * and a SkillAction2 that carries the amount to the second.
 */
package battle.action;

import battle.ShowConnect;
import battle.superaction.BattleRoleConnect;
import app3.BattleHud;
import app3.ShowState;
import app.battle.effect2.ActionData;
import battle.action2.ActivateAction;
import battle.action2.MoveAction;
import battle.action2.RunAction;
import battle.action2.SkillAction2;
import battle.action2.SkillAnimation;
import battle.action2.SmokeAction2;
import battle.action2.SpawnAction;
import battle.action2.TextEffect;
import app.util.TextUtil;
import app.ui2.ArchiveReader;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Effect queue whose work all happens in its constructors: once built, it only reports kind 2, and
 * the queued entries sit in the inherited pendingEffects vector in the order they were appended.
 * Every effect constructor also receives that same vector, along with shared lists and the
 * inherited runnables. The builder itself never reads amount, effectType, actionData or skillCode;
 * it only forwards them.
 */
public class RoleActionBuilder extends ActionQueue {
   /**
    * Main builder for a plain attack: the attacker runs to a point near the target, shifted by a
    * body-dependent offset on site direction 0, plays the skill animation and normally returns.
    * Both ids must be keys in roles. A missing attacker makes getBody or getSiteDirect throw
    * NullPointerException, and a missing target does the same as soon as a run point is computed
    * from it. actionType chooses the caption, attackMode chooses the offset table and run point,
    * and skipReturn suppresses the return only in mode 3.
    */
   public RoleActionBuilder(Vector actions, Hashtable roles, Vector skillList, Vector moveList, Vector textList, ShowState showState, ArchiveReader archive, BattleHud hud, int attackerId, int targetId, byte actionType, byte attackMode, int amount, boolean skipReturn, boolean showActivate, boolean showBreakText, byte effectType, ActionData[] actionData, short skillCode) {
      // pendingEffects, ids and runnables used throughout come from ActionQueue, which keeps the
      // shared actions vector passed here.
      super(actions);
      // Roles are keyed by the decimal string of the id, so id 7 is looked up as "7"; the cast
      // requires each value stored under these keys to be a BattleRoleConnect.
      BattleRoleConnect attacker = (BattleRoleConnect)roles.get(String.valueOf(attackerId));
      BattleRoleConnect target = (BattleRoleConnect)roles.get(String.valueOf(targetId));
      // Both ids are handed to the ids vector before anything is queued, so they are recorded even
      // when an unknown site direction later queues no movement.
      TextUtil.addIntegerElement(attackerId, this.ids);
      TextUtil.addIntegerElement(targetId, this.ids);
      // When requested, the activate effect is the first entry this constructor appends; the cast
      // requires the attacker to also be a ShowConnect.
      if (showActivate) {
         Vector activateEffects = this.pendingEffects;
         // Like every effect below, the ActivateAction receives the very vector it is appended to.
         activateEffects.addElement(new ActivateAction(activateEffects, showState, (ShowConnect)attacker));
      }

      // Action type 6 always gets one fixed caption, while types 4 and 5 get a different fixed
      // caption only when showBreakText is true. Every other type queues no caption in this
      // builder.
      if (actionType != 4 && actionType != 5) {
         if (actionType == 6) {
            Vector textEffects = this.pendingEffects;
            // The caption is tied to the attacker, not the target, and uses the archive and
            // textList shared with the other effects.
            textEffects.addElement(new TextEffect(textEffects, archive, "偷窃", runnables, textList, attacker));
         }
      } else if (showBreakText) {
         Vector textEffects = this.pendingEffects;
         // With types 4 or 5 and showBreakText false, nothing is queued here and the run comes
         // right after the optional activate entry.
         textEffects.addElement(new TextEffect(textEffects, archive, "破魔", runnables, textList, attacker));
      }

      // Offset of the run target, chosen by attack mode and body type
      int offsetX;
      // The offsets only shift the run point on site direction 0; the site direction 1 branch
      // below builds its points from fixed constants and does not read them.
      int offsetY;
      // Modes 0 and 1 fall to the final else-if chain, which holds the same values as the table
      // for modes 4 and 5. Modes 2 and 3 have their own tables, and any mode outside 0 to 5 gets
      // (0, 0).
      if (attackMode != 0 && attackMode != 1) {
         if (attackMode == 2) {
            // Bodies are compared as raw getBody values in blocks of four. For example, in mode 2
            // body 36 gives (-1, 15) and body 12 gives (16, 19), while body 5 or 47 matches no
            // block and ends at (0, 0).
            if (attacker.getBody() >= 35 && attacker.getBody() <= 38) {
               offsetX = -1;
               offsetY = 15;
            } else if (attacker.getBody() >= 39 && attacker.getBody() <= 42 || attacker.getBody() >= 43 && attacker.getBody() <= 46) {
               offsetX = -6;
               offsetY = 7;
            } else if (attacker.getBody() >= 7 && attacker.getBody() <= 10) {
               // Bodies 7 to 34 get positive x offsets while bodies 35 to 46 get negative ones, so
               // the two groups are moved in opposite x directions from the base point.
               offsetX = 16;
               offsetY = 16;
            } else if (attacker.getBody() >= 11 && attacker.getBody() <= 14) {
               offsetX = 16;
               offsetY = 19;
            } else if (attacker.getBody() >= 15 && attacker.getBody() <= 18) {
               offsetX = 16;
               offsetY = 12;
            } else if (attacker.getBody() >= 19 && attacker.getBody() <= 22) {
               offsetX = 16;
               offsetY = 20;
            } else if (attacker.getBody() >= 23 && attacker.getBody() <= 26) {
               offsetX = 16;
               offsetY = 21;
            } else if (attacker.getBody() >= 27 && attacker.getBody() <= 34) {
               offsetX = 21;
               offsetY = 16;
            } else {
               // Bodies below 7 or above 46 fall through to no shift at all.
               offsetX = 0;
               offsetY = 0;
            }
         } else if (attackMode == 3) {
            // Mode 3 differs from mode 2 only for bodies 35 to 46, which get (-7, 14) and (-13, 8)
            // instead of (-1, 15) and (-6, 7); bodies 7 to 34 get the same values in both modes.
            if (attacker.getBody() >= 35 && attacker.getBody() <= 38) {
               offsetX = -7;
               offsetY = 14;
            } else if (attacker.getBody() >= 39 && attacker.getBody() <= 42 || attacker.getBody() >= 43 && attacker.getBody() <= 46) {
               offsetX = -13;
               offsetY = 8;
            } else if (attacker.getBody() >= 7 && attacker.getBody() <= 10) {
               offsetX = 16;
               offsetY = 16;
            } else if (attacker.getBody() >= 11 && attacker.getBody() <= 14) {
               offsetX = 16;
               offsetY = 19;
            } else if (attacker.getBody() >= 15 && attacker.getBody() <= 18) {
               offsetX = 16;
               offsetY = 12;
            } else if (attacker.getBody() >= 19 && attacker.getBody() <= 22) {
               offsetX = 16;
               offsetY = 20;
            } else if (attacker.getBody() >= 23 && attacker.getBody() <= 26) {
               offsetX = 16;
               offsetY = 21;
            } else if (attacker.getBody() >= 27 && attacker.getBody() <= 34) {
               offsetX = 21;
               offsetY = 16;
            } else {
               offsetX = 0;
               offsetY = 0;
            }
         } else if (attackMode == 4 || attackMode == 5) {
            // Table for modes 4 and 5, repeated value for value by the else-if chain after this
            // block for modes 0 and 1.
            if (attacker.getBody() >= 35 && attacker.getBody() <= 38) {
               offsetX = -10;
               offsetY = 13;
            } else if (attacker.getBody() >= 39 && attacker.getBody() <= 42) {
               offsetX = -10;
               offsetY = 8;
            } else if (attacker.getBody() >= 43 && attacker.getBody() <= 46) {
               offsetX = -12;
               offsetY = 8;
            } else if (attacker.getBody() >= 7 && attacker.getBody() <= 10) {
               offsetX = 8;
               offsetY = 8;
            } else if (attacker.getBody() >= 11 && attacker.getBody() <= 14) {
               offsetX = 8;
               offsetY = 15;
            } else if (attacker.getBody() >= 15 && attacker.getBody() <= 18) {
               offsetX = 8;
               offsetY = 8;
            } else if (attacker.getBody() >= 19 && attacker.getBody() <= 22) {
               // Bodies 19 to 22 are the only block in this table with x offset 5, so body 20 in
               // mode 4 yields (5, 20).
               offsetX = 5;
               offsetY = 20;
            } else if (attacker.getBody() >= 23 && attacker.getBody() <= 26) {
               offsetX = 8;
               offsetY = 13;
            } else if (attacker.getBody() >= 27 && attacker.getBody() <= 30) {
               offsetX = 13;
               offsetY = 8;
            } else if (attacker.getBody() >= 31 && attacker.getBody() <= 34) {
               offsetX = 8;
               offsetY = 8;
            } else {
               offsetX = 0;
               offsetY = 0;
            }
         } else {
            // Reached for modes 6 and up or negative modes; the movement branches below also queue
            // nothing for such modes, so only the activate and caption entries are left.
            offsetX = 0;
            offsetY = 0;
         }
      } else if (attacker.getBody() >= 35 && attacker.getBody() <= 38) {
         offsetX = -10;
         offsetY = 13;
      } else if (attacker.getBody() >= 39 && attacker.getBody() <= 42) {
         offsetX = -10;
         offsetY = 8;
      } else if (attacker.getBody() >= 43 && attacker.getBody() <= 46) {
         offsetX = -12;
         offsetY = 8;
      } else if (attacker.getBody() >= 7 && attacker.getBody() <= 10) {
         offsetX = 8;
         offsetY = 8;
      } else if (attacker.getBody() >= 11 && attacker.getBody() <= 14) {
         offsetX = 8;
         offsetY = 15;
      } else if (attacker.getBody() >= 15 && attacker.getBody() <= 18) {
         offsetX = 8;
         offsetY = 8;
      } else if (attacker.getBody() >= 19 && attacker.getBody() <= 22) {
         offsetX = 5;
         offsetY = 20;
      } else if (attacker.getBody() >= 23 && attacker.getBody() <= 26) {
         offsetX = 8;
         offsetY = 13;
      } else if (attacker.getBody() >= 27 && attacker.getBody() <= 30) {
         offsetX = 13;
         offsetY = 8;
      } else if (attacker.getBody() >= 31 && attacker.getBody() <= 34) {
         offsetX = 8;
         offsetY = 8;
      } else {
         offsetX = 0;
         offsetY = 0;
      }

      // Site direction 0 is the only side that applies the body offsets and the only side that can
      // queue smoke. A direction other than 0 or 1 queues nothing beyond the activate and caption
      // entries.
      if (attacker.getSiteDirect() == 0) {
         if (attackMode != 0 && attackMode != 1) {
            // Mode 2 always queues the return whatever skipReturn says; the flag still reaches
            // SkillAnimation unchanged.
            if (attackMode == 2) {
               Vector runEffects = this.pendingEffects;
               // The run point for modes 2 and 3 starts from base constants -48 on x and -52 on y
               // around the target's vertical middle, which is y plus half the height by a right
               // shift. The offsets are merged in by TextUtil helpers. For a height of 41, the
               // shift gives 20.
               runEffects.addElement(new RunAction(runEffects, moveList, runnables, attacker, archive, 12, TextUtil.xPlusOffset(target, -48, offsetX), TextUtil.sumOffsets(target.getY(), target.getHeight() >> 1, -52, offsetY)));
               Vector skillEffects = this.pendingEffects;
               // SkillAnimation receives every forwarded setting; the builder only acts on
               // skipReturn itself, and only in mode 3.
               skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, attacker, target, archive, hud, actionType, attackMode, amount, skipReturn, effectType, actionData, skillCode));
               Vector moveEffects = this.pendingEffects;
               // MoveAction gets no coordinates, unlike RunAction, so the return point is not
               // chosen by this builder.
               moveEffects.addElement(new MoveAction(moveEffects, moveList, runnables, attacker, archive, 12));
               // Smoke is tested on the low eight bits of getBody over 35 to 58, not on the raw
               // value used by the offset tables. A body of 300 gives 300 & 255 = 44 and gets
               // smoke, yet matches no offset block and runs with (0, 0).
               if ((attacker.getBody() & 255) >= 35 && (attacker.getBody() & 255) <= 58) {
                  Vector smokeEffects = this.pendingEffects;
                  smokeEffects.addElement(new SmokeAction2(smokeEffects, moveList, runnables, attacker, archive, 12));
               }
            } else if (attackMode == 3) {
               Vector runEffects = this.pendingEffects;
               // Same run point as mode 2, since both modes take the -48 and -52 bases; only the
               // body offsets can differ between them.
               runEffects.addElement(new RunAction(runEffects, moveList, runnables, attacker, archive, 12, TextUtil.xPlusOffset(target, -48, offsetX), TextUtil.sumOffsets(target.getY(), target.getHeight() >> 1, -52, offsetY)));
               Vector skillEffects = this.pendingEffects;
               skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, attacker, target, archive, hud, actionType, attackMode, amount, skipReturn, effectType, actionData, skillCode));
               if (!skipReturn) {
                  Vector moveEffects = this.pendingEffects;
                  moveEffects.addElement(new MoveAction(moveEffects, moveList, runnables, attacker, archive, 12));
                  // Smoke is nested under the return, so a skipped return in mode 3 also drops the
                  // smoke.
                  if ((attacker.getBody() & 255) >= 35 && (attacker.getBody() & 255) <= 58) {
                     Vector smokeEffects = this.pendingEffects;
                     smokeEffects.addElement(new SmokeAction2(smokeEffects, moveList, runnables, attacker, archive, 12));
                  }
               }
            } else if (attackMode == 4 || attackMode == 5) {
               Vector runEffects = this.pendingEffects;
               // Modes 4 and 5 share their run point with modes 0 and 1: a -30 base on x and 42
               // handed to combineOffsets on y. The caption builders use the target's y plus half
               // height minus 42 at the same step.
               runEffects.addElement(new RunAction(runEffects, moveList, runnables, attacker, archive, 12, TextUtil.xPlusOffset(target, -30, offsetX), TextUtil.combineOffsets(target.getY(), target.getHeight() >> 1, 42, offsetY)));
               Vector skillEffects = this.pendingEffects;
               skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, attacker, target, archive, hud, actionType, attackMode, amount, skipReturn, effectType, actionData, skillCode));
               Vector moveEffects = this.pendingEffects;
               moveEffects.addElement(new MoveAction(moveEffects, moveList, runnables, attacker, archive, 12));
               if ((attacker.getBody() & 255) >= 35 && (attacker.getBody() & 255) <= 58) {
                  Vector smokeEffects = this.pendingEffects;
                  smokeEffects.addElement(new SmokeAction2(smokeEffects, moveList, runnables, attacker, archive, 12));
               }
            }
         } else {
            Vector runEffects = this.pendingEffects;
            // Modes 0 and 1 take exactly the path of modes 4 and 5, including a return that
            // ignores skipReturn.
            runEffects.addElement(new RunAction(runEffects, moveList, runnables, attacker, archive, 12, TextUtil.xPlusOffset(target, -30, offsetX), TextUtil.combineOffsets(target.getY(), target.getHeight() >> 1, 42, offsetY)));
            Vector skillEffects = this.pendingEffects;
            skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, attacker, target, archive, hud, actionType, attackMode, amount, skipReturn, effectType, actionData, skillCode));
            Vector moveEffects = this.pendingEffects;
            moveEffects.addElement(new MoveAction(moveEffects, moveList, runnables, attacker, archive, 12));
            // Smoke again follows the return entry and uses the same low-byte 35 to 58 test.
            if ((attacker.getBody() & 255) >= 35 && (attacker.getBody() & 255) <= 58) {
               Vector smokeEffects = this.pendingEffects;
               smokeEffects.addElement(new SmokeAction2(smokeEffects, moveList, runnables, attacker, archive, 12));
            }
         }
      } else if (attacker.getSiteDirect() == 1) {
         if (attackMode != 0 && attackMode != 1) {
            if (attackMode == 2) {
               Vector runEffects = this.pendingEffects;
               // The target's x is passed both inside target and as a separate argument to
               // widthOffset.
               runEffects.addElement(new RunAction(runEffects, moveList, runnables, attacker, archive, 12, TextUtil.widthOffset(target, target.getX(), 36), target.getY() + (target.getHeight() >> 1) + 6));
               Vector skillEffects = this.pendingEffects;
               skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, attacker, target, archive, hud, actionType, attackMode, amount, skipReturn, effectType, actionData, skillCode));
               Vector moveEffects = this.pendingEffects;
               moveEffects.addElement(new MoveAction(moveEffects, moveList, runnables, attacker, archive, 12));
            } else if (attackMode == 3) {
               Vector runEffects = this.pendingEffects;
               // Mode 3 on this side uses the same point as mode 2.
               runEffects.addElement(new RunAction(runEffects, moveList, runnables, attacker, archive, 12, TextUtil.widthOffset(target, target.getX(), 36), target.getY() + (target.getHeight() >> 1) + 6));
               Vector skillEffects = this.pendingEffects;
               skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, attacker, target, archive, hud, actionType, attackMode, amount, skipReturn, effectType, actionData, skillCode));
               // As on direction 0, a true skipReturn drops the return in mode 3.
               if (!skipReturn) {
                  Vector moveEffects = this.pendingEffects;
                  moveEffects.addElement(new MoveAction(moveEffects, moveList, runnables, attacker, archive, 12));
               }
            } else if (attackMode == 4 || attackMode == 5) {
               Vector runEffects = this.pendingEffects;
               // Modes 4 and 5 use the nearer constants 16 and minus 4.
               runEffects.addElement(new RunAction(runEffects, moveList, runnables, attacker, archive, 12, TextUtil.widthOffset(target, target.getX(), 16), target.getY() + (target.getHeight() >> 1) - 4));
               Vector skillEffects = this.pendingEffects;
               skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, attacker, target, archive, hud, actionType, attackMode, amount, skipReturn, effectType, actionData, skillCode));
               Vector moveEffects = this.pendingEffects;
               moveEffects.addElement(new MoveAction(moveEffects, moveList, runnables, attacker, archive, 12));
            }
         } else {
            Vector runEffects = this.pendingEffects;
            // Modes 0 and 1 again mirror modes 4 and 5 on this side.
            runEffects.addElement(new RunAction(runEffects, moveList, runnables, attacker, archive, 12, TextUtil.widthOffset(target, target.getX(), 16), target.getY() + (target.getHeight() >> 1) - 4));
            Vector skillEffects = this.pendingEffects;
            skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, attacker, target, archive, hud, actionType, attackMode, amount, skipReturn, effectType, actionData, skillCode));
            Vector moveEffects = this.pendingEffects;
            // On direction 1 the return is always the last entry, since smoke is never queued
            // here.
            moveEffects.addElement(new MoveAction(moveEffects, moveList, runnables, attacker, archive, 12));
         }
      }

   }

   public RoleActionBuilder(Vector actions, Hashtable roles, Vector skillList, Vector moveList, Vector textList, ShowState showState, ArchiveReader archive, BattleHud hud, int attackerId, int targetId, byte actionType, byte attackMode, int amount, boolean skipReturn, boolean showActivate, boolean showBreakText, byte effectType, ActionData[] actionData) {
      // Convenience form of the main builder that passes skill code 0 and forwards every other
      // argument unchanged.
      this(actions, roles, skillList, moveList, textList, showState, archive, hud, attackerId, targetId, actionType, attackMode, amount, skipReturn, showActivate, showBreakText, effectType, actionData, (short)0);
   }

   /**
    * Builder for an attack announced by a caption the caller supplies, plus a spawn value. It
    * queues the caption, then a SpawnAction, then the same run, skill, return and smoke pattern as
    * the main builder. Its run points use fixed constants only, so the body value affects nothing
    * but the smoke test.
    */
   public RoleActionBuilder(Vector actions, Hashtable roles, Vector skillList, Vector moveList, Vector textList, ShowState showState, ArchiveReader archive, BattleHud hud, int attackerId, int targetId, byte actionType, byte attackMode, int amount, boolean skipReturn, boolean showActivate, boolean showBreakText, byte effectType, String text, int spawnValue, ActionData[] actionData, short skillCode) {
      super(actions);
      BattleRoleConnect attacker = (BattleRoleConnect)roles.get(String.valueOf(attackerId));
      BattleRoleConnect target = (BattleRoleConnect)roles.get(String.valueOf(targetId));
      TextUtil.addIntegerElement(attackerId, this.ids);
      TextUtil.addIntegerElement(targetId, this.ids);
      if (showActivate) {
         Vector activateEffects = this.pendingEffects;
         // The activate step is identical to the main builder's: optional, first in the queue, and
         // it needs the attacker to be a ShowConnect.
         activateEffects.addElement(new ActivateAction(activateEffects, showState, (ShowConnect)attacker));
      }

      // Unlike the main builder, this one always queues a caption. The fixed label replaces text
      // only for types 4 and 5 with showBreakText true; otherwise text is passed as given, with no
      // check here.
      if (actionType != 4 && actionType != 5) {
         Vector textEffects = this.pendingEffects;
         textEffects.addElement(new TextEffect(textEffects, archive, text, runnables, textList, attacker));
      } else if (showBreakText) {
         Vector textEffects = this.pendingEffects;
         textEffects.addElement(new TextEffect(textEffects, archive, "破魔", runnables, textList, attacker));
      } else {
         Vector textEffects = this.pendingEffects;
         // Types 4 and 5 without showBreakText use the supplied text, which is the same outcome as
         // every other type.
         textEffects.addElement(new TextEffect(textEffects, archive, text, runnables, textList, attacker));
      }

      // SpawnAction comes after the activate and caption entries and before the run. It takes
      // spawnValue without any check and is queued even when the site direction matches neither 0
      // nor 1.
      Vector spawnEffects = this.pendingEffects;
      spawnEffects.addElement(new SpawnAction(spawnEffects, spawnValue));
      // Direction and mode handling matches the main builder: mode 3 honours skipReturn, direction
      // 0 alone tests for smoke, and modes outside 0 to 5 queue no movement.
      if (attacker.getSiteDirect() == 0) {
         if (attackMode != 0 && attackMode != 1) {
            if (attackMode == 2) {
               Vector runEffects = this.pendingEffects;
               // Plain arithmetic replaces the offset helpers. For a target at (200, 100) with
               // height 40, the run point is (200 - 48, 100 + 20 - 52) = (152, 68).
               runEffects.addElement(new RunAction(runEffects, moveList, runnables, attacker, archive, 12, target.getX() - 48, target.getY() + (target.getHeight() >> 1) - 52));
               Vector skillEffects = this.pendingEffects;
               skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, attacker, target, archive, hud, actionType, attackMode, amount, skipReturn, effectType, actionData, skillCode));
               Vector moveEffects = this.pendingEffects;
               moveEffects.addElement(new MoveAction(moveEffects, moveList, runnables, attacker, archive, 12));
               // The smoke test needs no offset table here; a low byte from 35 to 58 is the whole
               // condition.
               if ((attacker.getBody() & 255) >= 35 && (attacker.getBody() & 255) <= 58) {
                  Vector smokeEffects = this.pendingEffects;
                  smokeEffects.addElement(new SmokeAction2(smokeEffects, moveList, runnables, attacker, archive, 12));
               }
            } else if (attackMode == 3) {
               Vector runEffects = this.pendingEffects;
               runEffects.addElement(new RunAction(runEffects, moveList, runnables, attacker, archive, 12, target.getX() - 48, target.getY() + (target.getHeight() >> 1) - 52));
               Vector skillEffects = this.pendingEffects;
               skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, attacker, target, archive, hud, actionType, attackMode, amount, skipReturn, effectType, actionData, skillCode));
               // A true skipReturn again ends the sequence at the skill entry.
               if (!skipReturn) {
                  Vector moveEffects = this.pendingEffects;
                  moveEffects.addElement(new MoveAction(moveEffects, moveList, runnables, attacker, archive, 12));
                  if ((attacker.getBody() & 255) >= 35 && (attacker.getBody() & 255) <= 58) {
                     Vector smokeEffects = this.pendingEffects;
                     smokeEffects.addElement(new SmokeAction2(smokeEffects, moveList, runnables, attacker, archive, 12));
                  }
               }
            } else if (attackMode == 4 || attackMode == 5) {
               Vector runEffects = this.pendingEffects;
               // Modes 0, 1, 4 and 5 use x minus 30 and y plus half height minus 42, so the same
               // target gives (170, 78).
               runEffects.addElement(new RunAction(runEffects, moveList, runnables, attacker, archive, 12, target.getX() - 30, target.getY() + (target.getHeight() >> 1) - 42));
               Vector skillEffects = this.pendingEffects;
               skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, attacker, target, archive, hud, actionType, attackMode, amount, skipReturn, effectType, actionData, skillCode));
               Vector moveEffects = this.pendingEffects;
               moveEffects.addElement(new MoveAction(moveEffects, moveList, runnables, attacker, archive, 12));
               if ((attacker.getBody() & 255) >= 35 && (attacker.getBody() & 255) <= 58) {
                  Vector smokeEffects = this.pendingEffects;
                  smokeEffects.addElement(new SmokeAction2(smokeEffects, moveList, runnables, attacker, archive, 12));
               }
            }
         } else {
            Vector runEffects = this.pendingEffects;
            // Modes 0 and 1 reuse the mode 4 and 5 point and always return.
            runEffects.addElement(new RunAction(runEffects, moveList, runnables, attacker, archive, 12, target.getX() - 30, target.getY() + (target.getHeight() >> 1) - 42));
            Vector skillEffects = this.pendingEffects;
            skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, attacker, target, archive, hud, actionType, attackMode, amount, skipReturn, effectType, actionData, skillCode));
            Vector moveEffects = this.pendingEffects;
            moveEffects.addElement(new MoveAction(moveEffects, moveList, runnables, attacker, archive, 12));
            if ((attacker.getBody() & 255) >= 35 && (attacker.getBody() & 255) <= 58) {
               Vector smokeEffects = this.pendingEffects;
               smokeEffects.addElement(new SmokeAction2(smokeEffects, moveList, runnables, attacker, archive, 12));
            }
         }
      } else if (attacker.getSiteDirect() == 1) {
         // The direction 1 points equal those of the main builder, because that side never used
         // body offsets.
         if (attackMode != 0 && attackMode != 1) {
            if (attackMode == 2) {
               Vector runEffects = this.pendingEffects;
               runEffects.addElement(new RunAction(runEffects, moveList, runnables, attacker, archive, 12, TextUtil.widthOffset(target, target.getX(), 36), target.getY() + (target.getHeight() >> 1) + 6));
               Vector skillEffects = this.pendingEffects;
               skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, attacker, target, archive, hud, actionType, attackMode, amount, skipReturn, effectType, actionData, skillCode));
               Vector moveEffects = this.pendingEffects;
               moveEffects.addElement(new MoveAction(moveEffects, moveList, runnables, attacker, archive, 12));
            } else if (attackMode == 3) {
               Vector runEffects = this.pendingEffects;
               runEffects.addElement(new RunAction(runEffects, moveList, runnables, attacker, archive, 12, TextUtil.widthOffset(target, target.getX(), 36), target.getY() + (target.getHeight() >> 1) + 6));
               Vector skillEffects = this.pendingEffects;
               skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, attacker, target, archive, hud, actionType, attackMode, amount, skipReturn, effectType, actionData, skillCode));
               // Mode 3 drops the return when skipReturn is true, as everywhere else.
               if (!skipReturn) {
                  Vector moveEffects = this.pendingEffects;
                  moveEffects.addElement(new MoveAction(moveEffects, moveList, runnables, attacker, archive, 12));
               }
            } else if (attackMode == 4 || attackMode == 5) {
               Vector runEffects = this.pendingEffects;
               runEffects.addElement(new RunAction(runEffects, moveList, runnables, attacker, archive, 12, TextUtil.widthOffset(target, target.getX(), 16), target.getY() + (target.getHeight() >> 1) - 4));
               Vector skillEffects = this.pendingEffects;
               skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, attacker, target, archive, hud, actionType, attackMode, amount, skipReturn, effectType, actionData, skillCode));
               Vector moveEffects = this.pendingEffects;
               moveEffects.addElement(new MoveAction(moveEffects, moveList, runnables, attacker, archive, 12));
            }
         } else {
            Vector runEffects = this.pendingEffects;
            // Modes 0 and 1 on direction 1 run to the widthOffset 16 point with y minus 4 and
            // always return.
            runEffects.addElement(new RunAction(runEffects, moveList, runnables, attacker, archive, 12, TextUtil.widthOffset(target, target.getX(), 16), target.getY() + (target.getHeight() >> 1) - 4));
            Vector skillEffects = this.pendingEffects;
            skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, attacker, target, archive, hud, actionType, attackMode, amount, skipReturn, effectType, actionData, skillCode));
            Vector moveEffects = this.pendingEffects;
            moveEffects.addElement(new MoveAction(moveEffects, moveList, runnables, attacker, archive, 12));
         }
      }

   }

   /**
    * Variant of the main builder that can strike a second role. With a nonzero secondTargetId, the
    * first target gets a zero-amount SkillAnimation and the second gets a SkillAction2 carrying
    * amount. With 0, it behaves like the main builder. A second role whose id is 0 therefore
    * cannot be addressed this way.
    */
   public RoleActionBuilder(Vector actions, Hashtable roles, Vector skillList, Vector moveList, Vector textList, ShowState showState, ArchiveReader archive, BattleHud hud, int attackerId, int targetId, byte actionType, byte attackMode, int amount, boolean skipReturn, boolean showActivate, boolean showBreakText, byte effectType, ActionData[] actionData, short skillCode, int secondTargetId) {
      super(actions);
      BattleRoleConnect attacker = (BattleRoleConnect)roles.get(String.valueOf(attackerId));
      BattleRoleConnect target = (BattleRoleConnect)roles.get(String.valueOf(targetId));
      TextUtil.addIntegerElement(attackerId, this.ids);
      TextUtil.addIntegerElement(targetId, this.ids);
      // Two skip flags come out of the setup below: firstSkipReturn goes to the first-target
      // SkillAnimation and decides the mode 3 return, while skipReturn reaches only SkillAction2.
      BattleRoleConnect secondTarget;
      boolean firstSkipReturn;
      // A second target forces mode 4 whatever the caller passed, so the mode 4 offset column and
      // run point apply and modes 2 and 3 cannot occur. The first hit never skips its return, and
      // the caller's skipReturn moves to the second hit.
      if (secondTargetId != 0) {
         // The second target is looked up the same way as the others; an id missing from roles
         // yields null, which is handed to SkillAction2.
         secondTarget = (BattleRoleConnect)roles.get(String.valueOf(secondTargetId));
         // The second id is recorded after the attacker and target ids.
         TextUtil.addIntegerElement(secondTargetId, this.ids);
         attackMode = 4;
         firstSkipReturn = false;
      } else {
         // Without a second target, the caller's skipReturn governs the first hit exactly as in
         // the main builder; skipReturn itself becomes false and secondTarget stays null.
         firstSkipReturn = skipReturn;
         secondTarget = null;
         skipReturn = false;
      }

      // The activate step runs after the flag setup but does not depend on it.
      if (showActivate) {
         Vector activateEffects = this.pendingEffects;
         activateEffects.addElement(new ActivateAction(activateEffects, showState, (ShowConnect)attacker));
      }

      // Caption rule is the main builder's: one fixed label for type 6, another for types 4 or 5
      // with showBreakText, and none otherwise.
      if (actionType != 4 && actionType != 5) {
         if (actionType == 6) {
            Vector textEffects = this.pendingEffects;
            textEffects.addElement(new TextEffect(textEffects, archive, "偷窃", runnables, textList, attacker));
         }
      } else if (showBreakText) {
         Vector textEffects = this.pendingEffects;
         textEffects.addElement(new TextEffect(textEffects, archive, "破魔", runnables, textList, attacker));
      }

      // Offset of the run target, chosen by attack mode and body type
      int offsetX;
      // These offset tables copy the main builder's. Because attackMode may have been forced to 4
      // above, a second-target call always takes the mode 4 and 5 column: body 12 then gives (8,
      // 15) even if the caller passed mode 2.
      int offsetY;
      if (attackMode != 0 && attackMode != 1) {
         if (attackMode == 2) {
            if (attacker.getBody() >= 35 && attacker.getBody() <= 38) {
               offsetX = -1;
               offsetY = 15;
            } else if (attacker.getBody() >= 39 && attacker.getBody() <= 42 || attacker.getBody() >= 43 && attacker.getBody() <= 46) {
               offsetX = -6;
               offsetY = 7;
            } else if (attacker.getBody() >= 7 && attacker.getBody() <= 10) {
               offsetX = 16;
               offsetY = 16;
            } else if (attacker.getBody() >= 11 && attacker.getBody() <= 14) {
               offsetX = 16;
               offsetY = 19;
            } else if (attacker.getBody() >= 15 && attacker.getBody() <= 18) {
               offsetX = 16;
               offsetY = 12;
            } else if (attacker.getBody() >= 19 && attacker.getBody() <= 22) {
               offsetX = 16;
               offsetY = 20;
            } else if (attacker.getBody() >= 23 && attacker.getBody() <= 26) {
               offsetX = 16;
               offsetY = 21;
            } else if (attacker.getBody() >= 27 && attacker.getBody() <= 34) {
               offsetX = 21;
               offsetY = 16;
            } else {
               offsetX = 0;
               offsetY = 0;
            }
         } else if (attackMode == 3) {
            if (attacker.getBody() >= 35 && attacker.getBody() <= 38) {
               offsetX = -7;
               offsetY = 14;
            } else if (attacker.getBody() >= 39 && attacker.getBody() <= 42 || attacker.getBody() >= 43 && attacker.getBody() <= 46) {
               offsetX = -13;
               offsetY = 8;
            } else if (attacker.getBody() >= 7 && attacker.getBody() <= 10) {
               offsetX = 16;
               offsetY = 16;
            } else if (attacker.getBody() >= 11 && attacker.getBody() <= 14) {
               offsetX = 16;
               offsetY = 19;
            } else if (attacker.getBody() >= 15 && attacker.getBody() <= 18) {
               offsetX = 16;
               offsetY = 12;
            } else if (attacker.getBody() >= 19 && attacker.getBody() <= 22) {
               offsetX = 16;
               offsetY = 20;
            } else if (attacker.getBody() >= 23 && attacker.getBody() <= 26) {
               offsetX = 16;
               offsetY = 21;
            } else if (attacker.getBody() >= 27 && attacker.getBody() <= 34) {
               offsetX = 21;
               offsetY = 16;
            } else {
               offsetX = 0;
               offsetY = 0;
            }
         } else if (attackMode == 4 || attackMode == 5) {
            // Every second-target call ends up in this table, because of the forced mode.
            if (attacker.getBody() >= 35 && attacker.getBody() <= 38) {
               offsetX = -10;
               offsetY = 13;
            } else if (attacker.getBody() >= 39 && attacker.getBody() <= 42) {
               offsetX = -10;
               offsetY = 8;
            } else if (attacker.getBody() >= 43 && attacker.getBody() <= 46) {
               offsetX = -12;
               offsetY = 8;
            } else if (attacker.getBody() >= 7 && attacker.getBody() <= 10) {
               offsetX = 8;
               offsetY = 8;
            } else if (attacker.getBody() >= 11 && attacker.getBody() <= 14) {
               offsetX = 8;
               offsetY = 15;
            } else if (attacker.getBody() >= 15 && attacker.getBody() <= 18) {
               offsetX = 8;
               offsetY = 8;
            } else if (attacker.getBody() >= 19 && attacker.getBody() <= 22) {
               offsetX = 5;
               offsetY = 20;
            } else if (attacker.getBody() >= 23 && attacker.getBody() <= 26) {
               offsetX = 8;
               offsetY = 13;
            } else if (attacker.getBody() >= 27 && attacker.getBody() <= 30) {
               offsetX = 13;
               offsetY = 8;
            } else if (attacker.getBody() >= 31 && attacker.getBody() <= 34) {
               offsetX = 8;
               offsetY = 8;
            } else {
               offsetX = 0;
               offsetY = 0;
            }
         } else {
            offsetX = 0;
            offsetY = 0;
         }
      } else if (attacker.getBody() >= 35 && attacker.getBody() <= 38) {
         offsetX = -10;
         offsetY = 13;
      } else if (attacker.getBody() >= 39 && attacker.getBody() <= 42) {
         offsetX = -10;
         offsetY = 8;
      } else if (attacker.getBody() >= 43 && attacker.getBody() <= 46) {
         offsetX = -12;
         offsetY = 8;
      } else if (attacker.getBody() >= 7 && attacker.getBody() <= 10) {
         offsetX = 8;
         offsetY = 8;
      } else if (attacker.getBody() >= 11 && attacker.getBody() <= 14) {
         offsetX = 8;
         offsetY = 15;
      } else if (attacker.getBody() >= 15 && attacker.getBody() <= 18) {
         offsetX = 8;
         offsetY = 8;
      } else if (attacker.getBody() >= 19 && attacker.getBody() <= 22) {
         offsetX = 5;
         offsetY = 20;
      } else if (attacker.getBody() >= 23 && attacker.getBody() <= 26) {
         offsetX = 8;
         offsetY = 13;
      } else if (attacker.getBody() >= 27 && attacker.getBody() <= 30) {
         offsetX = 13;
         offsetY = 8;
      } else if (attacker.getBody() >= 31 && attacker.getBody() <= 34) {
         offsetX = 8;
         offsetY = 8;
      } else {
         offsetX = 0;
         offsetY = 0;
      }

      // From here the queue mirrors the main builder, except at the skill step of modes 0, 1, 4
      // and 5 and except that firstSkipReturn takes the place of skipReturn.
      if (attacker.getSiteDirect() == 0) {
         if (attackMode != 0 && attackMode != 1) {
            // Mode 2 is reached only without a second target, since a second target forces mode 4.
            if (attackMode == 2) {
               Vector runEffects = this.pendingEffects;
               runEffects.addElement(new RunAction(runEffects, moveList, runnables, attacker, archive, 12, TextUtil.xPlusOffset(target, -48, offsetX), TextUtil.sumOffsets(target.getY(), target.getHeight() >> 1, -52, offsetY)));
               Vector skillEffects = this.pendingEffects;
               // firstSkipReturn here equals the caller's skipReturn, because mode 2 implies no
               // second target.
               skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, attacker, target, archive, hud, actionType, attackMode, amount, firstSkipReturn, effectType, actionData, skillCode));
               Vector moveEffects = this.pendingEffects;
               moveEffects.addElement(new MoveAction(moveEffects, moveList, runnables, attacker, archive, 12));
               if ((attacker.getBody() & 255) >= 35 && (attacker.getBody() & 255) <= 58) {
                  Vector smokeEffects = this.pendingEffects;
                  smokeEffects.addElement(new SmokeAction2(smokeEffects, moveList, runnables, attacker, archive, 12));
               }
            } else if (attackMode == 3) {
               Vector runEffects = this.pendingEffects;
               runEffects.addElement(new RunAction(runEffects, moveList, runnables, attacker, archive, 12, TextUtil.xPlusOffset(target, -48, offsetX), TextUtil.sumOffsets(target.getY(), target.getHeight() >> 1, -52, offsetY)));
               Vector skillEffects = this.pendingEffects;
               skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, attacker, target, archive, hud, actionType, attackMode, amount, firstSkipReturn, effectType, actionData, skillCode));
               // For mode 3 the return depends on firstSkipReturn, which is the caller's flag on
               // this single-target path.
               if (!firstSkipReturn) {
                  Vector moveEffects = this.pendingEffects;
                  moveEffects.addElement(new MoveAction(moveEffects, moveList, runnables, attacker, archive, 12));
                  if ((attacker.getBody() & 255) >= 35 && (attacker.getBody() & 255) <= 58) {
                     Vector smokeEffects = this.pendingEffects;
                     smokeEffects.addElement(new SmokeAction2(smokeEffects, moveList, runnables, attacker, archive, 12));
                  }
               }
            } else if (attackMode == 4 || attackMode == 5) {
               Vector runEffects = this.pendingEffects;
               runEffects.addElement(new RunAction(runEffects, moveList, runnables, attacker, archive, 12, TextUtil.xPlusOffset(target, -30, offsetX), TextUtil.combineOffsets(target.getY(), target.getHeight() >> 1, 42, offsetY)));
               // With a second target, two skill entries are queued back to back. The first is a
               // SkillAnimation on target with amount 0. The second is a SkillAction2 on
               // secondTarget in mode 2, carrying the real amount, the caller's skipReturn, the
               // inherited kind field where SkillAnimation receives effectType, and two trailing
               // zeros.
               if (secondTargetId != 0) {
                  // caster is only another name for attacker.
                  BattleRoleConnect caster = attacker;
                  Vector skillEffects = this.pendingEffects;
                  // Amount 0 keeps the damage figure off the first target, and firstSkipReturn is
                  // false on this path.
                  skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, caster, target, archive, hud, actionType, attackMode, 0, firstSkipReturn, effectType, actionData, skillCode));
                  skillEffects = this.pendingEffects;
                  skillEffects.addElement(new SkillAction2(skillEffects, skillList, moveList, textList, runnables, caster, secondTarget, archive, hud, actionType, (byte)2, amount, skipReturn, this.kind, actionData, skillCode, 0, 0));
               } else {
                  Vector skillEffects = this.pendingEffects;
                  // Without a second target, a single SkillAnimation is queued with the full
                  // amount, as in the main builder.
                  skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, attacker, target, archive, hud, actionType, attackMode, amount, firstSkipReturn, effectType, actionData, skillCode));
               }

               // One MoveAction follows both skill entries, so the attacker's return is queued
               // once, not after each hit.
               Vector moveEffects = this.pendingEffects;
               moveEffects.addElement(new MoveAction(moveEffects, moveList, runnables, attacker, archive, 12));
               if ((attacker.getBody() & 255) >= 35 && (attacker.getBody() & 255) <= 58) {
                  Vector smokeEffects = this.pendingEffects;
                  // Smoke follows the single return, under the same low-byte test.
                  smokeEffects.addElement(new SmokeAction2(smokeEffects, moveList, runnables, attacker, archive, 12));
               }
            }
         } else {
            // Modes 0 and 1 reach this branch only when no second target was given, because a
            // second target forces mode 4, so the split below takes its single-hit side.
            Vector runEffects = this.pendingEffects;
            runEffects.addElement(new RunAction(runEffects, moveList, runnables, attacker, archive, 12, TextUtil.xPlusOffset(target, -30, offsetX), TextUtil.combineOffsets(target.getY(), target.getHeight() >> 1, 42, offsetY)));
            if (secondTargetId != 0) {
               BattleRoleConnect caster = attacker;
               Vector skillEffects = this.pendingEffects;
               skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, caster, target, archive, hud, actionType, attackMode, 0, firstSkipReturn, effectType, actionData, skillCode));
               skillEffects = this.pendingEffects;
               // The second hit again uses mode 2, the caller's skipReturn and the inherited kind
               // field.
               skillEffects.addElement(new SkillAction2(skillEffects, skillList, moveList, textList, runnables, caster, secondTarget, archive, hud, actionType, (byte)2, amount, skipReturn, this.kind, actionData, skillCode, 0, 0));
            } else {
               Vector skillEffects = this.pendingEffects;
               skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, attacker, target, archive, hud, actionType, attackMode, amount, firstSkipReturn, effectType, actionData, skillCode));
            }

            Vector moveEffects = this.pendingEffects;
            // Return and smoke close the sequence as in the main builder.
            moveEffects.addElement(new MoveAction(moveEffects, moveList, runnables, attacker, archive, 12));
            if ((attacker.getBody() & 255) >= 35 && (attacker.getBody() & 255) <= 58) {
               Vector smokeEffects = this.pendingEffects;
               smokeEffects.addElement(new SmokeAction2(smokeEffects, moveList, runnables, attacker, archive, 12));
            }
         }
      } else if (attacker.getSiteDirect() == 1) {
         if (attackMode != 0 && attackMode != 1) {
            if (attackMode == 2) {
               Vector runEffects = this.pendingEffects;
               runEffects.addElement(new RunAction(runEffects, moveList, runnables, attacker, archive, 12, TextUtil.widthOffset(target, target.getX(), 36), target.getY() + (target.getHeight() >> 1) + 6));
               Vector skillEffects = this.pendingEffects;
               skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, attacker, target, archive, hud, actionType, attackMode, amount, firstSkipReturn, effectType, actionData, skillCode));
               Vector moveEffects = this.pendingEffects;
               moveEffects.addElement(new MoveAction(moveEffects, moveList, runnables, attacker, archive, 12));
            } else if (attackMode == 3) {
               Vector runEffects = this.pendingEffects;
               runEffects.addElement(new RunAction(runEffects, moveList, runnables, attacker, archive, 12, TextUtil.widthOffset(target, target.getX(), 36), target.getY() + (target.getHeight() >> 1) + 6));
               Vector skillEffects = this.pendingEffects;
               skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, attacker, target, archive, hud, actionType, attackMode, amount, firstSkipReturn, effectType, actionData, skillCode));
               // The mode 3 return depends on firstSkipReturn, which is the caller's flag because
               // mode 3 implies no second target.
               if (!firstSkipReturn) {
                  Vector moveEffects = this.pendingEffects;
                  moveEffects.addElement(new MoveAction(moveEffects, moveList, runnables, attacker, archive, 12));
               }
            } else if (attackMode == 4 || attackMode == 5) {
               Vector runEffects = this.pendingEffects;
               runEffects.addElement(new RunAction(runEffects, moveList, runnables, attacker, archive, 12, TextUtil.widthOffset(target, target.getX(), 16), target.getY() + (target.getHeight() >> 1) - 4));
               // SkillAction2 gets mode 2 even though the first hit on this side runs in the
               // forced mode 4.
               if (secondTargetId != 0) {
                  BattleRoleConnect caster = attacker;
                  Vector skillEffects = this.pendingEffects;
                  skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, caster, target, archive, hud, actionType, attackMode, 0, firstSkipReturn, effectType, actionData, skillCode));
                  skillEffects = this.pendingEffects;
                  skillEffects.addElement(new SkillAction2(skillEffects, skillList, moveList, textList, runnables, caster, secondTarget, archive, hud, actionType, (byte)2, amount, skipReturn, this.kind, actionData, skillCode, 0, 0));
               } else {
                  Vector skillEffects = this.pendingEffects;
                  skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, attacker, target, archive, hud, actionType, attackMode, amount, firstSkipReturn, effectType, actionData, skillCode));
               }

               // On this side a single return follows both hits, with no smoke.
               Vector moveEffects = this.pendingEffects;
               moveEffects.addElement(new MoveAction(moveEffects, moveList, runnables, attacker, archive, 12));
            }
         } else {
            Vector runEffects = this.pendingEffects;
            // Modes 0 and 1 on direction 1 use the widthOffset 16 point and, being single-target
            // here, the single SkillAnimation.
            runEffects.addElement(new RunAction(runEffects, moveList, runnables, attacker, archive, 12, TextUtil.widthOffset(target, target.getX(), 16), target.getY() + (target.getHeight() >> 1) - 4));
            if (secondTargetId != 0) {
               BattleRoleConnect caster = attacker;
               Vector skillEffects = this.pendingEffects;
               skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, caster, target, archive, hud, actionType, attackMode, 0, firstSkipReturn, effectType, actionData, skillCode));
               skillEffects = this.pendingEffects;
               skillEffects.addElement(new SkillAction2(skillEffects, skillList, moveList, textList, runnables, caster, secondTarget, archive, hud, actionType, (byte)2, amount, skipReturn, this.kind, actionData, skillCode, 0, 0));
            } else {
               Vector skillEffects = this.pendingEffects;
               skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, attacker, target, archive, hud, actionType, attackMode, amount, firstSkipReturn, effectType, actionData, skillCode));
            }

            Vector moveEffects = this.pendingEffects;
            // The return is the last entry on direction 1.
            moveEffects.addElement(new MoveAction(moveEffects, moveList, runnables, attacker, archive, 12));
         }
      }

   }

   /**
    * Combines the caption and spawn steps of the caption builder with the second-target split. The
    * caption and SpawnAction come first, run points use fixed constants, and a nonzero
    * secondTargetId forces mode 4 and sends amount and skipReturn to a SkillAction2 on the second
    * target.
    */
   public RoleActionBuilder(Vector actions, Hashtable roles, Vector skillList, Vector moveList, Vector textList, ShowState showState, ArchiveReader archive, BattleHud hud, int attackerId, int targetId, byte actionType, byte attackMode, int amount, boolean skipReturn, boolean showActivate, boolean showBreakText, byte effectType, String text, int spawnValue, ActionData[] actionData, short skillCode, int secondTargetId) {
      super(actions);
      BattleRoleConnect attacker = (BattleRoleConnect)roles.get(String.valueOf(attackerId));
      BattleRoleConnect target = (BattleRoleConnect)roles.get(String.valueOf(targetId));
      // Attacker and target ids are recorded first, then the second id when one is given.
      TextUtil.addIntegerElement(attackerId, this.ids);
      TextUtil.addIntegerElement(targetId, this.ids);
      BattleRoleConnect secondTarget;
      boolean firstSkipReturn;
      // Same flag swap as the other second-target builder. With a second target, the first hit
      // never skips its return and the caller's skipReturn moves to the second hit. Without one,
      // firstSkipReturn takes the caller's value and skipReturn is cleared.
      if (secondTargetId != 0) {
         secondTarget = (BattleRoleConnect)roles.get(String.valueOf(secondTargetId));
         TextUtil.addIntegerElement(secondTargetId, this.ids);
         // Forcing mode 4 fixes the direction 0 run point to x minus 30 and y plus half height
         // minus 42, for example (170, 78) for a target at (200, 100) with height 40.
         attackMode = 4;
         firstSkipReturn = false;
      } else {
         firstSkipReturn = skipReturn;
         secondTarget = null;
         skipReturn = false;
      }

      // The activate entry stays ahead of the caption and spawn entries.
      if (showActivate) {
         Vector activateEffects = this.pendingEffects;
         activateEffects.addElement(new ActivateAction(activateEffects, showState, (ShowConnect)attacker));
      }

      // A caption is queued in every case, exactly as in the caption builder.
      if (actionType != 4 && actionType != 5) {
         Vector textEffects = this.pendingEffects;
         textEffects.addElement(new TextEffect(textEffects, archive, text, runnables, textList, attacker));
      } else if (showBreakText) {
         Vector textEffects = this.pendingEffects;
         textEffects.addElement(new TextEffect(textEffects, archive, "破魔", runnables, textList, attacker));
      } else {
         Vector textEffects = this.pendingEffects;
         textEffects.addElement(new TextEffect(textEffects, archive, text, runnables, textList, attacker));
      }

      // SpawnAction comes after the caption and before any movement, and it is queued even when
      // the site direction matches neither 0 nor 1.
      Vector spawnEffects = this.pendingEffects;
      spawnEffects.addElement(new SpawnAction(spawnEffects, spawnValue));
      // The site direction decides the run side; this builder uses no body offsets.
      if (attacker.getSiteDirect() == 0) {
         if (attackMode != 0 && attackMode != 1) {
            if (attackMode == 2) {
               Vector runEffects = this.pendingEffects;
               // Mode 2 here means no second target, so the run point is (x - 48, middle - 52).
               runEffects.addElement(new RunAction(runEffects, moveList, runnables, attacker, archive, 12, target.getX() - 48, target.getY() + (target.getHeight() >> 1) - 52));
               Vector skillEffects = this.pendingEffects;
               skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, attacker, target, archive, hud, actionType, attackMode, amount, firstSkipReturn, effectType, actionData, skillCode));
               Vector moveEffects = this.pendingEffects;
               moveEffects.addElement(new MoveAction(moveEffects, moveList, runnables, attacker, archive, 12));
               if ((attacker.getBody() & 255) >= 35 && (attacker.getBody() & 255) <= 58) {
                  Vector smokeEffects = this.pendingEffects;
                  smokeEffects.addElement(new SmokeAction2(smokeEffects, moveList, runnables, attacker, archive, 12));
               }
            } else if (attackMode == 3) {
               Vector runEffects = this.pendingEffects;
               runEffects.addElement(new RunAction(runEffects, moveList, runnables, attacker, archive, 12, target.getX() - 48, target.getY() + (target.getHeight() >> 1) - 52));
               Vector skillEffects = this.pendingEffects;
               skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, attacker, target, archive, hud, actionType, attackMode, amount, firstSkipReturn, effectType, actionData, skillCode));
               // Mode 3 here also implies no second target, so firstSkipReturn is the caller's
               // flag.
               if (!firstSkipReturn) {
                  Vector moveEffects = this.pendingEffects;
                  moveEffects.addElement(new MoveAction(moveEffects, moveList, runnables, attacker, archive, 12));
                  if ((attacker.getBody() & 255) >= 35 && (attacker.getBody() & 255) <= 58) {
                     Vector smokeEffects = this.pendingEffects;
                     smokeEffects.addElement(new SmokeAction2(smokeEffects, moveList, runnables, attacker, archive, 12));
                  }
               }
            } else if (attackMode == 4 || attackMode == 5) {
               Vector runEffects = this.pendingEffects;
               runEffects.addElement(new RunAction(runEffects, moveList, runnables, attacker, archive, 12, target.getX() - 30, target.getY() + (target.getHeight() >> 1) - 42));
               // Two-hit split with the same arguments as in the other second-target builder: zero
               // amount on target, then amount and skipReturn on secondTarget through SkillAction2
               // in mode 2.
               if (secondTargetId != 0) {
                  BattleRoleConnect caster = attacker;
                  Vector skillEffects = this.pendingEffects;
                  skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, caster, target, archive, hud, actionType, attackMode, 0, firstSkipReturn, effectType, actionData, skillCode));
                  skillEffects = this.pendingEffects;
                  skillEffects.addElement(new SkillAction2(skillEffects, skillList, moveList, textList, runnables, caster, secondTarget, archive, hud, actionType, (byte)2, amount, skipReturn, this.kind, actionData, skillCode, 0, 0));
               } else {
                  Vector skillEffects = this.pendingEffects;
                  skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, attacker, target, archive, hud, actionType, attackMode, amount, firstSkipReturn, effectType, actionData, skillCode));
               }

               Vector moveEffects = this.pendingEffects;
               moveEffects.addElement(new MoveAction(moveEffects, moveList, runnables, attacker, archive, 12));
               // Smoke after the return is added only for low-byte bodies 35 to 58, so body 58
               // qualifies and 59 does not.
               if ((attacker.getBody() & 255) >= 35 && (attacker.getBody() & 255) <= 58) {
                  Vector smokeEffects = this.pendingEffects;
                  smokeEffects.addElement(new SmokeAction2(smokeEffects, moveList, runnables, attacker, archive, 12));
               }
            }
         } else {
            Vector runEffects = this.pendingEffects;
            // Modes 0 and 1 share the mode 4 point; with a second target present, attackMode is
            // already 4 and this branch is not taken.
            runEffects.addElement(new RunAction(runEffects, moveList, runnables, attacker, archive, 12, target.getX() - 30, target.getY() + (target.getHeight() >> 1) - 42));
            if (secondTargetId != 0) {
               BattleRoleConnect caster = attacker;
               Vector skillEffects = this.pendingEffects;
               skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, caster, target, archive, hud, actionType, attackMode, 0, firstSkipReturn, effectType, actionData, skillCode));
               skillEffects = this.pendingEffects;
               skillEffects.addElement(new SkillAction2(skillEffects, skillList, moveList, textList, runnables, caster, secondTarget, archive, hud, actionType, (byte)2, amount, skipReturn, this.kind, actionData, skillCode, 0, 0));
            } else {
               Vector skillEffects = this.pendingEffects;
               skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, attacker, target, archive, hud, actionType, attackMode, amount, firstSkipReturn, effectType, actionData, skillCode));
            }

            Vector moveEffects = this.pendingEffects;
            moveEffects.addElement(new MoveAction(moveEffects, moveList, runnables, attacker, archive, 12));
            // The smoke test is the same on this branch as on the mode 4 and 5 branch.
            if ((attacker.getBody() & 255) >= 35 && (attacker.getBody() & 255) <= 58) {
               Vector smokeEffects = this.pendingEffects;
               smokeEffects.addElement(new SmokeAction2(smokeEffects, moveList, runnables, attacker, archive, 12));
            }
         }
      } else if (attacker.getSiteDirect() == 1) {
         if (attackMode != 0 && attackMode != 1) {
            if (attackMode == 2) {
               Vector runEffects = this.pendingEffects;
               runEffects.addElement(new RunAction(runEffects, moveList, runnables, attacker, archive, 12, TextUtil.widthOffset(target, target.getX(), 36), target.getY() + (target.getHeight() >> 1) + 6));
               Vector skillEffects = this.pendingEffects;
               skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, attacker, target, archive, hud, actionType, attackMode, amount, firstSkipReturn, effectType, actionData, skillCode));
               Vector moveEffects = this.pendingEffects;
               moveEffects.addElement(new MoveAction(moveEffects, moveList, runnables, attacker, archive, 12));
            } else if (attackMode == 3) {
               Vector runEffects = this.pendingEffects;
               runEffects.addElement(new RunAction(runEffects, moveList, runnables, attacker, archive, 12, TextUtil.widthOffset(target, target.getX(), 36), target.getY() + (target.getHeight() >> 1) + 6));
               Vector skillEffects = this.pendingEffects;
               skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, attacker, target, archive, hud, actionType, attackMode, amount, firstSkipReturn, effectType, actionData, skillCode));
               // Mode 3 on this side drops the return when the caller's skipReturn is true.
               if (!firstSkipReturn) {
                  Vector moveEffects = this.pendingEffects;
                  moveEffects.addElement(new MoveAction(moveEffects, moveList, runnables, attacker, archive, 12));
               }
            } else if (attackMode == 4 || attackMode == 5) {
               Vector runEffects = this.pendingEffects;
               runEffects.addElement(new RunAction(runEffects, moveList, runnables, attacker, archive, 12, TextUtil.widthOffset(target, target.getX(), 16), target.getY() + (target.getHeight() >> 1) - 4));
               // Two-hit split on direction 1, followed by one return and no smoke.
               if (secondTargetId != 0) {
                  BattleRoleConnect caster = attacker;
                  Vector skillEffects = this.pendingEffects;
                  skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, caster, target, archive, hud, actionType, attackMode, 0, firstSkipReturn, effectType, actionData, skillCode));
                  skillEffects = this.pendingEffects;
                  skillEffects.addElement(new SkillAction2(skillEffects, skillList, moveList, textList, runnables, caster, secondTarget, archive, hud, actionType, (byte)2, amount, skipReturn, this.kind, actionData, skillCode, 0, 0));
               } else {
                  Vector skillEffects = this.pendingEffects;
                  skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, attacker, target, archive, hud, actionType, attackMode, amount, firstSkipReturn, effectType, actionData, skillCode));
               }

               Vector moveEffects = this.pendingEffects;
               moveEffects.addElement(new MoveAction(moveEffects, moveList, runnables, attacker, archive, 12));
            }
         } else {
            Vector runEffects = this.pendingEffects;
            // Modes 0 and 1 on direction 1; a second target cannot lead here because it forced
            // mode 4.
            runEffects.addElement(new RunAction(runEffects, moveList, runnables, attacker, archive, 12, TextUtil.widthOffset(target, target.getX(), 16), target.getY() + (target.getHeight() >> 1) - 4));
            if (secondTargetId != 0) {
               BattleRoleConnect caster = attacker;
               Vector skillEffects = this.pendingEffects;
               skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, caster, target, archive, hud, actionType, attackMode, 0, firstSkipReturn, effectType, actionData, skillCode));
               skillEffects = this.pendingEffects;
               skillEffects.addElement(new SkillAction2(skillEffects, skillList, moveList, textList, runnables, caster, secondTarget, archive, hud, actionType, (byte)2, amount, skipReturn, this.kind, actionData, skillCode, 0, 0));
            } else {
               Vector skillEffects = this.pendingEffects;
               skillEffects.addElement(new SkillAnimation(skillEffects, skillList, moveList, textList, runnables, attacker, target, archive, hud, actionType, attackMode, amount, firstSkipReturn, effectType, actionData, skillCode));
            }

            Vector moveEffects = this.pendingEffects;
            // The final return; it is the last entry whichever skill path was taken.
            moveEffects.addElement(new MoveAction(moveEffects, moveList, runnables, attacker, archive, 12));
         }
      }

   }

   /**
    * Returns the constant 2 for every instance, whichever constructor built it; it is a literal,
    * not a read of the inherited kind field passed to SkillAction2.
    */
   @Override
   public int getKind() {
      return 2;
   }
}
