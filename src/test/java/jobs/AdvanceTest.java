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
import stub.Items;
import stub.Roles;
import stub.Workshop;

/**
 * The workshop's advance page: for the piece the item menu opened it on, the stand-in offers
 * the bag's pieces worn in the same place (124 sub 4), and the material slot lists them
 * (MiniPackDialog); the chosen one brings the preview and the aid stone (124 5), and the advance
 * (124 6) feeds it to the piece, one level up, for money.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdvanceTest {
	private GameServer server;
	private Host host;

	@Test
	public void advance() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		host = WorldSteps.enter(server, "hero");
		Items.Item sword = null;
		for (Items.Item i : role.bag) {
			if (i.name.equals("铁剑")) {
				sword = i;
			}
		}
		Items.Item piece = sword;
		long money = role.money;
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

		// the axe, confirmed: its preview and the aid stone come back
		MiniPackDialog.ItemGrid.ItemCell cell = (MiniPackDialog.ItemGrid.ItemCell) pack.content2.emptyView.list.children2.elementAt(0);
		host.tap(pack.offsetX + cell.getMiddleX(), pack.offsetY + cell.getMiddleY());
		assertTrue("checked", host.waitUntil(() -> cell.checked, 5000));
		for (Object b : pack.content2.itemList.buttons) {
			if (b instanceof MiniPackDialog.ConfirmButton) {
				ui.frame.Widget w = (ui.frame.Widget) b;
				host.tap(pack.offsetX + w.getMiddleX(), pack.offsetY + w.getMiddleY());
			}
		}
		assertTrue("preview", host.waitUntil(() -> BagSteps.top(host) instanceof FurnaceScreen
				&& page.layout.equipPanel.materialList.aidMaterial.getProp() != null, 10000));
		host.waitMs(500);
		host.shot("/tmp/H/shots/j38-preview.png");
		assertEquals(String.valueOf(Workshop.ADVANCE), ((app.digits.DecimalNumber) page.layout.stonePanel.gaugeBar.numberText).text);
		BagSteps.tap(host, page.layout.stonePanel.button);
		assertTrue("advanced", host.waitUntil(() -> piece.maxLevel == 2, 10000));
		assertEquals(money - Workshop.ADVANCE, role.money);
		assertTrue("result", host.waitUntil(() -> BagSteps.top(host) instanceof EnhanceScreen.EnhanceDetailPopup, 10000));
		host.waitMs(500);
		host.shot("/tmp/H/shots/j38-advanced.png");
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
