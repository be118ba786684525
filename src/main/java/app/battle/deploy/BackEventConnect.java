package app.battle.deploy;

import HD.connect.EventConnect;

import game.ScreenManager;

public class BackEventConnect implements EventConnect {

    public final ExpeditionScene.TeamSelectHost.TeamSelectScene scene;
    public final ExpeditionScene.TeamSelectHost host;

    public BackEventConnect(ExpeditionScene.TeamSelectHost.TeamSelectScene scene, ExpeditionScene.TeamSelectHost host) {
        this.scene = scene;
        this.host = host;
    }

    public void action() {
        // With no loot left, back closes the host screen and resets its expedition. Otherwise
        // it asks first whether to give up the loot.
        if ( this.scene.listPanel.items.isEmpty()) {
            ScreenManager.removeScreen(this.host);
            ExpeditionScene.reset(this.host.expedition);
        } else {
            ScreenManager.pushScreen(this.host.new DiscardLootDialog());
        }
    }
}
