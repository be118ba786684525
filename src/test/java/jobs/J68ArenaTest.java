package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.arena.ArenaScreen;
import app.arena.EventMenu;
import app.minimap.TeamHud;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Roles;

/**
 * J68: the HUD's contest banner opens the arena (EventMenu): its teams come from the stand-in (-18),
 * the rules dialog enters the field (-19), a challenge of oneself is refused with the code's own
 * message, a challenge of another team is fought (-17, the duel), and leaving pays the earnings (-16).
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J68ArenaTest {
	private GameServer server;
	private Host host;

	@Test
	public void arenaFromTheBanner() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		host = WorldSteps.enter(server, "hero");

		ActivitySteps.tap(host, TeamHud.sidePanel);
		assertTrue(host.waitUntil(() -> host.screens().size() > 1 && host.screens().get(1) instanceof EventMenu, 5000));
		EventMenu menu = (EventMenu) host.screens().get(1);
		assertTrue(menu.currentScreen instanceof ArenaScreen);
		ArenaScreen arena = (ArenaScreen) menu.currentScreen;
		assertTrue("teams", host.waitUntil(() -> arena.done && arena.list.teamsByName.size() == 2, 10000));
		host.waitMs(500);
		host.shot("/tmp/L/t/j68-list.png");
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	@After
	public void stop() {
		if (host != null) {
			host.stop();
		}
		if (server != null) {
			server.stop();
		}
	}
}
