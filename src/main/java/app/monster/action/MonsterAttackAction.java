/*
 * Builds and animates a layered monster sprite for an attack action. The constructor uses
 * monsterInfo[0] to choose archive entries and offset tables, and uses the monster id to choose a
 * step path. run() advances six independent tick counters, each wrapping its own index. paint()
 * reads those indices to place up to five layers, then draws, restarts and advances one or two
 * smoke puffs. run() raises smokeTriggered on every second overlay toggle and the next paint()
 * consumes it, while smoke timing follows paint() calls rather than run() calls.
 */
package app.monster.action;

import dalteTec.actionf.ActionCon;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.monster.MonsterView;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import app3.MathUtils;

public class MonsterAttackAction implements ActionCon {

    /**
     * First smoke puff. It is created for every monsterInfo[0], but paint() only draws it when the
     * value lies outside 35–38 and 47–50.
     */
    public SmokeEffect smokeEffect;
    public GameImage[] frames;
    public GameImage effectImage;
    public GameImage[][] overlayFrames;
    public GameImage extraImage;
    public int monsterId;
    /**
     * Body frame index, 0 or 1, which wraps at frames.length. It also picks the row of
     * frameOffsets, sideOffsets and extraOffsets, and each of those has exactly two rows.
     */
    public byte frameIndex;
    public byte frameTick;
    public byte stepIndex;
    public byte stepTick;
    /**
     * Step path chosen by monster id. stepIndex moves one entry every 3 run() ticks, so monster 19
     * loops through its four steps in 12 ticks.
     */
    public short[][] offsets;
    /**
     * Order in which the three overlay images play. spriteIndex walks positions 0,1,2,1, so the
     * overlay swings forward and back, one position every spritePeriod (3) ticks.
     */
    public byte[] spriteFrames = new byte[]{0, 1, 2, 1};
    public byte spriteIndex;
    public byte spriteTick;
    public byte spritePeriod = 3;
    public ShadowEffect state;
    public byte altIndex;
    public byte altTick;
    public byte offsetIndex;
    public byte offsetTick;
    public byte offsetPeriod = 6;
    /**
     * Toggles every 21 ticks. It picks the overlayOffsets row that nudges effectImage, and each
     * change to 1 requests a smoke restart.
     */
    public byte overlayIndex;
    public byte overlayTick;
    public byte[][] frameOffsets;
    public byte[][] positionOffsets;
    /**
     * Only element 0 is read. It selects the archives, the image offsets, the offset tables and
     * which smoke puffs are drawn.
     */
    public int[] monsterInfo;
    /**
     * Indexed [frameIndex][layer][overlay image][x or y]. Layer 0 places the front overlay and
     * layer 1 the back overlay.
     */
    public byte[][][][] sideOffsets;
    public byte[][] extraOffsets;
    public byte[][] overlayOffsets;
    /**
     * One row per smoke puff, added to paint()'s x and y when that puff restarts. Only the table
     * for monsterInfo[0] 39–42 and 51–54 has two rows, and those are exactly the values for which
     * secondSmoke is created.
     */
    public byte[][] smokeOffsets;
    public SmokeEffect secondSmoke;
    public ArchiveReader smokeNode;
    /**
     * Set by run() and cleared by the next paint() once it has restarted any finished puffs.
     */
    public boolean smokeTriggered;

