/*
 * Drives the world boss list end to end against the stub server: two roles get seeded damage on
 * the second boss, the hero opens the list from the top menu, and the test checks what the screen
 * loaded, pages between bosses, buys a gem boost and fights the first boss. It then reopens the
 * list with no gems and expects the client's insufficient-funds screen. The private boosts helper
 * waits for the boost screen both times, and the After method stops the host and then the server.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.evlavia.EvlaViaPanel;
import app.evlavia.EvlaViaScreen;
import app.evlavia.reward.BossBattleScreen;
import app.graphics.GameImage;
import app.reward.InsufficientFundsScreen;
import app.screen.PanelScreen;
import app.topmenu.EvlaViaButton;
import game.ui.ImageCache;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Roles;

/**
 * The world bosses' list: the top menu's Boss shows the six world bosses, their texts from the client's
 * worldbossinfo.dat and their health and level from the server (-98 0, -98 3, 158), with the
 * damage ranking of each; a boss fought (-98 4, 5, 1) after a gem boost, the damage it takes, and
 * the boost refused once the gems are spent.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorldBossTest {
	private GameServer server;
	private Host host;

	@Test
	public void worldBossesFromTheTopMenu() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		Roles.Role other = WorldSteps.role(server, "other", "战士");
		role.level = 20;
		role.nextExp = 1_000_000;
		role.gems = 10;
		// With 5000 taken here, the second boss is expected to show 195_000, so the stub's second
		// boss must start at 200_000.
		server.answers.worldBoss.bosses.get(1).health -= 5000;
		// Seeding 3000 for the hero and 2000 for the other role gives the second boss two rank
		// entries, with the hero first; the first boss gets none.
		server.answers.worldBoss.bosses.get(1).damage.put(role, 3000);
		server.answers.worldBoss.bosses.get(1).damage.put(other, 2000);
		host = WorldSteps.enter(server, "hero");

		ActivitySteps.tapTopButton(host, EvlaViaButton.class);
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) instanceof EvlaViaPanel, 5000));
		EvlaViaPanel panel = (EvlaViaPanel) ActivitySteps.top(host);
		// Waits for both the screen swap and the boss state's loaded flag, since the fields read
		// below are only filled once loaded.
		assertTrue("loaded", host.waitUntil(() -> panel.screen instanceof EvlaViaScreen
				&& ((EvlaViaScreen) panel.screen).bossState.loaded, 10000));
		EvlaViaScreen screen = (EvlaViaScreen) panel.screen;
		assertEquals(6, screen.bossState.bosses.size());
		assertTrue(screen.bossState.canChallenge);
		EvlaViaScreen.BossInfo second = screen.bosses[1];
		assertEquals(2, second.bossId);
		assertEquals(195_000, second.health);
		assertEquals(30, second.level);
		assertEquals(4, second.minPlayers);
		// The assert message is the explanation text itself, so a failure shows what text arrived.
		assertTrue(second.killExplain, second.killExplain.contains("$"));
		assertEquals(2, second.ranks.size());
		assertEquals("勇者", ((EvlaViaScreen.RankEntry) second.ranks.elementAt(0)).name);
		assertEquals(0, screen.bosses[0].ranks.size());
		host.waitMs(500);
		host.shot(File.createTempFile("j70-boss", ".png").getPath());

		// The first boss's page, its challenge: a gem boost bought (-98 5) and the fight (-98 1).
		if (screen.contentPane.currentPage instanceof EvlaViaScreen.RankListPanel) {
			// The list may open on a rank list page rather than a boss's detail page; the detail
			// button switches to the detail page, which holds the challenge button.
			ActivitySteps.tap(host, ((EvlaViaScreen.RankListPanel) screen.contentPane.currentPage).detailButton);
			host.waitMs(300);
		}
		// The next boss's page shows that boss's own portrait, then back to the first.
		ActivitySteps.tap(host, screen.rightArrow);
		// A null transition panel means the slide to the next page has ended, so the current page
		// is the second boss's detail page.
		assertTrue("second boss", host.waitUntil(() -> screen.currentIndex == 1 && screen.transitionPanel == null, 5000));
		// The portrait must be the same image object the cache hands out for this name and number;
		// the release below undoes this extra acquire.
		GameImage icon = ImageCache.acquireImage("boss_icon_2.png", 47);
		assertSame(icon, ((EvlaViaScreen.DetailPage) screen.contentPane.currentPage).bossPanel.bossIcon.image);
		ImageCache.releaseImage("boss_icon_2.png", 47);
		ActivitySteps.tap(host, screen.leftArrow);
		assertTrue("first boss", host.waitUntil(() -> screen.currentIndex == 0 && screen.transitionPanel == null, 5000));
		ActivitySteps.tap(host, ((EvlaViaScreen.DetailPage) screen.contentPane.currentPage).challengeButton);
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) instanceof PanelScreen, 5000));
		ActivitySteps.tap(host, ((PanelScreen) ActivitySteps.top(host)).panel.confirmButton);
		BossBattleScreen boosts = boosts();
		// Of the two boost entries that boosts checks for, the second is picked before confirming.
		ActivitySteps.tap(host, boosts.rewardEntries[1].rewardIcon);
		host.waitMs(300);
		ActivitySteps.tap(host, boosts.confirmButton);
		// The fight exists on the server only after the boost is bought and the challenge is sent,
		// hence the wait before it is played out.
		assertTrue("fight", host.waitUntil(() -> ActivitySteps.fight(server, role) != null, 10000));
		ActivitySteps.fightOut(host, ActivitySteps.fight(server, role));
		ActivitySteps.leaveResult(host);
		assertTrue("map back " + host.screens(), host.waitUntil(() -> ActivitySteps.world(host), 10000));
		// The one boost bought spends all ten gems set at the start.
		assertEquals(0, role.gems);
		// The first boss lost exactly the 160 damage the hero dealt, which is also recorded under
		// the hero.
		assertEquals(100_000 - 160, server.answers.worldBoss.bosses.get(0).health);
		assertEquals(160, (int) server.answers.worldBoss.bosses.get(0).damage.get(role));

		// Again with no gems left: the boost can't be bought.
		host.waitMs(1000);
		ActivitySteps.tapTopButton(host, EvlaViaButton.class);
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) instanceof EvlaViaPanel
				&& ((EvlaViaPanel) ActivitySteps.top(host)).screen instanceof EvlaViaScreen
				&& ((EvlaViaScreen) ((EvlaViaPanel) ActivitySteps.top(host)).screen).bossState.loaded, 10000));
		EvlaViaScreen list = (EvlaViaScreen) ((EvlaViaPanel) ActivitySteps.top(host)).screen;
		host.waitMs(500);
		if (list.contentPane.currentPage instanceof EvlaViaScreen.RankListPanel) {
			ActivitySteps.tap(host, ((EvlaViaScreen.RankListPanel) list.contentPane.currentPage).detailButton);
			host.waitMs(300);
		}
		ActivitySteps.tap(host, ((EvlaViaScreen.DetailPage) list.contentPane.currentPage).challengeButton);
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) instanceof PanelScreen, 5000));
		ActivitySteps.tap(host, ((PanelScreen) ActivitySteps.top(host)).panel.confirmButton);
		BossBattleScreen again = boosts();
		ActivitySteps.tap(host, again.rewardEntries[1].rewardIcon);
		host.waitMs(300);
		ActivitySteps.tap(host, again.confirmButton);
		// With zero gems, the same boost choice ends on the insufficient-funds screen and does not
		// start a fight.
		assertTrue("too few gems", host.waitUntil(() -> ActivitySteps.top(host) instanceof InsufficientFundsScreen, 5000));
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	/** The boost screen once its list (-98 4) is shown. */
	private BossBattleScreen boosts() {
		assertTrue("boosts", host.waitUntil(() -> ActivitySteps.top(host) instanceof BossBattleScreen
				&& ((BossBattleScreen) ActivitySteps.top(host)).resultOverlay == null, 10000));
		host.waitMs(300);
		BossBattleScreen b = (BossBattleScreen) ActivitySteps.top(host);
		assertEquals(2, b.rewardEntries.length);
		return b;
	}

	@After
	public void stop() {
		// Each field is checked for null because setup can fail before the host or the server is
		// assigned; the host stops before the server it talks to.
		if (host != null) {
			host.stop();
		}
		if (server != null) {
			server.stop();
		}
	}
}
