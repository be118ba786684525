package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.career.ui.RuneMenu;
import d.r.newhand.equip.EquipFlow;
import d.r.newhand.equip.step.EquipHint;
import d.r.newhand.equip.step.EquipStep;
import d.r.newhand.equip.task.TaskStep;
import game.ScreenManager;
import game.newhand.NewHandState;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;

/**
 * The newbie tutorial's equipment part: once it is on (as delivering task 1_1 in the use-item part
 * turns it on, NetReplyRegistry), its guide points at the hero's portrait on the map; the portrait
 * opens the character menu, where the guide's next step points at the equipment button.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EquipGuideTest {
	private GameServer server;
	private Host host;

	@Test
	public void equipmentGuide() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		WorldSteps.role(server, "hero", "勇者");
		host = WorldSteps.enter(server, "hero");
		synchronized (ScreenManager.lock) {
			NewHandState.state = 2;
			NewHandState.blockFlags = new byte[] {2, 2, 1, 2};
			EquipFlow.block = new byte[4];
			EquipFlow.step = 0;
		}
		assertTrue("guide at the portrait " + host.screens(), host.waitUntil(() -> top() instanceof EquipStep
				&& ((EquipStep) top()).steps.size() == 1 && ((EquipHint) ((EquipStep) top()).steps.firstElement()).ready, 10000));
		EquipHint hint = (EquipHint) ((EquipStep) top()).steps.firstElement();
		host.waitMs(300);
		host.shot(File.createTempFile("j23-portrait", ".png").getPath());
		host.tap(hint.hintView.getMiddleX(), hint.hintView.getMiddleY());
		assertTrue("guide in the character menu " + host.screens(), host.waitUntil(() -> top() instanceof TaskStep
				&& host.screens().get(host.screens().size() - 2) instanceof RuneMenu, 10000));
		assertEquals(2, EquipFlow.step);
		assertEquals(1, EquipFlow.block[0]);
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
