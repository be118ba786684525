/*
 * Builds and schedules the animation for one skill use between a source role and a target role,
 * one source side at a time. The constructor reads the source's getSiteDirect() and the variant
 * byte to create the sprites that layout needs, and registers acts on the roles. start() later
 * turns those objects into queued entries on effectList, children, frontList and backList. It does
 * this directly or through layoutDefend, layoutCounter and layoutBody, and then playSequence.
 * Everything start reads is prepared by the constructor, so the two must run in that order. A
 * getSiteDirect() other than 0 or 1 leaves the optional effects null and makes start queue
 * nothing.
 */
package battle.action2;

import app3.BattleHud;
import app3.MathUtils;
import app.battle.effect2.ActionData;
import app.battle.effect2.EffectList;
import app.battle.effect2.IceEffect;
import app.battle.effect.skill.SkillBarrage;
import app.battle.effect.skill.SkillBurst;
import app.battle.effect.skill.SkillPulse;
import app.battle.effect.skill.SkillSlash;
import app.battle.effect.skill.SkillSpark;
import app.effect.BallEffect;
import app.effect.CatchEffect;
import app.effect.CriticalEffect;
import app.effect.DamageNumber;
import app.effect.BirdEffect;
import app.effect.FallingDropsEffect;
import app.effect.FrameSprite;
import app.effect.LixingEffect;
import app.effect.MirrorEffect;
import app.effect.SmokeEmitter;
import app.effect.SparkEffect;
import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;
import app.util.TextUtil;
import app.ui2.ArchiveReader;

import java.util.Vector;

/**
 * Extends BaseEffect: the particles vector goes to super, and the inherited children vector and
 * add...Effect helpers are what every method here writes into.
 */
public class RoleSkillEffect extends BaseEffect {
   /**
    * Receives the constructor's reverse vector. It is only handed to CatchEffect in initCounter,
    * which is why the constructor assigns it before any initCounter call.
    */
   public Vector sharedList;
   /**
    * Receives the resource vector. Aura, shield, spin, wave and shadow entries, and the smoke in
    * the defending layouts, are added here and later removed through remove-watch or
    * remove-element entries.
    */
   public Vector backList;
   public Vector frontList;
   /**
    * The list most timed entries are appended to. start, the layout helpers and playSequence all
    * add to it, so the order of those calls is the order of the entries.
    */
   public Vector effectList;
   /**
    * Kept so playSequence can build LixingEffect and DamageNumber objects after construction, when
    * the reader is no longer a parameter.
    */
   public ArchiveReader context;
   public BattleRoleConnect role;
   public BattleRoleConnect target;
   public BattleHud view;
   /**
    * Created only when the source's getSiteDirect() is 0. Every method that uses it (layoutDefend,
    * layoutCounter, layoutBody and start's side-0 case 0) is reached only from that side.
    */
   public EffectConnect glowEffect;
   /**
    * Set for variants 0, 2, 3 and 4 on both sides, and left null for variants 1 and 5, whose start
    * branches never touch it. Its turn field is set to 4 in some cases and left unset in others.
    */
   public CriticalEffect bizhaEffect;
   public EffectConnect chargeEffect;
   /**
    * Both are set only by initBin in variant 4. projectileEffect also depends on style, and start
    * queues it only when delay is nonzero.
    */
   public EffectConnect binEffect;
   public EffectConnect projectileEffect;
   /**
    * Created by initAura only for styles 4 and 5, which also set hasAura. drawAura does nothing
    * without that flag, so the field is read only when it was built.
    */
   public EffectConnect auraEffect;
   /**
    * Built by initCounter only for an attacking effect whose countered role has type 0. The same
    * object is passed to the reel, move-back and delayed-run entries.
    */
   public EffectConnect counterEffect;
   public EffectConnect spinEffect;
   /**
    * Created only in variant 3. Its direction byte is 1 for a side-0 source and 0 for a side-1
    * source.
    */
   public EffectConnect waveEffect;
   /**
    * Created only in variant 2, from a different resource name per side. start's side-1 case 2
    * reads its width to place it, so that case needs it to be non-null.
    */
   public EffectConnect shieldGlow;
   /**
    * Created unconditionally, so every branch of start can position and queue it without a null
    * check.
    */
   public SmokeEmitter smokeEmitter;
   /**
    * Exists only when attacking with skillId 7 in variant 0 or 2. In start and layoutCounter its
    * presence alone moves later entries by 8 or 5.
    */
   public SparkEffect shieldEffect;
   /**
    * Built by initCounter for an attacking effect whose countered role has type 1. It is then
    * reset and watched for removal in the type-1 branches.
    */
   public CatchEffect shadowEffect;
   /**
    * Indexed in parallel with effectSequence.effects in playSequence and pickTarget, so it needs
    * at least as many entries as the sequence built from it.
    */
   public ActionData[] steps;
   public EffectList effectSequence;
   /**
    * Forwarded to every addSkillDamagePairEffect call. The short constructor passes 0.
    */
   public short seed;
   /**
    * Chooses the aura (initAura), the projectile kind (initBin) and the damage effect kind
    * (playEffect).
    */
   public byte style;
   /**
    * Chooses which effects the constructor creates, which start branch runs, and whether hits land
    * on the source role (3) or the target.
    */
   public byte variant;
   public boolean isAttacker;
   public boolean hasAura;
   /**
    * Given to DamageNumber and addSkillDamagePairEffect. When it is zero, the variant-4 paths skip
    * the projectile entirely.
    */
   public int delay;
   /**
    * Filled by initCounter with the countered role's getDied() value and used by the delayed-run
    * and delayed-state entries. It stays 0 when initCounter builds no BirdEffect.
    */
   public int diedFrame;
   /**
    * 7 adds shieldEffect in variants 0 and 2. 35 and 42 make the non-attacking timed entry in
    * variant 2 use the target's site position instead of its current x and y.
    */
   public byte skillId;
   /**
    * Only read in start's side-0 branches. When true, it suppresses the bounce that bodies 27 to
    * 34 otherwise get.
    */
   public boolean extraFlag;

   /**
    * Delegates with seed 0. extraFlag keeps its default false.
    */
   public RoleSkillEffect(Vector particles, Vector reverse, Vector resource, Vector front, Vector list, BattleRoleConnect src, BattleRoleConnect dst, ArchiveReader reader, BattleHud view, byte style, byte variant, int delay, boolean attack, byte skillId, ActionData[] actions) {
      this(particles, reverse, resource, front, list, src, dst, reader, view, style, variant, delay, attack, skillId, actions, (short)0);
   }

   /**
    * extraFlag is assigned only after the full constructor has finished. That is enough because
    * only start reads it.
    */
   public RoleSkillEffect(Vector particles, Vector reverse, Vector resource, Vector front, Vector list, BattleRoleConnect src, BattleRoleConnect dst, ArchiveReader reader, BattleHud view, byte style, byte variant, int delay, boolean attack, byte skillId, ActionData[] actions, short seed, boolean extra) {
      this(particles, reverse, resource, front, list, src, dst, reader, view, style, variant, delay, attack, skillId, actions, seed);
      this.extraFlag = extra;
   }

