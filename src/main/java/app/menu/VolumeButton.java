package app.menu;

import app.resources.BaseButton;

/**
 * Menu button that uses the shared normal and pressed images with a volume label; clicking it
 * opens the settings panel through OpenPanelEvent.
 */
public class VolumeButton extends BaseButton {
    public VolumeButton() {
        normalImage = loadImage("button1.png", 36);
        pressedImage = loadImage("button2.png", 36);
        labelImage = loadImage("volume.png", 36);
        labelX = 19;
        labelY = 24;
        setBounds(0, 0, normalImage.width, normalImage.height, 20);
        clickListener = new OpenPanelEvent();
    }
}
