package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.reward.BackpackScreen;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Items;
import stub.Roles;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoPanel;

/**
 * What came while the bag was full waits in the temporary backpack, which the server shows on
 * entering the world (32); taking an item (126) with the bag still full gets the client's tip,
 * with room one goes into the bag from its details, one through Batch and Include, and Give up
 * (34) drops the rest and closes the screen.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackpackTest {
	private GameServer server;
	private Host host;

	@Test
	public void takeFromTheBackpack() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		role.bagSize = role.bag.size();
		// a player who has logged in before: no newbie tutorial offer over the backpack
		role.logins = 1;
		server.answers.items.give(null, role, Items.item(3, 1, "铁矿石", 4, 5, 4));
		server.answers.items.give(null, role, Items.item(6, 1, "红宝石", 1, 200, 6));
		server.answers.items.give(null, role, Items.item(6, 2, "蓝宝石", 1, 200, 7));
		assertEquals(3, role.backpack.size());
		// into the world (the backpack comes over the world scene, so not WorldSteps.enter)
		host = RoleSteps.toRoleList(server, "hero", "secret1", 1);
		RoleSteps.tapButton(host, RoleSteps.card(host, 0), 0);
		assertTrue("backpack, screens " + host.screens(), host.waitUntil(() -> host.screens().size() == 2
				&& host.screens().get(0) instanceof battle2.BattleScene && BagSteps.top(host) instanceof BackpackScreen, 20000));
		BackpackScreen pack = (BackpackScreen) BagSteps.top(host);
		host.waitMs(500);
		host.shot("/tmp/H/shots/j42-pack.png");
		assertEquals(3, pack.items.size());

		take(pack, 0);
		RoleSteps.waitTip(host, "你的背包满了，快去扩充背包吧！");

		role.bagSize += 2;
		take(pack, 0);
		assertTrue(host.waitUntil(() -> pack.items.size() == 2, 10000));

		// batch: the first slot chosen, then Include; the normal buttons come back
		press(pack, pack.page.batchButton);
		assertTrue("batch", host.waitUntil(() -> pack.page.itemList.buttons.contains(pack.page.includeButton), 5000));
		host.waitMs(300);
		BagSteps.tap(host, pack.page.itemList3.grid.getChild(0));
		assertTrue("chosen", host.waitUntil(() -> pack.selection.selected.size() == 1, 5000));
		press(pack, pack.page.includeButton);
		assertTrue("included", host.waitUntil(() -> pack.items.size() == 1 && pack.selection == null
				&& pack.page.itemList.buttons.contains(pack.page.giveUpButton), 10000));

		press(pack, pack.page.giveUpButton);
		assertTrue("closed", host.waitUntil(() -> !host.screens().contains(pack), 10000));
		assertTrue("given up", host.waitUntil(() -> {
			synchronized (role) {
				return role.backpack.isEmpty();
			}
		}, 5000));
		synchronized (role) {
			assertTrue(role.bag.stream().anyMatch(i -> i.name.equals("红宝石") && i.xpValue == 1));
			assertTrue(role.bag.stream().noneMatch(i -> i.name.equals("蓝宝石") && i.xpValue == 1));
		}
	}

	/** Taps the backpack's slot i, then the take button of its details. */
	private void take(BackpackScreen pack, int i) {
		host.waitUntil(() -> BagSteps.top(host) == pack, 5000);
		BagSteps.tap(host, pack.page.itemList3.grid.getChild(i));
		assertTrue("details", host.waitUntil(() -> BagSteps.top(host) instanceof ItemInfoPanel, 10000));
		host.waitMs(300);
		ItemInfoPanel info = (ItemInfoPanel) BagSteps.top(host);
		BagSteps.tap(host, (Widget) info.items.firstElement());
	}

	/** Taps a button of the backpack's row once the screen is on top again. */
	private void press(BackpackScreen pack, Widget button) {
		host.waitUntil(() -> BagSteps.top(host) == pack, 5000);
		host.waitMs(300);
		BagSteps.tap(host, button);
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
