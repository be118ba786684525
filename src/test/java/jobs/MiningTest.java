package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.minimap.TeamHud;
import app.reward.MiningScreen;
import app.topmenu.MineButton;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Mail;
import stub.Mines;
import stub.Recharge;
import stub.Roles;
import ui.button.ActionButton;

/**
 * The HUD's Mine button shows the stand-in's two mines; the licensed one is worked (and then
 * shows it is being worked, as the code says on a second tap), its output coming by mail; the
 * other's licence goes to a pay
 * order that WeChat's stand-in never pays, so it stays unlicensed.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiningTest {
	private GameServer server;
	private Host host;

	@Test
	public void workAMine() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "miner", "矿工");
		host = WorldSteps.enter(server, "miner");
		Mines mines = server.answers.mines;
		Recharge recharge = server.answers.recharge;
		assertTrue("top menu", host.waitUntil(() -> TeamHud.miniMap != null, 10000));
		host.waitMs(500);
		for (ActionButton b : TeamHud.miniMap.buttons) {
			if (b instanceof MineButton) {
				RoleSteps.tap(host, b);
			}
		}
		assertTrue("mines " + host.screens(), host.waitUntil(() -> top() instanceof MiningScreen
				&& ((MiningScreen) top()).cells != null && game.ui.UiHelper.loadingScreen == null, 10000));
		MiningScreen screen = (MiningScreen) top();
		host.waitMs(500);
		host.shot(File.createTempFile("j52-mines", ".png").getPath());
		// cells run from the last mine to the first
		MiningScreen.MinePanel copper = screen.cells[1];
		MiningScreen.MinePanel gold = screen.cells[0];

		// the licence's days left are drawn
		assertTrue(copper.dateBadge.dateText.width3 > 0);

		RoleSteps.tap(host, copper.mainButton);
		RoleSteps.waitTip(host, "开采成功，请注意查收邮件！");
		Mines.Claim claim = mines.claims(role)[0];
		assertTrue(claim.working);
		assertEquals(1, claim.mined);
		// the output is in the mailbox
		List<Mail.Letter> box = server.answers.mail.box(role);
		assertEquals(1, box.size());
		assertEquals("铁矿石", box.get(0).items.get(0).name);
		assertTrue("now working", host.waitUntil(() -> copper.mainButton instanceof MiningScreen.MinePanel.MiningButton, 5000));
		host.waitMs(300);
		RoleSteps.tap(host, copper.mainButton);
		RoleSteps.waitTip(host, "矿山开采中");

		// the gold mine's licence: a pay order, never paid
		RoleSteps.tap(host, gold.mainButton);
		assertTrue("order", host.waitUntil(() -> recharge.orders.size() == 1, 10000));
		assertEquals(872, recharge.orders.get(0).offer.id);
		assertFalse(recharge.orders.get(0).paid);
		assertEquals(0, mines.claims(role)[1].days);
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	private Object top() {
		List<Object> s = host.screens();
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
