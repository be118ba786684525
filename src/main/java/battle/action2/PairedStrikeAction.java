/*
 * Builds a ranged strike from an attacker to a defender as sub-actions held in its own actions
 * list. One ArrowEffect is shared by a BallShotAction, which animates the shot, and a SkillAction;
 * the second constructor also adds a SkillAction2 against a second defender. Both constructors
 * compute the arrow's end point on the defender from targetMode and the attacker's facing, plus an
 * angle value from TextUtil.angleTo. start() hands the whole list to addEffect, then schedules
 * this action's removal from children after 13. A facing other than 0 or 1 leaves actions empty.
 */
package battle.action2;

import app.battle.action.spawn.TimedEnd;
import app.battle.action.track.RemoveElementEnd;
import app.battle.effect2.ActionData;
import app.effect.ArrowEffect;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import app3.BattleHud;
import app3.ShowState;
import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;

import java.util.Vector;

public class PairedStrikeAction extends BaseEffect {
   public Vector targets;

   /**
    * Each sub-action is built with this list as its parent.
    */
   public Vector actions = new Vector();

   public PairedStrikeAction(Vector parent, Vector vs, Vector runActions, Vector connectActions, Vector delayActions, ShowState cameraState, BattleRoleConnect attacker, BattleRoleConnect defender, ArchiveReader reader, BattleHud hud, byte actionType, byte targetMode, int rateParam, byte runType, boolean hitFlag, boolean critFlag, short runDelay) {
      super(parent);
      this.targets = delayActions;
      // The same ArrowEffect instance goes to both BallShotAction and SkillAction.
      EffectConnect fly = new ArrowEffect(reader, (byte)0);
      if (attacker.getSiteDirect() == 0) {
         int bodyX;
         int bodyY;
         // Modes 0, 1, 4 and 5 place the arrow's far corner against the defender's left edge at
         // mid-height; modes 2 and 3 use fixed offsets, and any other mode gives (0, 0).
         if (targetMode != 0 && targetMode != 1) {
            if (targetMode == 2) {
               // With the defender at (200, 80) and height 60, mode 2 gives (155, 89) and mode 3
               // gives (155, 85).
               bodyX = defender.getX() - 45;
               bodyY = defender.getY() + (defender.getHeight() >> 1) - 21;
            } else if (targetMode == 3) {
               bodyX = defender.getX() - 45;
               bodyY = defender.getY() + (defender.getHeight() >> 1) - 25;
            } else if (targetMode != 4 && targetMode != 5) {
               bodyY = 0;
               bodyX = 0;
            } else {
               bodyX = defender.getX() - fly.getWidth();
               bodyY = defender.getY() - fly.getHeight() + (defender.getHeight() >> 1);
            }
         } else {
            // With the defender at (200, 80), height 60 and an arrow of 30x10, the result is (170,
            // 100).
            bodyX = defender.getX() - fly.getWidth();
            bodyY = defender.getY() - fly.getHeight() + (defender.getHeight() >> 1);
         }

         // Facing 0 passes 16 and the defender's X plus 5; facing 1 passes 8 and X minus 25.
         int clampedOffset = TextUtil.angleTo(defender, 16, defender.getX() + 5, bodyX, bodyY);
         // BallShotAction receives bodyX as its first int, which it stores as speed, then bodyY
         // and 40 as its offsets, and critFlag as its show flag.
         this.actions.addElement(new BallShotAction(this.actions, runActions, connectActions, cameraState, reader, attacker, fly, bodyX, bodyY, 40, critFlag));
         // SkillAction gets the same end point, the angle value, (byte)32 and an empty ActionData
         // array.
         this.actions.addElement(new SkillAction(this.actions, vs, runActions, connectActions, delayActions, cameraState, attacker, defender, reader, hud, fly, bodyX, bodyY, clampedOffset, actionType, targetMode, rateParam, runType, hitFlag, critFlag, (byte)32, new ActionData[0], runDelay));
      } else if (attacker.getSiteDirect() == 1) {
         // Facing 1 turns the arrow with 4 and aims it at the defender's right edge instead.
         fly.setTurn((byte)4);
         int baseEndX;
         int baseEndY;
         if (targetMode != 0 && targetMode != 1) {
            if (targetMode == 2) {
               int defenderX = defender.getX();
               // The -17 + 12 + 17 nets to +12, so a defender at x=200 with width 40 gives 252.
               baseEndX = defender.getWidth() + defenderX - 17 + 12 + 17;
               // sumOffsets receives the defender's Y, half its height, -16 and 15; mode 3 passes
               // 23 instead of 15.
               baseEndY = TextUtil.sumOffsets(defender.getY(), defender.getHeight() >> 1, -16, 15);
            } else if (targetMode == 3) {
               int defenderX = defender.getX();
               baseEndX = defender.getWidth() + defenderX - 17 + 12 + 17;
               baseEndY = TextUtil.sumOffsets(defender.getY(), defender.getHeight() >> 1, -16, 23);
            } else if (targetMode != 4 && targetMode != 5) {
               baseEndX = 0;
               baseEndY = 0;
            } else {
               int defenderX = defender.getX();
               // Modes 0, 1, 4 and 5 use the right edge at mid-height without the arrow size; a
               // defender at (200, 80) sized 40x60 gives (240, 110).
               baseEndX = defender.getWidth() + defenderX;
               baseEndY = defender.getY() + (defender.getHeight() >> 1);
            }
         } else {
            int defenderX = defender.getX();
            baseEndX = defender.getWidth() + defenderX;
            baseEndY = defender.getY() + (defender.getHeight() >> 1);
         }

         int clampedOffset = TextUtil.angleTo(defender, 8, defender.getX() - 25, baseEndX, baseEndY);
         this.actions.addElement(new BallShotAction(this.actions, runActions, connectActions, cameraState, reader, attacker, fly, baseEndX, baseEndY, 40, critFlag));
         this.actions.addElement(new SkillAction(this.actions, vs, runActions, connectActions, delayActions, cameraState, attacker, defender, reader, hud, fly, baseEndX, baseEndY, clampedOffset, actionType, targetMode, rateParam, runType, hitFlag, critFlag, (byte)32, new ActionData[0], runDelay));
      }

   }

