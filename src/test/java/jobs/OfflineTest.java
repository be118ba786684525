/*
 * Drives the offline-battle screen from the top menu against the stub server and checks the
 * client's panel and the stub server's role state against each other. The role's gems are read
 * once before any purchase, so each later step can compare against that baseline. Every action
 * opens a PanelScreen that confirm() answers, and each step waits on the screen stack before going
 * on.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.reward.InsufficientFundsScreen;
import app.reward.OfflineScreen;
import app.screen.PanelScreen;
import app.topmenu.OfflineBattleButton;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Roles;
import ui.frame.Widget;

/**
 * The top menu's AFK shows the offline battle time left and two time cards (-51 0, 205);
 * starting without time is refused, a card bought for gems adds its hours (-51 1), a card beyond
 * the role's gems offers to buy gems.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfflineTest {
	private GameServer server;
	private Host host;

	@Test
	public void offlineTimeFromTheTopMenu() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		role.level = 20;
		host = WorldSteps.enter(server, "hero");
		// Baseline: after the two-hour card the role must hold gems - 20, and the refused
		// eight-hour card must leave it there.
		int gems = role.gems;

		ActivitySteps.tapTopButton(host, OfflineBattleButton.class);
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) instanceof OfflineScreen, 5000));
		OfflineScreen screen = (OfflineScreen) ActivitySteps.top(host);
		// Both conditions are awaited together because the slot's prop is filled in later than the
		// screen appears, and reading its name earlier could hit null.
		assertTrue("status", host.waitUntil(() -> screen.offlinePanel.offlineTimeLeft == 0
				&& screen.offlinePanel.slotOne.buyButton.prop != null, 10000));
		assertEquals("挂机卡(2小时)", screen.offlinePanel.slotOne.buyButton.prop.name);
		host.waitMs(300);
		host.shot(File.createTempFile("j77-offline", ".png").getPath());

		// no time: starting is refused
		ActivitySteps.tap(host, TaskTest.button(screen.scene, OfflineScreen.OfflineBattleButton.class));
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) instanceof PanelScreen, 5000));
		confirm();
		RoleSteps.waitTip(host, "您没有权限进行离线挂机");
		ActivitySteps.tap(host, ((PanelScreen) ActivitySteps.top(host)).panel.cancelButton);
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) == screen, 5000));

		// two hours for 20 gems
		ActivitySteps.tap(host, screen.offlinePanel.slotOne.buyWordButton);
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) instanceof PanelScreen, 5000));
		confirm();
		RoleSteps.waitTip(host, "购买成功");
		assertEquals(gems - 20, role.gems);
		// Two hours in milliseconds: 2 * 3,600,000 = 7,200,000, checked first on the stub server.
		assertEquals(2 * 3_600_000L, server.answers.offline.left(role));
		// The client's panel reaches the same value only after it refreshes, hence a wait rather
		// than a plain assert.
		assertTrue(host.waitUntil(() -> screen.offlinePanel.offlineTimeLeft == 2 * 3_600_000L, 5000));

		// eight hours cost more gems than the role has
		ActivitySteps.tap(host, screen.offlinePanel.slotTwo.buyWordButton);
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) instanceof PanelScreen, 5000));
		confirm();
		assertTrue("too few gems", host.waitUntil(() -> ActivitySteps.top(host) instanceof InsufficientFundsScreen, 10000));
		assertEquals(gems - 20, role.gems);
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	/**
	 * Callers wait for a PanelScreen on top first, since the cast here fails on any other screen.
	 */
	private void confirm() {
		host.waitMs(300);
		Widget ok = ((PanelScreen) ActivitySteps.top(host)).panel.confirmButton;
		ActivitySteps.tap(host, ok);
	}

	/**
	 * Each field is null-checked because the test may fail before the server or host is assigned.
	 */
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
