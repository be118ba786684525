/*
 * Checks that a role who has paid nothing is offered the first recharge on entering the world, and
 * that the offer's button leads to the purchase screen. The stub's offer flag is set before login.
 * The test then waits for the world scene, clears the tutorial that may cover the offer, and taps
 * the offer once it is on top.
 */
package jobs;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.recharge.PurchaseScreen;
import app.screen.FirstRechargeScene;
import battle2.BattleScene;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;

/**
 * A role that has paid nothing is offered the first recharge on entering the world (99 byte 2);
 * the offer's button opens the recharge screen.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstRechargeTest {
	private GameServer server;
	private Host host;

	@Test
	public void firstRechargeOffer() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		// Set before login so that the offer is in place when the role enters the world.
		server.answers.recharge.firstRechargeOffer = true;
		WorldSteps.role(server, "payer", "付款人");
		host = RoleSteps.toRoleList(server, "payer", "secret1", 1);
		RoleSteps.tapButton(host, RoleSteps.card(host, 0), 0);
		// The offer may sit at any depth at this point, so the stream searches the whole stack;
		// the world scene at the bottom must also have a null stage.
		assertTrue("the offer " + host.screens(), host.waitUntil(() -> !host.screens().isEmpty() && host.screens().get(0) instanceof BattleScene
				&& ((BattleScene) host.screens().get(0)).stage == null && host.screens().stream().anyMatch(s -> s instanceof FirstRechargeScene), 20000));
		// a new role's first entry also offers the newbie tutorial, over or under the offer
		host.waitMs(500);
		WorldSteps.skipTutorial(host);
		assertTrue("the offer on top " + host.screens(), host.waitUntil(() -> top() instanceof FirstRechargeScene, 5000));
		FirstRechargeScene offer = (FirstRechargeScene) top();
		host.waitMs(300);
		host.shot(File.createTempFile("j49-first", ".png").getPath());
		RoleSteps.tap(host, offer.button);
		// The offer must also be gone from the stack, not just covered by the purchase screen.
		assertTrue("recharge " + host.screens(), host.waitUntil(() -> top() instanceof PurchaseScreen && !host.screens().contains(offer), 10000));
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
