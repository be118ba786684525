/*
 * Builds the animation timeline for one skill hit between a source role and a target role by
 * queuing timed steps on shared effect vectors. The constructor stores the vectors and roles and
 * creates the shared sprites. Then, switching on the source's facing (getSiteDirect 0 or 1) and
 * the skill kind, it queues role acts and prepares the kind-specific sprites, the role bar and the
 * combo EffectList. start() must run after construction: it switches on the same facing and kind,
 * and its steps on effectList, effectLayer, overlays and children use those prepared fields.
 * runEffectPlan walks the combo effects in step with effectConfigs, and pickTarget chooses which
 * role each entry acts on.
 */
package battle.action2;

import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;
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
import app.effect.BirdFlock;
import app.effect.CatchEffect;
import app.effect.CritEffect;
import app.effect.DamageNumber;
import app.effect.FallingDropsEffect;
import app.effect.FrameSprite;
import app.effect.LixingEffect;
import app.effect.MirrorEffect;
import app.effect.SmokeEmitter;
import app.effect.SparkEffect;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import game.ui.ImageCache;

import java.util.Vector;

/**
 * Holds the per-hit state that start() reads. Most effect fields stay null unless the
 * constructor's branch for the facing and kind creates them, and start() only touches the fields
 * that its matching branch set up.
 */
public class SkillEffect2 extends BaseEffect
{
    /**
     * Shield sprite, built only for kind 2 ("shield1" when the source faces 0, "shield0" when it
     * faces 1), then queued, attached and removed by start()'s kind 2 branch.
     */
    public EffectConnect shieldEffect;
    public BattleRoleConnect sourceRole;
    public BattleRoleConnect targetRole;
    /**
     * Queued at 6 and removed at 14 by both playBodyEffects and defendEffects; its anchor is 3,
     * and its turn is set to 4 only when the source faces 1.
     */
    public CritEffect zhangEffect;
    /**
     * Created by initRoleBar only for a critical hit on a type-1 role; only the matching critical
     * branches in start() reset and remove it.
     */
    public CatchEffect hpBar;
    /**
     * Non-null only for kinds 0 and 2 when the hit is critical and skillCode is 7. Its presence
     * pushes the aura and injure steps later (by 5 for kind 0, by 7 for kind 2) and adds its own
     * steps on children.
     */
    public SparkEffect shadowEffect;
    /**
     * MirrorEffect for kind 3, placed relative to the target's centre; start() adds it to overlays
     * at 6, runs it at 15 and removes it at 23.
     */
    public EffectConnect hitEffect;
    public boolean critical;
    /**
     * Extra value handed to addSkillDamagePairEffect; the shortest constructor leaves it at 0.
     */
    public short damage;
    /**
     * True only after initAura sees impact type 4 or 5; drawAura queues nothing while it is false.
     */
    public boolean hasAura;
    public byte skillKind;
    public EffectConnect fengEffect;
    public Vector overlays;
    public BattleHud dataSource;
    public byte impactType;
    public EffectConnect binEffect;
    public EffectConnect auraEffect;
    public Vector effectList;
    public Vector effectLayer;
    /**
     * Passed to the damage numbers and pair effects; in kind 4 a power of 0 skips queuing
     * bulletEffect.
     */
    public int power;
    public EffectConnect mainEffect;
    public Vector frames;
    /**
     * Set only by the constructor that takes skipAnim; when true, start() skips the source bounce
     * step for body values 27 to 34.
     */
    public boolean suppressHit;
    /**
     * DamageNumber built by initImpact only for impact types 0, 1, 4, 5 and 6.
     */
    public EffectConnect bulletEffect;
    /**
     * BirdFlock built by initRoleBar for a critical hit on a type-0 role and handed to the reel
     * steps in start().
     */
    public EffectConnect reelEffect;
    /**
     * Same array that is given to createEffectPlan. runEffectPlan and pickTarget index it by each
     * effect's position in effectPlan.effects, so it needs an entry for every effect there.
     */
    public ActionData effectConfigs[];
    /**
     * Emitter created for every hit; start() sets its motion and queues it in kinds 0, 2 and 3.
     */
    public SmokeEmitter circleEffect;
    public ArchiveReader archiveReader;
    public byte skillCode;
    /**
     * Died act of a critical type-0 role, stored by initRoleBar and queued again at the end of the
     * reel steps; it stays 0 otherwise.
     */
    public int diedAct;
    /**
     * Stays null when comboDatas is empty, and for kinds 1 and 5, which never call
     * createEffectPlan; runEffectPlan returns early in that case.
     */
    public EffectList effectPlan;

    /**
     * Delegates to the full constructor with an extra value of 0, so damage starts at 0.
     */
    public SkillEffect2(Vector owner, Vector frameList, Vector overlayList, Vector layerList, Vector effects, BattleRoleConnect source, BattleRoleConnect target, ArchiveReader archive, BattleHud hud, byte impact, byte kind,
            int basePower, boolean crit, byte code, ActionData comboDatas[])
    {
        this(owner, frameList, overlayList, layerList, effects, source, target, archive, hud, impact, kind, basePower, crit, code, comboDatas, (short)0);
    }

