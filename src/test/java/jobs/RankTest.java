/*
 * Adds two roles beside the player's own, enters the world, and opens the rankings from the top
 * menu. It checks the power page's rows, order and the role's own place, moves one page down to
 * the level page, and then goes two pages up to a guild page showing that there is no ranking. It
 * closes back to the world at the end. Each page change waits until the screen's loader is null
 * and the expected widget is in place, because the page contents arrive asynchronously.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.ranking.screens.WordRankScreenA;
import app.ranking.screens.WordRankScreenC;
import app.reward.RankScreen;
import app.topmenu.RankButton;
import game.ui.RichText;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Roles;
import ui.playerlist.BadgePlayerRow;
import ui.playerlist.OnlinePlayerRow;

/**
 * The top menu's Rank opens the rankings (127) worked out from the world's roles: power first
 * with the role's own place, the next page by level; the guild page, with no guilds, says there is
 * no ranking.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RankTest {
	private GameServer server;
	private Host host;

	@Test
	public void rankingsFromTheTopMenu() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role hero = WorldSteps.role(server, "hero", "勇者");
		hero.level = 25;
		// The levels are chosen so that 剑圣 ranks above 勇者 on power and the reincarnated 富商 ranks
		// below both, while 富商 ranks first on the level page.
		Roles.Role strong = server.answers.roles.add("other", Roles.HERE, "剑圣");
		strong.level = 30;
		Roles.Role rich = server.answers.roles.add("third", Roles.HERE, "富商");
		rich.level = 5;
		rich.reincarnation = 1;
		host = WorldSteps.enter(server, "hero");

		ActivitySteps.tapTopButton(host, RankButton.class);
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) instanceof RankScreen, 5000));
		RankScreen rank = (RankScreen) ActivitySteps.top(host);
		// A null loader together with the expected footer widget type shows that the page's data
		// has arrived and been laid out.
		assertTrue("power page", host.waitUntil(() -> rank.loader == null && rank.panel.footerWidget instanceof WordRankScreenA, 10000));
		WordRankScreenA power = (WordRankScreenA) rank.panel.footerWidget;
		// with the stand-in's own players (stub.Social) at levels 10 to 20
		assertEquals(3 + server.answers.social.folk.size(), power.rankList.childCount());
		// 富商: reincarnated once, 1600; 剑圣 3600; 勇者 3000
		assertEquals("剑圣", ((OnlinePlayerRow) power.rankList.getChild(0)).name);
		assertEquals("勇者", ((OnlinePlayerRow) power.rankList.getChild(1)).name);
		// On the power page the row's level field holds the power value (3000), not the role's
		// level of 25.
		assertEquals(3000, ((OnlinePlayerRow) power.rankList.getChild(1)).level);
		assertTrue(((OnlinePlayerRow) power.rankList.getChild(1)).online);
		// The extra widget shows the player's own place: second on power here, third on the level
		// page.
		assertEquals("2", ((RankScreen.RankPanel.MyRankView) rank.panel.extraWidget).rankText.text);
		host.waitMs(500);
		// The screenshot goes to a fresh temporary file.
		host.shot(File.createTempFile("j79-power", ".png").getPath());

		// the next page: levels, the reincarnated role first
		ActivitySteps.tap(host, TaskTest.button(rank.panel, RankScreen.RankPanel.RankPageDownButton.class));
		assertTrue("level page", host.waitUntil(() -> rank.loader == null && rank.panel.footerWidget instanceof WordRankScreenC, 10000));
		WordRankScreenC level = (WordRankScreenC) rank.panel.footerWidget;
		assertEquals("富商", ((BadgePlayerRow) level.rankList.getChild(0)).name);
		assertEquals("3", ((RankScreen.RankPanel.MyRankView) rank.panel.extraWidget).rankText.text);

		// back past the first page: guilds, none here
		ActivitySteps.tap(host, TaskTest.button(rank.panel, RankScreen.RankPanel.RankPageUpButton.class));
		assertTrue(host.waitUntil(() -> rank.loader == null && rank.panel.footerWidget instanceof WordRankScreenA, 10000));
		// A second page-up from the power page reaches the guild page, whose extra widget becomes
		// plain text when no guild exists.
		ActivitySteps.tap(host, TaskTest.button(rank.panel, RankScreen.RankPanel.RankPageUpButton.class));
		assertTrue("no ranking", host.waitUntil(() -> rank.loader == null && rank.panel.extraWidget instanceof RichText
				&& "暂无排名".equals(((RichText) rank.panel.extraWidget).text), 10000));
		host.waitMs(300);
		host.shot(File.createTempFile("j79-guild", ".png").getPath());
		ActivitySteps.tap(host, TaskTest.button(rank.panel, RankScreen.RankPanel.RankCloseButton.class));
		assertTrue(host.waitUntil(() -> ActivitySteps.world(host), 5000));
		assertTrue("errors " + host.errors, host.errors.isEmpty());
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
