package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import battle2.BattleScene;
import game.battle2.SceneController;
import game.role.create.RoleCard;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Roles;
import stub.World;

/**
 * A role's start button enters the world (12, 70 -> 27), the map comes from the server (19),
 * the server puts the hero on it (23) with its status (145), and the world scene shows the map with
 * the hero on it and the HUD around it.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnterWorldTest {
	private GameServer server;
	private Host host;

	@Test
	public void startEntersTheWorld() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		RoleSteps.account(server, "hero", "secret1");
		Roles.Role role = server.answers.roles.add("hero", Roles.HERE, "勇者");
		role.level = 7;
		host = RoleSteps.toRoleList(server, "hero", "secret1", 1);

		RoleCard card = RoleSteps.card(host, 0);
		RoleSteps.tapButton(host, card, 0);
		WorldSteps.arrive(host);
		BattleScene world = (BattleScene) host.screens().get(0);
		World.Hero hero = server.answers.world.hero(role);
		assertNotNull(hero);
		// the hero the server put on the map, with the status it sent
		assertTrue("status", host.waitUntil(() -> BattleScene.gameData.hpMax == hero.hpMax(), 5000));
		assertEquals(hero.code, BattleScene.gameData.roleCode);
		assertEquals(hero.col, BattleScene.gameData.col);
		assertEquals(hero.row, BattleScene.gameData.row);
		assertEquals(7, BattleScene.gameData.level);
		assertEquals(hero.area.id, BattleScene.gameData.originX);
		assertEquals(hero.area.cols, world.map.mapCols);
		assertEquals(hero.area.rows, world.map.mapRows);
		assertTrue(SceneController.playersById.containsValue(BattleScene.gameData));
		// drawn on the screen, in the middle of the view
		assertTrue(BattleScene.gameData.avatar != null && BattleScene.gameData.avatar.hasFrames());
		assertTrue("hero at " + BattleScene.gameData.drawX + "," + BattleScene.gameData.drawY, host.waitUntil(() -> BattleScene.gameData.drawX > 400
				&& BattleScene.gameData.drawX < 1040 && BattleScene.gameData.drawY > 200 && BattleScene.gameData.drawY < 760, 5000));
		// the map's cells around the hero, and its objects in view
		assertNotNull(world.map.cells[world.map.gridRows >> 1][world.map.gridCols >> 1]);
		assertTrue("objects", host.waitUntil(() -> !world.map.connects.isEmpty(), 5000));
		assertNotNull(world.cameraView);
		host.waitMs(1000);

		File file = File.createTempFile("j14-world", ".png");
		host.shot(file.getPath());
		Bitmap shot = BitmapFactory.decodeFile(file.getPath());
		Set<Integer> colours = new HashSet<>();
		for (int y = 0; y < shot.getHeight(); y += 16) {
			for (int x = 0; x < shot.getWidth(); x += 16) {
				colours.add(shot.getPixel(x, y));
			}
		}
		assertTrue("colours in the shot: " + colours.size(), colours.size() > 8);
		assertTrue("errors " + host.errors, host.errors.isEmpty());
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
