/*
 * Opens the bag and shows the details panel first for the sword, then for the red potion, checking
 * that each has at least three rows. close() pops the panel and any item menus under it, so the
 * next lookup starts again from the bag screen. Finally the bread is taken out of the server-side
 * bag after its menu is open but before its details button is tapped, so the server has nothing to
 * describe and the client shows its tip.
 */
package jobs;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.craft.BagScreen;
import app.prop.ui.PropMenuScreen;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Roles;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoPanel;

/**
 * An item menu's details button asks the server (75 sub 1) and shows the description panel:
 * the weapon's name, level, attack and wear; the medicine's kind and text. An item no longer in
 * the bag gets the client's own tip.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemDetailsTest {
	private GameServer server;
	private Host host;

	@Test
	public void detailsOfItems() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		host = WorldSteps.enter(server, "hero");
		BagScreen bag = BagSteps.open(host);

		ItemInfoPanel sword = details(bag, "铁剑");
		host.shot("/tmp/H/shots/j37-sword.png");
		assertTrue(sword.layer.list.children3.size() >= 3);
		close(sword);

		// The bag screen is fetched again because close() has returned to it.
		ItemInfoPanel potion = details(BagSteps.waitBag(host), "小红药");
		assertTrue(potion.layer.list.children3.size() >= 3);
		host.shot("/tmp/H/shots/j37-potion.png");
		close(potion);

		// the bread is eaten elsewhere before its details are asked
		PropMenuScreen menu = BagSteps.menu(host, BagSteps.waitBag(host), "烤面包");
		// The bag is edited under the role's monitor, the same lock the item lookups take.
		synchronized (role) {
			role.bag.removeIf(i -> i.name.equals("烤面包"));
		}
		// The tap comes after the removal, so the details request names an item the server no
		// longer holds.
		BagSteps.tap(host, detailButton(menu));
		RoleSteps.waitTip(host, "当前物品不能查看！");
	}

	private ItemInfoPanel details(BagScreen bag, String name) throws Exception {
		PropMenuScreen menu = BagSteps.menu(host, bag, name);
		BagSteps.tap(host, detailButton(menu));
		assertTrue("details of " + name + ", screens " + host.screens(), host.waitUntil(() -> BagSteps.top(host) instanceof ItemInfoPanel, 10000));
		host.waitMs(500);
		return (ItemInfoPanel) BagSteps.top(host);
	}

	private void close(ItemInfoPanel panel) {
		game.ScreenManager.removeScreen(panel);
		host.waitMs(200);
		// Item menus left under the panel are popped one by one until the bag is on top.
		while (BagSteps.top(host) instanceof PropMenuScreen) {
			game.ScreenManager.removeScreen((game.Screen2) BagSteps.top(host));
			host.waitMs(200);
		}
	}

	private static Widget detailButton(PropMenuScreen menu) {
		// The details button is looked up by its type; the test fails if the menu has none.
		for (Object b : menu.mainPanel.itemList.buttons) {
			if (b instanceof PropMenuScreen.DetailButton) {
				return (Widget) b;
			}
		}
		throw new AssertionError("details button");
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
