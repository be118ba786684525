/*
 * Plays a skill's hit sequence on a battle role, one frame per run() call, and removes itself from
 * skillList when done. The constructor picks by phase which role setup prepares (owner for phases
 * 0 and 4, target for phase 3) and builds the extras: a mirror overlay for phase 3, damage numbers
 * and a centre sprite for phase 4. run() first burns the start delay; then phases 0 and 3 go
 * through updateHit while phase 4 runs its own loop. Progress is gathered as bits in doneFlags:
 * updateHit finishes at 0x03 and phase 4 at 0x07.
 */
package battle.action2;

import battle.RunConnect;
import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;

import app3.BattleHud;
import app3.MathUtils;
import app.battle.action.track.SkillDamageEnd;
import app.effect.BirdFlock;
import app.effect.CatchEffect;
import app.effect.DamageNumber;
import app.effect.FrameSprite;
import app.effect.MirrorEffect;
import app.effect.SoilEffect;
import app.ui2.ArchiveReader;
import app.util.TextUtil;

import java.util.Vector;

public class SkillRunner implements RunConnect {

    /**
     * Set when the first damage number is added; until then phase 4 skips the loop that runs and
     * removes numbers.
     */
    public boolean hitStarted;
    public byte style;
    /**
     * Only 0, 3 and 4 are handled by the constructor and run(); for any other value run() does
     * nothing after the delay.
     */
    public byte phase;            //技能阶段
    public boolean hasReel;
    public boolean hasOverlay;
    public BattleHud imageBank;

    public int frameCount;                //帧计数
    /**
     * Bit 0x01 means all hit effects finished; 0x02 means the reel, death or return step finished
     * (updateHit) or the centre sprite ended (phase 4); 0x04 means the damage numbers ended, which
     * only phase 4 sets.
     */
    public byte doneFlags;//完成标志位
    /**
     * Counts down and stops at 1; a value of 1 triggers the died act or runs the reel effect, and
     * 0 means idle.
     */
    public byte effectTimer;              // 晃动/死亡效果计时器

    public EffectConnect deathEffect;           // 死亡效果
    public EffectConnect overlayEffect;        // 叠加特效
    public CatchEffect reelEffect;          // 受击晃动特效

    public EffectConnect[] hitEffects;          // 命中后播放的粒子效果
    public EffectConnect centerEffect;         // 中心特效
    public EffectConnect[] hitStars;           // 击中时飘出来的数字特效

    public Vector sprites;                    // 传给晃动特效的容器
    public Vector overlayList;                // 用于添加覆盖特效和晃动特效
    public Vector effectList;                 // 用于添加各种粒子效果
    public Vector skillList;                  // 正在施放的技能列表（自动移除）
    public Vector activeEffects;              // 当前使用中的命中特效组

    public BattleRoleConnect target;
    public BattleRoleConnect owner;

    public byte[] initialDelays;              // 初始命中延迟（模板）
    /**
     * For each hit, a value above 0 is frames still to wait, 0 means spawn this frame, and -1
     * means already spawned.
     */
    public byte[] hitDelays;                  // 实际命中延迟（每个命中点独立）
    public byte level;                        // 技能等级

    /**
     * -1 is idle; the nudge sets 8 and reaching 0 sends the role back to its site.
     */
    public byte returnTimer = -1;             // 返回定位计时器
    public int offsetX = 0, offsetY = 0;      // 覆盖特效位置偏移
    public int delay;                         // 初始等待帧数（攻击延迟）
    /**
     * Index of the died act queued in setup, applied again when the reel countdown runs out.
     */
    public int deathAct;                      // 临时存储死亡动作索引
    /**
     * Split evenly across the hit points, with any remainder added to the last one.
     */
    public int hitCount;                      // 要显示的总数值
    public int originX, originY;              // 初始位置备份（用于返回）
    public SkillDamageEnd[] particles;         // 飘字粒子对象组

