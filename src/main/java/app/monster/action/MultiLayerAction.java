/*
 * Draws a monster as three stacked images, each shifted by a shared path offset and a bobbing
 * frame offset. The order is a pose image from the -2 set, then a single top image from
 * monsteraction113.img, then a pose image from the -1 set. The constructor loads both archives'
 * images for the group chosen by params[0] and picks the path from actionType. run, called once
 * per tick, advances the bob every 6 ticks, the pose every 3 ticks and the path every 3 ticks, all
 * wrapping. paint reads these indices and may pin the pose.
 */
package app.monster.action;

import dalteTec.actionf.ActionCon;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;
import app.ui2.ArchiveReader;
import app3.MathUtils;
import app.monster.MonsterView;

public class MultiLayerAction implements ActionCon
{
    public GameImage topFrame;
    public byte frameTick;
    public byte stepCounter;
    public byte offsetIndex;
    public byte tick;
    public byte layerIndex;
    public byte layerTick;
    public byte cycle;
    public byte[] layerOrder;
    public int actionType;
    public int[] params;
    public GameImage[][] frames;
    public short[][] offsets;
    public byte[][] frameOffsets;
    public byte[][][] layerOffsets;
    public byte frameIndex;

    public MultiLayerAction(int actionType, int[] params)
    {
        // Pose cycle 0, 1, 2, 1, indexed by layerIndex, so the pose swings back and forth instead
        // of jumping from 2 to 0.
        this.layerOrder = new byte[] { 0, 1, 2, 1 };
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
        // Runs for every actionType, so topFrame is loaded before the layer images below.
        this.loadFrames(null);
        ArchiveReader archive = ((ArchiveReader) MonsterView.imageCache.loadImage("/res/source/monsteraction229.img"));
        short sourceIndex = 0;
        switch (this.params[0])
        {
        case 32:
            sourceIndex = 20;
            break;
        case 33:
            sourceIndex = 10;
            break;
        case 34:
            sourceIndex = 30;
            break;
        }
        this.frames = new GameImage[2][3];
        int i = 0;
        while (i < 3)
        {
            // With params[0] 33 the base is 10, giving the entries 11-1.png, 12-1.png and
            // 13-1.png. The numeric addition happens before the string join.
            this.frames[0][i] = archive.getEntry(sourceIndex + i + 1 + "-1.png");
            this.frames[1][i] = TextUtil.loadImage(sourceIndex + i + 1, "-2.png", archive);
            ++i;
        }
        final short[][][] offsetData = { { { 0, 0 }, { 0, 0 } }, { { -3, -6 }, { -5, -6 }, { -7, -8 }, { -7, -8 }, { -9, -9 }, { -9, -9 }, { -9, -9 }, { -9, -9 } },
                { { 0, 0 } }, { { 0, 0 }, { 0, 0 }, { 10, 8 }, { 10, 8 }, { 28, 18 }, { 28, 25 }, { 28, 25 } } };
        final byte[][] frameOffsetData = { { -6, 4 }, { -6, 3 }, { -6, 2 }, { -6, 3 } };
        final byte[][][] layerOffsetData = { { { -17, -11 }, { -18, 5 }, { -11, 7 } }, { { 18, -17 }, { 23, -3 }, { 19, 5 } } };
        byte offsetsIndex = 0;
        // Path tables by type: 19 uses seven points that move right and down, 21 the eight-step
        // drift, 25 a fixed point, and all others two zero points.
        switch (this.actionType)
        {
        case 19:
            offsetsIndex = 3;
            break;
        case 21:
            offsetsIndex = 1;
            break;
        case 25:
            offsetsIndex = 2;
            break;
        default:
            offsetsIndex = 0;
            break;
        }
        this.offsets = offsetData[offsetsIndex];
        this.frameOffsets = frameOffsetData;
        this.layerOffsets = layerOffsetData;
        // The bob starts at a random one of the four frameOffsets rows.
        this.frameIndex = (byte) MathUtils.randomInRange(0, this.frameOffsets.length - 1);
    }

    @Override
    public boolean YinSmall()
    {
        // frameIndex cycles through four rows, moving every 6 ticks, so this returns false for 6
        // ticks out of every 24.
        return this.frameIndex != 0;
    }

