package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.career.ui.RuneDetailScreen;
import app.career.ui.RuneMenu;
import app.hud.RuneListPanel;
import game.ScreenManager;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Roles;
import stub.Sheets;

/**
 * The character menu's rune tab lists the runes of rune.dat with what the server says is
 * unlocked (79); unlocking one asks its price (108 1) and pays it in gems (108 2), after which the
 * list shows it unlocked; a rune dearer than the gems left is refused.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunesTest {
	private GameServer server;
	private Host host;

	@Test
	public void runeTabUnlocksRunes() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		role.level = 10;
		host = WorldSteps.enter(server, "hero");
		host.tap(1163, 846);
		assertTrue("menu", host.waitUntil(() -> top() instanceof RuneMenu, 5000));
		RuneMenu menu = (RuneMenu) top();
		host.waitUntil(() -> menu.dialog == null, 10000);
		host.tap(494, 712);
		assertTrue("rune tab", host.waitUntil(() -> menu.overlay instanceof RuneDetailScreen
				&& ((RuneDetailScreen) menu.overlay).runeList.loaded, 10000));
		RuneDetailScreen screen = (RuneDetailScreen) menu.overlay;
		int shown = 0;
		for (int i = 0; i < screen.runeList.list.childCount(); i++) {
			shown += card(screen, i).rune != null ? 1 : 0;
		}
		assertEquals(Sheets.RUNES.size(), shown);
		int gems = role.gems;

		unlock(screen, 0);
		Sheets.Sheet sheet = server.answers.sheets.sheet(role);
		assertTrue("rune 1", host.waitUntil(() -> sheet.runes.contains(1) && card(screen, 0).rune.opened, 5000));
		unlock(screen, 1);
		assertTrue("rune 2", host.waitUntil(() -> sheet.runes.contains(2) && card(screen, 1).rune.opened, 5000));
		assertEquals(gems - 20 - 50, role.gems);
		host.waitMs(300);
		host.shot("/tmp/G/j27-runes.png");
		// the third costs 500 gems
		unlock(screen, 2);
		RoleSteps.waitTip(host, "您的宝石不足，充值就能获得宝石哦！");
		assertEquals(2, sheet.runes.size());
		assertEquals(gems - 70, role.gems);
	}

	private static RuneListPanel.RuneCard card(RuneDetailScreen screen, int i) {
		return (RuneListPanel.RuneCard) screen.runeList.list.getChild(i);
	}

	/** Selects the rune's card, presses the unlock button and confirms the price. */
	private void unlock(RuneDetailScreen screen, int i) {
		synchronized (ScreenManager.lock) {
			screen.runeList.list.selected = card(screen, i);
			screen.new UnlockButton().action();
		}
		assertTrue("price", host.waitUntil(() -> top() instanceof RuneDetailScreen.UnlockConfirmPanel, 5000));
		synchronized (ScreenManager.lock) {
			((RuneDetailScreen.UnlockConfirmPanel) top()).confirmButton.onConfirm();
		}
		host.waitMs(500);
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
