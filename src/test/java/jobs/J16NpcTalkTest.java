package jobs;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import battle2.BattleScene;
import game.battle2.RoleSprite;
import game.battle2.SceneController;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Roles;
import stub.World;

@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J16NpcTalkTest {
	private GameServer server;
	private Host host;

	@Test
	public void talk() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		host = WorldSteps.enter(server, "hero");
		World.Hero hero = server.answers.world.hero(role);
		assertTrue("npcs", host.waitUntil(() -> SceneController.playersById.containsKey("502"), 5000));
		host.waitMs(1000);
		RoleSprite npc = (RoleSprite) SceneController.playersById.get("502");
		System.out.println("NPC " + npc.name + " at " + npc.drawX + "," + npc.drawY + " type " + npc.roleType);
		host.shot("/tmp/F/j16a.png");
		host.touch(android.view.MotionEvent.ACTION_DOWN, npc.drawX + 24, npc.drawY + 60);
		host.waitMs(700);
		host.touch(android.view.MotionEvent.ACTION_UP, npc.drawX + 24, npc.drawY + 60);
		host.waitMs(4000);
		System.out.println("SCREENS " + host.screens() + " hero " + hero.col + "," + hero.row);
		host.shot("/tmp/F/j16b.png");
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
