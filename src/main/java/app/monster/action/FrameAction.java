/*
 * Animates a three-image monster sprite from monsteraction19.img. The constructor picks an offset
 * path, a frame sequence and a loop mode from actionType, and loadFrames picks the image group
 * from params[0]. run is meant to be called once per tick and advances two counters: one steps
 * through the sequence every 8 ticks, the other steps through the offset path every tick or every
 * 6 ticks. paint only reads the current indices, so it can be called any number of times between
 * runs.
 */
package app.monster.action;

import dalteTec.actionf.ActionCon;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.ui2.ArchiveReader;
import app3.MathUtils;
import app.monster.MonsterView;

public class FrameAction implements ActionCon
{
    public byte frameTick;
    public byte frameIndex;
    public byte stepCounter;
    public byte offsetIndex;
    public int actionType;
    public int[] params;
    public ShadowEffect timer;
    public boolean loop;
    public short[][] offsets;
    public GameImage[] frames;
    public byte[] sequence;

    public FrameAction(int actionType, int[] params)
    {
        this.actionType = actionType;
        this.params = params;
        switch (this.actionType)
        {
        case 9:
            this.loadFrames(null);
            break;
        case 10:
        case 11:
        case 12:
        case 13:
            this.loadFrames(null);
            break;
        case 19:
        case 21:
        case 23:
        case 25:
            this.loadFrames(null);
            break;
        case 27:
        case 28:
        case 29:
        case 30:
            this.loadFrames(null);
            break;
        case 31:
        case 32:
            this.loadFrames(null);
            break;
        case 34:
        case 36:
            this.loadFrames(null);
            break;
        }
        // Reached for every actionType whether or not the switch matched, so frames is set before
        // paint can run.
        this.loadFrames(null);
        this.timer = new ShadowEffect();
        this.timer.frameIndex = 1;
        short[][][] offsetData = { { { 0, 0 }, { 1, -4 }, { 1, 3 } }, { { -3, -6 }, { -5, -6 }, { -7, -8 }, { -7, -8 }, { -9, -9 }, { -9, -9 }, { -9, -9 }, { -9, -9 } }, {
                { 0, 0 } }, { { 0, 0 }, { 9, -6 }, { 19, -8 }, { 30, 17 }, { 25, 35 }, { 25, 32 } }, { { 0, 0 }, { 0, -6 }, { 0, -8 }, { 0, -10 }, { 0, -8 }, { 0, -6 } } };
        byte[][] seqData = { { 0, 0, 1 }, { 0, 0, 2, 2, 1, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 2 } };
        // Offset paths by type: 13 uses the six-point vertical bob, 19, 23 and 34 the rightward
        // arc, 21 the eight-step drift ending at (-9,-9), 25 a single fixed point, and all others
        // the three-point jitter.
        switch (this.actionType)
        {
        case 13:
            this.offsets = offsetData[4];
            break;
        case 19:
        case 34:
            this.offsets = offsetData[3];
            break;
        case 21:
            this.offsets = offsetData[1];
            break;
        case 25:
            this.offsets = offsetData[2];
            break;
        case 23:
            this.offsets = offsetData[3];
            break;
        default:
            this.offsets = offsetData[0];
            break;
        }
        byte sequenceIndex = 0;
        switch (this.actionType)
        {
        case 9:
            sequenceIndex = 0;
            break;
        case 13:
            sequenceIndex = 4;
            break;
        case 19:
            sequenceIndex = 1;
            break;
        case 21:
            sequenceIndex = 3;
            break;
        case 25:
            sequenceIndex = 2;
            break;
        default:
            sequenceIndex = 0;
            break;
        }
        this.sequence = seqData[sequenceIndex];
        // Types 21 and 25 play once and then hold their last frame and offset; all other types
        // wrap back to the start.
        if (this.actionType == 21 || this.actionType == 25)
        {
            this.loop = false;
        }
        else
        {
            this.loop = true;
        }
        this.offsetIndex = (byte) MathUtils.randomInRange(0, this.offsets.length - 1);
    }

    public final void loadFrames(ArchiveReader archive)
    {
        // The archive argument is ignored and replaced with the cached reader. If that archive
        // failed to open, the cache returns null and getEntry below throws.
        archive = MonsterView.imageCache.loadImage("/res/source/monsteraction19.img");
        byte sourceIndex = 0;
        switch (this.params[0])
        {
        case 16:
            sourceIndex = 20;
            break;
        case 17:
            sourceIndex = 10;
            break;
        case 18:
            sourceIndex = 30;
            break;
        }
        this.frames = new GameImage[3];
        int i = 0;
        while (i < 3)
        {
            // The byte and int are summed before the string join. For example, params[0] 17 gives
            // base 10 and the entries 10.png, 11.png and 12.png, while an unmatched params[0]
            // loads 0.png to 2.png.
            this.frames[i] = ((ArchiveReader) archive).getEntry(sourceIndex + i + ".png");
            ++i;
        }
    }

    @Override
    public void paint(BitmapGraphics g, int offsetX, int offsetY)
    {
        // sequence holds frame numbers, and every table entry is 0 to 2, which matches the three
        // loaded frames.
        GameImage frame = this.frames[this.sequence[this.frameIndex]];
        int frameX = offsetX + this.offsets[this.offsetIndex][0];
        int frameY = offsetY + this.offsets[this.offsetIndex][1] + 18;
        g.drawImageAnchored(frame, frameX, frameY, 20);
    }

    @Override
    public void reset()
    {
        // Restarts both animations at their first entry, unlike the constructor, which starts the
        // offset at a random index.
        this.frameTick = 0;
        this.frameIndex = 0;
        this.stepCounter = 0;
        this.offsetIndex = 0;
    }

    @Override
    public void run()
    {
        ++this.frameTick;
        if (this.frameTick >= 8)
        {
            this.frameTick = 0;
            ++this.frameIndex;
            // Example for type 9 with sequence {0,0,1}: the index moves at ticks 8 and 16 and
            // wraps to 0 at tick 24, so frame 1 shows only during ticks 16 to 23.
            if (this.frameIndex >= this.sequence.length)
            {
                if (this.loop)
                {
                    this.frameIndex = 0;
                }
                else
                {
                    this.frameIndex = (byte) (this.sequence.length - 1);
                }
            }
        }
        ++this.stepCounter;
        // types 19 and 21 move their offset every tick
        int stepLimit = this.actionType == 19 || this.actionType == 21 ? 1 : 6;
        // For the other types the path advances every 6 ticks, so the six-point bob of type 13
        // repeats every 36 ticks.
        if (this.stepCounter >= stepLimit)
        {
            this.stepCounter = 0;
            ++this.offsetIndex;
            if (this.offsetIndex >= this.offsets.length)
            {
                if (this.loop)
                {
                    this.offsetIndex = 0;
                }
                else
                {
                    this.offsetIndex = (byte) (this.offsets.length - 1);
                }
            }
        }
    }

    @Override
    public boolean YinSmall()
    {
        return false;
    }

    @Override
    public int getHeight()
    {
        return 39;
    }

    @Override
    public int getWidth()
    {
        return 16;
    }
}
