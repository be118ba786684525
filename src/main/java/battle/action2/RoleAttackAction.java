/*
 * Builds and schedules the animation of one battle hit between an attacker and a target. The
 * constructor creates effect objects and queues role acts according to the attacker's facing (0 or
 * 1) and a variant code. start() later turns those objects into timed steps on the effects and
 * children vectors, adding sprites to the back or front drawing lists and removing them again.
 * actionType decides which hit numbers appear, and the special flag together with the struck
 * role's type decides death or catch handling. An optional ActionData script is replayed by
 * playScript, which chains each script effect after the one before it and uses pickRole to choose
 * which role an entry addresses.
 */
package battle.action2;

import app.battle.effect.skill.SkillBarrage;
import app.battle.effect.skill.SkillBurst;
import app.battle.effect.skill.SkillPulse;
import app.battle.effect.skill.SkillSlash;
import app.battle.effect.skill.SkillSpark;
import app.battle.effect2.ActionData;
import app.battle.effect2.EffectList;
import app.battle.effect2.IceEffect;
import app.effect.BallEffect;
import app.effect.BirdFlock;
import app.effect.CatchEffect;
import app.effect.FallingDropsEffect;
import app.effect.FrameSprite;
import app.effect.LixingEffect;
import app.effect.MirrorEffect;
import app.effect.SmokeEmitter;
import app.effect.SparkEffect;
import app.effect.SwordEffect;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import app3.BattleHud;
import app3.MathUtils;
import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;

import java.util.Vector;

/**
 * All state lives in public fields that the constructor fills and start() reads under the same
 * facing and variant tests. Fields such as ringEffect, shieldEffect, binEffect, bulletEffect,
 * flashEffect, effect, hitEffect and standEffect stay null unless the matching variant, actionType
 * or special branch of the constructor created them. start() can only rely on them when it takes
 * that same branch.
 */
public class RoleAttackAction extends BaseEffect {

   public ArchiveReader context;
   public BattleHud stage;
   public BattleRoleConnect attacker;
   public BattleRoleConnect target;
   public EffectConnect hitEffect;
   /**
    * Act index from getDied(), set by addHitEffect only for a special hit on a type 0 role. It is
    * later passed to the delayed run or delayed state step. It stays 0 when that branch is not
    * taken.
    */
   public int diedTime;
   /**
    * Created only by addHitEffect for a special hit on a type 1 role. start() resets it and
    * watches it for removal from frontList at the stand time.
    */
   public CatchEffect standEffect;
   public EffectConnect flashEffect;
   public SmokeEmitter dustEffect;
   public SwordEffect fengaEffect;
   public EffectConnect fengbEffect;
   /**
    * Selects the hit-number style. addHitEffects shows paired numbers for 0, 1, 4 and 5, a simple
    * effect for 2, and nothing for any other code. addExtraEffect and addBinEffect also branch on
    * it.
    */
   public byte actionType;
   /**
    * Value handed to the paired hit numbers and to the bullet number. In variant 4, a value of 0
    * makes start() skip the bullet number entirely.
    */
   public int extraValue;
   /**
    * When true, start() leaves out the attacker bounce that would otherwise be added for bodies 27
    * to 34 when the attacker faces 0.
    */
   public boolean skipRepeat;
   /**
    * Made only for variants 0 and 2 when special is set and skillId is 7. Its presence shifts the
    * frame effect and the steps that follow by 5 in start().
    */
   public SparkEffect ringEffect;
   /**
    * Read in parallel with script.effects by index, so this array must have at least as many
    * entries as that effect list. Each entry supplies skillType for the dispatch, value for hit or
    * number effects, flag for the skill objects and level for pickRole.
    */
   public ActionData[] actions;
   /**
    * Stays null when the action array is empty, and playScript then adds nothing.
    */
   public EffectList script;
   /**
    * Number sprite built in addBinEffect for actionType 0, 1, 4, 5 or 6. The 0/1/6 group and the
    * 4/5 group pass different final arguments.
    */
   public EffectConnect bulletEffect;
   public EffectConnect binEffect;
   /**
    * Enables the death or catch sequence for the struck role. Combined with skillId 7, it also
    * creates the ring effect.
    */
   public boolean special;
   public byte skillId;
   /**
    * Vectors shared with the caller. effects and children receive the scheduled steps, while
    * backList and frontList are the drawing lists that sprites are added to and later removed
    * from. spriteList is only passed on to the catch effect.
    */
   public Vector spriteList;
   public Vector frontList;
   public Vector backList;
   public Vector effects;
   public EffectConnect effect;
   /**
    * Created only for variant 2, with a different frame name per facing. start() reads its width
    * when the attacker faces 1, so that constructor branch must have run.
    */
   public EffectConnect shieldEffect;
   public short damage;
   /**
    * Chooses the shape of the attack. Variants 0 and 2 strike the target, and 2 adds a shield.
    * Variant 1 adds only hit numbers and two timed steps on the target. Variant 3 applies the hit
    * numbers and injury acts to the attacker instead. Variant 4 shows the bin and bullet sprites,
    * and 5 shows the falling-drops effect.
    */
   public byte variant;
   public EffectConnect extraEffect;
   /**
    * True only after addExtraEffect built extraEffect, which happens for actionType 4 or 5.
    * addFrameEffect checks this flag so the extra effect is never used while it is null.
    */
   public boolean hasExtra;

