/*
 * Stages one hit on a battle role, with mode choosing the role and the set of sprites. Mode 0 hits
 * the target and may add an extra effect, mode 3 hurts the attacker itself, and mode 4 shows only
 * numbers and sprites on the target. The constructor registers acts and builds sprites into
 * fields, and start() reads the same mode and phase to queue them into children and effectList.
 * Phase 2 means one damage number and phase 3 two; only phases above 1 build the bin sprite.
 */
package battle.action2;

import app.effect.BirdFlock;
import app.effect.CatchEffect;
import app.effect.ConfuseEffect;
import app.effect.DamageNumber;
import app.effect.FrameSprite;
import app.effect.PoisonEffect;
import app.effect.SleepEffect;
import app.effect.StateIceEffect;
import app.ui2.ArchiveReader;
import app3.BattleHud;
import app3.MathUtils;
import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;

import java.util.Vector;

public class SuperActionEffect extends BaseEffect {
    public Vector roleList;
    public Vector targetList;
    public Vector effectList;
    public BattleRoleConnect attacker;
    public BattleRoleConnect target;
    public BattleHud frame;
    /**
     * 0, 3 or 4 select behaviour in both the constructor and start(); other values do nothing in
     * either.
     */
    public byte mode;
    /**
     * 2 shows one number and 3 shows two. In modes 0 and 3, a phase of 1 or less skips injury and
     * numbers.
     */
    public byte phase;
    public int damageA;
    public int damageB;
    public FrameSprite hitSprite;
    public boolean hasShield;
    public BirdFlock shieldEffect;
    public CatchEffect bubbleEffect;
    public FrameSprite binEffect;
    public DamageNumber arrowEffect;
    public DamageNumber secondArrowEffect;
    public EffectConnect extraEffect;
    public byte extraType;
    /**
     * Died act of a shielded type 0 role, read in createRoleEffects and replayed later by
     * addDelayedRunEffect.
     */
    public int diedAct;

    public SuperActionEffect(Vector effects, Vector roles, Vector targets, Vector effectSink, BattleRoleConnect attacker, BattleRoleConnect target, ArchiveReader reader, BattleHud hud, byte mode, int arrowId, int secondArrowId, int damageA, int damageB, byte phase, boolean hasShield, byte extraType) {
        super(effects);
        this.roleList = roles;
        this.targetList = targets;
        this.effectList = effectSink;
        this.attacker = attacker;
        this.target = target;
        this.frame = hud;
        this.mode = mode;
        this.damageA = damageA;
        this.damageB = damageB;
        this.phase = phase;
        this.hasShield = hasShield;
        this.extraType = extraType;
        this.hitSprite = new FrameSprite(reader, "juneng", new byte[]{3, 2, 1, 0}, 2);
        this.hitSprite.anchor = 3;

        switch (mode) {
            case 0:
                // Status codes 22 to 25 each pick one extra sprite. Any other code leaves
                // extraEffect null, though a positive code still adds the plain role state in
                // start().
                switch (extraType) {
                    case 22:
                        this.extraEffect = new PoisonEffect();
                        break;
                    case 23:
                        this.extraEffect = new SleepEffect();
                        break;
                    case 24:
                        this.extraEffect = new StateIceEffect();
                        break;
                    case 25:
                        this.extraEffect = new ConfuseEffect();
                        break;
                    default:
                        break;
                }
                createArrowEffects(reader, attacker, arrowId, secondArrowId);
                createBinEffect(reader, attacker);
                // Registers the injure act at construction, so addInjureEffects can later set the
                // role to it by the same getInjure() value.
                target.addAct(target.getInjure());
                createRoleEffects(target, reader);
                break;
            case 3:
                attacker.addAct(attacker.getInjure());
                createRoleEffects(attacker, reader);
                break;
            case 4:
                // Mode 4 passes the two damage values where mode 0 passes arrow ids, so the
                // numbers shown are the damage itself.
                createArrowEffects(reader, target, damageA, damageB);
                createBinEffect(reader, target);
                break;
            default:
                break;
        }
    }

