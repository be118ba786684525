/*
 * Walks one role through two banks while watching the stub vault. At the member menu's bank, two
 * bag stacks are stored, a third is refused, and both are taken back while the bag and grid counts
 * are checked after each step. At the merchant's bank, a mercenary is moved onto the troops page
 * and back. open(), store() and option() each tap one widget and wait for the expected screen to
 * come to the top. Most waits also require bank.popup to be null before the next tap is sent.
 */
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
import app.bank.storage.TroopPanel;
import app.bank.storage.WarehouseScreen;
import app.minimap.TeamHud;
import app.npc.menu.DialogTask;
import app.npc.menu.NpcActionMenu;
import game.ScreenManager;
import app.prop.ui.PropMenuScreen;
import app.prop.ui.PurchaseDialog;
import app.prop.ui.ShopDialog;
import app.topmenu.VipButton;
import app.ui.menu.BankButton;
import app.ui.menu.MemberMenuScreen;
import game.battle2.RoleSprite;
import game.battle2.SceneController;
import host.GameTestRunner;
import host.Host;
import stub.Bank;
import stub.GameServer;
import stub.Items;
import stub.Roles;
import ui.button.ActionButton;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoPanel;

/**
 * The member menu's bank shows the bag; two stacks are put in the bank (the bag loses them),
 * a third is refused when the bank is full; on the bank's own page the two are listed (one's details,
 * 75 10) and taken back into the bag one by one; 扩展容量 buys the bank more places in the special
 * shop. At the merchant's bank a mercenary is kept on the troops page (67 2) and taken back (67 3).
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BankTest {
	private GameServer server;
	private Host host;

	@Test
	public void depositAndWithdraw() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "banker", "储户");
		// Added before entering the world, so the troops page later shows exactly one card for
		// him.
		Roles.Mercenary dan = new Roles.Mercenary(10001, "达恩");
		role.mercenaries.add(dan);
		host = WorldSteps.enter(server, "banker");
		// The vault's items, size and troops are the server-side state that the waits below
		// compare with the screens.
		Bank.Vault vault = server.answers.bank.vault(role);

		BankScreen bank = open();
		BankStorageScreen storage = (BankStorageScreen) bank.screen;
		host.shot(File.createTempFile("j47-storage", ".png").getPath());
		// Baseline: each store lowers the bag by one, and after both withdrawals it must match
		// again.
		int bagSize = role.bag.size();
		// Index 0 each time; the waits check counts, not which stack was stored.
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
		// n runs 1 then 0; it is copied into left because the wait lambda needs an effectively
		// final value. Item 0 is tapped each pass because the wait requires the list to shrink to
		// left.
		for (int n = 1; n >= 0; n--) {
			int left = n;
			RoleSteps.tap(host, (Widget) warehouse.itemList.getItem(0));
			assertTrue("item dialog", host.waitUntil(() -> top() instanceof ShopDialog, 10000));
			host.waitMs(300);
			ShopDialog d = (ShopDialog) top();
			// Only the first pass opens the details.
			if (n == 1) {
				// the kept item's details (75 10)
				RoleSteps.tap(host, (Widget) d.detailPanel.buttons.buttonList.elementAt(0));
				assertTrue("details", host.waitUntil(() -> top() instanceof ItemInfoPanel, 10000));
				// The details panel is removed directly, holding the ScreenManager lock, so the
				// ShopDialog is back on top for the take button.
				synchronized (ScreenManager.lock) {
					ScreenManager.removeScreen((ItemInfoPanel) top());
				}
			}
			// The second button of the detail row takes the item back.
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
		// The size was set to 2 above, so one purchase gives 2 + Bank.STEP. The gem check expects
		// 20 spent from 100. A null loading screen means the purchase has finished before the bank
		// is removed.
		assertTrue("extended", host.waitUntil(() -> vault.size == 2 + Bank.STEP && role.gems == 100 - 20
				&& game.ui.UiHelper.loadingScreen == null, 10000));
		synchronized (ScreenManager.lock) {
			// Removing the bank leaves the world in front, so the merchant can be held next.
			ScreenManager.removeScreen(bank);
		}

		// the merchant's bank has the troops page: the role's mercenaries beside the bank's
		assertTrue("npcs", host.waitUntil(() -> SceneController.playersById.containsKey("503"), 5000));
		host.waitMs(500);
		RoleSprite merchant = (RoleSprite) SceneController.playersById.get("503");
		// A 700 ms hold on a point offset from the sprite's pixel origin brings up its function
		// menu.
		host.hold(merchant.pixelX + 24, merchant.pixelY + 48, 700);
		assertTrue("functions", host.waitUntil(() -> top() instanceof DialogTask, 10000));
		host.waitMs(500);
		for (Object b : ((DialogTask) top()).items.buttons) {
			NpcActionMenu m = (NpcActionMenu) b;
			// Taps every entry whose function is the bank; the wait that follows expects the bank
			// screen on top.
			if (m.function instanceof NpcActionMenu.NpcBankFunction) {
				host.tap(m.frame.getMiddleX(), m.frame.getMiddleY());
			}
		}
		assertTrue("bank", host.waitUntil(() -> top() instanceof BankScreen && ((BankScreen) top()).popup == null, 10000));
		BankScreen merchantBank = (BankScreen) top();
		// The third function-bar tab; the wait requires one card, the mercenary added at the
		// start.
		RoleSteps.tap(host, merchantBank.functionBar.buttons.items[2]);
		assertTrue("troops", host.waitUntil(() -> merchantBank.screen instanceof TroopPanel && merchantBank.popup == null
				&& ((TroopPanel) merchantBank.screen).cards.contentHeight() == 1, 10000));
		TroopPanel troops = (TroopPanel) merchantBank.screen;
		host.waitMs(500);

		// kept at the bank (67 2), then back with the role (67 3)
		RoleSteps.tap(host, (Widget) troops.cards.getChild(0));
		// The second action of the options dialog; afterwards one entry sits in the bank's grid
		// and no card remains on the role's side.
		option(1);
		assertTrue("kept", host.waitUntil(() -> vault.troops.contains(dan) && merchantBank.popup == null
				&& troops.grid.children2.size() == 1 && troops.cards.contentHeight() == 0, 10000));
		assertTrue(role.mercenaries.isEmpty());
		host.shot(File.createTempFile("j47-troops", ".png").getPath());
		// Tapping the bank-side entry and the same action index brings him back to the role.
		RoleSteps.tap(host, (Widget) troops.grid.children2.elementAt(0));
		option(1);
		assertTrue("back", host.waitUntil(() -> role.mercenaries.contains(dan) && merchantBank.popup == null
				&& troops.cards.contentHeight() == 1, 10000));
		assertTrue(vault.troops.isEmpty());
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	/** The troop dialog's i-th action. */
	private void option(int i) {
		// The options dialog must be in front before its action list is read.
		assertTrue("options", host.waitUntil(() -> top() instanceof TroopPanel.TroopOptionsDialog, 10000));
		host.waitMs(300);
		RoleSteps.tap(host, (Widget) ((TroopPanel.TroopOptionsDialog) top()).actions.items.elementAt(i));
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
		// Waits until the bank is on top with no popup before it is returned.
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
			// Only an action of the StoreItemAction type is chosen; if several match, the last
			// wins.
			if (o instanceof BankStorageScreen.StoreItemAction) {
				store = (Widget) o;
			}
		}
		RoleSteps.tap(host, store);
	}

	private Object top() {
		List<Object> s = host.screens();
		// Null on an empty stack keeps the instanceof checks in the waits from throwing.
		return s.isEmpty() ? null : s.get(s.size() - 1);
	}

	@After
	public void stop() {
		// Either field may still be null if setup failed before it was assigned.
		if (host != null) {
			host.stop();
		}
		if (server != null) {
			server.stop();
		}
	}
}