   /**
    * Prepares effect objects and queues acts on the roles; nothing is scheduled on the vectors
    * yet. The dust and the two preset sprites are always created. Everything else depends on
    * facing and variant: a facing other than 0 or 1 builds nothing more, and variant 1 has no case
    * here. Because addHitEffect runs first, a special type 0 target gets its died and reel acts
    * queued ahead of the injured recede act.
    */
   public RoleAttackAction(Vector children, Vector spriteList, Vector frontList, Vector backList, Vector effects, BattleRoleConnect attacker, BattleRoleConnect target, ArchiveReader context, BattleHud stage, byte actionType, byte variant, int extraValue, boolean special, byte skillId, ActionData[] actions, short damage) {
      super(children);
      this.spriteList = spriteList;
      this.frontList = frontList;
      this.backList = backList;
      this.effects = effects;
      this.attacker = attacker;
      this.target = target;
      this.stage = stage;
      this.actionType = actionType;
      this.variant = variant;
      this.extraValue = extraValue;
      this.damage = damage;
      this.special = special;
      this.skillId = skillId;
      this.context = context;
      this.dustEffect = new SmokeEmitter(context);
      this.fengaEffect = new SwordEffect(context, "fenga", 3);
      this.fengbEffect = new FrameSprite(context, "fengb", 2);
      this.actions = actions;
      // Facing 0 queues attacker act 10, the same act playDefaultPose sets. Facing 1 uses act 15,
      // which matches playAltPose.
      if (attacker.getSiteDirect() == 0) {
         attacker.addAct(10);
         switch(variant) {
         case 0:
            if (special && skillId == 7) {
               // The ring sits 4 pixels right of the target's horizontal center for facing 0 and 4
               // pixels left of it for facing 1. For example, x 100 and width 40 give 124 here and
               // 116 in the facing 1 branch.
               this.ringEffect = new SparkEffect(context, target.getX() + (target.getWidth() >> 1) + 4, TextUtil.heightOffset(target, target.getY(), 10));
            }

            this.addHitEffect(target, context);
            target.addAct(target.getInjureRecede());
            this.addExtraEffect(context);
            this.createScript(target, context, (byte)1, this.actions);
            break;
         case 2:
            if (special && skillId == 7) {
               this.ringEffect = new SparkEffect(context, target.getX() + (target.getWidth() >> 1) + 4, TextUtil.heightOffset(target, target.getY(), 10));
            }

            this.addHitEffect(target, context);
            // Only variant 2 creates the shield. start() later positions it and reads its width.
            this.shieldEffect = new FrameSprite(context, "shield1");
            this.addExtraEffect(context);
            this.createScript(target, context, (byte)1, this.actions);
            break;
         case 3:
            // Variant 3 attaches the hit effect to the attacker and queues the injured recede and
            // injured acts on the attacker rather than on the target.
            this.addHitEffect(attacker, context);
            this.flashEffect = new MirrorEffect(context, (byte)1, target.getX() + (target.getWidth() >> 1) - 24, target.getY() + (target.getHeight() >> 1) - 30);
            attacker.addAct(attacker.getInjureRecede());
            attacker.addAct(attacker.getInjure());
            this.addExtraEffect(context);
            this.createScript(target, context, (byte)1, this.actions);
            break;
         case 4:
            this.addExtraEffect(context);
            // Variant 4 creates binEffect, and bulletEffect where actionType allows. start()
            // places both at the target's center.
            this.addBinEffect(context, target);
            this.createScript(target, context, (byte)1, this.actions);
            break;
         case 5:
            // Variant 5 builds only the falling-drops effect. No hit effect, extra effect or
            // script is prepared.
            this.effect = new FallingDropsEffect(target, 6, 5);
            break;
         }
      } else if (attacker.getSiteDirect() == 1) {
         // Mirrors both preset sprites here, so the positions that playAltPose later gives them
         // apply to the turned frames.
         this.fengaEffect.turn = 1;
         this.fengbEffect.setTurn((byte)1);
         attacker.addAct(15);
         switch(variant) {
         case 0:
            if (special && skillId == 7) {
               this.ringEffect = new SparkEffect(context, target.getX() + (target.getWidth() >> 1) - 4, TextUtil.heightOffset(target, target.getY(), 10));
            }

            this.addHitEffect(target, context);
            target.addAct(target.getInjureRecede());
            this.addExtraEffect(context);
            this.createScript(target, context, (byte)1, this.actions);
            break;
         case 2:
            if (special && skillId == 7) {
               this.ringEffect = new SparkEffect(context, target.getX() + (target.getWidth() >> 1) - 4, TextUtil.heightOffset(target, target.getY(), 10));
            }

            this.addHitEffect(target, context);
            this.shieldEffect = new FrameSprite(context, "shield0");
            this.addExtraEffect(context);
            this.createScript(target, context, (byte)1, this.actions);
            break;
         case 3:
            this.addHitEffect(attacker, context);
            this.flashEffect = new MirrorEffect(context, (byte)0, target.getX() + (target.getWidth() >> 1) + 5, target.getY() + (target.getHeight() >> 1) - 13);
            attacker.addAct(attacker.getInjureRecede());
            attacker.addAct(attacker.getInjure());
            this.addExtraEffect(context);
            this.createScript(target, context, (byte)1, this.actions);
            break;
         case 4:
            this.addExtraEffect(context);
            this.addBinEffect(context, target);
            this.createScript(target, context, (byte)1, this.actions);
            break;
         case 5:
            this.effect = new FallingDropsEffect(target, 6, 5);
            break;
         }
      }

   }

   /**
    * Only start() reads skipRepeat, so setting it after the delegated constructor has finished
    * still takes effect.
    */
   public RoleAttackAction(Vector children, Vector spriteList, Vector frontList, Vector backList, Vector effects, BattleRoleConnect attacker, BattleRoleConnect target, ArchiveReader context, BattleHud stage, byte actionType, byte variant, int extraValue, boolean special, byte skillId, ActionData[] actions, short damage, boolean skipRepeat) {
      this(children, spriteList, frontList, backList, effects, attacker, target, context, stage, actionType, variant, extraValue, special, skillId, actions, damage);
      this.skipRepeat = skipRepeat;
   }

   /**
    * Uses a damage of 0 and leaves skipRepeat at its default of false.
    */
   public RoleAttackAction(Vector children, Vector spriteList, Vector frontList, Vector backList, Vector effects, BattleRoleConnect attacker, BattleRoleConnect target, ArchiveReader context, BattleHud stage, byte actionType, byte variant, int extraValue, boolean special, byte skillId, ActionData[] actions) {
      this(children, spriteList, frontList, backList, effects, attacker, target, context, stage, actionType, variant, extraValue, special, skillId, actions, (short)0);
   }