    /**
     * Stores the inputs, then builds what start() will need. power, critical, skillCode and
     * impactType are assigned before the switch because initRoleBar, initAura and initImpact read
     * them. frames and overlays must also be set first, since initRoleBar hands them to
     * CatchEffect.
     */
    public SkillEffect2(Vector owner, Vector frameList, Vector overlayList, Vector layerList, Vector effects, BattleRoleConnect source, BattleRoleConnect target, ArchiveReader archive, BattleHud hud, byte impact, byte kind,
            int basePower, boolean crit, byte code, ActionData comboDatas[], short extraValue)
    {
        super(owner);
        frames = frameList;
        overlays = overlayList;
        effectLayer = layerList;
        effectList = effects;
        sourceRole = source;
        targetRole = target;
        dataSource = hud;
        impactType = impact;
        skillKind = kind;
        power = basePower;
        damage = extraValue;
        critical = crit;
        skillCode = code;
        // These sprites are made for every kind and facing, because playBodyEffects, defendEffects
        // and the first type 9, 1 and 11 plan entries all use fengEffect or zhangEffect.
        circleEffect = new SmokeEmitter(archive);
        fengEffect = new FrameSprite(archive, "fengc", 3);
        zhangEffect = new CritEffect(archive, "zhangji", 3, 2);
        zhangEffect.anchor = 3;
        ImageCache.acquireImage("stateframe.png", 22);
        ImageCache.acquireImage("shihua.png", 22);
        archiveReader = archive;
        effectConfigs = comboDatas;

        // Only facings 0 and 1 are handled. Any other value leaves every kind-specific field
        // unset, and start() branches the same way, so no kind steps are queued for it.
        if(sourceRole.getSiteDirect() == 0)
        {
            // Act 10 here matches the setAct(10) in playBodyEffects; facing 1 queues 15 to match
            // defendEffects.
            sourceRole.addAct(10);
            // Kind 1 has no case here; start() uses only addEffectByType and timed moves for it,
            // and none of these need prepared fields.
            switch(kind)
            {
            case 0:
                // The spark sits 4 right of the target's centre for facing 0 and 4 left for facing
                // 1, at TextUtil.heightOffset(target, y, 10).
                if(crit && code == 7)
                    shadowEffect = new SparkEffect(archive, target.getX() + (target.getWidth() >> 1) + 4, TextUtil.heightOffset(target, target.getY(), 10));
                // On a critical hit this queues the died and reel acts on the target ahead of the
                // injure-recede act that follows.
                initRoleBar(target, archive);
                target.addAct(target.getInjureRecede());
                initAura(archive);
                createEffectPlan(target, archive, (byte)1, comboDatas);
                break;

            case 2:
                if(crit && code == 7)
                    shadowEffect = new SparkEffect(archive, target.getX() + (target.getWidth() >> 1) + 4, TextUtil.heightOffset(target, target.getY(), 10));
                initRoleBar(target, archive);
                // Kind 2 queues no injure-recede act on the target, unlike kind 0; its shield and
                // drift steps come later in start().
                shieldEffect = new FrameSprite(archive, "shield1");
                initAura(archive);
                createEffectPlan(target, archive, (byte)1, comboDatas);
                break;

            case 3:
                // Kind 3 puts the role bar and both injure acts on the source role while the
                // MirrorEffect sits on the target, and start() keeps the same split.
                initRoleBar(sourceRole, archive);
                // Offsets -24 and -30 from the target's centre match hitX and hitY in start()'s
                // facing-0 kind 3 branch; facing 1 uses +5 and -13.
                hitEffect = new MirrorEffect(archive, (byte)1, target.getX() + (target.getWidth() >> 1) - 24, target.getY() + (target.getHeight() >> 1) - 30);
                sourceRole.addAct(sourceRole.getInjureRecede());
                sourceRole.addAct(sourceRole.getInjure());
                initAura(archive);
                createEffectPlan(target, archive, (byte)1, comboDatas);
                break;

            case 4:
                // Kind 4 builds only the bin sprite and the damage number; it gets no role bar and
                // no aura.
                initImpact(archive, target);
                createEffectPlan(target, archive, (byte)1, comboDatas);
                break;

            case 5:
                // Kind 5 creates only the falling drops and builds no effect plan, and start()'s
                // kind 5 branch never calls runEffectPlan.
                mainEffect = new FallingDropsEffect(target, 6, 5);
                break;
            }
        } else
        if(sourceRole.getSiteDirect() == 1)
        {
            // Facing 1 turns the feng sprite and zhangEffect before any step uses them.
            fengEffect.setTurn((byte)1);
            zhangEffect.turn = 4;
            sourceRole.addAct(15);
            switch(kind)
            {
            case 0:
                if(crit && code == 7)
                    shadowEffect = new SparkEffect(archive, target.getX() + (target.getWidth() >> 1) - 4, TextUtil.heightOffset(target, target.getY(), 10));
                initRoleBar(target, archive);
                target.addAct(target.getInjureRecede());
                initAura(archive);
                createEffectPlan(target, archive, (byte)1, comboDatas);
                break;

            case 2:
                if(crit && code == 7)
                    shadowEffect = new SparkEffect(archive, target.getX() + (target.getWidth() >> 1) - 4, TextUtil.heightOffset(target, target.getY(), 10));
                initRoleBar(target, archive);
                shieldEffect = new FrameSprite(archive, "shield0");
                initAura(archive);
                createEffectPlan(target, archive, (byte)1, comboDatas);
                break;

            case 3:
                initRoleBar(sourceRole, archive);
                hitEffect = new MirrorEffect(archive, (byte)0, target.getX() + (target.getWidth() >> 1) + 5, target.getY() + (target.getHeight() >> 1) - 13);
                sourceRole.addAct(sourceRole.getInjureRecede());
                sourceRole.addAct(sourceRole.getInjure());
                initAura(archive);
                createEffectPlan(target, archive, (byte)1, comboDatas);
                break;

            case 4:
                initImpact(archive, target);
                createEffectPlan(target, archive, (byte)1, comboDatas);
                break;

            case 5:
                mainEffect = new FallingDropsEffect(target, 6, 5);
                break;
            }
        }
    }

    /**
     * Delegates first, then sets suppressHit; the flag is read only in start(), so setting it
     * after the delegated constructor is enough.
     */
    public SkillEffect2(Vector owner, Vector frameList, Vector overlayList, Vector layerList, Vector effects, BattleRoleConnect source, BattleRoleConnect target, ArchiveReader archive, BattleHud dataQuery, byte impactType, byte skillKind,
            int basePower, boolean crit, byte code, ActionData[] actData, short extra, boolean skipAnim)
    {
        this(owner, frameList, overlayList, layerList, effects, source, target, archive, dataQuery, impactType, skillKind, basePower, crit, code, actData, extra);
        suppressHit = skipAnim;
    }

