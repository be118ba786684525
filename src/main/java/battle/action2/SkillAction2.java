/*
 * Builds and schedules the animation of one skill hitting a defender. The constructor creates
 * sprite effects that depend on the attacker's facing side and on actionType. start() places them
 * into the shared actList, pathList and layerList at fixed frame offsets, and does so only when
 * phase is 0 and actionType is 2. The constructor calls initEffects first, so that the
 * counter-attack effects and the death act already exist when start() refers to them.
 * addChainEffects then walks the EffectList built from the steps array, chaining each effect after
 * the previous one by a timing byte and dispatching on each step's skillType. addModeEffect,
 * addCenterEffect and pickTarget supply damage displays and the role that each step lands on.
 */
package battle.action2;

import app3.BattleHud;
import app3.MathUtils;
import app.effect.BirdFlock;
import app.effect.CatchEffect;
import app.effect.CriticalEffect;
import app.effect.FrameSprite;
import app.effect.LixingEffect;
import app.effect.SmokeEmitter;
import app.effect.SwordEffect;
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
 * Holds the two roles, the shared schedule vectors and the per-skill settings that start() reads.
 * The add... helpers called throughout are inherited, and each takes the vector it schedules into
 * as its first argument, so the same effect can go to actList, children, pathList or layerList
 * depending on the call.
 */
public class SkillAction2 extends BaseEffect {
    /**
     * start() schedules nothing unless actionType equals this value, and the constructor builds
     * the shield and smash sprites only for it.
     */
    private static final int ACTION_ABC = 2;
    /**
     * With this actionType, hit numbers and pickTarget aim at the attacker side instead of the
     * defender. The skill helper branches also treat actionType 4 this way when choosing the role
     * to play on.
     */
    private static final int ACTION_PHYSICAL = 3;
    /**
     * One entry per effect in effectChain.effects, read by the same index i in addChainEffects for
     * skillType, value, flag and level. When it is null or empty, no EffectList is built and
     * addChainEffects does nothing.
     */
    public ActionData[] steps;
    /**
     * Set by initEffects only when there is a counter and the defender's type is 0; the counter
     * branch of start() passes it to the role state calls.
     */
    public EffectConnect hitEffect;
    /**
     * The defender's getDied() value captured in initEffects. It is registered on the role with
     * addAct and later handed to addDelayedStateEffect.
     */
    public int diedTime;
    /**
     * Passed on to the CatchEffect built in initEffects.
     */
    public Vector cellList;
    /**
     * Receives the shield, glow and catch effects. Most of the remaining sprites go to layerList
     * instead.
     */
    public Vector pathList;
    public Vector layerList;
    /**
     * Main timeline that most scheduling calls append to. Skill types 1, 11 and 4 use the
     * inherited children vector instead.
     */
    public Vector actList;
    public BattleRoleConnect attacker;
    public BattleRoleConnect defender;
    /**
     * HUD handed to every damage display and to the skill helper classes.
     */
    public BattleHud spriteSource;
    /**
     * Passed only to addSkillDamagePairEffect in addModeEffect.
     */
    public short effectId;
    public ArchiveReader context;
    public EffectList effectChain;
    /**
     * Selects the display in addModeEffect. The values 0, 1, 4 and 5 add a damage pair tagged with
     * the same number, 2 adds a simple display, and any other value adds nothing.
     */
    public byte modeType;
    public byte actionType;
    /**
     * Chooses between the counter branch and the timed-effect branch of start(), and whether
     * initEffects builds anything.
     */
    public boolean hasCounter;
    /**
     * Amount shown by the damage pair displays in addModeEffect.
     */
    public int damage;
    /**
     * Skill codes 35 and 42 make start() anchor the closing timed effect at the defender's site
     * coordinates rather than at its current x and y.
     */
    public byte skillCode;
    /**
     * Base frame for the shield and smash sprites, which start at offsetBase + 2.
     */
    public byte offsetBase;
    /**
     * Only phase 0 makes start() schedule anything. Phase 1 makes the constructor build the
     * SwordEffect set.
     */
    public byte phase;
    public EffectConnect glowEffect;
    public EffectConnect shieldEffect;
    public EffectConnect spinGlowEffect;
    /**
     * Built for actionType 2. On facing 1 it also gets an offset table and turn 4.
     */
    public CriticalEffect smashEffect;
    /**
     * Created in every case. start() positions it with setMotion before queueing it.
     */
    public SmokeEmitter shadowEffect;
    /**
     * Exists only when initEffects ran the counter branch for a type 1 defender; start() resets
     * and removes it at frame 10.
     */
    public CatchEffect typeEffect;

