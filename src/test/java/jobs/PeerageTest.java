package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.career.ui.HeroScreen;
import app.career.ui.RuneMenu;
import app.screen.RankUpgradeScreen;
import game.ScreenManager;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Roles;

/**
 * The peerage button of the character sheet opens the rank screen with the role's rank and
 * what the next one needs (77); rising (96 3) pays the prestige and the sheet comes back with the
 * new rank; without the prestige for the next rank the server refuses.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PeerageTest {
	private GameServer server;
	private Host host;

	@Test
	public void sheetRaisesThePeerage() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		role.prestige = 150;
		host = WorldSteps.enter(server, "hero");
		host.tap(1163, 846);
		assertTrue("sheet", host.waitUntil(() -> top() instanceof RuneMenu && ((RuneMenu) top()).overlay instanceof HeroScreen
				&& ((HeroScreen) ((RuneMenu) top()).overlay).ready, 10000));

		Object first = top();
		RankUpgradeScreen rank = open();
		assertEquals("男爵", rank.targetRank);
		assertEquals(100, rank.reputation);
		host.shot("/tmp/G/j30-rank.png");
		synchronized (ScreenManager.lock) {
			rank.confirm();
		}
		// the menu comes back anew on the sheet
		assertTrue("risen", host.waitUntil(() -> "男爵".equals(role.knighthood) && top() instanceof RuneMenu && top() != first
				&& ((RuneMenu) top()).overlay instanceof HeroScreen && ((HeroScreen) ((RuneMenu) top()).overlay).ready, 10000));
		assertEquals(50, role.prestige);
		assertEquals("男爵", ((HeroScreen) ((RuneMenu) top()).overlay).detail.title);

		// 子爵 needs 300 prestige
		RankUpgradeScreen next = open();
		assertEquals("子爵", next.targetRank);
		synchronized (ScreenManager.lock) {
			next.confirm();
		}
		RoleSteps.waitTip(host, "声望不足");
		assertEquals("男爵", role.knighthood);
		assertEquals(50, role.prestige);
	}

	/** The sheet's peerage button. */
	private RankUpgradeScreen open() {
		HeroScreen sheet = (HeroScreen) ((RuneMenu) top()).overlay;
		assertNotNull("peerage button", sheet.equipmentArea.confirmButton);
		synchronized (ScreenManager.lock) {
			sheet.equipmentArea.confirmButton.action();
		}
		assertTrue("rank screen", host.waitUntil(() -> top() instanceof RankUpgradeScreen && ((RankUpgradeScreen) top()).targetRank != null, 5000));
		host.waitMs(300);
		return (RankUpgradeScreen) top();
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