    public MonsterAttackAction(int id, int[] info) {
        this.monsterId = id;
        this.monsterInfo = info;
        // Every variant reads its body frames from this one archive; only the entry offset below
        // changes.
        ArchiveReader reader = MonsterView.imageCache.loadImage("/res/source/monsteraction114.img");
        int offset = 0;
        // For monsterInfo[0] from 35 to 58, the position within each run of four picks the offset:
        // first 0, second 20, third 10, fourth 30. Values not listed, including anything below 35,
        // use 0.
        switch (info[0]) {
            case 36:
            case 40:
            case 44:
            case 48:
            case 52:
            case 56:
                offset = 20;
                break;
            case 37:
            case 41:
            case 45:
            case 49:
            case 53:
            case 57:
                offset = 10;
                break;
            case 38:
            case 42:
            case 46:
            case 50:
            case 54:
            case 58:
                offset = 30;
                break;
            default:
                offset = 0;
                break;
        }

        frames = new GameImage[2];
        for (int i = 0; i < 2; i++) {
            // offset + i is summed as ints before the string join, so offset 20 loads "20.png" and
            // "21.png".
            frames[i] = reader.getEntry(offset + i + ".png");
        }


        ArchiveReader partReader;
        int index = 0;
        // Both the archive and the offset come from monsterInfo[0]. Values 35–38 and 47–50 use
        // monsteraction334, 39–42 and 51–54 use monsteraction336, and 43–46 and 55–58 use
        // monsteraction335, each with the 0, 20, 10, 30 order. Anything else falls back to
        // monsteraction334 at 0.
        switch (info[0]) {
            case 35:
            case 47:
                index = 0;
                partReader = MonsterView.imageCache.loadImage("/res/source/monsteraction334.img");
                break;
            case 36:
            case 48:
                index = 20;
                partReader = MonsterView.imageCache.loadImage("/res/source/monsteraction334.img");
                break;
            case 37:
            case 49:
                index = 10;
                partReader = MonsterView.imageCache.loadImage("/res/source/monsteraction334.img");
                break;
            case 38:
            case 50:
                index = 30;
                partReader = MonsterView.imageCache.loadImage("/res/source/monsteraction334.img");
                break;
            case 39:
            case 51:
                index = 0;
                partReader = MonsterView.imageCache.loadImage("/res/source/monsteraction336.img");
                break;
            case 40:
            case 52:
                index = 20;
                partReader = MonsterView.imageCache.loadImage("/res/source/monsteraction336.img");
                break;
            case 41:
            case 53:
                index = 10;
                partReader = MonsterView.imageCache.loadImage("/res/source/monsteraction336.img");
                break;
            case 42:
            case 54:
                index = 30;
                partReader = MonsterView.imageCache.loadImage("/res/source/monsteraction336.img");
                break;
            case 43:
            case 55:
                index = 0;
                partReader = MonsterView.imageCache.loadImage("/res/source/monsteraction335.img");
                break;
            case 44:
            case 56:
                index = 20;
                partReader = MonsterView.imageCache.loadImage("/res/source/monsteraction335.img");
                break;
            case 45:
            case 57:
                index = 10;
                partReader = MonsterView.imageCache.loadImage("/res/source/monsteraction335.img");
                break;
            case 46:
            case 58:
                index = 30;
                partReader = MonsterView.imageCache.loadImage("/res/source/monsteraction335.img");
                break;
            default:
                index = 0;
                partReader = MonsterView.imageCache.loadImage("/res/source/monsteraction334.img");
                break;
        }
        // effectImage is drawn between the body and the front overlay, shifted by extraOffsets and
        // overlayOffsets.
        effectImage = TextUtil.loadImage(index, ".png", partReader);



        // Picks the overlay archive: 47–50 read monsteraction231 and 51–58 read monsteraction230.
        // The default branch still loads an archive, but overlayFrames is only built for 47–58.
        switch (info[0]) {
            case 47:
                partReader = MonsterView.imageCache.loadImage("/res/source/monsteraction231.img");
                offset = 0;
                break;
            case 48:
                partReader = MonsterView.imageCache.loadImage("/res/source/monsteraction231.img");
                offset = 20;
                break;
            case 49:
                partReader = MonsterView.imageCache.loadImage("/res/source/monsteraction231.img");
                offset = 10;
                break;
            case 50:
                partReader = MonsterView.imageCache.loadImage("/res/source/monsteraction231.img");
                offset = 30;
                break;
            case 51:
            case 55:
                partReader = MonsterView.imageCache.loadImage("/res/source/monsteraction230.img");
                offset = 0;
                break;
            case 52:
            case 56:
                partReader = MonsterView.imageCache.loadImage("/res/source/monsteraction230.img");
                offset = 20;
                break;
            case 53:
            case 57:
                partReader = MonsterView.imageCache.loadImage("/res/source/monsteraction230.img");
                offset = 10;
                break;
            case 54:
            case 58:
                partReader = MonsterView.imageCache.loadImage("/res/source/monsteraction230.img");
                offset = 30;
                break;
            default:
                partReader = MonsterView.imageCache.loadImage("/res/source/monsteraction231.img");
                offset = 0;
                break;
        }

        // Only monsterInfo[0] 47–58 gets overlay layers. For other values overlayFrames stays
        // null, and paint() skips both overlay draws.
        if (info[0] >= 47 && info[0] <= 58) {
            overlayFrames = new GameImage[2][3];
            for (int i = 0; i < 3; i++) {
                // Row 0 holds the "-1" images, drawn in front of the body; row 1 holds the "-2"
                // images, drawn behind it. With offset 10 and i from 0 to 2, the row 0 names are
                // "11-1.png", "12-1.png" and "13-1.png".
                overlayFrames[0][i] = partReader.getEntry(offset + i + 1 + "-1.png");
                overlayFrames[1][i] = TextUtil.loadImage(offset + i + 1, "-2.png", partReader);
            }
        }

        ArchiveReader spriteReader = MonsterView.imageCache.loadImage("/res/source/monsteraction411.img");
        index = 0;
        // Index into monsteraction411: 36/48 give 2, 37/49 give 1, 38/50 give 3, 39/43/51/55 give
        // 10, 40/44/52/56 give 12, 41/45/53/57 give 11, and 42/46/54/58 give 13. Values not
        // listed, such as 35 and 47, keep 0.
        switch (info[0]) {
            case 36:
            case 48:
                index = 2;
                break;
            case 37:
            case 49:
                index = 1;
                break;
            case 38:
            case 50:
                index = 3;
                break;
            case 39:
            case 43:
            case 51:
            case 55:
                index = 10;
                break;
            case 40:
            case 44:
            case 52:
            case 56:
                index = 12;
                break;
            case 41:
            case 45:
            case 53:
            case 57:
                index = 11;
                break;
            case 42:
            case 46:
            case 54:
            case 58:
                index = 13;
                break;
        }

        extraImage = TextUtil.loadImage(index, ".png", spriteReader);


        // Both puffs share one smoke archive. A second puff exists only for monsterInfo[0] 39–42
        // and 51–54.
        smokeNode = MonsterView.imageCache.loadImage("/res/source/monsteraction_smokeg.img");
        smokeEffect = new SmokeEffect(smokeNode);
        if (info[0] >= 39 && info[0] <= 42 || info[0] >= 51 && info[0] <= 54) {
            secondSmoke = new SmokeEffect(smokeNode);
        }

        state = new ShadowEffect();
        state.frameIndex = 0;

        // Step paths by monster id: row 3 for 19, row 1 for 21, row 2 for 25 and row 0 otherwise.
        // stepIndex wraps at the chosen row's length, so rows may differ in length.
        short[][][] offsetList = new short[][][]{
                {{0, 0}, {0, 0}},
                {{-1, -2}, {-1, -2}, {-1, -2}, {-1, -2}, {-1, -2}},
                {{0, 0}},
                {{0, 0}, {10, 8}, {10, 8}, {20, 18}}};

        // The tables below are split by monsterInfo[0] group: 35–38/47–50, 43–46/55–58, or the
        // rest. frameOffsets and sideOffsets have only two variants, so the last two groups share
        // one of them.
        byte[][][] frameOffsetsData = new byte[][][]{{{-14, 1}, {-18, 1}}, {{-10, 1}, {-14, 0}}};

        byte[][] posOffsetsData = new byte[][]{{-2, 6}, {-2, 6}};

        byte[][][] smokeOffsetsData = {{{43, 31}}, {{41, 38}, {46, 36}}, {{45, 38}}};

        byte[][][][][] sideOffsetsData = {
                {{{{-16, -13}, {-16, 3}, {-9, 6}}, {{19, -23}, {23, -8}, {22, -1}}},
                        {{{-20, -13}, {-20, 3}, {-13, 6}}, {{15, -23}, {19, -8}, {18, -1}}}},
                {{{{-18, -9}, {-21, 0}, {-7, 6}}, {{21, -20}, {24, -11}, {24, 0}}},
                        {{{-22, -9}, {-25, 0}, {-11, 6}}, {{17, -20}, {20, -11}, {20, 0}}}}};

        byte[][][] extraOffsetsData = {{{12, -4}, {8, -4}}, {{13, -2}, {9, -1}}, {{25, 4}, {21, 4}}};
        byte[][][] overlayOffsetsData = {{{0, 0}, {0, 1}}, {{0, 0}, {0, 1}}, {{0, 0}, {0, 1}}};
        switch (monsterId) {
            case 19:
                offsets = offsetList[3];
                break;
            case 21:
                offsets = offsetList[1];
                break;
            case 25:
                offsets = offsetList[2];
                break;
            default:
                offsets = offsetList[0];
                break;
        }

        if (info[0] >= 35 && info[0] <= 38 || info[0] >= 47 && info[0] <= 50) {
            this.frameOffsets = frameOffsetsData[0];
        } else {
            this.frameOffsets = frameOffsetsData[1];
        }

        this.positionOffsets = posOffsetsData;

        if (info[0] >= 35 && info[0] <= 38 || info[0] >= 47 && info[0] <= 50) {
            sideOffsets = sideOffsetsData[0];
        } else {
            sideOffsets = sideOffsetsData[1];
        }

        if (info[0] >= 35 && info[0] <= 38 || info[0] >= 47 && info[0] <= 50) {
            this.extraOffsets = extraOffsetsData[0];
        } else if (info[0] >= 43 && info[0] <= 46 || info[0] >= 55 && info[0] <= 58) {
            this.extraOffsets = extraOffsetsData[2];
        } else {
            this.extraOffsets = extraOffsetsData[1];
        }

        if (info[0] >= 35 && info[0] <= 38 || info[0] >= 47 && info[0] <= 50) {
            this.overlayOffsets = overlayOffsetsData[0];
        } else if (info[0] >= 43 && info[0] <= 46 || info[0] >= 55 && info[0] <= 58) {
            this.overlayOffsets = overlayOffsetsData[2];
        } else {
            this.overlayOffsets = overlayOffsetsData[1];
        }

        if (info[0] >= 35 && info[0] <= 38 || info[0] >= 47 && info[0] <= 50) {
            this.smokeOffsets = smokeOffsetsData[0];
        } else if (info[0] >= 43 && info[0] <= 46 || info[0] >= 55 && info[0] <= 58) {
            this.smokeOffsets = smokeOffsetsData[2];
        } else {
            this.smokeOffsets = smokeOffsetsData[1];
        }

        // The start phase of the 21-tick overlay toggle comes from MathUtils.randomInRange(0, 1),
        // so separate instances need not request smoke on the same tick.
        overlayIndex = (byte) MathUtils.randomInRange(0, 1);
    }