    /**
     * Stores the arguments, then builds the side-specific sprites. Everything start() and
     * addChainEffects use is prepared here, because start() only schedules existing objects.
     */
    public SkillAction2(Vector children, Vector cellList, Vector pathList, Vector layerList, Vector actList, BattleRoleConnect attacker, BattleRoleConnect defender, ArchiveReader context, BattleHud src, byte modeType, byte actionType, int damage, boolean hasCounter, byte skillCode, ActionData[] steps, short effectId, int phase, int patternIndex) {
        super(children);
        this.cellList = cellList;
        this.pathList = pathList;
        this.layerList = layerList;
        this.actList = actList;
        this.attacker = attacker;
        this.defender = defender;
        this.spriteSource = src;
        this.effectId = effectId;
        this.modeType = modeType;
        this.actionType = actionType;
        this.hasCounter = hasCounter;
        this.damage = damage;
        this.skillCode = skillCode;
        this.context = context;
        this.steps = steps;
        // The narrowing casts keep the low byte, so patternIndex and phase values outside
        // -128..127 wrap; for example 130 becomes -126.
        this.offsetBase = (byte)patternIndex;
        this.phase = (byte)phase;
        // Created for every side and action type, unlike the other sprites.
        this.shadowEffect = new SmokeEmitter(context);
        // Offset table given to smashEffect only in the facing 1 branch.
        byte[][] diamondGridLayout = {{0, 0}, {-9, -6}, {-3, 0}};
        byte[] alternateDiamondGridLayout;
        byte[][] alternateSwordEffectPositions;
        int i;
        // Facing 0 and facing 1 each build their own sprite set. Any other facing value leaves
        // every optional effect null, and start() then schedules nothing.
        if (attacker.getSiteDirect() == 0) {
            // With phase 1, five SwordEffect instances share the same offset table. Each one takes
            // its turn from the byte array at its index: 0, 1, 4, 0, 5 on this side.
            if (phase == 1) {
                alternateSwordEffectPositions = new byte[][]{{0, 0}, {20, 1}, {32, 20}};
                alternateDiamondGridLayout = new byte[]{0, 1, 4, 0, 5};
                new SwordEffect(context, "fenga", 3, 2, alternateSwordEffectPositions).turn = alternateDiamondGridLayout[0];
                SwordEffect[] swords = new SwordEffect[5];

                for(i = 0; i < swords.length; ++i) {
                    swords[i] = new SwordEffect(context, "fenga", 3, 2, alternateSwordEffectPositions);
                    swords[i].turn = alternateDiamondGridLayout[i];
                }
            }

            // glowEffect is created only on this side because only the facing 0 branch of start()
            // schedules it.
            this.glowEffect = new FrameSprite(context, "quanguang");
            this.spinGlowEffect = new FrameSprite(context, "zhuanguang");
            // Matches the actionType gate in start(), which uses shieldEffect and smashEffect
            // without null checks.
            if (actionType == 2) {
                // initEffects reads hasCounter, cellList and pathList, so it must run after those
                // fields are assigned above.
                initEffects(defender, context);
                this.smashEffect = new CriticalEffect(context, "bizha", 3, 1);
                // Each side has its own shield animation: "shield1" here and "shield0" on facing
                // 1.
                this.shieldEffect = new FrameSprite(context, "shield1");
                // The EffectList is built only from a non-empty steps array. addChainEffects
                // relies on effectChain being null otherwise.
                if (this.steps != null && this.steps.length != 0) {
                    this.effectChain = new EffectList(defender, context, (byte)1, this.steps);
                }
            }
        } else if (attacker.getSiteDirect() == 1) {
            // Mirror of the facing 0 setup, with the sword turns swapped pairwise to 1, 0, 5, 1,
            // 4.
            if (phase == 1) {
                alternateSwordEffectPositions = new byte[][]{{0, 0}, {20, 1}, {32, 20}};
                alternateDiamondGridLayout = new byte[]{1, 0, 5, 1, 4};
                (new SwordEffect(context, "fenga", 3, 2, alternateSwordEffectPositions)).turn = alternateDiamondGridLayout[0];
                SwordEffect[] swords2 = new SwordEffect[5];

                for(i = 0; i < swords2.length; ++i) {
                    swords2[i] = new SwordEffect(context, "fenga", 3, 2, alternateSwordEffectPositions);
                    swords2[i].turn = alternateDiamondGridLayout[i];
                }
            }

            // No glowEffect is made on this side. The facing 1 branch of start() uses only the
            // spin glow.
            this.spinGlowEffect = new FrameSprite(context, "zhuanguang");
            if (actionType == 2) {
                initEffects(defender, context);
                // Unlike facing 0, the smash gets the offset table and a fixed turn of 4.
                this.smashEffect = new CriticalEffect(context, "bizha", 3, 1, diamondGridLayout);
                this.smashEffect.turn = 4;
                this.shieldEffect = new FrameSprite(context, "shield0");
                if (this.steps != null && this.steps.length != 0) {
                    this.effectChain = new EffectList(defender, context, (byte)1, this.steps);
                }
            }
        }

    }

