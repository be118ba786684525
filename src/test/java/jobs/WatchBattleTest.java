package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import android.view.MotionEvent;

import app.npc.menu.DialogTask;
import app.npc.menu.NpcActionMenu;
import battle2.BattleScene;
import game.battle2.RoleSprite;
import game.battle2.SceneController;
import host.GameTestRunner;
import host.Host;
import stub.Battle;
import stub.GameServer;
import stub.World;

/**
 * Watching a battle: a player the stand-in keeps fights on the map (its "server fight" line,
 * playing its turns as a client would), its state (29) puts watching into its menu; watching (116)
 * opens that battle as a spectator (观战), the rounds fought before are played from the queue the
 * world kept (112), later rounds follow, and the battle's end brings the watcher back to the map.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchBattleTest {
	private GameServer server;
	private Host host;

	@Test
	public void watchAnotherRolesBattle() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		WorldSteps.role(server, "hero", "勇者");
		host = WorldSteps.enter(server, "hero");
		World.Hero fighting = server.answers.social.folk.get(0);
		String code = String.valueOf(fighting.code);
		assertTrue("role on the map", host.waitUntil(() -> SceneController.playersById.containsKey(code), 10000));
		// it meets monsters, and plays its turns itself
		server.answers.battle.random.setSeed(7);
		Battle.Fight fight = server.console.fight(fighting.role.name);
		assertTrue("a round fought", host.waitUntil(() -> fight.rounds.size() >= 1, 10000));
		assertTrue("fighting", host.waitUntil(() -> ((RoleSprite) SceneController.playersById.get(code)).evoLevel == 4, 5000));

		// its menu offers watching
		NpcActionMenu watch = entry(code);
		host.tap(watch.frame.getMiddleX(), watch.frame.getMiddleY());
		assertTrue("battle", host.waitUntil(() -> !host.screens().isEmpty() && host.screens().get(0) instanceof app.battle.BattleScene, 10000));
		app.battle.BattleScene scene = (app.battle.BattleScene) host.screens().get(0);
		assertTrue("spectator", scene.spectator);
		assertTrue("the fighter and its monsters", host.waitUntil(() -> scene.unitsByCode != null && scene.unitsByCode.size() == fight.units.size()
				&& scene.unitsByCode.containsKey(code), 10000));
		assertTrue("the round before played from the queue", host.waitUntil(() -> scene.spectateLabel != null
				&& BattleScene.statusHandler.queuedStreams.isEmpty(), 10000));
		assertEquals(1, fight.watchers.size());
		host.waitMs(1500);
		host.shot(File.createTempFile("j64-watch", ".png").getPath());

		// the fighter fights on to the end; the watcher follows and comes back to the map
		for (int i = 0; i < 120 && !world(); i++) {
			host.waitMs(500);
		}
		assertTrue("map back after the battle, screens " + host.screens(), world());
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	/** Holds on the role until its function menu is up, and gives its watch entry. */
	private NpcActionMenu entry(String code) {
		host.waitMs(500);
		RoleSprite r = (RoleSprite) SceneController.playersById.get(code);
		int x = r.pixelX + 24, y = r.pixelY + 48;
		host.touch(MotionEvent.ACTION_DOWN, x, y);
		host.waitMs(700);
		host.touch(MotionEvent.ACTION_UP, x, y);
		assertTrue("function menu", host.waitUntil(() -> top() instanceof DialogTask, 10000));
		DialogTask menu = (DialogTask) top();
		host.waitMs(500);
		for (Object b : menu.items.buttons) {
			if (((NpcActionMenu) b).function instanceof NpcActionMenu.NpcWatchFunction) {
				return (NpcActionMenu) b;
			}
		}
		throw new AssertionError("no watching");
	}

	private boolean world() {
		List<Object> s = host.screens();
		return s.size() == 1 && s.get(0) instanceof BattleScene;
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
