package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import Object.ShowConnect;
import app.battle.ui2.ItemSlot;
import app.battle.ui2.ObjectMenu;
import battle2.BattleScene;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.MapObjects;
import stub.Roles;
import stub.World;

/**
 * A tap on a map object walks the hero beside it and asks what it offers (92); the object's
 * menu (ObjectMenu) shows one slot a function. A vein's gather (93) puts its ore in the bag until it
 * is gathered out, which the code's tip says; a rift's teleport (-80, 176) takes the hero to the
 * town; there a guarded vein offers gather and attack (-24), and the attack starts a battle.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ObjectMenuTest {
	private GameServer server;
	private Host host;

	@Test
	public void objectMenus() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		server.answers.battle.encounterSteps = 1000;
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		host = WorldSteps.enter(server, "hero");
		World.Hero hero = server.answers.world.hero(role);
		MapObjects.Thing vein = thing(301);
		MapObjects.Thing rift = thing(303);
		MapObjects.Thing guarded = thing(302);

		// the vein: two gathers, then it is gathered out
		int ore = ore(role);
		for (int i = 1; i <= 2; i++) {
			menuOf(vein, 1);
			tapSlot(0);
			int want = ore + i;
			assertTrue("ore " + want, host.waitUntil(() -> ore(role) == want, 10000));
		}
		menuOf(vein, 1);
		tapSlot(0);
		RoleSteps.waitTip(host, "已经被采光了！");
		assertEquals(ore + 2, ore(role));

		// the rift (its second slot founds a guild base): to the town
		menuOf(rift, 2);
		host.shot(File.createTempFile("j17-rift", ".png").getPath());
		tapSlot(0);
		assertTrue("in town", host.waitUntil(() -> host.screens().size() == 1 && world().stage == null
				&& BattleScene.gameData.originX == rift.to.id && world().map.mapCols == rift.to.cols, 20000));
		assertEquals(rift.to, hero.area);

		// the guarded vein: gather and attack
		host.waitMs(800);
		menuOf(guarded, 2);
		host.shot(File.createTempFile("j17-guarded", ".png").getPath());
		tapSlot(0);
		assertTrue("ore from the guarded vein", host.waitUntil(() -> ore(role) == ore + 3, 10000));
		menuOf(guarded, 2);
		tapSlot(1);
		assertTrue("battle", host.waitUntil(() -> !host.screens().isEmpty()
				&& host.screens().get(0) instanceof app.battle.BattleScene, 10000));
		assertTrue(server.answers.battle.fighting(hero));
	}

	private MapObjects.Thing thing(int id) {
		for (MapObjects.Thing t : server.answers.mapObjects.things) {
			if (t.id == id) {
				return t;
			}
		}
		throw new AssertionError("no object " + id);
	}

	private static int ore(Roles.Role role) {
		synchronized (role) {
			return (int) role.bag.stream().filter(i -> "水晶矿".equals(i.name)).count();
		}
	}

	private BattleScene world() {
		return (BattleScene) host.screens().get(0);
	}

	/** Taps the object (the hero walks beside it) and waits for its menu with this many slots. */
	private void menuOf(MapObjects.Thing t, int slots) {
		assertTrue("still", host.waitUntil(() -> BattleScene.gameData.isStopped() && host.screens().size() == 1, 10000));
		String key = String.valueOf(t.id);
		assertTrue("object on the map", host.waitUntil(() -> world().map.connects.containsKey(key)
				&& ((ShowConnect) world().map.connects.get(key)).getType() == 8, 10000));
		host.waitMs(500);
		host.tap(world().cellX(t.col) + 24, world().cellY(t.row) + 24);
		assertTrue("menu of " + t.id, host.waitUntil(() -> top() instanceof ObjectMenu
				&& ((ObjectMenu) top()).list.count() == slots, 15000));
		host.waitMs(300);
	}

	private void tapSlot(int i) {
		ItemSlot slot = (ItemSlot) ((ObjectMenu) top()).list.items.elementAt(i);
		host.tap(slot.widget.getMiddleX(), slot.widget.getMiddleY());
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
