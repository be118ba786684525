/*
 * Turns one skill hit in battle into timed visual steps and on-screen numbers. The constructor
 * only builds effect objects and queues acts on the roles. Which objects it builds depends on the
 * target's side, its type, actionKind, skillType, hasVariant and skillCode. start() then puts
 * those objects onto the shared lists with frame delays, so the constructor must run first, and
 * start() relies on the fields it filled for the same side and kind. actionList and the inherited
 * children list take the timed steps, while effectList and sortList hold the drawn effects. When
 * stepTable is not empty an EffectList chain is built, and playEffectChain walks it step by step,
 * using chainTarget to pick the role each step acts on.
 */
package battle.action2;

import app.battle.action.spawn.RoleDrift;
import app.battle.effect.skill.SkillBarrage;
import app.battle.effect.skill.SkillBurst;
import app.battle.effect.skill.SkillPulse;
import app.battle.effect.skill.SkillSlash;
import app.battle.effect.skill.SkillSpark;
import app.battle.effect2.ActionData;
import app.battle.effect2.DamageNumber;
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
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import app3.BattleHud;
import app3.MathUtils;
import app3.ShowState;
import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;
import math.trig.Trig;

import java.util.Vector;

/**
 * 技能动作效果
 */
public class SkillAction extends BaseEffect {
    /**
     * 战斗界面
     */
    public BattleHud battleScreen;
    /**
     * 被攻击者
     */
    public BattleRoleConnect targetRole;
    /**
     * 动作者
     */
    public BattleRoleConnect attackerRole;
    /**
     * 希望绘制定位的x
     */
    public int centerX;
    /**
     * 希望绘制定位到的y
     */
    public int centerY;
    /**
     * Direction used only in kinds 1 and 5. It goes with a length of 20 to Trig.cosScaled and
     * Trig.sinScaled to pull hostEffect back, and the same angle and length go to addDriftEffect.
     */
    public int angle;
    /**
     * 技能类型
     */
    public byte skillType;
    /**
     * 附加算法
     */
    public byte addEffectId;
    /**
     * Set from powerBuff. applySkillEffect shows it as a second number after 5 frames, only for
     * skill types 0, 1 and 2 and only when it is above 0. applyTargetEffect passes it along with
     * skillPower.
     */
    public short secondaryPower;
    /**
     * 技能数值
     */
    public int skillPower;
    /**
     * When true, a type 0 role gets a BirdFlock with its died and reel acts, and a type 1 role
     * gets a CatchEffect. start() schedules the matching reel, move or beam steps. Combined with
     * skillCode 7 it also builds sparkEffect in kinds 0 and 2.
     */
    public boolean hasVariant;
    /**
     * 行动种类
     */
    public byte actionKind;
    public boolean isBlocking;
    /**
     * The archive the constructor received. Chain steps of types 2, 11 and 1 read it to build
     * barrages, damage numbers and LixingEffect objects.
     */
    public ArchiveReader imageBank;
    /**
     * Two values change behaviour here. Value 7, together with hasVariant, builds sparkEffect in
     * kinds 0 and 2. Value 32 in kind 2 without hasVariant makes the timed step send the target to
     * its site position rather than its current x and y.
     */
    public byte skillCode;

    /**
     * Handed in by the caller. Kinds 0, 2 and 3 add it to children and watch it against
     * effectList. Kinds 1 and 5 pull it back and drift it, then remove it after 5 frames. Kind 4
     * only removes it from effectList.
     */
    public EffectConnect hostEffect;
    /**
     * BirdFlock built for a type 0 role when hasVariant is set; null otherwise. In kind 3 it
     * belongs to the attacker, not the target.
     */
    public EffectConnect shakeEffect;
    /**
     * Kind 2 only. It is the "shield0" frame on side 0 and the "shield1" frame on side 1, and
     * start() reads its width for placement.
     */
    public EffectConnect shieldEffect;
    /**
     * Built by createHitEffects, so it exists only in kind 4, where playBinEffect schedules it at
     * the target's centre.
     */
    public EffectConnect binEffect;
    /**
     * Built by createHitEffects for skill types 0, 1, 4, 5 and 6. For any other type it keeps its
     * earlier value, which is null on a fresh instance.
     */
    public EffectConnect damageText;
    /**
     * BallEffect built by createAuraEffect for skill types 4 and 5 only. hasAura is set at the
     * same time, and playAura checks that flag rather than this field.
     */
    public EffectConnect auraEffect;
    /**
     * MirrorEffect built in kind 3. start() positions it again with addEffectDirect, sets it to
     * frame 1 and removes it after 7 frames.
     */
    public EffectConnect injureEffect;
    /**
     * FallingDropsEffect, kind 5 only. start() appends it straight to actionList and effectList,
     * with no delay.
     */
    public EffectConnect pulseEffect;
    /**
     * CatchEffect for a type 1 role when hasVariant is set. start() resets it and watches it at
     * the same frame as that role's stand move.
     */
    public CatchEffect beamEffect;
    /**
     * The step list that most timed role moves and number displays are added to. The inherited
     * children list is the other one used for steps.
     */
    public Vector actionList;
    /**
     * Holds drawn effects such as the host, shield, mirror and aura. Every add here is matched by
     * a watch or remove step naming this list.
     */
    public Vector effectList;
    /**
     * Only handed on to CatchEffect, both in the constructor and in initRoleEffect.
     */
    public Vector displayList;
    /**
     * Draw list used for hitFx, the bin and number of kind 4, and every chain step's effect.
     */
    public Vector sortList;
    /**
     * True only after createAuraEffect saw skill type 4 or 5. playAura does nothing while it is
     * false.
     */
    public boolean hasAura;
    /**
     * Built only when stepTable has at least one entry. Otherwise it stays null, and
     * playEffectChain returns at once.
     */
    public EffectList effectChain;
    /**
     * Died act read from a type 0 role when hasVariant is set. It is added to that role's acts
     * straight away and is run later by the delayed steps in start().
     */
    public int deathAct;
    /**
     * Created for every instance. Only kinds 0 and 2 give it a motion and schedule it, with a
     * delay of 2 frames or, on side 1 kind 0, more when a spark exists.
     */
    public SmokeEmitter hitFx;
    /**
     * Built only when hasVariant is set and skillCode is 7 in kind 0 or 2. Whether it is null also
     * decides the extra blend and spark frames in start().
     */
    public SparkEffect sparkEffect;

    /**
     * The step descriptions for the chain. playEffectChain pairs entry i with effect i of
     * effectChain.effects by index, reading skillType, value, flag and level from each entry.
     */
    public ActionData[] stepTable;

