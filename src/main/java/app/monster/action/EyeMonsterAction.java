/*
 * Animates a two-frame monster sprite with an overlay image and a shadow, moving along a short
 * per-type path of offsets. Callers drive it through ActionCon, calling run once per tick and
 * paint to draw the current state. The constructor loads the images, picks the path row from
 * actionType and starts eyeIndex at a random frame. run advances eyeIndex every 14 ticks and
 * pathIndex every 3 ticks, and paint reads both to pick the frame, the offsets and the shadow
 * frame.
 */
package app.monster.action;

import dalteTec.actionf.ActionCon;

import app3.MathUtils;
import app.monster.MonsterView;
import app.ui2.ArchiveReader;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

public class EyeMonsterAction implements ActionCon {
    public int actionType;
    public byte[][] bodyOffsets;
    /**
     * Per-frame {x, y} shared by the frame and eyeImage, so frame 1 shifts both by (2, -1);
     * bodyOffsets adds a further per-frame offset to eyeImage alone.
     */
    public byte[][] eyeOffsets;
    /**
     * Path rows of {x, y}; pathIndex walks them and wraps at their length, so a one-row table
     * keeps the sprite still.
     */
    public short[][] offsets;
    public GameImage[] frames;
    public GameImage eyeImage;
    public byte pathIndex;
    public byte eyeIndex;
    public byte blinkTick;
    public byte subTick;
    public int[] params;
    public ShadowEffect shadowEffect;

    /**
     * params2[0] chooses the image set in loadImages, so params2 needs at least one element.
     */
    public EyeMonsterAction(int type, int[] params2) {
        this.params = params2;
        this.actionType = type;
        switch (this.actionType) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 19:
            case 21:
            case 23:
            case 25:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 34:
            case 36:
                this.loadImages(null);
                break;
            case 9:
                this.loadImages(null);
                break;
        }

        // Runs for every actionType, so frames and eyeImage are loaded whatever the switch above
        // matched.
        this.loadImages(null);
        this.shadowEffect = new ShadowEffect();
        this.shadowEffect.frameIndex = 1;

        // Row 1 drifts through 8 steps to (-9, -9) and row 3 through 7 steps to (28, 18); rows 0
        // and 2 are a single (0, 0).
        short[][][] offsetsTable = new short[][][]{{{0, 0}}, {{-3, -6}, {-5, -6}, {-7, -8}, {-7, -8}, {-9, -9}, {-9, -9}, {-9, -9}, {-9, -9}}, {{0, 0}}, {{0, 0}, {0, 0}, {10, 8}, {10, 8}, {28, 18}, {28, 18}, {28, 18}}};
        byte[][] bodyOffsetValues = new byte[][]{{10, 11}, {8, 11}};
        byte[][] eyeOffsetValues = new byte[][]{{0, 0}, {2, -1}};
        // Types 19, 21 and 25 take rows 3, 1 and 2; every other type takes the still row 0.
        switch (this.actionType) {
            case 19:
                this.offsets = offsetsTable[3];
                break;
            case 21:
                this.offsets = offsetsTable[1];
                break;
            case 25:
                this.offsets = offsetsTable[2];
                break;
            default:
                this.offsets = offsetsTable[0];
        }

        this.bodyOffsets = bodyOffsetValues;
        this.eyeOffsets = eyeOffsetValues;
        // The start frame comes from randomInRange with bounds 0 and 1, the last valid index into
        // both per-frame tables.
        this.eyeIndex = (byte) MathUtils.randomInRange(0, eyeOffsetValues.length - 1);
    }

    public boolean YinSmall() {
        return this.eyeIndex == 1;
    }

    /**
     * The argument is replaced before use, so callers pass null. params[0] 12, 13, 14 map to base
     * entries 20, 10, 30, and any other value maps to 0. The integer sum is formed before the
     * string join, so 13 loads "10.png" and "11.png".
     */
    public final void loadImages(ArchiveReader archive) {
        archive = MonsterView.imageCache.loadImage("/res/source/monsteraction18.img");
        byte baseIndex = 0;

        switch (this.params[0]) {
            case 12:
                baseIndex = 20;
                break;
            case 13:
                baseIndex = 10;
                break;
            case 14:
                baseIndex = 30;
        }

        this.frames = new GameImage[2];

        for (int i = 0; i < this.frames.length; ++i) {
            this.frames[i] = archive.getEntry(baseIndex + i + ".png");
        }

        this.eyeImage = archive.getEntry("eye.png");
    }

    /**
     * Draw order is frame, eyeImage, then shadow, so later layers cover earlier ones. The shadow
     * follows only the path offset: x is half of frame 0's width minus 3, and y is fixed 38 below
     * dy.
     */
    public void paint(BitmapGraphics g, int dx, int dy) {
        g.drawImageAnchored(this.frames[this.eyeIndex], dx + this.offsets[this.pathIndex][0] + this.eyeOffsets[this.eyeIndex][0], dy + this.offsets[this.pathIndex][1] + this.eyeOffsets[this.eyeIndex][1], 20);
        g.drawImageAnchored(this.eyeImage, dx + this.offsets[this.pathIndex][0] + this.bodyOffsets[this.eyeIndex][0] + this.eyeOffsets[this.eyeIndex][0], dy + this.offsets[this.pathIndex][1] + this.bodyOffsets[this.eyeIndex][1] + this.eyeOffsets[this.eyeIndex][1], 20);
        int small = this.eyeIndex == 1 ? 1 : 0;
        if (small != 0) {
            this.shadowEffect.frameIndex = 1;
        } else {
            this.shadowEffect.frameIndex = 0;
        }

        g.drawImageAnchored(this.shadowEffect.frames[this.shadowEffect.frameIndex], dx + this.offsets[this.pathIndex][0] + this.frames[0].width / 2 - 3, dy + this.offsets[this.pathIndex][1] + 38, 3);
    }

    public void reset() {
        this.blinkTick = 0;
        this.subTick = 0;
        this.pathIndex = 0;
    }

    /**
     * With path row 1 (8 steps) the path loops every 24 calls, while the frame flips every 14.
     */
    public void run() {
        ++this.blinkTick;
        if (this.blinkTick >= 14) {
            this.blinkTick = 0;
            ++this.eyeIndex;
            if (this.eyeIndex >= 2) {
                this.eyeIndex = 0;
            }
        }

        this.shadowEffect.run();
        ++this.subTick;
        if (this.subTick >= 3) {
            this.subTick = 0;
            ++this.pathIndex;
            if (this.pathIndex >= this.offsets.length) {
                this.pathIndex = 0;
            }
        }

    }

    public int getHeight() {
        return 38;
    }

    public int getWidth() {
        return 16;
    }
}
