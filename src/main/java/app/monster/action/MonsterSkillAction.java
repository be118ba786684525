/*
 * Animates a layered monster sprite for a skill action. The constructor picks the weapon, overlay
 * and extra images from monsterInfo[0] and a step path from the monster id. run() advances four
 * tick counters, and paint() draws four layers at positions summed from the current step, bob and
 * overlay offsets. YinSmall() answers from the bob phase, and the reported size is fixed.
 */
package app.monster.action;

import dalteTec.actionf.ActionCon;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.monster.MonsterView;
import app.ui2.ArchiveReader;
import app.util.TextUtil;

public class MonsterSkillAction implements ActionCon {
    public GameImage[] extraFrames;
    public GameImage weaponImage;
    /**
     * Row 0 holds the "-1" overlay images, drawn in front of the weapon, and row 1 holds the "-2"
     * images, drawn behind it. spriteFrames picks one of the three images in each row.
     */
    public GameImage[][] frames;
    public int monsterId;
    /**
     * Bob phase from 0 to 3, wrapping at extraOffsets.length. Every layer adds
     * extraOffsets[frameIndex].
     */
    public byte frameIndex;
    public byte tick;
    public byte stepIndex;
    public byte stepTick;
    public short[][] offsets;
    public byte[] spriteFrames = {0, 1, 2, 1};
    public byte spriteTick;
    public byte spriteIndex;
    public ShadowEffect state;
    public byte altTick;
    public byte altIndex;
    public byte[][] positionOffsets;
    public int[] monsterInfo;
    /**
     * Indexed [layer][overlay image][x or y], with no per-frame dimension.
     */
    public byte[][][] sideOffsets;
    public byte[][] extraOffsets;

    public MonsterSkillAction(int id, int[] info) {
        this.monsterId = id;
        this.monsterInfo = info;
        switch (id) {
            case 9:
                loadEffect(null);
                break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 19:
            case 21:
            case 23:
            case 25:
            case 34:
            case 36:
                loadEffect(null);
                break;
            default:
                switch (id) {
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                        loadEffect(null);
                        break;
                }
        }
        loadEffect(null);
        ArchiveReader reader = MonsterView.imageCache.loadImage("/res/source/monsteraction228.img");
        int offset = 0;
        // monsterInfo[0] values 28, 29 and 30 select offsets 20, 30 and 10, and any other value
        // uses 0. The same mapping is used for extraFrames and in loadEffect.
        switch (this.monsterInfo[0]) {
            case 28:
                offset = 20;
                break;
            case 29:
                offset = 30;
                break;
            case 30:
                offset = 10;
                break;
        }
        frames = new GameImage[2][3];
        for (int i = 0; i < 3; i++) {
            // With offset 30 (monsterInfo[0] 29), the names run from "31-1.png" to "33-1.png",
            // because the sum is taken before the string join.
            frames[0][i] = reader.getEntry(offset + i + 1 + "-1.png");
            frames[1][i] = TextUtil.loadImage(offset + i + 1, "-2.png", reader);
        }
        ArchiveReader extraReader = MonsterView.imageCache.loadImage("/res/source/monsteraction410.img");
        int extraOffset = 0;
        switch (this.monsterInfo[0]) {
            case 28:
                extraOffset = 20;
                break;
            case 29:
                extraOffset = 30;
                break;
            case 30:
                extraOffset = 10;
                break;
        }
        System.out.println(TextUtil.newBuilderFrom("loadweiba").append(this.monsterInfo[0]).toString());
        extraFrames = new GameImage[2];
        for (int i = 0; i < 2; i++) {
            extraFrames[i] = extraReader.getEntry(extraOffset + i + ".png");
        }
        this.state = new ShadowEffect();
        this.state.frameIndex = (byte) 0;
        // Step paths: row 3 for monster 19 (7 steps, a 21-tick loop), row 1 for 21 (6 steps rising
        // to (-20, -24) over 18 ticks), row 2 for 25 (a single step) and row 0 otherwise.
        short[][][] offsetData = {new short[][]{new short[]{-4, -10}, new short[]{-4, -10}}, new short[][]{new short[]{-10, -14}, new short[]{-10, -14}, new short[]{-15, -18}, new short[]{-15, -18}, new short[]{-20, -24}, new short[]{-20, -24}}, new short[][]{new short[]{0, -5}}, new short[][]{new short[]{0, 0}, new short[]{0, 0}, new short[]{10, 8}, new short[]{10, 8}, new short[]{28, 18}, new short[]{28, 25}, new short[]{28, 25}}};
        byte[][] posOffsets_arg = {new byte[]{-5, 14}, new byte[]{-7, 14}};
        // Four-step bob in which y goes 11, 12, 13, 12 while x stays 5. It moves one step every 6
        // ticks, giving a 24-tick cycle.
        byte[][] extraOffsets_arg = {new byte[]{5, 11}, new byte[]{5, 12}, new byte[]{5, 13}, new byte[]{5, 12}};
        byte[][][] sideOffsetData = {new byte[][]{new byte[]{-19, -5}, new byte[]{-18, 4}, new byte[]{-14, 5}}, new byte[][]{new byte[]{7, -12}, new byte[]{8, -3}, new byte[]{10, 5}}};
        switch (id) {
            case 19:
                this.offsets = offsetData[3];
                break;
            case 21:
                this.offsets = offsetData[1];
                break;
            case 25:
                this.offsets = offsetData[2];
                break;
            default:
                this.offsets = offsetData[0];
                break;
        }
        this.positionOffsets = posOffsets_arg;
        this.extraOffsets = extraOffsets_arg;
        this.sideOffsets = sideOffsetData;
    }