    public SkillRunner(Vector skillList, Vector sprites, Vector overlayList, Vector effectList,
                             BattleRoleConnect target, BattleRoleConnect owner, ArchiveReader reader,
                             BattleHud imageBank, byte style, byte phase, int hitCount, byte userIndex,
                             boolean hasReel, boolean hasOverlay, byte level, int startDelay) {

        this.sprites = sprites;
        this.overlayList = overlayList;
        this.effectList = effectList;
        this.skillList = skillList;
        this.target = target;
        this.owner = owner;
        this.imageBank = imageBank;
        this.style = style;
        this.phase = phase;
        this.hasReel = hasReel;
        this.hasOverlay = hasOverlay;

        this.hitCount = hitCount;
        this.level = level;
        this.delay = startDelay;

        activeEffects = new Vector();

        // phase decides which role setup works on; setup must finish here because run() and
        // updateHit read hitEffects and hitDelays from the first active frame.
        switch (phase) {
            case 0:
                setup(owner, reader, level);
                break;

            case 3:
                // 方向取自 target，位置取自 owner
                if (hasOverlay) {
                    if (target.getSiteDirect() == 0) {
                        // For direction 0 the overlay is built with 1 at 24 left of and 30 above
                        // owner's centre; for direction 1 it is built with 0 at 5 right of and 13
                        // above. run() repositions it on the first active frame.
                        overlayEffect = new MirrorEffect(reader, (byte) 1,
                                owner.getX() + (owner.getWidth() >> 1) - 24,
                                owner.getY() + (owner.getHeight() >> 1) - 30);
                    } else if (target.getSiteDirect() == 1) {
                        overlayEffect = new MirrorEffect(reader, (byte) 0,
                                owner.getX() + (owner.getWidth() >> 1) + 5,
                                owner.getY() + (owner.getHeight() >> 1) - 13);
                    }
                }
                // Phase 3 prepares the hit sequence on target, matching updateHit(target) in
                // run().
                setup(target, reader, level);
                break;

            case 4:
                setup(owner, reader, level);
                // hitPoints is level + 1 after setup. Example: hitCount 100 over 3 points gives
                // 33, 33 and 33 + 1 = 34 for the last.
                int hitPoints = hitEffects.length;
                int remainder = this.hitCount % hitPoints;
                hitStars = new EffectConnect[hitPoints];
                for (int i = 0; i < hitPoints; i++) {
                    int hitValue = (this.hitCount / hitPoints);
                    if (remainder > 0 && i == hitPoints - 1) {
                        hitValue += remainder;
                    }
                    // Styles other than 0, 1, 4, 5 and 6 leave the entry null, and phase 4 then
                    // counts that number as already finished.
                    if (style == 0 || style == 1) {
                        hitStars[i] = new DamageNumber(reader, hitValue,
                                owner.getX() + (owner.getWidth() >> 1),
                                owner.getY() + (owner.getHeight() >> 1) - 7,
                                owner.getY() - 10, owner,(byte)0,1);
                    } else if (style == 4 || style == 5) {
                        hitStars[i] = new DamageNumber(reader, hitValue,
                                owner.getX() + (owner.getWidth() >> 1),
                                owner.getY() + (owner.getHeight() >> 1) - 7,
                                owner.getY() - 10, owner,(byte)1,2);
                    } else if (style == 6) {
                        hitStars[i] = new DamageNumber(reader, hitValue,
                                owner.getX() + (owner.getWidth() >> 1),
                                owner.getY() + (owner.getHeight() >> 1) - 7,
                                owner.getY() - 10, owner,(byte)0,1);
                    }
                }
                // The centre sprite is built now but only added to effectList at the show frame in
                // run().
                centerEffect = new FrameSprite(reader, "bin", 6, 2);
                centerEffect.setAnchor(3);
                centerEffect.setX(owner.getX() + (owner.getWidth() >> 1));
                centerEffect.setY(owner.getY() + (owner.getHeight() >> 1));
                break;
        }
    }

