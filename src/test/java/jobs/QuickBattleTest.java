/*
 * Gives a role member level 3 and enters the world with it. It waits for the status bar's
 * quick-battle button, taps its centre, and checks the tip, the GameActivity flag and that the
 * host logged no errors.
 */
package jobs;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.minimap.TeamHud;
import game.ui.map.SimpleBattleButton;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import ysj.main.GameActivity;

/** A level-3 member card brings the map's quick-battle switch (SimpleBattleButton), which turns the mode on. */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickBattleTest {
	private GameServer server;
	private Host host;

	@Test
	public void quickBattleButton() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		WorldSteps.role(server, "hero", "勇者").vip = 3;
		host = WorldSteps.enter(server, "hero");
		assertTrue("button", host.waitUntil(() -> TeamHud.statusBar.battleButton != null, 10000));
		// The short pause lets the newly created button settle before its centre coordinates are
		// read for the tap.
		host.waitMs(300);
		SimpleBattleButton button = TeamHud.statusBar.battleButton;
		host.tap(button.getMiddleX(), button.getMiddleY());
		RoleSteps.waitTip(host, "极简战斗已开启");
		assertTrue(GameActivity.flag);
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	@After
	public void stop() {
		// The host is stopped before the server it is connected to.
		if (host != null) {
			host.stop();
		}
		if (server != null) {
			server.stop();
		}
	}
}