    @Override
    public int getHeight() {
        // Fixed size, not taken from any loaded image.
        return 38;
    }

    @Override
    public int getWidth() {
        return 16;
    }


    @Override
    public boolean YinSmall() {
        // Returns false only while the bob is on its third step (frameIndex 2), which is 6 of
        // every 24 ticks.
        if (this.frameIndex != 2) {
            return true;
        }
        return false;
    }

    @Override
    public void paint(BitmapGraphics g, int x, int y) {
        // Monsters 21 and 25 pin the overlay to its third image. run() still advances spriteIndex,
        // but this overwrites it before drawing.
        if (this.monsterId == 21 || this.monsterId == 25) {
            this.spriteIndex = 2;
        }
        // Layers from back to front: overlay row 1, weapon, overlay row 0, then extraFrames[0].
        // All of them add offsets[stepIndex] and extraOffsets[frameIndex], so the whole sprite
        // steps and bobs together.
        g.drawImageAnchored(this.frames[1][this.spriteFrames[this.spriteIndex]], this.offsets[this.stepIndex][0] + x + this.sideOffsets[1][this.spriteFrames[this.spriteIndex]][0] + this.extraOffsets[this.frameIndex][0], this.offsets[this.stepIndex][1] + y + this.sideOffsets[1][this.spriteFrames[this.spriteIndex]][1] + this.extraOffsets[this.frameIndex][1], 20);
        g.drawImageAnchored(this.weaponImage, this.offsets[this.stepIndex][0] + x + this.extraOffsets[this.frameIndex][0], this.offsets[this.stepIndex][1] + y + this.extraOffsets[this.frameIndex][1], 20);
        g.drawImageAnchored(this.frames[0][this.spriteFrames[this.spriteIndex]], this.offsets[this.stepIndex][0] + x + this.sideOffsets[0][this.spriteFrames[this.spriteIndex]][0] + this.extraOffsets[this.frameIndex][0], this.offsets[this.stepIndex][1] + y + this.sideOffsets[0][this.spriteFrames[this.spriteIndex]][1] + this.extraOffsets[this.frameIndex][1], 20);
        // Only this layer adds positionOffsets, so its x shifts between -5 and -7 as altIndex
        // toggles every 7 ticks.
        g.drawImageAnchored(this.extraFrames[0], this.offsets[this.stepIndex][0] + x + this.positionOffsets[this.altIndex][0] + this.extraOffsets[this.frameIndex][0], this.offsets[this.stepIndex][1] + y + this.positionOffsets[this.altIndex][1] + this.extraOffsets[this.frameIndex][1], 20);
    }

    @Override
    public void reset() {
        // Rewinds the step path and the bob, but leaves the overlay and alt counters running.
        this.stepIndex = 0;
        this.stepTick = 0;
        this.frameIndex = 0;
        this.tick = 0;
    }

    @Override
    public void run() {
        // Periods: the bob moves every 6 ticks, the overlay image every 3, altIndex every 7
        // because the tick must exceed 6, and the step every 3.
        this.tick = (byte) (this.tick + 1);
        if (this.tick >= 6) {
            this.tick = 0;
            this.frameIndex = (byte) (this.frameIndex + 1);
            if (this.frameIndex >= this.extraOffsets.length) {
                this.frameIndex = 0;
            }
        }
        this.spriteTick = (byte) (this.spriteTick + 1);
        if (this.spriteTick >= 3) {
            this.spriteTick = 0;
            this.spriteIndex = (byte) (this.spriteIndex + 1);
            if (this.spriteIndex >= this.spriteFrames.length) {
                this.spriteIndex = 0;
            }
        }
        this.altTick = (byte) (this.altTick + 1);
        if (this.altTick > 6) {
            this.altTick = 0;
            this.altIndex = (byte) (this.altIndex + 1);
            if (this.altIndex >= 2) {
                this.altIndex = 0;
            }
        }
        this.stepTick = (byte) (this.stepTick + 1);
        if (this.stepTick >= 3) {
            this.stepTick = 0;
            this.stepIndex = (byte) (this.stepIndex + 1);
            if (this.stepIndex >= this.offsets.length) {
                this.stepIndex = 0;
            }
        }
    }

    public final void loadEffect(ArchiveReader r) {
        // Reads the weapon image from monsteraction112 with the constructor's offset mapping and
        // replaces weaponImage on each call.
        ArchiveReader weaponReader = MonsterView.imageCache.loadImage("/res/source/monsteraction112.img");
        int offset = 0;
        switch (this.monsterInfo[0]) {
            case 28:
                offset = 20;
                break;
            case 29:
                offset = 30;
                break;
            case 30:
                offset = 10;
                break;
        }
        this.weaponImage = TextUtil.loadImage(offset, ".png", weaponReader);
    }
}
