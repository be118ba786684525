package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.minimap.TeamHud;
import app.screen.BuffStatusScreen;
import host.GameTestRunner;
import host.Host;
import stub.Sheets;
import stub.GameServer;
import stub.Roles;

/**
 * The own portrait of the world's HUD opens the buff list, which asks the server for each kind
 * of buff (55) and lists those still running: the essences, a potion, the experience rate and a
 * talisman; a kind with nothing left adds no entry.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuffListTest {
	private GameServer server;
	private Host host;

	@Test
	public void portraitOpensTheBuffList() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		Sheets.Sheet sheet = server.answers.sheets.sheet(role);
		sheet.magicEssence = 0;
		sheet.potions.put(4, System.currentTimeMillis() + 600_000L);
		sheet.potions.put(5, System.currentTimeMillis() - 1000L);
		host = WorldSteps.enter(server, "hero");
		host.shot("/tmp/G/j31-world.png");
		host.tap(60, 50);
		assertTrue("buff list, screens " + host.screens(), host.waitUntil(() -> top() instanceof BuffStatusScreen, 5000));
		BuffStatusScreen screen = (BuffStatusScreen) top();
		// life essence, potion 4 and double experience: no magic essence, potion 5 ran out
		assertTrue("entries", host.waitUntil(() -> screen.menu.panel.entryList.content.childCount() == 3, 5000));
		host.waitMs(300);
		host.shot("/tmp/G/j31-buffs.png");
		assertEquals(1, sheet.potions.size());
	}

	private Object top() {
		return host.screens().get(host.screens().size() - 1);
	}

	@After
	public void tearDown() {
		if (host != null) {
			host.stop();
		}
		if (server != null) {
			server.stop();
		}
	}
}
