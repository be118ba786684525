package jobs;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import app.battle.BattleScene;
import app.battle.itemmenu.TargetSelectScreen;
import app3.BattleRoleSprite;
import battle.menu.ui.BattleMenuPanel;
import battle.menu.ui.MenuEntry;
import host.Host;
import stub.Battle;
import stub.GameServer;
import stub.Roles;
import ui.frame.Widget;

/** Steps the activity tests share: the HUD's pieces, and a battle won by attacking (as in BattleTest). */
final class ActivitySteps {
	private ActivitySteps() {
	}

	static Object top(Host host) {
		List<Object> s = host.screens();
		return s.isEmpty() ? null : s.get(s.size() - 1);
	}

	static boolean world(Host host) {
		List<Object> s = host.screens();
		return s.size() == 1 && s.get(0) instanceof battle2.BattleScene;
	}

	static void tap(Host host, Widget w) {
		host.tap(w.getMiddleX(), w.getMiddleY());
	}

	/** The world's HUD (app/minimap/TeamHud). */
	static app.minimap.TeamHud hud() {
		return (app.minimap.TeamHud) battle2.BattleScene.gameData.uiLayer;
	}

	/** Taps the top menu's button of this class (app/topmenu/TopMenuPanel). */
	static void tapTopButton(Host host, Class<?> kind) {
		for (Object b : app.minimap.TeamHud.miniMap.buttons) {
			if (kind.isInstance(b)) {
				tap(host, (Widget) b);
				return;
			}
		}
		throw new AssertionError("no " + kind.getSimpleName() + " on the top menu");
	}

	/** Starts a battle against these monsters and attacks until the hero wins, then back to the map. */
	static void winBattle(Host host, GameServer server, Roles.Role role, Battle.Kind... kinds) throws Exception {
		fightToResult(host, server, role, kinds);
		leaveResult(host);
		assertTrue("map back " + host.screens(), host.waitUntil(() -> world(host), 10000));
		host.waitMs(500);
	}

	/** A battle won by attacking, up to its result screen. */
	static void fightToResult(Host host, GameServer server, Roles.Role role, Battle.Kind... kinds) throws Exception {
		fightOut(host, server.answers.battle.start(role, kinds));
	}

	/** The battle this role fights now, or null. */
	static Battle.Fight fight(GameServer server, Roles.Role role) {
		for (java.util.Map.Entry<stub.Conn, stub.World.Hero> e : server.answers.world.players().entrySet()) {
			if (e.getValue().role == role) {
				return server.answers.battle.fight(e.getKey());
			}
		}
		return null;
	}

	/** A battle already started (a duel ...) won by attacking, up to its result screen. */
	static void fightOut(Host host, Battle.Fight fight) throws Exception {
		assertTrue("battle", host.waitUntil(() -> !host.screens().isEmpty() && host.screens().get(0) instanceof BattleScene, 10000));
		BattleScene battle = (BattleScene) host.screens().get(0);
		for (int i = 0; i < 30 && fight.end == null; i++) {
			assertTrue("prompt " + host.screens(), host.waitUntil(() -> fight.end != null || (battle.waitState == 1
					&& battle.hudController.menu.open && battle.hudController.menu.menuList.activeRow.phase == -1
					&& top(host) == battle), 20000));
			if (fight.end != null) {
				break;
			}
			Battle.Unit target = null;
			for (Battle.Unit m : fight.monsters()) {
				if (m.hp > 0) {
					target = m;
					break;
				}
			}
			tapPanel(host, battle.hudController.menu.menuList, 0);
			assertTrue(host.waitUntil(() -> top(host) instanceof TargetSelectScreen, 5000));
			int played = fight.round;
			tapRole(host, battle, target.code);
			assertTrue("round", host.waitUntil(() -> fight.round > played || fight.end != null, 20000));
		}
		assertSame(Battle.End.WON, fight.end);
		assertTrue("result", host.waitUntil(() -> battle.phase == 2 && battle.fightView != null, 20000));
	}

	/** Taps on from a won battle's result screen, back to the map. */
	static void leaveResult(Host host) {
		host.waitMs(500);
		host.tap(720, 480);
		host.waitMs(300);
		host.tap(720, 480);
	}

	private static void tapPanel(Host host, BattleMenuPanel panel, int i) {
		// idle, and the entry's frame (its hit box, moved as it is painted) where the entry stands
		assertTrue("row", host.waitUntil(() -> {
			synchronized (game.ScreenManager.lock) {
				if (panel.activeRow == null || !panel.isIdle()) {
					return false;
				}
				MenuEntry e = (MenuEntry) panel.activeRow.entries.elementAt(i);
				return e.collide(e.getMiddleX(), e.getMiddleY());
			}
		}, 5000));
		MenuEntry e = (MenuEntry) panel.activeRow.entries.elementAt(i);
		host.tap(e.getMiddleX(), e.getMiddleY());
	}

	private static void tapRole(Host host, BattleScene battle, int code) {
		BattleRoleSprite r = (BattleRoleSprite) battle.unitsByCode.get(String.valueOf(code));
		int found = 0, sx = 0, sy = 0;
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
		host.tap(sx / found, sy / found);
	}
}
