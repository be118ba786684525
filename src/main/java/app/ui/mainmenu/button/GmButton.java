/*
 * Main-menu button with its own icon and label that plays a sound and creates the mail dialog.
 */
package app.ui.mainmenu.button;

import app.screen.GmMailDialog;
import app.ui.mainmenu.MenuIcon;

import app.graphics.BitmapGraphics;

import game.sound.SoundEffects;

public class GmButton extends MenuButton {

    public GmButton(int x, int y, int anchor) {
        super(x, y, anchor);
        // Initial offset only; MenuButton.paint places the icon again each frame.
        topTag = new MenuIcon("icon_gm.png", getMiddleX(), getTop() + 55, 3);
        label = loadImage("word_gm.png", 20);
    }

    @Override
    public void onLoaded() {
        topTag.onLoaded();
    }

    @Override
    public void action() {
        SoundEffects.play((byte) 4, 1);
        // Constructed without a pushScreen call, as in GiftButton.
        new GmMailDialog();
    }

    @Override
    public void paintOverlay(BitmapGraphics g) {
    }
}