   /**
    * The vectors, roles, style, delay, skillId and steps are all stored before any init helper
    * runs. initCounter needs sharedList and backList, and initBin needs delay and style, so these
    * assignments must stay ahead of the switch.
    */
   public RoleSkillEffect(Vector particles, Vector reverse, Vector resource, Vector front, Vector list, BattleRoleConnect src, BattleRoleConnect dst, ArchiveReader reader, BattleHud view, byte style, byte variant, int delay, boolean attack, byte skillId, ActionData[] actions, short seed) {
      super(particles);
      this.sharedList = reverse;
      this.backList = resource;
      this.frontList = front;
      this.effectList = list;
      this.role = src;
      this.target = dst;
      this.view = view;
      this.seed = seed;
      this.style = style;
      this.variant = variant;
      this.isAttacker = attack;
      this.delay = delay;
      this.skillId = skillId;
      this.context = reader;
      this.steps = actions;
      this.smokeEmitter = new SmokeEmitter(reader);
      // Offset pairs passed to the CriticalEffect overload used by the side-0 variants 3 and 4 and
      // the side-1 variants 2 and 4.
      byte[][] frameOffsets = new byte[][]{{0, 0}, {-9, -6}, {-3, 0}};
      // The side-0 source registers acts 19 and 18, and start later sets act 19 on it. glowEffect
      // is built only here.
      if (src.getSiteDirect() == 0) {
         this.glowEffect = new FrameSprite(reader, "quanguang");
         this.chargeEffect = new FrameSprite(reader, "zhuanguang");
         src.addAct(19);
         src.addAct(18);
         // Variant 1 has no case, so it gets only the side-level glow and charge sprites. Its
         // start branch needs nothing more.
         switch(variant) {
         case 0:
            // The shield spark sits 4 to the right of the target's horizontal centre here. The
            // side-1 cases use 4 to the left.
            if (attack && skillId == 7) {
               this.shieldEffect = new SparkEffect(reader, dst.getX() + (dst.getWidth() >> 1) + 4, TextUtil.heightOffset(dst, dst.getY(), 10));
            }

            // Run before start so that diedFrame and counterEffect or shadowEffect exist when
            // start queues the counter entries for the target.
            this.initCounter(dst, reader);
            this.bizhaEffect = new CriticalEffect(reader, "bizha", 3);
            // Registers the target's injure-recede act, which start's case 0 then applies to the
            // target with addRoleStateEffect.
            dst.addAct(dst.getInjureRecede());
            this.initAura(reader);
            this.initSequence(dst, reader, (byte)1, this.steps);
            break;
         case 2:
            if (attack && skillId == 7) {
               this.shieldEffect = new SparkEffect(reader, dst.getX() + (dst.getWidth() >> 1) + 4, TextUtil.heightOffset(dst, dst.getY(), 10));
            }

            this.initCounter(dst, reader);
            this.bizhaEffect = new CriticalEffect(reader, "bizha", 3, 1);
            this.shieldGlow = new FrameSprite(reader, "shield1");
            this.initAura(reader);
            this.initSequence(dst, reader, (byte)1, this.steps);
            break;
         // In variant 3 the counter and the injure acts belong to the source role. start's case 3
         // and layoutDefend apply the hit, reel or stand entries to the source as well.
         case 3:
            this.initCounter(src, reader);
            this.bizhaEffect = new CriticalEffect(reader, "bizha", 3, 1, frameOffsets);
            this.bizhaEffect.turn = 4;
            // These offsets from the target centre, -24 and -30, are the same ones layoutDefend
            // uses when it places waveEffect on the target again.
            this.waveEffect = new MirrorEffect(reader, (byte) 1, dst.getX() + (dst.getWidth() >> 1) - 24, dst.getY() + (dst.getHeight() >> 1) - 30);
            src.addAct(src.getInjureRecede());
            src.addAct(src.getInjure());
            this.initAura(reader);
            this.initSequence(dst, reader, (byte)1, this.steps);
            break;
         // Variant 4 calls no initCounter, so counterEffect and shadowEffect stay null. layoutBody
         // queues no counter entries.
         case 4:
            this.initAura(reader);
            this.initBin(reader, dst);
            this.bizhaEffect = new CriticalEffect(reader, "bizha", 3, 1, frameOffsets);
            this.initSequence(dst, reader, (byte)1, this.steps);
            break;
         // Only the spin effect is prepared. start adds it to effectList and backList itself.
         case 5:
            this.spinEffect = new FallingDropsEffect(dst, 1, 3);
         }
      } else if (src.getSiteDirect() == 1) {
         this.chargeEffect = new FrameSprite(reader, "zhuanguang");
         src.addAct(20);
         src.addAct(13);
         switch(variant) {
         case 0:
            if (attack && skillId == 7) {
               this.shieldEffect = new SparkEffect(reader, dst.getX() + (dst.getWidth() >> 1) - 4, TextUtil.heightOffset(dst, dst.getY(), 10));
            }

            this.initCounter(dst, reader);
            this.bizhaEffect = new CriticalEffect(reader, "bizha", 3);
            this.bizhaEffect.turn = 4;
            dst.addAct(dst.getInjureRecede());
            this.initAura(reader);
            this.initSequence(dst, reader, (byte)1, this.steps);
            break;
         case 2:
            if (attack && skillId == 7) {
               this.shieldEffect = new SparkEffect(reader, dst.getX() + (dst.getWidth() >> 1) - 4, TextUtil.heightOffset(dst, dst.getY(), 10));
            }

            this.initCounter(dst, reader);
            this.bizhaEffect = new CriticalEffect(reader, "bizha", 3, 1, frameOffsets);
            this.bizhaEffect.turn = 4;
            this.shieldGlow = new FrameSprite(reader, "shield0");
            this.initAura(reader);
            this.initSequence(dst, reader, (byte)1, this.steps);
            break;
         case 3:
            this.initCounter(src, reader);
            this.bizhaEffect = new CriticalEffect(reader, "bizha", 3, 1);
            // The +5 and -13 offsets match the waveX and waveY that start's side-1 case 3 computes
            // from the target.
            this.waveEffect = new MirrorEffect(reader, (byte) 0, dst.getX() + (dst.getWidth() >> 1) + 5, dst.getY() + (dst.getHeight() >> 1) - 13);
            src.addAct(src.getInjureRecede());
            src.addAct(src.getInjure());
            this.initAura(reader);
            this.initSequence(dst, reader, (byte)1, this.steps);
            break;
         case 4:
            this.initAura(reader);
            this.initBin(reader, dst);
            this.bizhaEffect = new CriticalEffect(reader, "bizha", 3, 1, frameOffsets);
            this.bizhaEffect.turn = 4;
            this.initSequence(dst, reader, (byte)1, this.steps);
            break;
         case 5:
            this.spinEffect = new FallingDropsEffect(dst, 1, 3);
         }
      }

   }

