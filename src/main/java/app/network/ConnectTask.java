package app.network;

import android.app.Activity;
import game.battle2.BattleScene;

public abstract class ConnectTask {
    public boolean connected;
    public static String message = "";
    /**
     * Each row is a host followed by its port, both kept as strings.
     */
    public final String[][] servers = {
        {"test.server.example", "14999"},
        {"203.0.113.10", "14999"}
    };
    public static byte state = -1;
    public boolean production;
    public static int serverIndex;
    /** The gateway as "host:port", from the ysj.gateway setting; null keeps the hosts above. */
    public static String gateway = System.getProperty("ysj.gateway");

    public ConnectTask() {
    }

    public abstract void onConnect(ServerEntry entry, Activity activity);

    public void onStart() {
    }

    /** Told of a role just created (a channel's role report); nothing to do without one. */
    public void GetBattleScene(Activity activity, BattleScene role) {
    }
}
