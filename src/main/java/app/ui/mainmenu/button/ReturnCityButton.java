/*
 * Main-menu button that opens a confirmation dialog whose confirm closes the main menu and sends
 * command -50 to the engine bridge. In one map state it shows a tip instead and does nothing else.
 * The dialog is an inner class so its confirm can call exit on the button's menu.
 */
package app.ui.mainmenu.button;

import game.effect2.TipManager;
import app.screen.PanelScreen;
import app.ui.mainmenu.MainMenu;
import app.ui.mainmenu.MenuIcon;

import battle2.BattleScene;

import app.loading.GameMain;

import app.graphics.BitmapGraphics;

import game.GameCanvas;
import game.ScreenManager;

import game.sound.SoundEffects;

import java.io.IOException;

public class ReturnCityButton extends MenuButton {

    public MainMenu mainMenu;

    public ReturnCityButton(MainMenu mainmenu, int i, int j, int k) {
        super(i, j, k);
        mainMenu = mainmenu;
        topTag = new MenuIcon("icon_huicheng.png", getMiddleX(), getTop() + 55, 3);
        label = loadImage("word_huicheng.png", 20);
    }

    @Override
    public void onLoaded() {
        topTag.onLoaded();
    }

    @Override
    public void action() {
        // When originX equals 26 the tip is shown and the method returns before the sound or
        // dialog.
        if(BattleScene.gameData.originX == 26){
            TipManager.getInstance().showTip(null, "您当前在地牢，无法回城！");
            return;
        }
        SoundEffects.play((byte) 4, 1);
        // The menu stays open until the dialog is confirmed; cancel leaves it as it was.
        ScreenManager.pushScreen(new ReturnCityDialog());
    }

    @Override
    public void paintOverlay(BitmapGraphics g) {
    }


    public class ReturnCityDialog extends PanelScreen {

        public ReturnCityDialog() {
            super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        }

        @Override
        public String getMessage() {
            return "¤ffffff是否要登出回城？";
        }

        @Override
        public void cancel() {
            ScreenManager.removeScreen(this);
        }

        @Override
        public void confirm() {
            // Order: the dialog is removed, then exit may send edited flags and pops the menu,
            // then -50 is sent; a send failure is only printed.
            ScreenManager.removeScreen(this);
            mainMenu.exit();
            try {
                GameMain.engineBridge.sendCommand((byte) -50);
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
        }
    }

}
