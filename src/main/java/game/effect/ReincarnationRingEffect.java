/*
 * Loops a 7-frame ring animation chosen by index, anchored at the widget's bottom centre. It
 * advances one frame every third paint, so a full cycle takes 21 paints. Bounds come from the
 * first frame's size.
 */
package game.effect;

import android.graphics.Matrix;
import app.graphics.BitmapGraphics;
import game.ui.ImageCache;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

public class ReincarnationRingEffect extends Widget {
    public TransformedImageItem[] frames;
    public int frame;
    public int tick;

    public ReincarnationRingEffect(int index) {
        this.frames = new TransformedImageItem[7];

        for (int i = 0; i < this.frames.length; ++i) {
            this.frames[i] = new TransformedImageItem(ImageCache.acquireImage("reincarnation_ring_" + index + "_" + i + ".png", 52));
        }

        this.setBounds(this.posX, this.posY, this.frames[0].width3, this.frames[0].height3, this.anchor);
    }

    /**
     * Every frame, including ones not yet shown, ends up holding a reference to this same Matrix
     * object.
     */
    public void setTransform(Matrix matrix) {
        for (int i = 0; i < this.frames.length; ++i) {
            this.frames[i].transform = matrix;
        }

    }

    @Override
    public void paint(BitmapGraphics g) {
        this.frames[this.frame].position(this.getMiddleX(), this.getBottom(), 33);
        this.frames[this.frame].paint(g);

        // tick runs 0, 1, 2 before the frame moves on.
        if (this.tick < 2) {
            ++this.tick;
        } else {
            this.tick = 0;
            if (this.frame < this.frames.length - 1) {
                ++this.frame;
            } else {
                this.frame = 0;
            }
        }

    }
}
