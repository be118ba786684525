/*
 * A widget that loads named frame images and draws the first one while idle. Once a caller clears
 * idle, it plays the frames through frameOrder, one step per paint, and then goes idle again with
 * finished set. The first time a paint finds its bottom at targetBottom, it plays a sound, and
 * pending stops it from playing again.
 */
package splash;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.sound.SoundEffects;
import ui.frame.Widget;

// 飘动横版
public class FrameSequence extends Widget {
    public byte frameIndex;
    public int targetBottom;// 静止像素Y位置
    public GameImage[] frames;
    public boolean idle;
    public byte[] frameOrder;

    public boolean finished;
    public boolean pending;

    public FrameSequence(int bottom, String[] names, int count) {
        // Every entry must be below count. With six frames this plays 0 to 5, steps back to 2 and
        // ends on 0.
        this.frameOrder = new byte[]{
                0, 1, 2, 3, 4, 5, 2, 0
        };
        this.pending = true;
        this.targetBottom = bottom;
        this.frames = new GameImage[count];
        for (int i = 0; i < count; i++)
            this.frames[i] = loadImage(names[i] + ".png", 41);
        this.idle = true;
        // The bounds come from the first frame's size only.
        setBounds(this.posX, this.posY, this.frames[0].width, this.frames[0].height, this.anchor);
    }

    public void paint(BitmapGraphics graphics) {
        if (this.idle)
            graphics.drawImageAnchored(this.frames[0], getMiddleX(), getBottom() + 0, 33);
        else
            graphics.drawImageAnchored(this.frames[this.frameOrder[this.frameIndex]], getMiddleX(),
                    getBottom() + 0, 33);
        if ((getBottom() == this.targetBottom) && (this.pending)) {
            this.pending = false;
            SoundEffects.play((byte) 13, 1);
        }
        // The index stops at the last position, so the final frame drawn before going idle is
        // frameOrder[7], which is frame 0.
        if (!this.idle)
            if (this.frameIndex < this.frameOrder.length - 1)
                this.frameIndex = (byte) (this.frameIndex + 1);
            else {
                this.idle = true;
                this.finished = true;
            }
    }
}