    @Override
    public void start() {
        // Any phase other than 0 leaves all schedule vectors untouched.
        if (this.phase == 0) {
            // A single random draw is shared by addModeEffect and addCenterEffect, so the two
            // damage displays get related variants from the same value.
            int direction = MathUtils.randomInRange(0, 1);
            int frameIndex;
            if (this.attacker.getSiteDirect() == 0) {
                // Facing 0 requires actionType 2, because every sprite used below was created only
                // in that case.
                if (this.actionType == ACTION_ABC) {
                    this.addModeEffect(this.defender, 2, direction);
                    this.addCenterEffect(direction);
                    // Puts the shield 16 px above the defender's vertical middle. For example, a
                    // height of 60 gives 30 - 16 = 14 px below the top edge.
                    int yOffset = (this.defender.getHeight() >> 1) - 16;
                    // Shield and smash share this start frame. For example, offsetBase 3 gives
                    // frame 5, an end frame of 13 and the closing timed effect at 15.
                    frameIndex = this.offsetBase + 2;
                    this.defender.getX();
                    this.defender.getWidth();
                    this.defender.getY();
                    this.defender.getHeight();
                    this.defender.getY();
                    this.defender.getHeight();
                    // The sort Y must be set before the shield is queued, so that it draws in the
                    // right order against the defender.
                    TextUtil.setEffectSortYFromY(this.defender, 1, this.shieldEffect);
                    // Shows the shield 15 px left of the defender at frameIndex. The attach call
                    // that follows keeps it at the same offsets for 8 frames.
                    this.addListOpEffect(this.actList, this.pathList, this.shieldEffect, frameIndex, this.defender.getX() - 15, this.defender.getY() + yOffset);
                    this.addAttachEndEffect(this.actList, this.shieldEffect, this.defender, frameIndex, -15, yOffset, 8);
                    // Shared end frame: the shield and smash are removed here, and the non-counter
                    // timed effect comes 2 frames later.
                    int endFrame = frameIndex + 8;
                    this.addRemoveElementEffect(this.actList, this.pathList, this.shieldEffect, endFrame);
                    if (this.hasCounter) {
                        // For a type 0 defender, the three role steps are collected in a separate
                        // vector and added to actList as one entry. They are the timed hit state
                        // at endFrame, a move back to the site and the delayed death state.
                        if (this.defender.getType() == 0) {
                            Vector actions = new Vector();
                            this.addRoleEffectStateTimed(actions, this.defender, this.hitEffect, endFrame, this.defender.getReel(), 1);
                            this.addRoleMoveToPointEffect(actions, this.defender, 10, this.defender.getXSite(), this.defender.getYSite(), 3, true);
                            this.addDelayedStateEffect(actions, this.defender, this.hitEffect, this.defender.getXSite(), this.defender.getYSite(), this.diedTime, 0);
                            this.addEffect(this.actList, actions);
                        } else if (this.defender.getType() == 1) {
                            this.addRoleStateEffect(this.actList, this.defender, 10, this.defender.getStand());
                            this.addResetEffect(this.actList, this.pathList, this.typeEffect, 10);
                            this.addRemoveWatchEffect(this.actList, this.pathList, this.typeEffect, 10);
                        }
                    } else {
                        // Without a counter, one timed effect on the defender closes the hit 2
                        // frames after the shield ends.
                        if (this.skillCode != 35 && this.skillCode != 42) {
                            this.addTimedEffect(this.actList, this.defender, endFrame + 2, this.defender.getX(), this.defender.getY());
                        } else {
                            this.addTimedEffect(this.actList, this.defender, endFrame + 2, this.defender.getXSite(), this.defender.getYSite());
                        }
                    }

                    // The smash starts with the shield and is paired to it until endFrame; it goes
                    // to layerList, while the shield is in pathList.
                    this.addSimpleOpEffect(this.actList, this.layerList, this.smashEffect, frameIndex);
                    this.addEffectPairEnd(this.actList, this.smashEffect, this.shieldEffect, frameIndex, 1, 3, 8);
                    this.addRemoveElementEffect(this.actList, this.layerList, this.smashEffect, endFrame);
                    // Anchors the shadow at the defender's left edge and feet (y + height). Facing
                    // 1 uses the right edge and 310 instead of 230.
                    this.setMotion(this.shadowEffect, this.defender.getX(), this.defender.getHeight() + this.defender.getY(), 230, 2);
                    this.addSimpleOpEffect(this.actList, this.layerList, this.shadowEffect, 2);
                    this.addRemoveWatchSimple(this.actList, this.layerList, this.shadowEffect);
                    // The glow runs on fixed frames that ignore offsetBase. It appears at frame 2,
                    // moves on frame 4 and is removed at 6, and the spin glow then shows from 6 to
                    // 8.
                    TextUtil.setEffectSortY(this.defender, this.defender.getY(), 1, this.glowEffect);
                    this.addListOpEffect(this.actList, this.pathList, this.glowEffect, 2, TextUtil.xPlusOffset(this.defender, 10, 4), TextUtil.yPlusOffset(this.defender, 8, 18));
                    this.addChainOpEffect(this.actList, this.glowEffect, 4, TextUtil.xPlusOffset(this.defender, 28, 4), TextUtil.yPlusOffset(this.defender, 18, 18));
                    this.addRemoveElementEffect(this.actList, this.pathList, this.glowEffect, 6);
                    this.addListOpEffect(this.actList, this.layerList, this.spinGlowEffect, 6, this.defender.getX() - 3, this.defender.getY() + 15);
                    this.addRemoveElementEffect(this.actList, this.layerList, this.spinGlowEffect, 8);
                    // Chain effects are added last, after all fixed sprites of this branch are
                    // queued.
                    this.addChainEffects(this.defender);
                }
            } else if (this.attacker.getSiteDirect() == 1 && this.actionType == ACTION_ABC) {
                this.addModeEffect(this.defender, 2, direction);
                this.addCenterEffect(direction);
                // Body ranges shift the shield vertically: 15-18 by +5, 23-26 by -8 and 35-58 by
                // +12. Other bodies get no shift.
                int body = this.defender.getBody();
                int yOffset = 0;
                if (body >= 15 && body <= 18) {
                    yOffset = 5;
                } else if (body >= 23 && body <= 26) {
                    yOffset = -8;
                } else if (body >= 35 && body <= 58) {
                    yOffset = 12;
                }
                // Aligns the shield's right side with the defender's right edge plus 12 px. For
                // example, a defender width of 40 and a shield width of 30 give 22.
                int xOffset = this.defender.getWidth() - this.shieldEffect.getWidth() + 12;
                // For example, a height of 60 with body 24 gives 30 - 14 - 8 = 8 px below the top.
                int yOffset2 = (this.defender.getHeight() >> 1) - 14;
                yOffset2 += yOffset;
                frameIndex = this.offsetBase + 2;
                this.defender.getX();
                this.defender.getWidth();
                this.defender.getY();
                this.defender.getHeight();
                this.defender.getY();
                this.defender.getHeight();
                TextUtil.setEffectSortY(this.defender, this.defender.getY(), 1, this.shieldEffect);
                this.addListOpEffect(this.actList, this.pathList, this.shieldEffect, frameIndex, this.defender.getX() + xOffset, this.defender.getY() + yOffset2);
                this.addAttachEndEffect(this.actList, this.shieldEffect, this.defender, frameIndex, xOffset, yOffset2, 8);
                int endFrame = frameIndex + 8;
                this.addRemoveElementEffect(this.actList, this.pathList, this.shieldEffect, endFrame);
                // The shadow starts from the defender's right edge here, and its motion is given
                // 310 rather than 230.
                this.setMotion(this.shadowEffect, this.defender.getX() + this.defender.getWidth(), this.defender.getHeight() + this.defender.getY(), 310, 2);
                this.addSimpleOpEffect(this.actList, this.layerList, this.shadowEffect, 2);
                this.addRemoveWatchSimple(this.actList, this.layerList, this.shadowEffect);
                // Same counter handling as facing 0, but here it is queued after the shadow rather
                // than before it.
                if (this.hasCounter) {
                    if (this.defender.getType() == 0) {
                        Vector actions = new Vector();
                        this.addRoleEffectStateTimed(actions, this.defender, this.hitEffect, endFrame, this.defender.getReel(), 1);
                        this.addRoleMoveToPointEffect(actions, this.defender, 10, this.defender.getXSite(), this.defender.getYSite(), 3, true);
                        this.addDelayedStateEffect(actions, this.defender, this.hitEffect, this.defender.getXSite(), this.defender.getYSite(), this.diedTime, 0);
                        this.addEffect(this.actList, actions);
                    } else if (this.defender.getType() == 1) {
                        this.addRoleStateEffect(this.actList, this.defender, 10, this.defender.getStand());
                        this.addResetEffect(this.actList, this.pathList, this.typeEffect, 10);
                        this.addRemoveWatchEffect(this.actList, this.pathList, this.typeEffect, 10);
                    }
                } else {
                    if (this.skillCode != 35 && this.skillCode != 42) {
                        this.addTimedEffect(this.actList, this.defender, endFrame + 2, this.defender.getX(), this.defender.getY());
                    } else {
                        this.addTimedEffect(this.actList, this.defender, endFrame + 2, this.defender.getXSite(), this.defender.getYSite());
                    }
                }

                this.addSimpleOpEffect(this.actList, this.layerList, this.smashEffect, frameIndex);
                // Pairing differs from facing 0 only in its third value, 5 instead of 3.
                this.addEffectPairEnd(this.actList, this.smashEffect, this.shieldEffect, frameIndex, 1, 5, 8);
                this.addRemoveElementEffect(this.actList, this.layerList, this.smashEffect, endFrame);
                // The spin glow sits directly at the defender's x and 17 px down, and shows on
                // frames 6 to 8.
                this.addListOpEffect(this.actList, this.layerList, this.spinGlowEffect, 6, this.defender.getX() + 0, this.defender.getY() + 17);
                this.addRemoveElementEffect(this.actList, this.layerList, this.spinGlowEffect, 8);
                this.addChainEffects(this.defender);
            }
        }

    }

