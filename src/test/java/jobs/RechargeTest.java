/*
 * Opens the recharge pack list from the HUD and buys the first two packs through the purchase
 * dialog. After each purchase it waits for the server to record a new order and for the client to
 * finish handing it off, and checks that the order stays unpaid. It then checks the orders' offer
 * ids and that gems and money are unchanged, and finally opens the gold pack gift popup to check
 * its item counts. The server's recharge record and the role are read directly to compare against
 * what the UI did.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.minimap.TeamHud;
import app.prop.ui.PurchaseDialog;
import app.recharge.PurchaseScreen;
import app.recharge.RechargeScreen;
import app.recharge.RechargeScreen2;
import app.screen.functionbar.ItemListPanel;
import app.topmenu.RechargeButton;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Recharge;
import stub.Roles;
import ui.button.ActionButton;
import ui.frame.Widget;

/**
 * The HUD's Pay button lists the stand-in's recharge packs with their prices; buying two of
 * them makes two pay orders that go to WeChat, whose stand-in never pays: the orders stay unpaid
 * and the role's gems and money are unchanged. 充值礼包 lists the gold packs' gifts.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RechargeTest {
	private GameServer server;
	private Host host;

	@Test
	public void rechargeStaysUnpaid() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "payer", "付款人");
		host = WorldSteps.enter(server, "payer");
		assertTrue("top menu", host.waitUntil(() -> TeamHud.miniMap != null, 10000));
		host.waitMs(500);
		for (ActionButton b : TeamHud.miniMap.buttons) {
			if (b instanceof RechargeButton) {
				RoleSteps.tap(host, b);
			}
		}
		// The purchase screen is ready once its overlay is gone; the pack list is nested inside it
		// as RechargeScreen2 and then its content.
		assertTrue("recharge " + host.screens(), host.waitUntil(() -> top() instanceof PurchaseScreen
				&& ((PurchaseScreen) top()).overlay == null, 10000));
		RechargeScreen packs = (RechargeScreen) ((RechargeScreen2) ((PurchaseScreen) top()).screen).content;
		host.waitMs(500);
		host.shot(File.createTempFile("j48-packs", ".png").getPath());
		Recharge recharge = server.answers.recharge;
		// Gems and money are recorded before buying, so the end of the test can show that unpaid
		// orders changed neither.
		int gems = role.gems;
		long money = role.money;

		for (int i = 0; i < 2; i++) {
			// The rows are tapped in list order, so row 0 makes the first order and row 1 the
			// second.
			Widget row = (Widget) packs.itemList.children2.elementAt(i);
			RoleSteps.tap(host, row);
			assertTrue("purchase dialog", host.waitUntil(() -> top() instanceof PurchaseDialog, 10000));
			host.waitMs(300);
			PurchaseDialog d = (PurchaseDialog) top();
			// Each confirm button in the dialog's list is tapped; the other buttons are left
			// alone.
			for (Object o : d.container.itemList.buttons) {
				if (o instanceof PurchaseDialog.ConfirmButton) {
					RoleSteps.tap(host, (Widget) o);
				}
			}
			// n is a final copy for the lambda; after the i-th purchase (counting from 0) the
			// server should hold exactly i + 1 orders.
			int n = i + 1;
			assertTrue("order", host.waitUntil(() -> recharge.orders.size() == n, 10000));
			// the order goes to WeChat, and the client waits for the payment that never comes
			assertTrue("handed to WeChat", host.waitUntil(() -> packs.pendingResult == null
					&& game.ui.UiHelper.loadingScreen == null, 10000));
			assertFalse(recharge.orders.get(i).paid);
		}
		// The offer ids follow the order in which the rows were tapped.
		assertEquals(801, recharge.orders.get(0).offer.id);
		assertEquals(802, recharge.orders.get(1).offer.id);
		assertEquals(gems, role.gems);
		assertEquals(money, role.money);

		// 充值礼包: each gold pack's gifts, as recharge_reward.dat lists them
		RoleSteps.tap(host, (Widget) packs.chargeButton.buttons.elementAt(0));
		assertTrue("gifts", host.waitUntil(() -> top() instanceof RechargeScreen.RewardPopup, 10000));
		host.waitMs(300);
		host.shot(File.createTempFile("j48-gifts", ".png").getPath());
		RechargeScreen.RewardPopup gifts = (RechargeScreen.RewardPopup) top();
		// Two gold packs each have a gift list: the first has 2 items starting with 小红药, the
		// second has 3.
		assertEquals(2, gifts.rewardList.children3.size());
		ItemListPanel first = (ItemListPanel) gifts.rewardList.children3.elementAt(0);
		assertEquals(2, first.items.length);
		assertEquals("小红药", first.items[0].propView.prop.name);
		assertEquals(3, ((ItemListPanel) gifts.rewardList.children3.elementAt(1)).items.length);
		assertTrue("errors " + host.errors, host.errors.isEmpty());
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