    /**
     * Size comes from the first body frame, whatever the current frameIndex.
     */
    @Override
    public int getHeight() {
        return frames[0].height;
    }

    @Override
    public int getWidth() {
        return frames[0].width;
    }


    @Override
    public void paint(BitmapGraphics g, int x, int y) {
        // Monsters 21 and 25 pin the overlay to spriteFrames[2], its third image, and hold the
        // body on frame 0; monsters 9, 11 and 36 only hold the body. run() still advances these
        // indices, but they are overwritten here before anything is drawn.
        if (monsterId == 21 || monsterId == 25) {
            spriteIndex = 2;
            frameIndex = 0;
        }
        if (monsterId == 9 || monsterId == 11 || monsterId == 36) {
            frameIndex = 0;
        }

        y += 0;
        y += 0;

        // Draw order sets depth: back overlay, body, effectImage, front overlay, then extraImage.
        // Every layer adds offsets[stepIndex] and positionOffsets[offsetIndex], so all layers move
        // together.
        if (overlayFrames != null) {
            // Example: monster 19 at stepIndex 3, monsterInfo[0] 47, frameIndex 0, spriteIndex 1
            // and offsetIndex 0 draws at x + 20 + 23 - 2 = x + 41 and y + 18 - 8 + 6 = y + 16.
            g.drawImageAnchored(overlayFrames[1][spriteFrames[spriteIndex]], x + offsets[stepIndex][0] + sideOffsets[frameIndex][1][spriteFrames[spriteIndex]][0] + positionOffsets[offsetIndex][0], y + offsets[stepIndex][1] + sideOffsets[frameIndex][1][spriteFrames[spriteIndex]][1] + positionOffsets[offsetIndex][1], 20);
        }
        g.drawImageAnchored(frames[frameIndex], x + offsets[stepIndex][0] + positionOffsets[offsetIndex][0], y + offsets[stepIndex][1] + positionOffsets[offsetIndex][1], 20);

        // effectImage also shifts by extraOffsets[frameIndex] and by the overlayOffsets row chosen
        // by overlayIndex, a 0 or 1 pixel vertical nudge.
        g.drawImageAnchored(effectImage, x + offsets[stepIndex][0] + positionOffsets[offsetIndex][0] + extraOffsets[frameIndex][0] + overlayOffsets[overlayIndex][0], y + offsets[stepIndex][1] + positionOffsets[offsetIndex][1] + extraOffsets[frameIndex][1] + overlayOffsets[overlayIndex][1], 20);

        if (overlayFrames != null) {
            g.drawImageAnchored(overlayFrames[0][spriteFrames[spriteIndex]], x + offsets[stepIndex][0] + sideOffsets[frameIndex][0][spriteFrames[spriteIndex]][0] + positionOffsets[offsetIndex][0], y + offsets[stepIndex][1] + sideOffsets[frameIndex][0][spriteFrames[spriteIndex]][1] + positionOffsets[offsetIndex][1], 20);
        }
        if (extraImage != null) {
            // extraImage is placed with frameOffsets[frameIndex]. For example, the 35–38/47–50
            // group at frameIndex 1 adds (-18, 1).
            g.drawImageAnchored(extraImage, x + offsets[stepIndex][0] + positionOffsets[offsetIndex][0] + frameOffsets[frameIndex][0], y + offsets[stepIndex][1] + positionOffsets[offsetIndex][1] + frameOffsets[frameIndex][1], 20);
        }

        // Smoke drawing depends on monsterInfo[0]. No puff is drawn for 35–38 and 47–50, only the
        // first for 43–46 and 55–58, and otherwise the first plus the second when it exists. Both
        // puffs are still advanced below in every case.
        if (monsterInfo[0] < 35 || monsterInfo[0] > 38) {
            if (monsterInfo[0] < 47 || monsterInfo[0] > 50) {
                if (monsterInfo[0] < 43 || monsterInfo[0] > 46) {
                    if (monsterInfo[0] < 55 || monsterInfo[0] > 58) {
                        smokeEffect.draw(g);
                        if (secondSmoke != null) {
                            secondSmoke.draw(g);
                        }
                    } else {
                        smokeEffect.draw(g);
                    }
                } else {
                    smokeEffect.draw(g);
                }
            }
        }

        // A restart only touches a puff that has finished, so one still playing is not cut short.
        // A finished puff is moved to x, y plus its smokeOffsets row and rewound to frame 0, and
        // the request is cleared either way.
        if (smokeTriggered) {
            if (smokeEffect.finished) {
                smokeEffect.posX = x + smokeOffsets[0][0];
                smokeEffect.posY = y + smokeOffsets[0][1];
            }

            if (smokeEffect.finished) {
                smokeEffect.frameIndex = 0;
                smokeEffect.finished = false;
            }

            if (secondSmoke != null) {
                if (secondSmoke.finished) {
                    secondSmoke.posX = x + smokeOffsets[1][0];
                    secondSmoke.posY = y + smokeOffsets[1][1];
                }

                if (secondSmoke.finished) {
                    secondSmoke.frameIndex = 0;
                    secondSmoke.finished = false;
                }
            }
            smokeTriggered = false;
        }


        // Because puffs advance here rather than in run(), their timing follows the number of
        // paint() calls.
        smokeEffect.advance();

        if (secondSmoke != null) {
            secondSmoke.advance();
        }
    }

