/*
 * Base for rectangular menu buttons bound to a ChatPanel: the constructor loads a button and a
 * back image, takes the icon from the subclass, calls createOverlay, and sizes itself to the back
 * image. A subclass action that sets pressed3 makes paint draw the back image between the button
 * and the icon.
 */
package game.ui.menu;

import app.chat.ChatPanel;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.button.ActionButton;

public abstract class AbstractMenuButton extends ActionButton {
    public boolean pressed3;
    public ChatPanel panel;
    public GameImage buttonImage;
    public GameImage backImage;
    public GameImage iconImage;

    public AbstractMenuButton(ChatPanel panel) {
        this.panel = panel;
        this.buttonImage = this.loadImage("button_rect.png", 30);
        this.backImage = this.loadImage("button_rect_back.png", 30);
        // Both abstract hooks run inside this constructor, before subclass field initializers, so
        // overrides must not rely on them.
        this.iconImage = this.createIcon();
        this.createOverlay();
        this.setBounds(this.posX, this.posY, this.backImage.width, this.backImage.height, this.anchor);
    }

    public abstract GameImage createOverlay();

    public abstract GameImage createIcon();

    @Override
    public void paint(BitmapGraphics graphics) {
        // Layer order is button, then back image when pressed3 is set, then icon on top.
        if (this.pressed3) {
            graphics.drawImageAnchored(this.buttonImage, this.getMiddleX(), this.getMiddleY(), 3);
            graphics.drawImageAnchored(this.backImage, this.getMiddleX(), this.getMiddleY(), 3);
            graphics.drawImageAnchored(this.iconImage, this.getMiddleX(), this.getMiddleY(), 3);
        } else {
            graphics.drawImageAnchored(this.buttonImage, this.getMiddleX(), this.getMiddleY(), 3);
            graphics.drawImageAnchored(this.iconImage, this.getMiddleX(), this.getMiddleY(), 3);
        }

    }
}
