/*
 * Animates a monster made of a two-frame body plus a shadow, and for most types three extra
 * layers, driven by ActionCon run and paint calls. actionType splits it into two families. Types
 * 10, 13, 15, 18, 19 and 20 load fixed entries 100 and 101 and move along the three-step
 * altOffsets path. Every other type loads a params[0]-based image set with effect, aura and extra
 * layers and their per-frame offsets. Both families step posIndex through a positions row chosen
 * by type. The constructor, loadImages and paint branch on the same six types, so the fields one
 * family leaves null are never read by the other's paint branch.
 */
package app.monster.action;

import dalteTec.actionf.ActionCon;

import app3.MathUtils;
import app.monster.MonsterView;
import app.ui2.ArchiveReader;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;

public class MonsterBodyAction implements ActionCon {
    public int actionType;
    /**
     * Only yOffsets[0][1] is read, so every body-layer draw moves down 8 pixels; shadow draws do
     * not.
     */
    public byte[][] yOffsets = {{0, 8}};
    /**
     * Counts calls toward the next flip of frameIndex, which happens every 5 calls.
     */
    public byte tickCounter;
    /**
     * Counts calls toward the next position and path step; run sets the step length from
     * actionType.
     */
    public byte frameTick;
    public byte frameIndex;
    public int[] params;
    public ShadowEffect shadowEffect;
    /**
     * Three {x, y} path steps, set only for the six-type family and walked by pathIndex.
     */
    public byte[][] altOffsets;
    public GameImage[] bodyFrames;
    /**
     * Rows of {x, y} body positions walked by posIndex; row 0 bobs x 3 between y 2 and 4 over four
     * steps.
     */
    public byte[][] positions;
    /**
     * bodyOffsets, hairOffsets and eyeOffsets are per-frame {x, y} tables for auraImage,
     * extraImage and the effect frame. They are set only outside the six-type family, which is
     * also the only paint branch that reads them.
     */
    public byte[][] bodyOffsets;
    public byte[][] hairOffsets;
    public byte[][] eyeOffsets;
    public byte posIndex;
    public byte pathIndex;
    public GameImage auraImage;
    public GameImage extraImage;
    public GameImage[] effectFrames;

