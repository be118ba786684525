package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.craft.BagScreen;
import app.prop.ui.IconButton;
import app.prop.ui.PropMenuScreen;
import app.prop.ui.PurchaseDialog;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Items;
import stub.Lottery;
import stub.Roles;
import ui.frame.Widget;

/**
 * The HUD's bag button opens the function bar on the bag, which shows the role's items (41)
 * under its tabs; sorting joins stacks of one kind (-28), and an item's menu wears equipment (30);
 * 扩充背包 buys the bag more places in the special shop (-108), up to the most a bag has.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BagTest {
	private GameServer server;
	private Host host;

	@Test
	public void bagShowsSortsAndEquips() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		// a second stack of the red potion, for sorting
		Items.Item more = Items.item(1, 1, "小红药", 3, 10, 1);
		more.colorR = 2;
		role.bag.add(more);
		host = WorldSteps.enter(server, "hero");
		BagScreen bag = BagSteps.open(host);
		host.shot("/tmp/H/shots/j35-bag.png");
		assertEquals(role.bag.size(), bag.rightList.items.size());
		assertEquals(3, BagSteps.cell(bag, "小蓝药").prop.xpValue);

		// sort: the two stacks of red potions become one of 8
		BagSteps.tap(host, (ui.frame.Widget) bag.actionBar.buttons.elementAt(0));
		BagScreen sorted = BagSteps.waitBag(host);
		assertTrue("joined", host.waitUntil(() -> sorted.rightList.items.size() == role.bag.size()
				&& BagSteps.cell(sorted, "小红药").prop.xpValue == 8, 10000));

		// 扩充背包: the special shop's bag extension, bought for gems, adds places
		int places = role.bagSize;
		int gems = role.gems;
		BagSteps.tap(host, (Widget) sorted.actionBar.buttons.elementAt(1));
		assertTrue("extension offered", host.waitUntil(() -> BagSteps.top(host) instanceof PurchaseDialog, 10000));
		host.waitMs(300);
		host.shot("/tmp/H/shots/j35-extend.png");
		for (Object o : ((PurchaseDialog) BagSteps.top(host)).container.itemList.buttons) {
			if (o instanceof PurchaseDialog.ConfirmButton) {
				BagSteps.tap(host, (Widget) o);
			}
		}
		assertTrue("extended", host.waitUntil(() -> role.bagSize == places + Lottery.BAG_STEP && role.gems == gems - 20, 10000));
		// a bag too near the most is offered none: the client's own tip
		role.bagSize = Lottery.BAG_MOST - Lottery.BAG_STEP + 1;
		BagScreen extended = BagSteps.waitBag(host);
		BagSteps.tap(host, (Widget) extended.actionBar.buttons.elementAt(1));
		RoleSteps.waitTip(host, "扩充容量已达上限");

		// equip the leather armour: worn on the server, gone from the bag
		PropMenuScreen menu = BagSteps.menu(host, BagSteps.waitBag(host), "皮甲");
		IconButton equip = null;
		for (Object b : menu.infoPanel.actionBar.buttons) {
			if (b.getClass().getSimpleName().equals("EquipButton")) {
				equip = (IconButton) b;
			}
		}
		assertNotNull(equip);
		BagSteps.tap(host, equip);
		assertTrue("worn", host.waitUntil(() -> {
			synchronized (role) {
				return role.equipped.stream().anyMatch(i -> i.name.equals("皮甲"));
			}
		}, 10000));
		synchronized (role) {
			assertTrue(role.bag.stream().noneMatch(i -> i.name.equals("皮甲")));
		}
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