    /**
     * Builds the effect objects start() will schedule; nothing is queued on a timeline yet. Which
     * objects exist depends on hasVariant, the target's type, its side (0 or 1) and actionKind.
     * For any other side nothing past the variant block is built and addEffect is not called. Kind
     * 1 has no case here and only uses hostEffect later.
     */
    public SkillAction(Vector emitterList, Vector displayList, Vector effectList, Vector sortList, Vector actionList, ShowState showState, BattleRoleConnect attacker, BattleRoleConnect target, ArchiveReader archive, BattleHud battleHud, EffectConnect effectConnect, int centerX, int centerY, int angle, byte skillType, byte actionKind, int skillPower, byte addEffectId, boolean hasVariant, boolean isBlocking, byte skillCode, ActionData[] effectLibrary, short powerBuff) {
        super(emitterList);
        this.displayList = displayList;
        this.effectList = effectList;
        this.sortList = sortList;
        this.actionList = actionList;
        this.targetRole = target;
        this.hostEffect = effectConnect;
        this.battleScreen = battleHud;
        this.centerX = centerX;
        this.centerY = centerY;
        this.angle = angle;
        this.skillType = skillType;
        this.actionKind = actionKind;
        this.skillPower = skillPower;
        this.secondaryPower = powerBuff;
        this.addEffectId = addEffectId;
        this.hasVariant = hasVariant;
        this.isBlocking = isBlocking;
        this.skillCode = skillCode;
        // Built whatever the kind, though start() moves and schedules it only in kinds 0 and 2.
        this.hitFx = new SmokeEmitter(archive);
        this.imageBank = archive;
        this.stepTable = effectLibrary;
        this.attackerRole = attacker;
        // With hasVariant, a type 0 target gets a BirdFlock and has its died act, then its reel
        // act, added in that order. A type 1 target gets a CatchEffect. Other types get neither,
        // and start() skips them the same way.
        if (hasVariant) {
            if (target.getType() == 0) {
                this.shakeEffect = new BirdFlock(archive, target, (target.getWidth() >> 1) + 1, -3);
                this.deathAct = target.getDied();
                target.addAct(this.deathAct);
                target.addAct(target.getReel());
            } else if (target.getType() == 1) {
                this.beamEffect = new CatchEffect(archive, displayList, effectList, target, 100, 100, 100);
            }
        }
        // Both sides build the same kinds of objects. They differ only in spark offsets, the
        // shield frame name, the mirror's byte and the mirror's position.
        if (target.getSiteDirect() == 0) {
            // The host receives addEffectId here. start() applies it again with setAddEffect in
            // kinds 0, 2 and 3.
            effectConnect.addEffect(addEffectId);
            switch (actionKind) {
                case 0: {
                    // On side 0 the kind 0 spark sits at the target's horizontal centre, at
                    // heightOffset 10. Kind 2 moves it 11 pixels left and uses 8.
                    if (this.hasVariant && skillCode == 7) {
                        this.sparkEffect = new SparkEffect(archive, target.getX() + (target.getWidth() >> 1), TextUtil.heightOffset(target, target.getY(), 10));
                    }
                    // Only kind 0 queues the target's injure-recede act here. start() also
                    // schedules that act at frame 9 in kind 0.
                    target.addAct(target.getInjureRecede());
                    // Kinds 0, 2 and 3 ask for the aura, but start() plays it only in kinds 0 and
                    // 2.
                    this.createAuraEffect(archive);
                    // Every kind that builds a chain passes mode 1. An empty effectLibrary builds
                    // nothing, and playEffectChain then skips the chain.
                    this.createEffectChain(target, archive, (byte)1, effectLibrary);
                    break;
                }
                case 2: {
                    // Same condition as kind 0, but this spark is 11 pixels left of centre at
                    // heightOffset 8.
                    if (this.hasVariant && skillCode == 7) {
                        this.sparkEffect = new SparkEffect(archive, target.getX() + (target.getWidth() >> 1) - 11, TextUtil.heightOffset(target, target.getY(), 8));
                    }
                    // start() reads this sprite's width in kind 2, so it must be built here before
                    // start() runs for this kind.
                    this.shieldEffect = new FrameSprite(archive, "shield0");
                    this.createAuraEffect(archive);
                    this.createEffectChain(target, archive, (byte)1, effectLibrary);
                    break;
                }
                case 3: {
                    // initRoleEffect repeats the variant setup for the attacker. So in kind 3 a type
                    // 0 attacker replaces the shakeEffect and deathAct built for the target above.
                    this.initRoleEffect(attacker, archive);
                    // Side 0 uses byte 1 and the offsets (w/2 - 24, h/2 - 30). start() places the
                    // mirror again, at (w/2 + 5, h/2 - 13), when kind 3 runs on this side.
                    this.injureEffect = new MirrorEffect(archive, (byte)1, target.getX() + (target.getWidth() >> 1) - 24, target.getY() + (target.getHeight() >> 1) - 30);
                    // The attacker, not the target, gets injure-recede and then injure queued.
                    // This matches start(), which shows kind 3's number and reel on attackerRole.
                    attacker.addAct(attacker.getInjureRecede());
                    attacker.addAct(attacker.getInjure());
                    this.createAuraEffect(archive);
                    this.createEffectChain(target, archive, (byte)1, effectLibrary);
                    break;
                }
                case 4: {
                    // Builds the bin sprite and damage number that playBinEffect schedules. Kind 4
                    // builds no aura and no spark.
                    this.createHitEffects(archive, target);
                    this.createEffectChain(target, archive, (byte)1, effectLibrary);
                    break;
                }
                case 5: {
                    // Kind 5 builds neither an aura nor a chain, and start() calls no
                    // playEffectChain for it.
                    this.pulseEffect = new FallingDropsEffect(target, 0, 0);
                    break;
                }
            }
        } else if (target.getSiteDirect() == 1) {
            effectConnect.addEffect(addEffectId);
            switch (actionKind) {
                case 0: {
                    if (this.hasVariant && skillCode == 7) {
                        // On side 1 the kind 0 spark sits 1 pixel right of centre, at heightOffset
                        // 10.
                        this.sparkEffect = new SparkEffect(archive, target.getX() + (target.getWidth() >> 1) + 1, TextUtil.heightOffset(target, target.getY(), 10));
                    }
                    target.addAct(target.getInjureRecede());
                    createAuraEffect(archive);
                    this.createEffectChain(target, archive, (byte)1, effectLibrary);
                    break;
                }
                case 2: {
                    if (hasVariant && skillCode == 7) {
                        // On side 1 the kind 2 spark sits 9 pixels right of centre, at
                        // heightOffset 10.
                        this.sparkEffect = new SparkEffect(archive, target.getX() + (target.getWidth() >> 1) + 9, TextUtil.heightOffset(target, target.getY(), 10));
                    }
                    // The side 1 shield frame. start() anchors it 15 pixels left of the target in
                    // kind 2.
                    this.shieldEffect = new FrameSprite(archive, "shield1");
                    this.createAuraEffect(archive);
                    this.createEffectChain(target, archive, (byte)1, effectLibrary);
                    break;
                }
                case 3: {
                    this.initRoleEffect(attacker, archive);
                    // Side 1 uses byte 0 and (w/2 + 5, h/2 - 13). start() replaces this with (w/2
                    // - 24, h/2 - 30) in kind 3 on this side.
                    this.injureEffect = new MirrorEffect(archive, (byte)0, target.getX() + (target.getWidth() >> 1) + 5, target.getY() + (target.getHeight() >> 1) - 13);
                    attacker.addAct(attacker.getInjureRecede());
                    attacker.addAct(attacker.getInjure());
                    this.createAuraEffect(archive);
                    this.createEffectChain(target, archive, (byte)1, effectLibrary);
                    break;
                }
                case 4: {
                    this.createHitEffects(archive, target);
                    this.createEffectChain(target, archive, (byte)1, effectLibrary);
                    break;
                }
                case 5: {
                    this.pulseEffect = new FallingDropsEffect(target, 0, 0);
                    break;
                }
            }
        }
    }

