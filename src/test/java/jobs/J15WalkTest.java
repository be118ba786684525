package jobs;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import battle2.BattleScene;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Roles;
import stub.World;

/** J15: a tap on open ground walks the hero there, each step told to the server (20). */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J15WalkTest {
	private GameServer server;
	private Host host;

	@Test
	public void tapWalks() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		host = WorldSteps.enter(server, "hero");
		World.Hero hero = server.answers.world.hero(role);
		int col = hero.col, row = hero.row;
		host.shot("/tmp/F/j15a.png");
		game.battle2.SceneController sc = ((BattleScene) host.screens().get(0)).mapLogic;
		host.touch(android.view.MotionEvent.ACTION_DOWN, 800, 700);
		host.waitMs(50);
		game.touch.TouchState t = sc.moveController;
		System.out.println("DBG canAct=" + sc.canAct() + " busy=" + sc.isBusy() + " mt=" + (t == null ? null : t.parent.moveTarget) + " touch=" + (t == null ? null : t.touch) + " mode=" + (t == null ? -1 : t.mode) + " sprites=" + (t == null ? null : t.sprites) + " tile=" + (t == null ? 0 : t.tileFlag) + "," + (t == null ? 0 : t.tileKind) + " locked=" + game.battle2.mount.MountState.locked + " delay=" + app.sprite2.GameReset.elapsedSeconds);
		host.touch(android.view.MotionEvent.ACTION_UP, 800, 700);
		host.waitMs(50);
		battle2.MapView mv = ((BattleScene) host.screens().get(0)).map;
		byte[][] g = mv.buildBlockGrid();
		System.out.println("DBG3 vs=" + mv.viewStartRow + "," + mv.viewStartCol + " view=" + mv.viewRows + "x" + mv.viewCols + " cell33=" + mv.cells[3][3].row + "," + mv.cells[3][3].col + " tx=" + t.screen.targetX + " ty=" + t.screen.targetY + " player=" + t.screen.player.col + "," + t.screen.player.row);
		for (byte[] r : g) { StringBuilder b = new StringBuilder("G "); for (byte v : r) b.append(v); System.out.println(b); }
		System.out.println("DBG2 walker=" + (t == null ? null : t.screen) + " route=" + (t == null || t.screen == null ? null : t.screen.route));
		host.waitMs(3000);
		host.shot("/tmp/F/j15b.png");
		System.out.println("HERO " + col + "," + row + " -> " + hero.col + "," + hero.row + " client " + BattleScene.gameData.col + "," + BattleScene.gameData.row);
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
