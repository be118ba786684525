package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import app.cellobj.HarvestSprite;
import app.cellobj.NpcSprite;
import battle2.BattleScene;
import game.battle2.SceneController;
import game.battle3.BattleCardButton;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Items;
import stub.MapObjects;
import stub.Roles;

/**
 * A herb (a type-4 map object) is gathered as soon as the hero stands by it (92, then 93 at
 * once: the menu has one slot); a gathered-out herb says so. At a rift the hero founds his guild's
 * base with a 盟约之石 (game/battle3/BattleScene lists it, -74, 182): without a guild the code's tip
 * says so; with one the base is founded and the guild holds the map.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GatherTest {
	private GameServer server;
	private Host host;

	@Test
	public void gatherAndFoundABase() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		server.answers.battle.encounterSteps = 1000;
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		host = WorldSteps.enter(server, "hero");

		// two herbs; the first one twice
		MapObjects.Thing first = thing(311);
		tapObject(first, 4);
		assertTrue("herb gathered", host.waitUntil(() -> count(role, "月光草") == 1, 15000));
		assertTrue("gathering over", host.waitUntil(() -> ((NpcSprite) world().map.connects.get("311")).gate == null, 10000));
		// the herb's label (a ShowItem without a role) ends and leaves the effect layer
		assertTrue("label over", host.waitUntil(() -> SceneController.effectLayer.items.isEmpty(), 10000));
		tapObject(first, 4);
		RoleSteps.waitTip(host, "已经被采光了！");
		tapObject(thing(312), 4);
		assertTrue("second herb gathered", host.waitUntil(() -> count(role, "月光草") == 2, 15000));

		// the rift: a base needs a guild
		server.answers.items.give(null, role, Items.item(MapObjects.STONE_MODE, 1, "盟约之石", 1, 100, 23));
		MapObjects.Thing rift = thing(303);
		foundBase(rift);
		RoleSteps.waitTip(host, "您还没有公会");
		assertNull(server.answers.travel.holders.get(rift.area.id));
		server.answers.guilds.found("青云阁", role);
		foundBase(rift);
		RoleSteps.waitTip(host, "公会基地创建成功！");
		assertEquals("青云阁", server.answers.travel.holders.get(rift.area.id));
		assertEquals(0, count(role, "盟约之石"));

		// the farm: a patch of soil takes a seed, which grows into a plant, gathered once ripe
		MapObjects objects = server.answers.mapObjects;
		objects.growMillis = 3000;
		MapObjects.Thing soil = thing(321);
		tapObject(soil, 6);
		RoleSteps.waitTip(host, "没有种子！");
		assertTrue("the soil's work bar gone", host.waitUntil(() -> ((HarvestSprite) world().map.connects.get("321")).gate == null, 10000));
		server.answers.items.give(null, role, Items.item(3, 9, "萝卜种子", 2, 5, 22));
		assertTrue("tool put away", host.waitUntil(() -> BattleScene.gameData.flyingItem == null, 10000));
		// two seeds on two patches; each plant leaves the map once harvested
		for (MapObjects.Thing patch : new MapObjects.Thing[] {soil, thing(322)}) {
			// from two cells east: the hero, beside the last patch, may stand on this one
			host.tap(world().cellX(patch.col + 2) + 24, world().cellY(patch.row) + 24);
			tapObject(patch, 6);
			RoleSteps.waitTip(host, "种植成功！");
			MapObjects.Thing plant = patch.plant;
			String key = String.valueOf(plant.id);
			assertTrue("plant on the map", host.waitUntil(() -> world().map.connects.get(key) instanceof NpcSprite
					&& ((NpcSprite) world().map.connects.get(key)).getType() == 7, 10000));
			assertTrue("ripe", host.waitUntil(() -> ((NpcSprite) world().map.connects.get(key)).growth.remainingTime == 0, 10000));
			// the first tap shows its label, the second gathers it
			host.tap(world().cellX(plant.col) + 24, world().cellY(plant.row) + 24);
			assertTrue("label", host.waitUntil(() -> ((NpcSprite) world().map.connects.get(key)).dialog != null, 10000));
			host.waitMs(500);
			host.shot(File.createTempFile("j22-plant", ".png").getPath());
			int crops = count(role, "萝卜") + 1;
			host.tap(world().cellX(plant.col) + 24, world().cellY(plant.row) + 24);
			assertTrue("harvest", host.waitUntil(() -> count(role, "萝卜") == crops, 15000));
			assertNull(patch.plant);
			assertTrue("harvested plant gone " + host.screens(), host.waitUntil(() -> !world().map.connects.containsKey(key)
					&& host.screens().size() == 1, 3000));
		}
		assertEquals(0, count(role, "萝卜种子"));
	}

	/** The rift's menu, its base slot, then the stone's card. */
	private void foundBase(MapObjects.Thing rift) {
		tapObject(rift, 8);
		assertTrue("menu", host.waitUntil(() -> top() instanceof ObjectMenu && ((ObjectMenu) top()).list.count() == 2, 15000));
		host.waitMs(300);
		ItemSlot slot = (ItemSlot) ((ObjectMenu) top()).list.items.elementAt(1);
		host.tap(slot.widget.getMiddleX(), slot.widget.getMiddleY());
		assertTrue("stones", host.waitUntil(() -> top() instanceof game.battle3.BattleScene
				&& ((game.battle3.BattleScene) top()).popup == null && ((game.battle3.BattleScene) top()).battleStarted == 1, 10000));
		host.waitMs(300);
		BattleCardButton card = (BattleCardButton) ((game.battle3.BattleScene) top()).touchPad.current.items.elementAt(0);
		host.tap(card.model.getMiddleX(), card.model.getMiddleY());
	}

	private MapObjects.Thing thing(int id) {
		for (MapObjects.Thing t : server.answers.mapObjects.things) {
			if (t.id == id) {
				return t;
			}
		}
		throw new AssertionError("no object " + id);
	}

	private static int count(Roles.Role role, String name) {
		synchronized (role) {
			return (int) role.bag.stream().filter(i -> name.equals(i.name)).count();
		}
	}

	private BattleScene world() {
		return (BattleScene) host.screens().get(0);
	}

	/** Taps the object once the hero stands still (the hero walks beside it). */
	private void tapObject(MapObjects.Thing t, int type) {
		assertTrue("still " + host.screens(), host.waitUntil(() -> BattleScene.gameData.isStopped() && host.screens().size() == 1, 10000));
		String key = String.valueOf(t.id);
		assertTrue("object on the map", host.waitUntil(() -> world().map.connects.containsKey(key)
				&& ((ShowConnect) world().map.connects.get(key)).getType() == type, 10000));
		host.waitMs(500);
		host.tap(world().cellX(t.col) + 24, world().cellY(t.row) + 24);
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