    @Override
    public void start() {
        switch (mode) {
            case 0:
                addHitSprite(target);
                if (phase > 1) {
                    addInjureEffects(target);
                    playHitEffect(target);
                    addTurnEffects();
                    // The bin sprite is anchored at the attacker's centre in mode 0 and at the
                    // target's centre in mode 4, matching the role given to createBinEffect.
                    addOpEffect(children, effectList, binEffect, 4, attacker.getX() + (attacker.getWidth() >> 1), attacker.getY() + (attacker.getHeight() >> 1));
                    addRemoveWatchEffect(children, effectList, binEffect, 4);
                }
                if (extraType > 0) {
                    addRoleEffectState(children, target, 8, 0);
                    if (extraEffect != null) {
                        addRoleEffectStateFull(children, target, extraEffect, 8, 3, 8, -22);
                    }
                }
                break;
            case 3:
                addHitSprite(attacker);
                if (phase > 1) {
                    addInjureEffects(attacker);
                    playHitEffect(attacker);
                }
                if (extraType > 0) {
                    addRoleEffectState(children, attacker, 8, 0);
                }
                break;
            case 4:
                addHitSprite(target);
                addTurnEffects();
                addOpEffect(children, effectList, binEffect, 6, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1));
                addRemoveWatchEffect(children, effectList, binEffect, 6);
                break;
            default:
                break;
        }
    }

    public final void playHitEffect(BattleRoleConnect target) {
        // Picks a random side for the first number. In phase 3 the second number takes the
        // opposite side, 1 for 0 and 0 for anything else, and its extra argument is 7 where the
        // first is 0.
        int direction = MathUtils.randomInRange(0, 1);
        switch (phase) {
            case 2:
                addSkillDamageEffect(children, frame, 4, damageA, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1), direction, 0, target);
                break;
            case 3:
                addSkillDamageEffect(children, frame, 4, damageA, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1), direction, 0, target);
                addSkillDamageEffect(children, frame, 4, damageB, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1), direction == 0 ? 1 : 0, 7, target);
                break;
            default:
                break;
        }
    }

    public final void addHitSprite(BattleRoleConnect target) {
        // Centres the sprite on the role: x 100 and width 30 give 115. The single hitSprite is
        // reused, so its position comes from whichever role start() passes.
        hitSprite.posX = target.getX() + (target.getWidth() >> 1);
        hitSprite.posY = target.getY() + (target.getHeight() >> 1);
        children.addElement(hitSprite);
        effectList.addElement(hitSprite);
        addRemoveWatchSimple(children, effectList, hitSprite);
    }

    public final void addTurnEffects() {
        // Phase 2 adds the number at once, while phase 3 schedules the two numbers through
        // addSimpleOpEffect with 4 and 8.
        switch (phase) {
            case 2:
                children.addElement(arrowEffect);
                effectList.addElement(arrowEffect);
                addRemoveWatchSimple(children, effectList, arrowEffect);
                break;
            case 3:
                addSimpleOpEffect(children, effectList, arrowEffect, 4);
                addRemoveWatchSimple(children, effectList, arrowEffect);
                addSimpleOpEffect(children, effectList, secondArrowEffect, 8);
                addRemoveWatchSimple(children, effectList, secondArrowEffect);
                break;
            default:
                break;
        }
    }

    public final void addInjureEffects(BattleRoleConnect target) {
        // The injured pose is offset by (-6, -4) for facing 0 and (4, 2) for facing 1; any other
        // facing gets no pose here.
        if (target.getSiteDirect() == 0) {
            addRoleStateTimedEffect(children, target, 4, target.getInjure(), target.getX() - 6, target.getY() - 4);
        } else if (target.getSiteDirect() == 1) {
            addRoleStateTimedEffect(children, target, 4, target.getInjure(), target.getX() + 4, target.getY() + 2);
        }
        // Relies on createRoleEffects having run for this same role, because the shield branches
        // use shieldEffect, bubbleEffect and diedAct, which it sets; the constructor does this for
        // modes 0 and 3.
        if (hasShield) {
            if (target.getType() == 0) {
                addRoleMoveEffect(children, target, 12, target.getReel());
                addRoleEffectStateDirect(children, target, shieldEffect, 12, 1);
                // Type 0 uses its reel act at 12, shows the flock, moves back to its site at 22,
                // then runs the stored died act there.
                addRoleMoveToPointEffect(children, target, 22, target.getXSite(), target.getYSite(), 3, false);
                addDelayedRunEffect(children, target, shieldEffect, target.getXSite(), target.getYSite(), 22, diedAct, 0);
            } else if (target.getType() == 1) {
                addRoleMoveEffect(children, target, 22, target.getStand());
                addResetEffect(children, targetList, bubbleEffect, 22);
                addRemoveWatchEffect(children, targetList, bubbleEffect, 22);
            }
        } else {
            // Without a shield, the role returns to its stand act at its site position after 12.
            addRoleStateTimedEffect(children, target, 12, target.getStand(), target.getXSite(), target.getYSite());
        }
    }

    public final void createRoleEffects(BattleRoleConnect target, ArchiveReader reader) {
        // Builds nothing without a shield. Type 0 gets a BirdFlock plus registered died and reel
        // acts, and type 1 gets a CatchEffect bound to the role and target lists.
        if (hasShield) {
            if (target.getType() == 0) {
                shieldEffect = new BirdFlock(reader, target, (target.getWidth() >> 1) + 1, -3);
                diedAct = target.getDied();
                target.addAct(diedAct);
                target.addAct(target.getReel());
            } else if (target.getType() == 1) {
                bubbleEffect = new CatchEffect(reader, roleList, targetList, target, 100, 100, 100);
            }
        }
    }

    public final void createBinEffect(ArchiveReader reader, BattleRoleConnect target) {
        // Skipped for phases of 1 or less, leaving binEffect null.
        if (phase > 1) {
            binEffect = new FrameSprite(reader, "bin", 4, 2, 100, 100, 100);
            binEffect.anchor = 3;
            binEffect.posX = target.getX() + (target.getWidth() >> 1);
            binEffect.posY = target.getY() + (target.getHeight() >> 1);
        }
    }

    public final void createArrowEffects(ArchiveReader reader, BattleRoleConnect target, int arrowId, int secondArrowId) {
        // The second number differs from the first only in its two trailing arguments, 1 and 2
        // instead of 0 and 1; other phases leave both fields null.
        switch (phase) {
            case 2:
                arrowEffect = new DamageNumber(reader, arrowId, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1) - 7, target.getY() - 10, target, (byte) 0, 1);
                break;
            case 3:
                arrowEffect = new DamageNumber(reader, arrowId, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1) - 7, target.getY() - 10, target, (byte) 0, 1);
                secondArrowEffect = new DamageNumber(reader, secondArrowId, target.getX() + (target.getWidth() >> 1), target.getY() + (target.getHeight() >> 1) - 7, target.getY() - 10, target, (byte) 1, 2);
                break;
            default:
                break;
        }
    }
}
