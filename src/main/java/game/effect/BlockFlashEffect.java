/*
 * Plays a 16-frame looping flash drawn from its left-top corner, one frame per paint call. The
 * constructor loads every frame and sizes the widget from the first one.
 */
package game.effect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;

public class BlockFlashEffect extends Widget {
    public GameImage[] frames;
    public int frame;
    public int delay;

    public BlockFlashEffect() {
        this.frames = new GameImage[16];

        for (int i = 0; i < this.frames.length; ++i) {
            this.frames[i] = loadImage("block_flash" + i + ".png", 4);
        }

        int w = this.frames[0].width;
        int h = this.frames[0].height;
        this.posX = 0;
        this.posY = 0;
        width3 = w;
        height3 = h;
        this.anchor = 20;
    }

    @Override
    public void paint(BitmapGraphics g) {
        g.drawImageAnchored(frames[this.frame], getLeft(), getTop(), 20);
        // delay starts at 0 and is only ever reset to 0, so this branch runs only if a caller sets
        // delay negative. Each negative step holds the current frame for one more paint.
        if (this.delay < 0) {
            ++this.delay;
        } else {
            this.delay = 0;
            if (frame < this.frames.length - 1) {
                ++this.frame;
            } else {
                this.frame = 0;
            }
        }
    }
}
