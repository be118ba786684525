/*
 * Bursts ten small sprites from around a point; each moves with a random velocity and falls under
 * a constant pull. All balls share one set of five loaded images. setX and setY scatter the balls,
 * run moves them and counts those that stop, and paint draws the survivors. The effect reports
 * ended once every ball has stopped. Most interface methods here return 0 or do nothing.
 */
package app.effect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import app3.MathUtils;
import battle.RunConnect;
import battle.ShowConnect;
import battle.effect.EffectConnect;

public class BallEffect implements EffectConnect, ShowConnect, RunConnect {
    public Ball[] balls;
    /**
     * Fixed at 10 by the constructor, and used as the loop bound everywhere instead of
     * balls.length.
     */
    public int ballCount;
    /**
     * Each ball adds to this once, at the moment its alive flag is cleared. Nothing resets it, so
     * the effect runs only once.
     */
    public int doneCount;
    public int sortY;
    public boolean ended;

    public BallEffect(ArchiveReader loader) {
        int i;
        GameImage[] frames = new GameImage[5];
        for (i = 0; i < 5; i++) {
            frames[i] = TextUtil.loadImageFormatted("ball", i, ".png", loader);
        }
        this.ballCount = 10;
        this.balls = new Ball[this.ballCount];
        // Every ball holds the same frames array, so the images are loaded a single time.
        for (i = 0; i < this.ballCount; i++) {
            this.balls[i] = new Ball(frames);
        }
    }

    public void addEffect(byte add_effect) {
    }

    public int getCenterX() {
        return 0;
    }

    public int getCenterY() {
        return 0;
    }

    public byte getFrame() {
        return (byte) 0;
    }

    public int getHeight() {
        return 0;
    }

    public int getSortY() {
        return this.sortY;
    }

    public byte getType() {
        return (byte) 0;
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

    /**
     * Does nothing, so stopped balls are never revived.
     */
    public void reset() {
    }

    public void paint(BitmapGraphics g, int cam_x, int cam_y) {
        for (int i = 0; i < this.ballCount; i++) {
            Ball b = this.balls[i];
            if (b.alive) {
                // Anchor 3 is used, so each ball's position marks where its image is placed,
                // shifted by the camera.
                g.drawImageAnchored(b.frames[b.frame], b.posX - cam_x, b.posY - cam_y, 3);
            }
        }
    }

    public void run() {
        for (int i = 0; i < this.ballCount; i++) {
            Ball b = this.balls[i];
            if (b.alive) {
                b.posX += b.velocityX;
                b.posY += b.velocityY;
                // Gravity of 1 per tick. A ball starting with velocityY 3 reaches 9 on its sixth
                // tick and is stopped by the check below.
                b.velocityY++;
                if (b.velocityY > 8) {
                    this.doneCount++;
                    b.alive = false;
                } else {
                    // A ball can also stop through its frames: at frameDelay 4 the frame reaches 3
                    // on the twelfth tick, wraps to 0 and the ball stops.
                    b.frameTick++;
                    if (b.frameTick >= b.frameDelay) {
                        b.frameTick = 0;
                        b.frame++;
                        if (b.frame > 2) {
                            b.frame = (byte) 0;
                            this.doneCount++;
                            b.alive = false;
                        }
                    }
                }
            }
        }
        // Ended once all ten balls have stopped, by either route.
        if (this.doneCount >= this.ballCount) {
            this.ended = true;
        }
    }

    public void setFrame(byte frame) {
    }

    public void setSortY(int sortY) {
        this.sortY = sortY;
    }

    public void setTurn(byte turn) {
    }

    /**
     * Each ball gets its own random x within 13 of the given point. Until this is called, balls
     * start at 0.
     */
    public void setX(int x) {
        for (int i = 0; i < this.ballCount; i++) {
            this.balls[i].posX = MathUtils.randomInRange(x - 13, x + 13);
        }
    }

    /**
     * Scatters y the same way, independently of x.
     */
    public void setY(int y) {
        for (int i = 0; i < this.ballCount; i++) {
            this.balls[i].posY = MathUtils.randomInRange(y - 13, y + 13);
        }
    }

    public void setAngle(int angle) {
    }

    public void setAnchor(int anchor) {
    }

    public void setSpeed(int speed) {
    }

    public void setRoleDirect(byte direct) {
    }

    public void setAddEffect(byte add_effect) {
    }

    public class Ball {
        public int posX;
        public int posY;
        public byte frame;
        public GameImage[] frames;
        public int velocityX;
        public int velocityY;
        /**
         * Ticks each frame is shown before frameTick rolls it over.
         */
        public int frameDelay = 4;
        public int frameTick;
        public boolean alive = true;

        public Ball(GameImage[] frames) {
            this.frames = frames;
            // Velocity is drawn once, at construction, for both axes.
            this.velocityY = MathUtils.randomInRange(-3, 3);
            this.velocityX = MathUtils.randomInRange(-3, 3);
        }
    }
}
