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
import app.data.SettingStore;
import host.GameTestRunner;
import host.Host;
import stub.Battle;
import stub.GameServer;
import stub.Roles;

/**
 * The battle's auto button (battle/ui/menu/AutoBattleMenuItem) answers each round's prompt by
 * itself (111 -11) until the battle is won; the choice is kept for the next battle, which fights
 * on its own from the first prompt, and a second tap turns it back to the manual menu.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoBattleTest {
	private GameServer server;
	private Host host;

	@Test
	public void autoBattleFightsAlone() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		server.answers.battle.random = new Random(63);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		host = WorldSteps.enter(server, "hero");

		Battle.Fight fight = server.answers.battle.start(role, Battle.FAIRY);
		BattleScene battle = battle(null);
		assertEquals(-1, BattleScene.autoBattleFlag);
		prompt(battle);
		tapAuto(battle);
		assertEquals(1, BattleScene.autoBattleFlag);
		// no more taps: the rounds go on by themselves until the monster falls
		assertTrue("won by itself, round " + fight.round, host.waitUntil(() -> fight.end != null, 60000));
		assertSame(Battle.End.WON, fight.end);
		assertTrue(fight.round > 1);
		assertTrue("result", host.waitUntil(() -> battle.phase == 2 && battle.fightView != null, 20000));
		host.shot(File.createTempFile("j63-auto", ".png").getPath());
		host.tap(720, 480);
		host.waitMs(300);
		host.tap(720, 480);
		assertTrue("map back", host.waitUntil(this::world, 10000));
		assertEquals(1, SettingStore.getInt("Jbattleauto", 1));

		// the next battle starts on auto; the button turns the manual menu back on
		host.waitMs(500);
		Battle.Fight second = server.answers.battle.start(role, Battle.TREANT);
		BattleScene next = battle(battle);
		assertEquals(1, BattleScene.autoBattleFlag);
		assertTrue("fought alone", host.waitUntil(() -> second.round >= 1, 20000));
		tapAuto(next);
		assertEquals(-1, BattleScene.autoBattleFlag);
		int played = second.round;
		prompt(next);
		host.waitMs(1500);
		assertTrue("waits for the player", second.end != null || second.round <= played + 1);
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	private BattleScene battle(BattleScene before) {
		assertTrue("battle", host.waitUntil(() -> !host.screens().isEmpty() && host.screens().get(0) instanceof BattleScene
				&& host.screens().get(0) != before, 10000));
		return (BattleScene) host.screens().get(0);
	}

	private boolean world() {
		List<Object> s = host.screens();
		return s.size() == 1 && s.get(0) instanceof battle2.BattleScene;
	}

	/** Waits for the round prompt with the action menu standing still. */
	private void prompt(BattleScene battle) {
		assertTrue("prompt", host.waitUntil(() -> battle.waitState == 1 && battle.hudController.menu.open
				&& battle.hudController.menu.menuList.activeRow.phase == -1, 20000));
	}

	private void tapAuto(BattleScene battle) {
		assertTrue("battle on top", host.waitUntil(() -> host.screens().size() == 1, 10000));
		host.tap(battle.menuButton.getMiddleX(), battle.menuButton.getMiddleY());
		host.waitMs(200);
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
