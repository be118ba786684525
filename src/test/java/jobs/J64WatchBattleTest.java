package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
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
import stub.Conn;
import stub.GameServer;
import stub.Roles;
import stub.World;

/**
 * J64, watching a battle: another client's hero on the map starts a battle, its state (29) puts
 * watching into its menu; watching (116) opens that battle as a spectator (观战), the rounds fought
 * before are played from the queue the world kept (112), later rounds follow, and the battle's end
 * brings the watcher back to the map.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J64WatchBattleTest {
	private GameServer server;
	private Host host;
	private Conn fighter;

	@Test
	public void watchAnotherRolesBattle() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		WorldSteps.role(server, "hero", "勇者");
		Roles.Role other = WorldSteps.role(server, "fighter", "斗士");

		// another client enters with its role, where the hero comes in
		fighter = new Conn(new Socket("127.0.0.1", server.gamePort()));
		fighter.read();
		fighter.send(1, out -> {
			out.writeUTF("fighter");
			out.writeUTF("secret1");
			out.writeInt(0);
		});
		fighter.read();
		fighter.send(12, out -> out.writeUTF(other.name));
		for (int i = 0; i < 50 && server.answers.world.hero(other) == null; i++) {
			Thread.sleep(100);
		}
		World.Hero fighting = server.answers.world.hero(other);
		host = WorldSteps.enter(server, "hero");
		String code = String.valueOf(fighting.code);
		assertTrue("role on the map", host.waitUntil(() -> SceneController.playersById.containsKey(code), 10000));
		// it meets a monster
		server.answers.battle.random.setSeed(7);
		Battle.Fight fight = server.answers.battle.start(other, Battle.FAIRY);
		fighter.send(110, out -> { });
		round();
		assertTrue("a round fought", host.waitUntil(() -> fight.rounds.size() == 1, 5000));
		assertTrue("fighting", host.waitUntil(() -> ((RoleSprite) SceneController.playersById.get(code)).evoLevel == 4, 5000));

		// its menu offers watching
		NpcActionMenu watch = entry(code);
		host.tap(watch.frame.getMiddleX(), watch.frame.getMiddleY());
		assertTrue("battle", host.waitUntil(() -> !host.screens().isEmpty() && host.screens().get(0) instanceof app.battle.BattleScene, 10000));
		app.battle.BattleScene scene = (app.battle.BattleScene) host.screens().get(0);
		assertTrue("spectator", scene.spectator);
		assertTrue("the fighter and its monster", host.waitUntil(() -> scene.unitsByCode != null && scene.unitsByCode.size() == 2
				&& scene.unitsByCode.containsKey(code), 10000));
		assertTrue("the round before played from the queue", host.waitUntil(() -> scene.spectateLabel != null
				&& BattleScene.statusHandler.queuedStreams.isEmpty(), 10000));
		assertEquals(1, fight.watchers.size());
		host.waitMs(1500);
		host.shot(File.createTempFile("j64-watch", ".png").getPath());

		// the fighter fights on to the end; the watcher follows and comes back to the map
		for (int i = 0; i < 40 && fight.end == null; i++) {
			round();
			host.waitMs(300);
		}
		fighter.send(112, out -> { });
		for (int i = 0; i < 80 && !world(); i++) {
			host.waitMs(500);
		}
		assertTrue("map back after the battle, screens " + host.screens(), world());
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	/** The fighter asks for its turn and fights it on auto. */
	private void round() throws IOException {
		fighter.send(112, out -> { });
		fighter.send(111, out -> {
			out.writeByte(-11);
			out.writeByte(0);
		});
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
		if (fighter != null) {
			fighter.close();
		}
		if (host != null) {
			host.stop();
		}
		if (server != null) {
			server.stop();
		}
	}
}
