package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.time.LocalDate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.reward.InsufficientFundsScreen;
import app.reward.SignInScreen;
import app.screen.ItemListScreen;
import app.screen.PanelScreen;
import app.topmenu.VipButton;
import app.ui.menu.BankButton;
import app.ui.menu.CheckInButton;
import app.ui.menu.MemberMenuScreen;
import app.ui.menu.ShopButton;
import game.ScreenManager;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Roles;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoPanel;

/**
 * A VIP role's privilege comes with its status (145, type 44); the top menu's VIP opens the
 * member menu (sign-in, shop, bank), and sign-in shows the month (98): today is signed in, a past
 * day is made up for gems, and without the gems the code offers to buy them; a day's rewards show
 * their details.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest {
	private GameServer server;
	private Host host;

	@Test
	public void memberMenuAndSignIn() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		server.answers.rewards.today = LocalDate.of(2026, 12, 17);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		role.level = 20;
		role.vip = 2;
		host = WorldSteps.enter(server, "hero");
		assertTrue("privilege", host.waitUntil(() -> battle2.BattleScene.gameData.reportBuffer.isActive(), 10000));

		ActivitySteps.tapTopButton(host, VipButton.class);
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) instanceof MemberMenuScreen, 5000));
		MemberMenuScreen menu = (MemberMenuScreen) ActivitySteps.top(host);
		assertEquals(3, menu.items.size());
		assertTrue(menu.items.get(0) instanceof CheckInButton);
		assertTrue(menu.items.get(1) instanceof ShopButton);
		assertTrue(menu.items.get(2) instanceof BankButton);
		host.waitMs(300);
		// a card that ends in the afternoon: its end date shows the hour of the day
		battle2.BattleScene.gameData.reportBuffer.setExpireTime(
				java.time.LocalDateTime.of(2027, 1, 17, 15, 30).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli());
		ActivitySteps.tap(host, (Widget) menu.items.get(0));
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) instanceof SignInScreen, 5000));
		SignInScreen sign = (SignInScreen) ActivitySteps.top(host);
		assertEquals("特权结束日期：2027年01月17日15时30分00秒", ((game.ui.RichText) sign.panel.bottomLeftWidget).text);
		assertTrue("the month", host.waitUntil(() -> sign.calendar.cells != null && sign.calendar.cells[sign.calendar.cells.length - 1] != null
				&& !sign.calendar.cells[sign.calendar.cells.length - 1].rewards.isEmpty(), 10000));
		assertEquals(31, sign.calendar.cells.length);
		assertEquals("小红药", ((game.unit.Unit) sign.calendar.cells[16].rewards.elementAt(0)).name);
		host.waitMs(500);
		host.shot(File.createTempFile("j75-month", ".png").getPath());

		// a day's rewards, and the details of one (75 27: an item of its kind)
		ActivitySteps.tap(host, sign.calendar.cells[16].frame);
		assertTrue("rewards", host.waitUntil(() -> ActivitySteps.top(host) instanceof ItemListScreen, 5000));
		ItemListScreen rewards = (ItemListScreen) ActivitySteps.top(host);
		host.waitMs(300);
		ActivitySteps.tap(host, rewards.items.elementAt(0));
		assertTrue("details", host.waitUntil(() -> ActivitySteps.top(host) instanceof ItemInfoPanel, 10000));
		host.waitMs(300);
		host.shot(File.createTempFile("j75-details", ".png").getPath());
		ScreenManager.removeScreen((ItemInfoPanel) ActivitySteps.top(host));
		ScreenManager.removeScreen(rewards);
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) == sign, 5000));

		// today (the 17th): signed in, its item in the bag
		int potions = stub.Rewards.count(role, stub.Rewards.RED);
		ActivitySteps.tap(host, sign.calendar.cells[16].content);
		RoleSteps.waitTip(host, "签到成功");
		assertTrue(server.answers.rewards.record(role).signed.contains(16));
		assertEquals(potions + 2, stub.Rewards.count(role, stub.Rewards.RED));
		assertTrue(sign.calendar.cells[16].content instanceof ui.frame.TransformedImageItem);

		// a past day without the gems: the code offers to buy them
		role.gems = 0;
		ActivitySteps.tap(host, sign.calendar.cells[2].content);
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) instanceof PanelScreen, 5000));
		ActivitySteps.tap(host, ((PanelScreen) ActivitySteps.top(host)).panel.confirmButton);
		assertTrue("too few gems", host.waitUntil(() -> ActivitySteps.top(host) instanceof InsufficientFundsScreen, 10000));
		host.waitMs(300);
		host.shot(File.createTempFile("j75-gems", ".png").getPath());
		ActivitySteps.tap(host, ((InsufficientFundsScreen) ActivitySteps.top(host)).panel.closeButton);
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) == sign, 5000));

		// with the gems: made up
		role.gems = 12;
		ActivitySteps.tap(host, sign.calendar.cells[2].content);
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) instanceof PanelScreen, 5000));
		ActivitySteps.tap(host, ((PanelScreen) ActivitySteps.top(host)).panel.confirmButton);
		RoleSteps.waitTip(host, "补签成功");
		assertEquals(7, role.gems);
		assertTrue(server.answers.rewards.record(role).signed.contains(2));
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
