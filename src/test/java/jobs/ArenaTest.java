package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.arena.ArenaScreen;
import app.arena.ArenaScreen2;
import app.arena.EventMenu;
import app.arena.TournamentShopScreen;
import app.battle.team.TeamInfoPanel;
import app.prop.ui.ItemPanel;
import app.prop.ui.PurchaseDialog;
import app.screen.PanelScreen;
import app.minimap.TeamHud;
import game.ScreenManager;
import game.net.reply.BattleReply;
import host.GameTestRunner;
import host.Host;
import stub.Arena;
import stub.GameServer;
import stub.Roles;
import ui.dialog.ConfirmDialog;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoPanel;

/**
 * The HUD's contest banner opens the arena (EventMenu): its teams come from the stand-in (-18),
 * the rules dialog enters the field (-19), a challenge of oneself is refused with the code's own
 * message, a challenge of another team is fought (-17, the duel), and leaving pays the earnings (-16);
 * the tournament's matches are bought for gems (-34 6, 5). The tournament shop's goods show their
 * details.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArenaTest {
	private GameServer server;
	private Host host;

	@Test
	public void arenaFromTheBanner() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		role.level = 20;
		role.nextExp = 1_000_000;
		host = WorldSteps.enter(server, "hero");

		ActivitySteps.tap(host, TeamHud.sidePanel);
		assertTrue(host.waitUntil(() -> host.screens().size() > 1 && host.screens().get(1) instanceof EventMenu, 5000));
		EventMenu menu = (EventMenu) host.screens().get(1);
		assertTrue(menu.currentScreen instanceof ArenaScreen);
		ArenaScreen arena = (ArenaScreen) menu.currentScreen;
		assertTrue("teams", host.waitUntil(() -> arena.done && arena.list.teamsByName.size() == 2, 10000));
		host.waitMs(500);
		host.shot(File.createTempFile("j68-arena", ".png").getPath());

		// The rules dialog (not yet in the field): confirm, and refuse team battle: the role enters.
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) instanceof ArenaScreen.ArenaDialog, 5000));
		ItemPanel rules = (ItemPanel) ((ArenaScreen.ArenaDialog) ActivitySteps.top(host)).content;
		ActivitySteps.tap(host, (Widget) rules.itemList.buttons.elementAt(1));
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) instanceof PanelScreen, 5000));
		ActivitySteps.tap(host, ((PanelScreen) ActivitySteps.top(host)).panel.cancelButton);
		RoleSteps.waitTip(host, "您现在已加入竞技赛模式，祝武运昌隆！");
		assertEquals(0, server.answers.arena.entries.get(role).kind);
		assertTrue("banner", host.waitUntil(() -> TeamHud.sidePanel.mode == 0 && TeamHud.sidePanel.state == 1, 5000));
		assertTrue("own team listed", host.waitUntil(() -> arena.done && arena.list.teamsByName.size() == 3, 10000));

		// Oneself and a team more than 5 levels below are refused with the code's own messages.
		challenge(arena, "勇者");
		RoleSteps.waitTip(host, "不能跟自己战斗");
		challenge(arena, "林小雨");
		RoleSteps.waitTip(host, "不能挑战低于自身队伍等级5级以上的队伍");

		// 石头 is fought and beaten: the arena level rises by one.
		challenge(arena, "石头");
		assertTrue("duel", host.waitUntil(() -> ActivitySteps.fight(server, role) != null, 10000));
		ActivitySteps.fightOut(host, ActivitySteps.fight(server, role));
		ActivitySteps.leaveResult(host);
		assertTrue("map back " + host.screens(), host.waitUntil(() -> ActivitySteps.world(host), 10000));
		assertEquals(1, server.answers.arena.entries.get(role).level);

		// Back through the banner (now the earnings panel), and out of the field: the earnings are paid.
		long money = role.money;
		host.waitMs(500);
		host.tap(TeamHud.sidePanel.mainPanel.getLeft() + 8, TeamHud.sidePanel.mainPanel.getMiddleY());
		assertTrue(host.waitUntil(() -> host.screens().size() > 1 && host.screens().get(1) instanceof EventMenu
				&& ((EventMenu) host.screens().get(1)).currentScreen instanceof ArenaScreen
				&& ((ArenaScreen) ((EventMenu) host.screens().get(1)).currentScreen).done, 10000));
		ArenaScreen again = (ArenaScreen) ((EventMenu) host.screens().get(1)).currentScreen;
		host.waitMs(300);
		ActivitySteps.tap(host, again.joinButton);
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) instanceof ArenaScreen.ArenaDialog, 5000));
		ActivitySteps.tap(host, ((ConfirmDialog) ((ArenaScreen.ArenaDialog) ActivitySteps.top(host)).content).confirmButton);
		RoleSteps.waitTip(host, "您已退出比赛，比赛奖励已结算，请注意查收！");
		assertTrue(!server.answers.arena.entries.containsKey(role));
		assertTrue("paid " + role.money, role.money > money);

		// The tournament's buy button: the amount and price (-34 6), two matches bought with gems (-34 5).
		// Leaving reloads the arena's list under the menu's loading cover, which takes no taps (read
		// under the lock: the reply that shows the tip puts the cover up after it).
		EventMenu events = (EventMenu) host.screens().get(1);
		assertTrue("arena reloaded", host.waitUntil(() -> {
			synchronized (ScreenManager.lock) {
				return events.overlay == null;
			}
		}, 10000));
		ActivitySteps.tap(host, events.menuBar.buttons.items[0]);
		assertTrue("tournament", host.waitUntil(() -> events.currentScreen instanceof ArenaScreen2 && events.currentScreen.finish(), 10000));
		ArenaScreen2 tournament = (ArenaScreen2) events.currentScreen;
		host.waitMs(300);
		int gems = role.gems;
		ActivitySteps.tap(host, tournament.mainPanel.buyPanel.buyButton);
		assertTrue("amount", host.waitUntil(() -> ActivitySteps.top(host) instanceof ArenaScreen2.AmountDialog, 5000));
		ArenaScreen2.AmountDialog amount = (ArenaScreen2.AmountDialog) ActivitySteps.top(host);
		assertEquals(Arena.BUY_MOST, amount.amountPanel.maxAmount);
		synchronized (ScreenManager.lock) {
			amount.amountPanel.amountBar.setAmount(2);
		}
		host.waitMs(300);
		host.shot(File.createTempFile("j68-buy", ".png").getPath());
		ActivitySteps.tap(host, (Widget) amount.dialogPanel.itemList.buttons.lastElement());
		RoleSteps.waitTip(host, "购买成功");
		assertEquals(gems - 2 * Arena.MATCH_GEMS, role.gems);
		assertTrue("left", host.waitUntil(() -> BattleReply.group + BattleReply.score == Arena.MATCHES + 2, 5000));

		// the tournament shop's tab: a good's details (75 20) from its purchase dialog
		host.waitMs(500);
		ActivitySteps.tap(host, events.menuBar.buttons.items[1]);
		assertTrue("shop", host.waitUntil(() -> events.currentScreen instanceof TournamentShopScreen && events.overlay == null, 10000));
		host.waitMs(500);
		ActivitySteps.tap(host, ((TournamentShopScreen) events.currentScreen).propGrid.getItem(0));
		assertTrue("purchase", host.waitUntil(() -> ActivitySteps.top(host) instanceof PurchaseDialog, 5000));
		// priced in tournament points (PurchaseDialog's currency 4), not gems
		assertEquals(4, ((PurchaseDialog) ActivitySteps.top(host)).currency);
		host.waitMs(300);
		ActivitySteps.tap(host, ((PurchaseDialog) ActivitySteps.top(host)).detailedButton);
		assertTrue("details", host.waitUntil(() -> ActivitySteps.top(host) instanceof ItemInfoPanel, 10000));
		host.waitMs(300);
		host.shot(File.createTempFile("j68-goods", ".png").getPath());
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	/** Taps the row of this team, and the challenge's confirm. */
	private void challenge(ArenaScreen arena, String name) {
		host.waitMs(300);
		TeamInfoPanel row = null;
		for (Object o : arena.list.content.children3) {
			if (((TeamInfoPanel) o).team.teamName.equals(name)) {
				row = (TeamInfoPanel) o;
			}
		}
		ActivitySteps.tap(host, row);
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) instanceof PanelScreen, 5000));
		ActivitySteps.tap(host, ((PanelScreen) ActivitySteps.top(host)).panel.confirmButton);
		assertTrue(host.waitUntil(() -> !(ActivitySteps.top(host) instanceof PanelScreen), 5000));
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
