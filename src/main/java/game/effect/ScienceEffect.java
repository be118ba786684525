/*
 * Loops a 21-frame animation centred in the widget, whose bounds take the first frame's size.
 */
package game.effect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;

public class ScienceEffect extends Widget {
    public GameImage[] frames;
    public byte frame;
    public byte tick;

    public ScienceEffect() {
        this.frames = new GameImage[21];

        for (int i = 0; i < this.frames.length; ++i) {
            this.frames[i] = this.loadImage("science" + i + ".png", 4);
        }

        int w = this.frames[0].width;
        int h = this.frames[0].height;
        this.setBounds(this.posX, this.posY, w, h, this.anchor);
    }

    @Override
    public void paint(BitmapGraphics g) {

        g.drawImageAnchored(this.frames[this.frame], getMiddleX(), getMiddleY(), 3);
        // tick starts at 0 and is only reset to 0, so frames advance on every paint unless tick is
        // set negative. frame stays within 0 to 20, which a byte holds.
        if (this.tick < 0) {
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