    /**
     * Schedules what the constructor built, branching on the target's side and then on actionKind.
     * A side other than 0 or 1 schedules nothing, and so does a kind outside 0 to 5.
     */
    @Override
    public void start() {
        // Drawn once per call. Every number shown from this call receives it, as index in
        // applySkillEffect or as variant in showHitMark and applyTargetEffect.
        int delayFrames = MathUtils.randomInRange(0, 1);
        if (this.targetRole.getSiteDirect() == 0) {
            if (this.actionKind == 0) {
                this.applySkillEffect(delayFrames);
                // With a spark the role steps wait 8 more frames: 3 blend plus 5 spark. So the
                // reel starts at 9 + 5 + 3 = 17 instead of 9, and the move home at 27 instead of
                // 19.
                int blendFrames = 0;
                int sparkFrames = 0;
                if (this.sparkEffect != null) {
                    blendFrames = 3;
                    sparkFrames = 5;
                }
                // The aura is centred 10 pixels left of and 3 above the target's middle. It waits
                // sparkFrames + 2 frames, so 2 without a spark and 7 with one.
                this.playAura(this.targetRole.getX() + (this.targetRole.getWidth() >> 1) - 10, this.targetRole.getY() + (this.targetRole.getHeight() >> 1) - 3, TextUtil.heightOffset(this.targetRole, this.targetRole.getY(), 10), sparkFrames + 2);
                // On side 0 hitFx starts at the target's bottom-right corner with 310. Side 1 uses
                // the bottom-left corner and 230.
                this.setMotion(this.hitFx, this.targetRole.getX() + this.targetRole.getWidth(), this.targetRole.getY() + this.targetRole.getHeight(), 310, 2);
                // hitFx joins sortList 2 frames in and is paired with addRemoveWatchSimple on the
                // same two lists.
                this.addSimpleOpEffect(this.children, this.sortList, this.hitFx, 2);
                this.addRemoveWatchSimple(this.children, this.sortList, this.hitFx);
                // Frame 9 on actionList. Every variant step below starts at frame 9 or later, so
                // the recede pose comes first.
                this.addRoleStateEffect(this.actionList, this.targetRole, 9, this.targetRole.getInjureRecede());
                if (this.hasVariant) {
                    if (this.targetRole.getType() == 0) {
                        // The reel act plays 20 pixels left of and 12 above the target's current
                        // position. Side 1 uses +21 and +12.
                        this.addRoleStateTimedEffect(this.actionList, this.targetRole, 9 + sparkFrames + blendFrames, this.targetRole.getReel(), this.targetRole.getX() - 20, this.targetRole.getY() - 12);
                        this.addRoleEffectStateDirect(this.actionList, this.targetRole, this.shakeEffect, 9 + sparkFrames + blendFrames, 1);
                        // Ten frames after the reel the target moves back to its site position.
                        // The false here differs from the true used in kind 2.
                        this.addRoleMoveToPointEffect(this.actionList, this.targetRole, 19 + sparkFrames + blendFrames, this.targetRole.getXSite(), this.targetRole.getYSite(), 3, false);
                        // Runs at the same frame as the move home, handing deathAct and
                        // shakeEffect to the target.
                        this.addDelayedRunEffect(this.actionList, this.targetRole, this.shakeEffect, this.targetRole.getXSite(), this.targetRole.getYSite(), 19 + sparkFrames + blendFrames, this.deathAct, 0);
                    } else if (this.targetRole.getType() == 1) {
                        // A type 1 target returns to standing at the same frame as the beam reset
                        // and the beam's watch, so all three end together.
                        this.addRoleMoveEffect(this.actionList, this.targetRole, 9 + sparkFrames + blendFrames, this.targetRole.getStand());
                        this.addResetEffect(this.actionList, this.effectList, this.beamEffect, 9 + sparkFrames + blendFrames);
                        this.addRemoveWatchEffect(this.actionList, this.effectList, this.beamEffect, 9 + sparkFrames + blendFrames);
                    }
                } else {
                    // Without a variant, the target goes back to standing at frame 10 on children
                    // rather than actionList.
                    this.addRoleStateEffect(this.children, this.targetRole, 10, this.targetRole.getStand());
                }
                this.children.addElement(this.hostEffect);
                this.hostEffect.setAddEffect(this.addEffectId);
                // Three chain steps, at frames 2, 4 and 6, move the host further from the centre.
                // For a centre of (200, 150) they give (187, 141), (182, 139) and (180, 138).
                this.addChainOpEffect(this.children, this.hostEffect, 2, this.centerX - 13, this.centerY - 9);
                this.addChainOpEffect(this.children, this.hostEffect, 4, this.centerX - 18, this.centerY - 11);
                this.addChainOpEffect(this.children, this.hostEffect, 6, this.centerX - 20, this.centerY - 12);
                this.addRemoveWatchSimple(this.children, this.effectList, this.hostEffect);
                // sparkEffect is added to both lists straight away, with no delay, then paired
                // with its watch on actionList and effectList.
                if (this.sparkEffect != null) {
                    this.actionList.addElement(this.sparkEffect);
                    this.effectList.addElement(this.sparkEffect);
                    this.addRemoveWatchSimple(this.actionList, this.effectList, this.sparkEffect);
                }
                this.playEffectChain(this.targetRole);
            } else if (this.actionKind == 1) {
                this.applySkillEffect(delayFrames);
                // The timed step receives the target's position before the shift below. For a
                // target at (100, 80) it keeps (100, 80), while the target is moved to (110, 74)
                // at once.
                this.addTimedEffect(this.actionList, this.targetRole, 6, this.targetRole.getX(), this.targetRole.getY());
                this.targetRole.setX(this.targetRole.getX() + 10);
                this.targetRole.setY(this.targetRole.getY() - 6);
                // The pre-offset uses the same angle and 20 that slideEffect receives
                // below, so change them together.
                this.hostEffect.setX(this.hostEffect.getX() - Trig.cosScaled(this.angle, 20));
                this.hostEffect.setY(this.hostEffect.getY() - Trig.sinScaled(this.angle, 20));
                // Both the drift and the host's removal use 5 frames, so the host leaves
                // effectList when the drift ends.
                this.addDriftEffect(this.children, this.hostEffect, this.angle, 20, 5);
                this.addRemoveElementEffect(this.children, this.effectList, this.hostEffect, 5);
            } else if (this.actionKind == 2) {
                this.applySkillEffect(delayFrames);
                this.showHitMark(delayFrames);
                int blendFrames = 0;
                int sparkFrames = 0;
                if (this.sparkEffect != null) {
                    blendFrames = 3;
                    sparkFrames = 5;
                }
                // Here the aura sits exactly on the target's centre, with the same sparkFrames + 2
                // delay as kind 0.
                this.playAura(this.targetRole.getX() + (this.targetRole.getWidth() >> 1), this.targetRole.getY() + (this.targetRole.getHeight() >> 1), TextUtil.heightOffset(this.targetRole, this.targetRole.getY(), 10), sparkFrames + 2);
                // hitFx starts at the target's bottom-left corner, still with 310 on this side.
                this.setMotion(this.hitFx, this.targetRole.getX(), this.targetRole.getY() + this.targetRole.getHeight(), 310, 2);
                this.addSimpleOpEffect(this.children, this.sortList, this.hitFx, 2);
                this.addRemoveWatchSimple(this.children, this.sortList, this.hitFx);
                // A body value of 15 to 18 lowers the shield by 5, 23 to 26 raises it by 8, and 35
                // to 58 lowers it by 12. Any other body adds nothing.
                int bodyOffset = 0;
                if (this.targetRole.getBody() >= 15 && this.targetRole.getBody() <= 18) {
                    bodyOffset = 5;
                } else if (this.targetRole.getBody() >= 23 && this.targetRole.getBody() <= 26) {
                    bodyOffset = -8;
                } else if (this.targetRole.getBody() >= 35 && this.targetRole.getBody() <= 58) {
                    bodyOffset = 12;
                }
                // Example: a target 40 by 50 with a 30-wide shield and body 16 gives shieldX = 40
                // - 30 + 12 = 22 and shieldY = 25 - 16 + 5 = 14.
                int shieldX = this.targetRole.getWidth() - this.shieldEffect.getWidth() + 12;
                int shieldY = (this.targetRole.getHeight() >> 1) - 16 + bodyOffset;
                // The shield's sort line is taken from the target's y with an offset of 1.
                TextUtil.setEffectSortY(this.targetRole, this.targetRole.getY(), 1, this.shieldEffect);
                // The drift acts on the target itself, with 220, 3 and 8 on this side. Side 1 uses
                // 40, 3 and 10.
                this.children.addElement(new RoleDrift(this.children, this.targetRole, 220, 3, 8));
                this.effectList.addElement(this.shieldEffect);
                // The shield starts at the same offsets that addFollowTimedEffect keeps for 8
                // frames, and it is removed after that same count.
                this.shieldEffect.setX(this.targetRole.getX() + shieldX);
                this.shieldEffect.setY(this.targetRole.getY() + shieldY);
                this.addFollowTimedEffect(this.children, this.shieldEffect, this.targetRole, shieldX, shieldY, 8);
                this.addRemoveElementEffect(this.children, this.effectList, this.shieldEffect, 8);
                // On this side and kind the spark goes into children and sortList, whereas kind 0
                // puts it in actionList and effectList.
                if (this.sparkEffect != null) {
                    this.children.addElement(this.sparkEffect);
                    this.sortList.addElement(this.sparkEffect);
                    this.addRemoveWatchSimple(this.children, this.sortList, this.sparkEffect);
                }
                if (this.hasVariant) {
                    if (this.targetRole.getType() == 0) {
                        // The reel, the move home and the death state are gathered in their own
                        // vector, and that vector is added to children as a single child.
                        Vector roleSequence = new Vector();
                        this.addRoleEffectStateTimed(roleSequence, this.targetRole, this.shakeEffect, 8, this.targetRole.getReel(), 1);
                        // The move uses the site position and the true flag. Side 1 kind 2 moves
                        // to the current x and y instead.
                        this.addRoleMoveToPointEffect(roleSequence, this.targetRole, sparkFrames + 10 + blendFrames, this.targetRole.getXSite(), this.targetRole.getYSite(), 3, true);
                        this.addDelayedStateEffect(roleSequence, this.targetRole, this.shakeEffect, this.targetRole.getXSite(), this.targetRole.getYSite(), this.deathAct, 0);
                        this.addEffect(this.children, roleSequence);
                    } else if (this.targetRole.getType() == 1) {
                        this.addRoleMoveEffect(this.actionList, this.targetRole, sparkFrames + 10 + blendFrames, this.targetRole.getStand());
                        this.addResetEffect(this.actionList, this.effectList, this.beamEffect, sparkFrames + 10 + blendFrames);
                        this.addRemoveWatchEffect(this.actionList, this.effectList, this.beamEffect, sparkFrames + 10 + blendFrames);
                    }
                } else if (this.skillCode == 32) {
                    // With skillCode 32 and no variant, the timed step at frame 10 takes the
                    // target's site position; other codes keep its current position.
                    this.addTimedEffect(this.children, this.targetRole, 10, this.targetRole.getXSite(), this.targetRole.getYSite());
                } else {
                    this.addTimedEffect(this.children, this.targetRole, 10, this.targetRole.getX(), this.targetRole.getY());
                }
                this.children.addElement(this.hostEffect);
                this.hostEffect.setAddEffect(this.addEffectId);
                // Attaches the host to the shield with 17, 15 and 8. Side 1 uses -30, -5 and 10,
                // and both counts match the shield's follow time on that side.
                this.addAttachDirect(this.children, this.hostEffect, this.shieldEffect, 17, 15, 8);
                this.addRemoveWatchSimple(this.children, this.effectList, this.hostEffect);
                this.playEffectChain(this.targetRole);
            } else if (this.actionKind == 3) {
                // The mirror is placed at (w/2 + 5, h/2 - 13) from the target's origin. For a 40
                // by 50 role that is 25, 12.
                int injureX = (this.targetRole.getWidth() >> 1) + 5;
                int injureY = (this.targetRole.getHeight() >> 1) - 13;
                // On side 0 the mirror's sort line is offset by 5; side 1 uses -5.
                TextUtil.setEffectSortY(this.targetRole, this.targetRole.getY(), 5, this.injureEffect);
                this.addEffectDirect(this.children, this.effectList, this.injureEffect, this.targetRole.getX() + injureX, this.targetRole.getY() + injureY);
                // The frame is set after the add, so the mirror shows frame 1 from the start of
                // its 7 frames.
                this.injureEffect.setFrame((byte)1);
                this.addRemoveElementEffect(this.children, this.effectList, this.injureEffect, 7);
                this.children.addElement(this.hostEffect);
                this.hostEffect.setAddEffect(this.addEffectId);
                this.addRemoveWatchSimple(this.children, this.effectList, this.hostEffect);
                // The attacker's injure-recede act is set at once, not queued. The stand or reel
                // steps below follow on the timelines.
                this.attackerRole.setAct(this.attackerRole.getInjureRecede());
                if (this.hasVariant) {
                    if (this.attackerRole.getType() == 0) {
                        // On side 0 the attacker's reel plays 21 right of and 12 below its
                        // position, the opposite of the target offsets used in kind 0 on this
                        // side.
                        this.addRoleStateTimedEffect(this.actionList, this.attackerRole, 9, this.attackerRole.getReel(), this.attackerRole.getX() + 21, this.attackerRole.getY() + 12);
                        this.addRoleEffectStateDirect(this.actionList, this.attackerRole, this.shakeEffect, 9, 1);
                        this.addRoleMoveToPointEffect(this.actionList, this.attackerRole, 19, this.attackerRole.getXSite(), this.attackerRole.getYSite(), 3, false);
                        // deathAct comes from initRoleEffect here, so it is the attacker's died act
                        // when the attacker is type 0.
                        this.addDelayedRunEffect(this.actionList, this.attackerRole, this.shakeEffect, this.attackerRole.getXSite(), this.attackerRole.getYSite(), 19, this.deathAct, 0);
                    } else if (this.attackerRole.getType() == 1) {
                        this.addRoleMoveEffect(this.actionList, this.attackerRole, 9, this.attackerRole.getStand());
                        this.addResetEffect(this.actionList, this.effectList, this.beamEffect, 9);
                        this.addRemoveWatchEffect(this.actionList, this.effectList, this.beamEffect, 9);
                    }
                } else {
                    // Without a variant the attacker stands again at frame 10, on children.
                    this.addRoleStateEffect(this.children, this.attackerRole, 10, this.attackerRole.getStand());
                }
                // The number on the attacker appears after 12 frames.
                this.applyTargetEffect(this.attackerRole, 12, delayFrames);
                this.playEffectChain(this.targetRole);
            } else if (this.actionKind == 4) {
                this.playBinEffect();
                this.playEffectChain(this.targetRole);
            } else if (this.actionKind == 5) {
                this.applySkillEffect(delayFrames);
                this.actionList.addElement(this.pulseEffect);
                this.effectList.addElement(this.pulseEffect);
                this.addRemoveWatchSimple(this.actionList, this.effectList, this.pulseEffect);
                this.hostEffect.setX(this.hostEffect.getX() - Trig.cosScaled(this.angle, 20));
                this.hostEffect.setY(this.hostEffect.getY() - Trig.sinScaled(this.angle, 20));
                this.addDriftEffect(this.children, this.hostEffect, this.angle, 20, 5);
                this.addRemoveElementEffect(this.children, this.effectList, this.hostEffect, 5);
            }
        } else if (this.targetRole.getSiteDirect() == 1) {
            // Side 1 kind 0 uses 7 spark frames rather than 5. With a spark the reel starts at 9 +
            // 7 + 3 = 19 and the move home at 29.
            if (this.actionKind == 0) {
                this.applySkillEffect(delayFrames);
                int blendFrames = 0;
                int effectLevel = 0;
                if (this.sparkEffect != null) {
                    blendFrames = 3;
                    effectLevel = 7;
                }
                // The aura sits 15 right of and 10 below the target's centre and uses heightOffset
                // 1, unlike side 0's 10.
                this.playAura(this.targetRole.getX() + (this.targetRole.getWidth() >> 1) + 15, this.targetRole.getY() + (this.targetRole.getHeight() >> 1) + 10, TextUtil.heightOffset(this.targetRole, this.targetRole.getY(), 1), effectLevel + 2);
                this.setMotion(this.hitFx, this.targetRole.getX(), this.targetRole.getY() + this.targetRole.getHeight(), 230, 2);
                // Unlike side 0, hitFx waits effectLevel + 2 frames, so 2 without a spark and 9
                // with one.
                this.addSimpleOpEffect(this.children, this.sortList, this.hitFx, effectLevel + 2);
                this.addRemoveWatchSimple(this.children, this.sortList, this.hitFx);
                this.addRoleStateEffect(this.actionList, this.targetRole, 9, this.targetRole.getInjureRecede());
                if (this.hasVariant) {
                    if (this.targetRole.getType() == 0) {
                        this.addRoleStateTimedEffect(this.actionList, this.targetRole, 9 + effectLevel + blendFrames, this.targetRole.getReel(), this.targetRole.getX() + 21, this.targetRole.getY() + 12);
                        this.addRoleEffectStateDirect(this.actionList, this.targetRole, this.shakeEffect, 9 + effectLevel + blendFrames, 1);
                        this.addRoleMoveToPointEffect(this.actionList, this.targetRole, 19 + effectLevel + blendFrames, this.targetRole.getXSite(), this.targetRole.getYSite(), 3, false);
                        this.addDelayedRunEffect(this.actionList, this.targetRole, this.shakeEffect, this.targetRole.getXSite(), this.targetRole.getYSite(), 19 + effectLevel + blendFrames, this.deathAct, 0);
                    } else if (this.targetRole.getType() == 1) {
                        this.addRoleMoveEffect(this.actionList, this.targetRole, 9 + effectLevel + blendFrames, this.targetRole.getStand());
                        this.addResetEffect(this.actionList, this.effectList, this.beamEffect, 9 + effectLevel + blendFrames);
                        this.addRemoveWatchEffect(this.actionList, this.effectList, this.beamEffect, 9 + effectLevel + blendFrames);
                    }
                } else {
                    this.addRoleStateEffect(this.children, this.targetRole, 10, this.targetRole.getStand());
                }
                this.children.addElement(this.hostEffect);
                this.hostEffect.setAddEffect(this.addEffectId);
                // Mirror of side 0: for a centre of (200, 150) the three steps give (215, 158),
                // (219, 160) and (221, 162).
                this.addChainOpEffect(this.children, this.hostEffect, 2, this.centerX + 15, this.centerY + 8);
                this.addChainOpEffect(this.children, this.hostEffect, 4, this.centerX + 19, this.centerY + 10);
                this.addChainOpEffect(this.children, this.hostEffect, 6, this.centerX + 21, this.centerY + 12);
                this.addRemoveWatchSimple(this.children, this.effectList, this.hostEffect);
                if (this.sparkEffect != null) {
                    this.actionList.addElement(this.sparkEffect);
                    this.effectList.addElement(this.sparkEffect);
                    this.addRemoveWatchSimple(this.actionList, this.effectList, this.sparkEffect);
                }
                this.playEffectChain(this.targetRole);
            } else if (this.actionKind == 1) {
                this.applySkillEffect(delayFrames);
                this.addTimedEffect(this.actionList, this.targetRole, 6, this.targetRole.getX(), this.targetRole.getY());
                this.targetRole.setX(this.targetRole.getX() + 10);
                this.targetRole.setY(this.targetRole.getY() - 6);
                this.hostEffect.setX(this.hostEffect.getX() - Trig.cosScaled(this.angle, 20));
                this.hostEffect.setY(this.hostEffect.getY() - Trig.sinScaled(this.angle, 20));
                this.addDriftEffect(this.children, this.hostEffect, this.angle, 20, 5);
                this.addRemoveElementEffect(this.children, this.effectList, this.hostEffect, 5);
            } else if (this.actionKind == 2) {
                this.applySkillEffect(delayFrames);
                this.showHitMark(delayFrames);
                int blendFrames = 0;
                int sparkFrames = 0;
                if (this.sparkEffect != null) {
                    blendFrames = 3;
                    sparkFrames = 5;
                }
                this.playAura(this.targetRole.getX() + (this.targetRole.getWidth() >> 1) + 8, this.targetRole.getY() + (this.targetRole.getHeight() >> 1), TextUtil.heightOffset(this.targetRole, this.targetRole.getY(), 10), sparkFrames + 2);
                this.setMotion(this.hitFx, this.targetRole.getX(), this.targetRole.getY() + this.targetRole.getHeight(), 230, 2);
                this.addSimpleOpEffect(this.children, this.sortList, this.hitFx, 2);
                this.addRemoveWatchSimple(this.children, this.sortList, this.hitFx);
                // For a target 50 high, shieldY = 25 - 16 = 9.
                int shieldY = (this.targetRole.getHeight() >> 1) - 16;
                // This side sets the shield's sort line with setEffectSortYFromY, while side 0
                // uses setEffectSortY with the target's y.
                TextUtil.setEffectSortYFromY(this.targetRole, 1, this.shieldEffect);
                // The target drifts with 40, 3 and 10, and the 10 matches the shield's follow and
                // removal frames on this side.
                this.children.addElement(new RoleDrift(this.children, this.targetRole, 40, 3, 10));
                this.effectList.addElement(this.shieldEffect);
                this.shieldEffect.setX(this.targetRole.getX() - 15);
                this.shieldEffect.setY(this.targetRole.getY() + shieldY);
                this.addFollowTimedEffect(this.children, this.shieldEffect, this.targetRole, -15, shieldY, 10);
                this.addRemoveElementEffect(this.children, this.effectList, this.shieldEffect, 10);
                if (this.hasVariant) {
                    if (this.targetRole.getType() == 0) {
                        Vector roleSequence = new Vector();
                        this.addRoleEffectStateTimed(roleSequence, this.targetRole, this.shakeEffect, 10, this.targetRole.getReel(), 1);
                        // Moves to the target's current x and y, read now, not to its site as side
                        // 0 does.
                        this.addRoleMoveToPointEffect(roleSequence, this.targetRole, sparkFrames + 10 + blendFrames, this.targetRole.getX(), this.targetRole.getY(), 3, true);
                        this.addDelayedStateEffect(roleSequence, this.targetRole, this.shakeEffect, this.targetRole.getX(), this.targetRole.getY(), this.deathAct, 0);
                        this.addEffect(this.children, roleSequence);
                    } else if (this.targetRole.getType() == 1) {
                        this.addRoleMoveEffect(this.actionList, this.targetRole, sparkFrames + 10 + blendFrames, this.targetRole.getStand());
                        this.addResetEffect(this.actionList, this.effectList, this.beamEffect, sparkFrames + 10 + blendFrames);
                        this.addRemoveWatchEffect(this.actionList, this.effectList, this.beamEffect, sparkFrames + 10 + blendFrames);
                    }
                } else if (this.skillCode == 32) {
                    // The timed step comes at frame 12 here, against 10 on side 0.
                    this.addTimedEffect(this.children, this.targetRole, 12, this.targetRole.getXSite(), this.targetRole.getYSite());
                } else {
                    this.addTimedEffect(this.children, this.targetRole, 12, this.targetRole.getX(), this.targetRole.getY());
                }
                // On this side the spark goes into effectList, where side 0 uses sortList.
                if (this.sparkEffect != null) {
                    this.children.addElement(this.sparkEffect);
                    this.effectList.addElement(this.sparkEffect);
                    this.addRemoveWatchSimple(this.children, this.effectList, this.sparkEffect);
                }
                this.children.addElement(this.hostEffect);
                this.hostEffect.setAddEffect(this.addEffectId);
                this.addAttachDirect(this.children, this.hostEffect, this.shieldEffect, -30, -5, 10);
                this.addRemoveWatchSimple(this.children, this.effectList, this.hostEffect);
                this.playEffectChain(this.targetRole);
            } else if (this.actionKind == 3) {
                // For a 40 by 50 target the mirror sits at (20 - 24, 25 - 30) = (-4, -5) from the
                // target's origin.
                int injureX = (this.targetRole.getWidth() >> 1) - 24;
                int injureY = (this.targetRole.getHeight() >> 1) - 30;
                // Sort offset -5 here, against 5 on side 0.
                TextUtil.setEffectSortY(this.targetRole, this.targetRole.getY(), -5, this.injureEffect);
                this.addEffectDirect(this.children, this.effectList, this.injureEffect, this.targetRole.getX() + injureX, this.targetRole.getY() + injureY);
                this.injureEffect.setFrame((byte)1);
                this.addRemoveElementEffect(this.children, this.effectList, this.injureEffect, 7);
                this.children.addElement(this.hostEffect);
                this.hostEffect.setAddEffect(this.addEffectId);
                // Only side 1 sets the host effect's sort line, 7 above the target's bottom
                // edge.
                this.hostEffect.setSortY(this.targetRole.getY() + this.targetRole.getHeight() - 7);
                this.addRemoveWatchSimple(this.children, this.effectList, this.hostEffect);
                this.attackerRole.setAct(this.attackerRole.getInjureRecede());
                if (this.hasVariant) {
                    if (this.attackerRole.getType() == 0) {
                        // The attacker's reel offset is -20 and -12 here, the reverse of side 0's
                        // +21 and +12.
                        this.addRoleStateTimedEffect(this.actionList, this.attackerRole, 9, this.attackerRole.getReel(), this.attackerRole.getX() - 20, this.attackerRole.getY() - 12);
                        this.addRoleEffectStateDirect(this.actionList, this.attackerRole, this.shakeEffect, 9, 1);
                        this.addRoleMoveToPointEffect(this.actionList, this.attackerRole, 19, this.attackerRole.getXSite(), this.attackerRole.getYSite(), 3, false);
                        this.addDelayedRunEffect(this.actionList, this.attackerRole, this.shakeEffect, this.attackerRole.getXSite(), this.attackerRole.getYSite(), 19, this.deathAct, 0);
                    } else if (this.attackerRole.getType() == 1) {
                        this.addRoleMoveEffect(this.actionList, this.attackerRole, 9, this.attackerRole.getStand());
                        this.addResetEffect(this.actionList, this.effectList, this.beamEffect, 9);
                        this.addRemoveWatchEffect(this.actionList, this.effectList, this.beamEffect, 9);
                    }
                } else {
                    this.addRoleStateEffect(this.children, this.attackerRole, 10, this.attackerRole.getStand());
                }
                this.applyTargetEffect(this.attackerRole, 12, delayFrames);
                this.playEffectChain(this.targetRole);
            } else if (this.actionKind == 4) {
                this.playBinEffect();
                this.playEffectChain(this.targetRole);
            } else if (this.actionKind == 5) {
                this.applySkillEffect(delayFrames);
                this.actionList.addElement(this.pulseEffect);
                this.effectList.addElement(this.pulseEffect);
                this.addRemoveWatchSimple(this.actionList, this.effectList, this.pulseEffect);
                this.hostEffect.setX(this.hostEffect.getX() - Trig.cosScaled(this.angle, 20));
                this.hostEffect.setY(this.hostEffect.getY() - Trig.sinScaled(this.angle, 20));
                this.addDriftEffect(this.children, this.hostEffect, this.angle, 20, 5);
                this.addRemoveElementEffect(this.children, this.effectList, this.hostEffect, 5);
            }
        }

    }

