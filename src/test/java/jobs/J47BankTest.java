package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.bank.storage.BankScreen;
import app.bank.storage.BankStorageScreen;
import app.bank.storage.WarehouseScreen;
import app.minimap.TeamHud;
import app.prop.ui.PropMenuScreen;
import app.prop.ui.PurchaseDialog;
import app.prop.ui.ShopDialog;
import app.topmenu.VipButton;
import app.ui.menu.BankButton;
import app.ui.menu.MemberMenuScreen;
import host.GameTestRunner;
import host.Host;
import stub.Bank;
import stub.GameServer;
import stub.Items;
import stub.Roles;
import ui.button.ActionButton;
import ui.frame.Widget;

/**
 * J47: the member menu's bank shows the bag; two stacks are put in the bank (the bag loses them),
 * a third is refused when the bank is full; on the bank's own page the two are listed and taken
 * back into the bag one by one; 扩展容量 buys the bank more places in the special shop.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J47BankTest {
	private GameServer server;
	private Host host;

	@Test
	public void depositAndWithdraw() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "banker", "储户");
		host = WorldSteps.enter(server, "banker");
		Bank.Vault vault = server.answers.bank.vault(role);

		BankScreen bank = open();
		BankStorageScreen storage = (BankStorageScreen) bank.screen;
		host.shot(File.createTempFile("j47-storage", ".png").getPath());
		int bagSize = role.bag.size();
		store(bank, 0);
		assertTrue("stored", host.waitUntil(() -> vault.items.size() == 1 && bank.popup == null
				&& storage.itemGrid.itemCount() == bagSize - 1, 10000));
		store(bank, 0);
		assertTrue("stored", host.waitUntil(() -> vault.items.size() == 2 && bank.popup == null
				&& storage.itemGrid.itemCount() == bagSize - 2, 10000));
		assertEquals(bagSize - 2, role.bag.size());

		// the bank is full
		vault.size = 2;
		store(bank, 0);
		RoleSteps.waitTip(host, "银行满了");
		assertEquals(bagSize - 2, role.bag.size());

		// the bank's page lists the two; each is taken back
		RoleSteps.tap(host, bank.functionBar.buttons.items[1]);
		assertTrue("bank page", host.waitUntil(() -> bank.screen instanceof WarehouseScreen && bank.popup == null, 10000));
		WarehouseScreen warehouse = (WarehouseScreen) bank.screen;
		host.waitMs(500);
		host.shot(File.createTempFile("j47-bank", ".png").getPath());
		assertEquals(2, warehouse.itemList.itemCount());
		for (int n = 1; n >= 0; n--) {
			int left = n;
			RoleSteps.tap(host, (Widget) warehouse.itemList.getItem(0));
			assertTrue("item dialog", host.waitUntil(() -> top() instanceof ShopDialog, 10000));
			host.waitMs(300);
			ShopDialog d = (ShopDialog) top();
			RoleSteps.tap(host, (Widget) d.detailPanel.buttons.buttonList.elementAt(1));
			assertTrue("taken", host.waitUntil(() -> vault.items.size() == left && bank.popup == null
					&& warehouse.itemList.itemCount() == left, 10000));
		}
		assertEquals(bagSize, role.bag.size());

		// 扩展容量: the special shop's extension, bought for gems, adds places
		RoleSteps.tap(host, (Widget) warehouse.menu.buttons.elementAt(0));
		assertTrue("extension offered", host.waitUntil(() -> top() instanceof PurchaseDialog, 10000));
		host.waitMs(300);
		for (Object o : ((PurchaseDialog) top()).container.itemList.buttons) {
			if (o instanceof PurchaseDialog.ConfirmButton) {
				RoleSteps.tap(host, (Widget) o);
			}
		}
		assertTrue("extended", host.waitUntil(() -> vault.size == 2 + Bank.STEP && role.gems == 100 - 20, 10000));
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	/** From the world: the HUD's VIP button, the member menu's bank, and the bag loaded. */
	private BankScreen open() {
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
		Widget bankButton = null;
		for (Object o : menu.items) {
			if (o instanceof BankButton) {
				bankButton = (Widget) o;
			}
		}
		assertNotNull(bankButton);
		RoleSteps.tap(host, bankButton);
		assertTrue("bank " + host.screens(), host.waitUntil(() -> top() instanceof BankScreen && ((BankScreen) top()).popup == null, 10000));
		host.waitMs(500);
		return (BankScreen) top();
	}

	/** Taps the i-th bag cell and its menu's store button. */
	private void store(BankScreen bank, int i) {
		BankStorageScreen storage = (BankStorageScreen) bank.screen;
		RoleSteps.tap(host, (Widget) storage.itemGrid.getItem(i));
		assertTrue("item menu " + host.screens() + host.errors, host.waitUntil(() -> top() instanceof PropMenuScreen, 10000));
		host.waitMs(300);
		PropMenuScreen menu = (PropMenuScreen) top();
		Widget store = null;
		for (Object o : menu.infoPanel.actionBar.buttons) {
			if (o instanceof BankStorageScreen.StoreItemAction) {
				store = (Widget) o;
			}
		}
		RoleSteps.tap(host, store);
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
