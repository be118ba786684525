/*
 * Drives one client through both reward flows against a local game server: the action bar's Act
 * button, the activity menu's reward item and the seven-day screen, then back to the world and the
 * mini-map's online reward button. Each step taps a widget found by `button` or read through
 * `field`, then polls with `host.waitUntil` until the expected screen is on top. The role object
 * is shared with the server, so claims are checked on the server's record and in the role's items.
 * `stop` shuts down whatever the test started.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.prop.ui.ItemPanel;
import app.reward.DailyRewardScreen;
import app.reward.RewardDialog;
import app.topmenu.OnlineRewardButton;
import app.ui.map.menu.ActivityButton;
import app.ui.menu.panel.ItemMenuPanel;
import app.ui.menu2.RewardItem;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Roles;
import ui.frame.Widget;

/**
 * The menu's Act opens the activity menu; its daily reward shows the seven days (-11 0) and
 * claims today's (-11 1), a second claim the same day is refused; the top menu's online reward
 * (-100, 156) shows what the wait gives (-11 2) and claims it (-11 3), then counts down to the next.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DailyRewardTest {
	/**
	 * Assigned inside the test so that `stop` can shut them down even when the test fails partway.
	 */
	private GameServer server;
	private Host host;

	@Test
	public void dailyAndOnlineRewards() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		// The first wait of 0 makes the online reward claimable at once; after the claim the
		// 600_000 ms wait is what `remainingMillis > 500_000` checks below.
		server.answers.rewards.onlineWaits = new long[] {0, 600_000, 900_000};
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		role.level = 20;
		host = WorldSteps.enter(server, "hero");

		ActivitySteps.tap(host, button(ActivitySteps.hud().actionBar.buttons, ActivityButton.class));
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) instanceof ItemMenuPanel, 5000));
		ItemMenuPanel menu = (ItemMenuPanel) ActivitySteps.top(host);
		host.waitMs(300);
		ActivitySteps.tap(host, button(menu.items, RewardItem.class));
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) instanceof DailyRewardScreen, 5000));
		DailyRewardScreen daily = (DailyRewardScreen) ActivitySteps.top(host);
		// `popup == null` waits for the loading overlay to close as well, so taps land on the
		// screen itself.
		assertTrue("the seven days", host.waitUntil(() -> daily.loader.loaded && daily.popup == null, 10000));
		assertEquals(7, daily.loader.items.length);
		assertTrue(daily.loader.items[0].claimable);
		assertEquals("小红药", daily.loader.items[0].reward.name);
		assertEquals("200金币", daily.loader.items[1].reward.name);
		host.waitMs(300);
		host.shot(File.createTempFile("j76-daily", ".png").getPath());

		// today's reward, then a second claim the same day
		int red = stub.Rewards.count(role, stub.Rewards.RED);
		ActivitySteps.tap(host, TaskTest.button(daily.panel, DailyRewardScreen.RewardPanel.ClaimButton.class));
		RoleSteps.waitTip(host, "领取成功");
		assertEquals(1, server.answers.rewards.record(role).dailyClaimed);
		// The claim is expected to add two to the role's count of that item.
		assertEquals(red + 2, stub.Rewards.count(role, stub.Rewards.RED));
		host.waitMs(1500);
		ActivitySteps.tap(host, TaskTest.button(daily.panel, DailyRewardScreen.RewardPanel.ClaimButton.class));
		RoleSteps.waitTip(host, "今天已经领过了！");
		// The refused second claim must leave the server's count at 1.
		assertEquals(1, server.answers.rewards.record(role).dailyClaimed);
		ActivitySteps.tap(host, TaskTest.button(daily.panel, DailyRewardScreen.RewardPanel.CloseButton.class));
		assertTrue("back to the menu", host.waitUntil(() -> ActivitySteps.top(host) instanceof ItemMenuPanel, 5000));
		ItemMenuPanel again = (ItemMenuPanel) ActivitySteps.top(host);
		host.waitMs(300);
		ActivitySteps.tap(host, TaskTest.button(again.pager, ItemMenuPanel.ItemPageView.ItemMenuCloseButton.class));
		assertTrue(host.waitUntil(() -> ActivitySteps.world(host), 5000));

		// the online reward: ready now, claimed, then the next one counts down
		OnlineRewardButton online = (OnlineRewardButton) button(app.minimap.TeamHud.miniMap.buttons, OnlineRewardButton.class);
		ActivitySteps.tap(host, online);
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) instanceof RewardDialog, 5000));
		RewardDialog dialog = (RewardDialog) ActivitySteps.top(host);
		// The dialog's fields are read by reflection because the test reaches them only by name.
		ItemPanel panel = (ItemPanel) field(dialog, "panel");
		Object slots = field(panel, "slots");
		// Polled until the cells array exists and the dialog's popup is gone; exactly one cell
		// means one reward.
		assertTrue("its reward", host.waitUntil(() -> field(slots, "cells") != null && field(dialog, "popup") == null, 10000));
		assertEquals(1, ((Object[]) field(slots, "cells")).length);
		host.waitMs(300);
		host.shot(File.createTempFile("j76-online", ".png").getPath());
		Widget include = null;
		// The button is matched by its simple class name, and if several match, the last one wins.
		for (Object b : panel.itemList.buttons) {
			if (b.getClass().getSimpleName().equals("IncludeButton")) {
				include = (Widget) b;
			}
		}
		assertNotNull(include);
		ActivitySteps.tap(host, include);
		RoleSteps.waitTip(host, "领取成功！");
		assertEquals(1, server.answers.rewards.record(role).onlineClaimed);
		assertTrue("next countdown", host.waitUntil(() -> online.remainingMillis > 500_000, 10000));
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	/**
	 * Returns the first element that is an instance of `kind`. If none is found it throws an
	 * AssertionError naming the class, so a missing button fails the test. DungeonTest uses it as
	 * well.
	 */
	static Widget button(java.util.List<?> list, Class<?> kind) {
		for (Object b : list) {
			if (kind.isInstance(b)) {
				return (Widget) b;
			}
		}
		throw new AssertionError("no " + kind.getSimpleName());
	}

	static Object field(Object o, String name) {
		try {
			// `getDeclaredField` searches only the object's own class, not its superclasses.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			// Any reflective failure becomes an AssertionError, including one thrown inside a
			// `waitUntil` condition.
			throw new AssertionError(e);
		}
	}

	/**
	 * Both fields are null-checked because setup may fail before they are assigned. The host is
	 * stopped before the server.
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