    /**
     * Queues every step for the hit. Facing 0 uses playBodyEffects and may add a bounce on the
     * source, while facing 1 uses defendEffects and never adds the bounce. Damage, aura and target
     * moves go mostly on effectList, while the feng, zhang, shadow and some role steps go on
     * children.
     */
    @Override
    public void start()
    {
        // variant is forwarded to addEffectByType and addSideEffect; addSideEffect passes 1 when
        // it is 0 and 0 otherwise.
        int variant = MathUtils.randomInRange(0, 1);
        if(sourceRole.getSiteDirect() == 0)
        {
            switch(skillKind)
            {
            case 0:
            {
                addEffectByType(targetRole, 6, variant);
                // With a shadow spark, the aura, injure and reel steps move 5 later. For example,
                // the aura comes at 15, the reel at 23 and the move back to the site at 33,
                // instead of 10, 18 and 28.
                int delay = 0;
                if(shadowEffect != null)
                    delay = 5;
                // The aura point is the target's centre shifted by (15, 10); for a target at (100,
                // 200) sized 40 by 60, that is (135, 240).
                int auraX = targetRole.getX() + (targetRole.getWidth() >> 1) + 15;
                int auraY = targetRole.getY() + (targetRole.getHeight() >> 1) + 10;
                int sortY = TextUtil.heightOffset(targetRole, targetRole.getY(), 1);
                drawAura(auraX, auraY, sortY, delay + 10);
                addRoleStateEffect(effectList, targetRole, delay + 10, targetRole.getInjureRecede());
                // A critical hit on a type-0 role reels it, walks it back to its site and then
                // runs diedAct; on a type-1 role it makes the role stand and resets and removes
                // the hpBar. A non-critical hit only returns the target to stand at 18, with no
                // shadow delay.
                if(critical)
                {
                    if(targetRole.getType() == 0)
                    {
                        addRoleMoveEffect(effectList, targetRole, delay + 18, targetRole.getReel());
                        addRoleEffectStateDirect(effectList, targetRole, reelEffect, delay + 18, 1);
                        addRoleMoveToPointEffect(effectList, targetRole, delay + 28, targetRole.getXSite(), targetRole.getYSite(), 3, false);
                        addDelayedRunEffect(effectList, targetRole, reelEffect, targetRole.getXSite(), targetRole.getYSite(), delay + 28, diedAct, 0);
                    } else
                    if(targetRole.getType() == 1)
                    {
                        addRoleMoveEffect(effectList, targetRole, delay + 18, targetRole.getStand());
                        addResetEffect(effectList, overlays, hpBar, delay + 18);
                        addRemoveWatchEffect(effectList, overlays, hpBar, delay + 18);
                    }
                } else
                {
                    addRoleStateEffect(effectList, targetRole, 18, targetRole.getStand());
                }
                // The circle starts at the target's bottom-left (x, y + height) with 250 and 2;
                // facing 1 uses the bottom-right with 310.
                setMotion(circleEffect, targetRole.getX(), targetRole.getY() + targetRole.getHeight(), 250, 2);
                addSimpleOpEffect(effectList, effectLayer, circleEffect, 2);
                addRemoveWatchSimple(effectList, effectLayer, circleEffect);
                if(shadowEffect != null)
                {
                    // The shadow goes on children, not on effectList.
                    addSimpleOpEffect(children, effectLayer, shadowEffect, 7);
                    addRemoveWatchEffect(children, effectLayer, shadowEffect, 7);
                }
                // Body effects are queued before the plan, so runEffectPlan's source move at 13
                // and its chained steps are appended after every step above.
                playBodyEffects();
                runEffectPlan(targetRole);
                // The mask reads the body as an unsigned byte, and only bodies 27 to 34 bounce: 30
                // bounces and 35 does not, unless suppressHit turns it off.
                if(!suppressHit && (sourceRole.getBody() & 0xff) >= 27 && (sourceRole.getBody() & 0xff) <= 34)
                    addBounceEffect(children, sourceRole, 8, 3, 0, false, 10);
                break;
            }

            case 1:
                // Kind 1 shows only the damage entry and a short nudge: the target moves to (x +
                // 10, y - 6) at 6 and back to (x, y) at 15. It has no aura, circle or plan.
                addEffectByType(targetRole, 6, variant);
                addTimedEffect(effectList, targetRole, 6, targetRole.getX() + 10, targetRole.getY() - 6);
                addTimedEffect(effectList, targetRole, 15, targetRole.getX(), targetRole.getY());
                playBodyEffects();
                if(!suppressHit && (sourceRole.getBody() & 0xff) >= 27 && (sourceRole.getBody() & 0xff) <= 34)
                    addBounceEffect(children, sourceRole, 8, 3, 0, false, 10);
                break;

            case 2:
            {
                addEffectByType(targetRole, 6, variant);
                // Kind 2 adds a second damage entry, of type 3, next to the one from
                // addEffectByType.
                addSideEffect(variant);
                // A shadow delays only the aura here, by 7; the shield steps keep their fixed 6, 8
                // and 14.
                int delay = 0;
                if(shadowEffect != null)
                    delay = 7;
                // For a target 60 high, shieldY is 14, so the shield is added at (x - 15, y + 14),
                // and addAttachEndEffect gets the same (-15, 14) offset.
                int shieldY = (targetRole.getHeight() >> 1) - 16;
                int auraX = targetRole.getX() + (targetRole.getWidth() >> 1) + 5;
                int auraY = targetRole.getY() + (targetRole.getHeight() >> 1);
                int sortY = TextUtil.heightOffset(targetRole, targetRole.getY(), 10);
                drawAura(auraX, auraY, sortY, delay + 10);
                TextUtil.setEffectSortYFromY(targetRole, 1, shieldEffect);
                addRoleDriftEffect(effectList, targetRole, 6, 40, 3, 8, false);
                addListOpEffect(effectList, overlays, shieldEffect, 6, targetRole.getX() - 15, targetRole.getY() + shieldY);
                addAttachEndEffect(effectList, shieldEffect, targetRole, 6, -15, shieldY, 8);
                addRemoveElementEffect(effectList, overlays, shieldEffect, 14);
                // On a critical type-0 target, the reel steps are built in their own list and
                // added with addEffect, so they run alongside effectList. On a non-critical hit,
                // skill codes 35 and 42 return the target to its site, and any other code returns
                // it to its current position.
                if(critical)
                {
                    if(targetRole.getType() == 0)
                    {
                        Vector reelSteps = new Vector();
                        addRoleEffectStateTimed(reelSteps, targetRole, reelEffect, 14, targetRole.getReel(), 1);
                        addRoleMoveToPointEffect(reelSteps, targetRole, 10, targetRole.getXSite(), targetRole.getYSite(), 3, true);
                        addDelayedStateEffect(reelSteps, targetRole, reelEffect, targetRole.getXSite(), targetRole.getYSite(), diedAct, 0);
                        addEffect(effectList, reelSteps);
                    } else
                    if(targetRole.getType() == 1)
                    {
                        addRoleMoveEffect(effectList, targetRole, 10, targetRole.getStand());
                        addResetEffect(effectList, overlays, hpBar, 10);
                        addRemoveWatchEffect(effectList, overlays, hpBar, 10);
                    }
                } else
                if(skillCode == 35 || skillCode == 42)
                    addTimedEffect(effectList, targetRole, 16, targetRole.getXSite(), targetRole.getYSite());
                else
                    addTimedEffect(effectList, targetRole, 16, targetRole.getX(), targetRole.getY());
                setMotion(circleEffect, targetRole.getX(), targetRole.getY() + targetRole.getHeight(), 250, 2);
                addSimpleOpEffect(effectList, effectLayer, circleEffect, 2);
                addRemoveWatchSimple(effectList, effectLayer, circleEffect);
                if(shadowEffect != null)
                {
                    // The shadow steps use 4 here, where kind 0 uses 7.
                    addSimpleOpEffect(children, effectLayer, shadowEffect, 4);
                    addRemoveWatchEffect(children, effectLayer, shadowEffect, 4);
                }
                playBodyEffects();
                runEffectPlan(targetRole);
                if(!suppressHit && (sourceRole.getBody() & 0xff) >= 27 && (sourceRole.getBody() & 0xff) <= 34)
                    addBounceEffect(children, sourceRole, 8, 3, 0, false, 10);
                break;
            }

            case 3:
            {
                // Kind 3 puts the damage entry on the source with 15 instead of 6, and the
                // source's injure-recede and injure steps, at 15 and 23, go on children.
                addEffectByType(sourceRole, 15, variant);
                int hitX = (targetRole.getWidth() >> 1) - 24;
                int hitY = (targetRole.getHeight() >> 1) - 30;
                int auraX = sourceRole.getX() + (sourceRole.getWidth() >> 1) - 10;
                int auraY = sourceRole.getY() + (sourceRole.getHeight() >> 1);
                // The aura sort value is the source's foot plus 10, and the aura is queued at 15
                // for both facings with no shadow delay.
                drawAura(auraX, auraY, sourceRole.getY() + sourceRole.getHeight() + 10, 15);
                addRoleStateEffect(children, sourceRole, 15, sourceRole.getInjureRecede());
                addRoleMoveEffect(children, sourceRole, 23, sourceRole.getInjure());
                // The critical branch checks the source's type because, for kind 3, the
                // constructor built the role bar on the source.
                if(critical)
                {
                    if(sourceRole.getType() == 0)
                    {
                        addRoleMoveEffect(effectList, sourceRole, 24, sourceRole.getReel());
                        addRoleEffectStateDirect(effectList, sourceRole, reelEffect, 24, 1);
                        addRoleMoveToPointEffect(effectList, sourceRole, 34, sourceRole.getXSite(), sourceRole.getYSite(), 3, false);
                        addDelayedRunEffect(effectList, sourceRole, reelEffect, sourceRole.getXSite(), sourceRole.getYSite(), 34, diedAct, 0);
                    } else
                    if(sourceRole.getType() == 1)
                    {
                        addRoleMoveEffect(effectList, sourceRole, 24, sourceRole.getStand());
                        addResetEffect(effectList, overlays, hpBar, 24);
                        addRemoveWatchEffect(effectList, overlays, hpBar, 24);
                    }
                }
                // The hit sprite sorts with offset -5 (facing 1 uses 5). It is added at 6, runs at
                // 15 and is removed at 23, the same value as the source's injure step.
                TextUtil.setEffectSortY(targetRole, targetRole.getY(), -5, hitEffect);
                addOpEffect(children, overlays, hitEffect, 6, targetRole.getX() + hitX, targetRole.getY() + hitY);
                addOpSingleEffect(children, hitEffect, 15, 1);
                addRemoveElementEffect(children, overlays, hitEffect, 23);
                // For kind 3 the circle is placed from the source with TextUtil offsets of -10
                // each way, using 330 and 4, and it is queued on overlays at 11 rather than on
                // effectLayer.
                setMotion(circleEffect, TextUtil.widthOffset(sourceRole, sourceRole.getX(), -10), TextUtil.heightOffset(sourceRole, sourceRole.getY(), -10), 330, 4);
                addSimpleOpEffect(effectList, overlays, circleEffect, 11);
                addRemoveWatchSimple(effectList, overlays, circleEffect);
                playBodyEffects();
                runEffectPlan(targetRole);
                if(!suppressHit && (sourceRole.getBody() & 0xff) >= 27 && (sourceRole.getBody() & 0xff) <= 34)
                    addBounceEffect(children, sourceRole, 8, 3, 0, false, 10);
                break;
            }

            case 4:
                // Kind 4 plays the body effects first and calls no addEffectByType. The bin sprite
                // and, for non-zero power, the number 7 above the centre both start at 10.
                playBodyEffects();
                addOpEffect(effectList, effectLayer, binEffect, 10, targetRole.getX() + (targetRole.getWidth() >> 1), targetRole.getY() + (targetRole.getHeight() >> 1));
                addRemoveWatchEffect(effectList, effectLayer, binEffect, 10);
                if(power != 0)
                {
                    addOpEffect(effectList, effectLayer, bulletEffect, 10, targetRole.getX() + (targetRole.getWidth() >> 1), targetRole.getY() + (targetRole.getHeight() >> 1) - 7);
                    addRemoveWatchSimple(effectList, effectLayer, bulletEffect);
                }
                runEffectPlan(targetRole);
                if(!suppressHit && (sourceRole.getBody() & 0xff) >= 27 && (sourceRole.getBody() & 0xff) <= 34)
                    addBounceEffect(children, sourceRole, 8, 3, 0, false, 10);
                break;

            case 5:
                addEffectByType(targetRole, 6, variant);
                // mainEffect is added to both vectors directly rather than through a timed op
                // step, and it has only a remove-watch step after it.
                effectList.addElement(mainEffect);
                overlays.addElement(mainEffect);
                addRemoveWatchSimple(effectList, overlays, mainEffect);
                playBodyEffects();
                if(!suppressHit && (sourceRole.getBody() & 0xff) >= 27 && (sourceRole.getBody() & 0xff) <= 34)
                    addBounceEffect(children, sourceRole, 8, 3, 0, false, 10);
                break;
            }
        } else
        if(sourceRole.getSiteDirect() == 1)
        {
            // Facing 1 follows facing 0 with its own offsets, calls defendEffects instead of
            // playBodyEffects, and has no source bounce.
            switch(skillKind)
            {
            case 0:
            {
                addEffectByType(targetRole, 6, variant);
                int delay = 0;
                if(shadowEffect != null)
                    delay = 5;
                // The aura point is the centre shifted by (-10, -3); for a target at (100, 200)
                // sized 40 by 60, that is (110, 227). The sort value uses 10 where facing 0 uses
                // 1.
                int auraX = targetRole.getX() + (targetRole.getWidth() >> 1) - 10;
                int auraY = targetRole.getY() + (targetRole.getHeight() >> 1) - 3;
                int sortY = TextUtil.heightOffset(targetRole, targetRole.getY(), 10);
                drawAura(auraX, auraY, sortY, delay + 10);
                addRoleStateEffect(effectList, targetRole, delay + 10, targetRole.getInjureRecede());
                if(critical)
                {
                    if(targetRole.getType() == 0)
                    {
                        addRoleMoveEffect(effectList, targetRole, delay + 18, targetRole.getReel());
                        addRoleEffectStateDirect(effectList, targetRole, reelEffect, delay + 18, 1);
                        addRoleMoveToPointEffect(effectList, targetRole, delay + 28, targetRole.getXSite(), targetRole.getYSite(), 3, false);
                        addDelayedRunEffect(effectList, targetRole, reelEffect, targetRole.getXSite(), targetRole.getYSite(), delay + 28, diedAct, 0);
                    } else
                    if(targetRole.getType() == 1)
                    {
                        addRoleMoveEffect(effectList, targetRole, delay + 18, targetRole.getStand());
                        addResetEffect(effectList, overlays, hpBar, delay + 18);
                        addRemoveWatchEffect(effectList, overlays, hpBar, delay + 18);
                    }
                } else
                {
                    addRoleStateEffect(effectList, targetRole, 18, targetRole.getStand());
                }
                // The circle starts at the target's bottom-right with 310 and is queued at 10,
                // where facing 0 uses 2.
                setMotion(circleEffect, targetRole.getX() + targetRole.getWidth(), targetRole.getY() + targetRole.getHeight(), 310, 2);
                addSimpleOpEffect(effectList, effectLayer, circleEffect, 10);
                addRemoveWatchSimple(effectList, effectLayer, circleEffect);
                if(shadowEffect != null)
                {
                    addSimpleOpEffect(children, effectLayer, shadowEffect, 7);
                    addRemoveWatchEffect(children, effectLayer, shadowEffect, 7);
                }
                defendEffects();
                runEffectPlan(targetRole);
                break;
            }

            case 1:
                addEffectByType(targetRole, 6, variant);
                addTimedEffect(effectList, targetRole, 6, targetRole.getX() + 10, targetRole.getY() - 6);
                addTimedEffect(effectList, targetRole, 15, targetRole.getX(), targetRole.getY());
                defendEffects();
                break;

            case 2:
            {
                addEffectByType(targetRole, 6, variant);
                addSideEffect(variant);
                int delay = 0;
                if(shadowEffect != null)
                    delay = 7;
                // vertical shield shift for some body ranges
                int bodyShift = 0;
                // getBody() is compared unmasked here. On a 60-high target, body 16 gives shieldY
                // 30 - 14 + 5 = 21, body 40 gives 28, and body 20 gives 16.
                if(targetRole.getBody() >= 15 && targetRole.getBody() <= 18)
                    bodyShift = 5;
                else
                if(targetRole.getBody() >= 23 && targetRole.getBody() <= 26)
                    bodyShift = -8;
                else
                if(targetRole.getBody() >= 35 && targetRole.getBody() <= 58)
                    bodyShift = 12;
                // shieldX puts the shield's right edge 12 past the target's; with a width of 40
                // and a 30-wide shield, it is 22.
                int shieldX = targetRole.getWidth() - shieldEffect.getWidth() + 12;
                int shieldY = (targetRole.getHeight() >> 1) - 14 + bodyShift;
                int auraX = targetRole.getX() + (targetRole.getWidth() >> 1);
                int auraY = targetRole.getY() + (targetRole.getHeight() >> 1);
                int sortY = TextUtil.heightOffset(targetRole, targetRole.getY(), 10);
                drawAura(auraX, auraY, sortY, delay + 10);
                TextUtil.setEffectSortY(targetRole, targetRole.getY(), 1, shieldEffect);
                // Same drift as facing 0, except that the second value is 220 instead of 40.
                addRoleDriftEffect(effectList, targetRole, 6, 220, 3, 8, false);
                addListOpEffect(effectList, overlays, shieldEffect, 6, targetRole.getX() + shieldX, targetRole.getY() + shieldY);
                addAttachEndEffect(effectList, shieldEffect, targetRole, 6, shieldX, shieldY, 8);
                addRemoveElementEffect(effectList, overlays, shieldEffect, 14);
                if(critical)
                {
                    if(targetRole.getType() == 0)
                    {
                        Vector reelSteps = new Vector();
                        addRoleEffectStateTimed(reelSteps, targetRole, reelEffect, 14, targetRole.getReel(), 1);
                        addRoleMoveToPointEffect(reelSteps, targetRole, 10, targetRole.getXSite(), targetRole.getYSite(), 3, true);
                        addDelayedStateEffect(reelSteps, targetRole, reelEffect, targetRole.getXSite(), targetRole.getYSite(), diedAct, 0);
                        addEffect(effectList, reelSteps);
                    } else
                    if(targetRole.getType() == 1)
                    {
                        addRoleMoveEffect(effectList, targetRole, 10, targetRole.getStand());
                        addResetEffect(effectList, overlays, hpBar, 10);
                        addRemoveWatchEffect(effectList, overlays, hpBar, 10);
                    }
                } else
                if(skillCode == 35 || skillCode == 42)
                    addTimedEffect(effectList, targetRole, 16, targetRole.getXSite(), targetRole.getYSite());
                else
                    addTimedEffect(effectList, targetRole, 16, targetRole.getX(), targetRole.getY());
                setMotion(circleEffect, targetRole.getX() + targetRole.getWidth(), targetRole.getY() + targetRole.getHeight(), 310, 2);
                addSimpleOpEffect(effectList, effectLayer, circleEffect, 10);
                addRemoveWatchSimple(effectList, effectLayer, circleEffect);
                if(shadowEffect != null)
                {
                    addSimpleOpEffect(children, effectLayer, shadowEffect, 4);
                    addRemoveWatchEffect(children, effectLayer, shadowEffect, 4);
                }
                defendEffects();
                runEffectPlan(targetRole);
                break;
            }

            case 3:
            {
                addEffectByType(sourceRole, 15, variant);
                // Offsets +5 and -13 match those used to place hitEffect in the constructor for
                // facing 1.
                int hitX = (targetRole.getWidth() >> 1) + 5;
                int hitY = (targetRole.getHeight() >> 1) - 13;
                // The aura point is the source's centre shifted by (10, 10); facing 0 uses (-10,
                // 0).
                int auraX = sourceRole.getX() + (sourceRole.getWidth() >> 1) + 10;
                int auraY = sourceRole.getY() + (sourceRole.getHeight() >> 1) + 10;
                drawAura(auraX, auraY, sourceRole.getY() + sourceRole.getHeight() + 10, 15);
                addRoleStateEffect(children, sourceRole, 15, sourceRole.getInjureRecede());
                addRoleMoveEffect(children, sourceRole, 23, sourceRole.getInjure());
                if(critical)
                {
                    if(sourceRole.getType() == 0)
                    {
                        addRoleMoveEffect(effectList, sourceRole, 24, sourceRole.getReel());
                        addRoleEffectStateDirect(effectList, sourceRole, reelEffect, 24, 1);
                        addRoleMoveToPointEffect(effectList, sourceRole, 34, sourceRole.getXSite(), sourceRole.getYSite(), 3, false);
                        addDelayedRunEffect(effectList, sourceRole, reelEffect, sourceRole.getXSite(), sourceRole.getYSite(), 34, diedAct, 0);
                    } else
                    if(sourceRole.getType() == 1)
                    {
                        addRoleMoveEffect(effectList, sourceRole, 24, sourceRole.getStand());
                        addResetEffect(effectList, overlays, hpBar, 24);
                        addRemoveWatchEffect(effectList, overlays, hpBar, 24);
                    }
                }
                TextUtil.setEffectSortY(targetRole, targetRole.getY(), 5, hitEffect);
                addOpEffect(children, overlays, hitEffect, 6, targetRole.getX() + hitX, targetRole.getY() + hitY);
                addOpSingleEffect(children, hitEffect, 15, 1);
                addRemoveElementEffect(children, overlays, hitEffect, 23);
                // The circle starts at the source's bottom-left with 230 and 4; facing 0 places it
                // with TextUtil offsets and 330.
                setMotion(circleEffect, sourceRole.getX(), sourceRole.getY() + sourceRole.getHeight(), 230, 4);
                addSimpleOpEffect(effectList, overlays, circleEffect, 11);
                addRemoveWatchSimple(effectList, overlays, circleEffect);
                defendEffects();
                runEffectPlan(targetRole);
                break;
            }

            case 4:
                // defendEffects runs first here, as playBodyEffects does in facing 0's kind 4.
                defendEffects();
                addOpEffect(effectList, effectLayer, binEffect, 10, targetRole.getX() + (targetRole.getWidth() >> 1), targetRole.getY() + (targetRole.getHeight() >> 1));
                addRemoveWatchEffect(effectList, effectLayer, binEffect, 10);
                if(power != 0)
                {
                    addOpEffect(effectList, effectLayer, bulletEffect, 10, targetRole.getX() + (targetRole.getWidth() >> 1), targetRole.getY() + (targetRole.getHeight() >> 1) - 7);
                    addRemoveWatchSimple(effectList, effectLayer, bulletEffect);
                }
                runEffectPlan(targetRole);
                break;

            case 5:
                addEffectByType(targetRole, 6, variant);
                effectList.addElement(mainEffect);
                overlays.addElement(mainEffect);
                addRemoveWatchSimple(effectList, overlays, mainEffect);
                defendEffects();
                break;
            }
        }
    }

