/*
 * Main-menu button that plays a sound, closes the main menu and then pushes the help screen.
 */
package app.ui.mainmenu.button;

import app.reward.HelpScreen;
import app.ui.mainmenu.MainMenu;
import app.ui.mainmenu.MenuIcon;

import app.graphics.BitmapGraphics;

import game.ScreenManager;

import game.sound.SoundEffects;

public class HelpButton extends MenuButton {

    /**
     * Menu to close before the help screen opens.
     */
    public MainMenu mainMenu;

    public HelpButton(MainMenu mainmenu, int i, int j, int k) {
        super(i, j, k);
        topTag = new MenuIcon("icon_help.png", getMiddleX(), getTop() + 55, 3);
        label = loadImage("word_help.png", 20);
        mainMenu = mainmenu;
    }

    @Override
    public void onLoaded() {
        topTag.onLoaded();
    }

    @Override
    public void action() {
        SoundEffects.play((byte) 4, 1);
        // exit runs first so edited flags are sent and the menu is popped before the help screen
        // is pushed.
        mainMenu.exit();
        ScreenManager.pushScreen(new HelpScreen());
    }

    @Override
    public void paintOverlay(BitmapGraphics g) {
    }

}
