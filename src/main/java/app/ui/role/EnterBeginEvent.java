/*
 * Returns to server selection: plays the click sound, resets the main scene's state, then enters a
 * new ServerListModule from the stored begin module.
 */
package app.ui.role;

import A.begin.module.BeginModule;
import A.others.Event;
import app.lobby.MainScene;
import app.server.list.ServerListModule;
import game.sound.SoundEffects;

public class EnterBeginEvent implements Event {
    // 关联的开始模块
    public BeginModule beginModule;
    public MainScene screen;

    public EnterBeginEvent(BeginModule beginModule, MainScene screen) {
        this.beginModule = beginModule;
        this.screen = screen;
    }

    @Override
    public void event() {
        SoundEffects.play((byte) 4, 1);
        screen.resetState();
        new ServerListModule(this.screen).enter(this.beginModule);
    }
}