   /**
    * side is a random 0 or 1. It is passed to playEffect as its frame argument and, in variant 2,
    * to playSide, which turns 0 into 1 and 1 into 0. Each side and variant branch then queues
    * entries whose int arguments are fixed numbers, raised by a shield shift where one applies.
    */
   @Override
   public void start() {
      int side = MathUtils.randomInRange(0, 1);
      if (this.role.getSiteDirect() == 0) {
         this.role.setAct(19);
         // The body value is masked to 0..255. Bodies 35 to 58 get the opening state entry with 15
         // instead of 6.
         if ((this.role.getBody() & 255) >= 35 && (this.role.getBody() & 255) <= 58) {
            this.addRoleStateEffect(this.children, this.role, 15, 18);
         } else {
            this.addRoleStateEffect(this.children, this.role, 6, 18);
         }

         switch(this.variant) {
         case 0:
            // When shieldEffect exists, shift is 8, so the target entries move from 2 to 10, from
            // 9 to 17 and from 19 to 27. Without it they keep 2, 9 and 19.
            this.playEffect(this.target, 2, side);
            int shift;
            if (this.shieldEffect != null) {
               shift = 8;
            } else {
               shift = 0;
            }

            // Aura at the target centre plus 15 and 10, with layer 2 + shift. drawAura queues it
            // only when hasAura is set.
            this.drawAura(this.target.getX() + (this.target.getWidth() >> 1) + 15, this.target.getY() + (this.target.getHeight() >> 1) + 10, TextUtil.heightOffset(this.target, this.target.getY(), 1), 2 + shift);
            this.addRoleStateEffect(this.effectList, this.target, 2 + shift, this.target.getInjureRecede());
            // An attacking hit on a type-0 target reels it, shows the counter, moves it back to
            // its site and then runs the died act. A type-1 target stands and its shadow is reset
            // and watched. A non-attacking hit just stands the target at 9, without the shift.
            // Other types get no follow-up.
            if (this.isAttacker) {
               if (this.target.getType() == 0) {
                  this.addRoleMoveEffect(this.effectList, this.target, 9 + shift, this.target.getReel());
                  this.addRoleEffectStateDirect(this.effectList, this.target, this.counterEffect, 9 + shift, 1);
                  this.addRoleMoveToPointEffect(this.effectList, this.target, 19 + shift, this.target.getXSite(), this.target.getYSite(), 3, false);
                  this.addDelayedRunEffect(this.effectList, this.target, this.counterEffect, this.target.getXSite(), this.target.getYSite(), 19 + shift, this.diedFrame, 0);
               } else if (this.target.getType() == 1) {
                  this.addRoleMoveEffect(this.effectList, this.target, 9 + shift, this.target.getStand());
                  this.addResetEffect(this.effectList, this.backList, this.shadowEffect, 9 + shift);
                  this.addRemoveWatchEffect(this.effectList, this.backList, this.shadowEffect, 9 + shift);
               }
            } else {
               this.addRoleStateEffect(this.effectList, this.target, 9, this.target.getStand());
            }

            int lift;
            // lift is -10 when the raw, unmasked body value lies anywhere in 35 to 46 (the three
            // ranges are contiguous). It then raises the glow and burst positions below by 10.
            if (this.role.getBody() >= 35 && this.role.getBody() <= 38 || this.role.getBody() >= 39 && this.role.getBody() <= 42 || this.role.getBody() >= 43 && this.role.getBody() <= 46) {
               lift = -10;
            } else {
               lift = 0;
            }

            // Smoke starts at the target's bottom-left with 230 and 2. The side-1 branches use the
            // bottom-right with 310.
            this.setMotion(this.smokeEmitter, this.target.getX(), this.target.getY() + this.target.getHeight(), 230, 2);
            this.addSimpleOpEffect(this.effectList, this.frontList, this.smokeEmitter, 2);
            this.addRemoveWatchSimple(this.effectList, this.frontList, this.smokeEmitter);
            // The shield spark goes straight into both lists without a timed add. Only its removal
            // is watched.
            if (this.shieldEffect != null) {
               this.effectList.addElement(this.shieldEffect);
               this.backList.addElement(this.shieldEffect);
               this.addRemoveWatchSimple(this.effectList, this.backList, this.shieldEffect);
            }

            // glowEffect is placed at 2, moved at 4 and removed at 6. bizhaEffect is placed at 2,
            // updated at 2 and 4, and removed at 8. All positions are relative to the source.
            this.addListOpEffect(this.effectList, this.frontList, this.glowEffect, 2, TextUtil.xPlusOffset(this.role, 10, 4), TextUtil.yOffset(this.role, 8, 18, lift));
            this.addChainOpEffect(this.effectList, this.glowEffect, 4, TextUtil.xPlusOffset(this.role, 28, 4), TextUtil.yOffset(this.role, 18, 18, lift));
            this.addRemoveElementEffect(this.effectList, this.frontList, this.glowEffect, 6);
            this.addListOpEffect(this.effectList, this.frontList, this.bizhaEffect, 2, TextUtil.xPlusOffset(this.role, 10, 10), TextUtil.yOffset(this.role, 8, 21, lift));
            this.addOpFullEffect(this.effectList, this.bizhaEffect, 2, 1, TextUtil.xPlusOffset(this.role, 28, 9), TextUtil.yOffset(this.role, 18, 10, lift));
            this.addOpFullEffect(this.effectList, this.bizhaEffect, 4, 2, this.role.getX() + 50, TextUtil.yPlusOffset(this.role, 46, lift));
            this.addRemoveElementEffect(this.effectList, this.frontList, this.bizhaEffect, 8);
            // The same bounce check closes every side-0 variant. It needs extraFlag false and a
            // masked body from 27 to 34.
            if (!this.extraFlag && (this.role.getBody() & 255) >= 27 && (this.role.getBody() & 255) <= 34) {
               this.addBounceEffect(this.children, this.role, 8, 3, 0, false, 10);
            }

            // Queued last, so the sequence entries follow the variant's own entries in effectList.
            this.playSequence(this.target);
            break;
         // The sort modulus makes the source sort against the target. For example, target y 120
         // and source y 100 give 120 - 100 + 1 = 21.
         case 1:
            this.playEffect(this.target, 2, side);
            this.role.setSortModulus(this.target.getY() - this.role.getY() + 1);
            this.addTimedEffect(this.effectList, this.target, 2, this.target.getX() + 10, this.target.getY() - 6);
            this.addTimedEffect(this.effectList, this.target, 8, this.target.getX(), this.target.getY());
            this.addRoleEffect(this.effectList, this.role, 8, 0);
            if (!this.extraFlag && (this.role.getBody() & 255) >= 27 && (this.role.getBody() & 255) <= 34) {
               this.addBounceEffect(this.children, this.role, 8, 3, 0, false, 10);
            }
            break;
         // playSide adds a second damage effect on the opposite frame, and layoutCounter queues
         // the shield-glow layout before the sequence.
         case 2:
            this.playEffect(this.target, 2, side);
            this.playSide(side);
            this.layoutCounter();
            this.playSequence(this.target);
            if (!this.extraFlag && (this.role.getBody() & 255) >= 27 && (this.role.getBody() & 255) <= 34) {
               this.addBounceEffect(this.children, this.role, 8, 3, 0, false, 10);
            }
            break;
         // Variant 3 puts the damage effect on the source with 8 instead of on the target.
         // layoutDefend then queues the source's hit reaction.
         case 3:
            this.playEffect(this.role, 8, side);
            this.layoutDefend();
            this.playSequence(this.target);
            if (!this.extraFlag && (this.role.getBody() & 255) >= 27 && (this.role.getBody() & 255) <= 34) {
               this.addBounceEffect(this.children, this.role, 8, 3, 0, false, 10);
            }
            break;
         // No playEffect call here. layoutBody's bin and projectile entries stand in the place of
         // the damage effect.
         case 4:
            this.layoutBody();
            this.playSequence(this.target);
            if (!this.extraFlag && (this.role.getBody() & 255) >= 27 && (this.role.getBody() & 255) <= 34) {
               this.addBounceEffect(this.children, this.role, 8, 3, 0, false, 10);
            }
            break;
         // Same as side 1's case 5 except for the bounce check. The sort offset is +10, where case
         // 1 uses +1.
         case 5:
            this.playEffect(this.target, 2, side);
            this.role.setSortModulus(this.target.getY() - this.role.getY() + 10);
            this.effectList.addElement(this.spinEffect);
            this.backList.addElement(this.spinEffect);
            this.addRemoveWatchSimple(this.effectList, this.backList, this.spinEffect);
            this.addRoleEffect(this.effectList, this.role, 8, 0);
            if (!this.extraFlag && (this.role.getBody() & 255) >= 27 && (this.role.getBody() & 255) <= 34) {
               this.addBounceEffect(this.children, this.role, 8, 3, 0, false, 10);
            }
         }
      } else if (this.role.getSiteDirect() == 1) {
         this.role.setAct(20);
         this.addRoleStateEffect(this.children, this.role, 6, 13);
         switch(this.variant) {
         case 0:
            this.playEffect(this.target, 2, side);
            int shift;
            if (this.shieldEffect != null) {
               shift = 8;
            } else {
               shift = 0;
            }

            // Aura point for side 1: the target centre moved 10 left and 3 up. Its depth uses 10
            // below the target's y, where side 0 uses 1.
            int auraX = this.target.getX() + (this.target.getWidth() >> 1) - 10;
            int auraY = this.target.getY() + (this.target.getHeight() >> 1) - 3;
            this.drawAura(auraX, auraY, TextUtil.heightOffset(this.target, this.target.getY(), 10), 2 + shift);
            this.addRoleStateEffect(this.effectList, this.target, 2 + shift, this.target.getInjureRecede());
            if (this.isAttacker) {
               if (this.target.getType() == 0) {
                  this.addRoleMoveEffect(this.effectList, this.target, 9 + shift, this.target.getReel());
                  this.addRoleEffectStateDirect(this.effectList, this.target, this.counterEffect, 9 + shift, 1);
                  this.addRoleMoveToPointEffect(this.effectList, this.target, 19 + shift, this.target.getXSite(), this.target.getYSite(), 3, false);
                  this.addDelayedRunEffect(this.effectList, this.target, this.counterEffect, this.target.getXSite(), this.target.getYSite(), 19 + shift, this.diedFrame, 0);
               } else if (this.target.getType() == 1) {
                  this.addRoleMoveEffect(this.effectList, this.target, 9 + shift, this.target.getStand());
                  this.addResetEffect(this.effectList, this.backList, this.shadowEffect, 9 + shift);
                  this.addRemoveWatchEffect(this.effectList, this.backList, this.shadowEffect, 9 + shift);
               }
            } else {
               this.addRoleStateEffect(this.effectList, this.target, 9, this.target.getStand());
            }

            this.setMotion(this.smokeEmitter, this.target.getX() + this.target.getWidth(), this.target.getY() + this.target.getHeight(), 310, 2);
            this.addSimpleOpEffect(this.effectList, this.frontList, this.smokeEmitter, 2);
            this.addRemoveWatchSimple(this.effectList, this.frontList, this.smokeEmitter);
            if (this.shieldEffect != null) {
               this.effectList.addElement(this.shieldEffect);
               this.backList.addElement(this.shieldEffect);
               this.addRemoveWatchSimple(this.effectList, this.backList, this.shieldEffect);
            }

            // The bizha positions use negative offsets, mirroring the side-0 layout. Only this
            // side adds chargeEffect here, placed at 6 and removed at 8.
            this.addListOpEffect(this.effectList, this.frontList, this.bizhaEffect, 2, TextUtil.xPlusOffset(this.role, -10, -16), TextUtil.yPlusOffset(this.role, 1, -7));
            this.addOpFullEffect(this.effectList, this.bizhaEffect, 4, 1, TextUtil.xPlusOffset(this.role, -18, -29), TextUtil.yPlusOffset(this.role, -5, -15));
            this.addOpFullEffect(this.effectList, this.bizhaEffect, 6, 2, this.role.getX() - 49, this.role.getY() - 20);
            this.addRemoveElementEffect(this.effectList, this.frontList, this.bizhaEffect, 8);
            this.addListOpEffect(this.effectList, this.frontList, this.chargeEffect, 6, this.role.getX() + 0, this.role.getY() + 17);
            this.addRemoveElementEffect(this.effectList, this.frontList, this.chargeEffect, 8);
            this.playSequence(this.target);
            break;
         // Unlike side 0, this case changes no sort modulus, adds no role entry and has no bounce.
         case 1:
            this.playEffect(this.target, 2, side);
            this.addTimedEffect(this.effectList, this.target, 2, this.target.getX() + 10, this.target.getY() - 6);
            this.addTimedEffect(this.effectList, this.target, 8, this.target.getX(), this.target.getY());
            break;
         case 2:
            this.playEffect(this.target, 2, side);
            this.playSide(side);
            // The shield shift in this case is 5, not 8 as in case 0, so the shifted entries
            // become 7, 10, 15 and 17.
            int shieldShift;
            if (this.shieldEffect != null) {
               shieldShift = 5;
            } else {
               shieldShift = 0;
            }

            // bodyShift moves the shield glow vertically by target body: 15 to 18 give 5, 23 to 26
            // give -8, 35 to 58 give 12, and anything else 0. The body value is not masked here.
            int bodyShift;
            if (this.target.getBody() >= 15 && this.target.getBody() <= 18) {
               bodyShift = 5;
            } else if (this.target.getBody() >= 23 && this.target.getBody() <= 26) {
               bodyShift = -8;
            } else if (this.target.getBody() >= 35 && this.target.getBody() <= 58) {
               bodyShift = 12;
            } else {
               bodyShift = 0;
            }

            // Offsets of the shield glow from the target's x and y. For example, target width 40,
            // glow width 30, height 60 and body 16 give glowX = 40 - 30 + 12 = 22 and glowY = 30 -
            // 14 + 5 = 21.
            int glowX = this.target.getWidth() - this.shieldGlow.getWidth() + 12;
            int glowY = (this.target.getHeight() >> 1) - 14 + bodyShift;
            this.drawAura(this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() + (this.target.getHeight() >> 1), TextUtil.heightOffset(this.target, this.target.getY(), 10), 2 + shieldShift);
            TextUtil.setEffectSortY(this.target, this.target.getY(), 1, this.shieldGlow);
            this.addRoleDriftEffect(this.effectList, this.target, 2 + shieldShift, 220, 3, 8, false);
            this.addListOpEffect(this.effectList, this.backList, this.shieldGlow, 2 + shieldShift, this.target.getX() + glowX, this.target.getY() + glowY);
            // The glow keeps the same glowX and glowY relative to the target while the drift entry
            // before it moves the target, until 8.
            this.addAttachEndEffect(this.effectList, this.shieldGlow, this.target, 2 + shieldShift, glowX, glowY, 8);
            this.addRemoveElementEffect(this.effectList, this.backList, this.shieldGlow, 10 + shieldShift);
            this.setMotion(this.smokeEmitter, this.target.getX() + this.target.getWidth(), this.target.getY() + this.target.getHeight(), 310, 2);
            this.addSimpleOpEffect(this.effectList, this.frontList, this.smokeEmitter, 2 + shieldShift);
            this.addRemoveWatchSimple(this.effectList, this.frontList, this.smokeEmitter);
            // For a type-0 target the reel, move-back and delayed died act are gathered into their
            // own vector and added as one entry. The move uses true here, where case 0 uses false.
            if (this.isAttacker) {
               if (this.target.getType() == 0) {
                  Vector deathSteps = new Vector();
                  this.addRoleEffectStateTimed(deathSteps, this.target, this.counterEffect, 10 + shieldShift, this.target.getReel(), 1);
                  this.addRoleMoveToPointEffect(deathSteps, this.target, 10 + shieldShift, this.target.getXSite(), this.target.getYSite(), 3, true);
                  this.addDelayedStateEffect(deathSteps, this.target, this.counterEffect, this.target.getXSite(), this.target.getYSite(), this.diedFrame, 0);
                  this.addEffect(this.effectList, deathSteps);
               } else if (this.target.getType() == 1) {
                  this.addRoleMoveEffect(this.effectList, this.target, 10 + shieldShift, this.target.getStand());
                  this.addResetEffect(this.effectList, this.backList, this.shadowEffect, 10 + shieldShift);
                  this.addRemoveWatchEffect(this.effectList, this.backList, this.shadowEffect, 10 + shieldShift);
               }
            } else if (this.skillId != 35 && this.skillId != 42) {
               this.addTimedEffect(this.effectList, this.target, 12, this.target.getX(), this.target.getY());
            } else {
               this.addTimedEffect(this.effectList, this.target, 12, this.target.getXSite(), this.target.getYSite());
            }

            if (this.shieldEffect != null) {
               this.effectList.addElement(this.shieldEffect);
               this.backList.addElement(this.shieldEffect);
               this.addRemoveWatchSimple(this.effectList, this.backList, this.shieldEffect);
            }

            this.addSimpleOpEffect(this.effectList, this.frontList, this.bizhaEffect, 2);
            // Pairs bizhaEffect with shieldGlow using 5. layoutCounter uses 3 for the same call.
            this.addEffectPairEnd(this.effectList, this.bizhaEffect, this.shieldGlow, 2, 1, 5, 8);
            this.addRemoveElementEffect(this.effectList, this.frontList, this.bizhaEffect, 10);
            this.addListOpEffect(this.effectList, this.frontList, this.chargeEffect, 6, this.role.getX() + 0, this.role.getY() + 17);
            this.addRemoveElementEffect(this.effectList, this.frontList, this.chargeEffect, 8);
            this.playSequence(this.target);
            break;
         // An inline side-1 form of layoutDefend. The hit reaction is on the source, and the wave
         // sorts 5 below the target, where layoutDefend uses -5.
         case 3:
            this.playEffect(this.role, 8, side);
            int waveX = (this.target.getWidth() >> 1) + 5;
            int waveY = (this.target.getHeight() >> 1) - 13;
            // Aura at the source centre moved 10 right and 10 down. Its depth is 10 below the
            // source's bottom edge.
            this.drawAura(this.role.getX() + (this.role.getWidth() >> 1) + 10, this.role.getY() + (this.role.getHeight() >> 1) + 10, this.role.getY() + this.role.getHeight() + 10, 8);
            this.addRoleStateEffect(this.children, this.role, 8, this.role.getInjureRecede());
            this.addRoleMoveEffect(this.children, this.role, 16, this.role.getInjure());
            if (this.isAttacker) {
               if (this.role.getType() == 0) {
                  this.addRoleMoveEffect(this.effectList, this.role, 17, this.role.getReel());
                  this.addRoleEffectStateDirect(this.effectList, this.role, this.counterEffect, 17, 1);
                  this.addRoleMoveToPointEffect(this.effectList, this.role, 27, this.role.getXSite(), this.role.getYSite(), 3, false);
                  this.addDelayedRunEffect(this.effectList, this.role, this.counterEffect, this.role.getXSite(), this.role.getYSite(), 27, this.diedFrame, 0);
               } else if (this.role.getType() == 1) {
                  this.addRoleMoveEffect(this.effectList, this.role, 17, this.role.getStand());
                  this.addResetEffect(this.effectList, this.backList, this.shadowEffect, 17);
                  this.addRemoveWatchEffect(this.effectList, this.backList, this.shadowEffect, 17);
               }
            }

            TextUtil.setEffectSortY(this.target, this.target.getY(), 5, this.waveEffect);
            this.addEffectDirect(this.children, this.backList, this.waveEffect, this.target.getX() + waveX, this.target.getY() + waveY);
            this.addOpSingleEffect(this.children, this.waveEffect, 8, 1);
            this.addRemoveElementEffect(this.children, this.backList, this.waveEffect, 16);
            this.addListOpEffect(this.effectList, this.frontList, this.chargeEffect, 6, this.role.getX() + 0, this.role.getY() + 17);
            this.addRemoveElementEffect(this.effectList, this.frontList, this.chargeEffect, 8);
            this.setMotion(this.smokeEmitter, this.role.getX(), this.role.getY() + this.role.getHeight(), 230, 4);
            this.addSimpleOpEffect(this.effectList, this.backList, this.smokeEmitter, 2);
            this.addRemoveWatchSimple(this.effectList, this.backList, this.smokeEmitter);
            this.addListOpEffect(this.effectList, this.frontList, this.bizhaEffect, 8, this.role.getX(), this.role.getY() + 15);
            this.addOpFullEffect(this.effectList, this.bizhaEffect, 10, 1, this.role.getX() + 9, this.role.getY() + 13);
            this.addOpFullEffect(this.effectList, this.bizhaEffect, 12, 2, this.role.getX() + 16, this.role.getY() + 20);
            this.addRemoveElementEffect(this.effectList, this.frontList, this.bizhaEffect, 14);
            this.playSequence(this.target);
            break;
         // An inline side-1 form of layoutBody without the glow. bizhaEffect sits at a fixed 35
         // left of and 10 above the source.
         case 4:
            this.addOpEffect(this.effectList, this.frontList, this.bizhaEffect, 2, this.role.getX() - 35, this.role.getY() - 10);
            this.addRemoveWatchEffect(this.effectList, this.frontList, this.bizhaEffect, 2);
            this.addOpEffect(this.effectList, this.frontList, this.binEffect, 2, this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() + (this.target.getHeight() >> 1));
            this.addRemoveWatchEffect(this.effectList, this.frontList, this.binEffect, 2);
            // The projectile is added only when delay is nonzero. When it is zero, the bin effect
            // alone marks the target.
            if (this.delay != 0) {
               this.addOpEffect(this.effectList, this.frontList, this.projectileEffect, 2, this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() + (this.target.getHeight() >> 1) - 7);
               this.addRemoveWatchSimple(this.effectList, this.frontList, this.projectileEffect);
            }

            this.addListOpEffect(this.effectList, this.frontList, this.chargeEffect, 6, this.role.getX() + 0, this.role.getY() + 17);
            this.addRemoveElementEffect(this.effectList, this.frontList, this.chargeEffect, 8);
            this.playSequence(this.target);
            break;
         case 5:
            this.playEffect(this.target, 2, side);
            this.role.setSortModulus(this.target.getY() - this.role.getY() + 10);
            this.effectList.addElement(this.spinEffect);
            this.backList.addElement(this.spinEffect);
            this.addRemoveWatchSimple(this.effectList, this.backList, this.spinEffect);
            this.addRoleEffect(this.effectList, this.role, 8, 0);
         }
      }

   }

