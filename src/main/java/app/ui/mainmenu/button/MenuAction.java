/*
 * Event that resets the game state and makes a new main scene the root screen; ReturnMainDialog
 * hands it to ConnectStage.
 */
package app.ui.mainmenu.button;

import game.ScreenManager;

import app.sprite2.GameReset;

import app.lobby.MainScene;

import HD.connect.EventConnect;

public class MenuAction implements EventConnect {

    public MenuAction() {
    }

    @Override
    public void action() {
        GameReset.resetGame();
        ScreenManager.setRoot(new MainScene());
    }
}
