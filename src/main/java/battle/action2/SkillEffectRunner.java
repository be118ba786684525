/*
 * Plays one skill hit as a per-tick runner. The constructor prepares effects according to
 * effectType (0, 3 or 4) and queues hurt acts on the target role; run() is then called once per
 * tick, waits out delayTime, and advances a step counter that decides when each effect is shown,
 * run and removed. Each finished part sets a bit in doneFlags, and the runner removes itself from
 * runList once the bits for its type are set: 1 and 2 for types 0 and 3 through
 * setBasicSkillStart, 1, 2 and 4 for type 4.
 */
package battle.action2;

import battle.RunConnect;
import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;

import app3.BattleHud;
import app3.MathUtils;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import app.effect.BirdFlock;
import app.effect.CatchEffect;
import app.effect.WindEffect;
import app.effect.MirrorEffect;
import app.effect.DamageNumber;
import app.effect.FrameSprite;
import app.battle.action.track.SkillDamageEnd;

import java.util.Vector;

/**
 * 特效播放
 */
public class SkillEffectRunner implements RunConnect {
    public Vector runList;

    public Vector removeList;

    public Vector showList;

    public Vector runEffects;

    /**
     * The role passed as biggerB; for effectType 3 it receives the basic hurt sequence.
     */
    public BattleRoleConnect biggerB;

    /**
     * The role passed as smallerB; it receives the hurt sequence for effectTypes 0 and 4 and
     * anchors the mirror effect for type 3.
     */
    public BattleRoleConnect smallerB;

    public BattleHud battleHud;

    public EffectConnect hurtEffect;

    /**
     * Position of the role given to setBasicSkillEffect, taken at construction; setBasicSkillStart
     * moves the role relative to this snapshot at step 4, not relative to where it stands then.
     */
    public int biggerBx;

    public int biggerBy;

    /**
     * Holds the died act queued in setBasicSkillEffect; it is put back on the role at step 20 on
     * the keyStandALive path for role type 0.
     */
    public int biggerAct;

    public CatchEffect catchEffect;

    public SkillDamageEnd end;

    public int damage;

    /**
     * Counts active ticks after the delay; setBasicSkillStart increments it for types 0 and 3, and
     * case 4 increments it at the end of its branch.
     */
    public int step;

    public EffectConnect birdTheta;

    /**
     * Countdown for the catch effect: set to 8 when the hurt effect reaches frame 8, decremented
     * while above 1, and the catch effect runs while it equals 1; 0 means idle.
     */
    public byte keyWorks;

    public EffectConnect attackEffect;

    public EffectConnect beAttackbEffect;

    public EffectConnect shaCangEffect;

    /**
     * Chooses between the stay-down paths (bird flock for role type 0, catch effect for type 1)
     * and the plain return to stand at step 9.
     */
    public boolean keyStandALive;

    public byte attackType;

    public byte effectType;

    public boolean isEffectTop;

    /**
     * Number of run() calls to skip before anything happens; with 3 the fourth call is the first
     * active tick.
     */
    public int delayTime;

    /**
     * Offset of attackEffect from smallerB, chosen from smallerB's direction at step 0 and
     * reapplied every tick so the effect follows the role.
     */
    public int effect_X;

    public int effect_Y;

