/*
 * Sets a role one experience point short of its next level and wins a fairy battle by attacking
 * the first monster each round. After clicking through the result, it checks the world scene
 * returns with a level-up dialog over it and that the role's level rose by one. It also checks
 * that heartbeats keep arriving and that the socket client's handler map holds the expected reply
 * types again. bottom() and top() read the two ends of the screen stack: the battle or world scene
 * sits at index 0, and dialogs such as target selection sit last.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.battle.BattleScene;
import app.battle.itemmenu.TargetSelectScreen;
import app.game.NetHandlerRegistry;
import app.game.NetReplyRegistry;
import app.loading.GameMain;
import app.lobby.RoleCreateScreen;
import app.net.SocketClient;
import app.topmenu.OnlineRewardButton;
import app3.BattleRoleSprite;
import battle.menu.ui.MenuEntry;
import host.GameTestRunner;
import host.Host;
import stub.Battle;
import stub.GameServer;
import stub.Roles;

/**
 * Back on the map after a battle, the world's replies are in place again: the level-up (145) the
 * server sends after a won battle reaches the hero, heartbeats (121) are taken, and the world's own
 * replies (NetReplyRegistry), the map data (27: a return to town) and the online reward's countdown
 * (156) answer, though the battle's end cleared every handler.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackOnMapTest {
	private GameServer server;
	private Host host;

	@Test
	public void repliesAfterABattle() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		// One-second heartbeats let two fresh beats arrive within the five-second wait after the
		// battle.
		server.pushes.heartbeatSeconds = 1;
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		// One experience point short, so the won battle's reward pushes the role to level + 1.
		role.exp = role.nextExp - 1;
		host = WorldSteps.enter(server, "hero");
		// Read before the battle so the level shown afterwards can be compared.
		int level = battle2.BattleScene.gameData.level;

		Battle.Fight fight = server.answers.battle.start(role, Battle.FAIRY);
		assertTrue("battle", host.waitUntil(() -> bottom() instanceof BattleScene, 10000));
		BattleScene battle = (BattleScene) bottom();
		int monster = fight.monsters().get(0).code;
		// At most 20 rounds; the loop ends early as soon as the fight has an end.
		for (int i = 0; i < 20 && fight.end == null; i++) {
			assertTrue("prompt", host.waitUntil(() -> battle.waitState == 1 && battle.hudController.menu.open
					&& battle.hudController.menu.menuList.activeRow.phase == -1 && top() == battle, 20000));
			MenuEntry attack = (MenuEntry) battle.hudController.menu.menuList.activeRow.entries.elementAt(0);
			host.tap(attack.getMiddleX(), attack.getMiddleY());
			assertTrue(host.waitUntil(() -> top() instanceof TargetSelectScreen, 5000));
			// The round is read before the target tap, so the wait below sees only progress made
			// by this attack.
			int played = fight.round;
			tapRole(battle, monster);
			assertTrue("round", host.waitUntil(() -> fight.round > played || fight.end != null, 10000));
		}
		assertSame(Battle.End.WON, fight.end);
		assertTrue("result", host.waitUntil(() -> battle.phase == 2 && battle.fightView != null, 20000));
		host.waitMs(500);
		host.tap(720, 480);
		host.waitMs(300);
		host.tap(720, 480);
		// the map back, with the level-up dialog (145 type 6) over it
		assertTrue("map back " + host.screens(), host.waitUntil(() -> bottom() instanceof battle2.BattleScene
				&& top() instanceof app.reward.LevelUpDialog, 10000));

		assertEquals(level + 1, role.level);
		assertTrue("level-up shown", host.waitUntil(() -> battle2.BattleScene.gameData.level == role.level, 10000));
		SocketClient client = GameMain.engineBridge;
		// Baseline, so only heartbeats taken after the return to the map are counted.
		int beats = server.pushes.beats.get();
		assertTrue(host.waitUntil(() -> server.pushes.beats.get() >= beats + 2, 5000));
		assertTrue(client.handlers.get("121") instanceof NetHandlerRegistry.HeartbeatHandler);
		assertTrue(client.handlers.get("101") instanceof NetReplyRegistry.TradeResultReply);
		assertTrue(client.handlers.get("27") instanceof RoleCreateScreen.MapDataReply);
		assertTrue(client.handlers.get("156") instanceof OnlineRewardButton.RewardReply);
		assertTrue("connection kept", client.running);
	}

	private Object bottom() {
		List<Object> s = host.screens();
		return s.isEmpty() ? null : s.get(0);
	}

	private Object top() {
		List<Object> s = host.screens();
		return s.isEmpty() ? null : s.get(s.size() - 1);
	}

	/** Taps the middle of the unit's hit box, as the battle's own hit test finds it. */
	private void tapRole(BattleScene battle, int code) {
		BattleRoleSprite r = (BattleRoleSprite) battle.unitsByCode.get(String.valueOf(code));
		int found = 0, sx = 0, sy = 0;
		// Scans a 1440 by 960 area in steps of 8, that is 180 by 120 = 21600 points, with the same
		// offsets and zoom the battle's hit test uses.
		for (int y = 0; y < 960; y += 8) {
			for (int x = 0; x < 1440; x += 8) {
				if (r.containsPoint(x, y, battle.battleRenderer.offsetX, battle.battleRenderer.offsetY, app.game2.GameView.zoomX,
						app.game2.GameView.zoomY)) {
					found++;
					sx += x;
					sy += y;
				}
			}
		}
		assertTrue("role on screen", found > 0);
		// Taps the mean of the hit points; for example, hits at (100,200) and (108,200) give
		// (104,200), with integer division rounding down.
		host.tap(sx / found, sy / found);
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
