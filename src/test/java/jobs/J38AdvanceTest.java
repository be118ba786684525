package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.character.ui.MiniPackDialog;
import app.craft.BagScreen;
import app.prop.ui.IconButton;
import app.prop.ui.PropMenuScreen;
import app.screen.furnace.events.EnhanceScreen;
import app.screen.furnace.events.FurnaceScreen;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;

/**
 * J38, the workshop's advance page: for the piece the item menu opened it on, the stand-in offers
 * the bag's pieces worn in the same place (124 sub 4), and the material slot lists them
 * (MiniPackDialog).
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J38AdvanceTest {
	private GameServer server;
	private Host host;

	@Test
	public void advance() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		WorldSteps.role(server, "hero", "勇者");
		host = WorldSteps.enter(server, "hero");
		FurnaceScreen furnace = open("铁剑");
		assertTrue("loaded", host.waitUntil(() -> furnace.subScreen == null, 20000));
		host.waitMs(300);
		// the bar's second button: the advance page, on the same piece
		BagSteps.tap(host, furnace.buttonBar.buttons.items[1]);
		assertTrue("advance page", host.waitUntil(() -> furnace.screen instanceof EnhanceScreen
				&& ((EnhanceScreen) furnace.screen).propList.size() == 1, 15000));
		EnhanceScreen page = (EnhanceScreen) furnace.screen;
		host.waitMs(500);
		BagSteps.tap(host, page.layout.equipPanel.materialList.makeMaterial);
		assertTrue("materials", host.waitUntil(() -> BagSteps.top(host) instanceof MiniPackDialog, 5000));
		MiniPackDialog pack = (MiniPackDialog) BagSteps.top(host);
		host.waitMs(300);
		assertEquals(1, pack.content2.emptyView.list.children2.size());
		host.shot("/tmp/H/shots/j38-materials.png");
	}

	private FurnaceScreen open(String name) throws Exception {
		BagScreen bag = BagSteps.open(host);
		PropMenuScreen menu = BagSteps.menu(host, bag, name);
		for (Object b : menu.infoPanel.actionBar.buttons) {
			if (b.getClass().getSimpleName().equals("StrengthenButton")) {
				BagSteps.tap(host, (IconButton) b);
			}
		}
		assertTrue("workshop", host.waitUntil(() -> BagSteps.top(host) instanceof FurnaceScreen, 15000));
		return (FurnaceScreen) BagSteps.top(host);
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