    // 各效果结束的标志位，全部置位后从runList移除
    public byte doneFlags;
/**
 *
 * @param runList Vector
 * @param removeList Vector
 * @param showList Vector
 * @param runEffects Vector
 * @param biggerB BattleRoleConnect
 * @param smallerB BattleRoleConnect
 * @param map ArchiveReader
 * @param battleHud BattleHud
 * @param weaponType byte
 * @param effectType byte
 * @param damage int
 * @param effectId byte
 * @param keyStand boolean
 * @param isEffectTop boolean
 * @param key byte
 * @param delayTime int*/
    public SkillEffectRunner(Vector runList, Vector removeList,
                             Vector showList, Vector runEffects,

                             BattleRoleConnect biggerB,
                             BattleRoleConnect smallerB,
                             ArchiveReader map, BattleHud battleHud,
                             byte weaponType, byte effectType,
                             int damage, byte effectId,

                             boolean keyStand, boolean isEffectTop,
                             byte key, int delayTime) {
        // All fields are assigned before the switch because setBasicSkillEffect reads
        // keyStandALive, removeList and showList, and case 4 reads damage and attackType.
        this.removeList = removeList;
        this.showList = showList;
        this.runEffects = runEffects;
        this.runList = runList;
        this.biggerB = biggerB;
        this.smallerB = smallerB;
        this.battleHud = battleHud;
        this.attackType = weaponType;
        this.effectType = effectType;
        this.keyStandALive = keyStand;
        this.damage = damage;
        this.isEffectTop = isEffectTop;
        this.delayTime = delayTime;
        int keyPower = 0;
        switch (effectType) {
            case 0:
                setBasicSkillEffect(smallerB, map, key);
                break;
            case 3:
                //自身必杀
                if (this.isEffectTop) {
                    // The variant and offset follow biggerB's direction while the position comes
                    // from smallerB: biggerB at direction 0 gives variant 1 at smallerB's centre
                    // minus (24, 30).
                    if (biggerB.getSiteDirect() == 0) {
                        attackEffect = new MirrorEffect(
                                map,
                                (byte) 1,
                                smallerB.getX() +
                                (smallerB.getWidth() >> 1) -
                                24,
                                smallerB.getY() +
                                (smallerB.getHeight() >> 1) -
                                30
                        );
                    }
                    else if (biggerB.getSiteDirect() == 1) {
                        attackEffect = new MirrorEffect(
                                map,
                                (byte) 0,
                                smallerB.getX() +
                                (smallerB.getWidth() >> 1) +
                                5,
                                smallerB.getY() +
                                (smallerB.getHeight() >> 1) -
                                13
                        );
                    }
                }
                // In case 3 the position snapshot, wind effect and hurt acts belong to biggerB,
                // which run() later passes to setBasicSkillStart.
                setBasicSkillEffect(biggerB, map, key);
                break;
            case 4:
                setBasicSkillEffect(smallerB, map, key);
                // damage % 1 is 0 and damage / 1 is damage, so the single loop pass gives temp
                // equal to damage: damage 57 shows 57.
                keyPower = this.damage % 1;
                for (int i = 0; i < 1; i++) {
                    int temp = this.damage / 1;
                    if (keyPower > 0 && i == 0) {
                        temp += keyPower;
                    }
                    // Only attack types 0, 1, 4 and 5 create a damage number; for any other type
                    // beAttackbEffect stays null and run() sets bit 4 every tick.
                    switch (this.attackType) {
                        case 0:
                        case 1:
                            //字效果
                            beAttackbEffect = new DamageNumber(map, temp,
                                    smallerB.getX() + (smallerB.getWidth() >> 1),
                                    smallerB.getY() + (smallerB.getHeight() >> 1) - 7,
                                    smallerB.getY() - 10,
                                    smallerB,
                                    (byte) 0,
                                    1);
                            break;
                        case 4:
                        case 5:
                            //字效果
                            beAttackbEffect = new DamageNumber(map, temp,
                                    smallerB.getX() + (smallerB.getWidth() >> 1),
                                    smallerB.getY() + (smallerB.getHeight() >> 1) - 7,
                                    smallerB.getY() - 10,
                                    smallerB,
                                    (byte) 1,
                                    2);
                            break;
                    }
                }
                // The sprite is placed at smallerB's centre with anchor 3 here and placed again at
                // step 5, when it is reset and shown.
                shaCangEffect = new FrameSprite(map, "bin", 6, 2);
                shaCangEffect.setAnchor(3);
                shaCangEffect.setX(smallerB.getX() + (smallerB.getWidth() >> 1));
                shaCangEffect.setY(smallerB.getY()
                                   + (smallerB.getHeight() >> 1));
                break;
        }

    }

