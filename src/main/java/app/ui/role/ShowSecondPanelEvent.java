/*
 * Plays the click sound and pushes a new RoleCreateScene, bound to the same MainScene, through
 * ScreenManager.
 */
package app.ui.role;

import A.others.Event;
import app.lobby.MainScene;
import game.role.create.RoleCreateScene;
import game.sound.SoundEffects;
import game.ScreenManager;

public class ShowSecondPanelEvent implements Event {
    public MainScene screen;

    public ShowSecondPanelEvent(MainScene screen) {
        this.screen = screen;
    }

    @Override
    public void event() {
        SoundEffects.play((byte) 4, 1);
        ScreenManager.pushScreen(new RoleCreateScene(this.screen));
    }
}
