/*
 * Plays five loaded images as a looping frame animation, drawn centred on the widget's bottom
 * edge. step advances the frame on every third call and, in mode 1, can also raise alpha so the
 * image fades in. paint draws at full opacity in mode 0 and at alpha in mode 1. SmokeBurst changes
 * alpha, mode, tick and frame directly as well.
 */
package app.ui.effects;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

import ui.frame.Widget;

public class UnionAnimation
extends Widget {
    /**
     * Starting opacity used when mode is 1; it is ignored in mode 0.
     */
    public short alpha = 70;
    public byte frame;
    public byte frameCount = 5;
    public GameImage[] frames = new GameImage[5];
    public byte tick;
    public byte mode;

    public UnionAnimation() {
        for (byte b = 0; b < this.frames.length; b = (byte)(b + 1)) {
            this.frames[b] = this.loadImage("union" + b + ".png", 38);
        }
        // The widget's size is taken from the first frame only.
        this.setBounds(this.posX, this.posY, this.frames[0].width, this.frames[0].height, this.anchor);
    }

    /**
     * In mode 1 with stopped false, alpha climbs by 10 per call and the widget returns to mode 0 at
     * 255. From 70 that takes 19 calls: 70, 80 ... 250, then 260 clamped to 255. Frames advance on
     * every third call, so the 5 frames cycle in 15 calls.
     */
    public void step(boolean stopped) {
        if (this.mode == 1 && !stopped) {
            if (this.alpha < 255) {
                this.alpha = (short)(this.alpha + 0xA);
            }
            if (this.alpha >= 255) {
                this.alpha = 255;
                this.mode = 0;
            }
        }
        if (this.tick < 2) {
            this.tick = (byte)(this.tick + 1);
        } else {
            this.tick = 0;
            if (this.frame < this.frameCount - 1) {
                this.frame = (byte)(this.frame + 1);
            } else if (this.frame >= this.frameCount - 1) {
                this.frame = 0;
            }
        }
    }

    @Override
    public void paint(BitmapGraphics bitmapGraphics) {
        // Any mode other than 0 or 1 draws nothing.
        switch (this.mode) {
            case 0: {
                bitmapGraphics.drawImageAnchored(this.frames[this.frame], this.getMiddleX(), this.getBottom(), 33);
                break;
            }
            case 1: {
                int n = this.alpha;
                bitmapGraphics.paint.setAlpha(n);
                bitmapGraphics.drawImageAnchored(this.frames[this.frame], this.getMiddleX(), this.getBottom(), 33);
                // Opacity goes back to 255 so that later drawing on the shared graphics is not
                // faded.
                bitmapGraphics.paint.setAlpha(255);
            }
        }
    }
}
