/*
 * Drives the fashion mall end to end against a stub game server: the test enters the world, taps
 * the minimap's fusion-shop button and waits for the loaded mall. It then buys rows 0, 1 and 2
 * through buy(), checking the server's coupon count after each buy. The server and host fields are
 * shared between the test and the @After method, which stops whichever was started. top() reads
 * the last entry of the host's screen list as the visible screen.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.minimap.TeamHud;
import app.reward.InsufficientFundsScreen;
import app.shop2.ShopScreen;
import app.topmenu.FusionShopButton;
import host.GameTestRunner;
import host.Host;
import stub.Fashion;
import stub.GameServer;
import stub.Items;
import stub.Roles;
import ui.button.ActionButton;

/**
 * The HUD's fashion mall lists the stand-in's outfits with their coupon prices; two are
 * bought (coupons go, the bag gains them) and a third, dearer than the coupons left, brings up
 * the code's not-enough screen.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FashionMallTest {
	private GameServer server;
	private Host host;

	@Test
	public void outfitsForCoupons() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "dress", "时装");
		host = WorldSteps.enter(server, "dress");
		Fashion fashion = server.answers.fashion;
		// TeamHud.miniMap is static and stays null until the HUD exists, so its buttons cannot be
		// searched before this wait.
		assertTrue("top menu", host.waitUntil(() -> TeamHud.miniMap != null, 10000));
		host.waitMs(500);
		for (ActionButton b : TeamHud.miniMap.buttons) {
			if (b instanceof FusionShopButton) {
				RoleSteps.tap(host, b);
			}
		}
		// The screen must be on top and its load field null, and the screen list goes into the
		// message to help diagnose a timeout.
		assertTrue("fashion mall " + host.screens(), host.waitUntil(() -> top() instanceof ShopScreen
				&& ((ShopScreen) top()).load == null, 10000));
		ShopScreen mall = (ShopScreen) top();
		host.waitMs(500);
		host.shot(File.createTempFile("j45-mall", ".png").getPath());

		buy(mall, 0);
		assertTrue("first", host.waitUntil(() -> fashion.coupons(role) == 20, 10000));
		RoleSteps.waitTip(host, "购买成功");
		buy(mall, 1);
		// Coupons fall from 20 to 5 between the first and second buys, so the second outfit costs
		// 15; the third must cost more than the 5 left.
		assertTrue("second", host.waitUntil(() -> fashion.coupons(role) == 5, 10000));
		assertTrue("in the bag", names(role).contains("海军服") && names(role).contains("晚礼服"));
		buy(mall, 2);
		assertTrue("too few coupons", host.waitUntil(() -> top() instanceof InsufficientFundsScreen, 10000));
		// The refused purchase must leave the 5 coupons untouched.
		assertEquals(5, fashion.coupons(role));
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	/** Taps the buy button of the i-th outfit and confirms. */
	private void buy(ShopScreen mall, int i) {
		// Each purchase leaves its dialog over the mall, so the next purchase first waits for the
		// mall to be on top again.
		assertTrue("shown", host.waitUntil(() -> top() == mall, 5000));
		host.waitMs(300);
		RoleSteps.tap(host, mall.panel.itemList5.rows.elementAt(i).buyButton);
		assertTrue("confirm", host.waitUntil(() -> top() instanceof ShopScreen.ConfirmBuyDialog, 10000));
		host.waitMs(300);
		RoleSteps.tap(host, ((ShopScreen.ConfirmBuyDialog) top()).panel.confirmButton);
	}

	private static String names(Roles.Role r) {
		StringBuilder s = new StringBuilder();
		// Reads the bag while holding the role's monitor; each name gets a trailing space, so the
		// callers' contains checks are substring matches.
		synchronized (r) {
			for (Items.Item i : r.bag) {
				s.append(i.name).append(' ');
			}
		}
		return s.toString();
	}

	private Object top() {
		List<Object> s = host.screens();
		// Returning null on an empty stack keeps the instanceof tests inside the waits false
		// instead of throwing.
		return s.isEmpty() ? null : s.get(s.size() - 1);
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
