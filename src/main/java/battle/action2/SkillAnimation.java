/*
 * Builds and schedules one skill animation between two battle roles. The constructor picks sprites
 * from the facing of the acting role (getSiteDirect 0 or 1) and from actionType, and queues the
 * acts it will later need. It stores the constructor parameter target in the field role and the
 * parameter arget in the field target. start() then places each effect on a frame in children or
 * displayList, attaches it to bottomList or frontList, and pairs it with a matching addRemove
 * call. playSequence walks the optional EffectList built from the ActionData codes and chains each
 * effect after the one before it using that list's timing bytes. The constructor must run its
 * branch before start, because start reads the effects and flags it sets.
 */
package battle.action2;

import app3.BattleHud;
import app3.MathUtils;
import app.effect.BallEffect;
import app.effect.BirdFlock;
import app.effect.CatchEffect;
import app.effect.CriticalEffect;
import app.effect.FallingDropsEffect;
import app.effect.FrameSprite;
import app.effect.LixingEffect;
import app.effect.MirrorEffect;
import app.effect.SmokeEmitter;
import app.effect.SparkEffect;
import app.battle.effect2.ActionData;
import app.battle.effect2.DamageNumber;
import app.battle.effect2.EffectList;
import app.battle.effect2.IceEffect;
import app.battle.effect.skill.SkillBarrage;
import app.battle.effect.skill.SkillBurst;
import app.battle.effect.skill.SkillPulse;
import app.battle.effect.skill.SkillSlash;
import app.battle.effect.skill.SkillSpark;
import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;
import app.util.TextUtil;
import app.ui2.ArchiveReader;

import java.util.Vector;

/**
 * 技能特效
 */
public class SkillAnimation extends BaseEffect {
    /**
     * role comes from the constructor parameter target and is the one whose getSiteDirect picks
     * every branch; target comes from the parameter arget.
     */
    public BattleRoleConnect role, target;
    public EffectConnect topEffect, groundEffect;
    /**
     * Stays null when no action codes were given, and playSequence then does nothing.
     */
    public EffectList sequenceData;
    public BattleHud skillData;
    /**
     * Selects the branch, 0 to 5, in both the constructor and start; the two must agree on which
     * effects exist.
     */
    public byte actionType;
    /**
     * Selects the damage display kind in addRoleEffect, the buff in addBuffEffect and the number
     * style in addBinEffect.
     */
    public byte sequenceType;
    /** 伤害 */
    public int power;
    /** 武将体型 */
    public byte bodyType;
    public ArchiveReader animContext;
    public CriticalEffect mainEffect;
    public EffectConnect subEffect;
    public EffectConnect hurtEffect, counterEffect;
    public EffectConnect shieldEffect, buffEffect, bindEffect, binEffect;
    /**
     * Created once in the constructor and reused by whichever branch of start or the build helpers
     * moves it with setMotion.
     */
    public SmokeEmitter glowEffect;
    public CatchEffect roleCircle;
    public Vector effectList, displayList, bottomList, frontList;
    /**
     * Read by index alongside sequenceData.effects, so this array must be at least as long as that
     * list.
     */
    public ActionData[] effectCodes;
    /**
     * When set, initRoleEffects prepares hurtEffect or roleCircle, and start schedules the reel or
     * stand reaction and the return to the site.
     */
    public boolean hasCounter;
    public SparkEffect extraEffect;
    /**
     * Passed through to the damage pair effect; the shorter constructor passes 0.
     */
    public short speed;
    /**
     * Set only by addBuffEffect, and checked by addBarrierEffect before it touches buffEffect.
     */
    public boolean hasBuff;
    /**
     * Holds the died act that initRoleEffects queued for a type 0 role; it stays 0 for other role
     * types or when there is no counter.
     */
    public int diedAct;
    /**
     * When true, start skips the bounce that the facing-0 branches otherwise add for body values
     * 27 to 34.
     */
    public boolean skipHit;

    /**
     * Each branch must build every effect that the matching branch of start later reads. For a
     * role facing neither 0 nor 1, no sprites are built and no acts are queued.
     */
    public SkillAnimation(Vector actionList, Vector effectList, Vector bottomList, Vector frontList, Vector displayList, BattleRoleConnect target, BattleRoleConnect arget, ArchiveReader animContext, BattleHud skillData, byte sequenceType, byte actionType, int power, boolean hasCounter, byte bodyType, ActionData[] actions, short speed) {
        super(actionList);
        this.effectList = effectList;
        this.bottomList = bottomList;
        this.frontList = frontList;
        this.displayList = displayList;
        this.role = target;
        this.target = arget;
        this.skillData = skillData;
        this.sequenceType = sequenceType;
        this.actionType = actionType;
        this.power = power;
        this.speed = speed;
        this.hasCounter = hasCounter;
        this.bodyType = bodyType;
        // Only one emitter is made, so each branch of start moves this same object with setMotion
        // before scheduling it.
        glowEffect = new SmokeEmitter(animContext);
        this.animContext = animContext;
        this.effectCodes = actions;
        // One coordinate table shared by every case that uses the CriticalEffect constructor
        // taking it.
        final byte[][] barriers = new byte[][] {{0, 0}, {-9, -6}, {-3, 0}};
        // topEffect is only created on this facing-0 path; the facing-1 path of start and its
        // build helpers never read it.
        if (target.getSiteDirect() == 0) {
            topEffect = new FrameSprite(animContext, "bifeng", 2);
            groundEffect = new FrameSprite(animContext, "zhuanguang");
            // Acts 23 and 18 are the ones start sets directly and switches to at frame 6 for
            // facing 0.
            target.addAct(23);
            target.addAct(18);
            switch (actionType) {
            case 0:
                // extraEffect exists only with a counter on body type 7. Its presence later delays
                // the target reaction in start by 9 frames in case 0 and by 8 frames in case 2.
                if (hasCounter && bodyType == 7) {
                    // x is the target centre plus 4 on this side; the facing-1 cases use minus 6
                    // or minus 4 instead.
                    extraEffect = new SparkEffect(animContext, arget.getX() + (arget.getWidth() >> 1) + 4, TextUtil.heightOffset(arget, arget.getY(), 13));
                    extraEffect.sortYValue = TextUtil.heightOffset(arget, arget.getY(), 15);
                }
                // Must run before start, because it sets hurtEffect, roleCircle and diedAct, which
                // the counter reaction reads.
                initRoleEffects(arget, animContext);
                mainEffect = new CriticalEffect(animContext, "bizha", 3);
                arget.addAct(arget.getInjureRecede());
                // Must precede start, since addBarrierEffect only schedules buffEffect when this
                // has set hasBuff.
                addBuffEffect(animContext);
                // The sequence type passed here is always 1, not the sequenceType field.
                initEffectSequence(arget, animContext, (byte) 1, effectCodes);
                break;
            case 2:
                if (hasCounter && bodyType == 7) {
                    extraEffect = new SparkEffect(animContext, arget.getX() + (arget.getWidth() >> 1) + 4, TextUtil.heightOffset(arget, arget.getY(), 13));
                    extraEffect.sortYValue = TextUtil.heightOffset(arget, arget.getY(), 15);
                }
                initRoleEffects(arget, animContext);
                mainEffect = new CriticalEffect(animContext, "bizha", 3, 1, barriers);
                shieldEffect = new FrameSprite(animContext, "shield1");
                addBuffEffect(animContext);
                initEffectSequence(arget, animContext, (byte) 1, effectCodes);
                break;
            case 3:
                // In case 3 the reel and died acts are prepared on the acting role, because start
                // case 3 schedules the injury reaction on role rather than on target.
                initRoleEffects(target, animContext);
                mainEffect = new CriticalEffect(animContext, "bizha", 3, 1, barriers);
                mainEffect.turn = 4;
                // The offsets of minus 24 and minus 30 from the arget centre are the same dtx and
                // dty that start case 3 recomputes when placing subEffect.
                subEffect = new MirrorEffect(animContext, (byte) 1, arget.getX() + (arget.getWidth() >> 1) - 24, arget.getY() + (arget.getHeight() >> 1) - 30);
                // Queues the recede and injure acts that start case 3 later switches role to at
                // frames 8 and 16.
                target.addAct(target.getInjureRecede());
                target.addAct(target.getInjure());
                addBuffEffect(animContext);
                initEffectSequence(arget, animContext, (byte) 1, effectCodes);
                break;
            case 4:
                // Case 4 builds binEffect and possibly bindEffect on arget. No initRoleEffects
                // call is made, so hurtEffect stays unset here.
                addBinEffect(animContext, arget);
                mainEffect = new CriticalEffect(animContext, "bizha", 3, 1, barriers);
                initEffectSequence(arget, animContext, (byte) 1, effectCodes);
                break;
            case 5:
                // Case 5 needs only counterEffect; mainEffect stays null and start case 5 never
                // reads it.
                counterEffect = new FallingDropsEffect(arget, 1, 3);
                break;
            }
        } else if (target.getSiteDirect() == 1) {
            groundEffect = new FrameSprite(animContext, "zhuanguang");
            // Acts 24 and 13 match start's setAct(24) and its frame-6 switch to act 13 for facing
            // 1.
            target.addAct(24);
            target.addAct(13);
            switch (actionType) {
            case 0:
                if (hasCounter && bodyType == 7) {
                    extraEffect = new SparkEffect(animContext, arget.getX() + (arget.getWidth() >> 1) - 6, TextUtil.heightOffset(arget, arget.getY(), 13));
                    extraEffect.sortYValue = TextUtil.heightOffset(arget, arget.getY(), 15);
                }
                initRoleEffects(arget, animContext);
                mainEffect = new CriticalEffect(animContext, "bizha", 3);
                mainEffect.turn = 4;
                arget.addAct(arget.getInjureRecede());
                addBuffEffect(animContext);
                initEffectSequence(arget, animContext, (byte) 1, effectCodes);
                break;
            case 2:
                if (hasCounter && bodyType == 7) {
                    // Case 2 offsets extraEffect by minus 4 from the centre, where case 0 on this
                    // side uses minus 6.
                    extraEffect = new SparkEffect(animContext, arget.getX() + (arget.getWidth() >> 1) - 4, TextUtil.heightOffset(arget, arget.getY(), 13));
                    extraEffect.sortYValue = TextUtil.heightOffset(arget, arget.getY(), 15);
                }
                initRoleEffects(arget, animContext);
                mainEffect = new CriticalEffect(animContext, "bizha", 3, 1, barriers);
                mainEffect.turn = 4;
                // This side uses shield0, where facing 0 uses shield1.
                shieldEffect = new FrameSprite(animContext, "shield0");
                addBuffEffect(animContext);
                initEffectSequence(arget, animContext, (byte) 1, effectCodes);
                break;
            case 3:
                initRoleEffects(target, animContext);
                // Facing 1 case 3 uses the constructor without the barriers table.
                mainEffect = new CriticalEffect(animContext, "bizha", 3, 1);
                // The offsets of plus 5 and minus 13 are the same dtx and dty that
                // buildDefendEffects uses to place subEffect.
                subEffect = new MirrorEffect(animContext, (byte) 0, arget.getX() + (arget.getWidth() >> 1) + 5, arget.getY() + (arget.getHeight() >> 1) - 13);
                target.addAct(target.getInjureRecede());
                target.addAct(target.getInjure());
                addBuffEffect(animContext);
                initEffectSequence(arget, animContext, (byte) 1, effectCodes);
                break;
            case 4:
                addBinEffect(animContext, arget);
                mainEffect = new CriticalEffect(animContext, "bizha", 3, 1, barriers);
                mainEffect.turn = 4;
                initEffectSequence(arget, animContext, (byte) 1, effectCodes);
                break;
            case 5:
                counterEffect = new FallingDropsEffect(arget, 1, 3);
                break;
            }
        }
    }

