package app.menu;

import app.resources.BaseButton;

/**
 * Menu button that uses the shared normal and pressed images with a back label, is sized to the
 * normal image, and has no click action.
 */
public class BackButton extends BaseButton {
    public BackButton() {
        normalImage = loadImage("button1.png", 36);
        pressedImage = loadImage("button2.png", 36);
        labelImage = loadImage("back.png", 36);
        labelX = 29;
        labelY = 24;
        setBounds(0, 0, normalImage.width, normalImage.height, 20);
    }

}
