/*
 * Main-menu button with a gift icon and label that plays a sound and creates the exchange code
 * screen.
 */
package app.ui.mainmenu.button;

import app.reward.ExchangeCodeScreen;
import app.ui.mainmenu.MainMenu;
import app.ui.mainmenu.MenuIcon;

import app.graphics.BitmapGraphics;

import game.sound.SoundEffects;

public class GiftButton extends MenuButton {

    public GiftButton(MainMenu mainmenu, int i, int j, int k) {
        super(i, j, k);
        // This icon position is only initial; MenuButton.paint repositions it above the sprite
        // every frame.
        topTag = new MenuIcon("icon_liwu.png", getMiddleX(), getTop() + 55, 3);
        label = loadImage("word_liwu.png", 20);
    }

    @Override
    public void onLoaded() {
        topTag.onLoaded();
    }

    @Override
    public void action() {
        SoundEffects.play((byte) 4, 1);
        // The screen is only constructed here; no pushScreen call follows.
        new ExchangeCodeScreen();
    }

    @Override
    public void paintOverlay(BitmapGraphics g) {
    }

}
