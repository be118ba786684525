/*
 * Shows a 19-frame flash centred in the widget, then hides for a random number of paint calls
 * before replaying. timer counts up to interval, and the frames play one per paint. The last frame
 * draws a fresh interval and resets timer and frame.
 */
package game.effect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.ui.UiTextUtil;
import ui.frame.Widget;

public class FlashEffect extends Widget {
    public GameImage[] frames;
    public int frame;
    public int delay;
    public int timer;
    public int interval;

    public FlashEffect() {
        this.frames = new GameImage[19];

        for (int i = 0; i < this.frames.length; ++i) {
            this.frames[i] = this.loadImage("flash" + i + ".png", 4);
        }

        this.interval = UiTextUtil.randomInRange(20, 100);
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
        // Nothing is drawn while waiting. With interval 20, the flash starts on the 21st paint
        // after a reset.
        if (this.timer < this.interval) {
            ++this.timer;
        } else {
            g.drawImageAnchored(this.frames[this.frame], getMiddleX(), getMiddleY(), 3);
            if (this.delay < 0) {
                ++this.delay;
            } else {
                this.delay = 0;
                if (frame < this.frames.length - 1) {
                    ++this.frame;
                } else {
                    this.interval = UiTextUtil.randomInRange(20, 100);
                    this.timer = 0;
                    this.frame = 0;
                }
            }
        }
    }
}