   /**
    * Used by start's side-0 variant 3, where the source is the role being hit. It queues the
    * source's recoil and injure moves and the counter follow-up on children and effectList. It
    * also places waveEffect on the target and the glow, charge, smoke and burst sprites around the
    * source.
    */
   public final void layoutDefend() {
      int waveX = (this.target.getWidth() >> 1) - 24;
      int waveY = (this.target.getHeight() >> 1) - 30;
      this.drawAura(this.role.getX() + (this.role.getWidth() >> 1) - 10, this.role.getY() + (this.role.getHeight() >> 1), this.role.getY() + this.role.getHeight() + 10, 8);
      this.addRoleStateEffect(this.children, this.role, 8, this.role.getInjureRecede());
      this.addRoleMoveEffect(this.children, this.role, 16, this.role.getInjure());
      if (this.isAttacker) {
         if (this.role.getType() == 0) {
            this.addRoleMoveEffect(this.effectList, this.role, 17, this.role.getReel());
            this.addRoleEffectStateDirect(this.effectList, this.role, this.counterEffect, 17, 1);
            this.addRoleMoveToPointEffect(this.effectList, this.role, 27, this.role.getXSite(), this.role.getYSite(), 3, false);
            this.addDelayedRunEffect(this.effectList, this.role, this.counterEffect, this.role.getXSite(), this.role.getYSite(), 27, this.diedFrame, 0);
         } else if (this.role.getType() == 1) {
            this.addRoleMoveEffect(this.effectList, this.role, 17, this.role.getStand());
            this.addResetEffect(this.effectList, this.backList, this.shadowEffect, 17);
            this.addRemoveWatchEffect(this.effectList, this.backList, this.shadowEffect, 17);
         }
      }

      // The wave sorts 5 above the target's y, which puts it behind the target. The glow below
      // sorts 1 past the source's y.
      TextUtil.setEffectSortY(this.target, this.target.getY(), -5, this.waveEffect);
      this.addEffectDirect(this.children, this.backList, this.waveEffect, this.target.getX() + waveX, this.target.getY() + waveY);
      this.addOpSingleEffect(this.children, this.waveEffect, 8, 1);
      this.addRemoveElementEffect(this.children, this.backList, this.waveEffect, 16);
      TextUtil.setEffectSortY(this.role, this.role.getY(), 1, this.glowEffect);
      this.addListOpEffect(this.children, this.backList, this.glowEffect, 2, TextUtil.xPlusOffset(this.role, 10, 4), TextUtil.yPlusOffset(this.role, 8, 18));
      this.addChainOpEffect(this.children, this.glowEffect, 4, TextUtil.xPlusOffset(this.role, 28, 4), TextUtil.yPlusOffset(this.role, 18, 18));
      this.addRemoveElementEffect(this.children, this.backList, this.glowEffect, 6);
      this.addListOpEffect(this.effectList, this.frontList, this.chargeEffect, 6, this.role.getX() - 3, this.role.getY() + 15);
      this.addRemoveElementEffect(this.effectList, this.frontList, this.chargeEffect, 8);
      // Smoke uses the source's size-based offsets with 330 and 4. Both side-0 layouts that aim at
      // the target use 230 and 2.
      this.setMotion(this.smokeEmitter, TextUtil.widthOffset(this.role, this.role.getX(), -10), TextUtil.heightOffset(this.role, this.role.getY(), -10), 330, 4);
      this.addSimpleOpEffect(this.effectList, this.backList, this.smokeEmitter, 2);
      this.addRemoveWatchSimple(this.effectList, this.backList, this.smokeEmitter);
      this.addListOpEffect(this.effectList, this.frontList, this.bizhaEffect, 8, TextUtil.widthOffset(this.role, this.role.getX(), -9), this.role.getY() + 12);
      this.addOpFullEffect(this.effectList, this.bizhaEffect, 10, 1, TextUtil.widthOffset(this.role, this.role.getX(), -27), this.role.getY() + 5);
      this.addOpFullEffect(this.effectList, this.bizhaEffect, 12, 2, TextUtil.widthOffset(this.role, this.role.getX(), -38), this.role.getY() - 4);
      this.addRemoveElementEffect(this.effectList, this.frontList, this.bizhaEffect, 14);
   }

