/*
 * Loops a two-frame arrow image for the tutorial popup. It draws through GameCanvas.flipper,
 * passing the alpha field as the last argument, and the popup sets that field for each arrow
 * direction. The widget's bounds come from the first frame.
 */
package game.newhand;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;
import game.GameCanvas;

public class ArrowAnimation extends Widget {
    public GameImage[] frames;
    public byte frameIndex;
    public byte frameTick;
    public int alpha;

    public ArrowAnimation() {
        this.frames = new GameImage[2];
        this.alpha = 0;
        this.frames[0] = this.loadImage("jarrow1.png", 5);
        this.frames[1] = this.loadImage("jarrow2.png", 5);
        this.setBounds(this.posX, this.posY, this.frames[0].width, this.frames[0].height, this.anchor);
    }

    @Override
    public void paint(BitmapGraphics graphics) {
        GameCanvas.flipper.drawImage(graphics, this.frames[this.frameIndex], this.getLeft(), this.getTop(), this.alpha);
        // frameTick climbs from 0 to 10, so each frame holds for eleven paints and a full cycle
        // takes twenty-two.
        if(this.frameTick < 10) {
            ++this.frameTick;
        } else {
            this.frameTick = 0;
            if(this.frameIndex < this.frames.length - 1) {
                ++this.frameIndex;
            } else {
                this.frameIndex = 0;
            }
        }

    }
}
