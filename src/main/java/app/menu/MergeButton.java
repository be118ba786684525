package app.menu;

import app.resources.BaseButton;

/**
 * Menu button that uses the shared normal and pressed images with a merge icon label, is sized to
 * the normal image, and has no click action.
 */
public class MergeButton extends BaseButton {
    public MergeButton() {
        normalImage = loadImage("button1.png", 36);
        pressedImage = loadImage("button2.png", 36);
        labelImage = loadImage("function_icon_merge.png", 5);
        labelX = 12;
        labelY = 8;
        setBounds(0, 0, normalImage.width, normalImage.height, 20);
    }
}