    /**
     * Records badie's position for the nudge, prepares its reel or death effects when hasReel is
     * set, builds type + 1 staggered hit effects and queues the injure act. type is the skill
     * level and must be 0 to 2, since delays holds three entries.
     */
    public final void setup(BattleRoleConnect badie, ArchiveReader reader, byte type) {

        originX = badie.getX();
        originY = badie.getY();

        // A type-0 role gets a BirdFlock with the died and reel acts queued; a type-1 role gets
        // only a CatchEffect reel; other types get neither.
        if (hasReel) {
            if (badie.getType() == 0) {
                deathEffect = new BirdFlock(reader, badie, (badie.getWidth() >> 1) + 1, -3);
                badie.addAct(deathAct = badie.getDied());
                badie.addAct(badie.getReel());

            } else if (badie.getType() == 1) {
                // 怪物：仅播放晃动
                reelEffect = new CatchEffect(reader, sprites, overlayList, badie, 100, 100, 100);
        }
        }

        // Hits start 6 frames apart: level 0 spawns one hit at frame 0, level 1 spawns at 0 and 6,
        // and level 2 at 0, 6 and 12.
        byte[] delays = {0, 6, 12};

        hitDelays = new byte[type + 1];
        initialDelays = new byte[type + 1];
        for (int i = 0; i < type + 1; i++) {

            hitDelays[i] = delays[i];
            initialDelays[i] = delays[i];
        }
        hitEffects = new SoilEffect[type + 1];

        // In both site directions each effect sorts at 5 pixels below badie's bottom edge.
        if (badie.getSiteDirect() == 0) {
            for (int i = 0; i < hitEffects.length; i++) {
                hitEffects[i] = new SoilEffect(reader);
                hitEffects[i].setSortY(badie.getY() + badie.getHeight() + 5);
            }
        }
        else if (badie.getSiteDirect() == 1) {
            for (int i = 0; i < hitEffects.length; i++) {
                hitEffects[i] = new SoilEffect(reader);
                hitEffects[i].setSortY(badie.getY() + badie.getHeight() + 5);
            }
        }
        // The injure act is queued after any died and reel acts added above.
        badie.addAct(badie.getInjure());
    }