    /**
     * params2[0] selects the image sets. Outside the family params2[1] to params2[3] are also
     * read, so there it needs four elements.
     */
    public MonsterBodyAction(int type, int[] params2) {
        this.actionType = type;
        this.params = params2;
        switch (this.actionType) {
            case 10:
            case 13:
            case 15:
            case 18:
            case 19:
            case 20:
                loadImages();
                break;
            default:
                loadImages();
                // Reached only by types outside the family. The same params2[0] mapping, 20, 21,
                // 22 to 20, 10, 30 and anything else to 0, picks the base entry in each of the
                // three archives below.
                ArchiveReader effectArchive = MonsterView.imageCache.loadImage("/res/source/monsteraction337.img");
                int baseIndex = 0;

                switch (params2[0]) {
                    case 20:
                        baseIndex = 20;
                        break;
                    case 21:
                        baseIndex = 10;
                        break;
                    case 22:
                        baseIndex = 30;
                }

                this.effectFrames = new GameImage[2];

                for (int i = 0; i < this.effectFrames.length; ++i) {
                    // Entries base and base+1, e.g. params2[0] 22 loads "30.png" and "31.png".
                    this.effectFrames[i] = effectArchive.getEntry(baseIndex + i + ".png");
                }

                ArchiveReader auraArchive = MonsterView.imageCache.loadImage("/res/source/monsteraction232.img");
                baseIndex = 0;

                switch (params2[0]) {
                    case 20:
                        baseIndex = 20;
                        break;
                    case 21:
                        baseIndex = 10;
                        break;
                    case 22:
                        baseIndex = 30;
                }

                this.auraImage = TextUtil.loadImage(baseIndex, ".png", auraArchive);
                ArchiveReader extraArchive = MonsterView.imageCache.loadImage("/res/source/monsteraction412.img");
                baseIndex = 0;

                switch (params2[0]) {
                    case 20:
                        baseIndex = 20;
                        break;
                    case 21:
                        baseIndex = 10;
                        break;
                    case 22:
                        baseIndex = 30;
                }

                // The extra layer is optional: with no archive, extraImage stays null and paint
                // skips it.
                if (extraArchive != null) {
                    this.extraImage = TextUtil.loadImage(baseIndex, ".png", extraArchive);
                }
        }

        this.shadowEffect = new ShadowEffect();
        this.shadowEffect.frameIndex = 0;
        // Row 0 has 4 steps, row 1 two (0, 0) steps, row 2 one step, and row 3 seven steps
        // reaching (28, 25).
        byte[][][] positionsTable = new byte[][][]{{{3, 4}, {3, 3}, {3, 2}, {3, 3}}, {{0, 0}, {0, 0}}, {{0, 0}}, {{0, 0}, {0, 0}, {10, 8}, {10, 8}, {28, 18}, {28, 25}, {28, 25}}};
        byte[][][] eyeOffsetsTable = new byte[][][]{{{-14, -16}, {-15, -8}}};
        byte[][][] hairOffsetsTable = new byte[][][]{{{-1, -10}, {-1, -10}}};
        byte[][][] bodyOffsetsTable = new byte[][][]{{{-2, -7}, {-2, -7}}};
        byte[][] pathOffsetsTable = new byte[][]{{0, 0}, {15, 5}, {14, -4}};

        switch (this.actionType) {
            case 10:
            case 13:
            case 15:
            case 18:
            case 19:
            case 20:
                this.altOffsets = pathOffsetsTable;
                // Within this family only 19 gets row 3; the other five types fall into the row-0
                // group.
                switch (this.actionType) {
                    case 19:
                        this.positions = positionsTable[3];
                        break;
                    case 20:
                    case 22:
                    case 23:
                    case 24:
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                    default:
                        this.positions = positionsTable[0];
                        break;
                    case 21:
                        this.positions = positionsTable[1];
                        break;
                    case 25:
                        this.positions = positionsTable[2];
                }

                // Starting index drawn by randomInRange up to the row's last index; YinSmall reads
                // it at once.
                this.posIndex = (byte) MathUtils.randomInRange(0, this.positions.length - 1);
                break;
            default:
                int param2 = params2[2];
                this.eyeOffsets = eyeOffsetsTable[0];
                int param3 = params2[3];
                this.hairOffsets = hairOffsetsTable[0];
                int param1 = params2[1];
                this.bodyOffsets = bodyOffsetsTable[0];
                // Types 21 and 25 take rows 1 and 2 and any other type here takes row 0; 19
                // belongs to the family, so it never reaches this switch.
                switch (this.actionType) {
                    case 19:
                        this.positions = positionsTable[3];
                        break;
                    case 20:
                    case 22:
                    case 23:
                    case 24:
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                    default:
                        this.positions = positionsTable[0];
                        break;
                    case 21:
                        this.positions = positionsTable[1];
                        break;
                    case 25:
                        this.positions = positionsTable[2];
                }

                this.posIndex = (byte) MathUtils.randomInRange(0, this.positions.length - 1);
        }

    }

    /**
     * True whenever posIndex is past the first row; for types 9 and 11 paint uses the same test to
     * choose shadow frame 1.
     */
    public boolean YinSmall() {
        return posIndex != 0;
    }

    /**
     * Only the six-type family takes the fixed entries 100 and 101. The listed cases and default
     * both go through loadBaseImages, which maps params[0].
     */
    public final void loadImages() {
        switch (this.actionType) {
            case 9:
            case 11:
            case 12:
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
                this.loadBaseImages(null);
                break;
            case 10:
            case 13:
            case 15:
            case 18:
            case 19:
            case 20:
                ArchiveReader archive = MonsterView.imageCache.loadImage("/res/source/monsteraction110.img");
                this.bodyFrames = new GameImage[2];

                for (int i = 0; i < this.bodyFrames.length; ++i) {
                    this.bodyFrames[i] = archive.getEntry(100 + i + ".png");
                }
                break;
            default:
                this.loadBaseImages(null);
        }

    }

