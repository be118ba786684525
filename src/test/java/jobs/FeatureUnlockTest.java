/*
 * Runs a new role through a skipped tutorial, a won battle and the feature unlock that follows it.
 * The role starts one experience point short of its next level. enter() logs in and waits for the
 * tutorial over the world, and the tutorial's first button dismisses it. The stub server then
 * starts a battle, which the client's battle scene plays until the level-up dialog, the feature
 * dialog and finally the daily reward screen are each on top. bottom() and top() read the first
 * and last entries of the host's screen list, and @After stops the host, then the server.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.battle.BattleScene;
import app.feature.dialog.FeatureDialog;
import app.reward.DailyRewardScreen;
import app.reward.LevelUpDialog;
import game.newhand.NewHandState;
import game.newhand.NewHandTutorial;
import host.GameTestRunner;
import host.Host;
import stub.Battle;
import stub.GameServer;
import stub.Roles;
import ui.frame.Widget;

/**
 * The newbie tutorial, skipped, stays away. A level gained in battle shows the level-up
 * dialog, and reaching level 3 unlocks the daily login reward, whose dialog opens it.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeatureUnlockTest {
	private GameServer server;
	private Host host;

	@Test
	public void skippedTutorialAndFeatureUnlock() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		// A fixed seed makes the stub battle's random sequence the same on each run, so the
		// outcome asserted below repeats.
		server.answers.battle.random = new Random(23);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		role.level = 2;
		role.nextExp = 200;
		// At 199 of 200 experience on level 2, a single point from the win reaches 200, which is
		// why level 3 is asserted after the battle.
		role.exp = 199;
		enter(role);
		tapButton(((NewHandTutorial) top()).dialog.itemList.buttons, 0);
		assertTrue(host.waitUntil(() -> host.screens().size() == 1, 5000));
		assertEquals(3, NewHandState.state);
		// The second check, a second later, catches a guide screen that would be pushed after a
		// delay.
		host.waitMs(1000);
		assertEquals("no guide once skipped", 1, host.screens().size());

		Battle.Fight fight = server.answers.battle.start(role, Battle.FAIRY);
		assertTrue("battle", host.waitUntil(() -> bottom() instanceof BattleScene, 10000));
		BattleScene battle = (BattleScene) bottom();
		// The menu button is tapped only once the scene waits with its HUD menu open and nothing
		// stacked above it.
		assertTrue("prompt", host.waitUntil(() -> battle.waitState == 1 && battle.hudController.menu.open && host.screens().size() == 1, 20000));
		host.tap(battle.menuButton.getMiddleX(), battle.menuButton.getMiddleY());
		assertTrue("won", host.waitUntil(() -> fight.end != null, 60000));
		assertSame(Battle.End.WON, fight.end);
		assertTrue("result", host.waitUntil(() -> battle.phase == 2 && battle.fightView != null, 20000));
		host.tap(720, 480);
		host.waitMs(300);
		host.tap(720, 480);
		assertTrue("level up " + host.screens(), host.waitUntil(() -> top() instanceof LevelUpDialog, 20000));
		LevelUpDialog levelUp = (LevelUpDialog) top();
		// The dialog's button list must be filled before tapButton, because elementAt on an empty
		// Vector throws.
		assertTrue(host.waitUntil(() -> levelUp.panel.entered && !levelUp.panel.frame.itemList.buttons.isEmpty(), 10000));
		host.shot(File.createTempFile("j23-levelup", ".png").getPath());
		assertEquals(3, battle2.BattleScene.gameData.level);
		tapButton(levelUp.panel.frame.itemList.buttons, 0);
		assertTrue("feature " + host.screens(), host.waitUntil(() -> top() instanceof FeatureDialog, 10000));
		host.waitMs(300);
		host.shot(File.createTempFile("j23-feature", ".png").getPath());
		// the close button, then the one that opens the daily login reward
		FeatureDialog feature = (FeatureDialog) top();
		assertEquals(2, feature.panel.itemList.buttons.size());
		tapButton(feature.panel.itemList.buttons, 1);
		assertTrue("daily reward " + host.screens(), host.waitUntil(() -> top() instanceof DailyRewardScreen, 10000));
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	/** From the start into the world, where the tutorial is offered to the new role. */
	private void enter(Roles.Role role) {
		host = RoleSteps.toRoleList(server, "hero", "secret1", 1);
		RoleSteps.tapButton(host, RoleSteps.card(host, 0), 0);
		// Exactly two screens: the world scene at the bottom and the tutorial on top.
		assertTrue("offered, screens " + host.screens(), host.waitUntil(() -> host.screens().size() == 2
				&& host.screens().get(0) instanceof battle2.BattleScene && top() instanceof NewHandTutorial, 20000));
		host.waitMs(500);
	}

	private void tapButton(java.util.Vector buttons, int i) {
		// An index past the list makes elementAt throw, failing the test at this point; the tap
		// goes to the widget's centre.
		Widget w = (Widget) buttons.elementAt(i);
		host.tap(w.getMiddleX(), w.getMiddleY());
	}

	private Object bottom() {
		List<Object> s = host.screens();
		// Index 0 is the bottom of the stack, where the battle scene sits beneath any dialogs.
		return s.isEmpty() ? null : s.get(0);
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