    /**
     * Prepares the effects used by the counter branch of start(); without a counter it creates
     * nothing. The constructor passes the defender as src.
     */
    public final void initEffects(BattleRoleConnect src, ArchiveReader context) {
        if (this.hasCounter) {
            if (src.getType() == 0) {
                // Places the BirdFlock one pixel right of the role's horizontal middle and 3 px
                // up. For example, a width of 40 gives an offset of 21.
                int individualOffset = src.getWidth() >> 1;
                this.hitEffect = new BirdFlock(context, src, individualOffset + 1, -3);
                // The death act and the reel act are both registered on the role with addAct;
                // start() later schedules them as states of the counter sequence.
                this.diedTime = src.getDied();
                src.addAct(this.diedTime);
                src.addAct(src.getReel());
            } else if (src.getType() == 1) {
                // A type 1 role gets a CatchEffect instead, built over the shared cellList and
                // pathList with three values of 100.
                this.typeEffect = new CatchEffect(context, this.cellList, this.pathList, src, 100, 100, 100);
            }
        }

    }

    /**
     * Schedules every effect of effectChain in list order. The first effect starts at an absolute
     * frame, and each later one waits on the one before it for timing[i - 1] frames. The kind of
     * placement, the role affected and the damage display all come from steps[i], so steps must
     * have at least as many entries as the effect list.
     */
    public final void addChainEffects(BattleRoleConnect target) {
        // Without an EffectList, or with an empty one, nothing is scheduled, not even the
        // attacker's state change.
        if (this.effectChain != null && !this.effectChain.effects.isEmpty()) {
            byte[] timing = this.effectChain.effectTiming;
            // The attacker's state change is queued with 7 and 9 on facing 0, or 7 and 14 on
            // facing 1; any other facing skips it.
            if (this.attacker.getSiteDirect() == 0) {
                this.addRoleStateEffect(this.actList, this.attacker, 7, 9);
            } else if (this.attacker.getSiteDirect() == 1) {
                this.addRoleStateEffect(this.actList, this.attacker, 7, 14);
            }

            EffectConnect prevEffect = null;
            // Counts only the steps whose type was scheduled. Unhandled skill types leave it
            // unchanged but still become prevEffect at the end of the loop.
            byte effectIndex = 0;

            for(int i = 0; i < this.effectChain.effects.size(); ++i) {
                EffectConnect currentEffect = (EffectConnect)this.effectChain.effects.elementAt(i);
                DamageNumber damageText;
                // Type 9: the first effect appears at frame 2 on the defender's centre, and later
                // ones follow their predecessor. The hit is shown on the attacker for physical
                // actions and on the defender otherwise.
                if (this.steps[i].skillType == 9) {
                    if (prevEffect == null) {
                        this.addListOpFullByte(this.actList, this.layerList, currentEffect, 2, this.defender.getX() + (this.defender.getWidth() >> 1), this.defender.getY() + (this.defender.getHeight() >> 1), (byte)0);
                    } else {
                        this.addFrameWaitEffect(this.actList, this.layerList, prevEffect, timing[i - 1], currentEffect, this.defender.getX() + (this.defender.getWidth() >> 1), this.defender.getY() + (this.defender.getHeight() >> 1));
                    }

                    this.addRemoveWatchSimple(this.actList, this.layerList, currentEffect);
                    if (this.actionType == ACTION_PHYSICAL) {
                        this.effectChain.addHitEffect(this.attacker, this.steps[i].value, currentEffect, 2, this.actList, this.spriteSource, this, 0);
                    } else {
                        this.effectChain.addHitEffect(this.defender, this.steps[i].value, currentEffect, 2, this.actList, this.spriteSource, this, 0);
                    }

                    ++effectIndex;
                } else if (this.steps[i].skillType == 1) {
                    damageText = null;
                    if (this.steps[i].value > 0) {
                        Vector actions = this.children;
                        Vector paths = this.pathList;
                        ArchiveReader reader = this.context;
                        int centerX = this.attacker.getX() + (this.attacker.getWidth() >> 1);
                        int top = this.attacker.getY();
                        int bottom = this.attacker.getHeight() + top;
                        int startY = this.attacker.getY() - 3;
                        LixingEffect attack = new LixingEffect(actions, paths, reader, centerX, bottom, startY, 0, 0, 0, (byte)0);
                        reader = this.context;
                        int amount = this.steps[i].value;
                        int numberX = this.attacker.getX() + (this.attacker.getWidth() >> 1);
                        int numberY = this.attacker.getY() + (target.getHeight() >> 1) - 7;
                        int endY = this.attacker.getY() - 10;
                        damageText = new DamageNumber(reader, amount, numberX, numberY, endY, this.attacker, this.defender, (byte)2, 1, 3);
                        actions.addElement(attack);
                    }

                    // Offsets depend on the attacker's facing: -8 and -6 on facing 1, otherwise 8
                    // and 8. For example, a defender at x 100 with width 40 puts the effect at x
                    // 128 on facing 0.
                    int ox = this.attacker.getSiteDirect() == 1 ? -8 : 8;
                    int oy = this.attacker.getSiteDirect() == 1 ? -6 : 8;
                    if (prevEffect == null) {
                        this.addOpEffect(this.children, this.layerList, currentEffect, 3, this.defender.getX() + (this.defender.getWidth() >> 1) + ox, this.defender.getY() + (this.defender.getHeight() >> 1) + oy);
                    } else {
                        this.addFrameWaitEffect(this.children, this.layerList, prevEffect, timing[i - 1], currentEffect, this.defender.getX() + (this.defender.getWidth() >> 1) + ox, this.defender.getY() + (this.defender.getHeight() >> 1) + oy);
                    }

                    this.addRemoveWatchSimple(this.children, this.layerList, currentEffect);
                    // The damage number waits 5 frames after the effect ends, then is removed when
                    // it finishes. It is skipped when the value is 0 or negative, which matches
                    // the null damageText in that case.
                    if (this.steps[i].value > 0) {
                        this.addEndDelayEffect(this.children, this.layerList, currentEffect, damageText, 5, this.attacker.getX() + (this.attacker.getWidth() >> 1), this.attacker.getY() + (this.attacker.getHeight() >> 1) - 7);
                        this.addRemoveWatchSimple(this.children, this.layerList, damageText);
                    }

                    ++effectIndex;
                } else {
                    // Type 3: SkillBurst plays on the attacker for actionType 3 or 4 and on the
                    // defender otherwise, then the usual hit is added.
                    if (this.steps[i].skillType == 3) {
                        boolean flag = this.steps[i].flag;
                        SkillBurst burst = new SkillBurst(flag);
                        if (prevEffect != null) {
                            byte delay = timing[i - 1];
                        }

                        if (this.actionType != ACTION_PHYSICAL && this.actionType != 4) {
                            burst.play(this.actList, this.layerList, this.defender, currentEffect, effectIndex, this, this.spriteSource, this.actionType, this.pickTarget(i, 0), this.hasCounter);
                        } else {
                            burst.play(this.actList, this.layerList, this.attacker, currentEffect, effectIndex, this, this.spriteSource, this.actionType, this.pickTarget(i, 0), this.hasCounter);
                        }

                        if (this.actionType == ACTION_PHYSICAL) {
                            this.effectChain.addHitEffect(this.attacker, this.steps[i].value, currentEffect, 2, this.actList, this.spriteSource, this, 0);
                        } else {
                            this.effectChain.addHitEffect(this.defender, this.steps[i].value, currentEffect, 2, this.actList, this.spriteSource, this, 0);
                        }

                        ++effectIndex;
                    } else {
                        // Type 7: placed like type 9, but the first effect starts at effectIndex *
                        // 8 + 8. effectIndex is still 0 on the first element, so that gives frame
                        // 8.
                        if (this.steps[i].skillType == 7) {
                            if (prevEffect == null) {
                                this.addListOpFullByte(this.actList, this.layerList, currentEffect, effectIndex * 8 + 8, this.defender.getX() + (this.defender.getWidth() >> 1), this.defender.getY() + (this.defender.getHeight() >> 1), (byte)0);
                            } else {
                                this.addFrameWaitEffect(this.actList, this.layerList, prevEffect, timing[i - 1], currentEffect, this.defender.getX() + (this.defender.getWidth() >> 1), this.defender.getY() + (this.defender.getHeight() >> 1));
                            }

                            this.addRemoveWatchSimple(this.actList, this.layerList, currentEffect);
                            if (this.actionType == ACTION_PHYSICAL) {
                                this.effectChain.addHitEffect(this.attacker, this.steps[i].value, currentEffect, 2, this.actList, this.spriteSource, this, 0);
                            } else {
                                this.effectChain.addHitEffect(this.defender, this.steps[i].value, currentEffect, 2, this.actList, this.spriteSource, this, 0);
                            }

                            ++effectIndex;
                        } else if (this.steps[i].skillType == 10) {
                            int centerX;
                            int centerY;
                            if (this.defender.getSiteDirect() == 0) {
                                centerX = this.defender.getX() + (this.defender.getWidth() >> 1);
                                centerY = this.defender.getY() + (this.defender.getHeight() >> 1);
                            } else if (this.defender.getSiteDirect() == 1) {
                                centerX = this.defender.getX() + (this.defender.getWidth() >> 1) + 35;
                                centerY = this.defender.getY() + (this.defender.getHeight() >> 1) + 10;
                            } else {
                                centerX = 0;
                                centerY = 0;
                            }

                            if (prevEffect == null) {
                                this.addListOpFullByte(this.actList, this.layerList, currentEffect, effectIndex * 8 + 8, centerX, centerY, (byte)0);
                            } else {
                                this.addFrameWaitEffect(this.actList, this.layerList, prevEffect, timing[i - 1], currentEffect, centerX, centerY);
                            }

                            this.addRemoveWatchSimple(this.actList, this.layerList, currentEffect);
                            // A positive value adds a damage display after the effect ends, on the
                            // attacker for physical actions and on the defender otherwise, with a
                            // random variant.
                            if (this.steps[i].value > 0) {
                                if (this.actionType == ACTION_PHYSICAL) {
                                    this.addEffectEndDelay(this.actList, currentEffect, (byte)0, this.spriteSource, this.steps[i].value, this.attacker.getX() + (this.attacker.getWidth() >> 1), this.attacker.getY() + (this.attacker.getHeight() >> 1), MathUtils.randomInRange(0, 1), 0, this.attacker);
                                } else {
                                    this.addEffectEndDelay(this.actList, currentEffect, (byte)0, this.spriteSource, this.steps[i].value, this.defender.getX() + (this.defender.getWidth() >> 1), this.defender.getY() + (this.defender.getHeight() >> 1), MathUtils.randomInRange(0, 1), 0, this.defender);
                                }
                            }

                            ++effectIndex;
                        } else if (this.steps[i].skillType != 8) {
                            // Types 4, 5 and 6 hand scheduling to their helper, passing the
                            // predecessor and its timing byte as the delay; the first effect gets
                            // a delay of 0.
                            if (this.steps[i].skillType == 4) {
                                boolean flag = this.steps[i].flag;
                                SkillSlash slash = new SkillSlash(flag);
                                byte delay = 0;
                                if (prevEffect != null) {
                                    delay = timing[i - 1];
                                }

                                if (this.actionType != ACTION_PHYSICAL && this.actionType != 4) {
                                    // The slash helper schedules into children rather than
                                    // actList.
                                    slash.play(this.children, this.layerList, this.defender, currentEffect, prevEffect, effectIndex, this, this.spriteSource, delay, this.actionType, this.pickTarget(i, 0), this.hasCounter);
                                } else {
                                    slash.play(this.children, this.layerList, this.attacker, currentEffect, prevEffect, effectIndex, this, this.spriteSource, delay, this.actionType, this.pickTarget(i, 0), this.hasCounter);
                                }

                                ++effectIndex;
                            } else if (this.steps[i].skillType == 5) {
                                boolean flag = this.steps[i].flag;
                                SkillPulse pulse = new SkillPulse(flag);
                                byte delay = 0;
                                if (prevEffect != null) {
                                    delay = timing[i - 1];
                                }

                                if (this.actionType != ACTION_PHYSICAL && this.actionType != 4) {
                                    pulse.play(this.actList, this.layerList, this.defender, currentEffect, prevEffect, effectIndex, this, this.spriteSource, delay, this.actionType, this.pickTarget(i, 0), this.hasCounter);
                                } else {
                                    pulse.play(this.actList, this.layerList, this.attacker, currentEffect, prevEffect, effectIndex, this, this.spriteSource, delay, this.actionType, this.pickTarget(i, 0), this.hasCounter);
                                }

                                ++effectIndex;
                            } else if (this.steps[i].skillType == 6) {
                                boolean flag = this.steps[i].flag;
                                SkillSpark spark = new SkillSpark(flag);
                                byte delay = 0;
                                if (prevEffect != null) {
                                    delay = timing[i - 1];
                                }

                                if (this.actionType != ACTION_PHYSICAL && this.actionType != 4) {
                                    // The spark helper takes no role argument, only the chosen
                                    // target.
                                    spark.play(this.actList, this.layerList, currentEffect, prevEffect, effectIndex, this, this.spriteSource, delay, this.actionType, this.pickTarget(i, 0));
                                } else {
                                    spark.play(this.actList, this.layerList, currentEffect, prevEffect, effectIndex, this, this.spriteSource, delay, this.actionType, this.pickTarget(i, 0));
                                }

                                ++effectIndex;
                            } else if (this.steps[i].skillType == 2) {
                                boolean flag = this.steps[i].flag;
                                SkillBarrage barrage = new SkillBarrage(flag);
                                barrage.play(this.actList, this.layerList, this.children, this.context, this.defender, (byte)10, this, this.spriteSource, this.actionType, this.pickTarget(i, 2), this.steps[i].value);
                                ++effectIndex;
                            } else if (this.steps[i].skillType == 11) {
                                damageText = null;
                                if (this.steps[i].value > 0) {
                                    Vector actions = this.children;
                                    Vector paths = this.pathList;
                                    ArchiveReader reader = this.context;
                                    int centerX = this.attacker.getX() + (this.attacker.getWidth() >> 1);
                                    int top = this.attacker.getY();
                                    int bottom = this.attacker.getHeight() + top;
                                    int startY = this.attacker.getY() - 3;
                                    LixingEffect attack = new LixingEffect(actions, paths, reader, centerX, bottom, startY, -80, -20, 70, (byte)0);
                                    reader = this.context;
                                    int amount = this.steps[i].value;
                                    int numberX = this.attacker.getX() + (this.attacker.getWidth() >> 1);
                                    int numberY = this.attacker.getY() + (target.getHeight() >> 1) - 7;
                                    int endY = this.attacker.getY() - 10;
                                    damageText = new DamageNumber(reader, amount, numberX, numberY, endY, this.attacker, (byte)1, 2, 3);
                                    actions.addElement(attack);
                                }

                                int ox = this.attacker.getSiteDirect() == 1 ? -8 : 8;
                                int oy = this.attacker.getSiteDirect() == 1 ? -6 : 8;
                                if (prevEffect == null) {
                                    this.addOpEffect(this.children, this.layerList, currentEffect, 3, this.defender.getX() + (this.defender.getWidth() >> 1) + ox, this.defender.getY() + (this.defender.getHeight() >> 1) + oy);
                                } else {
                                    this.addFrameWaitEffect(this.children, this.layerList, prevEffect, timing[i - 1], currentEffect, this.defender.getX() + (this.defender.getWidth() >> 1) + ox, this.defender.getY() + (this.defender.getHeight() >> 1) + oy);
                                }

                                this.addRemoveWatchSimple(this.children, this.layerList, currentEffect);
                                if (this.steps[i].value > 0) {
                                    this.addEndDelayEffect(this.children, this.layerList, currentEffect, damageText, 5, this.attacker.getX() + (this.attacker.getWidth() >> 1), this.attacker.getY() + (this.attacker.getHeight() >> 1) - 7);
                                    this.addRemoveWatchSimple(this.children, this.layerList, damageText);
                                }

                                ++effectIndex;
                            }
                        } else {
                            // The remaining type is 8. The cast needs the list entry for an ice
                            // step to be an IceEffect, or a ClassCastException is thrown.
                            IceEffect ice = (IceEffect)currentEffect;
                            // Limit, x and y are set before reset() is called. x sits 6 px left of
                            // the defender's centre on facing 0 and 6 px right otherwise, and y
                            // starts 70 px above the target.
                            ice.limitY = this.defender.getY() + (this.defender.getHeight() >> 1);
                            if (this.defender.getSiteDirect() == 0) {
                                ice.x = this.defender.getX() + (this.defender.getWidth() >> 1) - 6;
                            } else {
                                ice.x = this.defender.getX() + (this.defender.getWidth() >> 1) + 6;
                            }

                            ice.y = target.getY() - 70;
                            ice.reset();
                            if (prevEffect == null) {
                                // The first ice effect starts at frame 8. Later ones are chained
                                // with addEndDelayEffect, which takes the predecessor before the
                                // new effect, unlike the other types' addFrameWaitEffect.
                                this.addListOpFullByte(this.actList, this.layerList, currentEffect, effectIndex * 8 + 8, this.defender.getX() + (this.defender.getWidth() >> 1), this.defender.getY() - 70, (byte)0);
                            } else {
                                this.addEndDelayEffect(this.actList, this.layerList, prevEffect, currentEffect, timing[i - 1], this.defender.getX() + (this.defender.getWidth() >> 1), this.defender.getY() - 70);
                            }

                            this.addRemoveWatchSimple(this.actList, this.layerList, currentEffect);
                            if (this.steps[i].value > 0) {
                                if (this.actionType == ACTION_PHYSICAL) {
                                    this.addEffectEndDelay(this.actList, currentEffect, (byte)0, this.spriteSource, this.steps[i].value, this.attacker.getX() + (this.attacker.getWidth() >> 1), this.attacker.getY() + (this.attacker.getHeight() >> 1), MathUtils.randomInRange(0, 1), 0, this.attacker);
                                } else {
                                    this.addEffectEndDelay(this.actList, currentEffect, (byte)0, this.spriteSource, this.steps[i].value, this.defender.getX() + (this.defender.getWidth() >> 1), this.defender.getY() + (this.defender.getHeight() >> 1), MathUtils.randomInRange(0, 1), 0, this.defender);
                                }
                            }

                            ++effectIndex;
                        }
                    }
                }

                // Set on every pass, so each effect, scheduled or not, becomes the predecessor
                // whose timing byte the next one waits on.
                prevEffect = currentEffect;
            }

        }
    }

