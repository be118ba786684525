/*
 * Confirmation panel for going back to the main menu; confirm closes it, plays a sound and pushes
 * a ConnectStage that runs MenuAction.
 */
package app.ui.mainmenu.button;

import app.screen.PanelScreen;

import battle2.ConnectStage;

import game.GameCanvas;
import game.ScreenManager;

import game.sound.SoundEffects;

public class ReturnMainDialog extends PanelScreen {

    public ReturnMainDialog() {
        // Centered on the screen with layoutFirstAt rather than by passing the position to the
        // superclass constructor.
        layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
    }

    @Override
    public String getMessage() {
        return "¤ffffff是否要回到主菜单？";
    }

    @Override
    public void cancel() {
        ScreenManager.removeScreen(this);
    }

    @Override
    public void confirm() {
        ScreenManager.removeScreen(this);
        SoundEffects.play((byte) 4, 1);
        ScreenManager.pushScreen(new ConnectStage(new MenuAction()));
    }
}
