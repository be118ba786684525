/*
 * Plays a healing animation around a point and, when built with a target, adds the heal amount to
 * that role's HP once the animation completes. An angel sprite spirals in to the point, pauses,
 * then spirals along a second path, while eight falling sparkle particles play during the pause
 * and the second spiral. run drives a four-stage state machine that follows the angel's phase (0
 * first spiral, 1 pause, 2 second spiral, 3 waiting for particles), and paint draws the active
 * particles and the angel. getFrame exposes the current stage, and isEnd turns true together with
 * the HP change.
 */
package app.effect;

import app3.MathUtils;
import battle.RunConnect;
import battle.ShowConnect;
import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;
import app.util.TextUtil;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import lib.draw.filter.ColorFilter;
import app.ui2.ArchiveReader;
import app.sound.SoundManager;
import math.trig.Trig;

public class HealEffect implements EffectConnect, ShowConnect, RunConnect {

    /**
     * Holds the angel's position and animation; advance is called once per tick and moves it
     * through phases 0 to 3, where phase 3 is at rest.
     */
    public class FloatingAngel {
        public int angle;
        public int centerX;
        public int centerY;
        public GameImage[] frames;
        public int frameDelay;
        public int frameIndex;
        public int frameTick;
        public int pauseLength;
        public int pauseTick;
        public int radius;
        public int shrinkStep;
        public byte phase;
        public int x;
        public int y;

        public FloatingAngel(ArchiveReader loader, int originX, int originY) {
            shrinkStep = 20;
            frameDelay = 1;
            radius = 200;
            pauseLength = 10;
            angle = 315;

            centerX = originX;
            centerY = originY;

            // Starts 200 away from the centre at angle 315; the centre is set first because x and
            // y are derived from it.
            x = Trig.cosScaled(angle, radius) + centerX;
            y = Trig.sinScaled(angle, radius) + centerY;

            frames = new GameImage[2];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = TextUtil.loadImageFormatted("angel", i, ".png", loader);
            }
        }

