/*
 * Animated four-image icon: frameSequence maps each animation step to one of frames 0–3, and paint
 * draws the image picked by frameIndex, which the owner advances and wraps at frameCount (15
 * steps).
 */
package app.cellobj;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;

public class SpinnerSprite extends Widget {
    public byte frameIndex;
    /**
     * Every entry must stay between 0 and 3 because it indexes frames.
     */
    public byte[] frameSequence = new byte[]{0, 3, 0, 0, 3, 3, 2, 2, 2, 1, 1, 1, 1, 0, 0};
    public GameImage[] frames;
    public byte frameCount;

    public SpinnerSprite() {
        this.frames = new GameImage[4];

        for (int index = 0; index < this.frames.length; ++index) {
            this.frames[index] = this.loadImage("zhuanzhu" + index + ".png", 29);
        }

        this.frameCount = (byte) this.frameSequence.length;
        // Bounds come from frame 1, so all four images are assumed to share its size.
        this.setBounds(this.posX, this.posY, this.frames[1].width, this.frames[1].height, this.anchor);
    }

    @Override
    public void paint(BitmapGraphics g) {
        g.drawImageAnchored(this.frames[this.frameSequence[this.frameIndex]], this.getMiddleX(), this.getMiddleY(), 3);
    }
}