    /**
     * Prepares the hurt part for the given role: snapshots its position, builds the wind hit
     * effect, queues the injure act last, and with keyStandALive also builds the stay-down effect
     * for the role's type. The keyWorks parameter only feeds WindEffect and is not the keyWorks
     * field.
     */
    public final void setBasicSkillEffect(
            BattleRoleConnect biggerB,
            ArchiveReader map,
            byte keyWorks) {
        //基本
        biggerBx = biggerB.getX();
        biggerBy = biggerB.getY();
        if (keyStandALive) {
            if (biggerB.getType() == 0) {
                birdTheta = new BirdFlock(map,
                                          biggerB,
                                          (biggerB.getWidth() >> 1) + 1,
                                          -3);
                // For role type 0 the died act is queued and remembered in biggerAct, then the
                // reel act; the injure act queued at the end of this method comes after both.
                biggerB.addAct(biggerAct = biggerB.getDied());
                biggerB.addAct(biggerB.getReel());

            }
            else if (biggerB.getType() == 1) {
                catchEffect = new CatchEffect(map,
                                              removeList,
                                              showList,
                                              biggerB,
                                              100,
                                              100,
                                              100
                        );

            }

        }
        // Direction 1 shifts the wind effect 4 pixels right of the role's centre; direction 0 uses
        // the centre itself.
        if (biggerB.getSiteDirect() == 0) {
            hurtEffect = new WindEffect(
                    map,
                    biggerB.getX() + (biggerB.getWidth() >> 1),
                    TextUtil.heightOffset(biggerB, biggerB.getY(), 5), keyWorks);
        }
        else if (biggerB.getSiteDirect() == 1) {
            hurtEffect = new WindEffect(
                    map,
                    biggerB.getX() + (biggerB.getWidth() >> 1) + 4,
                    TextUtil.heightOffset(biggerB, biggerB.getY(), 5), keyWorks);
        }

        // The sort key is 10 past the role's bottom edge: y 200 with height 40 gives 250.
        hurtEffect.setSortY(biggerB.getY() + biggerB.getHeight() + 10);
        biggerB.addAct(biggerB.getInjure());
    }