   // Schedules the whole sequence for the attacker's facing and the action variant.
   @Override
   public void start() {
      // Changed only in the facing 1, variant 2 case, where it shifts the shield according to the
      // target's body range.
      int bodyOffset = 0;
      // One random draw between 0 and 1 made for this call. The hit numbers and addFrontEffect
      // both use it, so they agree on the choice.
      int roll = MathUtils.randomInRange(0, 1);
      byte siteDirect = this.attacker.getSiteDirect();
      if (siteDirect == 0) {
         switch(this.variant) {
         case 0: {
            this.addHitEffects(this.target, 6, roll);
            // Timing example: with the ring present, ringDelay is 5, so the frame effect and the
            // injured recede come at 15, the reel at 23, and the return to site and died run at
            // 33. Without the ring these times are 10, 18 and 28.
            int ringDelay = 5;
            if (this.ringEffect == null) {
               ringDelay = 0;
            }

            int frameX = this.target.getX() + (this.target.getWidth() >> 1) + 15;
            int frameY = this.target.getY() + (this.target.getHeight() >> 1) + 10;
            int sortY = TextUtil.heightOffset(this.target, this.target.getY(), 1);
            int hitTime = ringDelay + 10;
            this.addFrameEffect(frameX, frameY, sortY, hitTime);
            this.addRoleStateEffect(this.effects, this.target, hitTime, this.target.getInjureRecede());
            if (this.special) {
               // Type 0 roles get the reel, a return to their site and a final died act. Type 1
               // roles go to stand while the catch effect is reset and removed. Other types get
               // none of these steps.
               if (this.target.getType() == 0) {
                  int reelTime = ringDelay + 18;
                  this.addRoleMoveEffect(this.effects, this.target, reelTime, this.target.getReel());
                  this.addRoleEffectStateDirect(this.effects, this.target, this.hitEffect, reelTime, 1);
                  int dieTime = ringDelay + 28;
                  this.addRoleMoveToPointEffect(this.effects, this.target, dieTime, this.target.getXSite(), this.target.getYSite(), 3, false);
                  this.addDelayedRunEffect(this.effects, this.target, this.hitEffect, this.target.getXSite(), this.target.getYSite(), dieTime, this.diedTime, 0);
               } else if (this.target.getType() == 1) {
                  // ringDelay is advanced in place here, so the stand, reset and removal all
                  // happen at 18 or 23.
                  ringDelay += 18;
                  this.addRoleMoveEffect(this.effects, this.target, ringDelay, this.target.getStand());
                  this.addResetEffect(this.effects, this.frontList, this.standEffect, ringDelay);
                  this.addRemoveWatchEffect(this.effects, this.frontList, this.standEffect, ringDelay);
               }
            } else {
               // Without special, the target returns to stand at a fixed 18, and the ring delay
               // does not shift it.
               this.addRoleStateEffect(this.effects, this.target, 18, this.target.getStand());
            }

            // For facing 0, the dust starts at the target's lower-left corner on the back list
            // from time 2. The facing 1 branch uses the lower-right corner and time 10.
            this.setMotion(this.dustEffect, this.target.getX(), this.target.getY() + this.target.getHeight(), 250, 2);
            this.addSimpleOpEffect(this.effects, this.backList, this.dustEffect, 2);
            this.addRemoveWatchSimple(this.effects, this.backList, this.dustEffect);
            if (this.ringEffect != null) {
               this.addSimpleOpEffect(this.effects, this.frontList, this.ringEffect, 7);
               this.addRemoveWatchEffect(this.effects, this.frontList, this.ringEffect, 7);
            }

            // The attacker's pose steps go onto children, while most hit steps of this case go
            // onto effects.
            this.playDefaultPose();
            this.playScript(this.target);
            // Masking with 255 compares the body as an unsigned byte value. For facing 0, bodies
            // 27 to 34 get an extra attacker bounce unless skipRepeat is set; no facing 1 case
            // adds it.
            if (!this.skipRepeat && (this.attacker.getBody() & 255) >= 27 && (this.attacker.getBody() & 255) <= 34) {
               this.addBounceEffect(this.children, this.attacker, 8, 3, 0, false, 10);
            }
            break;
         }
         case 1:
            this.addHitEffects(this.target, 6, roll);
            // Variant 1 adds a timed step at a point 10 right of and 6 above the target at time 6,
            // and one at the target's own position at 15.
            this.addTimedEffect(this.effects, this.target, 6, this.target.getX() + 10, this.target.getY() - 6);
            this.addTimedEffect(this.effects, this.target, 15, this.target.getX(), this.target.getY());
            this.playDefaultPose();
            if (!this.skipRepeat && (this.attacker.getBody() & 255) >= 27 && (this.attacker.getBody() & 255) <= 34) {
               this.addBounceEffect(this.children, this.attacker, 8, 3, 0, false, 10);
            }
            break;
         case 2: {
            this.addHitEffects(this.target, 6, roll);
            // Uses the same roll as the hit numbers; addFrontEffect inverts it before passing it
            // on.
            this.addFrontEffect(roll);
            int ringOffset;
            if (this.ringEffect != null) {
               ringOffset = 5;
            } else {
               ringOffset = 0;
            }

            // Example: a target height of 60 gives shieldY 14, and the shield goes 15 pixels left
            // of the target's x.
            int shieldY = (this.target.getHeight() >> 1) - 16;
            int frameX = this.target.getX() + (this.target.getWidth() >> 1) + 5;
            int frameY = this.target.getY() + (this.target.getHeight() >> 1);
            int sortY = TextUtil.heightOffset(this.target, this.target.getY(), 10);
            int hitTime = ringOffset + 10;
            this.addFrameEffect(frameX, frameY, sortY, hitTime);
            // The shield's sort y is taken from the target before the shield is placed, so it
            // sorts relative to that role.
            TextUtil.setEffectSortYFromY(this.target, 1, this.shieldEffect);
            int shieldTime = ringOffset + 6;
            // The shield appears, drifts with the target and attaches to it from time 6 (or 11
            // with the ring), then leaves frontList at 14 (or 19).
            this.addRoleDriftEffect(this.effects, this.target, shieldTime, 40, 3, 8, false);
            this.addListOpEffect(this.effects, this.frontList, this.shieldEffect, shieldTime, this.target.getX() - 15, this.target.getY() + shieldY);
            this.addAttachEndEffect(this.effects, this.shieldEffect, this.target, shieldTime, -15, shieldY, 8);
            int shieldEnd = ringOffset + 14;
            this.addRemoveElementEffect(this.effects, this.frontList, this.shieldEffect, shieldEnd);
            if (this.special) {
               if (this.target.getType() == 0) {
                  // The special type 0 steps are collected in their own vector and handed to
                  // effects as one entry, unlike variant 0 where each step goes straight onto
                  // effects. The reel starts at shieldEnd, and the return to site uses hitTime.
                  Vector sequence = new Vector();
                  this.addRoleEffectStateTimed(sequence, this.target, this.hitEffect, shieldEnd, this.target.getReel(), 1);
                  this.addRoleMoveToPointEffect(sequence, this.target, hitTime, this.target.getXSite(), this.target.getYSite(), 3, true);
                  this.addDelayedStateEffect(sequence, this.target, this.hitEffect, this.target.getXSite(), this.target.getYSite(), this.diedTime, 0);
                  this.addEffect(this.effects, sequence);
               } else if (this.target.getType() == 1) {
                  this.addRoleMoveEffect(this.effects, this.target, hitTime, this.target.getStand());
                  this.addResetEffect(this.effects, this.frontList, this.standEffect, hitTime);
                  this.addRemoveWatchEffect(this.effects, this.frontList, this.standEffect, hitTime);
               }
            } else if (this.skillId != 35 && this.skillId != 42) {
               this.addTimedEffect(this.effects, this.target, 16, this.target.getX(), this.target.getY());
            } else {
               this.addTimedEffect(this.effects, this.target, 16, this.target.getXSite(), this.target.getYSite());
            }

            this.setMotion(this.dustEffect, this.target.getX(), this.target.getY() + this.target.getHeight(), 250, 2);
            this.addSimpleOpEffect(this.effects, this.backList, this.dustEffect, 2);
            this.addRemoveWatchSimple(this.effects, this.backList, this.dustEffect);
            if (this.ringEffect != null) {
               this.addSimpleOpEffect(this.effects, this.frontList, this.ringEffect, 7);
               this.addRemoveWatchEffect(this.effects, this.frontList, this.ringEffect, 7);
            }

            this.playDefaultPose();
            this.playScript(this.target);
            if (!this.skipRepeat && (this.attacker.getBody() & 255) >= 27 && (this.attacker.getBody() & 255) <= 34) {
               this.addBounceEffect(this.children, this.attacker, 8, 3, 0, false, 10);
            }
            break;
         }
         case 3: {
            // Variant 3 shows the hit numbers on the attacker at 15, later than the 6 used when
            // the target is struck.
            this.addHitEffects(this.attacker, 15, roll);
            // Flash offsets are taken from the target's size. For example, width 40 and height 60
            // give -4 and 0; the facing 1 formula gives 25 and 17.
            int flashX = (this.target.getWidth() >> 1) - 24;
            int flashY = (this.target.getHeight() >> 1) - 30;
            int frameX = this.attacker.getX() + (this.attacker.getWidth() >> 1) - 10;
            int frameY = this.attacker.getY() + (this.attacker.getHeight() >> 1);
            this.addFrameEffect(frameX, frameY, this.attacker.getY() + this.attacker.getHeight() + 10, 15);
            // These attacker injury steps go onto children, whereas variants 0 and 2 put their
            // target steps onto effects.
            this.addRoleStateEffect(this.children, this.attacker, 15, this.attacker.getInjureRecede());
            this.addRoleMoveEffect(this.children, this.attacker, 23, this.attacker.getInjure());
            if (this.special) {
               if (this.attacker.getType() == 0) {
                  this.addRoleMoveEffect(this.effects, this.attacker, 24, this.attacker.getReel());
                  this.addRoleEffectStateDirect(this.effects, this.attacker, this.hitEffect, 24, 1);
                  this.addRoleMoveToPointEffect(this.effects, this.attacker, 34, this.attacker.getXSite(), this.attacker.getYSite(), 3, false);
                  this.addDelayedRunEffect(this.effects, this.attacker, this.hitEffect, this.attacker.getXSite(), this.attacker.getYSite(), 34, this.diedTime, 0);
               } else if (this.attacker.getType() == 1) {
                  this.addRoleMoveEffect(this.effects, this.attacker, 24, this.attacker.getStand());
                  this.addResetEffect(this.effects, this.frontList, this.standEffect, 24);
                  this.addRemoveWatchEffect(this.effects, this.frontList, this.standEffect, 24);
               }
            }

            // The flash is placed over the target at 6, gets a single step at 15 and is removed
            // from frontList at 23, all on children.
            TextUtil.setEffectSortY(this.target, this.target.getY(), -5, this.flashEffect);
            this.addOpEffect(this.children, this.frontList, this.flashEffect, 6, this.target.getX() + flashX, this.target.getY() + flashY);
            this.addOpSingleEffect(this.children, this.flashEffect, 15, 1);
            this.addRemoveElementEffect(this.children, this.frontList, this.flashEffect, 23);
            // In variant 3 the dust goes onto frontList rather than backList, near the attacker,
            // from time 11.
            this.setMotion(this.dustEffect, TextUtil.widthOffset(this.attacker, this.attacker.getX(), -10), TextUtil.heightOffset(this.attacker, this.attacker.getY(), -10), 330, 4);
            this.addSimpleOpEffect(this.effects, this.frontList, this.dustEffect, 11);
            this.addRemoveWatchSimple(this.effects, this.frontList, this.dustEffect);
            this.playDefaultPose();
            this.playScript(this.target);
            if (!this.skipRepeat && (this.attacker.getBody() & 255) >= 27 && (this.attacker.getBody() & 255) <= 34) {
               this.addBounceEffect(this.children, this.attacker, 8, 3, 0, false, 10);
            }
            break;
         }
         case 4:
            this.playDefaultPose();
            // The bin is placed at the target's center at time 10 and watched for removal from
            // backList.
            this.addOpEffect(this.effects, this.backList, this.binEffect, 10, this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() + (this.target.getHeight() >> 1));
            this.addRemoveWatchEffect(this.effects, this.backList, this.binEffect, 10);
            // An extraValue of 0 skips the bullet number. Otherwise the number is placed 7 pixels
            // above the bin's point.
            if (this.extraValue != 0) {
               this.addOpEffect(this.effects, this.backList, this.bulletEffect, 10, this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() + (this.target.getHeight() >> 1) - 7);
               this.addRemoveWatchSimple(this.effects, this.backList, this.bulletEffect);
            }

            this.playScript(this.target);
            if (!this.skipRepeat && (this.attacker.getBody() & 255) >= 27 && (this.attacker.getBody() & 255) <= 34) {
               this.addBounceEffect(this.children, this.attacker, 8, 3, 0, false, 10);
            }
            break;
         case 5:
            this.addHitEffects(this.target, 6, roll);
            // The falling-drops effect is put on effects and frontList immediately, without a
            // delay step, and then watched for removal.
            this.effects.addElement(this.effect);
            this.frontList.addElement(this.effect);
            this.addRemoveWatchSimple(this.effects, this.frontList, this.effect);
            this.playDefaultPose();
            if (!this.skipRepeat && (this.attacker.getBody() & 255) >= 27 && (this.attacker.getBody() & 255) <= 34) {
               this.addBounceEffect(this.children, this.attacker, 8, 3, 0, false, 10);
            }
            break;
         }
      } else if (this.attacker.getSiteDirect() == 1) {
         switch(this.variant) {
         case 0: {
            // Facing 1 repeats the facing 0 steps with mirrored offsets and no attacker bounce.
            // The frame effect sits 10 left of and 3 above the center, and the dust starts at 10
            // instead of 2.
            this.addHitEffects(this.target, 6, roll);
            int ringOffset;
            if (this.ringEffect != null) {
               ringOffset = 5;
            } else {
               ringOffset = 0;
            }

            int frameX = this.target.getX() + (this.target.getWidth() >> 1) - 10;
            int frameY = this.target.getY() + (this.target.getHeight() >> 1) - 3;
            int sortY = TextUtil.heightOffset(this.target, this.target.getY(), 10);
            int hitTime = ringOffset + 10;
            this.addFrameEffect(frameX, frameY, sortY, hitTime);
            this.addRoleStateEffect(this.effects, this.target, hitTime, this.target.getInjureRecede());
            if (this.special) {
               if (this.target.getType() == 0) {
                  int reelTime = ringOffset + 18;
                  this.addRoleMoveEffect(this.effects, this.target, reelTime, this.target.getReel());
                  this.addRoleEffectStateDirect(this.effects, this.target, this.hitEffect, reelTime, 1);
                  int dieTime = ringOffset + 28;
                  this.addRoleMoveToPointEffect(this.effects, this.target, dieTime, this.target.getXSite(), this.target.getYSite(), 3, false);
                  this.addDelayedRunEffect(this.effects, this.target, this.hitEffect, this.target.getXSite(), this.target.getYSite(), dieTime, this.diedTime, 0);
               } else if (this.target.getType() == 1) {
                  ringOffset += 18;
                  this.addRoleMoveEffect(this.effects, this.target, ringOffset, this.target.getStand());
                  this.addResetEffect(this.effects, this.frontList, this.standEffect, ringOffset);
                  this.addRemoveWatchEffect(this.effects, this.frontList, this.standEffect, ringOffset);
               }
            } else {
               this.addRoleStateEffect(this.effects, this.target, 18, this.target.getStand());
            }

            this.setMotion(this.dustEffect, this.target.getX() + this.target.getWidth(), this.target.getY() + this.target.getHeight(), 310, 2);
            this.addSimpleOpEffect(this.effects, this.backList, this.dustEffect, 10);
            this.addRemoveWatchSimple(this.effects, this.backList, this.dustEffect);
            if (this.ringEffect != null) {
               this.addSimpleOpEffect(this.effects, this.frontList, this.ringEffect, 7);
               this.addRemoveWatchEffect(this.effects, this.frontList, this.ringEffect, 7);
            }

            this.playAltPose();
            this.playScript(this.target);
            break;
         }
         case 1:
            this.addHitEffects(this.target, 6, roll);
            this.addTimedEffect(this.effects, this.target, 6, this.target.getX() + 10, this.target.getY() - 6);
            this.addTimedEffect(this.effects, this.target, 15, this.target.getX(), this.target.getY());
            this.playAltPose();
            break;
         case 2: {
            this.addHitEffects(this.target, 6, roll);
            this.addFrontEffect(roll);
            int ringOffset;
            if (this.ringEffect != null) {
               ringOffset = 5;
            } else {
               ringOffset = 0;
            }

            // Target bodies 15 to 18 add 5 to the shield's y offset, 23 to 26 subtract 8, and 35
            // to 58 add 12. Any other body keeps 0.
            if (this.target.getBody() >= 15 && this.target.getBody() <= 18) {
               bodyOffset = 5;
            } else if (this.target.getBody() >= 23 && this.target.getBody() <= 26) {
               bodyOffset = -8;
            } else if (this.target.getBody() >= 35 && this.target.getBody() <= 58) {
               bodyOffset = 12;
            }

            // Example: a target width of 40 and a shield width of 30 give shieldX 22. A height of
            // 60 gives shieldY 16 plus bodyOffset.
            int shieldX = this.target.getWidth() - this.shieldEffect.getWidth() + 12;
            int shieldY = (this.target.getHeight() >> 1) - 14 + bodyOffset;
            int frameX = this.target.getX() + (this.target.getWidth() >> 1);
            int frameY = this.target.getY() + (this.target.getHeight() >> 1);
            int sortY = TextUtil.heightOffset(this.target, this.target.getY(), 10);
            int hitTime = ringOffset + 10;
            this.addFrameEffect(frameX, frameY, sortY, hitTime);
            TextUtil.setEffectSortY(this.target, this.target.getY(), 1, this.shieldEffect);
            int shieldTime = ringOffset + 6;
            // Same drift timing as facing 0, but passes 220 instead of 40.
            this.addRoleDriftEffect(this.effects, this.target, shieldTime, 220, 3, 8, false);
            this.addListOpEffect(this.effects, this.frontList, this.shieldEffect, shieldTime, this.target.getX() + shieldX, this.target.getY() + shieldY);
            this.addAttachEndEffect(this.effects, this.shieldEffect, this.target, shieldTime, shieldX, shieldY, 8);
            int shieldEnd = ringOffset + 14;
            this.addRemoveElementEffect(this.effects, this.frontList, this.shieldEffect, shieldEnd);
            if (this.special) {
               if (this.target.getType() == 0) {
                  Vector sequence = new Vector();
                  this.addRoleEffectStateTimed(sequence, this.target, this.hitEffect, shieldEnd, this.target.getReel(), 1);
                  this.addRoleMoveToPointEffect(sequence, this.target, hitTime, this.target.getXSite(), this.target.getYSite(), 3, true);
                  this.addDelayedStateEffect(sequence, this.target, this.hitEffect, this.target.getXSite(), this.target.getYSite(), this.diedTime, 0);
                  this.addEffect(this.effects, sequence);
               } else if (this.target.getType() == 1) {
                  this.addRoleMoveEffect(this.effects, this.target, hitTime, this.target.getStand());
                  this.addResetEffect(this.effects, this.frontList, this.standEffect, hitTime);
                  this.addRemoveWatchEffect(this.effects, this.frontList, this.standEffect, hitTime);
               }
            } else if (this.skillId != 35 && this.skillId != 42) {
               this.addTimedEffect(this.effects, this.target, 16, this.target.getX(), this.target.getY());
            } else {
               this.addTimedEffect(this.effects, this.target, 16, this.target.getXSite(), this.target.getYSite());
            }

            this.setMotion(this.dustEffect, this.target.getX() + this.target.getWidth(), this.target.getY() + this.target.getHeight(), 310, 2);
            this.addSimpleOpEffect(this.effects, this.backList, this.dustEffect, 10);
            this.addRemoveWatchSimple(this.effects, this.backList, this.dustEffect);
            if (this.ringEffect != null) {
               this.addSimpleOpEffect(this.effects, this.frontList, this.ringEffect, 7);
               this.addRemoveWatchEffect(this.effects, this.frontList, this.ringEffect, 7);
            }

            this.playAltPose();
            this.playScript(this.target);
            break;
         }
         case 3: {
            // Mirror of the facing 0 variant 3 case. The flash uses the offsets of the facing 1
            // constructor branch, and the dust starts at the attacker's lower-left corner.
            this.addHitEffects(this.attacker, 15, roll);
            int flashX = (this.target.getWidth() >> 1) + 5;
            int flashY = (this.target.getHeight() >> 1) - 13;
            int frameX = this.attacker.getX() + (this.attacker.getWidth() >> 1) + 10;
            int frameY = this.attacker.getY() + (this.attacker.getHeight() >> 1) + 10;
            this.addFrameEffect(frameX, frameY, this.attacker.getY() + this.attacker.getHeight() + 10, 15);
            this.addRoleStateEffect(this.children, this.attacker, 15, this.attacker.getInjureRecede());
            this.addRoleMoveEffect(this.children, this.attacker, 23, this.attacker.getInjure());
            if (this.special) {
               if (this.attacker.getType() == 0) {
                  this.addRoleMoveEffect(this.effects, this.attacker, 24, this.attacker.getReel());
                  this.addRoleEffectStateDirect(this.effects, this.attacker, this.hitEffect, 24, 1);
                  this.addRoleMoveToPointEffect(this.effects, this.attacker, 34, this.attacker.getXSite(), this.attacker.getYSite(), 3, false);
                  this.addDelayedRunEffect(this.effects, this.attacker, this.hitEffect, this.attacker.getXSite(), this.attacker.getYSite(), 34, this.diedTime, 0);
               } else if (this.attacker.getType() == 1) {
                  this.addRoleMoveEffect(this.effects, this.attacker, 24, this.attacker.getStand());
                  this.addResetEffect(this.effects, this.frontList, this.standEffect, 24);
                  this.addRemoveWatchEffect(this.effects, this.frontList, this.standEffect, 24);
               }
            }

            TextUtil.setEffectSortY(this.target, this.target.getY(), 5, this.flashEffect);
            this.addOpEffect(this.children, this.frontList, this.flashEffect, 6, this.target.getX() + flashX, this.target.getY() + flashY);
            this.addOpSingleEffect(this.children, this.flashEffect, 15, 1);
            this.addRemoveElementEffect(this.children, this.frontList, this.flashEffect, 23);
            this.setMotion(this.dustEffect, this.attacker.getX(), this.attacker.getY() + this.attacker.getHeight(), 230, 4);
            this.addSimpleOpEffect(this.effects, this.frontList, this.dustEffect, 11);
            this.addRemoveWatchSimple(this.effects, this.frontList, this.dustEffect);
            this.playAltPose();
            this.playScript(this.target);
            break;
         }
         case 4:
            this.playAltPose();
            this.addOpEffect(this.effects, this.backList, this.binEffect, 10, this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() + (this.target.getHeight() >> 1));
            this.addRemoveWatchEffect(this.effects, this.backList, this.binEffect, 10);
            if (this.extraValue != 0) {
               this.addOpEffect(this.effects, this.backList, this.bulletEffect, 10, this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() + (this.target.getHeight() >> 1) - 7);
               this.addRemoveWatchSimple(this.effects, this.backList, this.bulletEffect);
            }

            this.playScript(this.target);
            break;
         case 5:
            this.addHitEffects(this.target, 6, roll);
            this.effects.addElement(this.effect);
            this.frontList.addElement(this.effect);
            this.addRemoveWatchSimple(this.effects, this.frontList, this.effect);
            this.playAltPose();
            break;
         }
      }
   }

