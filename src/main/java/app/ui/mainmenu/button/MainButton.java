/*
 * Main-menu button that plays a sound and asks for confirmation before going back to the main
 * menu.
 */
package app.ui.mainmenu.button;

import app.ui.mainmenu.MenuIcon;

import app.graphics.BitmapGraphics;

import game.ScreenManager;

import game.sound.SoundEffects;

public class MainButton extends MenuButton {

    public MainButton(int x, int y, int anchor) {
        super(x, y, anchor);
        topTag = new MenuIcon("icon_zhucaidan.png", getMiddleX(), getTop() + 55, 3);
        label = loadImage("word_zhucaidan.png", 20);
    }

    @Override
    public void onLoaded() {
        topTag.onLoaded();
    }

    @Override
    public void action() {
        SoundEffects.play((byte) 4, 1);
        // Opens a confirmation instead of acting; the menu stays open, unlike with HelpButton, and
        // ReturnMainDialog does the work on confirm.
        ScreenManager.pushScreen(new ReturnMainDialog());
    }

    @Override
    public void paintOverlay(BitmapGraphics g) {
    }
}
