/*
 * Fixed-size rectangular button drawn from two images centred on its middle, with the highlight
 * layered over the normal image while pressed.
 */
package app.npc.menu;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

public class RectButton extends ui.button.ActionButton {
    /**
     * Field initializers run before the constructor body, so the highlight image is already loaded
     * when the constructor reads its size.
     */
    public GameImage highlightImage = loadImage("d_rect1.png", 35);
    public GameImage normalImage = loadImage("d_rect2.png", 35);

    public RectButton(int left, int top, int anchor) {
        int width = this.highlightImage.width;
        int height = this.highlightImage.height;
        this.posX = left;
        this.posY = top;
        this.width3 = width;
        this.height3 = height;
        this.anchor = anchor;
    }

    @Override
    public void action() {
    }

    /**
     * Drops both image references, leaving the button with no images to draw afterwards.
     */
    public void release() {
        this.highlightImage = null;
        this.normalImage = null;
    }

    @Override
    public void paint(BitmapGraphics g) {
        if (this.pressed) {
            g.drawImageAnchored(this.normalImage, getMiddleX(), getMiddleY(), 3);
            g.drawImageAnchored(this.highlightImage, getMiddleX(), getMiddleY(), 3);
            return;
        }
        g.drawImageAnchored(this.normalImage, getMiddleX(), getMiddleY(), 3);
    }
}