   /**
    * Sets attacker act 10 and schedules both preset sprites on backList through children.
    * fengaEffect appears at 2, moves to new frames and spots at 6 and 10, and leaves at 14.
    * fengbEffect appears at 6, moves at 9 and 12, and leaves at 15.
    */
   public final void playDefaultPose() {
      int bodyOffset;
      // Bodies 35 to 38 shift fengaEffect's spots by 10, and bodies 39 to 46 by 20; others get 0.
      // For example, attacker x 100 with body 40 puts the first spot at 100 - 20 + 20 = 100.
      if (this.attacker.getBody() >= 35 && this.attacker.getBody() <= 38) {
         bodyOffset = 10;
      } else if (this.attacker.getBody() >= 39 && this.attacker.getBody() <= 42 || this.attacker.getBody() >= 43 && this.attacker.getBody() <= 46) {
         bodyOffset = 20;
      } else {
         bodyOffset = 0;
      }

      this.attacker.setAct(10);
      this.addListOpEffect(this.children, this.backList, this.fengaEffect, 2, this.attacker.getX() - 20 + bodyOffset, this.attacker.getY() - 22);
      this.addOpFullEffect(this.children, this.fengaEffect, 6, 1, TextUtil.xPlusOffset(this.attacker, 10, bodyOffset), this.attacker.getY() - 6);
      this.addOpFullEffect(this.children, this.fengaEffect, 10, 2, TextUtil.xPlusOffset(this.attacker, 24, bodyOffset), this.attacker.getY() + 7);
      this.addRemoveElementEffect(this.children, this.backList, this.fengaEffect, 14);
      this.addListOpEffectFull(this.children, this.backList, this.fengbEffect, 6, 1, this.attacker.getX() + 26, this.attacker.getY() - 13);
      this.addOpFullEffect(this.children, this.fengbEffect, 9, 0, this.attacker.getX() + 26, this.attacker.getY() - 9);
      this.addOpFullEffect(this.children, this.fengbEffect, 12, 1, this.attacker.getX() + 31, this.attacker.getY() + 11);
      this.addRemoveElementEffect(this.children, this.backList, this.fengbEffect, 15);
   }

