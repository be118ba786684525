/*
 * Plays a burst of soil debris at a fixed point: the constructor scatters 100 pieces above the
 * given spot, run first reveals them a few per tick and then throws them all at once with a simple
 * gravity step, and paint draws the visible ones. Each piece's frame field serves as its state: 0
 * hidden, 1 shown at rest, 2 flying, 3 done and no longer drawn. The effect ends once every piece
 * has reached state 3.
 */
package app.effect;

import app3.MathUtils;
import battle.RunConnect;
import battle.ShowConnect;
import battle.effect.EffectConnect;
import app.util.TextUtil;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.ui2.ArchiveReader;
import app.sound.SoundManager;

public class DebuffEffect implements EffectConnect, ShowConnect, RunConnect {

     public class Debris {
        public GameImage image;
        public int x;
        public int y;
        public byte frame;
        public byte vx;
        public byte vy;

        public Debris(GameImage image, int startX, int startY) {
            this.image = image;
            x = startX;
            y = startY;
            // Horizontal speed is 0 to 2 in either direction, and vertical speed starts upward at
            // 3 to 6, both per tick.
            vx = (byte) MathUtils.randomInRange(0, 2);
            if (MathUtils.randomInRange(0, 1) == 0) {
                vx = (byte) (vx * -1);
            }
            vy = (byte) (-MathUtils.randomInRange(3, 6));
        }
    }

    public byte phase;
    public boolean finished;
    public int spawnCount;
    public int doneCount;
    public boolean soundPlayed;

    public int dropsPerTick = 3;
     public GameImage[] frames = new GameImage[5];
     public int sortY;

    /**
     * Sizes the drops array at construction; every loop bounds itself by dropCount, so it must
     * keep matching drops.length.
     */
    public int dropCount = 100;
    public Debris[] drops;

    public DebuffEffect(ArchiveReader loader, int x, int y) {


        // Loads five images with the prefix soil and indexes 0 to 4; each piece picks one of them
        // at random.
        for (int i = 0; i < frames.length; i++) {
            frames[i] = TextUtil.loadImageFormatted("soil", i, ".png", loader);
        }
        sortY = y;
        drops = new Debris[dropCount];

        for (int i = 0; i < drops.length; i++) {
            int randomY = MathUtils.randomInRange(y - 50, y);
            drops[i] = new Debris(
                    frames[MathUtils.randomInRange(0, 4)],
                    MathUtils.randomInRange(x - 10, x + 10), randomY);
        }

        // Sort drops by descending y.
        for (int outer = 0; outer < dropCount; outer++) {
            // Each outer pass swaps larger y values into position outer, so paint draws the lowest
            // pieces first and higher ones over them.
            int backIdx = dropCount;
            while (--backIdx > outer) {
                if (drops[backIdx].y > drops[outer].y) {
                    Debris temp = drops[backIdx];
                    drops[backIdx] = drops[outer];
                    drops[outer] = temp;
                }
            }
        }
        SoundManager.loadSound("/res/music/debuff.wav", "debuff");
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
        return this.finished;
    }

    public void paint(BitmapGraphics g, int offsetX, int offsetY) {
        for (int i = 0; i < this.dropCount; ++i) {
            Debris drop = this.drops[i];
            if (drop.frame == 1 || drop.frame == 2) {
                GameImage image = drop.image;
                int drawX = drop.x;
                int drawY = drop.y;
                g.drawImageAnchored(image, drawX - offsetX, drawY - offsetY, 3);
            }
        }

    }

    public void reset() {
    }

    public void run() {
        byte current = this.phase;
        if (current == 0) {
            if (!this.soundPlayed) {
                this.soundPlayed = true;
                SoundManager.playSound("debuff", 1);
            }

            int spawned = 0;

            // Reveals up to dropsPerTick pieces per call; with 100 pieces and 3 per call, call 34
            // reveals the last piece, finds none left, switches every piece to flying and enters
            // phase 1 within the same call.
            while (spawned < this.dropsPerTick) {
                int next = this.spawnCount;
                if (next < this.dropCount) {
                    this.drops[next].frame = 1;
                    this.spawnCount = next + 1;
                    ++spawned;
                } else {
                    for (int i = 0; i < this.dropCount; ++i) {
                        this.drops[i].frame = 2;
                    }

                    this.phase = 1;
                    return;
                }
            }

        } else {
            if (current == 1) {
                for (int i = 0; i < this.dropCount; ++i) {
                    Debris drop = this.drops[i];
                    if (drop.frame == 2) {
                        // vy grows by one after each move, and a piece is done once vy passes 8; a
                        // piece starting at -3 finishes after 12 ticks and one at -6 after 15, so
                        // phase 1 lasts at most 15 ticks.
                        drop.x += drop.vx;
                        drop.y += drop.vy;
                        ++drop.vy;
                        if (drop.vy > 8) {
                            ++this.doneCount;
                            drop.frame = 3;
                        }
                    }
                }

                // doneCount rises only when a piece leaves state 2, so each piece is counted once.
                if (this.doneCount >= this.dropCount) {
                    this.finished = true;
                }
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
    }

    public void setSpeed(int speed) {
    }

    public void setTurn(byte turn) {
    }

    /**
     * Position is fixed at construction, so setX and setY have no effect here.
     */
    public void setX(int x) {
    }

    public void setY(int y) {
    }
}
