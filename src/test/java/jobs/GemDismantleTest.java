package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.prop.ui.IconButton;
import app.prop.ui.PropMenuScreen;
import app.reward.GemDismantleScreen;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Items;
import stub.Roles;
import ui.iteminfo.ItemInfoPanel;
import ui.prop.PropCell;

/**
 * The gem hammer's use opens the dismantle screen with the bag's equipment (41); a piece's
 * unload button shows its sockets (75), and the chosen gem comes out back into the bag (124 11),
 * one use of the hammer spent. An empty socket is refused with the client's message.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GemDismantleTest {
	private GameServer server;
	private Host host;

	@Test
	public void dismantleTwoGems() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		Items.Item sword = find(role, "铁剑");
		Items.Item armour = find(role, "皮甲");
		Items.Item hammer = find(role, "解石锤");
		Items.Item ruby = find(role, "红宝石");
		synchronized (role) {
			// a ruby in one of the sword's two sockets, a sapphire in the armour's one
			sword.inlaid = new int[] {1};
			sword.rank = 1;
			sword.attack += Items.GEM_BONUS;
			armour.inlaid = new int[] {2};
			armour.defense += Items.GEM_BONUS;
			// fewer things in the bag, so that the hammer's cell shows without scrolling
			role.bag.removeIf(i -> i.mode < 6);
		}
		Items.number(role);
		int rubies = ruby.xpValue;
		host = WorldSteps.enter(server, "hero");
		BagSteps.open(host);

		dismantle("铁剑");
		RoleSteps.waitTip(host, "拆卸成功！！！");
		assertTrue("ruby back", host.waitUntil(() -> ruby.xpValue == rubies + 1, 5000));
		assertEquals(0, sword.inlaid.length);
		assertEquals(2, sword.rank);
		assertEquals(12, sword.attack);
		assertEquals(2, hammer.xpValue);

		dismantle("皮甲");
		assertTrue("sapphire back", host.waitUntil(() -> armour.inlaid.length == 0, 5000));
		assertEquals(10, armour.defense);
		assertEquals(1, hammer.xpValue);

		// the sword's sockets are empty now
		dismantle("铁剑");
		RoleSteps.waitTip(host, "该位置没有宝石可拆卸");
		assertEquals(1, hammer.xpValue);
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	/** The hammer's use, the piece, its unload button, then the first socket's dismantle. */
	private void dismantle(String piece) throws Exception {
		PropMenuScreen menu = BagSteps.menu(host, BagSteps.waitBag(host), "解石锤");
		for (Object b : menu.infoPanel.actionBar.buttons) {
			if (b.getClass().getSimpleName().equals("UseButton")) {
				BagSteps.tap(host, (IconButton) b);
			}
		}
		assertTrue("dismantle screen", host.waitUntil(() -> BagSteps.top(host) instanceof GemDismantleScreen
				&& ((GemDismantleScreen) BagSteps.top(host)).popup == null, 10000));
		host.waitMs(300);
		GemDismantleScreen screen = (GemDismantleScreen) BagSteps.top(host);
		for (Object o : screen.mainPanel.contentPanel.propPanel.children2) {
			if (((PropCell) o).getProp().name.equals(piece)) {
				BagSteps.tap(host, (PropCell) o);
			}
		}
		assertTrue("details", host.waitUntil(() -> BagSteps.top(host) instanceof ItemInfoPanel, 10000));
		host.waitMs(300);
		BagSteps.tap(host, ((ItemInfoPanel) BagSteps.top(host)).items.firstElement());
		assertTrue("sockets", host.waitUntil(() -> BagSteps.top(host) instanceof GemDismantleScreen.DismantlePanel
				&& ((GemDismantleScreen.DismantlePanel) BagSteps.top(host)).popup == null, 10000));
		host.waitMs(300);
		host.shot(File.createTempFile("j39-sockets", ".png").getPath());
		GemDismantleScreen.DismantlePanel panel = (GemDismantleScreen.DismantlePanel) BagSteps.top(host);
		BagSteps.tap(host, panel.mainPanel.slotsPanel.dismantleButton);
	}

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
		if (host != null) {
			host.stop();
		}
		if (server != null) {
			server.stop();
		}
	}
}