    /**
     * The argument is ignored. params[0] 32, 33 or 34 selects base 20, 10 or 30 for the top image,
     * and any other value selects 0.
     */
    public final void loadFrames(ArchiveReader arc)
    {
        ArchiveReader archive = MonsterView.imageCache.loadImage("/res/source/monsteraction113.img");
        byte sourceIndex = 0;
        switch (this.params[0])
        {
        case 32:
            sourceIndex = 20;
            break;
        case 33:
            sourceIndex = 10;
            break;
        case 34:
            sourceIndex = 30;
            break;
        }
        this.topFrame = TextUtil.loadImage(sourceIndex, ".png", archive);
    }

    @Override
    public int getWidth()
    {
        return this.topFrame.width;
    }

    @Override
    public void paint(BitmapGraphics g, int offsetX, int offsetY)
    {
        if (this.actionType == 21 || this.actionType == 25)
        {
            // Types 21 and 25 pin layerOrder index 2, so they always show pose 2. run keeps
            // advancing layerIndex, but paint overwrites it on each call.
            this.layerIndex = 2;
        }
        GameImage layer1Frame = this.frames[1][this.layerOrder[this.layerIndex]];
        // Example with path row (0,0), bob row 0 (-6,4) and pose 0: this layer lands at
        // offsetX+12, offsetY-13, the top image at offsetX-6, offsetY+4, and the front layer at
        // offsetX-23, offsetY-7.
        int layer1X = offsetX + this.offsets[this.offsetIndex][0] + this.layerOffsets[1][this.layerOrder[this.layerIndex]][0] + this.frameOffsets[this.frameIndex][0];
        int layer1Y = offsetY + this.offsets[this.offsetIndex][1] + this.layerOffsets[1][this.layerOrder[this.layerIndex]][1] + this.frameOffsets[this.frameIndex][1];
        g.drawImageAnchored(layer1Frame, layer1X, layer1Y, 20);
        GameImage topFrame = this.topFrame;
        int topX = offsetX + this.offsets[this.offsetIndex][0] + this.frameOffsets[this.frameIndex][0];
        int topY = offsetY + this.offsets[this.offsetIndex][1] + this.frameOffsets[this.frameIndex][1];
        g.drawImageAnchored(topFrame, topX, topY, 20);
        GameImage layer0Frame = this.frames[0][this.layerOrder[this.layerIndex]];
        int layer0X = offsetX + this.offsets[this.offsetIndex][0] + this.layerOffsets[0][this.layerOrder[this.layerIndex]][0] + this.frameOffsets[this.frameIndex][0];
        int layer0Y = offsetY + this.offsets[this.offsetIndex][1] + this.layerOffsets[0][this.layerOrder[this.layerIndex]][1] + this.frameOffsets[this.frameIndex][1];
        g.drawImageAnchored(layer0Frame, layer0X, layer0Y, 20);
    }

    @Override
    public void reset()
    {
        // tick and layerIndex are not cleared, so the pose continues from where it was.
        this.frameTick = 0;
        this.frameIndex = 0;
        this.stepCounter = 0;
        this.offsetIndex = 0;
    }

    @Override
    public void run()
    {
        ++this.frameTick;
        if (this.frameTick >= 6)
        {
            this.frameTick = 0;
            ++this.frameIndex;
            if (this.frameIndex >= this.frameOffsets.length)
            {
                this.frameIndex = 0;
            }
        }
        ++this.tick;
        if (this.tick >= 3)
        {
            this.tick = 0;
            ++this.layerIndex;
            if (this.layerIndex >= 4)
            {
                this.layerIndex = 0;
            }
        }
        ++this.layerTick;
        if (this.layerTick > 6)
        {
            this.layerTick = 0;
            ++this.cycle;
            if (this.cycle >= 2)
            {
                this.cycle = 0;
            }
        }
        ++this.stepCounter;
        // The path advances every 3 ticks and always wraps, so type 21's eight points repeat every
        // 24 ticks.
        if (this.stepCounter >= 3)
        {
            this.stepCounter = 0;
            ++this.offsetIndex;
            if (this.offsetIndex >= this.offsets.length)
            {
                this.offsetIndex = 0;
            }
        }
    }

    @Override
    public int getHeight()
    {
        return 39;
    }
}