    /**
     * Used only by kind 2. Variant 0 becomes 1 and any other value becomes 0, while the target's
     * centre, the random lift of 6 to 8 and the final 3 stay the same in both branches.
     */
    public final void showHitMark(final int variant) {
        if (variant == 0) {
            this.battleScreen.addHit(this.targetRole.getX() + (this.targetRole.getWidth() >> 1), this.targetRole.getY() + (this.targetRole.getHeight() >> 1), 1, -MathUtils.randomInRange(6, 8), 3);
        } else {
            this.battleScreen.addHit(this.targetRole.getX() + (this.targetRole.getWidth() >> 1), this.targetRole.getY() + (this.targetRole.getHeight() >> 1), 0, -MathUtils.randomInRange(6, 8), 3);
        }
    }

    /**
     * Used in kind 4 only. Both effects start 2 frames in at the target's centre, with the
     * number 7 pixels higher. For a skill power of 0 the number is skipped. hostEffect is taken
     * out of effectList and is not scheduled in this kind.
     */
    public final void playBinEffect() {
        // The bin was already placed at this centre in createHitEffects. The position passed here
        // matches it, with a 2-frame delay.
        this.addOpEffect(this.actionList, this.sortList, this.binEffect, 2, this.targetRole.getX() + (this.targetRole.getWidth() >> 1), this.targetRole.getY() + (this.targetRole.getHeight() >> 1));
        this.addRemoveWatchEffect(this.actionList, this.sortList, this.binEffect, 2);
        if (this.skillPower != 0) {
            this.addOpEffect(this.actionList, this.sortList, this.damageText, 2, this.targetRole.getX() + (this.targetRole.getWidth() >> 1), this.targetRole.getY() + (this.targetRole.getHeight() >> 1) - 7);
            this.addRemoveWatchSimple(this.actionList, this.sortList, this.damageText);
        }
        this.effectList.removeElement(this.hostEffect);
    }