    public void paint(BitmapGraphics g, int dx, int dy) {
        switch (this.actionType) {
            case 10:
            case 13:
            case 15:
            case 18:
            case 19:
            case 20:
                // The body sits at the current path step. The shadow uses frame 0 at half of frame
                // 0's width and 40 below dy, so it follows the path in x only.
                g.drawImageAnchored(this.bodyFrames[this.frameIndex], dx + this.altOffsets[this.pathIndex][0], dy + this.altOffsets[this.pathIndex][1] + this.yOffsets[0][1], 20);
                ShadowEffect shadow = this.shadowEffect;
                byte shadowFrame = 0;
                shadow.frameIndex = shadowFrame;
                g.drawImageAnchored(this.shadowEffect.frames[shadowFrame], dx + this.altOffsets[this.pathIndex][0] + this.bodyFrames[0].width / 2, dy + 40, 3);
                break;
            case 11:
            case 12:
            case 14:
            case 16:
            case 17:
            default:
                // Layer order is body, effect frame, extraImage, auraImage, shadow. Every layer
                // adds the position row and the 8-pixel y shift, and the three extra layers add
                // their own frameIndex offsets.
                g.drawImageAnchored(this.bodyFrames[this.frameIndex], dx + this.positions[this.posIndex][0], dy + this.positions[this.posIndex][1] + this.yOffsets[0][1], 20);
                g.drawImageAnchored(this.effectFrames[this.frameIndex], dx + this.positions[this.posIndex][0] + this.eyeOffsets[this.frameIndex][0], dy + this.positions[this.posIndex][1] + this.eyeOffsets[this.frameIndex][1] + this.yOffsets[0][1], 20);
                if (this.extraImage != null) {
                    g.drawImageAnchored(this.extraImage, dx + this.positions[this.posIndex][0] + this.hairOffsets[this.frameIndex][0], dy + this.positions[this.posIndex][1] + this.hairOffsets[this.frameIndex][1] + this.yOffsets[0][1], 20);
                }

                if (this.auraImage != null) {
                    g.drawImageAnchored(this.auraImage, dx + this.positions[this.posIndex][0] + this.bodyOffsets[this.frameIndex][0], dy + this.positions[this.posIndex][1] + this.bodyOffsets[this.frameIndex][1] + this.yOffsets[0][1], 20);
                }

                // Shadow frame is 1 only for types 9 and 11 while posIndex is not 0; all other
                // types keep frame 0.
                this.shadowEffect.frameIndex = 0;
                int small;
                switch (this.actionType) {
                    case 9:
                    case 11:
                        small = this.posIndex == 0 ? 0 : 1;
                        if (small != 0) {
                            this.shadowEffect.frameIndex = 1;
                        } else {
                            this.shadowEffect.frameIndex = 0;
                        }
                        break;
                    default:
                        this.shadowEffect.frameIndex = 0;
                }

                g.drawImageAnchored(this.shadowEffect.frames[this.shadowEffect.frameIndex], dx + this.positions[this.posIndex][0] + this.bodyFrames[0].width / 2, dy + 38, 3);
        }

    }

    public void reset() {
        this.tickCounter = 0;
        this.frameIndex = 0;
        this.frameTick = 0;
    }

    /**
     * frameIndex flips every 5 calls. posIndex and pathIndex step together every frameInterval
     * calls: 6 by default, 3 for types 13 and 18, 1 for 19. For type 19 with row 3 (7 steps),
     * posIndex loops every 7 calls and pathIndex every 3.
     */
    public void run() {
        byte frameInterval = 6;

        this.tickCounter++;
        if (this.tickCounter >= 5) {
            this.tickCounter = 0;
            ++this.frameIndex;
            if (this.frameIndex >= 2) {
                this.frameIndex = 0;
            }
        }

        ++this.frameTick;

        switch (this.actionType) {
            case 13:
            case 18:
                frameInterval = 3;
                break;
            case 19:
                frameInterval = 1;
        }

        if (this.frameTick >= frameInterval) {
            this.frameTick = 0;
            ++this.posIndex;
            if (this.posIndex >= this.positions.length) {
                this.posIndex = 0;
            }

            ++this.pathIndex;
            // Only the six-type family sets altOffsets, so for other types pathIndex is not
            // wrapped here; paint reads it only in that family.
            if (this.altOffsets != null && this.pathIndex >= this.altOffsets.length) {
                this.pathIndex = 0;
            }
        }

    }

    /**
     * The argument is replaced before use, so callers pass null. params[0] 20, 21, 22 map to base
     * 20, 10, 30, and any other value maps to 0; frames are entries base and base+1, e.g. 21 gives
     * "10.png" and "11.png".
     */
    public final void loadBaseImages(ArchiveReader archive) {
        archive = MonsterView.imageCache.loadImage("/res/source/monsteraction110.img");
        byte baseIndex = 0;

        switch (this.params[0]) {
            case 20:
                baseIndex = 20;
                break;
            case 21:
                baseIndex = 10;
                break;
            case 22:
                baseIndex = 30;
        }

        this.bodyFrames = new GameImage[2];

        for (int i = 0; i < this.bodyFrames.length; ++i) {
            this.bodyFrames[i] = archive.getEntry(baseIndex + i + ".png");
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
