package app.ui.mainmenu.button;

import game.ScreenManager;

import app.sprite2.GameReset;

import app.lobby.MainScene;

import HD.ui.configset.group1.GroupConnect;

public class MenuAction implements GroupConnect {

    public MenuAction() {
    }

    /**
     * Game state is reset before the new scene becomes root.
     */
    @Override
    public void action() {
        GameReset.resetGame();
        ScreenManager.setRoot(new MainScene());
    }
}
