package jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.minimap.TeamHud;
import app.ui.autowalk.AutoWalkPanel;
import battle.automove.AutoBattleController;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Roles;

/**
 * The HUD's auto-hang button starts hanging (-110 0 -> 146: the time left, counted down on the
 * button) and stops it (-110 1); with no hang time left the server refuses and the client offers
 * to buy more.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoHangTest {
	private GameServer server;
	private Host host;

	@Test
	public void autoHang() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		host = WorldSteps.enter(server, "hero");
		AutoWalkPanel auto = TeamHud.sharedBadge.scrollbar.subPanel;
		// a tap sends nothing while the button's cooldown (14 paints after each request, the first
		// sent when the HUD is made) runs
		assertTrue("ready", host.waitUntil(() -> auto.sendCooldown == 0, 10000));

		host.tap(auto.getMiddleX(), auto.getMiddleY());
		assertTrue("hanging", host.waitUntil(() -> AutoBattleController.enabled && server.answers.autoHang.hanging(role), 5000));
		assertTrue(app.sprite2.GameReset.timeoutSeconds > 7000);
		host.shot(File.createTempFile("j20-hang", ".png").getPath());

		assertTrue("ready", host.waitUntil(() -> auto.sendCooldown == 0, 10000));
		host.tap(auto.getMiddleX(), auto.getMiddleY());
		assertTrue("stopped", host.waitUntil(() -> !AutoBattleController.enabled && !server.answers.autoHang.hanging(role), 5000));

		// no hang time left: refused, and the offer to buy more
		server.answers.autoHang.setLeft(role, 0);
		assertTrue("ready", host.waitUntil(() -> auto.sendCooldown == 0, 10000));
		host.tap(auto.getMiddleX(), auto.getMiddleY());
		assertTrue("offer", host.waitUntil(() -> host.screens().get(host.screens().size() - 1) instanceof AutoWalkPanel.AutoWalkConfirmDialog, 5000));
		assertFalse(AutoBattleController.enabled);
		assertFalse(server.answers.autoHang.hanging(role));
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