    /**
     * Repeats the constructor's hasVariant block for any role. It overwrites shakeEffect and
     * deathAct for type 0, or beamEffect for type 1, and it does nothing without hasVariant or for
     * other types.
     */
    public final void initRoleEffect(final BattleRoleConnect livingEntity, final ArchiveReader frameEntityActor) {
        if (this.hasVariant) {
            if (livingEntity.getType() == 0) {
                this.shakeEffect = new BirdFlock(frameEntityActor, livingEntity, (livingEntity.getWidth() >> 1) + 1, -3);
                this.deathAct = livingEntity.getDied();
                livingEntity.addAct(this.deathAct);
                livingEntity.addAct(livingEntity.getReel());
            } else if (livingEntity.getType() == 1) {
                this.beamEffect = new CatchEffect(frameEntityActor, this.displayList, this.effectList, livingEntity, 100, 100, 100);
            }
        }
    }

    /**
     * Builds kind 4's visuals: a "bin" sprite with anchor 3 at the role's centre and a damage
     * number 7 pixels above that centre. The role's y minus 10 is passed as a further position
     * value.
     */
    public final void createHitEffects(final ArchiveReader frameEntityActor, final BattleRoleConnect livingEntity) {
        (this.binEffect = new FrameSprite(frameEntityActor, "bin", 6, 2)).setAnchor(3);
        this.binEffect.setX(livingEntity.getX() + (livingEntity.getWidth() >> 1));
        this.binEffect.setY(livingEntity.getY() + (livingEntity.getHeight() >> 1));
        // Types 4 and 5 pass style byte 1 with 2, and types 0, 1 and 6 pass byte 0 with 1. Type 2,
        // or any other type, builds no number.
        switch (this.skillType) {
            case 4:
            case 5: {
                // Written with its full package because the chain steps use the imported
                // app.battle.effect2.DamageNumber, a different class with the same simple name.
                this.damageText = new app.effect.DamageNumber(frameEntityActor, this.skillPower, livingEntity.getX() + (livingEntity.getWidth() >> 1), livingEntity.getY() + (livingEntity.getHeight() >> 1) - 7, livingEntity.getY() - 10, livingEntity, (byte)1, 2);
                break;
            }
            case 0:
            case 1:
            case 6: {
                this.damageText = new app.effect.DamageNumber(frameEntityActor, this.skillPower, livingEntity.getX() + (livingEntity.getWidth() >> 1), livingEntity.getY() + (livingEntity.getHeight() >> 1) - 7, livingEntity.getY() - 10, livingEntity, (byte)0, 1);
                break;
            }
        }
    }

