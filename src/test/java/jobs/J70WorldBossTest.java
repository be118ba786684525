package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.evlavia.EvlaViaPanel;
import app.evlavia.EvlaViaScreen;
import app.topmenu.EvlaViaButton;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Roles;

/**
 * J70 (the list): the top menu's Boss shows the six world bosses, their texts from the client's
 * worldbossinfo.dat and their health and level from the server (-98 0, -98 3, 158), with the
 * damage ranking of each.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J70WorldBossTest {
	private GameServer server;
	private Host host;

	@Test
	public void worldBossesFromTheTopMenu() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		Roles.Role other = WorldSteps.role(server, "other", "战士");
		role.level = 20;
		server.answers.worldBoss.bosses.get(1).health -= 5000;
		server.answers.worldBoss.bosses.get(1).damage.put(role, 3000);
		server.answers.worldBoss.bosses.get(1).damage.put(other, 2000);
		host = WorldSteps.enter(server, "hero");

		ActivitySteps.tapTopButton(host, EvlaViaButton.class);
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) instanceof EvlaViaPanel, 5000));
		EvlaViaPanel panel = (EvlaViaPanel) ActivitySteps.top(host);
		assertTrue("loaded", host.waitUntil(() -> panel.screen instanceof EvlaViaScreen
				&& ((EvlaViaScreen) panel.screen).bossState.loaded, 10000));
		EvlaViaScreen screen = (EvlaViaScreen) panel.screen;
		assertEquals(6, screen.bossState.bosses.size());
		assertTrue(screen.bossState.canChallenge);
		EvlaViaScreen.BossInfo second = screen.bosses[1];
		assertEquals(2, second.bossId);
		assertEquals(195_000, second.health);
		assertEquals(30, second.level);
		assertEquals(4, second.minPlayers);
		assertTrue(second.killExplain, second.killExplain.contains("$"));
		assertEquals(2, second.ranks.size());
		assertEquals("勇者", ((EvlaViaScreen.RankEntry) second.ranks.elementAt(0)).name);
		assertEquals(0, screen.bosses[0].ranks.size());
		host.waitMs(500);
		host.shot(File.createTempFile("j70-boss", ".png").getPath());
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