    /**
     * Sets the source act to 10 and queues facing 0's casting sprites on children: the feng sprite
     * at three points (2, 6 and 10, removed at 14) and zhangEffect from 6 to 14. Bodies 35 to 46
     * shift every point by (dx, dy); for body 40 that is (25, 5), so the first feng point moves
     * from x - 20 to x + 5.
     */
    public final void playBodyEffects()
    {
        int dy = 0;
        int dx = 0;
        // getBody() is compared unmasked, unlike the bounce test in start(); any body outside 35
        // to 46 keeps dx and dy at 0.
        if(sourceRole.getBody() >= 35 && sourceRole.getBody() <= 38)
        {
            dy = 0;
            dx = 20;
        } else
        if(sourceRole.getBody() >= 39 && sourceRole.getBody() <= 42)
        {
            dy = 5;
            dx = 25;
        } else
        if(sourceRole.getBody() >= 43 && sourceRole.getBody() <= 46)
        {
            dy = 5;
            dx = 28;
        }
        sourceRole.setAct(10);
        addListOpEffect(children, effectLayer, fengEffect, 2, sourceRole.getX() - 20 + dx, TextUtil.yPlusOffset(sourceRole, -22, dy));
        addOpFullEffect(children, fengEffect, 6, 1, TextUtil.xPlusOffset(sourceRole, 10, dx), TextUtil.yPlusOffset(sourceRole, -6, dy));
        addOpFullEffect(children, fengEffect, 10, 2, TextUtil.xPlusOffset(sourceRole, 24, dx), TextUtil.yPlusOffset(sourceRole, 7, dy));
        addRemoveElementEffect(children, effectLayer, fengEffect, 14);
        addOpEffect(children, effectLayer, zhangEffect, 6, TextUtil.xPlusOffset(sourceRole, 30, dx), TextUtil.yPlusOffset(sourceRole, 32, dy));
        addRemoveElementEffect(children, effectLayer, zhangEffect, 14);
    }