    /**
     * Delegates first, so skipHit is still false while the main constructor runs; nothing there
     * reads it.
     */
    public SkillAnimation(Vector actionList, Vector effectList, Vector bottomList, Vector frontList, Vector displayList, BattleRoleConnect target, BattleRoleConnect arget, ArchiveReader animContext, BattleHud skillData, byte sequenceType, byte actionType, int power, boolean hasCounter, byte bodyType, ActionData[] actions, short speed, boolean skipHit) {
        this(actionList, effectList, bottomList, frontList, displayList, target, arget, animContext, skillData, sequenceType, actionType, power, hasCounter, bodyType, actions, speed);
        this.skipHit = skipHit;
    }

    /**
     * Same as the main constructor with speed 0.
     */
    public SkillAnimation(Vector actionList, Vector effectList, Vector bottomList, Vector frontList, Vector displayList, BattleRoleConnect target, BattleRoleConnect arget, ArchiveReader animContext, BattleHud skillData, byte sequenceType, byte actionType, int power, boolean hasCounter, byte bodyType, ActionData[] actions) {
        this(actionList, effectList, bottomList, frontList, displayList, target, arget, animContext, skillData, sequenceType, actionType, power, hasCounter, bodyType, actions, (short) 0);
    }

    /**
     * Schedules the whole timeline into children and displayList for the attacker's side and
     * actionType. variant is 0 or 1 and selects the damage display variant; addSideEffect receives
     * its inverse.
     */
    @Override
    public void start() {
        int variant = MathUtils.randomInRange(0, 1);
        // Both facings first set the role's act directly, then schedule the act switch at frame 6
        // on children. These are the acts the constructor queued.
        if (role.getSiteDirect() == 0) {
            role.setAct(23);
            addRoleStateEffect(children, role, 6, 18);
            switch (actionType) {
            case 0:
                // The damage display lands on the target at frame 2, in the same frame the hit
                // effects start.
                addRoleEffect(target, 2, variant);
                int dx = 0;
                if (extraEffect != null) {
                    dx = 9;
                }
                // Barrier position is just right of and below the target centre. For example, x
                // 100, width 40, y 200 and height 60 give 135 and 240.
                final int sx = target.getX() + (target.getWidth() >> 1) + 15;
                final int sy = target.getY() + (target.getHeight() >> 1) + 10;
                final int sortY = TextUtil.heightOffset(target, target.getY(), 1);
                addBarrierEffect(sx, sy, sortY, 2 + dx);
                // The recede starts at frame 2 + dx, so frame 11 when extraEffect exists.
                addRoleStateEffect(displayList, target, 2 + dx, target.getInjureRecede());
                // With a counter, a type 0 target reels at 9 + dx, moves back to its site at 19 +
                // dx, and then runs hurtEffect with diedAct. A type 1 target returns to stand and
                // resets roleCircle.
                if (hasCounter) {
                    if (target.getType() == 0) {
                        addRoleMoveEffect(displayList, target, 9 + dx, target.getReel());
                        addRoleEffectStateDirect(displayList, target, hurtEffect, 9 + dx, 1);
                        addRoleMoveToPointEffect(displayList, target, 19 + dx, target.getXSite(), target.getYSite(), 3, false);
                        addDelayedRunEffect(displayList, target, hurtEffect, target.getXSite(), target.getYSite(), 19 + dx, diedAct, 0);
                    } else if (target.getType() == 1) {
                        addRoleMoveEffect(displayList, target, 9 + dx, target.getStand());
                        addResetEffect(displayList, bottomList, roleCircle, 9 + dx);
                        addRemoveWatchEffect(displayList, bottomList, roleCircle, 9 + dx);
                    }
                } else {
                    // Without a counter the stand switch stays at frame 9 and is not shifted by
                    // dx.
                    addRoleStateEffect(displayList, target, 9, target.getStand());
                }
                // Body ranges set per-body position offsets. Note that dy is passed to the x
                // offset helpers and dz to the y offset helpers. Bodies outside every range keep
                // both at 0.
                int dz = 0;
                int dy = 0;
                if (role.getBody() >= 35 && role.getBody() <= 38) {
                    dz = -15;
                    dy = -5;
                } else if (role.getBody() >= 39 && role.getBody() <= 42 || role.getBody() >= 43 && role.getBody() <= 46) {
                    dz = -10;
                    dy = 5;
                } else if (role.getBody() >= 7 && role.getBody() <= 10) {
                    dz = -10;
                    dy = -10;
                } else if (role.getBody() >= 11 && role.getBody() <= 14) {
                    dz = -15;
                    dy = -5;
                } else if (role.getBody() >= 15 && role.getBody() <= 18) {
                    dz = -10;
                    dy = -15;
                } else if (role.getBody() >= 19 && role.getBody() <= 22) {
                    dz = -22;
                    dy = -8;
                } else if (role.getBody() >= 23 && role.getBody() <= 26) {
                    dz = -15;
                    dy = -15;
                } else if (role.getBody() >= 27 && role.getBody() <= 34) {
                    dz = -10;
                    dy = -15;
                }
                SmokeEmitter effect = glowEffect;
                // The glow starts at the target's feet, its y plus its height.
                setMotion(effect, target.getX(), target.getY() + target.getHeight(), 230, 2);
                addSimpleOpEffect(displayList, frontList, effect, 2);
                addRemoveWatchSimple(displayList, frontList, effect);

                // extraEffect is added to both lists at once rather than at a scheduled frame.
                if (extraEffect != null) {
                    displayList.addElement(extraEffect);
                    bottomList.addElement(extraEffect);
                    addRemoveWatchSimple(displayList, bottomList, extraEffect);
                }
                // topEffect steps through positions at frames 2 and 4 and is removed at 6;
                // mainEffect runs frames 2, 4 and 6 and is removed at 8.
                addListOpEffect(displayList, frontList, topEffect, 2, TextUtil.xOffset(role, 10, 2, dy), TextUtil.yOffset(role, 8, 20, dz));
                addOpFullEffect(displayList, topEffect, 4, 1, TextUtil.xOffset(role, 29, 10, dy), TextUtil.yOffset(role, 18, 24, dz));
                addRemoveElementEffect(displayList, frontList, topEffect, 6);

                addListOpEffect(displayList, frontList, mainEffect, 2, TextUtil.xOffset(role, 10, 17, dy), TextUtil.yOffset(role, 8, 30, dz));
                addOpFullEffect(displayList, mainEffect, 4, 1, TextUtil.xOffset(role, 28, 14, dy), TextUtil.yOffset(role, 18, 19, dz));
                addOpFullEffect(displayList, mainEffect, 6, 2, TextUtil.xPlusOffset(role, 55, dy), TextUtil.yPlusOffset(role, 50, dz));
                addRemoveElementEffect(displayList, frontList, mainEffect, 8);

                // The ground flash sits just below the acting role from frame 6 to 8, the same
                // window as the act switch at frame 6.
                addListOpEffect(displayList, frontList, groundEffect, 6, role.getX() - 3, role.getY() + 15);
                addRemoveElementEffect(displayList, frontList, groundEffect, 8);
                playSequence(target);
                // Masking with 0xff reads the body value as 0 to 255 before the 27 to 34 check.
                // This bounce appears only on the facing-0 path.
                if (!skipHit && (role.getBody() & 0xff) >= 27 && (role.getBody() & 0xff) <= 34) {
                    addBounceEffect(children, role, 8, 3, 0, false, 10);
                }
                break;
            case 1:
                addRoleEffect(target, 2, variant);

                // The sort modulus is the vertical gap to the target plus one. For example, target
                // y 120 and role y 100 give 21. It is paired with addRoleEffect at frame 8.
                role.setSortModulus(target.getY() - role.getY() + 1);
                // The timed effect moves the target up and right at frame 2 and back to its own x
                // and y at frame 8.
                addTimedEffect(displayList, target, 2, target.getX() + 10, target.getY() - 6);
                addTimedEffect(displayList, target, 8, target.getX(), target.getY());

                addRoleEffect(displayList, role, 8, 0);
                if (!skipHit && (role.getBody() & 0xff) >= 27 && (role.getBody() & 0xff) <= 34) {
                    addBounceEffect(children, role, 8, 3, 0, false, 10);
                }
                break;
            case 2:
                addRoleEffect(target, 2, variant);
                // Case 2 adds a second damage display with the opposite variant, so the two never
                // share a variant.
                addSideEffect(variant);
                int dx1 = 0;
                if (extraEffect != null) {
                    dx1 = 8;
                }
                // For example, a target height of 60 gives dy1 14. The same value offsets the
                // shield both when it is added and when it is attached.
                int dy1 = (target.getHeight() >> 1) - 16;
                int sx1 = target.getX() + (target.getWidth() >> 1) + 8;
                int sy1 = target.getY() + (target.getHeight() >> 1);
                int sortY1 = TextUtil.heightOffset(target, target.getY(), 10);
                addBarrierEffect(sx1, sy1, sortY1, 2 + dx1);

                TextUtil.setEffectSortYFromY(target, 1, shieldEffect);

                // The drift runs on the target from frame 2 + dx1, alongside the shield that
                // appears in the same frame.
                addRoleDriftEffect(displayList, target, 2 + dx1, 40, 3, 8, false);
                addListOpEffect(displayList, bottomList, shieldEffect, 2 + dx1, target.getX() - 15, target.getY() + dy1);
                addAttachEndEffect(displayList, shieldEffect, target, 2 + dx1, -15, dy1, 8);
                // The shield spans frames 2 + dx1 to 10 + dx1, so 10 to 18 when extraEffect
                // exists.
                addRemoveElementEffect(displayList, bottomList, shieldEffect, 10 + dx1);

                // For type 0 the reel act, move and reset are collected in a separate list and
                // added as one sequence through addEffect, which keeps them in that order.
                if (hasCounter) {
                    if (target.getType() == 0) {
                        Vector _effectList = new Vector();
                        addRoleEffectStateTimed(_effectList, target, hurtEffect, 10 + dx1, target.getReel(), 1);
                        addRoleMoveToPointEffect(_effectList, target, 10 + dx1, target.getXSite(), target.getYSite(), 3, true);
                        addDelayedStateEffect(_effectList, target, hurtEffect, target.getXSite(), target.getYSite(), diedAct, 0);
                        addEffect(displayList, _effectList);
                    } else if (target.getType() == 1) {
                        addRoleMoveEffect(displayList, target, 10 + dx1, target.getStand());
                        addResetEffect(displayList, bottomList, roleCircle, 10 + dx1);
                        addRemoveWatchEffect(displayList, bottomList, roleCircle, 10 + dx1);
                    }
                } else {
                    // Body types 35 and 42 return to their site coordinates instead of their
                    // current position.
                    if (bodyType == 35 || bodyType == 42) {
                        addTimedEffect(displayList, target, 12, target.getXSite(), target.getYSite());
                    } else {
                        addTimedEffect(displayList, target, 12, target.getX(), target.getY());
                    }
                }

                // mainEffect runs from frame 2 to 10 and is paired with the shield through
                // addEffectPairEnd.
                addSimpleOpEffect(displayList, frontList, mainEffect, 2);
                addEffectPairEnd(displayList, mainEffect, shieldEffect, 2, 1, 3, 8);
                addRemoveElementEffect(displayList, frontList, mainEffect, 10);

                // effect is the local declared in case 0; switch cases share one scope, so here it
                // is only assigned.
                effect = glowEffect;
                setMotion(effect, target.getX(), target.getY() + target.getHeight(), 230, 2);
                addSimpleOpEffect(displayList, frontList, effect, 2);
                addRemoveWatchSimple(displayList, frontList, effect);
                if (extraEffect != null) {
                    addSimpleOpEffect(displayList, bottomList, extraEffect, 3);
                    addRemoveWatchEffect(displayList, bottomList, extraEffect, 3);
                }
                // In this case topEffect sorts just below the role and goes on bottomList, where
                // case 0 puts it on frontList.
                topEffect.setSortY(role.getY() + 1);
                addListOpEffect(displayList, bottomList, topEffect, 2, TextUtil.xPlusOffset(role, 10, 2), TextUtil.yPlusOffset(role, 8, 20));
                addOpFullEffect(displayList, topEffect, 4, 1, TextUtil.xPlusOffset(role, 28, 4), TextUtil.yPlusOffset(role, 18, 18));
                addRemoveElementEffect(displayList, bottomList, topEffect, 6);
                addListOpEffect(displayList, frontList, groundEffect, 6, role.getX() - 3, role.getY() + 15);
                addRemoveElementEffect(displayList, frontList, groundEffect, 8);
                playSequence(target);
                if (!skipHit && (role.getBody() & 0xff) >= 27 && (role.getBody() & 0xff) <= 34) {
                    addBounceEffect(children, role, 8, 3, 0, false, 10);
                }
                break;
            case 3:
                // In case 3 the damage display and the injury land on the acting role at frame 8,
                // not on the target.
                addRoleEffect(role, 8, variant);
                int dtx = (target.getWidth() >> 1) - 24;
                int dty = (target.getHeight() >> 1) - 30;
                int sx3 = role.getX() + (role.getWidth() >> 1) - 10;
                int sy3 = role.getY() + (role.getHeight() >> 1);
                // The barrier sorts 10 below the role's feet. For example, y 100 and height 50
                // give 160.
                int sortY3 = role.getY() + role.getHeight() + 10;
                addBarrierEffect(sx3, sy3, sortY3, 8);

                // Recede at frame 8, injure at 16. The counter reaction then starts at 17 and
                // returns to the site at 27.
                addRoleStateEffect(children, role, 8, role.getInjureRecede());
                addRoleMoveEffect(children, role, 16, role.getInjure());
                if (hasCounter) {
                    if (role.getType() == 0) {
                        addRoleMoveEffect(displayList, role, 17, role.getReel());
                        addRoleEffectStateDirect(displayList, role, hurtEffect, 17, 1);
                        addRoleMoveToPointEffect(displayList, role, 27, role.getXSite(), role.getYSite(), 3, false);
                        addDelayedRunEffect(displayList, role, hurtEffect, role.getXSite(), role.getYSite(), 27, diedAct, 0);
                    } else if (role.getType() == 1) {
                        addRoleMoveEffect(displayList, role, 17, role.getStand());
                        addResetEffect(displayList, bottomList, roleCircle, 17);
                        addRemoveWatchEffect(displayList, bottomList, roleCircle, 17);
                    }
                }
                EffectConnect l = subEffect;
                int lHeight = target.getY();
                // subEffect sorts relative to the target's y with offset minus 5, then sits at the
                // offsets the constructor used.
                TextUtil.setEffectSortY(target, lHeight, -5, l);
                // It goes straight onto bottomList through children, runs its op at frame 8, and
                // is removed at 16.
                addEffectDirect(children, bottomList, subEffect, target.getX() + dtx, target.getY() + dty);
                addOpSingleEffect(children, subEffect, 8, 1);
                addRemoveElementEffect(children, bottomList, subEffect, 16);

                topEffect.setSortY(role.getY() + 1);
                addListOpEffect(displayList, bottomList, topEffect, 2, TextUtil.xPlusOffset(role, 10, 2), TextUtil.yPlusOffset(role, 8, 20));
                addOpFullEffect(displayList, topEffect, 4, 1, TextUtil.xPlusOffset(role, 28, 4), TextUtil.yPlusOffset(role, 18, 18));
                addRemoveElementEffect(displayList, bottomList, topEffect, 6);

                addListOpEffect(displayList, frontList, groundEffect, 6, role.getX() - 3, role.getY() + 15);
                addRemoveElementEffect(displayList, frontList, groundEffect, 8);

                effect = glowEffect;
                // The glow starts 10 off the role's x and y, and uses 330 and 4 where other
                // branches pass 230 or 310 and 2.
                setMotion(effect, TextUtil.widthOffset(role, role.getX(), -10), TextUtil.heightOffset(role, role.getY(), -10), 330, 4);
                addSimpleOpEffect(displayList, bottomList, effect, 2);
                addRemoveWatchSimple(displayList, bottomList, effect);
                // mainEffect steps leftward across frames 8, 10 and 12, using offsets minus 9,
                // minus 27 and minus 38, and is removed at 14.
                addListOpEffect(displayList, frontList, mainEffect, 8, TextUtil.widthOffset(role, role.getX(), -9), role.getY() + 12);
                addOpFullEffect(displayList, mainEffect, 10, 1, TextUtil.widthOffset(role, role.getX(), -27), role.getY() + 5);
                addOpFullEffect(displayList, mainEffect, 12, 2, TextUtil.widthOffset(role, role.getX(), -38), role.getY() - 4);
                addRemoveElementEffect(displayList, frontList, mainEffect, 14);
                playSequence(target);
                if (!skipHit && (role.getBody() & 0xff) >= 27 && (role.getBody() & 0xff) <= 34) {
                    addBounceEffect(children, role, 8, 3, 0, false, 10);
                }
                break;
            case 4:
                int hitDx;
                int hitDy;
                // Per-body offsets for case 4. hitDx moves only mainEffect, while hitDy moves both
                // topEffect and mainEffect. Bodies outside every range use 0 and 0.
                if (role.getBody() >= 35 && role.getBody() <= 38) {
                    hitDx = -4;
                    hitDy = -13;
                } else if (role.getBody() >= 39 && role.getBody() <= 42) {
                    hitDx = 4;
                    hitDy = -10;
                } else if (role.getBody() >= 43 && role.getBody() <= 46) {
                    hitDx = 7;
                    hitDy = -10;
                } else if (role.getBody() >= 7 && role.getBody() <= 10) {
                    hitDx = -10;
                    hitDy = -10;
                } else if (role.getBody() >= 11 && role.getBody() <= 14) {
                    hitDx = -5;
                    hitDy = -15;
                } else if (role.getBody() >= 15 && role.getBody() <= 18) {
                    hitDx = -15;
                    hitDy = -10;
                } else if (role.getBody() >= 19 && role.getBody() <= 22) {
                    hitDx = -8;
                    hitDy = -22;
                } else if (role.getBody() >= 23 && role.getBody() <= 26) {
                    hitDx = -15;
                    hitDy = -15;
                } else if (role.getBody() >= 27 && role.getBody() <= 34) {
                    hitDx = -15;
                    hitDy = -10;
                } else {
                    hitDx = 0;
                    hitDy = 0;
                }
                TextUtil.setEffectSortY(role, role.getY(), 1, topEffect);
                addListOpEffect(displayList, bottomList, topEffect, 2, TextUtil.xPlusOffset(role, 10, 2), TextUtil.yOffset(role, 8, 20, hitDy));
                addOpFullEffect(displayList, topEffect, 4, 1, TextUtil.xPlusOffset(role, 29, 10), TextUtil.yOffset(role, 18, 24, hitDy));
                addRemoveElementEffect(displayList, bottomList, topEffect, 6);
                // mainEffect appears once at frame 2 and is then watched for removal, with no
                // stepped positions as in the other cases.
                addOpEffect(displayList, frontList, mainEffect, 2, TextUtil.xPlusOffset(role, 39, hitDx), TextUtil.yPlusOffset(role, 38, hitDy));
                addRemoveWatchEffect(displayList, frontList, mainEffect, 2);
                // binEffect sits at the target centre, matching where addBinEffect placed it.
                addOpEffect(displayList, frontList, binEffect, 2, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1));
                addRemoveWatchEffect(displayList, frontList, binEffect, 2);
                // A zero power schedules no damage number.
                if (power != 0) {
                    addOpEffect(displayList, frontList, bindEffect, 2, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1) - 7);
                    addRemoveWatchSimple(displayList, frontList, bindEffect);
                }
                addListOpEffect(displayList, frontList, groundEffect, 6, role.getX() - 3, role.getY() + 15);
                addRemoveElementEffect(displayList, frontList, groundEffect, 8);
                playSequence(target);
                if (!skipHit && (role.getBody() & 0xff) >= 27 && (role.getBody() & 0xff) <= 34) {
                    addBounceEffect(children, role, 8, 3, 0, false, 10);
                }
                break;
            case 5:
                addRoleEffect(target, 2, variant);

                // The modulus adds 10 instead of 1. For example, target y 120 and role y 100 give
                // 30.
                role.setSortModulus(target.getY() - role.getY() + 10);
                // counterEffect is added to both lists at once instead of at a scheduled frame.
                displayList.addElement(counterEffect);
                bottomList.addElement(counterEffect);
                addRemoveWatchSimple(displayList, bottomList, counterEffect);
                addRoleEffect(displayList, role, 8, 0);
                if (!skipHit && (role.getBody() & 0xff) >= 27 && (role.getBody() & 0xff) <= 34) {
                    addBounceEffect(children, role, 8, 3, 0, false, 10);
                }
                break;
            }
        } else if (role.getSiteDirect() == 1) {
            role.setAct(24);
            addRoleStateEffect(children, role, 6, 13);
            switch (actionType) {
            case 0:
                addRoleEffect(target, 2, variant);
                buildHitEffects();
                playSequence(target);
                break;
            case 1:
                addRoleEffect(target, 2, variant);

                // Case 1 on this side sets no sort modulus and schedules no frame-8 role effect.
                addTimedEffect(displayList, target, 2, target.getX() + 10, target.getY() - 6);
                addTimedEffect(displayList, target, 8, target.getX(), target.getY());
                break;
            case 2:
                addRoleEffect(target, 2, variant);
                addSideEffect(variant);
                buildFlyEffects();
                playSequence(target);
                break;
            case 3:
                addRoleEffect(role, 8, variant);
                buildDefendEffects();
                playSequence(target);
                break;
            case 4:
                buildCounterEffects();
                playSequence(target);
                break;
            case 5:
                addRoleEffect(target, 2, variant);

                role.setSortModulus(target.getY() - role.getY() + 10);
                displayList.addElement(counterEffect);
                bottomList.addElement(counterEffect);
                addRemoveWatchSimple(displayList, bottomList, counterEffect);
                addRoleEffect(displayList, role, 8, 0);
                break;
            }
        }
    }

    public final void addBuffEffect(ArchiveReader animContext) {
        // Only sequence types 4 and 5 carry a buff; for any other type hasBuff stays false.
        if (sequenceType == 4 || sequenceType == 5) {
            buffEffect = new BallEffect(animContext);
            hasBuff = true;
        }
    }

    public final void addBarrierEffect(int mx, int my, int sortY, int frame) {
        // Without a buff this does nothing, so the barrier calls in start are harmless for other
        // sequence types.
        if (hasBuff) {
            buffEffect.setSortY(sortY);
            addOpEffect(displayList, bottomList, buffEffect, frame, mx, my);
            addRemoveWatchSimple(displayList, bottomList, buffEffect);
        }
    }

    public final void addBinEffect(ArchiveReader animContext, final BattleRoleConnect role) {
        // binEffect is anchored and positioned at the role centre up front; start and
        // buildCounterEffects reuse that same centre.
        binEffect = new FrameSprite(animContext, "bin", 6, 2);
        binEffect.setAnchor(3);
        binEffect.setX(role.getX() + (role.getWidth() >> 1));
        binEffect.setY(role.getY() + (role.getHeight() >> 1));
        // Types 0, 1 and 6 get one number style, and 4 and 5 another. Any other type leaves
        // bindEffect unset.
        if (sequenceType == 0 || sequenceType == 1 || sequenceType == 6) {
            bindEffect = new app.effect.DamageNumber(animContext, power, role.getX() + (role.getWidth() >> 1), role.getY() + (role.getHeight() >> 1) - 7, role.getY() - 10, role, (byte) 0, 1);
        } else if (sequenceType == 4 || sequenceType == 5) {
            bindEffect = new app.effect.DamageNumber(animContext, power, role.getX() + (role.getWidth() >> 1), role.getY() + (role.getHeight() >> 1) - 7, role.getY() - 10, role, (byte) 1, 2);
        }
    }

    public final void initEffectSequence(BattleRoleConnect target, ArchiveReader animContext, byte sequenceType, ActionData effectCodes[]) {
        // An empty code array leaves sequenceData null, which playSequence checks before doing
        // anything.
        if (effectCodes.length == 0) {
            return;
        }
        sequenceData = new EffectList(target, animContext, sequenceType, effectCodes);
    }

    public final void initRoleEffects(BattleRoleConnect role, ArchiveReader animContext) {
        // Nothing is prepared without a counter, and roles of types other than 0 and 1 get nothing
        // either.
        if (hasCounter) {
            if (role.getType() == 0) {
                hurtEffect = new BirdFlock(animContext, role, (role.getWidth() >> 1) + 1, -3);
                // The died act id is both queued and kept in diedAct, so start can hand the same
                // act to the delayed run or state effect.
                role.addAct(diedAct = role.getDied());
                role.addAct(role.getReel());
            } else if (role.getType() == 1) {
                // A type 1 role gets the catch effect with this animation's effectList and
                // bottomList. start later resets and removes it on the counter path.
                roleCircle = new CatchEffect(animContext, effectList, bottomList, role, 100, 100, 100);
            }
        }
    }

    public final void addRoleEffect(BattleRoleConnect role, int frame, int random) {
        // Sequence types 0, 1, 4 and 5 add a damage pair with power and speed, passing the type
        // number on as the kind. Type 2 adds a simple display without power. Any other type adds
        // nothing.
        switch (sequenceType) {
        case 0:
            MathUtils.randomInRange(0, 1);
            addSkillDamagePairEffect(displayList, skillData, frame, power, role.getX() + (role.getWidth() >> 1), role.getY() + (role.getHeight() >> 1), random, 0, role, speed);
            break;
        case 1:
            MathUtils.randomInRange(0, 1);
            addSkillDamagePairEffect(displayList, skillData, frame, power, role.getX() + (role.getWidth() >> 1), role.getY() + (role.getHeight() >> 1), random, 1, role, speed);
            break;
        case 2:
            addSkillDamageSimpleEffect(displayList, skillData, frame, role.getX() + (role.getWidth() >> 1), role.getY() + (role.getHeight() >> 1), random, 2);
            break;
        case 4:
            MathUtils.randomInRange(0, 1);
            addSkillDamagePairEffect(displayList, skillData, frame, power, role.getX() + (role.getWidth() >> 1), role.getY() + (role.getHeight() >> 1), random, 4, role, speed);
            break;
        case 5:
            MathUtils.randomInRange(0, 1);
            addSkillDamagePairEffect(displayList, skillData, frame, power, role.getX() + (role.getWidth() >> 1), role.getY() + (role.getHeight() >> 1), random, 5, role, speed);
            break;
        }
    }

    public final void addSideEffect(int type) {
        // Uses the opposite of the variant, so type 0 passes 1 and any other value passes 0. It
        // always uses kind 3 at frame 2 on the target centre.
        if (type == 0) {
            addSkillDamageSimpleEffect(displayList, skillData, 2, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1), 1, 3);
        } else {
            addSkillDamageSimpleEffect(displayList, skillData, 2, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1), 0, 3);
        }
    }

    public final void playSequence(BattleRoleConnect hitRole) {
        // Returns before the role move, so with no sequence the role never switches to act 9 or
        // 14.
        if (sequenceData == null || sequenceData.effects.isEmpty()) {
            return;
        }
        // times[i - 1] holds the wait of the previous effect, and later effects use it to start
        // after that one.
        byte[] times = sequenceData.effectTiming;
        // At frame 7 the role switches to act 9 when facing 0 and to act 14 when facing 1.
        if (role.getSiteDirect() == 0) {
            addRoleMoveEffect(displayList, role, 7, 9);
        } else if (role.getSiteDirect() == 1) {
            addRoleMoveEffect(displayList, role, 7, 14);
        }
        byte playTime = 0;
        EffectConnect last = null, effect = null;
        // last is null only at i 0, so only the first effect starts on a fixed frame. Each later
        // one waits on the effect before it. playTime counts the effects whose skillType matched a
        // branch.
        for (int i = 0; i < sequenceData.effects.size(); i++) {
            effect = (EffectConnect) sequenceData.effects.elementAt(i);
            if (effectCodes[i].skillType == 9) {
                if (last == null) {
                    addListOpFullByte(displayList, frontList, effect, 2, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1), (byte) 0);
                } else {
                    addFrameWaitEffect(displayList, frontList, last, times[i - 1], effect, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1));
                }
                addRemoveWatchSimple(displayList, frontList, effect);
                if (actionType == 3) {
                    // In actionType 3 the hit lands on role, matching start case 3, where role
                    // takes the injury.
                    sequenceData.addHitEffect(role, effectCodes[i].value, effect, 2, displayList, skillData, this, 0);
                } else {
                    sequenceData.addHitEffect(target, effectCodes[i].value, effect, 2, displayList, skillData, this, 0);
                }
                playTime++;
            } else if (effectCodes[i].skillType == 1) {
                DamageNumber number;
                if (effectCodes[i].value > 0) {
                    // Numbers start at the role centre, using hitRole's half height. A code value
                    // of 0 or less creates no number and no LixingEffect.
                    number = new DamageNumber(animContext, effectCodes[i].value, role.getX() + (role.getWidth() >> 1), role.getY() + (hitRole.getHeight() >> 1) - 7, role.getY() - 10, role, target, (byte) 2, 1, 3);
                    LixingEffect lixingEffect = new LixingEffect(children, bottomList, animContext, role.getX() + (role.getWidth() >> 1), role.getY() + role.getHeight(), role.getY() - 3, 0, 0, 0, (byte) 0);
                    children.addElement(lixingEffect);
                } else {
                    number = null;
                }
                int sx;
                // The offset from the target centre depends on the role's facing: minus 8 and
                // minus 6 when facing 1, otherwise 8 and 8. For example, a centre of 120 and 230
                // becomes 128 and 238 for facing 0.
                if (role.getSiteDirect() == 1) {
                    sx = -8;
                } else {
                    sx = 8;
                }
                int sy;
                if (role.getSiteDirect() == 1) {
                    sy = -6;
                } else {
                    sy = 8;
                }

                if (last == null) {
                    // skillType 1 is scheduled on children, starting at frame 3, not on
                    // displayList.
                    addOpEffect(children, frontList, effect, 3, target.getX() + (target.getWidth() >> 1) + sx, target.getY() + (target.getHeight() >> 1) + sy);
                } else {
                    addFrameWaitEffect(children, frontList, last, times[i - 1], effect, target.getX() + (target.getWidth() >> 1) + sx, target.getY() + (target.getHeight() >> 1) + sy);
                }
                addRemoveWatchSimple(children, frontList, effect);

                if (effectCodes[i].value > 0) {
                    // The number follows the effect's end with a wait of 5 and is then watched for
                    // removal.
                    addEndDelayEffect(children, frontList, effect, number, 5, role.getX() + (role.getWidth() >> 1), role.getY() + (role.getHeight() >> 1) - 7);
                    addRemoveWatchSimple(children, frontList, number);
                }
                playTime++;
            } else if (effectCodes[i].skillType == 3) {
                boolean isPlayer = effectCodes[i].flag;
                SkillBurst skillBurst = new SkillBurst(isPlayer);
                if (last != null) {
                    byte time = times[i - 1];
                }
                // Only actionTypes 3 and 4 play the burst on role; every other type plays it on
                // target.
                if (actionType != 3 && actionType != 4) {
                    skillBurst.play(displayList, frontList, target, effect, playTime, this, skillData, actionType, pickTarget(i, 0), hasCounter);
                } else {
                    skillBurst.play(displayList, frontList, role, effect, playTime, this, skillData, actionType, pickTarget(i, 0), hasCounter);
                }
                if (actionType == 3) {
                    sequenceData.addHitEffect(role, effectCodes[i].value, effect, 2, displayList, skillData, this, 0);
                } else {
                    sequenceData.addHitEffect(target, effectCodes[i].value, effect, 2, displayList, skillData, this, 0);
                }
                playTime++;
            } else if (effectCodes[i].skillType == 7) {
                if (last == null) {
                    // At i 0 playTime is still 0, so the first effect starts at frame 8.
                    addListOpFullByte(displayList, frontList, effect, playTime * 8 + 8, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1), (byte) 0);
                } else {
                    addFrameWaitEffect(displayList, frontList, last, times[i - 1], effect, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1));
                }
                addRemoveWatchSimple(displayList, frontList, effect);
                if (actionType == 3) {
                    sequenceData.addHitEffect(role, effectCodes[i].value, effect, 2, displayList, skillData, this, 0);
                } else {
                    sequenceData.addHitEffect(target, effectCodes[i].value, effect, 2, displayList, skillData, this, 0);
                }
                playTime++;
            } else if (effectCodes[i].skillType == 10) {
                int sx;
                int sy;
                // The start point depends on the target's facing: its centre for facing 0, and 35
                // right and 10 down for facing 1. Any other facing uses 0 and 0.
                if (target.getSiteDirect() == 0) {
                    sx = target.getX() + (target.getWidth() >> 1);
                    sy = target.getY() + (target.getHeight() >> 1);
                } else if (target.getSiteDirect() == 1) {
                    sx = target.getX() + (target.getWidth() >> 1) + 35;
                    sy = target.getY() + (target.getHeight() >> 1) + 10;
                } else {
                    sx = 0;
                    sy = 0;
                }
                if (last == null) {
                    addListOpFullByte(displayList, frontList, effect, playTime * 8 + 8, sx, sy, (byte) 0);
                } else {
                    addFrameWaitEffect(displayList, frontList, last, times[i - 1], effect, sx, sy);
                }
                addRemoveWatchSimple(displayList, frontList, effect);
                if (effectCodes[i].value > 0) {
                    if (actionType == 3) {
                        // The damage display follows the effect's end. It lands on role in
                        // actionType 3, otherwise on target, and draws its own variant at random.
                        addEffectEndDelay(displayList, effect, (byte) 0, skillData, effectCodes[i].value, role.getX() + (role.getWidth() >> 1), role.getY() + (role.getHeight() >> 1), MathUtils.randomInRange(0, 1), 0, role);
                    } else {
                        addEffectEndDelay(displayList, effect, (byte) 0, skillData, effectCodes[i].value, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1), MathUtils.randomInRange(0, 1), 0, target);
                    }
                }
                playTime++;
            } else if (effectCodes[i].skillType == 4) {
                boolean isPlayer = effectCodes[i].flag;
                SkillSlash skillSlash = new SkillSlash(isPlayer);
                byte time = 0;
                if (last != null) {
                    time = times[i - 1];
                }
                // pickTarget with mode 0 gives target for level 0 and role for level 1, swapped in
                // actionType 3.
                BattleRoleConnect skel = pickTarget(i, 0);

                if (actionType == 3 || actionType == 4) {
                    // The slash is scheduled on children, while pulse and spark go on displayList.
                    skillSlash.play(children, frontList, role, effect, last, playTime, this, skillData, time, actionType, skel, hasCounter);
                } else {
                    skillSlash.play(children, frontList, target, effect, last, playTime, this, skillData, time, actionType, skel, hasCounter);
                }
                playTime++;
            } else if (effectCodes[i].skillType == 5) {
                boolean isPlayer = effectCodes[i].flag;
                SkillPulse skillPulse = new SkillPulse(isPlayer);
                byte time = 0;
                if (last != null) {
                    time = times[i - 1];
                }
                BattleRoleConnect skel = pickTarget(i, 0);
                if (actionType == 3 || actionType == 4) {
                    skillPulse.play(displayList, frontList, role, effect, last, playTime, this, skillData, time, actionType, skel, hasCounter);
                } else {
                    skillPulse.play(displayList, frontList, target, effect, last, playTime, this, skillData, time, actionType, skel, hasCounter);
                }
                playTime++;
            } else if (effectCodes[i].skillType == 6) {
                boolean isPlayer = effectCodes[i].flag;
                SkillSpark skillSpark = new SkillSpark(isPlayer);
                byte time = 0;
                if (last != null) {
                    time = times[i - 1];
                }
                BattleRoleConnect skel = pickTarget(i, 0);
                if (actionType == 3 || actionType == 4) {
                    skillSpark.play(displayList, frontList, effect, last, playTime, this, skillData, time, actionType, skel);
                } else {
                    skillSpark.play(displayList, frontList, effect, last, playTime, this, skillData, time, actionType, skel);
                }
                playTime++;
            } else if (effectCodes[i].skillType == 11) {
                // Same as skillType 1, but with the other number style and a LixingEffect given
                // nonzero extra parameters.
                DamageNumber number;
                if (effectCodes[i].value > 0) {
                    number = new DamageNumber(animContext, effectCodes[i].value, role.getX() + (role.getWidth() >> 1), role.getY() + (hitRole.getHeight() >> 1) - 7, role.getY() - 10, role, (byte) 1, 2, 3);
                    LixingEffect lixingEffect = new LixingEffect(children, bottomList, animContext, role.getX() + (role.getWidth() >> 1), role.getY() + role.getHeight(), role.getY() - 3, -80, -20, 70, (byte) 0);
                    children.addElement(lixingEffect);
                } else {
                    number = null;
                }
                int sx;
                if (role.getSiteDirect() == 1) {
                    sx = -8;
                } else {
                    sx = 8;
                }
                int sy;
                if (role.getSiteDirect() == 1) {
                    sy = -6;
                } else {
                    sy = 8;
                }

                if (last == null) {
                    addOpEffect(children, frontList, effect, 3, target.getX() + (target.getWidth() >> 1) + sx, target.getY() + (target.getHeight() >> 1) + sy);
                } else {
                    addFrameWaitEffect(children, frontList, last, times[i - 1], effect, target.getX() + (target.getWidth() >> 1) + sx, target.getY() + (target.getHeight() >> 1) + sy);
                }
                addRemoveWatchSimple(children, frontList, effect);

                if (effectCodes[i].value > 0) {
                    addEndDelayEffect(children, frontList, effect, number, 5, role.getX() + (role.getWidth() >> 1), role.getY() + (role.getHeight() >> 1) - 7);
                    addRemoveWatchSimple(children, frontList, number);
                }
                playTime++;
            } else if (effectCodes[i].skillType == 2) {
                boolean isPlayer = effectCodes[i].flag;
                SkillBarrage skillBarrage = new SkillBarrage(isPlayer);
                // The barrage builds its own effects from animContext and the code value. It gets
                // pickTarget in mode 2, which flips the level mapping.
                skillBarrage.play(displayList, frontList, children, animContext, target, (byte) 10, this, skillData, actionType, pickTarget(i, 2), effectCodes[i].value);
                playTime++;
            } else if (effectCodes[i].skillType == 8) {
                // A skillType 8 entry must hold an IceEffect, or this cast throws.
                IceEffect iceEffect = (IceEffect) effect;
                // The ice stops at the target's mid height. It starts 70 above hitRole, shifted 6
                // toward the side set by the target's facing, and is reset after these fields are
                // set.
                iceEffect.limitY = target.getY() + (target.getHeight() >> 1);
                if (target.getSiteDirect() == 0) {
                    iceEffect.x = target.getX() + (target.getWidth() >> 1) - 6;
                } else {
                    iceEffect.x = target.getX() + (target.getWidth() >> 1) + 6;
                }
                iceEffect.y = hitRole.getY() - 70;
                iceEffect.reset();

                if (last == null) {
                    addListOpFullByte(displayList, frontList, effect, playTime * 8 + 8, target.getX() + (target.getWidth() >> 1), target.getY() - 70, (byte) 0);
                } else {
                    // Here the follower chains through addEndDelayEffect rather than
                    // addFrameWaitEffect.
                    addEndDelayEffect(displayList, frontList, last, effect, times[i - 1], target.getX() + (target.getWidth() >> 1), target.getY() - 70);
                }
                addRemoveWatchSimple(displayList, frontList, effect);
                if (effectCodes[i].value > 0) {
                    if (actionType == 3) {
                        addEffectEndDelay(displayList, effect, (byte) 0, skillData, effectCodes[i].value, role.getX() + (role.getWidth() >> 1), role.getY() + (role.getHeight() >> 1), MathUtils.randomInRange(0, 1), 0, role);
                    } else {
                        addEffectEndDelay(displayList, effect, (byte) 0, skillData, effectCodes[i].value, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1), MathUtils.randomInRange(0, 1), 0, target);
                    }
                }
                playTime++;
            }
            // last advances even for an unmatched skillType, so the next effect still waits on it.
            last = effect;
        }
    }

    /**
     * Chooses role or target for effectCodes[i] by its level. Normally level 0 gives target and
     * level 1 gives role; actionType 3 swaps this, and swapMode 2 swaps it again. For example,
     * actionType 0, level 0 and swapMode 2 give role. Any other level returns null.
     */
    public final BattleRoleConnect pickTarget(int i, int swapMode) {
        // actionType 3 flips the level mapping, matching how that case moves the injury onto role.
        if (actionType == 3) {
            if (effectCodes[i].level == 0) {
                return swapMode == 2 ? target : role;
            } else if (effectCodes[i].level == 1) {
                return swapMode == 2 ? role : target;
            }
        } else {
            if (effectCodes[i].level == 0) {
                return swapMode == 2 ? role : target;
            } else if (effectCodes[i].level == 1) {
                return swapMode == 2 ? target : role;
            }
        }
        return null;
    }

    /**
     * Facing-1 counterpart of start case 3. The subEffect offsets match the facing-1 MirrorEffect
     * built in the constructor, and the sort offset is plus 5 instead of minus 5.
     */
    public final void buildDefendEffects() {

        int dtx = (target.getWidth() >> 1) + 5;
        int dty = (target.getHeight() >> 1) - 13;
        int sx = role.getX() + (role.getWidth() >> 1) + 10;
        int sy = role.getY() + (role.getHeight() >> 1) + 10;
        // The barrier sorts 10 below the role's feet and sits 10 right and below the role centre.
        int sortY = role.getY() + role.getHeight() + 10;
        addBarrierEffect(sx, sy, sortY, 8);

        addRoleStateEffect(children, role, 8, role.getInjureRecede());
        addRoleMoveEffect(children, role, 16, role.getInjure());
        if (hasCounter) {
            if (role.getType() == 0) {
                addRoleMoveEffect(displayList, role, 17, role.getReel());
                addRoleEffectStateDirect(displayList, role, hurtEffect, 17, 1);
                addRoleMoveToPointEffect(displayList, role, 27, role.getXSite(), role.getYSite(), 3, false);
                addDelayedRunEffect(displayList, role, hurtEffect, role.getXSite(), role.getYSite(), 27, diedAct, 0);
            } else if (role.getType() == 1) {
                addRoleMoveEffect(displayList, role, 17, role.getStand());
                addResetEffect(displayList, bottomList, roleCircle, 17);
                addRemoveWatchEffect(displayList, bottomList, roleCircle, 17);
            }
        }
        // The same frame plan as facing-0 case 3: op at frame 8 and removal at 16 on children.
        EffectConnect l = subEffect;
        int lHeight = target.getY();
        TextUtil.setEffectSortY(target, lHeight, 5, l);
        addEffectDirect(children, bottomList, subEffect, target.getX() + dtx, target.getY() + dty);
        addOpSingleEffect(children, subEffect, 8, 1);
        addRemoveElementEffect(children, bottomList, subEffect, 16);

        addListOpEffect(displayList, frontList, groundEffect, 6, role.getX() + 0, role.getY() + 17);
        addRemoveElementEffect(displayList, frontList, groundEffect, 8);

        SmokeEmitter effect = glowEffect;
        setMotion(effect, role.getX(), role.getY() + role.getHeight(), 230, 4);
        addSimpleOpEffect(displayList, bottomList, effect, 2);
        addRemoveWatchSimple(displayList, bottomList, effect);
        // mainEffect steps rightward here, to plus 0, plus 9 and plus 16 from the role's x, across
        // frames 8, 10 and 12, and is removed at 14.
        addListOpEffect(displayList, frontList, mainEffect, 8, role.getX(), role.getY() + 15);
        addOpFullEffect(displayList, mainEffect, 10, 1, role.getX() + 9, role.getY() + 13);
        addOpFullEffect(displayList, mainEffect, 12, 2, role.getX() + 16, role.getY() + 20);
        addRemoveElementEffect(displayList, frontList, mainEffect, 14);
    }

    /**
     * Facing-1 counterpart of start case 2. The extraEffect delay here is 9 frames, not 8, and the
     * drift passes 220 where facing 0 passes 40.
     */
    public final void buildFlyEffects() {
        int dx1 = 0;
        if (extraEffect != null) {
            dx1 = 9;
        }
        int dy1 = 0;
        // Body ranges lift or drop the shield: 15 to 18 give 5, 23 to 26 give minus 8, and 35 to
        // 58 give 12. Others give 0.
        if (target.getBody() >= 15 && target.getBody() <= 18) {
            dy1 = 5;
        } else if (target.getBody() >= 23 && target.getBody() <= 26) {
            dy1 = -8;
        } else if (target.getBody() >= 35 && target.getBody() <= 58) {
            dy1 = 12;
        }

        // The shield is right-aligned against the target. For example, a target width of 40 and a
        // shield width of 30 give x 22.
        int x = target.getWidth() - shieldEffect.getWidth() + 12;
        int y = (target.getHeight() >> 1) - 14 + dy1;

        TextUtil.setEffectSortY(target, target.getY(), 1, shieldEffect);

        addRoleDriftEffect(displayList, target, 2 + dx1, 220, 3, 8, false);
        addListOpEffect(displayList, bottomList, shieldEffect, 2 + dx1, target.getX() + x, target.getY() + y);
        addAttachEndEffect(displayList, shieldEffect, target, 2 + dx1, x, y, 8);
        addRemoveElementEffect(displayList, bottomList, shieldEffect, 10 + dx1);

        if (hasCounter) {
            if (target.getType() == 0) {
                // As in start case 2, the reel, move and delayed state go into one sub-list and
                // are handed to addEffect together.
                Vector _effectList = new Vector();
                addRoleEffectStateTimed(_effectList, target, hurtEffect, 10 + dx1, target.getReel(), 1);
                addRoleMoveToPointEffect(_effectList, target, 10 + dx1, target.getXSite(), target.getYSite(), 3, true);
                addDelayedStateEffect(_effectList, target, hurtEffect, target.getXSite(), target.getYSite(), diedAct, 0);
                addEffect(displayList, _effectList);

            } else if (target.getType() == 1) {
                addRoleMoveEffect(displayList, target, 10 + dx1, target.getStand());
                addResetEffect(displayList, bottomList, roleCircle, 10 + dx1);
                addRemoveWatchEffect(displayList, bottomList, roleCircle, 10 + dx1);
            }
        } else {
            if (bodyType == 35 || bodyType == 42) {
                addTimedEffect(displayList, target, 12, target.getXSite(), target.getYSite());
            } else {
                addTimedEffect(displayList, target, 12, target.getX(), target.getY());
            }
        }

        addSimpleOpEffect(displayList, frontList, mainEffect, 2);
        // The pairing passes 5 where facing-0 case 2 passes 3.
        addEffectPairEnd(displayList, mainEffect, shieldEffect, 2, 1, 5, 8);
        addRemoveElementEffect(displayList, frontList, mainEffect, 10);
        SmokeEmitter effect = glowEffect;
        // The glow starts at the target's bottom-right corner with 310, where facing 0 starts at
        // the bottom-left with 230.
        setMotion(effect, target.getX() + target.getWidth(), target.getY() + target.getHeight(), 310, 2);
        addSimpleOpEffect(displayList, frontList, effect, 2);
        addRemoveWatchSimple(displayList, frontList, effect);

        if (extraEffect != null) {
            addSimpleOpEffect(displayList, bottomList, extraEffect, 3);
            addRemoveWatchEffect(displayList, bottomList, extraEffect, 3);
        }
        addListOpEffect(displayList, frontList, groundEffect, 6, role.getX() + 0, role.getY() + 17);
        addRemoveElementEffect(displayList, frontList, groundEffect, 8);
    }

    /**
     * Facing-1 counterpart of start case 4. mainEffect sits at a fixed offset of minus 35 and
     * minus 10 from the role, with no body table and no topEffect.
     */
    public final void buildCounterEffects() {

        addOpEffect(displayList, frontList, mainEffect, 2, role.getX() - 35, role.getY() - 10);
        addRemoveWatchEffect(displayList, frontList, mainEffect, 2);

        addOpEffect(displayList, frontList, binEffect, 2, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1));
        addRemoveWatchEffect(displayList, frontList, binEffect, 2);

        // As in start case 4, a zero power skips the number.
        if (power != 0) {
            addOpEffect(displayList, frontList, bindEffect, 2, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1) - 7);
            addRemoveWatchSimple(displayList, frontList, bindEffect);
        }

        addListOpEffect(displayList, frontList, groundEffect, 6, role.getX() + 0, role.getY() + 17);
        addRemoveElementEffect(displayList, frontList, groundEffect, 8);
    }

    /**
     * Facing-1 counterpart of start case 0. The barrier sits 10 left of and 3 above the target
     * centre.
     */
    public final void buildHitEffects() {
        int dx1 = 0;
        if (extraEffect != null) {
            dx1 = 9;
        }

        int sx = target.getX() + (target.getWidth() >> 1) - 10;
        int sy = target.getY() + (target.getHeight() >> 1) - 3;
        int sortY = TextUtil.heightOffset(target, target.getY(), 10);
        addBarrierEffect(sx, sy, sortY, 2 + dx1);
        addRoleStateEffect(displayList, target, 2 + dx1, target.getInjureRecede());
        // The counter and stand reactions use the same frames as facing-0 case 0: 2 + dx1 for the
        // recede, 9 + dx1 and 19 + dx1 with a counter, and 9 without.
        if (hasCounter) {
            if (target.getType() == 0) {
                addRoleMoveEffect(displayList, target, 9 + dx1, target.getReel());
                addRoleEffectStateDirect(displayList, target, hurtEffect, 9 + dx1, 1);
                addRoleMoveToPointEffect(displayList, target, 19 + dx1, target.getXSite(), target.getYSite(), 3, false);
                addDelayedRunEffect(displayList, target, hurtEffect, target.getXSite(), target.getYSite(), 19 + dx1, diedAct, 0);
            } else if (target.getType() == 1) {
                addRoleMoveEffect(displayList, target, 9 + dx1, target.getStand());
                addResetEffect(displayList, bottomList, roleCircle, 9 + dx1);
                addRemoveWatchEffect(displayList, bottomList, roleCircle, 9 + dx1);
            }
        } else {
            addRoleStateEffect(displayList, target, 9, target.getStand());
        }

        SmokeEmitter effect = glowEffect;
        setMotion(effect, target.getX() + target.getWidth(), target.getY() + target.getHeight(), 310, 2);
        addSimpleOpEffect(displayList, frontList, effect, 2);
        addRemoveWatchSimple(displayList, frontList, effect);

        if (extraEffect != null) {
            displayList.addElement(extraEffect);
            bottomList.addElement(extraEffect);
            addRemoveWatchSimple(displayList, bottomList, extraEffect);
        }

        // mainEffect steps left across frames 2, 4 and 6, ending 49 left and 20 above the role,
        // and is removed at 8.
        addListOpEffect(displayList, frontList, mainEffect, 2, TextUtil.xPlusOffset(role, -10, -16), TextUtil.yPlusOffset(role, 1, -7));
        addOpFullEffect(displayList, mainEffect, 4, 1, TextUtil.xPlusOffset(role, -18, -29), TextUtil.yPlusOffset(role, -5, -15));
        addOpFullEffect(displayList, mainEffect, 6, 2, role.getX() - 49, role.getY() - 20);
        addRemoveElementEffect(displayList, frontList, mainEffect, 8);

        // The ground flash runs from frame 6 to 8 at 17 below the role, where the facing-0 cases
        // use minus 3 and 15.
        addListOpEffect(displayList, frontList, groundEffect, 6, role.getX() + 0, role.getY() + 17);
        addRemoveElementEffect(displayList, frontList, groundEffect, 8);
    }
}
