package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import Object.ShowConnect;
import app.craft.FunctionBarPanel;
import app.craft.MallScreen;
import app.minimap.TeamHud;
import app.prop.ui.PurchaseDialog;
import app.reward.TeleportWindow;
import app.screen.NpcBookScreen;
import battle2.BattleScene;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Items;
import stub.Npcs;
import stub.Roles;
import stub.Travel;
import stub.World;
import ui.button.ActionButton;
import ui.frame.Widget;

/**
 * Walking onto a teleport array (a type-14 map object from 22) opens its window, which lists
 * the destinations the server names (-12); a destination costs money: without enough the code's
 * tip says so, with enough the server takes the cost and puts the hero on the destination's map.
 * The HUD's locate button opens the NPC book of the map (npcdata.dat); a trip to an NPC needs a
 * 时空水晶, and without one the client offers the shop city, which sells it.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeleportTest {
	private GameServer server;
	private Host host;

	@Test
	public void teleport() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		server.answers.battle.encounterSteps = 1000;
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		host = WorldSteps.enter(server, "hero");
		World.Hero hero = server.answers.world.hero(role);
		role.money = 0;
		Travel.Gate gate = server.answers.travel.gates.get(0);
		BattleScene world = (BattleScene) host.screens().get(0);
		assertTrue("array on the map", host.waitUntil(() -> world.map.connects.containsKey(String.valueOf(gate.id))
				&& ((ShowConnect) world.map.connects.get(String.valueOf(gate.id))).getType() == 14, 5000));

		host.tap(world.cellX(gate.col) + 24, world.cellY(gate.row) + 24);
		assertTrue("teleport window", host.waitUntil(() -> top() instanceof TeleportWindow && entries().size() == 3, 15000));
		host.waitMs(500);
		host.shot(File.createTempFile("j18-window", ".png").getPath());

		// the forest isn't open yet: the window says so and stays
		tapEntry(2);
		RoleSteps.waitTip(host, "该区域尚未开启！");
		assertTrue(top() instanceof TeleportWindow);
		// the town costs 100: with no money the server refuses and the tip says why
		tapEntry(0);
		RoleSteps.waitTip(host, "您的金钱不足！");
		assertEquals(1, hero.area.id);

		// off the array and back on: the window again, and with the money the town
		role.money = 150;
		walkTo(world, hero, gate.col, gate.row + 1);
		host.tap(world.cellX(gate.col) + 24, world.cellY(gate.row) + 24);
		assertTrue("teleport window again", host.waitUntil(() -> top() instanceof TeleportWindow && entries().size() == 3, 15000));
		host.waitMs(500);
		tapEntry(0);
		World.Area town = server.answers.travel.town;
		assertTrue("in town", host.waitUntil(() -> host.screens().size() == 1 && top() instanceof BattleScene
				&& ((BattleScene) top()).stage == null && BattleScene.gameData.originX == town.id
				&& ((BattleScene) top()).map.mapCols == town.cols, 20000));
		assertEquals(town, hero.area);
		assertEquals(50, role.money);

		// back to the plain through the town's array, then the HUD's locate button: the NPC book
		// lists the plain's NPCs, and a trip to one costs a 时空水晶
		host.waitMs(500);
		Travel.Destination plain = server.answers.travel.destinations.get(1);
		role.money = 50;
		assertTrue("still", host.waitUntil(() -> BattleScene.gameData.isStopped(), 5000));
		// the town's array is on its map (the window opens on a step onto a known array)
		String townGate = String.valueOf(server.answers.travel.gates.get(1).id);
		assertTrue("array in town", host.waitUntil(() -> ((BattleScene) top()).map.connects.containsKey(townGate)
				&& ((ShowConnect) ((BattleScene) top()).map.connects.get(townGate)).getType() == 14, 5000));
		tapTo((BattleScene) top());
		assertTrue("teleport window in town", host.waitUntil(() -> top() instanceof TeleportWindow && entries().size() == 3, 15000));
		host.waitMs(500);
		tapEntry(1);
		assertTrue("on the plain", host.waitUntil(() -> host.screens().size() == 1 && top() instanceof BattleScene
				&& ((BattleScene) top()).stage == null && BattleScene.gameData.originX == plain.area.id
				&& ((BattleScene) top()).map.mapCols == plain.area.cols, 20000));
		host.waitMs(500);
		Widget locate = (Widget) TeamHud.statusBar.buttons.elementAt(0);
		host.tap(locate.getMiddleX(), locate.getMiddleY());
		assertTrue("npc book", host.waitUntil(() -> top() instanceof NpcBookScreen && ((NpcBookScreen) top()).overlay == null
				&& cells().size() == 7, 10000));
		host.shot(File.createTempFile("j18-book", ".png").getPath());
		Npcs.Npc healer = server.answers.npcs.npc(502);
		tapCell(healer.name);
		assertTrue("asked", host.waitUntil(() -> top() instanceof NpcBookScreen.TeleportPrompt, 5000));
		host.tap(((NpcBookScreen.TeleportPrompt) top()).panel.confirmButton.getMiddleX(), ((NpcBookScreen.TeleportPrompt) top()).panel.confirmButton.getMiddleY());
		assertTrue("no crystal: the offer", host.waitUntil(() -> top() instanceof game.ui.UiHelper.NotEnoughPopup, 5000));

		// the offer's shop city sells the crystal; with it the trip goes
		host.waitMs(300);
		ActionButton mallButton = ((game.ui.UiHelper.NotEnoughPopup) top()).buttons[0];
		host.tap(mallButton.getMiddleX(), mallButton.getMiddleY());
		assertTrue("shop city", host.waitUntil(() -> top() instanceof FunctionBarPanel && ((FunctionBarPanel) top()).popup == null
				&& ((FunctionBarPanel) top()).content instanceof MallScreen, 10000));
		MallScreen mall = (MallScreen) ((FunctionBarPanel) top()).content;
		host.waitMs(500);
		for (int i = 0; i < mall.propList.itemCount(); i++) {
			if (((MallScreen.ShopItemCell) mall.propList.getItem(i)).getProp().name.equals(Npcs.CRYSTAL)) {
				RoleSteps.tap(host, mall.propList.getItem(i));
			}
		}
		assertTrue("purchase dialog", host.waitUntil(() -> top() instanceof PurchaseDialog, 10000));
		host.waitMs(300);
		for (Object o : ((PurchaseDialog) top()).container.itemList.buttons) {
			if (o instanceof PurchaseDialog.ConfirmButton) {
				RoleSteps.tap(host, (Widget) o);
			}
		}
		assertTrue("bought", host.waitUntil(() -> crystals(role) == 1, 10000));
		while (!(top() instanceof BattleScene)) {
			game.ScreenManager.removeScreen((game.Screen2) top());
			host.waitMs(300);
		}
		host.tap(locate.getMiddleX(), locate.getMiddleY());
		assertTrue("npc book again", host.waitUntil(() -> top() instanceof NpcBookScreen && ((NpcBookScreen) top()).overlay == null
				&& cells().size() == 7, 10000));
		host.waitMs(500);
		tapCell(healer.name);
		assertTrue("asked again", host.waitUntil(() -> top() instanceof NpcBookScreen.TeleportPrompt, 5000));
		host.tap(((NpcBookScreen.TeleportPrompt) top()).panel.confirmButton.getMiddleX(), ((NpcBookScreen.TeleportPrompt) top()).panel.confirmButton.getMiddleY());
		assertTrue("by the healer", host.waitUntil(() -> Math.abs(hero.col - healer.col) + Math.abs(hero.row - healer.row) <= 2
				&& crystals(role) == 0, 10000));
	}

	private static int crystals(Roles.Role role) {
		synchronized (role) {
			int n = 0;
			for (Items.Item i : role.bag) {
				if (i.name.equals(Npcs.CRYSTAL)) {
					n += i.xpValue;
				}
			}
			return n;
		}
	}

	private void tapTo(BattleScene world) {
		Travel.Gate gate = server.answers.travel.gates.get(1);
		host.tap(world.cellX(gate.col) + 24, world.cellY(gate.row) + 24);
	}

	private Vector cells() {
		return ((NpcBookScreen) top()).listPanel.list.cellList.content.children3;
	}

	private void tapCell(String name) {
		for (Object o : cells()) {
			NpcBookScreen.NpcCell cell = (NpcBookScreen.NpcCell) o;
			if (cell.npc.name.equals(name)) {
				host.tap(cell.getMiddleX(), cell.getMiddleY());
				return;
			}
		}
		throw new AssertionError("no cell " + name);
	}

	private void walkTo(BattleScene world, World.Hero hero, int col, int row) {
		assertTrue("still", host.waitUntil(() -> BattleScene.gameData.isStopped() && host.screens().size() == 1, 5000));
		host.waitMs(800);
		host.tap(world.cellX(col) + 24, world.cellY(row) + 24);
		assertTrue("walked to " + col + "," + row + ", at " + hero.col + "," + hero.row, host.waitUntil(() -> hero.col == col && hero.row == row
				&& BattleScene.gameData.isStopped(), 10000));
		host.waitMs(800);
	}

	private Vector entries() {
		return ((TeleportWindow) top()).content.entryListView.scrollPane.content.children3;
	}

	private void tapEntry(int i) {
		TeleportWindow.TeleportEntryItem item = (TeleportWindow.TeleportEntryItem) entries().elementAt(i);
		host.tap(item.getMiddleX(), item.getMiddleY());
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