    @Override
    public void run() {
        // During the delay each call only decrements, so step stays at 0 until delayTime reaches
        // 0.
        if (delayTime > 0) {
            delayTime--;
            return;
        }
        switch (effectType) {
            case 0:
                setBasicSkillStart(smallerB);
                break;
            case 3:
                //自身主动增益
                if (isEffectTop) {
                    // step is still 0 on the first active tick because it only increments inside
                    // setBasicSkillStart, which is called after this block.
                    if (step == 0) {
                        if (smallerB.getSiteDirect() == 0) {
                            effect_X = (smallerB.getWidth() >> 1) + 5;
                            effect_Y = (smallerB.getHeight() >> 1) - 13;
                            TextUtil.setEffectSortY(smallerB, smallerB.getY(), 5, attackEffect);
                        }
                        else if (smallerB.getSiteDirect() == 1) {
                            effect_X = (smallerB.getWidth() >> 1) - 24;
                            effect_Y = (smallerB.getHeight() >> 1) - 30;
                            TextUtil.setEffectSortY(smallerB, smallerB.getY(), -5, attackEffect);
                        }
                        showList.addElement(attackEffect);
                    }
                    System.out.println("fffffddd3333fffbbbbbbbbbbbbbbbbbbbbbb");
                    // attackEffect follows smallerB each tick, is forced back to frame 1 after
                    // running, and is taken off showList and nulled once it ends, so later ticks
                    // skip this block.
                    if (attackEffect != null) {
                        System.out.println("ffffffffffffbbbbbbbbbbbbbbbbbbbbbb");
                        attackEffect.setX(smallerB.getX() + effect_X);
                        attackEffect.setY(smallerB.getY() + effect_Y);
                        attackEffect.run();
                        attackEffect.setFrame((byte) 1);
                        if (attackEffect.isEnd()) {
                            showList.removeElement(attackEffect);
                            attackEffect = null;
                        }
                    }
                }
                // biggerB's hurt sequence runs in the same tick as the mirror effect, and its
                // flags alone decide when the runner is removed.
                setBasicSkillStart(biggerB);
                break;
            // Case 4 uses runEffects instead of showList and never calls setBasicSkillStart, so no
            // SkillDamageEnd is built and the role is not moved or set back to stand by this
            // runner.
            case 4:
                //敌方状态
                if (step == 0) {
                    runEffects.addElement(hurtEffect);

                }
                if (hurtEffect != null) {
                    if (hurtEffect.isEnd()) {
                        runEffects.removeElement(hurtEffect);
                        hurtEffect = null;
                        doneFlags |= 1;
                    }
                    else {
                        hurtEffect.run();
                    }
                }

                // At step 5 the sprite is rewound, moved to smallerB's current centre and shown;
                // it is not run until step 9, so it is visible for four ticks before it advances.
                if (step == 5) {
                    shaCangEffect.reset();
                    shaCangEffect.setX(smallerB.getX() +
                                       (smallerB.getWidth() >> 1));
                    shaCangEffect.setY(smallerB.getY() +
                                       (smallerB.getHeight() >> 1));
                    runEffects.addElement(shaCangEffect);
                }

                if (step >= 9) {
                    if (shaCangEffect != null) {
                        if (shaCangEffect.isEnd()) {
                            runEffects.removeElement(shaCangEffect);
                            shaCangEffect = null;
                            doneFlags |= 2;

                        }
                        else {
                            shaCangEffect.run();
                        }
                    }

                }
                //飘字效果
                if (damage != 0 && beAttackbEffect != null) {
                    // The number is run from step 7 but reset and repositioned at step 9 as it is
                    // added to runEffects.
                    if (step == 9) {
                        beAttackbEffect.reset();
                        beAttackbEffect.setX(
                                smallerB.getX() +
                                (smallerB.getWidth() >> 1));
                        beAttackbEffect.setY(smallerB.getY()
                                             +
                                             (smallerB.getHeight() >> 1) - 7);
                        runEffects.addElement(beAttackbEffect);
                    }
                    if (step >= 7) {
                        if (beAttackbEffect != null) {
                            if (beAttackbEffect.isEnd()) {
                                runEffects.removeElement(beAttackbEffect);
                                beAttackbEffect = null;
                                doneFlags |= 4;
                            }
                            else {
                                beAttackbEffect.run();
                            }

                        }

                    }
                }
                else {
                    // With damage 0 or no number created, bit 4 is set on every tick so the runner
                    // can finish on bits 1 and 2 alone.
                    doneFlags |= 4;
                }

                step++;
                // Type 4 needs the hurt effect (1), the sprite (2) and the number (4) all finished
                // before the runner leaves runList.
                if (doneFlags == 7) {
                    runList.removeElement(this);
                }
                break;
        }
    }