    /**
     * The aura belongs only to skill types 4 and 5. For other types both auraEffect and hasAura
     * keep their current values.
     */
    public final void createAuraEffect(final ArchiveReader frameEntityActor) {
        if (this.skillType == 4 || this.skillType == 5) {
            this.auraEffect = new BallEffect(frameEntityActor);
            this.hasAura = true;
        }
    }

    /**
     * Shows the skill's value on the acting role, by skill type.
     *
     * @param index random 0 or 1 passed on to the number display
     */
    public final void applySkillEffect(int index) {
        // Types 4 and 5 also take skillPower off the target's MP through upMp(-skillPower). The
        // extra number for secondaryPower shows only for types 0, 1 and 2, only when it is above
        // 0, and after 5 frames. Any other type shows nothing.
        switch (this.skillType) {
            case 0: {
                // Types 0 and 1 hand skillPower to the target's checkzhan, which differs only by
                // the last argument, 0 or 1.
                targetRole.checkzhan(this.battleScreen, this.skillPower, 0);
                if (secondaryPower > 0) {
                    addSkillDamageEffect(actionList, battleScreen, 5, secondaryPower, targetRole.getX() + (targetRole.getWidth() >> 1), targetRole.getY() + (targetRole.getHeight() >> 1), index, 4, targetRole);
                }
                break;
            }
            case 1: {
                targetRole.checkzhan(this.battleScreen, this.skillPower, 1);
                if (secondaryPower > 0) {
                    addSkillDamageEffect(actionList, battleScreen, 5, secondaryPower, targetRole.getX() + (targetRole.getWidth() >> 1), targetRole.getY() + (targetRole.getHeight() >> 1), index, 4, targetRole);
                }
                break;
            }
            case 2: {
                // Type 2 calls the addHit form with no skillPower, ending with 2. Its number comes
                // only from secondaryPower.
                this.battleScreen.addHit(targetRole.getX() + (targetRole.getWidth() >> 1), targetRole.getY() + (targetRole.getHeight() >> 1), index, -MathUtils.randomInRange(6, 8), 2);
                if (secondaryPower > 0) {
                    addSkillDamageEffect(actionList, battleScreen, 5, secondaryPower, targetRole.getX() + (targetRole.getWidth() >> 1), targetRole.getY() + (targetRole.getHeight() >> 1), index, 4, targetRole);
                }
                break;
            }
            case 4: {
                // Types 4 and 5 call the addHit form that takes skillPower first. The final 4 or 5
                // repeats the skill type.
                this.battleScreen.addHit(this.skillPower, targetRole.getX() + (targetRole.getWidth() >> 1), targetRole.getY() + (targetRole.getHeight() >> 1), index, -MathUtils.randomInRange(6, 8), 4);
                targetRole.upMp(-this.skillPower);
                break;
            }
            case 5: {
                this.battleScreen.addHit(this.skillPower, targetRole.getX() + (targetRole.getWidth() >> 1), targetRole.getY() + (targetRole.getHeight() >> 1), index, -MathUtils.randomInRange(6, 8), 5);
                SkillAction.this.targetRole.upMp(-this.skillPower);
                break;
            }
        }
    }

    /**
     * Shows the skill's value on the given role, by skill type.
     *
     * @param livingEntity role the number is shown on
     * @param delay        frames before the number appears
     * @param variant      random 0 or 1 passed on to the number display
     */
    public final void applyTargetEffect(BattleRoleConnect livingEntity, int delay, int variant) {
        // Called only from kind 3 in start(), with attackerRole and a 12-frame delay. Types 0, 1,
        // 4 and 5 show skillPower with secondaryPower, type 2 a simple mark, and other types
        // nothing.
        switch (this.skillType) {
            case 0: {
                // a random value is drawn and not used
                MathUtils.randomInRange(0, 1);
                addSkillDamagePairEffect(actionList, battleScreen, delay, skillPower, livingEntity.getX() + (livingEntity.getWidth() >> 1), livingEntity.getY() + (livingEntity.getHeight() >> 1), variant, 0, livingEntity, secondaryPower);
                break;
            }
            case 1: {
                MathUtils.randomInRange(0, 1);
                addSkillDamagePairEffect(actionList, battleScreen, delay, skillPower, livingEntity.getX() + (livingEntity.getWidth() >> 1), livingEntity.getY() + (livingEntity.getHeight() >> 1), variant, 1, livingEntity, secondaryPower);
                break;
            }
            case 2: {
                // Type 2 passes no skillPower, only the role's centre, the variant and the type.
                addSkillDamageSimpleEffect(actionList, battleScreen, delay, livingEntity.getX() + (livingEntity.getWidth() >> 1), livingEntity.getY() + (livingEntity.getHeight() >> 1), variant, 2);
                break;
            }
            case 4: {
                MathUtils.randomInRange(0, 1);
                addSkillDamagePairEffect(actionList, battleScreen, delay, skillPower, livingEntity.getX() + (livingEntity.getWidth() >> 1), livingEntity.getY() + (livingEntity.getHeight() >> 1), variant, 4, livingEntity, secondaryPower);
                break;
            }
            case 5: {
                MathUtils.randomInRange(0, 1);
                addSkillDamagePairEffect(actionList, battleScreen, delay, skillPower, livingEntity.getX() + (livingEntity.getWidth() >> 1), livingEntity.getY() + (livingEntity.getHeight() >> 1), variant, 5, livingEntity, secondaryPower);
                break;
            }
        }
    }

    /**
     * Sets the sort line before adding, so the aura draws at that depth from its first frame.
     * Without hasAura nothing is queued, and auraEffect is never read.
     */
    public final void playAura(final int x, final int y, final int sortY, final int delay) {
        if (this.hasAura) {
            this.auraEffect.setSortY(sortY);
            this.addOpEffect(this.actionList, this.effectList, this.auraEffect, delay, x, y);
            this.addRemoveWatchSimple(this.actionList, this.effectList, this.auraEffect);
        }
    }

    /**
     * Leaves effectChain as it is for an empty array, which is null on a fresh instance. The chain
     * then keeps livingEntity, the archive, mode and steps.
     */
    public final void createEffectChain(final BattleRoleConnect livingEntity, final ArchiveReader frameEntityActor, final byte mode, final ActionData[] steps) {
        if (steps.length == 0) {
            return;
        }
        this.effectChain = new EffectList(livingEntity, frameEntityActor, mode, steps);
    }