    /**
     * Facing 1's counterpart of playBodyEffects: the same six steps on children, at fixed offsets
     * from the source with no body adjustment, and with the source act set to 15.
     */
    public final void defendEffects()
    {
        sourceRole.setAct(15);
        addListOpEffect(children, effectLayer, fengEffect, 2, sourceRole.getX() + 7, sourceRole.getY() - 30);
        addOpFullEffect(children, fengEffect, 6, 1, sourceRole.getX() - 14, sourceRole.getY() - 28);
        addOpFullEffect(children, fengEffect, 10, 2, sourceRole.getX() - 13, sourceRole.getY() - 11);
        addRemoveElementEffect(children, effectLayer, fengEffect, 14);
        addOpEffect(children, effectLayer, zhangEffect, 6, sourceRole.getX() - 32, sourceRole.getY() - 10);
        addRemoveElementEffect(children, effectLayer, zhangEffect, 14);
    }

    /**
     * Builds the bin sprite centred on the target with anchor 3, then a DamageNumber for power at
     * the target's centre, 7 up. Impact types 0, 1 and 6 pass byte 0 and 1, and types 4 and 5 pass
     * byte 1 and 2; any other type leaves bulletEffect unset. It reads impactType and power, so
     * both must be assigned first.
     */
    public final void initImpact(ArchiveReader reader, BattleRoleConnect target)
    {
        binEffect = new FrameSprite(reader, "bin", 6, 2);
        binEffect.setAnchor(3);
        binEffect.setX(target.getX() + (target.getWidth() >> 1));
        binEffect.setY(target.getY() + (target.getHeight() >> 1));
        switch(impactType)
        {
        case 0:
        case 1:
        case 6:
            bulletEffect = new DamageNumber(reader, power, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1) - 7, target.getY() - 10, target, (byte)0, 1);
            break;

        case 4:
        case 5:
            bulletEffect = new DamageNumber(reader, power, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1) - 7, target.getY() - 10, target, (byte)1, 2);
            break;
        }
    }

    /**
     * Only impact types 4 and 5 get the BallEffect and set hasAura; other types leave both
     * unchanged, so drawAura skips them.
     */
    public final void initAura(ArchiveReader reader)
    {
        switch(impactType)
        {
        case 4:
        case 5:
            auraEffect = new BallEffect(reader);
            hasAura = true;
            break;
        }
    }

    /**
     * Does nothing unless the hit is critical. A type-0 role gets the BirdFlock at (width / 2 + 1,
     * -3) and has its died act, then its reel act, queued, with diedAct kept for the reel steps. A
     * type-1 role gets a CatchEffect over frames and overlays, and other types get neither.
     */
    public final void initRoleBar(BattleRoleConnect target, ArchiveReader reader)
    {
        if(critical)
            if(target.getType() == 0)
            {
                reelEffect = new BirdFlock(reader, target, (target.getWidth() >> 1) + 1, -3);
                diedAct = target.getDied();
                target.addAct(diedAct);
                target.addAct(target.getReel());
            } else
            if(target.getType() == 1)
                hpBar = new CatchEffect(reader, frames, overlays, target, 100, 100, 100);
    }

    /**
     * Queues the damage entry on effectList at the role's centre, with animId 6 for target hits
     * and 15 for kind 3's source. Impact types 0, 1, 4 and 5 use the pair form with power and
     * damage and pass the type on. Type 2 uses the simple form without them, and any other type
     * queues nothing.
     */
    public final void addEffectByType(BattleRoleConnect target, int animId, int variant)
    {
        switch(impactType)
        {
        case 0:
            // result unused
            MathUtils.randomInRange(0, 1);
            addSkillDamagePairEffect(effectList, dataSource, animId, power, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1), variant, 0, target, damage);
            break;

        case 1:
            MathUtils.randomInRange(0, 1);
            addSkillDamagePairEffect(effectList, dataSource, animId, power, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1), variant, 1, target, damage);
            break;

        case 2:
            addSkillDamageSimpleEffect(effectList, dataSource, animId, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1), variant, 2);
            break;

        case 4:
            MathUtils.randomInRange(0, 1);
            addSkillDamagePairEffect(effectList, dataSource, animId, power, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1), variant, 4, target, damage);
            break;

        case 5:
            MathUtils.randomInRange(0, 1);
            addSkillDamagePairEffect(effectList, dataSource, animId, power, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1), variant, 5, target, damage);
            break;
        }
    }

    /**
     * Inverts variant for the type-3 entry: 0 becomes 1 and any other value becomes 0.
     */
    public final void addSideEffect(int variant)
    {
        if(variant == 0)
            addSkillDamageSimpleEffect(effectList, dataSource, 6, targetRole.getX() + (targetRole.getWidth() >> 1), targetRole.getY() + (targetRole.getHeight() >> 1), 1, 3);
        else
            addSkillDamageSimpleEffect(effectList, dataSource, 6, targetRole.getX() + (targetRole.getWidth() >> 1), targetRole.getY() + (targetRole.getHeight() >> 1), 0, 3);
    }

    /**
     * sortY is set on the aura itself, and sortBase goes to addOpEffect with the point; start()
     * passes delay + 10 for target hits and 15 for kind 3.
     */
    public final void drawAura(int x, int y, int sortY, int sortBase)
    {
        if(hasAura)
        {
            auraEffect.setSortY(sortY);
            addOpEffect(effectList, overlays, auraEffect, sortBase, x, y);
            addRemoveWatchSimple(effectList, overlays, auraEffect);
        }
    }

    /**
     * Leaves effectPlan null for an empty comboDatas, so runEffectPlan returns early; a null array
     * throws at the length read. The constructor always passes 1 as speed.
     */
    public final void createEffectPlan(BattleRoleConnect target, ArchiveReader reader, byte speed, ActionData comboDatas[])
    {
        if(comboDatas.length == 0)
            return;
        effectPlan = new EffectList(target, reader, speed, comboDatas);
    }

    /**
     * Walks effectPlan.effects in order and queues each one by the skillType of the effectConfigs
     * entry at the same index. Entries after the first chain to the one before, using the previous
     * entry's effectTiming byte; the first chains to fengEffect or starts at result * 8 + 8.
     * result counts handled entries. An unmatched skillType queues nothing and leaves result
     * alone, but still becomes the predecessor of the next entry.
     */
    public final void runEffectPlan(BattleRoleConnect role)
    {
        byte result = 0;
        if(effectPlan == null || effectPlan.effects.isEmpty())
            return;
        byte plan[] = effectPlan.effectTiming;
        // Before any entry, the source is moved to act 9 (facing 0) or 14 (facing 1) at 13.
        if(sourceRole.getSiteDirect() == 0)
            addRoleMoveEffect(effectList, sourceRole, 13, 9);
        else
        if(sourceRole.getSiteDirect() == 1)
            addRoleMoveEffect(effectList, sourceRole, 13, 14);
        // previousEffect is set at the end of every pass, so from index 1 on it holds the element
        // before, and plan[index - 1] is that element's timing.
        EffectConnect previousEffect = null;
        for(int index = 0; index < effectPlan.effects.size(); index++)
        {
            EffectConnect currentEffect = (EffectConnect)effectPlan.effects.elementAt(index);
            // Dispatch on the configured skill type. Types 9, 7, 10 and 8 queue on effectList.
            // Types 1, 11 and the slash type 4 queue on children.
            if(effectConfigs[index].skillType == 9)
            {
                // The first type-9 entry waits on fengEffect with timing 1, where types 1 and 11
                // use 2.
                if(previousEffect == null)
                    addFrameWaitEffect(effectList, effectLayer, fengEffect, (byte)1, currentEffect, targetRole.getX() + (targetRole.getWidth() >> 1), targetRole.getY() + (targetRole.getHeight() >> 1));
                else
                    addFrameWaitEffect(effectList, effectLayer, previousEffect, plan[index - 1], currentEffect, targetRole.getX() + (targetRole.getWidth() >> 1), targetRole.getY() + (targetRole.getHeight() >> 1));
                addRemoveWatchSimple(effectList, effectLayer, currentEffect);
                // The hit lands on the source for kind 3 and on the target for every other kind.
                if(skillKind == 3)
                    effectPlan.addHitEffect(sourceRole, effectConfigs[index].value, currentEffect, 2, effectList, dataSource, this, 0);
                else
                    effectPlan.addHitEffect(targetRole, effectConfigs[index].value, currentEffect, 2, effectList, dataSource, this, 0);
                result++;
            } else
            if(effectConfigs[index].skillType == 1)
            {
                app.battle.effect2.DamageNumber damageDisplay = null;
                // A positive value adds a DamageNumber for the source and a LixingEffect at its
                // foot. Zero or a negative value skips both, and the later end-delay step checks
                // the same condition, so damageDisplay is never queued while null.
                if(effectConfigs[index].value > 0)
                {
                    damageDisplay = new app.battle.effect2.DamageNumber(archiveReader, effectConfigs[index].value, sourceRole.getX() + (sourceRole.getWidth() >> 1), sourceRole.getY() + (role.getHeight() >> 1) - 7, sourceRole.getY() - 10, sourceRole, targetRole, (byte)2, 1, 3);
                    children.addElement(new LixingEffect(children, overlays, archiveReader, sourceRole.getX() + (sourceRole.getWidth() >> 1), sourceRole.getY() + sourceRole.getHeight(), sourceRole.getY() - 3, 0, 0, 0, (byte)0));
                }
                // lx and ly shift the point by (-8, -6) when the source faces 1 and by (8, 8)
                // otherwise; with a target centre of (120, 230) and facing 0, the point is (128,
                // 238).
                int lx = 0;
                if(sourceRole.getSiteDirect() == 1)
                    lx = -8;
                else
                    lx = 8;
                int ly = 0;
                if(sourceRole.getSiteDirect() == 1)
                    ly = -6;
                else
                    ly = 8;
                if(previousEffect == null)
                    addFrameWaitEffect(children, effectLayer, fengEffect, (byte)2, currentEffect, targetRole.getX() + (targetRole.getWidth() >> 1) + lx, targetRole.getY() + (targetRole.getHeight() >> 1) + ly);
                else
                    addFrameWaitEffect(children, effectLayer, previousEffect, plan[index - 1], currentEffect, targetRole.getX() + (targetRole.getWidth() >> 1) + lx, targetRole.getY() + (targetRole.getHeight() >> 1) + ly);
                addRemoveWatchSimple(children, effectLayer, currentEffect);
                if(effectConfigs[index].value > 0)
                {
                    addEndDelayEffect(children, effectLayer, currentEffect, damageDisplay, 5, sourceRole.getX() + (sourceRole.getWidth() >> 1), sourceRole.getY() + (sourceRole.getHeight() >> 1) - 7);
                    addRemoveWatchSimple(children, effectLayer, damageDisplay);
                }
                result++;
            } else
            if(effectConfigs[index].skillType == 3)
            {
                // flag is passed to SkillBurst. Kinds 3 and 4 play it on the source and other
                // kinds on the target, while the hit goes on the source only for kind 3.
                boolean sideFlag = effectConfigs[index].flag;
                SkillBurst burstEffect = new SkillBurst(sideFlag);
                byte currentTiming = 0;
                if(previousEffect != null)
                    currentTiming = plan[index - 1];
                if(skillKind == 3 || skillKind == 4)
                    burstEffect.play(effectList, effectLayer, sourceRole, currentEffect, result, this, dataSource, skillKind, pickTarget(index, 0), critical);
                else
                    burstEffect.play(effectList, effectLayer, targetRole, currentEffect, result, this, dataSource, skillKind, pickTarget(index, 0), critical);
                if(skillKind == 3)
                    effectPlan.addHitEffect(sourceRole, effectConfigs[index].value, currentEffect, 2, effectList, dataSource, this, 0);
                else
                    effectPlan.addHitEffect(targetRole, effectConfigs[index].value, currentEffect, 2, effectList, dataSource, this, 0);
                result++;
            } else
            if(effectConfigs[index].skillType == 5)
            {
                boolean sideFlag = effectConfigs[index].flag;
                // Unlike types 3, 7 and 9, the pulse queues no addHitEffect here; it is passed
                // previousEffect and the previous timing instead.
                SkillPulse pulseEffect = new SkillPulse(sideFlag);
                byte currentTiming = 0;
                if(previousEffect != null)
                    currentTiming = plan[index - 1];
                if(skillKind == 3 || skillKind == 4)
                    pulseEffect.play(effectList, effectLayer, sourceRole, currentEffect, previousEffect, result, this, dataSource, currentTiming, skillKind, pickTarget(index, 0), critical);
                else
                    pulseEffect.play(effectList, effectLayer, targetRole, currentEffect, previousEffect, result, this, dataSource, currentTiming, skillKind, pickTarget(index, 0), critical);
                result++;
            } else
            if(effectConfigs[index].skillType == 4)
            {
                boolean sideFlag = effectConfigs[index].flag;
                SkillSlash slashEffect = new SkillSlash(sideFlag);
                byte currentTiming = 0;
                if(previousEffect != null)
                    currentTiming = plan[index - 1];
                // Slash steps go on children, and this is the only play call in the loop that uses
                // children instead of effectList.
                if(skillKind == 3 || skillKind == 4)
                    slashEffect.play(children, effectLayer, sourceRole, currentEffect, previousEffect, result, this, dataSource, currentTiming, skillKind, pickTarget(index, 0), critical);
                else
                    slashEffect.play(children, effectLayer, targetRole, currentEffect, previousEffect, result, this, dataSource, currentTiming, skillKind, pickTarget(index, 0), critical);
                result++;
            } else
            if(effectConfigs[index].skillType == 6)
            {
                boolean sideFlag = effectConfigs[index].flag;
                SkillSpark sparkEffect = new SkillSpark(sideFlag);
                byte currentTiming = 0;
                if(previousEffect != null)
                    currentTiming = plan[index - 1];
                if(skillKind == 3 || skillKind == 4)
                    sparkEffect.play(effectList, effectLayer, currentEffect, previousEffect, result, this, dataSource, currentTiming, skillKind, pickTarget(index, 0));
                else
                    sparkEffect.play(effectList, effectLayer, currentEffect, previousEffect, result, this, dataSource, currentTiming, skillKind, pickTarget(index, 0));
                result++;
            } else
            if(effectConfigs[index].skillType == 7)
            {
                // With no predecessor, the entry starts at result * 8 + 8; at index 0 result is 0,
                // so that is 8.
                if(previousEffect == null)
                    addListOpFullByte(effectList, effectLayer, currentEffect, (result * 8) + 8, targetRole.getX() + (targetRole.getWidth() >> 1), targetRole.getY() + (targetRole.getHeight() >> 1), (byte)0);
                else
                    addFrameWaitEffect(effectList, effectLayer, previousEffect, plan[index - 1], currentEffect, targetRole.getX() + (targetRole.getWidth() >> 1), targetRole.getY() + (targetRole.getHeight() >> 1));
                addRemoveWatchSimple(effectList, effectLayer, currentEffect);
                if(skillKind == 3)
                    effectPlan.addHitEffect(sourceRole, effectConfigs[index].value, currentEffect, 2, effectList, dataSource, this, 0);
                else
                    effectPlan.addHitEffect(targetRole, effectConfigs[index].value, currentEffect, 2, effectList, dataSource, this, 0);
                result++;
            } else
            if(effectConfigs[index].skillType == 10)
            {
                int x = 0;
                int y = 0;
                // The position depends on the target's facing: its centre for 0, the centre plus
                // (35, 10) for 1, and (0, 0) for any other facing.
                if(targetRole.getSiteDirect() == 0)
                {
                    x = targetRole.getX() + (targetRole.getWidth() >> 1);
                    y = targetRole.getY() + (targetRole.getHeight() >> 1);
                } else
                if(targetRole.getSiteDirect() == 1)
                {
                    x = targetRole.getX() + (targetRole.getWidth() >> 1) + 35;
                    y = targetRole.getY() + (targetRole.getHeight() >> 1) + 10;
                }
                if(previousEffect == null)
                    addListOpFullByte(effectList, effectLayer, currentEffect, (result * 8) + 8, x, y, (byte)0);
                else
                    addFrameWaitEffect(effectList, effectLayer, previousEffect, plan[index - 1], currentEffect, x, y);
                addRemoveWatchSimple(effectList, effectLayer, currentEffect);
                // power is shown on role at its centre; then a positive config value is shown
                // again on the source for kind 3, or on the target otherwise.
                addEffectEndDelay(effectList, currentEffect, (byte)0, dataSource, power, role.getX() + (role.getWidth() >> 1), role.getY() + (role.getHeight() >> 1), MathUtils.randomInRange(0, 1), 0, role);
                if(effectConfigs[index].value > 0)
                {
                    if(skillKind == 3)
                        addEffectEndDelay(effectList, currentEffect, (byte)0, dataSource, effectConfigs[index].value, sourceRole.getX() + (sourceRole.getWidth() >> 1), sourceRole.getY() + (sourceRole.getHeight() >> 1), MathUtils.randomInRange(0, 1), 0, sourceRole);
                    else
                        addEffectEndDelay(effectList, currentEffect, (byte)0, dataSource, effectConfigs[index].value, targetRole.getX() + (targetRole.getWidth() >> 1), targetRole.getY() + (targetRole.getHeight() >> 1), MathUtils.randomInRange(0, 1), 0, targetRole);
                }
                result++;
            } else
            if(effectConfigs[index].skillType == 8)
            {
                // The cast needs the type-8 entry in effectPlan.effects to be an IceEffect; any
                // other class throws ClassCastException.
                IceEffect iceEffect = (IceEffect)currentEffect;
                // limitY is the target's centre line, y starts 70 above role, and x is 6 left of
                // centre when the target faces 0 and 6 right otherwise; reset() runs after these
                // are set and before the entry is queued.
                iceEffect.limitY = targetRole.getY() + (targetRole.getHeight() >> 1);
                if(targetRole.getSiteDirect() == 0)
                    iceEffect.x = targetRole.getX() + (targetRole.getWidth() >> 1) - 6;
                else
                    iceEffect.x = targetRole.getX() + (targetRole.getWidth() >> 1) + 6;
                iceEffect.y = role.getY() - 70;
                iceEffect.reset();
                // With no predecessor, the entry starts at 8, 70 above the target; later entries
                // chain with addEndDelayEffect rather than the addFrameWaitEffect that types 7, 9
                // and 10 use.
                if(previousEffect == null)
                    addListOpFullByte(effectList, effectLayer, currentEffect, (result * 8) + 8, targetRole.getX() + (targetRole.getWidth() >> 1), targetRole.getY() - 70, (byte)0);
                else
                    addEndDelayEffect(effectList, effectLayer, previousEffect, currentEffect, plan[index - 1], targetRole.getX() + (targetRole.getWidth() >> 1), targetRole.getY() - 70);
                addRemoveWatchSimple(effectList, effectLayer, currentEffect);
                if(effectConfigs[index].value > 0)
                {
                    if(skillKind == 3)
                        addEffectEndDelay(effectList, currentEffect, (byte)0, dataSource, effectConfigs[index].value, sourceRole.getX() + (sourceRole.getWidth() >> 1), sourceRole.getY() + (sourceRole.getHeight() >> 1), MathUtils.randomInRange(0, 1), 0, sourceRole);
                    else
                        addEffectEndDelay(effectList, currentEffect, (byte)0, dataSource, effectConfigs[index].value, targetRole.getX() + (targetRole.getWidth() >> 1), targetRole.getY() + (targetRole.getHeight() >> 1), MathUtils.randomInRange(0, 1), 0, targetRole);
                }
                result++;
            } else
            if(effectConfigs[index].skillType == 2)
            {
                boolean sideFlag = effectConfigs[index].flag;
                SkillBarrage barrageEffect = new SkillBarrage(sideFlag);
                // The barrage is played with layer value 10 and pickTarget mode 2, which returns
                // the opposite role to mode 0 for the same level.
                byte targetLayer = 10;
                barrageEffect.play(effectList, effectLayer, children, archiveReader, targetRole, targetLayer, this, dataSource, skillKind, pickTarget(index, 2), effectConfigs[index].value);
                result++;
            } else
            if(effectConfigs[index].skillType == 11)
            {
                // Same flow as type 1, but with the other DamageNumber form (byte 1, then 2) and
                // with the LixingEffect given -80, -20 and 70 where type 1 passes zeros.
                app.battle.effect2.DamageNumber damageDisplay = null;
                if(effectConfigs[index].value > 0)
                {
                    damageDisplay = new app.battle.effect2.DamageNumber(archiveReader, effectConfigs[index].value, sourceRole.getX() + (sourceRole.getWidth() >> 1), sourceRole.getY() + (role.getHeight() >> 1) - 7, sourceRole.getY() - 10, sourceRole, (byte)1, 2, 3);
                    children.addElement(new LixingEffect(children, overlays, archiveReader, sourceRole.getX() + (sourceRole.getWidth() >> 1), sourceRole.getY() + sourceRole.getHeight(), sourceRole.getY() - 3, -80, -20, 70, (byte)0));
                }
                int lx = 0;
                if(sourceRole.getSiteDirect() == 1)
                    lx = -8;
                else
                    lx = 8;
                int ly = 0;
                if(sourceRole.getSiteDirect() == 1)
                    ly = -6;
                else
                    ly = 8;
                if(previousEffect == null)
                    addFrameWaitEffect(children, effectLayer, fengEffect, (byte)2, currentEffect, targetRole.getX() + (targetRole.getWidth() >> 1) + lx, targetRole.getY() + (targetRole.getHeight() >> 1) + ly);
                else
                    addFrameWaitEffect(children, effectLayer, previousEffect, plan[index - 1], currentEffect, targetRole.getX() + (targetRole.getWidth() >> 1) + lx, targetRole.getY() + (targetRole.getHeight() >> 1) + ly);
                addRemoveWatchSimple(children, effectLayer, currentEffect);
                if(effectConfigs[index].value > 0)
                {
                    addEndDelayEffect(children, effectLayer, currentEffect, damageDisplay, 5, sourceRole.getX() + (sourceRole.getWidth() >> 1), sourceRole.getY() + (sourceRole.getHeight() >> 1) - 7);
                    addRemoveWatchSimple(children, effectLayer, damageDisplay);
                }
                result++;
            }
            // This is set for every entry, including unmatched types, so the next entry always
            // chains to the element just before it.
            previousEffect = currentEffect;
        }
    }

    /**
     * Picks a role from the entry's level and the mode, and any mode other than 2 acts as 0. For
     * kinds other than 3, level 0 gives the target in mode 0 and the source in mode 2, and level 1
     * the reverse; kind 3 swaps both. A level other than 0 or 1 gives null. For example, kind 0,
     * level 1, mode 0 returns sourceRole.
     */
    public final BattleRoleConnect pickTarget(int index, int mode)
    {
        if(skillKind == 3)
        {
            if(effectConfigs[index].level == 0)
                if(mode == 2)
                    return targetRole;
                else
                    return sourceRole;
            if(effectConfigs[index].level == 1)
                if(mode == 2)
                    return sourceRole;
                else
                    return targetRole;
        } else
        {
            if(effectConfigs[index].level == 0)
                if(mode == 2)
                    return sourceRole;
                else
                    return targetRole;
            if(effectConfigs[index].level == 1)
                if(mode == 2)
                    return targetRole;
                else
                    return sourceRole;
        }
        return null;
    }
}