    /**
     * Rewinds only the step path and the body frame; the sprite, alt, offset and overlay counters
     * and the smoke puffs keep their phase.
     */
    @Override
    public void reset() {
        stepIndex = 0;
        stepTick = 0;
        frameIndex = 0;
        frameTick = 0;
    }

    @Override
    public boolean YinSmall() {
        return false;
    }

    /**
     * Each counter has its own period. The body frame changes every 7 ticks, the overlay image
     * every spritePeriod (3), altIndex every 7 because the tick must exceed 6, the step every 3,
     * the positionOffsets row every offsetPeriod (6), and the overlay toggle every 21.
     */
    @Override
    public void run() {
        frameTick++;
        if (frameTick >= 7) {
            frameTick = 0;
            frameIndex++;
            if (frameIndex >= frames.length) {
                frameIndex = 0;
            }
        }

        spriteTick++;

        if (spriteTick >= spritePeriod) {
            spriteTick = 0;
            spriteIndex++;
            if (spriteIndex >= spriteFrames.length) {
                spriteIndex = 0;
            }
        }


        altTick++;
        if (altTick > 6) {
            altTick = 0;
            altIndex++;
            if (altIndex >= 2) {
                altIndex = 0;
            }
        }

        stepTick++;
        if (stepTick >= 3) {
            stepTick = 0;
            stepIndex++;
            if (stepIndex >= offsets.length) {
                stepIndex = 0;
            }
        }

        offsetTick++;
        if (offsetTick >= offsetPeriod) {
            offsetTick = 0;
            offsetIndex++;
            if (offsetIndex >= 2) {
                offsetIndex = 0;
            }
        }

        overlayTick++;
        if (overlayTick >= 21) {
            overlayTick = 0;
            overlayIndex++;
            if (overlayIndex >= 2) {
                overlayIndex = 0;
            }
            // overlayIndex becomes 1 on every second toggle, so smoke is requested every 42 ticks.
            if (overlayIndex == 1) {
                smokeTriggered = true;
            }
        }
    }


