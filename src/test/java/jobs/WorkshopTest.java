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
import app.loading.GameMain;
import app.prop.ui.IconButton;
import app.prop.ui.PropMenuScreen;
import app.reward.InsufficientFundsScreen;
import app.screen.furnace.events.EnhanceScreen2;
import app.screen.furnace.events.FurnaceScreen;
import game.ScreenManager;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Items;
import stub.Roles;
import stub.Workshop;

/**
 * An item menu's "strengthen" opens the workshop on that piece (124 sub 0, 41, 124 sub 1);
 * its base stone comes from the bag, and enhancing spends the stone and money and raises the
 * piece (124 sub 3); a locked assist slot opens for money (124 sub 2).
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkshopTest {
	private GameServer server;
	private Host host;

	@Test
	public void enhance() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		host = WorldSteps.enter(server, "hero");
		BagScreen bag = BagSteps.open(host);
		PropMenuScreen menu = BagSteps.menu(host, bag, "铁剑");
		for (Object b : menu.infoPanel.actionBar.buttons) {
			if (b.getClass().getSimpleName().equals("StrengthenButton")) {
				BagSteps.tap(host, (IconButton) b);
			}
		}
		assertTrue("workshop", host.waitUntil(() -> BagSteps.top(host) instanceof FurnaceScreen
				&& ((FurnaceScreen) BagSteps.top(host)).screen instanceof EnhanceScreen2, 15000));
		EnhanceScreen2 page = (EnhanceScreen2) ((FurnaceScreen) BagSteps.top(host)).screen;
		host.waitUntil(() -> page.finish(), 10000);
		host.shot("/tmp/H/shots/j38-open.png");
		assertTrue("loaded " + page.materialPool.loaded + " " + page.lockState.ready, page.finish());
		assertTrue("base stone", host.waitUntil(() -> page.equipPanel.stonePanel.stoneSlot.holder != null, 10000));
		host.waitMs(500);
		host.shot("/tmp/H/shots/j38-enhance.png");
		Items.Item sword = null;
		synchronized (role) {
			for (Items.Item i : role.bag) {
				if (i.name.equals("铁剑")) {
					sword = i;
				}
			}
		}
		assertNotNull(sword);
		Items.Item enhanced = sword;
		long money = role.money;
		Object slotsBefore = page.equipPanel.stonePanel.lockedSlots;
		BagSteps.tap(host, page.equipPanel.confirmPanel.enhanceButton);
		assertTrue("enhanced", host.waitUntil(() -> enhanced.enhanced == 1, 10000));
		assertEquals(money - 200, role.money);
		assertEquals(14, sword.attack);
		host.waitMs(1500);
		host.shot("/tmp/H/shots/j38-done.png");

		// the first locked assist slot (one is open), tapped where it is drawn, opens for money (124 sub 2)
		assertTrue("assist slots", host.waitUntil(() -> page.equipPanel.stonePanel.lockedSlots != slotsBefore && page.lockState.ready
				&& page.finish() && game.ui.UiHelper.loadingScreen == null, 5000));
		EnhanceScreen2.LockedSlot slot = page.equipPanel.stonePanel.lockedSlots[1];
		assertTrue("locked", slot.locked);
		money = role.money;
		BagSteps.tap(host, slot);
		assertTrue("unlock popup", host.waitUntil(() -> BagSteps.top(host) instanceof EnhanceScreen2.UnlockPopup, 5000));
		EnhanceScreen2.UnlockPopup popup = (EnhanceScreen2.UnlockPopup) BagSteps.top(host);
		synchronized (ScreenManager.lock) {
			popup.confirm();
		}
		assertTrue("opened", host.waitUntil(() -> !slot.locked, 10000));
		assertEquals(money - Workshop.SLOT_PRICE, role.money);
		host.waitMs(1000);
		host.shot("/tmp/H/shots/j38-assist.png");
		// the slots' state, asked again after the opening (124 0), has come: the enhance below is answered under the same key
		assertTrue("lock state", host.waitUntil(() -> !GameMain.engineBridge.handlers.containsKey("124"), 5000));

		// too little money for the next enhance: the client's own notice
		synchronized (role) {
			role.money = 100;
		}
		BagSteps.tap(host, page.equipPanel.confirmPanel.enhanceButton);
		assertTrue("no money", host.waitUntil(() -> BagSteps.top(host) instanceof InsufficientFundsScreen, 10000));
		assertEquals(1, enhanced.enhanced);
		host.shot("/tmp/H/shots/j38-money.png");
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
