package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.npc.menu.DialogTask;
import app.npc.menu.NpcActionMenu;
import dialog.ui.DialogBox;
import game.battle2.RoleSprite;
import game.battle2.SceneController;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Npcs;
import stub.Roles;
import stub.World;

/**
 * The map's NPCs come from the server (22, -66 -> 190); a hold on one walks the hero next to
 * it and talks (28), and its function menu shows one entry per function the server names; an entry
 * runs its function (cure closes the menu), talk has the NPC speak of its tasks (-123). An NPC with
 * no functions only greets.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NpcTalkTest {
	private GameServer server;
	private Host host;

	@Test
	public void talkAndFunctionMenu() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		server.answers.battle.encounterSteps = 1000;
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		host = WorldSteps.enter(server, "hero");
		World.Hero hero = server.answers.world.hero(role);
		Npcs.Npc healer = server.answers.npcs.npc(502);
		assertTrue("npcs on the map", host.waitUntil(() -> SceneController.playersById.containsKey("502")
				&& ((RoleSprite) SceneController.playersById.get("502")).name.equals(healer.name), 5000));
		host.waitMs(500);

		hold((RoleSprite) SceneController.playersById.get("502"));
		assertTrue("function menu", host.waitUntil(() -> top() instanceof DialogTask, 10000));
		assertTrue("next to the healer", Math.abs(hero.col - healer.col) + Math.abs(hero.row - healer.row) <= 2);
		DialogTask menu = (DialogTask) top();
		assertEquals(2, menu.items.count());
		host.waitMs(500);
		host.shot(File.createTempFile("j16-menu", ".png").getPath());
		NpcActionMenu cure = (NpcActionMenu) menu.items.buttons.elementAt(0);
		assertTrue(cure.function instanceof NpcActionMenu.NpcCureFunction);
		host.tap(cure.frame.getMiddleX(), cure.frame.getMiddleY());
		assertTrue("menu closed", host.waitUntil(() -> host.screens().size() == 1, 5000));

		// the elder's talk (-123): what he says of the task he gave (133)
		RoleSprite elder = (RoleSprite) SceneController.playersById.get("501");
		hold(elder);
		assertTrue("elder's menu", host.waitUntil(() -> top() instanceof DialogTask, 10000));
		host.waitMs(500);
		NpcActionMenu talk = (NpcActionMenu) ((DialogTask) top()).items.buttons.elementAt(0);
		assertTrue(talk.function instanceof NpcActionMenu.NpcDialogueFunction);
		host.tap(talk.frame.getMiddleX(), talk.frame.getMiddleY());
		assertTrue("elder talks", host.waitUntil(() -> elder.npcDialog instanceof DialogBox
				&& ((DialogBox) elder.npcDialog).text.textView.text.startsWith("平原上的小妖精越来越多了"), 10000));
		host.waitMs(1500);
		host.shot(File.createTempFile("j16-talk", ".png").getPath());

		// the guard has no functions: he only greets
		RoleSprite guard = (RoleSprite) SceneController.playersById.get("504");
		hold(guard);
		assertTrue("greeting", host.waitUntil(() -> guard.npcDialog instanceof DialogBox, 10000));
		assertEquals(1, host.screens().size());
	}

	/** A hold on a role (longer than a tap) acts on it. */
	private void hold(RoleSprite npc) {
		host.hold(npc.pixelX + 24, npc.pixelY + 48, 700);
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