    /**
     * One smoke puff. It plays its three images once, each for six advance() calls, then stays
     * hidden with finished set until the owner rewinds frameIndex and clears finished.
     */
    public class SmokeEffect {
        public GameImage[] frames;
        public byte frameIndex;
        public byte tick;
        public boolean finished;
        public int posX;
        public int posY;
        public byte[] frameOrder;
        public byte frameCount;
        public byte maxFrames;

        public SmokeEffect(ArchiveReader reader) {
            // Position the puff holds until paint() first moves it on a restart.
            posY = -50;
            // frameOrder maps the play position to an image, and frameCount is its length, 3.
            frameCount = (byte) (frameOrder = new byte[]{0, 1, 2}).length;
            maxFrames = 3;

            frames = new GameImage[3];
            for (int i = 0; i < maxFrames; i++) {
                frames[i] = TextUtil.loadImageFormatted("smoke", i, ".png", reader);
            }
        }

        public void draw(BitmapGraphics g) {
            // Drawing stops once frameIndex passes the last position, which keeps a finished puff
            // invisible.
            if (frameIndex <= frameCount - 1) {
                g.drawImageAnchored(frames[frameOrder[frameIndex]], posX, posY, 3);
            }
        }

        public void advance() {
            tick++;
            if (tick >= 6) {
                tick = 0;
                // frameIndex stops at frameCount + 1 (4), so repeated calls after finishing cannot
                // overflow the byte. finished is set once frameIndex reaches 3, after 18 calls.
                if (frameIndex < frameCount + 1) {
                    frameIndex++;
                }
                if (frameIndex >= frameCount) {
                    finished = true;
                }
            }
        }
    }
}