    /**
     * 施放连锁效果
     *
     * @param livingEntity livingEntity
     */
    public final void playEffectChain(BattleRoleConnect livingEntity) {
        if (this.effectChain == null || this.effectChain.effects.isEmpty()) {
            return;
        }
        // Holds one timing byte per step. A later step waits on the previous effect with
        // effectTiming[i - 1].
        final byte[] effectTiming = this.effectChain.effectTiming;
        // number of steps handled so far
        byte baseChainIndex = 0;
        EffectConnect prevEffectConnect = null;
        // prevEffectConnect is null only when chainIndex is 0, since it is set at the end of every
        // pass. Each "first step" branch below therefore runs only for index 0.
        for (int chainIndex = 0; chainIndex < this.effectChain.effects.size(); chainIndex++) {
            final EffectConnect effectConnect = (EffectConnect) this.effectChain.effects.elementAt(chainIndex);
            // Type 9: the effect plays at the role's centre. The first step starts 1 frame in;
            // later steps wait on the previous effect.
            if (stepTable[chainIndex].skillType == 9) {
                if (prevEffectConnect == null) {
                    this.addOpEffect(this.actionList, this.sortList, effectConnect, 1, livingEntity.getX() + (livingEntity.getWidth() >> 1), livingEntity.getY() + (livingEntity.getHeight() >> 1));
                } else {
                    this.addFrameWaitEffect(this.actionList, this.sortList, prevEffectConnect, effectTiming[chainIndex - 1], effectConnect, livingEntity.getX() + (livingEntity.getWidth() >> 1), livingEntity.getY() + (livingEntity.getHeight() >> 1));
                }
                this.addRemoveWatchSimple(this.actionList, this.sortList, effectConnect);
                // The hit lands on attackerRole only in action kind 3. In every other kind,
                // including 4, it lands on the role passed in.
                if (this.actionKind != 3) {
                    this.effectChain.addHitEffect(livingEntity, this.stepTable[chainIndex].value, effectConnect, 2, this.actionList, this.battleScreen, this, 0);
                } else {
                    this.effectChain.addHitEffect(attackerRole, this.stepTable[chainIndex].value, effectConnect, 2, this.actionList, this.battleScreen, this, 0);
                }
                ++baseChainIndex;
            } else if (this.stepTable[chainIndex].skillType == 3) {
                final boolean flag = this.stepTable[chainIndex].flag;
                final SkillBurst skillDetonate = new SkillBurst(flag);
                byte skillDirection = 0;
                if (prevEffectConnect != null) {
                    skillDirection = effectTiming[chainIndex - 1];
                }
                // Kinds 3 and 4 play the burst on attackerRole, and all other kinds on the role
                // passed in. The hit below switches to attackerRole only for kind 3.
                if (this.actionKind != 3 && this.actionKind != 4) {
                    skillDetonate.play(this.actionList, this.sortList, livingEntity, effectConnect, baseChainIndex, this, this.battleScreen, this.actionKind, this.chainTarget(chainIndex, 0), this.hasVariant);
                } else {
                    skillDetonate.play(this.actionList, this.sortList, this.attackerRole, effectConnect, baseChainIndex, this, this.battleScreen, this.actionKind, this.chainTarget(chainIndex, 0), this.hasVariant);
                }
                if (this.actionKind == 3) {
                    this.effectChain.addHitEffect(this.attackerRole, this.stepTable[chainIndex].value, effectConnect, 2, this.actionList, this.battleScreen, this, 0);
                } else {
                    this.effectChain.addHitEffect(livingEntity, this.stepTable[chainIndex].value, effectConnect, 2, this.actionList, this.battleScreen, this, 0);
                }
                ++baseChainIndex;
            } else if (this.stepTable[chainIndex].skillType == 7) {
                if (prevEffectConnect == null) {
                    // For index 0 baseChainIndex is still 0, so the delay is 8 frames.
                    this.addListOpFullByte(this.actionList, this.sortList, effectConnect, baseChainIndex * 8 + 8, livingEntity.getX() + (livingEntity.getWidth() >> 1), livingEntity.getY() + (livingEntity.getHeight() >> 1), (byte) 0);
                } else {
                    this.addFrameWaitEffect(this.actionList, this.sortList, prevEffectConnect, effectTiming[chainIndex - 1], effectConnect, livingEntity.getX() + (livingEntity.getWidth() >> 1), livingEntity.getY() + (livingEntity.getHeight() >> 1));
                }
                this.addRemoveWatchSimple(this.actionList, this.sortList, effectConnect);
                if (this.actionKind != 3) {
                    this.effectChain.addHitEffect(livingEntity, this.stepTable[chainIndex].value, effectConnect, 2, this.actionList, this.battleScreen, this, 0);
                } else {
                    this.effectChain.addHitEffect(this.attackerRole, this.stepTable[chainIndex].value, effectConnect, 2, this.actionList, this.battleScreen, this, 0);
                }
                ++baseChainIndex;
            } else if (this.stepTable[chainIndex].skillType == 10) {
                int centreX = 0;
                int centreY = 0;
                if (livingEntity.getSiteDirect() == 0) {
                    centreX = livingEntity.getX() + (livingEntity.getWidth() >> 1);
                    centreY = livingEntity.getY() + (livingEntity.getHeight() >> 1);
                } else if (livingEntity.getSiteDirect() == 1) {
                    centreX = livingEntity.getX() + (livingEntity.getWidth() >> 1) + 35;
                    centreY = livingEntity.getY() + (livingEntity.getHeight() >> 1) + 10;
                }
                if (prevEffectConnect == null) {
                    this.addListOpFullByte(this.actionList, this.sortList, effectConnect, baseChainIndex * 8 + 8, centreX, centreY, (byte) 0);
                } else {
                    this.addFrameWaitEffect(this.actionList, this.sortList, prevEffectConnect, effectTiming[chainIndex - 1], effectConnect, centreX, centreY);
                }
                this.addRemoveWatchSimple(this.actionList, this.sortList, effectConnect);
                // A number is shown only for a step value above 0. It goes on the role passed in,
                // or on attackerRole in kind 3.
                if (this.stepTable[chainIndex].value > 0) {
                    if (this.actionKind != 3) {
                        this.addEffectEndDelay(this.actionList, effectConnect, (byte) 0, this.battleScreen, this.stepTable[chainIndex].value, livingEntity.getX() + (livingEntity.getWidth() >> 1), livingEntity.getY() + (livingEntity.getHeight() >> 1), MathUtils.randomInRange(0, 1), 0, livingEntity);
                    } else {
                        this.addEffectEndDelay(this.actionList, effectConnect, (byte) 0, this.battleScreen, this.stepTable[chainIndex].value, this.attackerRole.getX() + (this.attackerRole.getWidth() >> 1), this.attackerRole.getY() + (this.attackerRole.getHeight() >> 1), MathUtils.randomInRange(0, 1), 0, this.attackerRole);
                    }
                }
                ++baseChainIndex;
            } else if (this.stepTable[chainIndex].skillType == 8) {
                final IceEffect sortY = (IceEffect) effectConnect;
                // The ice starts 70 pixels above the role's top and stops at its vertical centre.
                // It is offset 6 pixels left on side 0 and 6 right on any other side.
                sortY.limitY = livingEntity.getY() + (livingEntity.getHeight() >> 1);
                if (livingEntity.getSiteDirect() == 0) {
                    sortY.x = livingEntity.getX() + (livingEntity.getWidth() >> 1) - 6;
                } else {
                    sortY.x = livingEntity.getX() + (livingEntity.getWidth() >> 1) + 6;
                }
                sortY.y = livingEntity.getY() - 70;
                // reset() runs after limitY, x and y are set, so the ice starts from this
                // position.
                sortY.reset();
                if (prevEffectConnect == null) {
                    this.addListOpFullByte(this.actionList, this.sortList, effectConnect, baseChainIndex * 8 + 8, livingEntity.getX() + (livingEntity.getWidth() >> 1), livingEntity.getY() - 70, (byte) 0);
                } else {
                    // Later type 8 steps use addEndDelayEffect rather than addFrameWaitEffect,
                    // passing the previous effect's timing byte.
                    this.addEndDelayEffect(this.actionList, this.sortList, prevEffectConnect, effectConnect, effectTiming[chainIndex - 1], livingEntity.getX() + (livingEntity.getWidth() >> 1), livingEntity.getY() - 70);
                }
                this.addRemoveWatchSimple(this.actionList, this.sortList, effectConnect);
                if (this.stepTable[chainIndex].value > 0) {
                    if (this.actionKind != 3) {
                        this.addEffectEndDelay(this.actionList, effectConnect, (byte) 0, this.battleScreen, this.stepTable[chainIndex].value, livingEntity.getX() + (livingEntity.getWidth() >> 1), livingEntity.getY() + (livingEntity.getHeight() >> 1), MathUtils.randomInRange(0, 1), 0, livingEntity);
                    } else {
                        this.addEffectEndDelay(this.actionList, effectConnect, (byte) 0, this.battleScreen, this.stepTable[chainIndex].value, this.attackerRole.getX() + (this.attackerRole.getWidth() >> 1), this.attackerRole.getY() + (this.attackerRole.getHeight() >> 1), MathUtils.randomInRange(0, 1), 0, this.attackerRole);
                    }
                }
                ++baseChainIndex;
            } else if (this.stepTable[chainIndex].skillType == 4) {
                final boolean flag3 = this.stepTable[chainIndex].flag;
                final SkillSlash skillSlash = new SkillSlash(flag3);
                byte skillDirection2 = 0;
                if (prevEffectConnect != null) {
                    skillDirection2 = effectTiming[chainIndex - 1];
                }
                if (this.actionKind != 3 && this.actionKind != 4) {
                    skillSlash.play(this.children, this.sortList, livingEntity, effectConnect, prevEffectConnect, baseChainIndex, this, this.battleScreen, skillDirection2, this.actionKind, this.chainTarget(chainIndex, 0), this.hasVariant);
                } else {
                    skillSlash.play(this.children, this.sortList, this.attackerRole, effectConnect, prevEffectConnect, baseChainIndex, this, this.battleScreen, skillDirection2, this.actionKind, this.chainTarget(chainIndex, 0), this.hasVariant);
                }
                ++baseChainIndex;
            } else if (this.stepTable[chainIndex].skillType == 5) {
                final boolean flag4 = this.stepTable[chainIndex].flag;
                final SkillPulse skillSaber = new SkillPulse(flag4);
                byte skillDirection3 = 0;
                if (prevEffectConnect != null) {
                    skillDirection3 = effectTiming[chainIndex - 1];
                }
                if (this.actionKind != 3 && this.actionKind != 4) {
                    skillSaber.play(this.actionList, this.sortList, livingEntity, effectConnect, prevEffectConnect, baseChainIndex, this, this.battleScreen, skillDirection3, this.actionKind, this.chainTarget(chainIndex, 0), this.hasVariant);
                } else {
                    skillSaber.play(this.actionList, this.sortList, this.attackerRole, effectConnect, prevEffectConnect, baseChainIndex, this, this.battleScreen, skillDirection3, this.actionKind, this.chainTarget(chainIndex, 0), this.hasVariant);
                }
                ++baseChainIndex;
            } else if (this.stepTable[chainIndex].skillType == 6) {
                final boolean flag5 = this.stepTable[chainIndex].flag;
                final SkillSpark skillSpark = new SkillSpark(flag5);
                byte skillDirection4 = 0;
                if (prevEffectConnect != null) {
                    skillDirection4 = effectTiming[chainIndex - 1];
                }
                if (this.actionKind != 3 && this.actionKind != 4) {
                    skillSpark.play(this.actionList, this.sortList, effectConnect, prevEffectConnect, baseChainIndex, this, this.battleScreen, skillDirection4, this.actionKind, this.chainTarget(chainIndex, 0));
                } else {
                    skillSpark.play(this.actionList, this.sortList, effectConnect, prevEffectConnect, baseChainIndex, this, this.battleScreen, skillDirection4, this.actionKind, this.chainTarget(chainIndex, 0));
                }
                ++baseChainIndex;
            } else if (this.stepTable[chainIndex].skillType == 2) {
                final boolean flag6 = this.stepTable[chainIndex].flag;
                final SkillBarrage skillBoom = new SkillBarrage(flag6);
                skillBoom.play(this.actionList, this.sortList, this.children, this.imageBank, livingEntity, (byte) 10, this, this.battleScreen, this.actionKind, this.chainTarget(chainIndex, 2), this.stepTable[chainIndex].value);
                ++baseChainIndex;
            } else if (this.stepTable[chainIndex].skillType == 11) {
                DamageNumber damageTextEffect = null;
                if (this.stepTable[chainIndex].value > 0) {
                    damageTextEffect = new DamageNumber(this.imageBank, this.stepTable[chainIndex].value, this.attackerRole.getX() + (this.attackerRole.getWidth() >> 1), this.attackerRole.getY() + (this.attackerRole.getHeight() >> 1) - 7, this.attackerRole.getY() - 10, this.attackerRole, (byte) 1, 2, 3);
                    this.children.addElement(new LixingEffect(this.children, this.effectList, this.imageBank, this.attackerRole.getX() + (this.attackerRole.getWidth() >> 1), this.attackerRole.getY() + this.attackerRole.getHeight(), this.attackerRole.getY() - 3, -80, -20, 70, (byte) 0));
                }
                int centreX = 0;
                // The offsets flip with the attacker's side: side 1 gives -8, -6 and any other side
                // 8, 8. They are applied to the centre of the role passed in, while the number
                // sits on attackerRole.
                if (this.attackerRole.getSiteDirect() == 1) {
                    centreX = -8;
                } else {
                    centreX = 8;
                }
                int centreY = 0;
                if (this.attackerRole.getSiteDirect() == 1) {
                    centreY = -6;
                } else {
                    centreY = 8;
                }
                // Example: with attacker side 1 and a 40 by 50 role at (100, 80), the effect goes
                // to (112, 99). Any other side gives (128, 113).
                this.addOpEffect(this.actionList, this.sortList, effectConnect, 2, livingEntity.getX() + (livingEntity.getWidth() >> 1) + centreX, livingEntity.getY() + (livingEntity.getHeight() >> 1) + centreY);
                this.addRemoveWatchEffect(this.actionList, this.sortList, effectConnect, 2);
                if (this.stepTable[chainIndex].value > 0) {
                    // The number is chained to this step's effect with 5 and placed 7 pixels above
                    // the attacker's centre.
                    this.addEndDelayEffect(this.children, this.sortList, effectConnect, damageTextEffect, 5, this.attackerRole.getX() + (this.attackerRole.getWidth() >> 1), this.attackerRole.getY() + (this.attackerRole.getHeight() >> 1) - 7);
                    this.addRemoveWatchSimple(this.children, this.sortList, damageTextEffect);
                }
                ++baseChainIndex;
            } else if (this.stepTable[chainIndex].skillType == 1) {
                DamageNumber damageTextEffect2 = null;
                if (this.stepTable[chainIndex].value > 0) {
                    damageTextEffect2 = new DamageNumber(this.imageBank, this.stepTable[chainIndex].value, this.attackerRole.getX() + (this.attackerRole.getWidth() >> 1), this.attackerRole.getY() + (this.attackerRole.getHeight() >> 1) - 7, this.attackerRole.getY() - 10, this.attackerRole, livingEntity, (byte) 2, 1, 3);
                    this.children.addElement(new LixingEffect(this.children, this.effectList, this.imageBank, this.attackerRole.getX() + (this.attackerRole.getWidth() >> 1), this.attackerRole.getY() + this.attackerRole.getHeight(), this.attackerRole.getY() - 3, 0, 0, 0, (byte) 0));
                }
                int centreX2 = 0;
                if (this.attackerRole.getSiteDirect() == 1) {
                    centreX2 = -8;
                } else {
                    centreX2 = 8;
                }
                int centreY2 = 0;
                if (this.attackerRole.getSiteDirect() == 1) {
                    centreY2 = -6;
                } else {
                    centreY2 = 8;
                }
                this.addOpEffect(this.actionList, this.sortList, effectConnect, 2, livingEntity.getX() + (livingEntity.getWidth() >> 1) + centreX2, livingEntity.getY() + (livingEntity.getHeight() >> 1) + centreY2);
                this.addRemoveWatchEffect(this.actionList, this.sortList, effectConnect, 2);
                if (this.stepTable[chainIndex].value > 0) {
                    this.addEndDelayEffect(this.children, this.sortList, effectConnect, damageTextEffect2, 5, this.attackerRole.getX() + (this.attackerRole.getWidth() >> 1), this.attackerRole.getY() + (this.attackerRole.getHeight() >> 1) - 7);
                    this.addRemoveWatchSimple(this.children, this.sortList, damageTextEffect2);
                }
                ++baseChainIndex;
            }
            // This runs for every entry, even a skillType matched by no branch. Such an entry
            // becomes the effect the next step waits on, though baseChainIndex does not count it.
            prevEffectConnect = effectConnect;
        }
    }

    /**
     * Picks the role a chain step acts on. Level 0 gives the target for any mode but 2, and the
     * attacker for mode 2. Level 1 gives the reverse. Action kind 3 swaps both results, and any
     * other level returns null.
     */
    public final BattleRoleConnect chainTarget(final int index, final int mode) {
        // Example: a level 0 step with mode 0 gives targetRole in kind 0 and attackerRole in kind
        // 3.
        if (this.actionKind == 3) {
            if (this.stepTable[index].level == 0) {
                if (mode == 2) {
                    return this.targetRole;
                }
                return this.attackerRole;
            } else if (this.stepTable[index].level == 1) {
                if (mode == 2) {
                    return this.attackerRole;
                }
                return this.targetRole;
            }
        } else if (this.stepTable[index].level == 0) {
            if (mode == 2) {
                return this.attackerRole;
            }
            return this.targetRole;
        } else if (this.stepTable[index].level == 1) {
            if (mode == 2) {
                return this.targetRole;
            }
            return this.attackerRole;
        }
        // Callers pass the result straight on to the Skill play methods, so a step level other
        // than 0 or 1 hands them null.
        return null;
    }
}
