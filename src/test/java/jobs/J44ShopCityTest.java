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
import app.shop.ShopScreen2;
import app.topmenu.ShopCityButton;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Roles;
import ui.button.ActionButton;
import ui.frame.Widget;

/**
 * J44: the HUD's Shop button opens the shop city on its mall: two goods are bought for gems (the
 * second at its sale price), a new list is bought for gems and shown, and a good the role has too
 * few gems for is refused with the code's message.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J44ShopCityTest {
	private GameServer server;
	private Host host;

	@Test
	public void mallForGems() throws Exception {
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
		MallScreen mall = (MallScreen) ((ShopScreen2) top()).screen;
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
		assertTrue("new list", host.waitUntil(() -> role.gems == gems - 25 && mall.finished && mall.propList.itemCount() == 1
				&& ((MallScreen.ShopItemCell) mall.propList.getItem(0)).getProp().name.equals("金戒指"), 10000));
		host.shot(File.createTempFile("j44-refreshed", ".png").getPath());

		// too few gems for the ring
		role.gems = 1;
		buy(mall, 0);
		RoleSteps.waitTip(host, "您的宝石不够了，充值送宝石哦！");
		assertEquals(1, role.gems);
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	/** Taps the i-th good and confirms one in the purchase dialog. */
	private void buy(MallScreen mall, int i) {
		RoleSteps.tap(host, mall.propList.getItem(i));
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