   @Override
   public void start() {
      // All sub-actions go to addEffect together with targets, and the TimedEnd with 13 later
      // removes this action from children.
      this.addEffect(this.targets, this.actions);
      RemoveElementEnd removeEnd = new RemoveElementEnd(this.children, this);
      this.children.addElement(new TimedEnd(this.children, removeEnd, 13));
   }

   /**
    * Uses the same geometry as the first constructor. The SkillAction is always given mode 4, rate
    * 0 and hit false, while a SkillAction2 against defender2 gets the caller's rateParam and
    * hitFlag with mode 2.
    */
   public PairedStrikeAction(Vector parent, Vector vs, Vector runActions, Vector connectActions, Vector delayActions, ShowState cameraState, BattleRoleConnect attacker, BattleRoleConnect defender, ArchiveReader reader, BattleHud hud, byte actionType, byte targetMode, int rateParam, byte runType, boolean hitFlag, boolean critFlag, short runDelay, BattleRoleConnect defender2) {
      super(parent);
      this.targets = delayActions;
      EffectConnect fly = new ArrowEffect(reader, (byte)0);
      if (attacker.getSiteDirect() == 0) {
         int baseStartX;
         int baseStartY;
         if (targetMode != 0 && targetMode != 1) {
            if (targetMode == 2) {
               baseStartX = defender.getX() - 45;
               baseStartY = defender.getY() + (defender.getHeight() >> 1) - 21;
            } else if (targetMode == 3) {
               baseStartX = defender.getX() - 45;
               baseStartY = defender.getY() + (defender.getHeight() >> 1) - 25;
            } else if (targetMode != 4 && targetMode != 5) {
               baseStartY = 0;
               baseStartX = 0;
            } else {
               baseStartX = defender.getX() - fly.getWidth();
               baseStartY = defender.getY() - fly.getHeight() + (defender.getHeight() >> 1);
            }
         } else {
            baseStartX = defender.getX() - fly.getWidth();
            baseStartY = defender.getY() - fly.getHeight() + (defender.getHeight() >> 1);
         }

         int clampedOffset = TextUtil.angleTo(defender, 16, defender.getX() + 5, baseStartX, baseStartY);
         this.actions.addElement(new BallShotAction(this.actions, runActions, connectActions, cameraState, reader, attacker, fly, baseStartX, baseStartY, 40, critFlag));
         this.actions.addElement(new SkillAction(this.actions, vs, runActions, connectActions, delayActions, cameraState, attacker, defender, reader, hud, fly, baseStartX, baseStartY, clampedOffset, actionType, (byte)4, 0, runType, false, critFlag, (byte)32, new ActionData[0], runDelay));
         // The SkillAction2 is added third, after the shot and the first skill, and gets 0, null,
         // runDelay, 0 and 20 as its trailing arguments.
         this.actions.addElement(new SkillAction2(this.actions, vs, runActions, connectActions, delayActions, attacker, defender2, reader, hud, actionType, (byte)2, rateParam, hitFlag, (byte)0, null, runDelay, 0, 20));
      } else if (attacker.getSiteDirect() == 1) {
         fly.setTurn((byte)4);
         int baseStartX;
         int baseStartY;
         if (targetMode != 0 && targetMode != 1) {
            if (targetMode == 2) {
               int defenderX = defender.getX();
               baseStartX = defender.getWidth() + defenderX - 17 + 12 + 17;
               baseStartY = TextUtil.sumOffsets(defender.getY(), defender.getHeight() >> 1, -16, 15);
            } else if (targetMode == 3) {
               int defenderX = defender.getX();
               baseStartX = defender.getWidth() + defenderX - 17 + 12 + 17;
               baseStartY = TextUtil.sumOffsets(defender.getY(), defender.getHeight() >> 1, -16, 23);
            } else if (targetMode != 4 && targetMode != 5) {
               baseStartX = 0;
               baseStartY = 0;
            } else {
               int defenderX = defender.getX();
               baseStartX = defender.getWidth() + defenderX;
               baseStartY = defender.getY() + (defender.getHeight() >> 1);
            }
         } else {
            int defenderX = defender.getX();
            baseStartX = defender.getWidth() + defenderX;
            baseStartY = defender.getY() + (defender.getHeight() >> 1);
         }

         int clampedOffset = TextUtil.angleTo(defender, 8, defender.getX() - 25, baseStartX, baseStartY);
         this.actions.addElement(new BallShotAction(this.actions, runActions, connectActions, cameraState, reader, attacker, fly, baseStartX, baseStartY, 40, critFlag));
         this.actions.addElement(new SkillAction(this.actions, vs, runActions, connectActions, delayActions, cameraState, attacker, defender, reader, hud, fly, baseStartX, baseStartY, clampedOffset, actionType, (byte)4, 0, runType, false, critFlag, (byte)32, new ActionData[0], runDelay));
         // Facing 1 also puts SkillAction2 in actions, so
         // start() queues it through addEffect.
         this.actions.addElement(new SkillAction2(this.actions, vs, runActions, connectActions, delayActions, attacker, defender2, reader, hud, actionType, (byte)2, rateParam, hitFlag, (byte)0, null, runDelay, 0, 20));
      }

   }
}
