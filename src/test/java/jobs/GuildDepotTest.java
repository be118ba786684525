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

import app.battle.ui2.ItemSlot;
import app.battle.ui2.ObjectMenu;
import app.guild.DepotScreen;
import app.guild.GuardMenu;
import app.guild.GuardPanel;
import app.guild.GuildPanel2;
import app.guild.GuildBuildPanel;
import app.guild.GuildDepotScreen;
import app.guild.GuildDepotScreen2;
import app.guild.GuildWarehouseScreen;
import app.prop.ui.NumberPad;
import app.prop.ui.PropMenuScreen;
import game.ScreenManager;
import game.ui.UiHelper;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.GuildStations;
import stub.Guilds;
import stub.Roles;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoPanel;

/**
 * The depot of a guild station: two bag items are stored in the guild's depot and one (its
 * details shown, 75 17) is taken back out; money goes into the treasury and some out again, and taking out more than it
 * holds shows the code's own message. The depot opens from the station's object menu (the rift
 * where the guild's base stands, app/battle/ui2/ItemSlot function 13). A battle that starts as the
 * menu opens again keeps its scene at the bottom of the stack.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuildDepotTest {
	private static final int STATION = 1;
	private GameServer server;
	private Host host;

	@Test
	public void depotAndTreasury() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "keeper", "库管");
		Guilds.Guild guild = server.answers.guilds.named(Guilds.FOLK_GUILD);
		synchronized (server.answers.guilds) {
			guild.members.add(role);
		}
		role.money = 1000;
		server.answers.battle.encounterSteps = 1000;
		// the guild holds the plain (map 1), its base at the rift: its station
		server.answers.travel.holders.put(STATION, Guilds.FOLK_GUILD);
		GuildStations.Depot depot = server.answers.guildStations.depot(Guilds.FOLK_GUILD);
		GuildStations.Guard guard = new GuildStations.Guard(new Roles.Mercenary(10001, "守卫甲"), role.name);
		guard.injuredUntil = System.currentTimeMillis() + 600000;
		server.answers.guildStations.guards.computeIfAbsent(Guilds.FOLK_GUILD, k -> new java.util.ArrayList<>()).add(guard);
		host = WorldSteps.enter(server, "keeper");

		// the rift's menu: teleport, found a base, guards, the depot; the guard menu lists the
		// guild's injured guard (app/guild/GuardMenu's injuries button)
		SocialSteps.menuOf(host, SocialSteps.rift(server), 4);
		host.shot(File.createTempFile("j61-menu", ".png").getPath());
		ItemSlot guards = (ItemSlot) ((ObjectMenu) top()).list.items.elementAt(2);
		host.tap(guards.widget.getMiddleX(), guards.widget.getMiddleY());
		assertTrue("guard menu", host.waitUntil(() -> top() instanceof GuardMenu, 10000));
		GuardMenu guardMenu = (GuardMenu) top();
		tap((Widget) ((GuardMenu.GuardPanel.GuardList) guardMenu.panel.footerWidget).functions.elementAt(2));
		assertTrue("injured guards", host.waitUntil(() -> top() instanceof GuardPanel && ((GuardPanel) top()).loader.loaded
				&& ((GuardPanel) top()).guardList.listView.rows.detail.childCount() == 1, 10000));
		host.waitMs(300);
		host.shot(File.createTempFile("j61-guards", ".png").getPath());
		tap(((GuardPanel) top()).guardList.closeButton);
		assertTrue("guard menu again", host.waitUntil(() -> top() == guardMenu, 10000));
		// the guards' panel (allocate): the role's own guard in its grid and the hire list
		tap((Widget) ((GuardMenu.GuardPanel.GuardList) guardMenu.panel.footerWidget).functions.elementAt(0));
		assertTrue("guards", host.waitUntil(() -> top() instanceof GuildPanel2 && ((GuildPanel2) top()).overlay == null
				&& ((GuildPanel2) top()).guarderPanel.layout.hireList.children2.size() == 1
				&& ((GuildPanel2) top()).guarderPanel.layout.guarderGrid.children2.size() == 1, 10000));
		host.waitMs(300);
		host.shot(File.createTempFile("j61-allocate", ".png").getPath());
		tap(((GuildPanel2) top()).mercenaryPanel.closeButton);
		assertTrue("guard menu once more", host.waitUntil(() -> top() == guardMenu, 10000));
		tap(guardMenu.panel.closeButton);
		SocialSteps.menuOf(host, SocialSteps.rift(server), 4);
		ItemSlot slot = (ItemSlot) ((ObjectMenu) top()).list.items.elementAt(3);
		host.tap(slot.widget.getMiddleX(), slot.widget.getMiddleY());
		assertTrue("depot", host.waitUntil(() -> top() instanceof GuildDepotScreen
				&& ((GuildDepotScreen) top()).popup == null, 10000));
		GuildDepotScreen screen = (GuildDepotScreen) top();
		assertTrue(screen.screen instanceof GuildWarehouseScreen);

		// the storage tab: two bag items into the depot
		tap(screen.functionBar.buttons.items[0]);
		assertTrue("storage tab", host.waitUntil(() -> screen.screen instanceof DepotScreen && screen.popup == null, 10000));
		host.waitMs(300);
		host.shot(File.createTempFile("j61-storage", ".png").getPath());
		int bag = role.bag.size();
		for (int n = 1; n <= 2; n++) {
			int stored = n;
			DepotScreen storage = (DepotScreen) screen.screen;
			tap(storage.itemGrid.getItem(0));
			assertTrue("item menu " + host.screens(), host.waitUntil(() -> top() instanceof PropMenuScreen, 10000));
			host.waitMs(300);
			Widget store = null;
			for (Object o : ((PropMenuScreen) top()).infoPanel.actionBar.buttons) {
				if (o instanceof DepotScreen.StoreAction) {
					store = (Widget) o;
				}
			}
			assertNotNull(store);
			tap(store);
			assertTrue("stored", host.waitUntil(() -> depot.items.size() == stored && top() == screen
					&& screen.popup == null && storage.itemGrid.itemCount() == bag - stored, 10000));
		}
		assertEquals(bag - 2, role.bag.size());

		// the extract tab lists both; one is taken back into the bag
		tap(screen.functionBar.buttons.items[1]);
		assertTrue("extract tab", host.waitUntil(() -> screen.screen instanceof GuildWarehouseScreen && screen.popup == null
				&& ((GuildWarehouseScreen) screen.screen).itemList.itemCount() == 2, 10000));
		GuildWarehouseScreen warehouse = (GuildWarehouseScreen) screen.screen;
		host.waitMs(300);
		host.shot(File.createTempFile("j61-extract", ".png").getPath());
		tap(warehouse.itemList.getItem(0));
		assertTrue("item panel", host.waitUntil(() -> top() instanceof GuildBuildPanel, 10000));
		host.waitMs(300);
		GuildBuildPanel panel = (GuildBuildPanel) top();
		// its details (75 17)
		tap((Widget) panel.infoBar.actionList.buttons.elementAt(0));
		assertTrue("details", host.waitUntil(() -> top() instanceof ItemInfoPanel, 10000));
		synchronized (ScreenManager.lock) {
			ScreenManager.removeScreen((ItemInfoPanel) top());
		}
		tap((Widget) panel.infoBar.actionList.buttons.elementAt(1));
		assertTrue("taken", host.waitUntil(() -> depot.items.size() == 1 && screen.popup == null
				&& warehouse.itemList.itemCount() == 1, 10000));
		assertEquals(bag - 1, role.bag.size());
		// multi-select on and off again: the tray keeps its multi-select button
		host.waitMs(300);
		tap(warehouse.multiSelectButton);
		assertTrue("multi-select", host.waitUntil(() -> warehouse.selection != null
				&& warehouse.actionBar.buttons.contains(warehouse.withdrawButton), 5000));
		host.waitMs(300);
		assertTrue("multi-select kept", warehouse.actionBar.buttons.contains(warehouse.multiSelectButton));
		tap(warehouse.multiSelectButton);
		assertTrue("single again", host.waitUntil(() -> warehouse.selection == null, 5000));
		assertTrue(warehouse.actionBar.buttons.contains(warehouse.multiSelectButton));

		// the treasury: 500 in, then 900 out is more than it holds, then 200 out
		tap(screen.functionBar.buttons.items[2]);
		assertTrue("treasury tab " + screen.screen + screen.popup, host.waitUntil(() -> screen.screen instanceof GuildDepotScreen2 && screen.popup == null, 10000));
		GuildDepotScreen2 treasury = (GuildDepotScreen2) screen.screen;
		host.waitMs(300);
		move(treasury, "500");
		assertTrue("in", host.waitUntil(() -> depot.money == 500 && role.money == 500
				&& treasury.depositPanel.total == 500 && screen.popup == null, 10000));
		// the ledger's one line, put in at the top: the list is as high as that line
		assertEquals(1, treasury.depositPanel.listPanel.childCount());
		assertEquals(treasury.depositPanel.listPanel.getChild(0).getHeight(), treasury.depositPanel.listPanel.contentHeight);
		tap(treasury.extractButton);
		host.waitMs(200);
		move(treasury, "900");
		RoleSteps.waitTip(host, "储蓄金不足");
		assertEquals(500, depot.money);
		move(treasury, "200");
		assertTrue("out " + depot.money + " " + role.money + " " + treasury.depositPanel.total, host.waitUntil(() -> depot.money == 300 && role.money == 700
				&& treasury.depositPanel.total == 300 && screen.popup == null, 10000));
		host.waitMs(300);
		host.shot(File.createTempFile("j61-treasury", ".png").getPath());

		// out of the depot, the rift tapped again as that step meets monsters: the battle's start
		// comes with the menu's answer, and the battle stays the scene at the bottom, under the
		// menu, which a tap beside it closes
		tap(screen.functionBar.buttons.items[4]);
		assertTrue("depot closed", host.waitUntil(() -> host.screens().size() == 1, 10000));
		server.answers.battle.encounterSteps = 1;
		battle2.BattleScene world = (battle2.BattleScene) host.screens().get(0);
		host.tap(world.cellX(SocialSteps.rift(server).col) + 24, world.cellY(SocialSteps.rift(server).row) + 24);
		assertTrue("battle " + host.screens(), host.waitUntil(() -> host.screens().get(0) instanceof app.battle.BattleScene, 10000));
		// the menu's answer (92) in, and the battle's loading cover, which may come over the menu,
		// gone with its first round (111)
		assertTrue("menu over the battle " + host.screens(), host.waitUntil(() -> {
			synchronized (ScreenManager.lock) {
				return top() instanceof ObjectMenu && UiHelper.loadingScreen == null;
			}
		}, 10000));
		host.tap(100, 400);
		assertTrue("the battle alone " + host.screens(), host.waitUntil(() -> host.screens().size() == 1
				&& host.screens().get(0) instanceof app.battle.BattleScene, 5000));
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	/** Clears the treasury's pad, types the amount, confirms it, and confirms the dialog. */
	private void move(GuildDepotScreen2 treasury, String amount) {
		NumberPad pad = treasury.withdrawPanel.confirmButton;
		for (char c : ("c" + amount + "!").toCharArray()) {
			String code = c == '!' ? "code_confirm" : "code_" + c;
			for (NumberPad.NumberKey k : pad.keys) {
				if (k.code.equals(code)) {
					tap(k);
				}
			}
		}
		assertTrue("confirm " + pad.input + " " + host.screens(), host.waitUntil(() -> top() instanceof GuildDepotScreen2.WithdrawPanel.WithdrawConfirmDialog, 10000));
		host.waitMs(300);
		GuildDepotScreen2.WithdrawPanel.WithdrawConfirmDialog dialog = (GuildDepotScreen2.WithdrawPanel.WithdrawConfirmDialog) top();
		tap(dialog.panel.confirmButton);
	}

	/** Taps the widget once a paint has placed it. */
	private void tap(Widget w) {
		assertTrue("placed " + w, host.waitUntil(() -> w.posX != 0 || w.posY != 0, 5000));
		RoleSteps.tap(host, w);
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
