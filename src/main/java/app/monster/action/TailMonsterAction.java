/*
 * Animates a monster built from a head, two overlay images and, for type 19, a six-frame sequence,
 * with a shadow, driven by ActionCon run and paint calls. The constructor loads every image from
 * params[0]-based entries, chooses a path row from actionType and starts frameIndex at random. run
 * advances three separate clocks: frameIndex every 6 calls, pathIndex every 3 calls, and
 * frameIndexD in bursts separated by 30-call pauses. paint draws type 19 without path offsets and
 * with the sequence frame. All other types draw imageC twice around the head and imageB.
 */
package app.monster.action;

import dalteTec.actionf.ActionCon;

import app3.MathUtils;
import app.monster.MonsterView;
import app.ui2.ArchiveReader;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;

public class TailMonsterAction implements ActionCon {
    public int actionType;
    public byte[][] offsetsB;
    public byte[][] offsetsC;
    /**
     * Path rows walked by pathIndex. Type 19 takes row 3, but paint ignores the path for that
     * type, while run still steps pathIndex.
     */
    public short[][] offsets;
    public GameImage imageC;
    public GameImage headImage;
    public GameImage[] frames;
    public GameImage imageB;
    public byte frameIndex;
    public byte pathIndex;
    public byte frameIndexD;
    public byte tickA;
    public byte tickB;
    public byte restTicks;
    /**
     * While above 0, run counts this down and holds frameIndexD still.
     */
    public int pauseTicks;
    public int[] params;
    public ShadowEffect shadowEffect;
    /**
     * Two sets of per-frame {x, y}: set 1 places the first imageC draw, and set 0 places the
     * second one and, for type 19, the sequence frame.
     */
    public byte[][][] blinkOffsets;

    /**
     * params2[0] 24, 25, 26 map to base entries 20, 10, 30 for the head, imageB and imageC, and
     * any other value maps to 0.
     */
    public TailMonsterAction(int type, int[] params2) {
        this.actionType = type;
        this.params = params2;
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

        this.loadImages(null);
        ArchiveReader archiveB = MonsterView.imageCache.loadImage("/res/source/monsteraction333.img");

        byte baseIndex = 0;
        switch (this.params[0]) {
            case 24:
                baseIndex = 20;
                break;
            case 25:
                baseIndex = 10;
                break;
            case 26:
                baseIndex = 30;
        }

        this.imageB = TextUtil.loadImage(baseIndex, ".png", archiveB);
        ArchiveReader archiveC = MonsterView.imageCache.loadImage("/res/source/monsteraction227.img");
        baseIndex = 0;
        switch (this.params[0]) {
            case 24:
                baseIndex = 20;
                break;
            case 25:
                baseIndex = 10;
                break;
            case 26:
                baseIndex = 30;
        }

        this.imageC = TextUtil.loadImage(baseIndex, ".png", archiveC);
        ArchiveReader frameArchive = MonsterView.imageCache.loadImage("/res/source/monsteraction227.img");

        // Sequence frames start at 100, or at 300, 200, 400 for params[0] 24, 25, 26, e.g. 25
        // loads "200.png" to "205.png".
        int frameBase = 100;
        switch (this.params[0]) {
            case 24:
                frameBase = 300;
                break;
            case 25:
                frameBase = 200;
                break;
            case 26:
                frameBase = 400;
        }

        // Only type 19 loads the sequence, matching the only paint branch that draws it.
        if (this.actionType == 19) {
            if (this.frames == null) {
                this.frames = new GameImage[6];
            }

            for (int i = 0; i < this.frames.length; ++i) {
                this.frames[i] = frameArchive.getEntry(frameBase + i + ".png");
            }
        }

        this.shadowEffect = new ShadowEffect();
        this.shadowEffect.frameIndex = 0;
        // Row 0 has two (0, 0) steps, row 1 eight steps to (-9, -9), row 2 one step, and row 3
        // seven steps to (28, 25).
        short[][][] offsetsTable = new short[][][]{{{0, 0}, {0, 0}}, {{-3, -6}, {-5, -6}, {-7, -8}, {-7, -8}, {-9, -9}, {-9, -9}, {-9, -9}, {-9, -9}}, {{0, 0}}, {{0, 0}, {0, 0}, {10, 8}, {10, 8}, {28, 18}, {28, 25}, {28, 25}}};
        byte[][] offsetsBValues = new byte[][]{{1, -11}, {1, -12}};
        byte[][] offsetsCValues = new byte[][]{{-4, 0}, {-4, 0}};
        byte[][][] blinkOffsetValues = new byte[][][]{{{-5, 8}, {-5, 7}}, {{17, 4}, {17, 3}}};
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

        this.offsetsB = offsetsBValues;
        this.offsetsC = offsetsCValues;
        this.blinkOffsets = blinkOffsetValues;
        // The start frame comes from randomInRange with bounds 0 and 1, the last index of the
        // per-frame tables.
        this.frameIndex = (byte) MathUtils.randomInRange(0, offsetsBValues.length - 1);
    }

    public boolean YinSmall() {
        return this.frameIndex == 1;
    }

    /**
     * The argument is replaced before use, so callers pass null; the head is entry 20, 10 or 30
     * for params[0] 24, 25 or 26, and 0 otherwise.
     */
    public final void loadImages(ArchiveReader archive) {
        archive = MonsterView.imageCache.loadImage("/res/source/monsteraction111.img");
        byte baseIndex = 0;

        switch (this.params[0]) {
            case 24:
                baseIndex = 20;
                break;
            case 25:
                baseIndex = 10;
                break;
            case 26:
                baseIndex = 30;
        }

        this.headImage = TextUtil.loadImage(baseIndex, ".png", archive);
    }