    /**
     * Adds one damage display for the target centred on its middle point. For example, x 100,
     * width 40, y 50 and height 60 give 120, 80. The shape of the display depends on modeType as
     * described at the field.
     */
    public final void addModeEffect(BattleRoleConnect target, int style, int variant) {
        Vector actions;
        BattleHud hud;
        int amount;
        int x;
        int centerX;
        int y;
        int centerY;
        short id;
        // The modes 0, 1, 4 and 5 differ only in the mode number passed to
        // addSkillDamagePairEffect. All of them carry damage and effectId.
        if (this.modeType != 0) {
            if (this.modeType != 1) {
                if (this.modeType != 2) {
                    if (this.modeType != 4) {
                        if (this.modeType == 5) {
                            actions = this.actList;
                            hud = this.spriteSource;
                            amount = this.damage;
                            x = target.getX();
                            centerX = (target.getWidth() >> 1) + x;
                            y = target.getY();
                            centerY = (target.getHeight() >> 1) + y;
                            id = this.effectId;
                            MathUtils.randomInRange(0, 1);
                            this.addSkillDamagePairEffect(actions, hud, style, amount, centerX, centerY, variant, 5, target, id);
                        }
                    } else {
                        actions = this.actList;
                        hud = this.spriteSource;
                        amount = this.damage;
                        x = target.getX();
                        centerX = (target.getWidth() >> 1) + x;
                        y = target.getY();
                        centerY = (target.getHeight() >> 1) + y;
                        id = this.effectId;
                        MathUtils.randomInRange(0, 1);
                        this.addSkillDamagePairEffect(actions, hud, style, amount, centerX, centerY, variant, 4, target, id);
                    }
                } else {
                    // Mode 2 shows no amount. It adds a simple display with the variant and the
                    // number 2.
                    actions = this.actList;
                    hud = this.spriteSource;
                    x = target.getX();
                    this.addSkillDamageSimpleEffect(actions, hud, style, (target.getWidth() >> 1) + x, target.getY() + (target.getHeight() >> 1), variant, 2);
                }
            } else {
                actions = this.actList;
                hud = this.spriteSource;
                amount = this.damage;
                x = target.getX();
                centerX = (target.getWidth() >> 1) + x;
                y = target.getY();
                centerY = (target.getHeight() >> 1) + y;
                id = this.effectId;
                MathUtils.randomInRange(0, 1);
                this.addSkillDamagePairEffect(actions, hud, style, amount, centerX, centerY, variant, 1, target, id);
            }
        } else {
            actions = this.actList;
            hud = this.spriteSource;
            amount = this.damage;
            x = target.getX();
            centerX = (target.getWidth() >> 1) + x;
            y = target.getY();
            centerY = (target.getHeight() >> 1) + y;
            id = this.effectId;
            MathUtils.randomInRange(0, 1);
            this.addSkillDamagePairEffect(actions, hud, style, amount, centerX, centerY, variant, 0, target, id);
        }

    }

