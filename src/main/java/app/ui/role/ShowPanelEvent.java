/*
 * Plays the click sound and pushes a new RoleSelectScreen, bound to the same MainScene, through
 * ScreenManager.
 */
package app.ui.role;

import A.others.Event;
import app.lobby.MainScene;
import app2.RoleSelectScreen;
import game.sound.SoundEffects;
import game.ScreenManager;

public class ShowPanelEvent implements Event {
    public MainScene screen;

    public ShowPanelEvent(MainScene screen) {
        this.screen = screen;
    }

    @Override
    public void event() {
        SoundEffects.play((byte) 4, 1);
        ScreenManager.pushScreen(new RoleSelectScreen(this.screen));
    }
}
