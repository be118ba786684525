package jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.craft.BagScreen;
import app.craft.FunctionBarPanel;
import app.prop.ui.PropMenuScreen;
import app.ui.map.menu.BagButton;
import app.ui.map.menu.MenuPanel;
import battle2.BattleScene;
import host.Host;
import ui.frame.Widget;
import ui.prop.PropCell;

/** Steps the item tests share: the HUD's bag, its cells and the item menu. */
final class BagSteps {
	private BagSteps() {
	}

	/** From the world, the HUD menu's bag button; waits for the bag filled from the server. */
	static BagScreen open(Host host) {
		MenuPanel menu = ((BattleScene) host.screens().get(0)).cameraView.actionBar;
		assertTrue("menu still", host.waitUntil(() -> menu.state == 0, 10000));
		if (!menu.gridMode) {
			host.tap(menu.centerButton.getMiddleX(), menu.centerButton.getMiddleY());
			assertTrue("menu open", host.waitUntil(() -> menu.gridMode && menu.state == 0, 10000));
		}
		Widget bag = null;
		for (Object b : menu.buttons) {
			if (b instanceof BagButton) {
				bag = (Widget) b;
			}
		}
		assertNotNull(bag);
		host.tap(bag.getMiddleX(), bag.getMiddleY());
		return waitBag(host);
	}

	/** Waits until the function bar on top shows the bag, loaded. */
	static BagScreen waitBag(Host host) {
		assertTrue("bag, screens " + host.screens(), host.waitUntil(() -> top(host) instanceof FunctionBarPanel
				&& ((FunctionBarPanel) top(host)).popup == null && ((FunctionBarPanel) top(host)).content instanceof BagScreen
				&& ((BagScreen) ((FunctionBarPanel) top(host)).content).finished, 10000));
		host.waitMs(300);
		return (BagScreen) ((FunctionBarPanel) top(host)).content;
	}

	/** The bag's cell showing the item of this name (the "all" tab), or null. */
	static PropCell cell(BagScreen bag, String name) {
		for (Object o : bag.rightList.items) {
			PropCell c = (PropCell) o;
			if (c.prop.name.equals(name)) {
				return c;
			}
		}
		return null;
	}

	/** Taps the item's cell and waits for its menu. */
	static PropMenuScreen menu(Host host, BagScreen bag, String name) {
		PropCell c = cell(bag, name);
		assertNotNull(name, c);
		host.tap(c.getMiddleX(), c.getMiddleY());
		assertTrue("menu of " + name, host.waitUntil(() -> top(host) instanceof PropMenuScreen, 10000));
		host.waitMs(300);
		return (PropMenuScreen) top(host);
	}

	static Object top(Host host) {
		java.util.List<Object> s = host.screens();
		return s.isEmpty() ? null : s.get(s.size() - 1);
	}

	static void tap(Host host, Widget w) {
		host.tap(w.getMiddleX(), w.getMiddleY());
	}
}