    @Override
    public void run() {

        // startDelay calls are skipped whole: a delay of 3 makes the fourth call the first to do
        // work, and frameCount does not advance while waiting.
        if (delay > 0) {
            delay--;
            return;
        }
        // _tar is owner, so the phase 3 overlay follows owner while updateHit drives the hit
        // sequence on target.
        BattleRoleConnect _tar = owner;
        switch (phase) {
            case 0:
                updateHit(owner);
                break;

            case 3:
                if (hasOverlay) {
                    BattleRoleConnect ownerState = _tar;
                    // frameCount only advances inside updateHit, which runs after this block, so
                    // this branch is taken on the first active frame. Offsets are mirrored by
                    // owner's direction and the sort Y is shifted by +5 or -5.
                    if (frameCount == 0) {
                        if (ownerState.getSiteDirect() == 0) {
                            offsetX = (ownerState.getWidth() >> 1) + 5;
                            offsetY = (ownerState.getHeight() >> 1) - 13;
                            TextUtil.setEffectSortY(ownerState, ownerState.getY(), 5, overlayEffect);
                        } else if (ownerState.getSiteDirect() == 1) {
                            offsetX = (ownerState.getWidth() >> 1) - 24;
                            offsetY = (ownerState.getHeight() >> 1) - 30;
                            TextUtil.setEffectSortY(ownerState, ownerState.getY(), -5, overlayEffect);
                        }
                        overlayEffect.setX(ownerState.getX() + offsetX);
                        overlayEffect.setY(ownerState.getY() + offsetY);
                        overlayList.addElement(overlayEffect);
                    }
                    // Each frame the overlay runs and is set back to frame 1; once it reports its
                    // end it is removed and nulled, so later frames skip this block.
                    if (overlayEffect != null) {
                        overlayEffect.run();
                        overlayEffect.setFrame((byte) 1);
                        if (overlayEffect.isEnd()) {
                            overlayList.removeElement(overlayEffect);
                            overlayEffect = null;
                        }
                    }

                }
                updateHit(target);
                break;

            case 4:
                BattleRoleConnect actor = _tar;
                byte[] offsetX = {0, 0, 0};
                byte[] offsetY = {0, 0, 0};

                // One hit keeps the zero offsets; two or three hits are spread around the centre,
                // e.g. three hits land at x offsets -15, 15 and 0.
                if (hitEffects != null) {
                    switch (hitEffects.length) {
                        case 2:
                            offsetX = new byte[]{-8, 8};
                            offsetY = new byte[]{-10, 0};
                            break;
                        case 3:
                            offsetX = new byte[]{-15, 15, 0};
                            offsetY = new byte[]{-5, 0, 5};
                            break;
                    }
                }
                if (hitEffects != null && hitDelays != null) {
                    // Same spawning rule as updateHit: each hit counts its delay down, then is
                    // placed at actor's centre plus its offset and marked -1.
                    for (int i = 0; i < hitEffects.length; i++) {
                        if (hitDelays[i] < 0) continue;
                        if (hitDelays[i] > 0) {
                            hitDelays[i]--;
                            continue;
                        }
                        effectList.addElement(hitEffects[i]);
                        activeEffects.addElement(hitEffects[i]);

                        if (actor.getSiteDirect() == 0) {
                            hitEffects[i].setX(actor.getX() + (actor.getWidth() >> 1) + offsetX[i]);
                            hitEffects[i].setY(TextUtil.heightOffset(actor, actor.getY(), 8) + offsetY[i]);
                        } else if (actor.getSiteDirect() == 1) {
                            hitEffects[i].setX(actor.getX() + (actor.getWidth() >> 1) + 5 + offsetX[i]);
                            hitEffects[i].setY(TextUtil.heightOffset(actor, actor.getY(), 15) + offsetY[i]);
                        }
                        hitDelays[i] = -1;
                    }
                }
                // Once every hit is marked -1 the delays are dropped, which also stops the
                // spawning loop above.
                if (hitDelays != null) {
                    boolean allUsed = true;
                    for (int i = 0; i < hitDelays.length; i++) {
                        if (hitDelays[i] != -1) {
                            allUsed = false;
                            break;
                        }
                    }

                    if (allUsed) {
                        hitDelays = null;
                    }
                }
                // k advances only when nothing is removed, since removeElementAt shifts the later
                // entries down.
                for (int k = 0; k < activeEffects.size(); ) {
                    SoilEffect effect = (SoilEffect) activeEffects.elementAt(k);

                    if (effect.animation.finished) {
                        effectList.removeElement(effect);
                        activeEffects.removeElementAt(k);
                    } else {
                        effect.run();
                        k++;
                    }
                }if (activeEffects.isEmpty()) {
                    // When no hit effect is playing, hitEffects is released and bit 0x01 is set;
                    // this also stops new damage numbers, which are keyed to hit-effect frames.
                    hitEffects = null;
                    doneFlags |= 0x01;
                }
                // 中心特效的出现帧与开始播放帧
                int showFrame = 15;
                // Example: level 0 adds the centre sprite at frame 15 and runs it from 19, level 1
                // at 14 and 19, level 2 at 25 and 33. In between it sits in effectList on its
                // reset frame without advancing.
                if (level != 0) {
                    showFrame = 14;
                }
                int runFrame;
                if (level == 2) {
                    showFrame = 25;
                    runFrame = 33;
                } else {
                    runFrame = 19;
                }
                if (frameCount == showFrame) {
                    centerEffect.reset();
                    centerEffect.setX(owner.getX() + (owner.getWidth() >> 1));
                    centerEffect.setY(owner.getY() + (owner.getHeight() >> 1));
                    effectList.addElement(centerEffect);
                }
                // When it ends it is removed and nulled, which sets bit 0x02 and keeps this block
                // from running again.
                if (frameCount >= runFrame && centerEffect != null) {
                    if (centerEffect.isEnd()) {
                        effectList.removeElement(centerEffect);
                        centerEffect = null;
                        doneFlags |= 0x02;
                    } else {
                        centerEffect.run();
                    }
                }if (hitCount != 0) {
                    // Number i appears when hit effect i is on frame 19; the contains check keeps
                    // it from being added twice if that frame is seen again.
                    if (hitEffects != null && hitStars != null) {
                        for (int i = 0; i < hitEffects.length; i++) {
                            if (hitEffects[i] != null && hitEffects[i].getFrame() == 19) {
                                if (hitStars[i] != null && !effectList.contains(hitStars[i])) {
                                    hitStars[i].reset();
                                    hitStars[i].setX(owner.getX() + (owner.getWidth() >> 1));
                                    hitStars[i].setY(owner.getY() + (owner.getHeight() >> 1) - 7);
                                    effectList.addElement(hitStars[i]);
                                    if (!hitStarted) {
                                        hitStarted = true;
                                    }
                                }
                            }
                        }
                    }
                    if (hitStars != null && hitStarted) {
                        // Numbers run until they end, then are removed and nulled so the frame-19
                        // check can never show them again.
                        for (int i = hitStars.length - 1; i >= 0; i--) {
                            if (hitStars[i] != null) {
                                if (hitStars[i].isEnd()) {
                                    effectList.removeElement(hitStars[i]);
                                    hitStars[i] = null;
                                } else {
                                    hitStars[i].run();
                                }
                            }
                        }
                    }if (hitStars != null) {
                        // Null entries count as finished, so numbers never created for an
                        // unmatched style do not hold back bit 0x04.
                        boolean allEnd = true;
                        for (int i = 0; i < hitStars.length; i++) {
                            if (hitStars[i] != null) {
                                allEnd = false;
                                break;
                            }
                        }
                        if (allEnd) {
                            hitStars = null;
                            doneFlags |= 0x04;
                        }
                    }
                } else {
                    // With no value to show, the damage-number bit is set at once.
                    doneFlags |= 0x04;
                }
                frameCount++;
                // All three bits must be set before the runner removes itself from skillList.
                if (doneFlags == 0x07) {
                    skillList.removeElement(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs one frame of phases 0 and 3 for role. It spawns hit effects and ends the damage
     * particles at hitTime. When the last effect reaches frame 20 it nudges role. Then it either
     * plays the reel or death effect (hasReel) or returns role to its site. setup must have run,
     * because hitEffects is read on frame 0.
     */
    public final void updateHit(BattleRoleConnect role) {
        byte[] offsetX = {0, 0, 0};
        byte[] offsetY = {0, 0, 0};
        // The damage particles are ended at frame 70 for level 2 and at frame 60 otherwise.
        int hitTime;
        if (level == 2) {
            hitTime = 70;
        } else {
            hitTime = 60;
        }

        // On the first active frame hitCount is split like the phase 4 numbers, e.g. 10 over 3
        // hits gives 3, 3 and 4. flip is one random 0 or 1 shared by all particles.
        if (frameCount == 0) {
            int flip = MathUtils.randomInRange(0, 1);

            int total = hitCount;
            int part = hitEffects.length;
            int remainder = total % part;
            particles = new SkillDamageEnd[part];
            for (int i = 0; i < part; i++) {
                int amount = total / part;
                if (remainder > 0 && i == part - 1) {
                    amount += remainder;
                }
                if (style == 0 || style == 1) {
                    particles[i] = new SkillDamageEnd(imageBank, amount,
                            role.getX() + 8, role.getY() + 20, flip, style, role);
                } else if (style == 2) {
                    // Style 2 particles take no amount and start at role's centre instead of 8, 20
                    // from its corner.
                    particles[i] = new SkillDamageEnd(imageBank,
                            role.getX() + (role.getWidth() >> 1),
                            role.getY() + (role.getHeight() >> 1),
                            flip, style);
                } else if (style == 4 || style == 5) {
                    particles[i] = new SkillDamageEnd(imageBank, amount,
                            role.getX() + 8, role.getY() + 20, flip, style, role);
                }
            }
        }
        if (hitEffects != null) {
            switch (hitEffects.length) {
                case 2:
                    offsetX = new byte[]{-8, 8};
                    offsetY = new byte[]{-10, 0};
                    break;
                case 3:
                    offsetX = new byte[]{-15, 15, 0};
                    offsetY = new byte[]{-5, 0, 5};
                    break;
            }
        }
        // In direction 0, role is nudged by -4, -2. Direction 1 mirrors this with +4, +2 and places
        // the effects 10 pixels further right, using yOffset 15 instead of 8.
        if (role.getSiteDirect() == 0) {
            if (hitEffects != null) {
                for (int i = 0; i < hitEffects.length; i++) {
                    if (hitDelays[i] < 0) continue;
                    if (hitDelays[i] > 0) {
                        hitDelays[i]--;
                        continue;
                    }
                    effectList.addElement(hitEffects[i]);
                    activeEffects.addElement(hitEffects[i]);
                    hitEffects[i].setX((role.getX() + (role.getWidth() >> 1)) + offsetX[i]);
                    hitEffects[i].setY((TextUtil.heightOffset(role, role.getY(), 8)) + offsetY[i]);
                    hitDelays[i] = -1;
                }
                // This check sits inside the hitEffects test, so end() is only reached if some hit
                // effect is still playing at hitTime.
                if (frameCount == hitTime) {
                    for (int i = 0; i < particles.length; i++) {
                        particles[i].end();
                    }
                }
                // Same removal loop as in phase 4: k only moves on when the effect at k stays.
                for (int k = 0; k < activeEffects.size(); ) {
                    SoilEffect effect = (SoilEffect) activeEffects.elementAt(k);

                    if (effect.animation.finished) {
                        effectList.removeElement(effect);
                        activeEffects.removeElementAt(k);
                    } else {
                        effect.run();
                        k++;
                    }
                }
                // The nudge waits for the last and most delayed hit to reach frame 20.
                if (!(hitEffects[(hitEffects.length - 1)] == null)) {
                    // The nudge sets the injure act and moves role from the backed-up origin.
                    // returnTimer is decremented in this same frame, so without reel role returns 7
                    // frames later.
                    if (hitEffects[hitEffects.length - 1].getFrame() == 20) {
                        role.setAct(role.getInjure());
                        role.setX(originX - 4);
                        role.setY(originY - 2);
                        returnTimer = 8;
                    }
                }
                // Once the list is empty, hitEffects is nulled, which also stops the nudge, reel
                // and death checks that read the last hit effect.
                if (activeEffects.isEmpty()) {
                    hitEffects = null;
                    doneFlags |= 0x01;
                }
            }if (hasReel) {
                // For a type-0 role, frame 22 of the last hit switches to the reel act and sets
                // the count to 20; it drops to 19 in that same frame, so the died act and death
                // effect take over 19 frames later and set bit 0x02.
                if (role.getType() == 0) {
                    if (hitEffects != null) {
                        if (hitEffects[hitEffects.length - 1] != null) {
                            if (hitEffects[hitEffects.length - 1].getFrame() == 22) {
                                role.setAct(role.getReel());
                                role.setEffectState(deathEffect, (byte) 1);
                                effectTimer = 20;
                            }
                        }
                    }
                    if (effectTimer == 1) {
                        role.setAct(deathAct);
                        role.setEffect(deathEffect);
                        role.setEffectState((byte) 0);
                        doneFlags |= 0x02;
                        effectTimer = 0;

                    }
                    if (effectTimer > 1) effectTimer--;
                } else if (role.getType() == 1 && reelEffect != null) {
                    // For a type-1 role, frame 22 of the last hit adds the reel effect with a
                    // count of 5. The count reaches 1 four frames later and then stays at 1 while
                    // the reel runs once per frame until done, when the reel is removed and bit
                    // 0x02 set.
                    if (hitEffects != null && hitEffects[hitEffects.length - 1] != null) {
                        if (hitEffects[hitEffects.length - 1].getFrame() == 22) {
                            reelEffect.reset();
                            overlayList.addElement(reelEffect);

                            effectTimer = 5;
                        }
                    }
                    if (effectTimer == 1) {
                        reelEffect.run();
                        if (reelEffect.done) {
                            overlayList.removeElement(reelEffect);
                            reelEffect = null;
                            doneFlags |= 0x02;
                            effectTimer = 0;
                        }
                    }if (effectTimer > 1) {
                        effectTimer--;
                    }
                }
            } else {
                // Without reel, the return timer puts role back to its stand act and site position.
                // A value of -1 keeps this branch idle.
                if (returnTimer > 0) returnTimer--;
                // Bit 0x02 is set only here on this path, so without reel the runner cannot finish
                // until the nudge has set returnTimer.
                if (returnTimer == 0) {
                    role.setAct(role.getStand());
                    role.setX(role.getXSite());
                    role.setY(role.getYSite());
                    doneFlags |= 0x02;
                    returnTimer = -1;
                }
            }
        } else if (role.getSiteDirect() == 1) {
            // Direction 1 repeats the direction 0 steps with the mirrored nudge and placement.
            if (hitEffects != null) {
                for (int i = 0; i < hitEffects.length; i++) {
                    if (hitDelays[i] < 0) continue;
                    if (hitDelays[i] > 0) {
                        hitDelays[i]--;
                        continue;
                    }
                    effectList.addElement(hitEffects[i]);
                    activeEffects.addElement(hitEffects[i]);
                    // Example: a role at x 100 and width 40 with offset -15 puts the effect at 100
                    // + 20 + 10 - 15 = 115.
                    hitEffects[i].setX(role.getX() + (role.getWidth() >> 1) + 10 + offsetX[i]);
                    hitEffects[i].setY((TextUtil.heightOffset(role, role.getY(), 15)) + offsetY[i]);
                    hitDelays[i] = -1;
                }
                if (frameCount == hitTime) {
                    for (int i = 0; i < particles.length; i++) {
                        particles[i].end();
                    }
                }
                for (int k = 0; k < activeEffects.size(); ) {
                    SoilEffect effect = (SoilEffect) activeEffects.elementAt(k);

                    if (effect.animation.finished) {
                        effectList.removeElement(effect);
                        activeEffects.removeElementAt(k);
                    } else {
                        effect.run();
                        k++;
                    }
                }
                if (!(hitEffects[(hitEffects.length - 1)] == null)) {
                    if (hitEffects[hitEffects.length - 1].getFrame() == 20) {
                        role.setAct(role.getInjure());
                        role.setX(originX + 4);
                        role.setY(originY + 2);
                        returnTimer = 8;
                    }
                }
                if (activeEffects.isEmpty()) {
                    hitEffects = null;
                    doneFlags |= 0x01;
                }
            }if (hasReel) {
                if (role.getType() == 0) {
                    if (hitEffects != null) {
                        if (hitEffects[hitEffects.length - 1] != null) {
                            if (hitEffects[hitEffects.length - 1].getFrame() == 22) {
                                role.setAct(role.getReel());
                                role.setEffectState(deathEffect, (byte) 1);
                                effectTimer = 20;
                            }
                        }
                    }
                    // Same 19-frame wait as in direction 0 before the died act and death effect
                    // take over.
                    if (effectTimer == 1) {
                        role.setAct(deathAct);
                        role.setEffect(deathEffect);
                        role.setEffectState((byte) 0);
                        doneFlags |= 0x02;
                        effectTimer = 0;
                    }
                    if (effectTimer > 1) effectTimer--;
                }
                else if (role.getType() == 1 && reelEffect != null) {
                    if (hitEffects != null && hitEffects[hitEffects.length - 1] != null) {
                        if (hitEffects[hitEffects.length - 1].getFrame() == 22) {
                            reelEffect.reset();
                            overlayList.addElement(reelEffect);

                            effectTimer = 5;
                        }
                    }
                    if (effectTimer == 1) {
                        reelEffect.run();
                        if (reelEffect.done) {
                            overlayList.removeElement(reelEffect);
                            reelEffect = null;
                            doneFlags |= 0x02;
                            effectTimer = 0;
                        }
                    }if (effectTimer > 1) effectTimer--;
                }
            } else {
                if (returnTimer > 0) returnTimer--;
                if (returnTimer == 0) {
                    role.setAct(role.getStand());
                    role.setX(role.getXSite());
                    role.setY(role.getYSite());
                    doneFlags |= 0x02;
                    returnTimer = -1;
                }
            }
        }
        // frameCount advances once per active call, after every frame check above, so the first
        // active frame is frame 0.
        frameCount++;
        // Bit 0x04 is never set on this path, so 0x03 means the hit effects and the reel, death or
        // return step have both finished.
        if (doneFlags == 0x03) {
            skillList.removeElement(this);
        }
    }
}
