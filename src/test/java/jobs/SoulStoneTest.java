package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.craft.BagScreen;
import app.craft.FunctionBarPanel;
import app.prop.ui.IconButton;
import app.prop.ui.PropMenuScreen;
import app.reward.MercenaryPage;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Roles;
import ui.frame.Widget;
import ui.prop.PropCell;

/**
 * A soul stone's use in the bag (item mode 39) opens MercenaryPage with the mercenary the
 * stone holds (68 0); confirming hires it (68 1) for the stone and its price in gems. With the camp
 * full the page's own tip refuses the hire.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoulStoneTest {
	private GameServer server;
	private Host host;

	@Test
	public void hireFromSoulStones() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		host = WorldSteps.enter(server, "hero");

		// a free stone: hired at once
		MercenaryPage page = use("达恩之魂石");
		assertEquals("达恩", page.data.mercenary.name);
		assertEquals(0, page.data.cost);
		// its level and attributes as its sheet has them (5 and one a level each)
		assertEquals(role.level, page.data.mercenary.maxCount);
		assertEquals(5 + role.level, page.data.mercenary.maxMag);
		host.shot("/tmp/G2/j28-stone-free.png");
		BagSteps.tap(host, (Widget) page.card.itemList.buttons.elementAt(1));
		assertTrue("hired", host.waitUntil(() -> role.mercenaries.size() == 1 && !host.screens().contains(page), 10000));
		assertEquals("达恩", role.mercenaries.get(0).name);
		gone("达恩之魂石");

		// a stone whose mercenary costs gems: the page's confirm dialog, then the hire
		MercenaryPage paid = use("艾琳之魂石");
		assertEquals(60, paid.data.cost);
		BagSteps.tap(host, (Widget) paid.card.itemList.buttons.elementAt(1));
		assertTrue("confirm", host.waitUntil(() -> BagSteps.top(host) instanceof MercenaryPage.ConfirmButton.ConfirmDialog, 5000));
		host.waitMs(300);
		host.shot("/tmp/G2/j28-stone-confirm.png");
		MercenaryPage.ConfirmButton.ConfirmDialog dialog = (MercenaryPage.ConfirmButton.ConfirmDialog) BagSteps.top(host);
		BagSteps.tap(host, dialog.dialog.confirmButton);
		assertTrue("hired", host.waitUntil(() -> role.mercenaries.size() == 2 && !host.screens().contains(paid), 10000));
		assertEquals(40, role.gems);
		gone("艾琳之魂石");

		// the camp is full: the page's own tip, nothing hired, the stone kept
		role.mercenaryPlaces = 2;
		MercenaryPage full = use("格罗姆之魂石");
		BagSteps.tap(host, (Widget) full.card.itemList.buttons.elementAt(1));
		RoleSteps.waitTip(host, "您的佣兵已经满了，请扩充您的佣兵队列！");
		assertEquals(2, role.mercenaries.size());
		assertTrue(host.screens().contains(full));
		synchronized (role) {
			assertTrue(role.bag.stream().anyMatch(i -> i.name.equals("格罗姆之魂石")));
		}
	}

	/** From the world or the bag, the stone's menu and its use; waits for the page, loaded. */
	private MercenaryPage use(String stone) {
		BagScreen bag = BagSteps.top(host) instanceof FunctionBarPanel ? BagSteps.waitBag(host) : BagSteps.open(host);
		// the stones sit in the list's third row, cut by its bottom edge: the cell's top is tapped
		PropCell cell = BagSteps.cell(bag, stone);
		host.tap(cell.getMiddleX(), cell.getTop() + 20);
		assertTrue("menu of " + stone, host.waitUntil(() -> BagSteps.top(host) instanceof PropMenuScreen, 10000));
		host.waitMs(300);
		PropMenuScreen menu = (PropMenuScreen) BagSteps.top(host);
		for (Object b : menu.infoPanel.actionBar.buttons) {
			if (b.getClass().getSimpleName().equals("UseButton")) {
				BagSteps.tap(host, (IconButton) b);
			}
		}
		assertTrue("page", host.waitUntil(() -> BagSteps.top(host) instanceof MercenaryPage
				&& ((MercenaryPage) BagSteps.top(host)).card != null, 10000));
		host.waitMs(300);
		return (MercenaryPage) BagSteps.top(host);
	}

	/** Waits until the bag, refreshed after a hire, no longer shows the stone used. */
	private void gone(String stone) {
		assertTrue(stone + " gone", host.waitUntil(() -> BagSteps.top(host) instanceof FunctionBarPanel
				&& ((FunctionBarPanel) BagSteps.top(host)).content instanceof BagScreen
				&& BagSteps.cell((BagScreen) ((FunctionBarPanel) BagSteps.top(host)).content, stone) == null, 10000));
	}

	@After
	public void tearDown() {
		if (host != null) {
			host.stop();
		}
		if (server != null) {
			server.stop();
		}
	}
}
