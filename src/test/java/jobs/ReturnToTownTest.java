/*
 * Drives the client's back-to-town flow against the stub server. A role enters the world, and the
 * test finds the town button among the HUD badge's buttons and taps it twice. The first time, it
 * cancels the dialog and checks that the server-side hero has not moved. The second time, it
 * confirms and waits until the client's single scene shows the stub's town map with the hero on
 * its start cell. Assertions read the stub's World.Hero directly for server state and
 * host.screens() for client state.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.minimap.TeamHud;
import app.ui.mainmenu.button.LogoutDialog;
import battle2.BattleScene;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Roles;
import stub.World;
import ui.frame.Widget;
import ui.menu.BackToTownButton;

/**
 * The HUD's town button asks first (LogoutDialog); "no" keeps the hero where he is, "yes" asks
 * the server (-50), which puts him in town (27), and the world comes back on the town's map.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReturnToTownTest {
	private GameServer server;
	private Host host;

	@Test
	public void backToTown() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		host = WorldSteps.enter(server, "hero");
		World.Hero hero = server.answers.world.hero(role);
		// If several BackToTownButtons sit in the scrollbar, the loop keeps the last one.
		Widget town = null;
		for (Object b : TeamHud.sharedBadge.scrollbar.buttons) {
			if (b instanceof BackToTownButton) {
				town = (Widget) b;
			}
		}
		// asked, and refused: nothing changes
		tap(town);
		assertTrue("asked", host.waitUntil(() -> top() instanceof LogoutDialog, 5000));
		LogoutDialog ask = (LogoutDialog) top();
		tap(ask.panel.cancelButton);
		assertTrue(host.waitUntil(() -> host.screens().size() == 1, 5000));
		// Area id 1 is still the hero's area on the stub, so cancelling moved nothing.
		assertEquals(1, hero.area.id);

		tap(town);
		assertTrue("asked", host.waitUntil(() -> top() instanceof LogoutDialog, 5000));
		ask = (LogoutDialog) top();
		host.shot(File.createTempFile("j19-ask", ".png").getPath());
		tap(ask.panel.confirmButton);
		World.Area townMap = server.answers.travel.town;
		// The scene must be the only screen, with no stage, and both originX and the map's column
		// count must match the town.
		assertTrue("in town", host.waitUntil(() -> host.screens().size() == 1 && top() instanceof BattleScene
				&& ((BattleScene) top()).stage == null && BattleScene.gameData.originX == townMap.id
				&& ((BattleScene) top()).map.mapCols == townMap.cols, 20000));
		assertEquals(townMap, hero.area);
		// The start cell is polled in its own wait after the map checks pass.
		assertTrue("on the gate", host.waitUntil(() -> BattleScene.gameData.col == townMap.startCol
				&& BattleScene.gameData.row == townMap.startRow, 5000));
		host.waitMs(500);
		host.shot(File.createTempFile("j19-town", ".png").getPath());
	}

	/**
	 * No pause follows the tap here, so each caller waits on its own condition.
	 */
	private void tap(Widget w) {
		host.tap(w.getMiddleX(), w.getMiddleY());
	}

	private Object top() {
		return host.screens().get(host.screens().size() - 1);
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
