package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.minimap.TeamHud;
import game.ScreenManager;
import app.prop.ui.PurchaseDialog;
import app.shop.bar.SellScreen;
import app.shop.bar.ShopScreen;
import app.shop.bar.ShopScreen2;
import app.topmenu.VipButton;
import app.ui.menu.MemberMenuScreen;
import app.ui.menu.ShopButton;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Items;
import stub.Roles;
import stub.Shops;
import ui.button.ActionButton;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoPanel;

/**
 * The member menu's shop (VIP button on the HUD, then Shop) lists the stand-in's goods with
 * their prices and a good's details (75 3); two goods are bought (money goes, the bag gains them), a third is refused for too
 * little money; on the sell page a bag item's stack is sold for its sell price.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopTest {
	private GameServer server;
	private Host host;

	@Test
	public void buyAndSell() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "buyer", "商人");
		host = WorldSteps.enter(server, "buyer");
		Shops.Shop shop = server.answers.shops.shop(0);

		ShopScreen2 shopScreen = open();
		ShopScreen buy = (ShopScreen) shopScreen.screen;
		host.shot(File.createTempFile("j43-buy", ".png").getPath());

		// the first good (red potion, 10 each) and the second (blue potion, 12)
		long money = role.money;
		int reds = amount(role, "小红药");
		// its details first (75 3), from the purchase dialog
		RoleSteps.tap(host, (Widget) ((app.ui.paged.PagedListScreen) field(buy, "itemList")).getItem(0));
		assertTrue("purchase dialog", host.waitUntil(() -> top() instanceof PurchaseDialog, 10000));
		host.waitMs(300);
		PurchaseDialog purchase = (PurchaseDialog) top();
		RoleSteps.tap(host, purchase.detailedButton);
		assertTrue("details", host.waitUntil(() -> top() instanceof ItemInfoPanel, 10000));
		host.shot(File.createTempFile("j43-details", ".png").getPath());
		synchronized (ScreenManager.lock) {
			ScreenManager.removeScreen((ItemInfoPanel) top());
		}
		tapConfirm(purchase);
		assertTrue("bought", host.waitUntil(() -> amount(role, "小红药") == reds + 1, 10000));
		assertEquals(money - 10, role.money);
		buyCell(buy, 1);
		assertTrue("bought", host.waitUntil(() -> role.money == money - 22, 10000));
		assertEquals(98, shop.good(shop.goods.get(1).item.levelValue).stock);

		// too little money for the sword
		role.money = 100;
		buyCell(buy, 4);
		RoleSteps.waitTip(host, "您的金钱不足");
		assertEquals(100, role.money);

		// the sell page lists the bag; the first cell's stack goes for its sell price (a member gets a tenth more)
		synchronized (role) {
			for (Items.Item i : role.bag) {
				i.posY = 20;
			}
		}
		RoleSteps.tap(host, shopScreen.functionBar.buttons.items[1]);
		assertTrue("sell page", host.waitUntil(() -> shopScreen.screen instanceof SellScreen && shopScreen.overlay == null, 10000));
		SellScreen sell = (SellScreen) shopScreen.screen;
		host.waitMs(500);
		host.shot(File.createTempFile("j43-sell", ".png").getPath());
		Widget first = (Widget) sell.itemGrid.getItem(0);
		game.unit.Unit shown = ((app.shop.bar.SellScreen.ItemCell) first).getProp();
		Items.Item item = Items.find(role, shown.levelValue);
		int stack = item.xpValue;
		long before = role.money;
		RoleSteps.tap(host, first);
		assertTrue("sell dialog", host.waitUntil(() -> top() instanceof PurchaseDialog, 10000));
		host.waitMs(300);
		PurchaseDialog d = (PurchaseDialog) top();
		d.amountPanel.slider.setAmount(stack);
		tapConfirm(d);
		assertTrue("sold", host.waitUntil(() -> Items.find(role, shown.levelValue) == null, 10000));
		// the page lists the bag again, without the stack sold
		assertTrue("list again", host.waitUntil(() -> sell.itemGrid.itemCount() > 0
				&& ((SellScreen.ItemCell) sell.itemGrid.getItem(0)).getProp().levelValue != shown.levelValue, 10000));
		assertEquals(before + 22L * stack, role.money);
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	/** From the world: the HUD's VIP button, the member menu's shop, and the shop loaded. */
	private ShopScreen2 open() {
		assertTrue("top menu", host.waitUntil(() -> TeamHud.miniMap != null, 10000));
		host.waitMs(500);
		VipButton vip = null;
		for (ActionButton b : TeamHud.miniMap.buttons) {
			if (b instanceof VipButton) {
				vip = (VipButton) b;
			}
		}
		RoleSteps.tap(host, vip);
		assertTrue("member menu " + host.screens(), host.waitUntil(() -> top() instanceof MemberMenuScreen, 10000));
		host.waitMs(500);
		MemberMenuScreen menu = (MemberMenuScreen) top();
		Widget shopButton = null;
		for (Object o : menu.items) {
			if (o instanceof ShopButton) {
				shopButton = (Widget) o;
			}
		}
		RoleSteps.tap(host, shopButton);
		assertTrue("shop " + host.screens(), host.waitUntil(() -> top() instanceof ShopScreen2 && ((ShopScreen2) top()).overlay == null, 10000));
		return (ShopScreen2) top();
	}

	/** Taps the i-th good of the all-goods page and confirms one in the purchase dialog. */
	private void buyCell(ShopScreen buy, int i) {
		assertTrue("shop again", host.waitUntil(() -> top() instanceof ShopScreen2 && game.ui.UiHelper.loadingScreen == null, 10000));
		host.waitMs(300);
		Widget cell = (Widget) ((app.ui.paged.PagedListScreen) field(buy, "itemList")).getItem(i);
		RoleSteps.tap(host, cell);
		assertTrue("purchase dialog", host.waitUntil(() -> top() instanceof PurchaseDialog, 10000));
		host.waitMs(300);
		tapConfirm((PurchaseDialog) top());
		assertTrue("answered", host.waitUntil(() -> top() instanceof ShopScreen2 && game.ui.UiHelper.loadingScreen == null, 10000));
	}

	private void tapConfirm(PurchaseDialog d) {
		Widget confirm = null;
		for (Object o : d.container.itemList.buttons) {
			if (o instanceof PurchaseDialog.ConfirmButton) {
				confirm = (Widget) o;
			}
		}
		RoleSteps.tap(host, confirm);
	}

	/** A field the screen keeps to itself (the shop's lists are protected). */
	static Object field(Object o, String name) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static int amount(Roles.Role r, String name) {
		synchronized (r) {
			int n = 0;
			for (Items.Item i : r.bag) {
				if (i.name.equals(name)) {
					n += i.xpValue;
				}
			}
			return n;
		}
	}

	private Object top() {
		List<Object> s = host.screens();
		return s.isEmpty() ? null : s.get(s.size() - 1);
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
