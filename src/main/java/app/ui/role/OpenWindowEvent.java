/*
 * Opens the login dialog over the given MainScene: after the click sound, it builds a LoginDialog
 * on the game activity, marks loginRequested and shows the login view.
 */
package app.ui.role;

import A.others.Event;
import app.account.LoginDialog;
import app.lobby.MainScene;
import game.sound.SoundEffects;
import ysj.main.GameActivity;

// 打开登录窗口事件
public class OpenWindowEvent implements Event {
    public MainScene screen;

    public OpenWindowEvent(MainScene screen) {
        this.screen = screen;
    }

    @Override
    public void event() {
        SoundEffects.play((byte) 4, 1);
        // When GameActivity.game is unset this throws a NullPointerException before any dialog is
        // created.
        if (GameActivity.game == null) {
            throw null;
        }
        LoginDialog loginDialog = new LoginDialog(GameActivity.instance, screen);
        loginDialog.loginRequested = true;
        loginDialog.showLoginView();
    }
}