   /**
    * Used by start's side-0 variant 2: the shield glow attached to the drifting target, the
    * counter follow-up, and then the burst, smoke, spark, glow and charge sprites. A present
    * shieldEffect shifts the target entries by 5.
    */
   public final void layoutCounter() {
      byte shift;
      if (this.shieldEffect != null) {
         shift = 5;
      } else {
         shift = 0;
      }

      // Fixed x offset of -15 from the target. For example, target height 60 gives glowY = 30 - 16
      // = 14.
      int glowY = (this.target.getHeight() >> 1) - 16;
      this.drawAura(this.target.getX() + (this.target.getWidth() >> 1) + 8, this.target.getY() + (this.target.getHeight() >> 1), TextUtil.heightOffset(this.target, this.target.getY(), 10), 2 + shift);
      TextUtil.setEffectSortYFromY(this.target, 1, this.shieldGlow);
      this.addRoleDriftEffect(this.effectList, this.target, 2 + shift, 40, 3, 8, false);
      this.addListOpEffect(this.effectList, this.backList, this.shieldGlow, 2 + shift, this.target.getX() - 15, this.target.getY() + glowY);
      this.addAttachEndEffect(this.effectList, this.shieldGlow, this.target, 2 + shift, -15, glowY, 8);
      this.addRemoveElementEffect(this.effectList, this.backList, this.shieldGlow, 10 + shift);
      // Same structure as start's side-1 case 2. The type-0 death steps are grouped in one vector
      // so they are added as a single effectList entry.
      if (this.isAttacker) {
         if (this.target.getType() == 0) {
            Vector deathSteps = new Vector();
            this.addRoleEffectStateTimed(deathSteps, this.target, this.counterEffect, 10 + shift, this.target.getReel(), 1);
            this.addRoleMoveToPointEffect(deathSteps, this.target, 10 + shift, this.target.getXSite(), this.target.getYSite(), 3, true);
            this.addDelayedStateEffect(deathSteps, this.target, this.counterEffect, this.target.getXSite(), this.target.getYSite(), this.diedFrame, 0);
            this.addEffect(this.effectList, deathSteps);
         } else if (this.target.getType() == 1) {
            this.addRoleMoveEffect(this.effectList, this.target, 10 + shift, this.target.getStand());
            this.addResetEffect(this.effectList, this.backList, this.shadowEffect, 10 + shift);
            this.addRemoveWatchEffect(this.effectList, this.backList, this.shadowEffect, 10 + shift);
         }
      } else if (this.skillId != 35 && this.skillId != 42) {
         this.addTimedEffect(this.effectList, this.target, 12, this.target.getX(), this.target.getY());
      } else {
         this.addTimedEffect(this.effectList, this.target, 12, this.target.getXSite(), this.target.getYSite());
      }

      this.addSimpleOpEffect(this.effectList, this.frontList, this.bizhaEffect, 2);
      this.addEffectPairEnd(this.effectList, this.bizhaEffect, this.shieldGlow, 2, 1, 3, 8);
      this.addRemoveElementEffect(this.effectList, this.frontList, this.bizhaEffect, 10);
      this.setMotion(this.smokeEmitter, this.target.getX(), this.target.getY() + this.target.getHeight(), 230, 2);
      this.addSimpleOpEffect(this.effectList, this.frontList, this.smokeEmitter, 2);
      this.addRemoveWatchSimple(this.effectList, this.frontList, this.smokeEmitter);
      if (this.shieldEffect != null) {
         this.effectList.addElement(this.shieldEffect);
         this.backList.addElement(this.shieldEffect);
         this.addRemoveWatchSimple(this.effectList, this.backList, this.shieldEffect);
      }

      TextUtil.setEffectSortY(this.role, this.role.getY(), 1, this.glowEffect);
      this.addListOpEffect(this.effectList, this.backList, this.glowEffect, 2, TextUtil.xPlusOffset(this.role, 10, 4), TextUtil.yPlusOffset(this.role, 8, 18));
      this.addChainOpEffect(this.effectList, this.glowEffect, 4, TextUtil.xPlusOffset(this.role, 28, 4), TextUtil.yPlusOffset(this.role, 18, 18));
      this.addRemoveElementEffect(this.effectList, this.backList, this.glowEffect, 6);
      this.addListOpEffect(this.effectList, this.frontList, this.chargeEffect, 6, this.role.getX() - 3, this.role.getY() + 15);
      this.addRemoveElementEffect(this.effectList, this.frontList, this.chargeEffect, 8);
   }

