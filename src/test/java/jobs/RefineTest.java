/*
 * Opens the workshop's refine page on the role's 铁剑 and checks one row per line and the reform
 * price. It runs a reform, then a quench with the first line locked, accepting each result, and
 * checks the sword's line data and the role's gems after each. With the gems set to 1, another
 * reform leads to the top-up screen. open() and act() take the UI through its screens, while the
 * test reads the server-side item and role directly to check the results.
 */
package jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.prop.ui.IconButton;
import app.prop.ui.PropMenuScreen;
import app.reward.InsufficientFundsScreen;
import app.screen.furnace.events.FurnaceScreen;
import app.screen.furnace.events.RefineScreen;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Items;
import stub.Roles;
import stub.Workshop;
import ui.frame.Widget;

/**
 * The workshop's refine page lists the piece's lines (75) and the gem prices (124 7); a
 * reform (124 8) and a quench with one line locked (124 9) show their result, which is kept once
 * accepted (124 10). Too few gems open the client's top-up screen.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RefineTest {
	private GameServer server;
	private Host host;

	@Test
	public void reformAndQuench() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		host = WorldSteps.enter(server, "hero");
		// find returns null when the bag has no such item, so a missing sword would only show up
		// as an error on the first use of sword.lines.
		Items.Item sword = find(role, "铁剑");
		RefineScreen page = open();
		// Lines are stored as pairs of ints, so there is one row per two ints; 6 ints give 3 rows.
		assertEquals(sword.lines.length / 2, page.refinePanel.equipmentPanel.leftList.childCount());
		assertEquals(Workshop.REFORM, page.slotX);

		// a reform, accepted
		int[] before = sword.lines;
		act(page, page.refinePanel.operationPanel.reformButton);
		assertTrue("reformed", host.waitUntil(() -> sword.lines != before, 10000));
		// The assertion takes 100 as the starting gem count, so the reform must have charged
		// exactly Workshop.REFORM.
		assertEquals(100 - Workshop.REFORM, role.gems);

		// a quench with the first line locked: its kind and value stay
		assertTrue("lines again", host.waitUntil(() -> BagSteps.top(host) instanceof FurnaceScreen && game.ui.UiHelper.loadingScreen == null
				&& page.refinePanel.equipmentPanel.leftList.childCount() > 0, 10000));
		host.waitMs(500);
		Widget first = (Widget) page.refinePanel.equipmentPanel.leftList.getChild(0);
		// Tapping a line row selects it to be locked; the selection set then holds one entry.
		BagSteps.tap(host, first);
		assertTrue("locked", host.waitUntil(() -> page.refinePanel.selectedSlots.size() == 1, 5000));
		int[] reformed = sword.lines;
		act(page, page.refinePanel.operationPanel.quenchButton);
		assertTrue("quenched", host.waitUntil(() -> sword.lines != reformed, 10000));
		// The locked first line's two ints stay as they were after the quench.
		assertArrayEquals(new int[] {reformed[0], reformed[1]}, new int[] {sword.lines[0], sword.lines[1]});
		// The third int is also asserted to be unchanged.
		assertEquals(reformed[2], sword.lines[2]);
		// A quench with one lock costs QUENCH plus LOCK on top of the earlier reform.
		assertEquals(100 - Workshop.REFORM - Workshop.QUENCH - Workshop.LOCK, role.gems);

		// too few gems for another
		role.gems = 1;
		// After the reload the lock selection is cleared and the page again shows two line rows.
		assertTrue("reloaded", host.waitUntil(() -> BagSteps.top(host) instanceof FurnaceScreen && game.ui.UiHelper.loadingScreen == null
				&& page.refinePanel.selectedSlots.isEmpty() && page.refinePanel.equipmentPanel.leftList.childCount() == 2, 10000));
		host.waitMs(500);
		// act() is not used because no result dialog follows; the top-up screen is expected to
		// open after confirming instead.
		BagSteps.tap(host, page.refinePanel.operationPanel.reformButton);
		assertTrue("asked", host.waitUntil(() -> BagSteps.top(host) instanceof RefineScreen.RefineAction, 5000));
		host.waitMs(300);
		BagSteps.tap(host, ((RefineScreen.RefineAction) BagSteps.top(host)).panel.confirmButton);
		assertTrue("top-up", host.waitUntil(() -> BagSteps.top(host) instanceof InsufficientFundsScreen, 10000));
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	/** The workshop on the sword, then the bar's third button: the refine page, loaded. */
	private RefineScreen open() throws Exception {
		PropMenuScreen menu = BagSteps.menu(host, BagSteps.open(host), "铁剑");
		for (Object b : menu.infoPanel.actionBar.buttons) {
			// The button is matched by its simple class name rather than by its type.
			if (b.getClass().getSimpleName().equals("StrengthenButton")) {
				BagSteps.tap(host, (IconButton) b);
			}
		}
		assertTrue("workshop", host.waitUntil(() -> BagSteps.top(host) instanceof FurnaceScreen
				&& ((FurnaceScreen) BagSteps.top(host)).subScreen == null, 20000));
		FurnaceScreen furnace = (FurnaceScreen) BagSteps.top(host);
		host.waitMs(300);
		// The refine page is the third button on the workshop's bar.
		BagSteps.tap(host, furnace.buttonBar.buttons.items[2]);
		// slotX > 0 shows that the prices have arrived, and a non-empty row list shows that the
		// lines have arrived.
		assertTrue("refine page", host.waitUntil(() -> furnace.screen instanceof RefineScreen
				&& ((RefineScreen) furnace.screen).popup == null && ((RefineScreen) furnace.screen).slotX > 0
				&& ((RefineScreen) furnace.screen).refinePanel.equipmentPanel.leftList.childCount() > 0, 15000));
		host.waitMs(300);
		host.shot(File.createTempFile("j38-refine", ".png").getPath());
		return (RefineScreen) furnace.screen;
	}

	/** The button, its confirmation, then the result accepted. */
	private void act(RefineScreen page, Widget button) throws Exception {
		BagSteps.tap(host, button);
		assertTrue("asked", host.waitUntil(() -> BagSteps.top(host) instanceof RefineScreen.RefineAction, 5000));
		host.waitMs(300);
		BagSteps.tap(host, ((RefineScreen.RefineAction) BagSteps.top(host)).panel.confirmButton);
		assertTrue("result", host.waitUntil(() -> BagSteps.top(host) instanceof RefineScreen.ConfirmDialog, 10000));
		host.waitMs(300);
		host.shot(File.createTempFile("j38-result", ".png").getPath());
		// the panel's accept button is the one it calls cancelButton
		BagSteps.tap(host, ((RefineScreen.ConfirmDialog) BagSteps.top(host)).confirmPanel.cancelButton);
	}

	/**
	 * Holds the role's monitor while scanning the bag and returns the first item with that name,
	 * or null if there is none.
	 */
	private static Items.Item find(Roles.Role role, String name) {
		synchronized (role) {
			for (Items.Item i : role.bag) {
				if (i.name.equals(name)) {
					return i;
				}
			}
		}
		return null;
	}

	@After
	public void stop() {
		// The host is stopped before the server.
		if (host != null) {
			host.stop();
		}
		if (server != null) {
			server.stop();
		}
	}
}
