package app.menu;

import app.resources.BaseButton;

/**
 * Menu button that uses the shared normal and pressed images with a help label; clicking it opens
 * the help screen through OpenHelpEvent.
 */
public class HelpButton extends BaseButton {
    public HelpButton() {
        normalImage = loadImage("button1.png", 36);
        pressedImage = loadImage("button2.png", 36);
        labelImage = loadImage("help.png", 36);
        labelX = 29;
        labelY = 24;
        setBounds(0, 0, normalImage.width, normalImage.height, 20);
        clickListener = new OpenHelpEvent();
    }


}