   /**
    * Used by start's side-0 variant 4. The glow and burst are shifted by source body: 35 to 38
    * give 8 and -10, 39 to 46 give 15 and -10, and others 0. For example, body 40 places
    * bizhaEffect 15 further right and 10 higher than body 10 does.
    */
   public final void layoutBody() {
      byte shiftX;
      byte shiftY;
      if (this.role.getBody() >= 35 && this.role.getBody() <= 38) {
         shiftX = 8;
         shiftY = -10;
      } else if (this.role.getBody() >= 39 && this.role.getBody() <= 42 || this.role.getBody() >= 43 && this.role.getBody() <= 46) {
         shiftX = 15;
         shiftY = -10;
      } else {
         shiftX = 0;
         shiftY = 0;
      }

      this.addListOpEffect(this.effectList, this.frontList, this.glowEffect, 2, TextUtil.xOffset(this.role, 10, 4, shiftX), TextUtil.yOffset(this.role, 8, 18, shiftY));
      this.addChainOpEffect(this.effectList, this.glowEffect, 4, TextUtil.xOffset(this.role, 28, 4, shiftX), TextUtil.yOffset(this.role, 18, 18, shiftY));
      this.addRemoveElementEffect(this.effectList, this.frontList, this.glowEffect, 6);
      this.addOpEffect(this.effectList, this.frontList, this.bizhaEffect, 2, TextUtil.xPlusOffset(this.role, 30, shiftX), TextUtil.yPlusOffset(this.role, 30, shiftY));
      this.addRemoveWatchEffect(this.effectList, this.frontList, this.bizhaEffect, 2);
      this.addOpEffect(this.effectList, this.frontList, this.binEffect, 2, this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() + (this.target.getHeight() >> 1));
      this.addRemoveWatchEffect(this.effectList, this.frontList, this.binEffect, 2);
      // As on side 1, the projectile is queued only when delay is nonzero.
      if (this.delay != 0) {
         this.addOpEffect(this.effectList, this.frontList, this.projectileEffect, 2, this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() + (this.target.getHeight() >> 1) - 7);
         this.addRemoveWatchSimple(this.effectList, this.frontList, this.projectileEffect);
      }

      this.addListOpEffect(this.effectList, this.frontList, this.chargeEffect, 6, this.role.getX() - 3, this.role.getY() + 15);
      this.addRemoveElementEffect(this.effectList, this.frontList, this.chargeEffect, 8);
   }

   /**
    * The aura's sort depth is set before the op entry is queued, so the entry carries that depth.
    * When hasAura is false, nothing is added.
    */
   public final void drawAura(int x, int y, int depth, int layer) {
      if (this.hasAura) {
         this.auraEffect.setSortY(depth);
         this.addOpEffect(this.effectList, this.backList, this.auraEffect, layer, x, y);
         this.addRemoveWatchSimple(this.effectList, this.backList, this.auraEffect);
      }

   }

   /**
    * The bin sprite is anchored with 3 on the creature's centre. The projectile kind follows
    * style: 0, 1 and 6 give (0, 1), 4 and 5 give (1, 2), and any other style leaves
    * projectileEffect unset. It reads this.delay, so delay must be assigned first.
    */
   public final void initBin(ArchiveReader res, BattleRoleConnect creature) {
      this.binEffect = new FrameSprite(res, "bin", 6, 2);
      this.binEffect.setAnchor(3);
      this.binEffect.setX(creature.getX() + (creature.getWidth() >> 1));
      this.binEffect.setY(creature.getY() + (creature.getHeight() >> 1));
      switch(this.style) {
      case 0:
      case 1:
         this.projectileEffect = new DamageNumber(res, this.delay, creature.getX() + (creature.getWidth() >> 1), creature.getY() + (creature.getHeight() >> 1) - 7, creature.getY() - 10, creature, (byte)0, 1);
         break;
      case 2:
      case 3:
      default:
         break;
      case 4:
      case 5:
         this.projectileEffect = new DamageNumber(res, this.delay, creature.getX() + (creature.getWidth() >> 1), creature.getY() + (creature.getHeight() >> 1) - 7, creature.getY() - 10, creature, (byte)1, 2);
         break;
      case 6:
         this.projectileEffect = new DamageNumber(res, this.delay, creature.getX() + (creature.getWidth() >> 1), creature.getY() + (creature.getHeight() >> 1) - 7, creature.getY() - 10, creature, (byte)0, 1);
      }

   }

   /**
    * Only styles 4 and 5 create the ball effect and set hasAura. The other styles leave drawAura
    * inert.
    */
   public final void initAura(ArchiveReader res) {
      switch(this.style) {
      case 0:
      case 1:
      case 2:
      case 3:
      default:
         break;
      case 4:
      case 5:
         this.auraEffect = new BallEffect(res);
         this.hasAura = true;
      }

   }

   /**
    * Does nothing unless this effect is attacking. Type 0 gets a BirdEffect at half the width plus
    * 1 and -3, and registers its died and reel acts. Type 1 gets a CatchEffect tied to sharedList
    * and backList. Other types get neither.
    */
   public final void initCounter(BattleRoleConnect creature, ArchiveReader res) {
      if (this.isAttacker) {
         if (creature.getType() == 0) {
            this.counterEffect = new BirdEffect(res, creature, (creature.getWidth() >> 1) + 1, -3);
            // The assignment stores getDied() in diedFrame while it is being registered. start's
            // delayed entries read that value later.
            creature.addAct(this.diedFrame = creature.getDied());
            creature.addAct(creature.getReel());
         } else if (creature.getType() == 1) {
            this.shadowEffect = new CatchEffect(res, this.sharedList, this.backList, creature, 100, 100, 100);
         }
      }

   }

   /**
    * Styles 0, 1, 4 and 5 add a paired damage effect at the creature centre with delay and seed,
    * passing the style number as its kind. Style 2 adds a simple one with kind 2. Style 3 and any
    * other style add nothing.
    */
   public final void playEffect(BattleRoleConnect creature, int focus, int frame) {
      // the random roll below is discarded
      switch(this.style) {
      case 0:
         MathUtils.randomInRange(0, 1);
         this.addSkillDamagePairEffect(this.effectList, this.view, focus, this.delay, creature.getX() + (creature.getWidth() >> 1), creature.getY() + (creature.getHeight() >> 1), frame, 0, creature, this.seed);
         break;
      case 1:
         MathUtils.randomInRange(0, 1);
         this.addSkillDamagePairEffect(this.effectList, this.view, focus, this.delay, creature.getX() + (creature.getWidth() >> 1), creature.getY() + (creature.getHeight() >> 1), frame, 1, creature, this.seed);
         break;
      case 2:
         this.addSkillDamageSimpleEffect(this.effectList, this.view, focus, creature.getX() + (creature.getWidth() >> 1), creature.getY() + (creature.getHeight() >> 1), frame, 2);
         break;
      case 3:
      default:
         break;
      case 4:
         MathUtils.randomInRange(0, 1);
         this.addSkillDamagePairEffect(this.effectList, this.view, focus, this.delay, creature.getX() + (creature.getWidth() >> 1), creature.getY() + (creature.getHeight() >> 1), frame, 4, creature, this.seed);
         break;
      case 5:
         MathUtils.randomInRange(0, 1);
         this.addSkillDamagePairEffect(this.effectList, this.view, focus, this.delay, creature.getX() + (creature.getWidth() >> 1), creature.getY() + (creature.getHeight() >> 1), frame, 5, creature, this.seed);
      }

   }

