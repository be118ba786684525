/*
 * Runs the achievement screen end to end: a GameServer is started from stubs/server/files, a
 * level-20 role named hero enters the world, and the top menu's achievement button opens
 * AchievementScreen. After the registry syncs, the test checks the three rows, opens and closes
 * the first row's reward screen, then taps that row's status label to take the reward. The server
 * and host are fields so the @After method can stop whichever one was started, even when an
 * assertion fails midway.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.reward.AchievementScreen;
import app.topmenu.AchievementButton;
import game.ui.RichText;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Rewards;
import stub.Roles;

/**
 * The top menu's Achv lists the achievements of the client's achievement.dat by group, with
 * the role's progress from the server (-46 0, 210); a reached one's reward is shown (-46 1) and
 * taken (-46 2), one not reached stays "in progress".
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AchievementTest {
	private GameServer server;
	private Host host;

	@Test
	public void achievementsFromTheTopMenu() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		// The third row is later expected to show progress 20, the same number as this level.
		role.level = 20;
		host = WorldSteps.enter(server, "hero");

		ActivitySteps.tapTopButton(host, AchievementButton.class);
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) instanceof AchievementScreen, 5000));
		AchievementScreen screen = (AchievementScreen) ActivitySteps.top(host);
		assertTrue("synced", host.waitUntil(() -> screen.overlay == null && screen.registry.synced, 10000));
		assertEquals(3, screen.registry.groups.size());
		AchievementScreen.AchievementPanel panel = screen.mainView.achievementPanel;
		// The rows stay null until the list is built, so null is checked before size.
		assertTrue("rows", host.waitUntil(() -> panel.list.rows != null && panel.list.rows.size() == 3, 5000));
		AchievementScreen.AchievementPanel.AchievementRow first = (AchievementScreen.AchievementPanel.AchievementRow) panel.list.rows.elementAt(0);
		AchievementScreen.AchievementPanel.AchievementRow third = (AchievementScreen.AchievementPanel.AchievementRow) panel.list.rows.elementAt(2);
		assertEquals(101, first.item.id);
		assertEquals(10, first.item.progress);
		assertEquals(20, third.item.progress);
		assertEquals("进行中", ((RichText) third.statusLabel).text);
		host.waitMs(500);
		host.shot(File.createTempFile("j74-list", ".png").getPath());

		// what the first one gives
		ActivitySteps.tap(host, first.iconButton);
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) instanceof AchievementScreen.PropRewardScreen
				&& ((AchievementScreen.PropRewardScreen) ActivitySteps.top(host)).overlay == null, 10000));
		AchievementScreen.PropRewardScreen reward = (AchievementScreen.PropRewardScreen) ActivitySteps.top(host);
		assertEquals(1, reward.list.actionButton.children2.size());
		host.waitMs(300);
		host.shot(File.createTempFile("j74-reward", ".png").getPath());
		ActivitySteps.tap(host, TaskTest.button(reward.list, AchievementScreen.PropRewardScreen.RewardPanel.RewardCloseButton.class));
		// This is an identity check: the screen on top must be the same object as before, so the
		// rows read earlier still belong to the shown list.
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) == screen, 5000));

		// taken: the items go to the bag, the row says it is reached
		int red = Rewards.count(role, Rewards.RED);
		// The count is read before the tap, so the later check is relative: 3 red before the tap
		// means 8 are expected after it.
		ActivitySteps.tap(host, first.statusLabel);
		RoleSteps.waitTip(host, "领取成功！");
		assertTrue(server.answers.achievements.taken(role).contains(101));
		assertEquals(red + 5, Rewards.count(role, Rewards.RED));
		assertEquals("成就达成", ((RichText) first.statusLabel).text);
		// Any error the host recorded fails the test, and the message lists those errors.
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	@After
	public void stop() {
		// Either field is still null if the test threw before assigning it.
		if (host != null) {
			host.stop();
		}
		if (server != null) {
			server.stop();
		}
	}
}
