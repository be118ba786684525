/*
 * Base for framed action buttons: it loads a normal and a lit frame, takes its icon from the
 * subclass and sizes itself to the frame, and paint picks the frame by the pressed flag.
 */
package game.ui.menu;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.button.ActionButton;

public abstract class AbstractFrameButton extends ActionButton {
    public GameImage frameImage;
    public GameImage iconImage;
    public GameImage frameLightImage;

    public AbstractFrameButton() {
        this.frameImage = this.loadImage("frame_button1.png", 30);
        this.frameLightImage = this.loadImage("frame_button1_light.png", 30);
        // createIcon runs inside this constructor, before any subclass field initializers, so
        // overrides must not rely on them.
        this.iconImage = this.createIcon();
        // The frame is loaded first because its width and height set the bounds.
        this.setBounds(this.posX, this.posY, this.frameImage.width, this.frameImage.height, this.anchor);
    }

    public abstract GameImage createIcon();

    @Override
    public void paint(BitmapGraphics graphics) {
        // In both states the icon is drawn over the frame, offset 3 to the right of centre.
        if (this.pressed) {
            graphics.drawImageAnchored(this.frameLightImage, this.getMiddleX(), this.getMiddleY(), 3);
            graphics.drawImageAnchored(this.iconImage, this.getMiddleX() + 3, this.getMiddleY(), 3);
        } else {
            graphics.drawImageAnchored(this.frameImage, this.getMiddleX(), this.getMiddleY(), 3);
            graphics.drawImageAnchored(this.iconImage, this.getMiddleX() + 3, this.getMiddleY(), 3);
        }

    }
}
