/*
 * Enters the world, taps the recharge reward button in the HUD's top menu, and waits for the
 * reward screen to load. It checks that there are three tiers and that every role figure in each
 * tier has its first frame loaded. The tiers come from two panel types, so each one is turned into
 * an array of figures before checking.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.game.RoleSprite;
import app.minimap.TeamHud;
import app.reward.RechargeRewardScreen;
import app.topmenu.CumulationRewardButton;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import ui.button.ActionButton;

/**
 * The HUD's recharge reward button shows the tiers of rewards with the role figures they give.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RechargeRewardTest {
	private GameServer server;
	private Host host;

	@Test
	public void rewardTiers() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		WorldSteps.role(server, "payer", "付款人");
		host = WorldSteps.enter(server, "payer");
		assertTrue("top menu", host.waitUntil(() -> TeamHud.miniMap != null, 10000));
		host.waitMs(500);
		// Every button is scanned and any CumulationRewardButton among them is tapped.
		for (ActionButton b : TeamHud.miniMap.buttons) {
			if (b instanceof CumulationRewardButton) {
				RoleSteps.tap(host, b);
			}
		}
		assertTrue("rewards " + host.screens(), host.waitUntil(() -> top() instanceof RechargeRewardScreen
				&& ((RechargeRewardScreen) top()).loaded, 10000));
		// The one-second wait gives the figures' sprites time to load before their frames are
		// checked.
		host.waitMs(1000);
		// the three tiers of rechargereward.dat: each but the last shows one figure, the last four;
		// every figure has its frames
		RechargeRewardScreen screen = (RechargeRewardScreen) top();
		java.util.Vector tiers = screen.rewardList.listItem.detail.children3;
		assertEquals(3, tiers.size());
		for (Object o : tiers) {
			// An unfinished tier holds one figure in slot, while a finished tier holds several in
			// slots; both are turned into one array so a single loop can check them.
			RoleSprite[] figures = o instanceof RechargeRewardScreen.UnfinishedRewardPanel
					? new RoleSprite[] {((RechargeRewardScreen.UnfinishedRewardPanel) o).slot}
					: ((RechargeRewardScreen.FinishedRewardPanel) o).slots;
			for (RoleSprite f : figures) {
				assertNotNull(f.sprite.frames[0]);
			}
		}
		host.shot(File.createTempFile("j49-rewards", ".png").getPath());
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	/**
	 * Returns the topmost screen, or null while no screen is open.
	 */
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