    /**
     * Drives the hurt sequence for one role, one step per call: builds the damage display at step
     * 0, fires it and puts the role in its injure pose at step 4, then either plays the stay-down
     * effect or returns the role to stand at step 9. Bit 1 marks the end of the wind effect and
     * bit 2 the end of the role's part; at 3 the runner removes itself.
     */
    public final void setBasicSkillStart(
            BattleRoleConnect roleConnect) {
        if (step == 0) {
            //随机的一个力度值
            int keyStrong = MathUtils.randomInRange(0, 1);
            // Attack type 2 uses the SkillDamageEnd form that takes neither damage nor the role.
            switch (attackType) {
                case 0:
                    end = new SkillDamageEnd(battleHud,
                                             damage,
                                             roleConnect.getX() +
                                             (roleConnect.getWidth() >> 1),
                                             roleConnect.getY() +
                                             (roleConnect.getHeight() >> 1),
                                             keyStrong,
                                             0,
                                             roleConnect);
                    break;
                case 1:
                    end = new SkillDamageEnd(battleHud,
                                             damage,
                                             roleConnect.getX() +
                                             (roleConnect.getWidth() >> 1),
                                             roleConnect.getY() +
                                             (roleConnect.getHeight() >> 1),
                                             keyStrong,
                                             1, roleConnect);
                    break;
                case 2:
                    end = new SkillDamageEnd(
                            battleHud,
                            roleConnect.getX() +
                            (roleConnect.getWidth() >> 1),
                            roleConnect.getY() +
                            (roleConnect.getHeight() >> 1),
                            keyStrong,
                            2);
                    break;
                case 4:
                    end = new SkillDamageEnd(battleHud,
                                             damage,
                                             roleConnect.getX() +
                                             (roleConnect.getWidth() >> 1),
                                             roleConnect.getY() +
                                             (roleConnect.getHeight() >> 1),
                                             keyStrong,
                                             4, roleConnect);
                    break;
                case 5:
                    end = new SkillDamageEnd(battleHud,
                                             damage,
                                             roleConnect.getX() +
                                             (roleConnect.getWidth() >> 1),
                                             roleConnect.getY() +
                                             (roleConnect.getHeight() >> 1),
                                             keyStrong,
                                             5, roleConnect);
                    break;
            }
        }

        // The damage display fires four ticks after it is built at step 0.
        if (step == 4) {
            end.end();
        }
        if (step == 0) {
            showList.addElement(hurtEffect);
        }
        if (hurtEffect != null) {
            if (hurtEffect.isEnd()) {
                showList.removeElement(hurtEffect);
                hurtEffect = null;
                doneFlags |= 1;
            }
            else {
                hurtEffect.run();
            }
        }

        // At step 4 the role is placed from its snapshot: snapshot (100, 200) gives (104, 197) for
        // direction 0 and (104, 202) for direction 1.
        if (roleConnect.getSiteDirect() == 0) {
            if (step == 4) {
                roleConnect.setAct(roleConnect.getInjure());
                roleConnect.setX(biggerBx + 4);
                roleConnect.setY(biggerBy - 3);
            }
        }
        else if (roleConnect.getSiteDirect() == 1) {
            if (step == 4) {
                roleConnect.setAct(roleConnect.getInjure());
                roleConnect.setX(biggerBx + 4);
                roleConnect.setY(biggerBy + 2);
            }
        }
        if (keyStandALive) {
            if (roleConnect.getType() == 0) {
                // Type 0 stays down: reel act with the bird flock in state 1 at step 9, then the
                // saved died act with the flock attached and state 0 at step 20, which sets bit 2.
                if (step == 9) {
                    roleConnect.setAct(roleConnect.getReel());
                    roleConnect.setEffectState(birdTheta, (byte) 1);
                }
                if (step == 20) {
                    roleConnect.setAct(biggerAct);
                    roleConnect.setEffect(birdTheta);
                    roleConnect.setEffectState((byte) 0);
                    doneFlags |= 2;
                }

            }
            else if (roleConnect.getType() == 1) {
                if (catchEffect != null) {
                    // hurtEffect has already run this tick, so this sees its new frame; reaching
                    // frame 8 resets and shows the catch effect and starts the countdown at 8.
                    if (hurtEffect != null && hurtEffect.getFrame() == 8) {
                        catchEffect.reset();
                        showList.addElement(catchEffect);
                        keyWorks = 8;
                    }
                    // The countdown drops to 7 in the same tick it is set and reaches 1 six ticks
                    // later, so the catch effect first runs seven ticks after hurt frame 8 and
                    // sets bit 2 when done.
                    if (keyWorks == 1) {
                        catchEffect.run();
                        if (catchEffect.done) {
                            showList.removeElement(catchEffect);
                            catchEffect = null;
                            doneFlags |= 2;
                            keyWorks = 0;
                        }
                    }
                    if (keyWorks > 1) {
                        keyWorks--;
                    }
                }
            }
        }
        else {
            // Without keyStandALive the role goes back to stand at its home site at step 9, which
            // ends its part.
            if (step == 9) {
                roleConnect.setAct(roleConnect.getStand());
                roleConnect.setX(roleConnect.getXSite());
                roleConnect.setY(roleConnect.getYSite());
                doneFlags |= 2;
            }

        }
        // Types 0 and 3 only need bits 1 and 2, so the runner leaves runList once both the wind
        // effect and the role sequence have finished.
        step++;
        if (doneFlags == 3) {
            runList.removeElement(this);
        }

    }
}
