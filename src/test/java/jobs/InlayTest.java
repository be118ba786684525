/*
 * Inlays two gems into the sword and checks the stub server's item record after each one; a third
 * try must be refused. Each inlay goes through the gem's item menu, its InsertButton, the picker
 * list and then the confirm panel. The checks read the server's Items.Item objects directly
 * instead of reading the client's display. After the sapphire no free socket is left, so the
 * ruby's insert button only brings the client's tip.
 */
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
import app.reward.InlayScreen;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Items;
import stub.Roles;

/**
 * A gem's inlay button lists the bag's equipment with free sockets (41); the chosen piece
 * takes the gem (59) and its bonus. With no free socket left the client says so.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InlayTest {
	private GameServer server;
	private Host host;

	@Test
	public void inlayTwoGems() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		host = WorldSteps.enter(server, "hero");
		Items.Item sword = find(role, "铁剑");
		BagSteps.open(host);

		inlay("红宝石");
		// After the ruby the sword shows rank 1 and attack raised from 12 by GEM_BONUS.
		assertTrue("ruby set", host.waitUntil(() -> sword.rank == 1 && sword.attack == 12 + Items.GEM_BONUS, 10000));
		assertEquals(2, find(role, "红宝石").xpValue);
		inlay("蓝宝石");
		// After the sapphire the rank is 0 and the defense equals GEM_BONUS.
		assertTrue("sapphire set", host.waitUntil(() -> sword.rank == 0 && sword.defense == Items.GEM_BONUS, 10000));

		// no free socket anywhere now
		PropMenuScreen menu = BagSteps.menu(host, BagSteps.waitBag(host), "红宝石");
		BagSteps.tap(host, button(menu, "InsertButton"));
		RoleSteps.waitTip(host, "没有可以镶嵌的装备");
	}

	private void inlay(String gem) throws Exception {
		PropMenuScreen menu = BagSteps.menu(host, BagSteps.waitBag(host), gem);
		BagSteps.tap(host, button(menu, "InsertButton"));
		assertTrue("picker", host.waitUntil(() -> BagSteps.top(host) instanceof InlayScreen && ((InlayScreen) BagSteps.top(host)).picker != null
				&& ((InlayScreen) BagSteps.top(host)).overlay == null, 10000));
		host.waitMs(300);
		InlayScreen screen = (InlayScreen) BagSteps.top(host);
		host.shot("/tmp/H/shots/j39-picker.png");
		// The first piece in the picker list is chosen.
		BagSteps.tap(host, ((InlayScreen.GemPickerPanel.GemListWidget) screen.picker.footerWidget).list.getChild(0));
		assertTrue("confirm", host.waitUntil(() -> BagSteps.top(host) instanceof InlayScreen.InlayPanel, 5000));
		host.waitMs(300);
		// The panel's buttons[1] is tapped to confirm the inlay.
		BagSteps.tap(host, ((InlayScreen.InlayPanel) BagSteps.top(host)).buttons[1]);
	}

	/**
	 * Matches buttons by simple class name; a missing kind fails the test with that name.
	 */
	private static IconButton button(PropMenuScreen menu, String kind) {
		for (Object b : menu.infoPanel.actionBar.buttons) {
			if (b.getClass().getSimpleName().equals(kind)) {
				return (IconButton) b;
			}
		}
		throw new AssertionError(kind);
	}

	private static Items.Item find(Roles.Role role, String name) {
		// The bag is walked while holding the role's monitor; null is returned when no item has
		// that name.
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