   /**
    * Counterpart for facing 1: sets act 15 and uses the same times, with fixed offsets mostly to
    * the attacker's left. No body offset is applied.
    */
   public final void playAltPose() {
      this.attacker.setAct(15);
      this.addListOpEffect(this.children, this.backList, this.fengaEffect, 2, this.attacker.getX() - 9, this.attacker.getY() - 25);
      this.addOpFullEffect(this.children, this.fengaEffect, 6, 1, this.attacker.getX() - 23, this.attacker.getY() - 24);
      this.addOpFullEffect(this.children, this.fengaEffect, 10, 2, this.attacker.getX() - 22, this.attacker.getY() - 7);
      this.addRemoveElementEffect(this.children, this.backList, this.fengaEffect, 14);
      this.addListOpEffectFull(this.children, this.backList, this.fengbEffect, 6, 1, this.attacker.getX() - 28, this.attacker.getY() - 27);
      this.addOpFullEffect(this.children, this.fengbEffect, 9, 0, this.attacker.getX() - 32, this.attacker.getY() - 30);
      this.addOpFullEffect(this.children, this.fengbEffect, 12, 1, this.attacker.getX() - 33, this.attacker.getY() - 12);
      this.addRemoveElementEffect(this.children, this.backList, this.fengbEffect, 15);
   }

