/*
 * An on/off indicator drawn next to the music switch: a fixed volume label, then an on or off
 * image chosen from the switch's current amount on every paint.
 */
package app.ui.options;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

import ui.frame.Widget;

import javax.microedition.lcdui.Font;

public class VolumeBar extends Widget {
    public GameImage onImage;
    public MusicButton musicToggle;
    public GameImage offImage;
    public GameImage volumeImage;

    @Override
    public void paint(BitmapGraphics bitmapGraphics) {
        bitmapGraphics.drawImageAnchored(this.volumeImage, this.posX, this.posY, this.anchor);
        // This uses the same 50 threshold as MusicButton, so an amount of 1 shows the off image
        // and 100 shows the on image.
        if (this.musicToggle.amount < 50) {
            bitmapGraphics.drawImageAnchored(this.offImage, this.posX + 85, this.posY, this.anchor);
        } else {
            bitmapGraphics.drawImageAnchored(this.onImage, this.posX + 85, this.posY, this.anchor);
        }
    }

    public VolumeBar(MusicButton musicButton, int i) {
        this.musicToggle = musicButton;
        this.volumeImage = loadImage("volume1.png", 36);
        // The left edge is 225 pixels right of the switch's left edge, i gives the top, and the
        // size comes from the volume label image.
        setBounds(musicButton.getLeft() + 225, i, this.volumeImage.width, this.volumeImage.height, 20);
        Font.getFont(3, 26);
        this.onImage = loadImage("on.png", 36);
        this.offImage = loadImage("off.png", 36);
    }
}
