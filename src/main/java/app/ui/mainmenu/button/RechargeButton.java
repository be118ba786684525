/*
 * Main-menu button that plays a sound, closes the main menu and then pushes the purchase screen.
 */
package app.ui.mainmenu.button;

import app.recharge.PurchaseScreen;
import app.ui.mainmenu.MainMenu;
import app.ui.mainmenu.MenuIcon;

import app.graphics.BitmapGraphics;

import game.ScreenManager;

import game.sound.SoundEffects;

public class RechargeButton extends MenuButton {

    public MainMenu mainMenu;

    public RechargeButton(MainMenu mainmenu, int i, int j, int k) {
        super(i, j, k);
        mainMenu = mainmenu;
        // Initial icon position; paint places it again each frame.
        topTag = new MenuIcon("icon_chongzhi.png", getMiddleX(), getTop() + 55, 3);
        label = loadImage("word_chongzhi.png", 20);
    }

    @Override
    public void onLoaded() {
        topTag.onLoaded();
    }

    @Override
    public void action() {
        SoundEffects.play((byte) 4, 1);
        // exit runs before the purchase screen is pushed, so edited flags are sent and the menu is
        // popped first.
        mainMenu.exit();
        ScreenManager.pushScreen(new PurchaseScreen(0));
    }

    @Override
    public void paintOverlay(BitmapGraphics g) {
    }
}