   /**
    * The bin is anchored at the role's center. The bullet number gets the point 7 pixels above
    * that center and a second y 10 pixels above the role's top. For actionType 2, 3 or any other
    * code, bulletEffect is left unchanged.
    */
   public final void addBinEffect(ArchiveReader context, BattleRoleConnect role) {
      this.binEffect = new FrameSprite(context, "bin", 6, 2);
      this.binEffect.setAnchor(3);
      this.binEffect.setX(role.getX() + (role.getWidth() >> 1));
      this.binEffect.setY(role.getY() + (role.getHeight() >> 1));
      switch(this.actionType) {
      case 0:
      case 1:
      case 6:
         this.bulletEffect = new app.effect.DamageNumber(context, this.extraValue, role.getX() + (role.getWidth() >> 1), role.getY() + (role.getHeight() >> 1) - 7, role.getY() - 10, role, (byte)0, 1);
         break;
      case 4:
      case 5:
         this.bulletEffect = new app.effect.DamageNumber(context, this.extraValue, role.getX() + (role.getWidth() >> 1), role.getY() + (role.getHeight() >> 1) - 7, role.getY() - 10, role, (byte)1, 2);
         break;
      }

   }

   /**
    * Only actionType 4 and 5 build the ball effect and set hasExtra. No other code touches either
    * field.
    */
   public final void addExtraEffect(ArchiveReader context) {
      switch(this.actionType) {
      case 4:
      case 5:
         this.extraEffect = new BallEffect(context);
         this.hasExtra = true;
      }
   }

   /**
    * Does nothing unless special is set. A type 0 role gets a bird flock offset from its middle,
    * has getDied() stored in diedTime, and has its died act queued before its reel act. A type 1
    * role gets the catch effect built with the sprite and front lists.
    */
   public final void addHitEffect(BattleRoleConnect role, ArchiveReader context) {
      if (this.special) {
         if (role.getType() == 0) {
            this.hitEffect = new BirdFlock(context, role, (role.getWidth() >> 1) + 1, -3);
            role.addAct(this.diedTime = role.getDied());
            role.addAct(role.getReel());
         } else if (role.getType() == 1) {
            this.standEffect = new CatchEffect(context, this.spriteList, this.frontList, role, 100, 100, 100);
         }
      }

   }

   /**
    * For the paired cases, the mode passed on equals actionType. actionType 2 uses a simple effect
    * with mode 2 and no value. 3, 6 and any other code add no hit effect at all.
    */
   public final void addHitEffects(BattleRoleConnect role, int time, int roll) {
      switch(this.actionType) {
      case 0:
         // the drawn value is not used
         MathUtils.randomInRange(0, 1);
         this.addSkillDamagePairEffect(this.effects, this.stage, time, this.extraValue, role.getX() + (role.getWidth() >> 1), role.getY() + (role.getHeight() >> 1), roll, 0, role, this.damage);
         break;
      case 1:
         MathUtils.randomInRange(0, 1);
         this.addSkillDamagePairEffect(this.effects, this.stage, time, this.extraValue, role.getX() + (role.getWidth() >> 1), role.getY() + (role.getHeight() >> 1), roll, 1, role, this.damage);
         break;
      case 2:
         this.addSkillDamageSimpleEffect(this.effects, this.stage, time, role.getX() + (role.getWidth() >> 1), role.getY() + (role.getHeight() >> 1), roll, 2);
         break;
      case 4:
         MathUtils.randomInRange(0, 1);
         this.addSkillDamagePairEffect(this.effects, this.stage, time, this.extraValue, role.getX() + (role.getWidth() >> 1), role.getY() + (role.getHeight() >> 1), roll, 4, role, this.damage);
         break;
      case 5:
         MathUtils.randomInRange(0, 1);
         this.addSkillDamagePairEffect(this.effects, this.stage, time, this.extraValue, role.getX() + (role.getWidth() >> 1), role.getY() + (role.getHeight() >> 1), roll, 5, role, this.damage);
         break;
      }

   }

   /**
    * Passes 1 when roll is 0 and 0 otherwise, so the front effect always takes the opposite of the
    * hit numbers' roll. It always uses time 6, mode 3 and the target's center.
    */
   public final void addFrontEffect(int roll) {
      if (roll == 0) {
         this.addSkillDamageSimpleEffect(this.effects, this.stage, 6, this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() + (this.target.getHeight() >> 1), 1, 3);
      } else {
         this.addSkillDamageSimpleEffect(this.effects, this.stage, 6, this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() + (this.target.getHeight() >> 1), 0, 3);
      }

   }

   /**
    * Without hasExtra this does nothing, so the frame positions computed in start() only matter
    * for actionType 4 and 5.
    */
   public final void addFrameEffect(int x, int y, int sortY, int time) {
      if (this.hasExtra) {
         this.extraEffect.setSortY(sortY);
         this.addOpEffect(this.effects, this.frontList, this.extraEffect, time, x, y);
         this.addRemoveWatchSimple(this.effects, this.frontList, this.extraEffect);
      }

   }

   /**
    * actions must be non-null because its length is read. An empty array leaves script null, and
    * playScript then skips everything.
    */
   public final void createScript(BattleRoleConnect role, ArchiveReader context, byte mode, ActionData[] actions) {
      if (actions.length != 0) {
         this.script = new EffectList(role, context, mode, actions);
      }
   }

