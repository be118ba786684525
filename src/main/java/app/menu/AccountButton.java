package app.menu;

import app.resources.BaseButton;

/**
 * Menu button that uses the shared normal and pressed images with an account label, is sized to
 * the normal image, and has no click action.
 */
public class AccountButton extends BaseButton {

    public AccountButton() {
        normalImage = loadImage("button1.png", 36);
        pressedImage = loadImage("button2.png", 36);
        labelImage = loadImage("account.png", 36);
        labelX = 23;
        labelY = 24;
        setBounds(0, 0, normalImage.width, normalImage.height, 20);
    }
}
