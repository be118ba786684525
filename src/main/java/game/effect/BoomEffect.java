/*
 * Plays a 15-frame explosion once, centred in a fixed 380 by 380 box. Nothing is drawn until
 * start() sets playing. paint then advances a frame every second call and clears playing after the
 * last frame.
 */
package game.effect;

import HD.effect.connect.EffectConnect;
import app.graphics.BitmapGraphics;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

public class BoomEffect extends Widget implements EffectConnect {
    public TransformedImageItem[] frames;
    public int frame;
    public int delay;
    public boolean playing;

    public BoomEffect() {
        setBounds(posX, posY, 380, 380, anchor);
        frames = new TransformedImageItem[15];

        for (int i = 0; i < frames.length; ++i) {
            frames[i] = new TransformedImageItem(loadImage("boom_effect_" + i + ".png", 4));
        }
    }

    @Override
    public boolean finish() {
        // True once frame reaches the last index, 14.
        return this.frame >= this.frames.length - 1;
    }

    @Override
    public void paint(BitmapGraphics g) {
        if (!this.playing) {
            return;
        }

        frames[frame].position(getMiddleX(), getMiddleY(), 3);
        this.frames[frame].paint(g);
        if (this.delay < 1) {
            ++this.delay;
        } else {
            this.delay = 0;
            if (!finish()) {
                ++this.frame;
            } else {
                this.playing = false;
            }
        }
    }

    @Override
    public void start() {
        this.playing = true;
    }
}