   /**
    * Replays the script's effects one after another. The first handled effect starts at a fixed
    * time or after fengaEffect; each later one waits on the previous effect using that effect's
    * timing byte. Each entry's skillType picks how it is placed and whether hit numbers follow.
    * The vectors, drawing list and struck role used depend on variant and pickRole.
    */
   public final void playScript(BattleRoleConnect role) {
      if (this.script != null && !this.script.effects.isEmpty()) {
         // times[i] holds the timing of effect i. The loop reads it as times[index - 1] so that
         // each effect waits for the one before it.
         byte[] times = this.script.effectTiming;
         if (this.attacker.getSiteDirect() == 0) {
            // Moves the attacker to act 9 (facing 0) or 14 (facing 1) at time 13 before the script
            // effects run.
            this.addRoleMoveEffect(this.effects, this.attacker, 13, 9);
         } else if (this.attacker.getSiteDirect() == 1) {
            this.addRoleMoveEffect(this.effects, this.attacker, 13, 14);
         }

         // count counts only the entries with a handled skillType and sets the fixed start time
         // count * 8 + 8. previous is updated after every entry.
         EffectConnect previous = null;
         byte count = 0;
         for(int index = 0; index < this.script.effects.size(); ++index) {
            EffectConnect current = (EffectConnect)this.script.effects.elementAt(index);
            if (this.actions[index].skillType == 9) {
               if (previous == null) {
                  // For skill type 9, the first effect waits on fengaEffect with timing 1 rather
                  // than on a previous script effect.
                  this.addFrameWaitEffect(this.effects, this.backList, this.fengaEffect, (byte)1, current, this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() + (this.target.getHeight() >> 1));
               } else {
                  this.addFrameWaitEffect(this.effects, this.backList, previous, times[index - 1], current, this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() + (this.target.getHeight() >> 1));
               }

               this.addRemoveWatchSimple(this.effects, this.backList, current);
               // In variant 3 the script hit lands on the attacker, matching the constructor's
               // handling of that variant.
               if (this.variant == 3) {
                  this.script.addHitEffect(this.attacker, this.actions[index].value, current, 2, this.effects, this.stage, this, 0);
               } else {
                  this.script.addHitEffect(this.target, this.actions[index].value, current, 2, this.effects, this.stage, this, 0);
               }

               ++count;
            } else if (this.actions[index].skillType == 3) {
               boolean flag = this.actions[index].flag;
               SkillBurst burst = new SkillBurst(flag);
               if (previous != null) {
                  byte previousTime = times[index - 1];
               }

               // Variants 3 and 4 play the burst from the attacker; all others play it from the
               // role passed in.
               if (this.variant != 3 && this.variant != 4) {
                  burst.play(this.effects, this.backList, role, current, count, this, this.stage, this.variant, this.pickRole(index, 0), this.special);
               } else {
                  burst.play(this.effects, this.backList, this.attacker, current, count, this, this.stage, this.variant, this.pickRole(index, 0), this.special);
               }

               if (this.variant == 3) {
                  this.script.addHitEffect(this.attacker, this.actions[index].value, current, 2, this.effects, this.stage, this, 0);
               } else {
                  this.script.addHitEffect(this.target, this.actions[index].value, current, 2, this.effects, this.stage, this, 0);
               }

               ++count;
            } else if (this.actions[index].skillType == 7) {
               if (previous == null) {
                  // Timing example: the first script effect starts at 8 if nothing was handled
                  // before it; after two handled entries it would start at 24.
                  this.addListOpFullByte(this.effects, this.backList, current, count * 8 + 8, this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() + (this.target.getHeight() >> 1), (byte)0);
               } else {
                  this.addFrameWaitEffect(this.effects, this.backList, previous, times[index - 1], current, this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() + (this.target.getHeight() >> 1));
               }

               this.addRemoveWatchSimple(this.effects, this.backList, current);
               if (this.variant == 3) {
                  this.script.addHitEffect(this.attacker, this.actions[index].value, current, 2, this.effects, this.stage, this, 0);
               } else {
                  this.script.addHitEffect(this.target, this.actions[index].value, current, 2, this.effects, this.stage, this, 0);
               }

               ++count;
            } else if (this.actions[index].skillType == 10) {
               int startX;
               int startY;
               // For skill type 10, a target facing 1 starts the effect 35 right of and 10 below
               // its center. Facing 0 uses the center itself, and any other facing uses 0, 0.
               if (this.target.getSiteDirect() == 0) {
                  startX = this.target.getX() + (this.target.getWidth() >> 1);
                  startY = this.target.getY() + (this.target.getHeight() >> 1);
               } else if (this.target.getSiteDirect() == 1) {
                  startX = this.target.getX() + (this.target.getWidth() >> 1) + 35;
                  startY = this.target.getY() + (this.target.getHeight() >> 1) + 10;
               } else {
                  startX = 0;
                  startY = 0;
               }

               if (previous == null) {
                  this.addListOpFullByte(this.effects, this.backList, current, count * 8 + 8, startX, startY, (byte)0);
               } else {
                  this.addFrameWaitEffect(this.effects, this.backList, previous, times[index - 1], current, startX, startY);
               }

               this.addRemoveWatchSimple(this.effects, this.backList, current);
               // A value of 0 or less adds no delayed hit number. A positive value places one at
               // the struck role's center with a fresh random draw.
               if (this.actions[index].value > 0) {
                  if (this.variant == 3) {
                     this.addEffectEndDelay(this.effects, current, (byte)0, this.stage, this.actions[index].value, this.attacker.getX() + (this.attacker.getWidth() >> 1), this.attacker.getY() + (this.attacker.getHeight() >> 1), MathUtils.randomInRange(0, 1), 0, this.attacker);
                  } else {
                     this.addEffectEndDelay(this.effects, current, (byte)0, this.stage, this.actions[index].value, this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() + (this.target.getHeight() >> 1), MathUtils.randomInRange(0, 1), 0, this.target);
                  }
               }

               ++count;
            } else if (this.actions[index].skillType == 4) {
               boolean flag = this.actions[index].flag;
               SkillSlash slash = new SkillSlash(flag);
               byte previousTime;
               if (previous != null) {
                  previousTime = times[index - 1];
               } else {
                  previousTime = 0;
               }

               // Slash and pulse are scheduled on children, while burst and spark go onto effects.
               if (this.variant != 3 && this.variant != 4) {
                  slash.play(this.children, this.backList, this.target, current, previous, count, this, this.stage, previousTime, this.variant, this.pickRole(index, 0), this.special);
               } else {
                  slash.play(this.children, this.backList, this.attacker, current, previous, count, this, this.stage, previousTime, this.variant, this.pickRole(index, 0), this.special);
               }

               ++count;
            } else if (this.actions[index].skillType == 5) {
               boolean flag = this.actions[index].flag;
               SkillPulse pulse = new SkillPulse(flag);
               byte previousTime;
               if (previous != null) {
                  previousTime = times[index - 1];
               } else {
                  previousTime = 0;
               }

               if (this.variant != 3 && this.variant != 4) {
                  pulse.play(this.children, this.backList, this.target, current, previous, count, this, this.stage, previousTime, this.variant, this.pickRole(index, 0), this.special);
               } else {
                  pulse.play(this.children, this.backList, this.attacker, current, previous, count, this, this.stage, previousTime, this.variant, this.pickRole(index, 0), this.special);
               }

               ++count;
            } else if (this.actions[index].skillType == 6) {
               boolean flag = this.actions[index].flag;
               SkillSpark spark = new SkillSpark(flag);
               byte previousTime;
               if (previous != null) {
                  previousTime = times[index - 1];
               } else {
                  previousTime = 0;
               }

               if (this.variant != 3 && this.variant != 4) {
                  spark.play(this.effects, this.backList, current, previous, count, this, this.stage, previousTime, this.variant, this.pickRole(index, 0));
               } else {
                  spark.play(this.effects, this.backList, current, previous, count, this, this.stage, previousTime, this.variant, this.pickRole(index, 0));
               }

               ++count;
            } else if (this.actions[index].skillType == 11) {
               // Skill type 11 builds a number and a lixing effect over the attacker only when the
               // value is positive. Otherwise hitNumber stays null and is never scheduled.
               app.battle.effect2.DamageNumber hitNumber;
               if (this.actions[index].value > 0) {
                  hitNumber = new app.battle.effect2.DamageNumber(this.context, this.actions[index].value, this.attacker.getX() + (this.attacker.getWidth() >> 1), this.attacker.getY() + (role.getHeight() >> 1) - 7, this.attacker.getY() - 10, this.attacker, (byte)1, 2, 3);
                  LixingEffect lixing = new LixingEffect(this.children, this.frontList, this.context, this.attacker.getX() + (this.attacker.getWidth() >> 1), this.attacker.getY() + this.attacker.getHeight(), this.attacker.getY() - 3, -80, -20, 70, (byte)0);
                  this.children.addElement(lixing);
               } else {
                  hitNumber = null;
               }

               // The effect is offset from the target's center by (-8, -6) when the attacker faces
               // 1 and by (8, 8) otherwise.
               int offsetX;
               if (this.attacker.getSiteDirect() == 1) {
                  offsetX = -8;
               } else {
                  offsetX = 8;
               }

               int offsetY;
               if (this.attacker.getSiteDirect() == 1) {
                  offsetY = -6;
               } else {
                  offsetY = 8;
               }

               if (previous == null) {
                  this.addFrameWaitEffect(this.children, this.backList, this.fengaEffect, (byte)2, current, this.target.getX() + (this.target.getWidth() >> 1) + offsetX, this.target.getY() + (this.target.getHeight() >> 1) + offsetY);
               } else {
                  this.addFrameWaitEffect(this.children, this.backList, previous, times[index - 1], current, this.target.getX() + (this.target.getWidth() >> 1) + offsetX, this.target.getY() + (this.target.getHeight() >> 1) + offsetY);
               }

               this.addRemoveWatchSimple(this.children, this.backList, current);
               if (this.actions[index].value > 0) {
                  this.addEndDelayEffect(this.children, this.backList, current, hitNumber, 5, this.attacker.getX() + (this.attacker.getWidth() >> 1), this.attacker.getY() + (this.attacker.getHeight() >> 1) - 7);
                  this.addRemoveWatchSimple(this.children, this.backList, hitNumber);
               }

               ++count;
            } else if (this.actions[index].skillType == 2) {
               boolean flag = this.actions[index].flag;
               (new SkillBarrage(flag)).play(this.effects, this.backList, this.children, this.context, this.target, (byte)10, this, this.stage, this.variant, this.pickRole(index, 2), this.actions[index].value);
               ++count;
            } else if (this.actions[index].skillType == 8) {
               // Skill type 8 requires the script effect at this index to be an IceEffect, or the
               // cast throws.
               IceEffect ice = (IceEffect)current;
               ice.limitY = this.target.getY() + (this.target.getHeight() >> 1);
               if (this.target.getSiteDirect() == 0) {
                  ice.x = this.target.getX() + (this.target.getWidth() >> 1) - 6;
               } else {
                  ice.x = this.target.getX() + (this.target.getWidth() >> 1) + 6;
               }

               // The ice effect is placed 6 pixels either side of the target's center depending on
               // the target's facing. It starts 70 above the role's top and is limited at the
               // target's vertical center, and reset() is called after these fields change.
               ice.y = role.getY() - 70;
               ice.reset();
               if (previous == null) {
                  this.addListOpFullByte(this.effects, this.backList, current, count * 8 + 8, this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() - 70, (byte)0);
               } else {
                  this.addEndDelayEffect(this.effects, this.backList, previous, current, times[index - 1], this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() - 70);
               }

               this.addRemoveWatchSimple(this.effects, this.backList, current);
               if (this.actions[index].value > 0) {
                  if (this.variant == 3) {
                     this.addEffectEndDelay(this.effects, current, (byte)0, this.stage, this.actions[index].value, this.attacker.getX() + (this.attacker.getWidth() >> 1), this.attacker.getY() + (this.attacker.getHeight() >> 1), MathUtils.randomInRange(0, 1), 0, this.attacker);
                  } else {
                     this.addEffectEndDelay(this.effects, current, (byte)0, this.stage, this.actions[index].value, this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() + (this.target.getHeight() >> 1), MathUtils.randomInRange(0, 1), 0, this.target);
                  }
               }

               ++count;
            } else if (this.actions[index].skillType == 1) {
               // Works like skill type 11, but its number also receives the target, and the lixing
               // effect gets zero motion values.
               app.battle.effect2.DamageNumber hitNumber;
               if (this.actions[index].value > 0) {
                  hitNumber = new app.battle.effect2.DamageNumber(this.context, this.actions[index].value, this.attacker.getX() + (this.attacker.getWidth() >> 1), this.attacker.getY() + (role.getHeight() >> 1) - 7, this.attacker.getY() - 10, this.attacker, this.target, (byte)2, 1, 3);
                  LixingEffect lixing = new LixingEffect(this.children, this.frontList, this.context, this.attacker.getX() + (this.attacker.getWidth() >> 1), this.attacker.getY() + this.attacker.getHeight(), this.attacker.getY() - 3, 0, 0, 0, (byte)0);
                  this.children.addElement(lixing);
               } else {
                  hitNumber = null;
               }

               int offsetX;
               if (this.attacker.getSiteDirect() == 1) {
                  offsetX = -8;
               } else {
                  offsetX = 8;
               }

               int offsetY;
               if (this.attacker.getSiteDirect() == 1) {
                  offsetY = -6;
               } else {
                  offsetY = 8;
               }

               if (previous == null) {
                  this.addFrameWaitEffect(this.children, this.backList, this.fengaEffect, (byte)2, current, this.target.getX() + (this.target.getWidth() >> 1) + offsetX, this.target.getY() + (this.target.getHeight() >> 1) + offsetY);
               } else {
                  this.addFrameWaitEffect(this.children, this.backList, previous, times[index - 1], current, this.target.getX() + (this.target.getWidth() >> 1) + offsetX, this.target.getY() + (this.target.getHeight() >> 1) + offsetY);
               }

               this.addRemoveWatchSimple(this.children, this.backList, current);
               if (this.actions[index].value > 0) {
                  this.addEndDelayEffect(this.children, this.backList, current, hitNumber, 5, this.attacker.getX() + (this.attacker.getWidth() >> 1), this.attacker.getY() + (this.attacker.getHeight() >> 1) - 7);
                  this.addRemoveWatchSimple(this.children, this.backList, hitNumber);
               }

               ++count;
            }

            // previous advances even for an unhandled skillType, so the next effect waits on that
            // entry's effect.
            previous = current;
         }

      }
   }

   /**
    * For level 0 outside variant 3, mode 2 returns the attacker and other modes return the target;
    * level 1 swaps the two. Variant 3 reverses the whole table. For example, variant 3, level 0,
    * mode 0 returns the attacker.
    */
   public final BattleRoleConnect pickRole(int index, int mode) {
      if (this.variant == 3) {
         if (this.actions[index].level == 0) {
            if (mode == 2) {
               return this.target;
            }

            return this.attacker;
         }

         if (this.actions[index].level == 1) {
            if (mode == 2) {
               return this.attacker;
            }

            return this.target;
         }
      } else {
         if (this.actions[index].level == 0) {
            if (mode == 2) {
               return this.attacker;
            }

            return this.target;
         }

         if (this.actions[index].level == 1) {
            if (mode == 2) {
               return this.target;
            }

            return this.attacker;
         }
      }

      // Any level other than 0 or 1 yields null, which callers pass straight on to the skill
      // objects.
      return null;
   }
}
