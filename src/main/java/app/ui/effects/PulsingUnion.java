/*
 * Draws one image whose opacity breathes up and down. Each paint first moves alpha one step with
 * pulse, then draws the image centred on the widget's bottom edge. It then sets the paint alpha
 * back to 255 so that later drawing is opaque.
 */
package app.ui.effects;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

import ui.frame.Widget;

public class PulsingUnion
extends Widget {
    public GameImage image;
    public byte mode;
    public byte phase;
    public float minAlpha = 0.35f;
    public float maxAlpha = 0.85f;
    public float alpha = 0.35f;
    public float floor;
    public float ceiling;

    public PulsingUnion() {
        this.image = this.loadImage("unionlie.png", 38);
        this.setBounds(this.posX, this.posY, this.image.width, this.image.height, this.anchor);
        this.floor = 0.5f;
        this.ceiling = 0.5f;
    }

    /**
     * Moves alpha 0.02 toward the current end: phase 0 climbs and phase 1 falls, and the phase
     * flips once alpha reaches or passes that end. From 0.35 the climb to 0.85 takes roughly 25
     * calls. floor keeps the highest alpha seen and ceiling the lowest, and both start at 0.5.
     */
    public final void pulse() {
        if (this.phase == 0) {
            if (this.alpha < this.maxAlpha) {
                this.alpha += 0.02f;
            }
            if (this.alpha >= this.maxAlpha) {
                this.phase = 1;
            }
        } else if (this.phase == 1) {
            if (this.alpha > this.minAlpha) {
                this.alpha -= 0.02f;
            }
            if (this.alpha <= this.minAlpha) {
                this.phase = 0;
            }
        }
        if (this.floor < this.alpha) {
            this.floor = this.alpha;
        }
        if (this.ceiling > this.alpha) {
            this.ceiling = this.alpha;
        }
    }

    @Override
    public void paint(BitmapGraphics bitmapGraphics) {
        this.pulse();
        bitmapGraphics.setAlpha(this.alpha);
        bitmapGraphics.drawImageAnchored(this.image, this.getMiddleX(), this.getBottom(), 33);
        bitmapGraphics.paint.setAlpha(255);
    }
}