    /**
     * Always adds a simple display of style 2 with code 3 at the defender's centre. Its variant is
     * the reverse of direction: 0 gives 1, and anything else gives 0.
     */
    public final void addCenterEffect(int direction) {
        if (direction == 0) {
            this.addSkillDamageSimpleEffect(this.actList, this.spriteSource, 2, this.defender.getX() + (this.defender.getWidth() >> 1), this.defender.getY() + (this.defender.getHeight() >> 1), 1, 3);
        } else {
            this.addSkillDamageSimpleEffect(this.actList, this.spriteSource, 2, this.defender.getX() + (this.defender.getWidth() >> 1), this.defender.getY() + (this.defender.getHeight() >> 1), 0, 3);
        }

    }

    // Picks the role a step applies to; physical actions swap the two sides.
    public final BattleRoleConnect pickTarget(int stepIndex, int offset) {
        // For a physical action, level 0 returns the attacker and level 1 the defender. Any other
        // action type reverses this, and offset 2 reverses the result again. All callers pass
        // offset 0 except the barrage step, which passes 2.
        if (this.actionType == ACTION_PHYSICAL) {
            // For example, a physical step with level 0 and offset 0 gives the attacker, and with
            // offset 2 gives the defender.
            if (this.steps[stepIndex].level == 0) {
                return offset == 2 ? this.defender : this.attacker;
            }

            if (this.steps[stepIndex].level == 1) {
                return offset == 2 ? this.attacker : this.defender;
            }
        } else {
            if (this.steps[stepIndex].level == 0) {
                return offset == 2 ? this.attacker : this.defender;
            }

            if (this.steps[stepIndex].level == 1) {
                return offset == 2 ? this.defender : this.attacker;
            }
        }

        // Levels other than 0 and 1 yield null, and the skill helpers receive that null as their
        // target.
        return null;
    }
}
