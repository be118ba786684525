/*
 * Plays a frame animation at a position given through setX and setY, with a sound on one frame.
 * run advances the animation each tick until it finishes, paint draws the current frame until
 * then, and isEnd and getFrame report the animation's own state.
 */
package app.effect;

import battle.RunConnect;
import battle.ShowConnect;
import battle.effect.EffectConnect;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.ui2.ArchiveReader;
import app.sound.SoundManager;

public class SoilEffect implements EffectConnect, ShowConnect, RunConnect {

    public FrameAnimation animation;
    public int sortY;
    public boolean soundPlayed;
    public int x;
    public int y;

    public SoilEffect(ArchiveReader loader) {
        // The animation is built from soiln with the arguments 24 and 3; the sound is loaded here
        // so run can play it by key.
        this.animation = new FrameAnimation(loader, "soiln", 24, 3);
        SoundManager.loadSound("/res/music/soil.wav", "soil");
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
        return this.animation.frame;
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
        return this.animation.finished;
    }

    public void paint(BitmapGraphics g, int offsetX, int offsetY) {
        FrameAnimation anim = this.animation;
        // Nothing is drawn once the animation has finished, so the effect disappears even if the
        // caller keeps painting it.
        if (!anim.finished) {
            GameImage image = anim.frames[anim.frame];
            int drawX = this.x;
            int drawY = this.y;
            g.drawImageAnchored(image, drawX - offsetX, drawY - offsetY, 33);
        }

    }

    public void reset() {
    }

    public void run() {
        FrameAnimation anim = this.animation;
        if (!anim.finished) {
            anim.nextFrame();
            // soundPlayed limits the sound to one play even if frame 21 is seen on several ticks.
            if (this.animation.frame == 21 && !this.soundPlayed) {
                this.soundPlayed = true;
                SoundManager.playSound("soil", 1);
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
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }
}
