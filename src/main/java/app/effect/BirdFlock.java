/*
 * Draws four birds circling a battle role; run moves each bird one step along its path and picks
 * its frame, and paint anchors the flock to the role's current position plus a fixed offset. The
 * effect never ends by itself.
 */
package app.effect;

import battle.RunConnect;
import battle.ShowConnect;
import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.ui2.ArchiveReader;
import math.trig.Trig;

public class BirdFlock implements EffectConnect, ShowConnect, RunConnect {

    /**
     * Per-bird state: an angle in degrees, the frame chosen from it, and the offsets dx and dy
     * that run computes from it.
     */
    public class Bird {
        public int angle;
        public byte frameIndex;
        public int dx;
        public int dy;

        public Bird() {
        }
    }

    public int offsetX;
    public int offsetY;
    public Bird[] birds;
    public GameImage[] frames;
    public BattleRoleConnect target;
    public int x;
    public int y;

    /**
     * Birds start at angles 90, 180, 270 and 360, a quarter turn apart; until the first run their
     * offsets are zero, so all four draw at the same spot.
     */
    public BirdFlock(ArchiveReader loader, BattleRoleConnect target, int x, int y) {
        this.target = target;
        offsetX = x;
        offsetY = y;

        frames = new GameImage[2];
        frames[0] = loader.getEntry("xiaoniao0.png");
        frames[1] = loader.getEntry("xiaoniao1.png");

        birds = new Bird[4];
        for (int i = 0; i < birds.length; i++) {
            birds[i] = new Bird();
            birds[i].angle = (i + 1) * 90;
        }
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
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    public int getSortY() {
        return 0;
    }

    public byte getType() {
        return 0;
    }

    public int getWidth() {
        return 0;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public boolean isEnd() {
        return false;
    }

    public void paint(BitmapGraphics g, int cameraX, int cameraY) {
        // Recomputed on each paint from the target, so values given to setX and setY last only
        // until the next paint.
        x = target.getX() + offsetX;
        y = target.getY() + offsetY;

        for (int i = 0; i < birds.length; i++) {
            Bird bird = birds[i];
            g.drawImageAnchored(this.frames[bird.frameIndex],
                x + bird.dx - cameraX,
                y + bird.dy - cameraY,
                3);
        }
    }

    public void reset() {
    }

    public void run() {
        for (int i = 0; i < birds.length; i++) {
            Bird bird = birds[i];
            // The angle drops 10 per tick and jumps from below 0 to 360, for example 10, 0, then
            // 360. Angles below 180 use frame 0 and the rest frame 1, so a bird's image changes
            // twice per lap.
            bird.angle -= 10;
            if (bird.angle < 0) {
                bird.angle = 360;
            }
            if (bird.angle < 180) {
                bird.frameIndex = 0;
            } else {
                bird.frameIndex = 1;
            }
            // The horizontal offset passes 20 and the vertical offset 10 as the scale to Trig.
            bird.dx = Trig.cosScaled(bird.angle, 20);
            bird.dy = Trig.sinScaled(bird.angle, 10);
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
