/*
 * Enters the world as a level-20 role and opens the raid list through the top menu's boss panel,
 * checking each raid's lock flag and attempt count. It fights and wins the first raid, reopens the
 * list, and checks the new counts and stage states. It then taps the first box and compares the
 * bag's potion total before and after. openRaids is called twice because the list must be reloaded
 * to show the server's updated state.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.evlavia.EvlaViaBattleScreen;
import app.evlavia.EvlaViaPanel;
import app.topmenu.EvlaViaButton;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Roles;

/**
 * The raids: the boss panel's second tab lists the raids (46 0, which the auction house's
 * list shares), the first open and the next closed; a raid won (46 1) counts a win and opens the
 * next, and its first box is then claimed (46 2) into the bag.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RaidTest {
	private GameServer server;
	private Host host;

	@Test
	public void raidWonAndItsBoxClaimed() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		role.level = 20;
		role.nextExp = 1_000_000;
		host = WorldSteps.enter(server, "hero");

		EvlaViaBattleScreen raids = openRaids();
		assertEquals(5, raids.dataHolder.levels.length);
		// In this data the open raid reads locked == 1 and the closed one 0, so the test compares
		// against those values.
		assertEquals(1, raids.dataHolder.levels[0].locked);
		assertEquals(0, raids.dataHolder.levels[1].locked);
		assertEquals(0, raids.dataHolder.levels[0].attempts);

		ActivitySteps.tap(host, raids.levelList.items.elementAt(0).fightButton);
		// The fight is looked up on the server side for the role; non-null means the raid's battle
		// has started.
		assertTrue("fight", host.waitUntil(() -> ActivitySteps.fight(server, role) != null, 10000));
		ActivitySteps.fightOut(host, ActivitySteps.fight(server, role));
		ActivitySteps.leaveResult(host);
		assertTrue("map back " + host.screens(), host.waitUntil(() -> ActivitySteps.world(host), 10000));
		// The extra second lets the return to the map finish before the top menu is tapped again.
		host.waitMs(1000);

		EvlaViaBattleScreen again = openRaids();
		assertEquals(1, again.dataHolder.levels[0].attempts);
		// After the win the second raid reads 1 as well, which is the same value the open first
		// raid had.
		assertEquals(1, again.dataHolder.levels[1].locked);
		// Stage state 1 marks the first box as claimable, while the second stays at 0; a claimed
		// box reads 2 (see the wait below).
		assertEquals(1, again.dataHolder.levels[0].stages[0].stageState);
		assertEquals(0, again.dataHolder.levels[0].stages[1].stageState);
		int potions = potions(role);
		EvlaViaBattleScreen.BossStageItem box = again.levelList.items.elementAt(0).stageItems[0];
		ActivitySteps.tap(host, box);
		assertTrue("claimed", host.waitUntil(() -> box.state == 2, 5000));
		// Claiming the box adds 2 to the potion total counted by potions().
		assertEquals(potions + 2, potions(role));
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	/** The top menu's Boss, then the panel's second tab, once its list (46 0) is shown. */
	private EvlaViaBattleScreen openRaids() {
		ActivitySteps.tapTopButton(host, EvlaViaButton.class);
		// The panel's overlay has to be gone before the tab bar is tapped, or the tap could land
		// on the overlay.
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) instanceof EvlaViaPanel
				&& ((EvlaViaPanel) ActivitySteps.top(host)).overlay == null, 10000));
		EvlaViaPanel panel = (EvlaViaPanel) ActivitySteps.top(host);
		host.waitMs(300);
		ActivitySteps.tap(host, panel.actionBar.buttons.items[1]);
		assertTrue("raids", host.waitUntil(() -> panel.screen instanceof EvlaViaBattleScreen
				&& ((EvlaViaBattleScreen) panel.screen).dataHolder.loaded && panel.overlay == null, 10000));
		host.waitMs(500);
		return (EvlaViaBattleScreen) panel.screen;
	}

	/**
	 * Adds up xpValue over bag items with mode 1 and cost 1; for example, two such items with
	 * xpValue 3 and 2 give 5. The method holds the role's monitor while walking the bag, so it
	 * does not interleave with other code that synchronizes on the role.
	 */
	private static int potions(Roles.Role role) {
		int n = 0;
		synchronized (role) {
			for (stub.Items.Item i : role.bag) {
				if (i.mode == 1 && i.cost == 1) {
					n += i.xpValue;
				}
			}
		}
		return n;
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
