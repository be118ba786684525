/*
 * Draws and animates one arrow sprite for the battle effects; the caller places it with setX, setY
 * and setTurn, and the battle loop calls run and paint each tick. Extras are attached beforehand:
 * initTrail adds a trail animation, and addEffect(1) builds the two hit animations, which become
 * active once setAddEffect(1) sets effectType. The launch sound plays on the first paint and the
 * hit sound on the first run after effectType becomes 1.
 */
package app.effect;

import battle.RunConnect;
import battle.ShowConnect;
import battle.effect.EffectConnect;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.ui2.ArchiveReader;
import app.sound.SoundManager;
import game.GameCanvas;

/**
 * Flying arrow.
 *
 * <br><b>EffectType</b>: 0 plain, 1 hit with glow sparks
 */

public class ArrowEffect implements EffectConnect, ShowConnect, RunConnect {
    /**
     * 0 draws the image directly; any other value is passed as the transform to GameCanvas.flipper
     * in paint.
     */
    public byte direction;
    public byte effectType;
    public GameImage image;
    public ArchiveReader loader;
    public Animation trail;
    public int x;
    public int y;
    public byte frameTick;
    public int height;
    public Animation hitSpark;
    public Animation hitGlow;
    /**
     * Guard so the launch sound plays only once, on the first paint call.
     */
    public boolean launchSoundPlayed;

    public boolean hitSoundPlayed;
    public int sortY;

    public int width;

    /**
     * Width and height come from the arrow image so getWidth and getHeight describe the sprite;
     * both sounds are loaded here so paint and run can play them by key.
     */
    public ArrowEffect(ArchiveReader loader, byte direction) {
        this.loader = loader;
        this.direction = direction;
        GameImage arrow = loader.getEntry("arrow.png");
        this.image = arrow;
        this.width = arrow.width;
        this.height = this.image.height;
        SoundManager.loadSound("/res/music/arrow.wav", "arrow");
        SoundManager.loadSound("/res/music/hit.wav", "hit");
    }

    public void initTrail(ArchiveReader loader) {
        this.trailShown = true;
        this.trail = new Animation(loader, "a", 4, 1);
    }

    public boolean trailShown;

    /**
     * Must run with value 1 before setAddEffect(1), because paint, run and isEnd dereference
     * hitSpark and hitGlow whenever effectType is 1; other values build nothing.
     */
    public void addEffect(byte effect) {
        if (effect == 1) {
            this.hitSpark = new Animation(this.loader, "jianguang", 2, 1);
            this.hitGlow = new Animation(this.loader, "daoguang", 3, 1);
        }
    }

    public int getCenterX() {
        return this.x;
    }

    public int getCenterY() {
        return this.y;
    }

    public byte getFrame() {
        return 0;
    }

    public int getHeight() {
        return this.height;
    }

    public byte getType() {
        return 0;
    }

    public int getSortY() {
        return this.sortY;
    }

    public int getWidth() {
        return this.width;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    /**
     * With effectType 0 this never returns true, so a plain arrow stays alive until the caller
     * removes it.
     */
    public boolean isEnd() {
        if (this.effectType != 1) {
            return false;
        }
        return this.hitGlow.ended;
    }

    public void paint(BitmapGraphics g, int offsetX, int offsetY) {
        if (!this.launchSoundPlayed) {
            this.launchSoundPlayed = true;
            SoundManager.playSound("arrow", 1);
        }

        byte turn = this.direction;
        if (turn == 0) {
            GameImage arrow = this.image;
            g.drawImageAnchored(arrow, this.x - offsetX, this.y - offsetY, 20);
            if (this.effectType == 1) {
                // Unturned arrows place the hit animations and trail at fixed offsets of 28 to 29
                // right and 13 to 15 down from the arrow, while turned arrows use offsets of 1 or
                // 2 with drawAligned.
                this.hitSpark.drawAnchored(g, this.x + 29 - offsetX, this.y + 13 - offsetY, 3);
                this.hitGlow.drawAnchored(g, this.x + 28 - offsetX, this.y + 15 - offsetY, 3);
            }

            if (this.trailShown) {
                this.trail.drawAnchored(g, this.x + 29 - offsetX, this.y + 13 - offsetY, 3);
            }
        } else {
            GameCanvas.flipper.drawImage(g, this.image, this.x - offsetX, this.y - offsetY, turn);
            if (this.effectType == 1) {
                this.hitSpark.drawAligned(g, this.x + 1 - offsetX, this.y + 1 - offsetY, 3, 4);
                this.hitGlow.drawAligned(g, this.x + 2 - offsetX, this.y + 1 - offsetY, 3, 4);
            }

            if (this.trailShown) {
                this.trail.drawAligned(g, this.x + 1 - offsetX, this.y + 1 - offsetY, 3, 4);
            }
        }

    }

    public void reset() {
    }

    public void run() {
        if (this.effectType == 1) {
            if (!this.hitSoundPlayed) {
                this.hitSoundPlayed = true;
                SoundManager.playSound("hit", 1);
            }

            this.hitSpark.run();
            this.hitGlow.run();
        }

        // frameTick counts 1 to 5 and then resets, advancing frameIndex, which wraps after 3; for
        // example 5 run calls move frameIndex from 0 to 1 and 20 calls bring it back to 0.
        byte tick = this.frameTick;
        if (tick < 5) {
            this.frameTick = (byte)(tick + 1);
            if (this.frameTick >= 5) {
                this.frameTick = 0;
                ++this.frameIndex;
                if (this.frameIndex >= 4) {
                    this.frameIndex = 0;
                }
            }
        }

    }

    public void setAddEffect(byte effect) {
        this.effectType = effect;
    }

    public void setAnchor(int anchor) {
    }

    public void setAngle(int angle) {
    }

    public byte frameIndex;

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
        this.direction = turn;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }
}
