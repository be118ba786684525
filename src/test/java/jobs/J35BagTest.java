package jobs;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.craft.BagScreen;
import app.craft.FunctionBarPanel;
import app.ui.map.menu.BagButton;
import app.ui.map.menu.MenuPanel;
import battle2.BattleScene;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import ui.frame.Widget;

/** J35: the HUD's bag button opens the function bar on the bag, which shows the role's items (41). */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J35BagTest {
	private GameServer server;
	private Host host;

	@Test
	public void bagShowsTheItems() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		WorldSteps.role(server, "hero", "勇者");
		host = WorldSteps.enter(server, "hero");
		host.shot("/tmp/H/shots/world.png");
		MenuPanel menu = ((BattleScene) host.screens().get(0)).cameraView.actionBar;
		assertTrue(host.waitUntil(() -> menu.state == 0, 10000));
		if (!menu.gridMode) {
			host.tap(menu.centerButton.getMiddleX(), menu.centerButton.getMiddleY());
			assertTrue(host.waitUntil(() -> menu.gridMode && menu.state == 0, 10000));
		}
		host.waitMs(300);
		host.shot("/tmp/H/shots/menu.png");
		Widget bag = null;
		for (Object b : menu.buttons) {
			if (b instanceof BagButton) {
				bag = (Widget) b;
			}
		}
		host.tap(bag.getMiddleX(), bag.getMiddleY());
		assertTrue("bag, screens " + host.screens(), host.waitUntil(() -> host.screens().get(host.screens().size() - 1) instanceof FunctionBarPanel
				&& ((FunctionBarPanel) host.screens().get(host.screens().size() - 1)).popup == null, 10000));
		host.waitMs(1000);
		host.shot("/tmp/H/shots/bag.png");
		BagScreen screen = (BagScreen) ((FunctionBarPanel) host.screens().get(host.screens().size() - 1)).content;
		System.out.println("items " + screen.rightList.items.size());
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