   /**
    * Inverts the flag for the frame argument: 0 gives 1, and anything else gives 0. The effect is
    * always kind 3 at the target centre with 2.
    */
   public final void playSide(int flag) {
      if (flag == 0) {
         this.addSkillDamageSimpleEffect(this.effectList, this.view, 2, this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() + (this.target.getHeight() >> 1), 1, 3);
      } else {
         this.addSkillDamageSimpleEffect(this.effectList, this.view, 2, this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() + (this.target.getHeight() >> 1), 0, 3);
      }

   }

   /**
    * With an empty actions array, effectSequence stays null and playSequence returns without
    * queueing anything.
    */
   public final void initSequence(BattleRoleConnect creature, ArchiveReader res, byte token, ActionData[] actions) {
      if (actions.length != 0) {
         this.effectSequence = new EffectList(creature, res, token, actions);
      }
   }

   /**
    * Walks the sequence's effects in order and dispatches on steps[index].skillType. Each handled
    * step is placed either on its own or chained after the previous effect with delays[index - 1].
    * counter counts the handled steps and sets the first effect's start for types 7, 8 and 10 to
    * counter * 8 + 8: for example, with two earlier handled steps it is 2 * 8 + 8 = 24. start
    * always passes the target as attacker.
    */
   public final void playSequence(BattleRoleConnect attacker) {
      if (this.effectSequence != null && !this.effectSequence.effects.isEmpty()) {
         byte[] delays = this.effectSequence.effectTiming;
         // Before any step, the source gets a move entry at 7 with 9 on side 0 or 14 on side 1.
         if (this.role.getSiteDirect() == 0) {
            this.addRoleMoveEffect(this.effectList, this.role, 7, 9);
         } else if (this.role.getSiteDirect() == 1) {
            this.addRoleMoveEffect(this.effectList, this.role, 7, 14);
         }

         EffectConnect previous = null;
         byte counter = 0;

         for(int index = 0; index < this.effectSequence.effects.size(); ++index) {
            EffectConnect current = (EffectConnect)this.effectSequence.effects.elementAt(index);
            // Type 9: the first effect is placed at the target centre with 2, and later ones wait
            // on the previous effect. The hit lands on the source in variant 3 and on the target
            // otherwise.
            if (this.steps[index].skillType == 9) {
               if (previous == null) {
                  this.addListOpFullByte(this.effectList, this.frontList, current, 2, this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() + (this.target.getHeight() >> 1), (byte)0);
               } else {
                  this.addFrameWaitEffect(this.effectList, this.frontList, previous, delays[index - 1], current, this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() + (this.target.getHeight() >> 1));
               }

               this.addRemoveWatchSimple(this.effectList, this.frontList, current);
               if (this.variant == 3) {
                  this.effectSequence.addHitEffect(this.role, this.steps[index].value, current, 2, this.effectList, this.view, this, 0);
               } else {
                  this.effectSequence.addHitEffect(this.target, this.steps[index].value, current, 2, this.effectList, this.view, this, 0);
               }

               ++counter;
            } else {
               // Type 1: when value is positive, a LixingEffect joins children and a DamageNumber
               // is built over the source. Its y adds half the attacker's height, not the
               // source's. The effect is offset from the target centre by -8 and -6 for a side-1
               // source, or 8 and 8 otherwise.
               if (this.steps[index].skillType == 1) {
                  app.battle.effect2.DamageNumber number = null;
                  if (this.steps[index].value > 0) {
                     LixingEffect lixing = new LixingEffect(this.children, this.backList, this.context, this.role.getX() + (this.role.getWidth() >> 1), this.role.getY() + this.role.getHeight(), this.role.getY() - 3, 0, 0, 0, (byte)0);
                     number = new app.battle.effect2.DamageNumber(this.context, this.steps[index].value, this.role.getX() + (this.role.getWidth() >> 1), this.role.getY() + (attacker.getHeight() >> 1) - 7, this.role.getY() - 10, this.role, this.target, (byte)2, 1, 3);
                     this.children.addElement(lixing);
                  }

                  int offsetX;
                  if (this.role.getSiteDirect() == 1) {
                     offsetX = -8;
                  } else {
                     offsetX = 8;
                  }

                  int offsetY;
                  if (this.role.getSiteDirect() == 1) {
                     offsetY = -6;
                  } else {
                     offsetY = 8;
                  }

                  // The first effect of this type goes on children with 3. Later ones chain off
                  // the previous effect.
                  if (previous == null) {
                     this.addOpEffect(this.children, this.frontList, current, 3, this.target.getX() + (this.target.getWidth() >> 1) + offsetX, this.target.getY() + (this.target.getHeight() >> 1) + offsetY);
                  } else {
                     this.addFrameWaitEffect(this.children, this.frontList, previous, delays[index - 1], current, this.target.getX() + (this.target.getWidth() >> 1) + offsetX, this.target.getY() + (this.target.getHeight() >> 1) + offsetY);
                  }

                  this.addRemoveWatchSimple(this.children, this.frontList, current);
                  // The number appears with 5 after the current effect ends, and its removal is
                  // then watched.
                  if (this.steps[index].value > 0) {
                     this.addEndDelayEffect(this.children, this.frontList, current, number, 5, this.role.getX() + (this.role.getWidth() >> 1), this.role.getY() + (this.role.getHeight() >> 1) - 7);
                     this.addRemoveWatchSimple(this.children, this.frontList, number);
                  }

                  ++counter;
               } else if (this.steps[index].skillType == 3) {
                  boolean burstFlag = this.steps[index].flag;
                  SkillBurst burst = new SkillBurst(burstFlag);
                  if (previous != null) {
                     byte stepDelay = delays[index - 1];
                  }

                  if (this.variant != 3 && this.variant != 4) {
                     burst.play(this.effectList, this.frontList, this.target, current, counter, this, this.view, this.variant, this.pickTarget(index, 0), this.isAttacker);
                  } else {
                     burst.play(this.effectList, this.frontList, this.role, current, counter, this, this.view, this.variant, this.pickTarget(index, 0), this.isAttacker);
                  }

                  if (this.variant == 3) {
                     this.effectSequence.addHitEffect(this.role, this.steps[index].value, current, 2, this.effectList, this.view, this, 0);
                  } else {
                     this.effectSequence.addHitEffect(this.target, this.steps[index].value, current, 2, this.effectList, this.view, this, 0);
                  }

                  ++counter;
               } else if (this.steps[index].skillType == 7) {
                  if (previous == null) {
                     this.addListOpFullByte(this.effectList, this.frontList, current, counter * 8 + 8, this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() + (this.target.getHeight() >> 1), (byte)0);
                  } else {
                     this.addFrameWaitEffect(this.effectList, this.frontList, previous, delays[index - 1], current, this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() + (this.target.getHeight() >> 1));
                  }

                  this.addRemoveWatchSimple(this.effectList, this.frontList, current);
                  if (this.variant == 3) {
                     this.effectSequence.addHitEffect(this.role, this.steps[index].value, current, 2, this.effectList, this.view, this, 0);
                  } else {
                     this.effectSequence.addHitEffect(this.target, this.steps[index].value, current, 2, this.effectList, this.view, this, 0);
                  }

                  ++counter;
               } else if (this.steps[index].skillType == 10) {
                  int hitX;
                  int hitY;
                  if (this.target.getSiteDirect() == 0) {
                     hitX = this.target.getX() + (this.target.getWidth() >> 1);
                     hitY = this.target.getY() + (this.target.getHeight() >> 1);
                  } else if (this.target.getSiteDirect() == 1) {
                     hitX = this.target.getX() + (this.target.getWidth() >> 1) + 35;
                     hitY = this.target.getY() + (this.target.getHeight() >> 1) + 10;
                  } else {
                     hitX = 0;
                     hitY = 0;
                  }

                  if (previous == null) {
                     this.addListOpFullByte(this.effectList, this.frontList, current, counter * 8 + 8, hitX, hitY, (byte)0);
                  } else {
                     this.addFrameWaitEffect(this.effectList, this.frontList, previous, delays[index - 1], current, hitX, hitY);
                  }

                  this.addRemoveWatchSimple(this.effectList, this.frontList, current);
                  if (this.steps[index].value > 0) {
                     if (this.variant == 3) {
                        this.addEffectEndDelay(this.effectList, current, (byte)0, this.view, this.steps[index].value, this.role.getX() + (this.role.getWidth() >> 1), this.role.getY() + (this.role.getHeight() >> 1), MathUtils.randomInRange(0, 1), 0, this.role);
                     } else {
                        this.addEffectEndDelay(this.effectList, current, (byte)0, this.view, this.steps[index].value, this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() + (this.target.getHeight() >> 1), MathUtils.randomInRange(0, 1), 0, this.target);
                     }
                  }

                  ++counter;
               } else if (this.steps[index].skillType != 8) {
                  // Types 4, 5 and 6 pass stepDelay, which is 0 for the first effect and
                  // delays[index - 1] after it. In variants 3 and 4 slash and pulse play on the
                  // source. Slash writes into children, and pulse writes into effectList.
                  if (this.steps[index].skillType == 4) {
                     boolean slashFlag = this.steps[index].flag;
                     SkillSlash slash = new SkillSlash(slashFlag);
                     byte stepDelay = 0;
                     if (previous != null) {
                        stepDelay = delays[index - 1];
                     }

                     if (this.variant == 3 || this.variant == 4) {
                        slash.play(this.children, this.frontList, this.role, current, previous, counter, this, this.view, stepDelay, this.variant, this.pickTarget(index, 0), this.isAttacker);
                     } else {
                        slash.play(this.children, this.frontList, this.target, current, previous, counter, this, this.view, stepDelay, this.variant, this.pickTarget(index, 0), this.isAttacker);
                     }

                     ++counter;
                  } else if (this.steps[index].skillType == 5) {
                     boolean pulseFlag = this.steps[index].flag;
                     SkillPulse pulse = new SkillPulse(pulseFlag);
                     byte stepDelay = 0;
                     if (previous != null) {
                        stepDelay = delays[index - 1];
                     }

                     if (this.variant == 3 || this.variant == 4) {
                        pulse.play(this.effectList, this.frontList, this.role, current, previous, counter, this, this.view, stepDelay, this.variant, this.pickTarget(index, 0), this.isAttacker);
                     } else {
                        pulse.play(this.effectList, this.frontList, this.target, current, previous, counter, this, this.view, stepDelay, this.variant, this.pickTarget(index, 0), this.isAttacker);
                     }

                     ++counter;
                  } else if (this.steps[index].skillType == 6) {
                     boolean sparkFlag = this.steps[index].flag;
                     SkillSpark spark = new SkillSpark(sparkFlag);
                     byte stepDelay = 0;
                     if (previous != null) {
                        stepDelay = delays[index - 1];
                     }

                     if (this.variant == 3 || this.variant == 4) {
                        spark.play(this.effectList, this.frontList, current, previous, counter, this, this.view, stepDelay, this.variant, this.pickTarget(index, 0));
                     } else {
                        spark.play(this.effectList, this.frontList, current, previous, counter, this, this.view, stepDelay, this.variant, this.pickTarget(index, 0));
                     }

                     ++counter;
                  } else if (this.steps[index].skillType != 2) {
                     if (this.steps[index].skillType == 11) {
                        app.battle.effect2.DamageNumber number = null;
                        if (this.steps[index].value > 0) {
                           LixingEffect lixing = new LixingEffect(this.children, this.backList, this.context, this.role.getX() + (this.role.getWidth() >> 1), this.role.getY() + this.role.getHeight(), this.role.getY() - 3, -80, -20, 70, (byte)0);
                           number = new app.battle.effect2.DamageNumber(this.context, this.steps[index].value, this.role.getX() + (this.role.getWidth() >> 1), this.role.getY() + (attacker.getHeight() >> 1) - 7, this.role.getY() - 10, this.role, (byte)1, 2, 3);
                           this.children.addElement(lixing);
                        }

                        int offsetX;
                        if (this.role.getSiteDirect() == 1) {
                           offsetX = -8;
                        } else {
                           offsetX = 8;
                        }

                        int offsetY;
                        if (this.role.getSiteDirect() == 1) {
                           offsetY = -6;
                        } else {
                           offsetY = 8;
                        }

                        if (previous == null) {
                           this.addOpEffect(this.children, this.frontList, current, 3, this.target.getX() + (this.target.getWidth() >> 1) + offsetX, this.target.getY() + (this.target.getHeight() >> 1) + offsetY);
                        } else {
                           this.addFrameWaitEffect(this.children, this.frontList, previous, delays[index - 1], current, this.target.getX() + (this.target.getWidth() >> 1) + offsetX, this.target.getY() + (this.target.getHeight() >> 1) + offsetY);
                        }

                        this.addRemoveWatchSimple(this.children, this.frontList, current);
                        if (this.steps[index].value > 0) {
                           this.addEndDelayEffect(this.children, this.frontList, current, number, 5, this.role.getX() + (this.role.getWidth() >> 1), this.role.getY() + (this.role.getHeight() >> 1) - 7);
                           this.addRemoveWatchSimple(this.children, this.frontList, number);
                        }

                        ++counter;
                     }
                  } else {
                     // The barrage is the only step that asks pickTarget for group 2, and it also
                     // gets children, the reader and the step's value.
                     boolean barrageFlag = this.steps[index].flag;
                     SkillBarrage barrage = new SkillBarrage(barrageFlag);
                     barrage.play(this.effectList, this.frontList, this.children, this.context, this.target, (byte)10, this, this.view, this.variant, this.pickTarget(index, 2), this.steps[index].value);
                     ++counter;
                  }
               } else {
                  // A type-8 step's effect must be an IceEffect for this cast. Its limit is the
                  // target's centre y, its x sits 6 left of the centre on side 0 and 6 right
                  // otherwise, and its y starts 70 above the attacker. reset() is called after
                  // these fields are set.
                  IceEffect ice = (IceEffect)current;
                  ice.limitY = this.target.getY() + (this.target.getHeight() >> 1);
                  if (this.target.getSiteDirect() == 0) {
                     ice.x = this.target.getX() + (this.target.getWidth() >> 1) - 6;
                  } else {
                     ice.x = this.target.getX() + (this.target.getWidth() >> 1) + 6;
                  }

                  ice.y = attacker.getY() - 70;
                  ice.reset();
                  // The first ice starts at counter * 8 + 8. Later ones start through an end-delay
                  // on the previous effect instead of the frame-wait helper the other types use.
                  if (previous == null) {
                     this.addListOpFullByte(this.effectList, this.frontList, current, counter * 8 + 8, this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() - 70, (byte)0);
                  } else {
                     this.addEndDelayEffect(this.effectList, this.frontList, previous, current, delays[index - 1], this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() - 70);
                  }

                  this.addRemoveWatchSimple(this.effectList, this.frontList, current);
                  if (this.steps[index].value > 0) {
                     if (this.variant == 3) {
                        this.addEffectEndDelay(this.effectList, current, (byte)0, this.view, this.steps[index].value, this.role.getX() + (this.role.getWidth() >> 1), this.role.getY() + (this.role.getHeight() >> 1), MathUtils.randomInRange(0, 1), 0, this.role);
                     } else {
                        this.addEffectEndDelay(this.effectList, current, (byte)0, this.view, this.steps[index].value, this.target.getX() + (this.target.getWidth() >> 1), this.target.getY() + (this.target.getHeight() >> 1), MathUtils.randomInRange(0, 1), 0, this.target);
                     }
                  }

                  ++counter;
               }
            }

            // previous advances on every index, even for a type that queued nothing, so the next
            // step chains to that unqueued effect and reads its delay entry.
            previous = current;
         }
      }
   }

   /**
    * Level 0 with group 2 gives the target in variant 3 and the source otherwise, and any other
    * group gives the opposite. Level 1 reverses both results. Any other level returns null. For
    * example, variant 0, level 0 and group 0 give the target.
    */
   public final BattleRoleConnect pickTarget(int index, int group) {
      BattleRoleConnect subject;
      if (this.variant == 3) {
         if (this.steps[index].level == 0) {
            subject = group == 2 ? this.target : this.role;
         } else {
            subject = null;
            if (this.steps[index].level == 1) {
               subject = group == 2 ? this.role : this.target;
            }
         }
      } else if (this.steps[index].level == 0) {
         subject = group == 2 ? this.role : this.target;
      } else {
         subject = null;
         if (this.steps[index].level == 1) {
            subject = group == 2 ? this.target : this.role;
         }
      }

      return subject;
   }
}
