package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import battle2.BattleScene;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Roles;
import stub.World;
import ui.rocker.RockerPad;

/**
 * A tap on open ground walks the hero there, each step told to the server (20) so that both
 * stand on the same cell; a tap on a blocked cell (a tree) leaves him where he stands; a drag on the
 * joystick walks him the way it is pushed.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalkTest {
	private GameServer server;
	private Host host;

	@Test
	public void tapWalks() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		server.answers.battle.encounterSteps = 1000;
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		host = WorldSteps.enter(server, "hero");
		World.Hero hero = server.answers.world.hero(role);
		BattleScene world = (BattleScene) host.screens().get(0);
		int col = hero.col, row = hero.row;

		// four cells right and four down of the hero: open grass
		host.tap(world.cellX(col + 4) + 24, world.cellY(row + 4) + 24);
		assertTrue("walked, server " + hero.col + "," + hero.row, host.waitUntil(() -> hero.col == col + 4 && hero.row == row + 4
				&& BattleScene.gameData.isStopped(), 10000));
		assertEquals(hero.col, BattleScene.gameData.col);
		assertEquals(hero.row, BattleScene.gameData.row);

		// the tree at (20, 15) stands on a blocked cell: no route, no step
		host.waitMs(300);
		host.tap(world.cellX(20) + 24, world.cellY(15) + 24);
		host.waitMs(2000);
		assertEquals(col + 4, hero.col);
		assertEquals(row + 4, hero.row);

		// the joystick (the HUD's pad while the settings' switch is on): pushed left, the hero
		// walks left; pushed up, he walks up
		RockerPad pad = world.cameraView.popupMenu;
		assertNotNull("joystick", pad);
		host.drag(pad.centerX, pad.centerY, pad.centerX - 120, pad.centerY);
		assertTrue("pushed left, server " + hero.col + "," + hero.row, host.waitUntil(() -> hero.col < col + 4
				&& BattleScene.gameData.isStopped(), 10000));
		host.waitMs(500);
		assertEquals(row + 4, hero.row);
		int left = hero.col;
		host.drag(pad.centerX, pad.centerY, pad.centerX, pad.centerY - 120);
		assertTrue("pushed up, server " + hero.col + "," + hero.row, host.waitUntil(() -> hero.row < row + 4
				&& BattleScene.gameData.isStopped(), 10000));
		host.waitMs(500);
		assertEquals(left, hero.col);
		assertEquals(hero.col, BattleScene.gameData.col);
		assertEquals(hero.row, BattleScene.gameData.row);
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
