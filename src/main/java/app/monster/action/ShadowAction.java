/*
 * Draws a two-frame monster sprite from monsteraction17.img with a ShadowEffect image beneath it,
 * both shifted by a path offset chosen from actionType. run, called once per tick, flips the body
 * frame every 6 ticks and steps the path every 3 ticks, both wrapping. paint picks the shadow
 * frame opposite the body frame before drawing.
 */
package app.monster.action;

import dalteTec.actionf.ActionCon;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.ui2.ArchiveReader;
import app3.MathUtils;
import app.monster.MonsterView;

public class ShadowAction implements ActionCon
{
    public GameImage[] frames;
    public byte frameTick;
    public byte stepCounter;
    public byte offsetIndex;
    public byte[][] shadowOffsets;
    public int actionType;
    public int[] params;
    public ShadowEffect shadow;
    public short[][] offsets;
    public byte frameIndex;

    public ShadowAction(int actionType, int[] params)
    {
        // The single row {-4, 0} moves both the body and its shadow 4 pixels left.
        this.shadowOffsets = new byte[][] { { -4, 0 } };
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
        // Reached for every actionType, so frames is loaded before paint.
        this.loadFrames(null);
        this.shadow = new ShadowEffect();
        // Initial value only; paint rewrites it from the body frame on each call.
        this.shadow.frameIndex = 1;
        final short[][][] offsetData = { { { 0, 0 } }, { { -3, -6 }, { -5, -6 }, { -7, -8 }, { -7, -8 }, { -9, -9 }, { -9, -9 }, { -9, -9 }, { -9, -9 } }, { { 0, 0 } },
                { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } } };
        byte offsetsIndex = 0;
        // Type 21 takes the eight-step drift, 25 and unmatched types a single (0,0) point, and 19
        // seven zero rows, which keep the sprite still while the index cycles.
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
        // The starting frame decides what YinSmall returns until the first flip.
        this.frameIndex = (byte) MathUtils.randomInRange(0, 1);
    }

    @Override
    public boolean YinSmall()
    {
        return this.frameIndex == 0;
    }

    public final void loadFrames(ArchiveReader archive)
    {
        archive = MonsterView.imageCache.loadImage("/res/source/monsteraction17.img");
        byte sourceIndex = 0;
        switch (this.params[0])
        {
        case 8:
            sourceIndex = 20;
            break;
        case 9:
            sourceIndex = 10;
            break;
        case 10:
            sourceIndex = 30;
            break;
        }
        this.frames = new GameImage[2];
        int i = 0;
        while (i < 2)
        {
            // params[0] 8, 9 or 10 gives base 20, 10 or 30, and any other value gives 0. Base 20
            // loads 20.png and 21.png, because the sum is numeric before the string join.
            this.frames[i] = ((ArchiveReader) archive).getEntry(sourceIndex + i + ".png");
            ++i;
        }
    }

    @Override
    public void paint(BitmapGraphics g, int offsetX, int offsetY)
    {
        GameImage frame = this.frames[this.frameIndex];
        int frameX = offsetX + this.offsets[this.offsetIndex][0] + this.shadowOffsets[0][0];
        int frameY = offsetY + this.offsets[this.offsetIndex][1];
        g.drawImageAnchored(frame, frameX, frameY, 20);
        // The shadow frame is the opposite of the body frame: body 0 uses shadow frame 1, and body
        // 1 uses shadow frame 0.
        if (this.frameIndex == 0)
        {
            this.shadow.frameIndex = 1;
        }
        else
        {
            this.shadow.frameIndex = 0;
        }
        ShadowEffect shadow = this.shadow;
        ShadowEffect shadow2 = this.shadow;
        GameImage shadowImage = shadow.frames[shadow2.frameIndex];
        // Shifts the shadow by half of frame 0's width. A 20-pixel-wide frame at path offset (0,0)
        // gives x = offsetX + 10 - 4 = offsetX + 6, and y = offsetY + 40.
        int shadowX = offsetX + this.offsets[this.offsetIndex][0] + (this.frames[0].width >> 1) + this.shadowOffsets[0][0];
        int shadowY = offsetY + this.offsets[this.offsetIndex][1] + 40;
        g.drawImageAnchored(shadowImage, shadowX, shadowY, 3);
    }

    @Override
    public void reset()
    {
        // frameIndex is left unchanged, so the body keeps its current frame and YinSmall result
        // across a reset.
        this.frameTick = 0;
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
            // Toggles between the two frames every 6 ticks, giving a 12-tick body cycle.
            ++this.frameIndex;
            if (this.frameIndex >= 2)
            {
                this.frameIndex = 0;
            }
        }
        ++this.stepCounter;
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

    @Override
    public int getWidth()
    {
        return 16;
    }
}