    /**
     * Later draws cover earlier ones: imageC at blinkOffsets[1], then the head, then imageB, then
     * imageC again at blinkOffsets[0]. Every layer adds offsetsC for the current frame.
     */
    public void paint(BitmapGraphics g, int dx, int dy) {
        if (this.actionType != 19) {
            g.drawImageAnchored(this.imageC, dx + this.offsets[this.pathIndex][0] + this.offsetsC[this.frameIndex][0] + this.blinkOffsets[1][this.frameIndex][0], dy + this.offsets[this.pathIndex][1] + this.offsetsC[this.frameIndex][1] + this.blinkOffsets[1][this.frameIndex][1], 20);
            g.drawImageAnchored(this.headImage, dx + this.offsets[this.pathIndex][0] + this.offsetsC[this.frameIndex][0], dy + this.offsets[this.pathIndex][1] + this.offsetsC[this.frameIndex][1] + this.offsetsC[this.frameIndex][1], 20);
            g.drawImageAnchored(this.imageB, dx + this.offsets[this.pathIndex][0] + this.offsetsB[this.frameIndex][0] + this.offsetsC[this.frameIndex][0], dy + this.offsets[this.pathIndex][1] + this.offsetsB[this.frameIndex][1] + this.offsetsC[this.frameIndex][1], 20);
            g.drawImageAnchored(this.imageC, dx + this.offsets[this.pathIndex][0] + this.offsetsC[this.frameIndex][0] + this.blinkOffsets[0][this.frameIndex][0], dy + this.offsets[this.pathIndex][1] + this.offsetsC[this.frameIndex][1] + this.blinkOffsets[0][this.frameIndex][1], 20);
        } else {
            // Type 19 draws no imageC. The sequence frame sits at blinkOffsets[0] plus (27, -5),
            // e.g. frame 0 gives x -4 - 5 + 27 = 18 and y 0 + 8 - 5 = 3.
            g.drawImageAnchored(this.headImage, dx + this.offsetsC[this.frameIndex][0], dy + this.offsetsC[this.frameIndex][1] + this.offsetsC[this.frameIndex][1], 20);
            g.drawImageAnchored(this.imageB, dx + this.offsetsB[this.frameIndex][0] + this.offsetsC[this.frameIndex][0], dy + this.offsetsB[this.frameIndex][1] + this.offsetsC[this.frameIndex][1], 20);
            g.drawImageAnchored(this.frames[this.frameIndexD], dx + this.offsetsC[this.frameIndex][0] + this.blinkOffsets[0][this.frameIndex][0] + 27 + 0, dy + this.offsetsC[this.frameIndex][1] + this.blinkOffsets[0][this.frameIndex][1] - 5 + 0, 20);
        }

        int small = this.frameIndex == 1 ? 1 : 0;
        if (small != 0) {
            this.shadowEffect.frameIndex = 1;
        } else {
            this.shadowEffect.frameIndex = 0;
        }

        // Both branches put the shadow 36 below dy at half the head width minus 2; only the non-19
        // branch adds the path x.
        if (this.actionType != 19) {
            g.drawImageAnchored(this.shadowEffect.frames[this.shadowEffect.frameIndex], dx + this.offsets[this.pathIndex][0] + this.headImage.width / 2 - 2, dy + 36, 3);
        } else {
            g.drawImageAnchored(this.shadowEffect.frames[this.shadowEffect.frameIndex], dx + this.headImage.width / 2 - 2, dy + 37 - 1, 3);
        }
    }

    /**
     * Leaves frameIndex, frameIndexD and pauseTicks untouched, so the frame flip and the sequence
     * keep their phase.
     */
    public void reset() {
        this.tickA = 0;
        this.tickB = 0;
        this.pathIndex = 0;
    }

    public void run() {
        ++this.tickA;
        if (this.tickA >= 6) {
            this.tickA = 0;
            ++this.frameIndex;
            if (this.frameIndex >= 2) {
                this.frameIndex = 0;
            }
        }

        this.shadowEffect.run();
        ++this.tickB;
        // pathIndex wraps at offsets.length, so row 1 loops every 24 calls and row 0 every 6.
        if (this.tickB >= 3) {
            this.tickB = 0;
            ++this.pathIndex;
            if (this.pathIndex >= this.offsets.length) {
                this.pathIndex = 0;
            }
        }

        // restTicks is always 1 after the increment, so outside a pause frameIndexD advances on
        // every call. Trace: it climbs from 1 to 5 over five calls, and the sixth call wraps it to
        // 0 and sets a 30-call pause. Frame 0 then holds for 31 calls, and the cycle repeats every
        // 36 calls.
        if (this.pauseTicks > 0) {
            --this.pauseTicks;
        } else {
            ++this.restTicks;
            if (this.restTicks >= 0) {
                this.restTicks = 0;
                ++this.frameIndexD;
                if (this.frameIndexD >= 6) {
                    this.frameIndexD = 0;
                    this.pauseTicks = 30;
                }
            }
        }

    }

    /**
     * Fixed size, not measured from the loaded images.
     */
    public int getHeight() {
        return 39;
    }

    public int getWidth() {
        return 16;
    }
}
