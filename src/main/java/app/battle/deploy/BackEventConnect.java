package app.battle.deploy;

import HD.connect.EventConnect;

import game.ScreenManager;

public class BackEventConnect implements EventConnect {

    public final Expedition.TeamSelectHost.TeamSelectScene scene;

    public BackEventConnect(Expedition.TeamSelectHost.TeamSelectScene scene, Expedition.TeamSelectHost host) {
        this.scene = scene;
    }

    public void action() {
        // With nothing selected, back closes the host screen and resets its expedition. Otherwise
        // it opens a fresh team selection page.
        if ( this.scene.state.selected.isEmpty()) {
            ScreenManager.removeScreen(this.scene.host);
            Expedition.reset(this.scene.host.expedition);
        } else {
            ScreenManager.pushScreen(this.scene.host.new TeamSelectPage());
        }
    }
}
