package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.craft.MallScreen;
import app.minimap.TeamHud;
import app.prop.ui.PurchaseDialog;
import app.shop.ExchangeShopScreen;
import app.shop.HonorShopScreen;
import app.shop.ShopScreen;
import app.shop.ShopScreen2;
import app.ui.paged.PagedListScreen;
import app.topmenu.ShopCityButton;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Roles;
import ui.button.ActionButton;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoPanel;

/**
 * The HUD's Shop button opens the shop city on its mall: two goods are bought for gems (the
 * second at its sale price), a new list is bought for gems and shown, and a good the role has too
 * few gems for is refused with the code's message. Its other tabs: the honor shop sells for honor
 * (-63), the exchange shop for tokens from the bag (-20, one the role has too few of refused), the
 * mystic shop for gems (-64, the good leaves the list); each good's details (75) open.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopCityTest {
	private GameServer server;
	private Host host;

	@Test
	public void shopCity() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "mall", "逛街");
		host = WorldSteps.enter(server, "mall");
		assertTrue("top menu", host.waitUntil(() -> TeamHud.miniMap != null, 10000));
		host.waitMs(500);
		for (ActionButton b : TeamHud.miniMap.buttons) {
			if (b instanceof ShopCityButton) {
				RoleSteps.tap(host, b);
			}
		}
		assertTrue("shop city " + host.screens(), host.waitUntil(() -> top() instanceof ShopScreen2
				&& ((ShopScreen2) top()).overlay == null && ((ShopScreen2) top()).screen instanceof MallScreen, 10000));
		ShopScreen2 shop = (ShopScreen2) top();
		MallScreen mall = (MallScreen) shop.screen;
		host.waitMs(500);
		host.shot(File.createTempFile("j44-mall", ".png").getPath());

		int gems = role.gems;
		buy(mall, 0);
		assertTrue("bought", host.waitUntil(() -> role.gems == gems - 5, 10000));
		buy(mall, 1);
		assertTrue("bought on sale", host.waitUntil(() -> role.gems == gems - 15, 10000));

		// a new list for 10 gems, from the weapons page (where the button shows): it brings a ring
		RoleSteps.tap(host, (Widget) mall.tabs.content.children3.elementAt(0));
		assertTrue("weapons", host.waitUntil(() -> mall.tabs.getSelectedIndex() == 0, 5000));
		host.waitMs(500);
		Widget refresh = (Widget) mall.menu.buttons.elementAt(0);
		assertTrue("cost shown", host.waitUntil(() -> ((MallScreen.RefreshButton) refresh).cost == 10, 10000));
		RoleSteps.tap(host, refresh);
		assertTrue("confirm", host.waitUntil(() -> top() instanceof MallScreen.RefreshButton.RefreshConfirm, 10000));
		host.waitMs(300);
		RoleSteps.tap(host, ((MallScreen.RefreshButton.RefreshConfirm) top()).panel.confirmButton);
		assertTrue("new list", host.waitUntil(() -> role.gems == gems - 25 && mall.finished && shop.overlay == null && mall.propList.itemCount() == 1
				&& ((MallScreen.ShopItemCell) mall.propList.getItem(0)).getProp().name.equals("金戒指"), 10000));
		host.shot(File.createTempFile("j44-refreshed", ".png").getPath());

		// too few gems for the ring
		role.gems = 1;
		buy(mall, 0);
		RoleSteps.waitTip(host, "您的宝石不够了，充值送宝石哦！");
		assertEquals(1, role.gems);
		role.gems = 100;

		// honor: 荣誉之剑 for 80 of the role's 100 honor
		HonorShopScreen honor = tab(shop, 1, HonorShopScreen.class);
		buy(honor.propList, 0);
		assertTrue("bought for honor", host.waitUntil(() -> role.honor == 20 && honor.shopData.honorPoints == 20, 10000));
		assertTrue(role.bag.stream().anyMatch(i -> i.name.equals("荣誉之剑")));

		// exchange: 红宝石 for 5 of the ten 金兑换券; 蓝宝石 asks for 银兑换券, which the role has none of
		ExchangeShopScreen exchange = tab(shop, 2, ExchangeShopScreen.class);
		assertTrue("tokens counted", host.waitUntil(() -> exchange.currencyBar.currencyOneValue.text.equals("10"), 10000));
		host.shot(File.createTempFile("j44-exchange", ".png").getPath());
		int rubies = count(role, "红宝石");
		details(exchange.itemList, 0);
		assertTrue("exchanged", host.waitUntil(() -> count(role, "红宝石") == rubies + 1
				&& exchange.currencyBar.currencyOneValue.text.equals("5"), 10000));
		details(exchange.itemList, 2);
		RoleSteps.waitTip(host, "资源不足无法兑换该物品");
		assertEquals(5, count(role, "金兑换券"));

		// mystic: 红宝石 for 30 gems; the list comes again without it
		ShopScreen mystic = tab(shop, 3, ShopScreen.class);
		assertEquals(6, mystic.data.count);
		details(mystic.itemPanel, 1);
		assertTrue("buy dialog", host.waitUntil(() -> top() instanceof ShopScreen.BuyDialog, 10000));
		synchronized (game.ScreenManager.lock) {
			((ShopScreen.BuyDialog) top()).confirm();
		}
		assertTrue("bought in the mystic shop", host.waitUntil(() -> role.gems == 70 && mystic.data.count == 5, 10000));
		host.shot(File.createTempFile("j44-mystic", ".png").getPath());
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	/** Opens the shop city's tab at this index and waits for its goods. */
	private <T> T tab(ShopScreen2 shop, int i, Class<T> type) {
		RoleSteps.tap(host, shop.functionBar.buttons.items[i]);
		assertTrue(type.getSimpleName(), host.waitUntil(() -> type.isInstance(shop.screen) && shop.overlay == null, 10000));
		host.waitMs(500);
		return type.cast(shop.screen);
	}

	/** Taps the i-th good, waits for its details and taps their buy button. */
	private void details(PagedListScreen list, int i) {
		RoleSteps.tap(host, list.getItem(i));
		assertTrue("details", host.waitUntil(() -> top() instanceof ItemInfoPanel, 10000));
		host.waitMs(300);
		RoleSteps.tap(host, ((ItemInfoPanel) top()).items.get(0));
	}

	private static int count(Roles.Role r, String name) {
		synchronized (r) {
			return r.bag.stream().filter(i -> i.name.equals(name)).mapToInt(i -> i.xpValue).sum();
		}
	}

	/** Taps the i-th good and confirms one in the purchase dialog. */
	private void buy(MallScreen mall, int i) {
		buy(mall.propList, i);
	}

	private void buy(PagedListScreen list, int i) {
		RoleSteps.tap(host, list.getItem(i));
		assertTrue("purchase dialog", host.waitUntil(() -> top() instanceof PurchaseDialog, 10000));
		host.waitMs(300);
		for (Object o : ((PurchaseDialog) top()).container.itemList.buttons) {
			if (o instanceof PurchaseDialog.ConfirmButton) {
				RoleSteps.tap(host, (Widget) o);
			}
		}
		assertTrue("answered", host.waitUntil(() -> top() instanceof ShopScreen2 && game.ui.UiHelper.loadingScreen == null, 10000));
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