        public static void advance(FloatingAngel angel) {
            // The frame toggles between 0 and 1 on every second call, since frameTick must exceed
            // frameDelay, which is 1.
            angel.frameTick++;
            if (angel.frameTick > angel.frameDelay) {
                angel.frameTick = 0;
                angel.frameIndex++;
                if (angel.frameIndex > 1) {
                    angel.frameIndex = 0;
                }
            }

            switch (angel.phase) {
                case 0: {
                    // The radius shrinks by 20 per call while the angle turns by 4 degrees; from
                    // 200 it reaches 20 after 9 calls, and the 10th call finds 0, snaps the angel
                    // to the centre and enters phase 1.
                    int next = angel.radius - angel.shrinkStep;
                    if (next > 0) {
                        angel.radius = next;
                        angel.angle += 4;
                        if (angel.angle >= 360) {
                            angel.angle = 0;
                        }
                        angel.x = angel.centerX + Trig.cosScaled(angel.angle, angel.radius);
                        angel.y = angel.centerY + Trig.sinScaled(angel.angle, angel.radius);
                    } else {
                        angel.x = angel.centerX;
                        angel.y = angel.centerY;
                        angel.phase = 1;
                    }
                    break;
                }
                case 1:
                    // Holds still until pauseTick exceeds 10, that is for 11 calls, then sets up
                    // the second spiral: a centre 250 away from the current spot at angle 225,
                    // with a start angle of 45, which is 180 degrees from 225.
                    angel.pauseTick++;
                    if (angel.pauseTick > angel.pauseLength) {
                        angel.radius = 250;
                        angel.centerX = angel.x + Trig.cosScaled(225, angel.radius);
                        angel.centerY = angel.y + Trig.sinScaled(225, angel.radius);
                        angel.angle = 45;
                        angel.phase = 2;
                    }
                    break;
                case 2: {
                    // Same spiral as phase 0, but from radius 250: the radius reaches 10 after 12
                    // calls and the 13th call snaps into phase 3, which no case handles, so
                    // afterwards only the frame keeps toggling.
                    int next = angel.radius - angel.shrinkStep;
                    if (next > 0) {
                        angel.radius = next;
                        angel.angle += 4;
                        if (angel.angle >= 360) {
                            angel.angle = 0;
                        }
                        angel.x = angel.centerX + Trig.cosScaled(angel.angle, angel.radius);
                        angel.y = angel.centerY + Trig.sinScaled(angel.angle, angel.radius);
                    } else {
                        angel.x = angel.centerX;
                        angel.y = angel.centerY;
                        angel.phase = 3;
                    }
                    break;
                }
            }
        }
    }

    public class Particle {
        public int frameLimit;
        public GameImage[] frames;
        public int frameCount;
        public int x;
        public int y;
        public int frameIndex;
        public byte state;
        public int waitLimit;
        public int waitTick;
        public int tick;

        /**
         * Reads minX to maxY from the enclosing effect, so those bounds must be set before any
         * particle is created, as both constructors do. A random start frame of 0 to 2 and a wait
         * of 0 to 10 ticks stagger the particles.
         */
        public Particle(GameImage[] particleFrames) {
            frameLimit = 1;
            frames = particleFrames;
            frameCount = frames.length;
            x = MathUtils.randomInRange(minX, maxX);
            y = MathUtils.randomInRange(minY, maxY);
            frameIndex = MathUtils.randomInRange(0, 2);
            waitLimit = MathUtils.randomInRange(0, 10);
        }

        /**
         * State 0 waits until waitTick exceeds waitLimit; state 1 falls 2 pixels per call and
         * advances a frame every second call; after the last frame the particle adds one to the
         * owner's finished count and moves to state 2, which does nothing.
         */
        public static void step(Particle particle) {
            switch (particle.state) {
                case 0:
                    particle.waitTick++;
                    if (particle.waitTick > particle.waitLimit) {
                        particle.state = 1;
                    }
                    break;
                case 1:
                    particle.y += 2;
                    particle.tick++;
                    if (particle.tick > particle.frameLimit) {
                        particle.tick = 0;
                        particle.frameIndex++;
                        // frameIndex is left equal to frameCount; paint draws only particles in
                        // state 1, so this index is never used to read frames.
                        if (particle.frameIndex >= particle.frameCount) {
                            particle.owner().finished++;
                            particle.state = 2;
                        }
                    }
                    break;
            }
        }

        private HealEffect owner() {
            return HealEffect.this;
        }
    }

    public FloatingAngel angel;
    public boolean ended;
    /**
     * Counts the particles that have played all their frames; stage 3 ends the effect once this
     * reaches particleCount.
     */
    public int finished;
    public int healAmount;
    public int maxX;
    public int maxY;
    public int minX;
    public int minY;
    public Particle[] particles;
    public int particleCount;
    public BattleRoleConnect role;
    public byte state;
    public int sortY;

    /**
     * Form without a target: role stays null and healAmount 0, so completion changes no HP.
     */
    public HealEffect(ArchiveReader loader, int px, int py, int sparkleType, int sparkleTone, int glowStrength) {
        // Particle spawn box: 11 pixels either side of px, and from 3 above to 20 below py.
        minX = px - 11;
        maxX = px + 11;
        minY = py - 3;
        maxY = py + 20;

        // Six frames loaded with the prefix lixing and tinted with the given arguments; all
        // particles share this one array.
        GameImage[] sparkleFrames = new GameImage[6];
        for (int i = 0; i < sparkleFrames.length; i++) {
            sparkleFrames[i] = TextUtil.loadImageFormatted("lixing", i, ".png", loader);
            sparkleFrames[i] = ColorFilter.tint(sparkleFrames[i], 0, sparkleType, sparkleTone, glowStrength);
        }

        int pCount = 8;
        particleCount = pCount;
        particles = new Particle[pCount];
        for (int i = 0; i < particleCount; i++) {
            particles[i] = new Particle(sparkleFrames);
        }

        // The angel's centre sits 17 pixels above the given point.
        angel = new FloatingAngel(loader, px, py - 17);
        SoundManager.loadSound("/res/music/up.wav", "up");
    }

    /**
     * Same setup as the other constructor, plus the role and amount that run applies in stage 3.
     */
    public HealEffect(ArchiveReader loader, int px, int py, int sparkleType, int sparkleTone,
                      int glowStrength, BattleRoleConnect target, int amount) {
        role = target;
        healAmount = amount;
        minX = px - 11;
        maxX = px + 11;
        minY = py - 3;
        maxY = py + 20;

        GameImage[] sparkleFrames = new GameImage[6];
        for (int i = 0; i < sparkleFrames.length; i++) {
            sparkleFrames[i] = TextUtil.loadImageFormatted("lixing", i, ".png", loader);
            sparkleFrames[i] = ColorFilter.tint(sparkleFrames[i], 0, sparkleType, sparkleTone, glowStrength);
        }

        int pCount = 8;
        particleCount = pCount;
        particles = new Particle[pCount];
        for (int i = 0; i < particleCount; i++) {
            particles[i] = new Particle(sparkleFrames);
        }

        angel = new FloatingAngel(loader, px, py - 17);
        SoundManager.loadSound("/res/music/up.wav", "up");
    }

    public void addEffect(byte effect) {
    }

    public int getCenterX() {
        return 0;
    }

    public int getCenterY() {
        return 0;
    }

    public byte getFrame() {
        return this.state;
    }

    public int getHeight() {
        return 0;
    }

    public int getSortY() {
        return this.sortY;
    }

    public byte getType() {
        return 0;
    }

    public int getWidth() {
        return 0;
    }

    public int getX() {
        return 0;
    }

    public int getY() {
        return 0;
    }

    public boolean isEnd() {
        return this.ended;
    }

    public void paint(BitmapGraphics g, int offsetX, int offsetY) {
        byte current = this.state;
        // Particles are drawn only in stages 1 and 2, and only while they are falling; the angel
        // is drawn in every stage.
        if (current == 1 || current == 2) {
            for (int i = 0; i < this.particleCount; ++i) {
                Particle particle = this.particles[i];
                if (particle.state == 1) {
                    GameImage image = particle.frames[particle.frameIndex];
                    int px = particle.x;
                    int py = particle.y;
                    g.drawImageAnchored(image, px - offsetX, py - offsetY, 3);
                }
            }
        }

        FloatingAngel floating = this.angel;
        GameImage angelImage = floating.frames[floating.frameIndex];
        int ax = floating.x - offsetX;
        int ay = floating.y - offsetY;
        g.drawImageAnchored(angelImage, ax, ay, 3);
    }

    public void reset() {
    }

    public void run() {
        byte current = this.state;

        if (current != 0) {
            if (current != 1) {
                if (current != 2) {
                    // ended keeps the heal from being applied twice. Particles get 11 steps in
                    // stage 1 and 13 in stage 2, and the slowest needs 23 (11 waiting with
                    // waitLimit 10, then 12 to play frames 0 to 5), so all have finished by stage
                    // 3.
                    if (current == 3 && !this.ended && this.finished >= this.particleCount) {
                        this.ended = true;
                        BattleRoleConnect target = this.role;
                        if (target != null) {
                            target.setHp(target.getHp() + this.healAmount);
                        }
                    }
                } else {
                    FloatingAngel.advance(this.angel);

                    for (int i = 0; i < this.particleCount; ++i) {
                        Particle.step(this.particles[i]);
                    }

                    if (this.angel.phase == 3) {
                        this.state = 3;
                    }
                }
            } else {
                FloatingAngel.advance(this.angel);

                for (int i = 0; i < this.particleCount; ++i) {
                    Particle.step(this.particles[i]);
                }

                if (this.angel.phase == 2) {
                    this.state = 2;
                }
            }
        } else {
            // The sound plays on the call where the angel ends its first spiral; particles start
            // stepping on the next call.
            FloatingAngel.advance(this.angel);
            if (this.angel.phase == 1) {
                SoundManager.playSound("up", 1);
                this.state = 1;
            }
        }
    }

    public void setAddEffect(byte effect) {
    }

    public void setAnchor(int anchor) {
    }

    public void setAngle(int angle) {
    }

    public void setFrame(byte frame) {
    }

    public void setRoleDirect(byte direct) {
    }

    public void setSortY(int sortY) {
        this.sortY = sortY;
    }

    public void setSpeed(int speed) {
    }

    public void setTurn(byte turn) {
    }

    public void setX(int x) {
    }

    public void setY(int y) {
    }
}
