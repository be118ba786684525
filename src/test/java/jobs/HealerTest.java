/*
 * Drives the healer's restore against the stub game server: the hero starts 40 HP and 10 MP short
 * with 30 money, and the restore screen is reached through the healer's function menu. The shown
 * costs must match the two shortfalls, and a first confirm with that little money must change
 * neither HP nor money. A second pass raises the money to 100, pushes the restore screen for the
 * healer directly and expects full HP and MP. The helpers share the host's screen stack, whose
 * last entry they treat as the top screen.
 */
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
import app.screen.StatusScreen;
import game.ScreenManager;
import game.battle2.RoleSprite;
import game.battle2.SceneController;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Roles;
import stub.World;
import ui.restore.RestoreDialog;

/**
 * The healer's restore: it opens app/screen/StatusScreen with what is missing and its price
 * (-92); with too little money nothing is restored, with enough the HP and MP are full again and
 * the money paid (-91).
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HealerTest {
	private GameServer server;
	private Host host;

	@Test
	public void healerRestores() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		host = WorldSteps.enter(server, "hero");
		World.Hero hero = server.answers.world.hero(role);
		hero.hp = hero.hpMax() - 40;
		hero.mp = hero.mpMax() - 10;
		role.money = 30;
		// The healer is found by the id "502" both here and in open(), so the test cannot go on
		// until that sprite is on the map.
		assertTrue("healer", host.waitUntil(() -> SceneController.playersById.containsKey("502"), 15000));
		host.waitMs(500);

		StatusScreen status = open();
		// Each cost equals its shortfall, 40 HP and 10 MP, so the total of 50 is more than the 30
		// money held.
		assertEquals(40, status.panel.statsPanel.strengthPanel.cost);
		assertEquals(10, status.panel.statsPanel.magicPanel.cost);
		host.shot("/tmp/G/j16-restore.png");
		confirm(status);
		host.waitMs(1500);
		assertEquals(hero.hpMax() - 40, hero.hp);
		// Money still 30 shows that nothing was charged for the refused restore.
		assertEquals(30, role.money);

		// again (the hero now stands on the healer's cell, among the other players: the screen is
		// opened as the healer's restore function does)
		role.money = 100;
		RoleSprite healer = (RoleSprite) SceneController.playersById.get("502");
		// The screen is pushed under the screens' lock, as input handling runs.
		synchronized (ScreenManager.lock) {
			ScreenManager.pushScreen(new StatusScreen(status.panel.host, healer));
		}
		assertTrue("restore again", host.waitUntil(() -> top() instanceof StatusScreen && ((StatusScreen) top()).overlay == null, 10000));
		confirm((StatusScreen) top());
		assertTrue("restored", host.waitUntil(() -> hero.hp == hero.hpMax() && hero.mp == hero.mpMax(), 5000));
		// 100 minus the 40 + 10 charged leaves 50.
		assertEquals(50, role.money);
	}

	/** The healer's second function, restore. */
	private StatusScreen open() {
		RoleSprite healer = (RoleSprite) SceneController.playersById.get("502");
		// The press lands 24 and 48 pixels inside the sprite's origin and lasts 700 ms, long
		// enough to count as a hold rather than a tap.
		host.hold(healer.pixelX + 24, healer.pixelY + 48, 700);
		assertTrue("function menu", host.waitUntil(() -> top() instanceof DialogTask, 10000));
		host.waitMs(500);
		// Button index 1 is the second function; the next line checks that it really is the
		// restore.
		NpcActionMenu restore = (NpcActionMenu) ((DialogTask) top()).items.buttons.elementAt(1);
		assertTrue(restore.function instanceof NpcActionMenu.NpcRestoreFunction);
		host.tap(restore.frame.getMiddleX(), restore.frame.getMiddleY());
		assertTrue("restore", host.waitUntil(() -> top() instanceof StatusScreen && ((StatusScreen) top()).overlay == null, 10000));
		host.waitMs(300);
		return (StatusScreen) top();
	}

	private void confirm(StatusScreen status) {
		synchronized (ScreenManager.lock) {
			// Every ConfirmAction among the panel's buttons is fired, then the test waits until
			// the stack is back to one screen.
			for (Object b : status.panel.panel.itemList.buttons) {
				if (b instanceof RestoreDialog.ConfirmAction) {
					((RestoreDialog.ConfirmAction) b).action();
				}
			}
		}
		assertTrue("closed", host.waitUntil(() -> host.screens().size() == 1, 5000));
	}

	private Object top() {
		return host.screens().get(host.screens().size() - 1);
	}

	@After
	public void tearDown() {
		if (host != null) {
			host.stop();
		}
		if (server != null) {
			server.stop();
		}
	}
}
