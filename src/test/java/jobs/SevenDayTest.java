package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.dailymission.DailyMissionScreen;
import app.loading.GameMain;
import app.reward.GuideScreen;
import describe.attr.EquipProp;
import game.ScreenManager;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Roles;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoPanel;

/**
 * Entering the world offers the guide (99 4), which opens the seven-day missions (-52): a
 * mission done by going to it is reported and then claimed into the mailbox, as is the reached
 * level mission; going to it twice and claiming on a day not yet open show the code's messages.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SevenDayTest {
	private GameServer server;
	private Host host;

	@Test
	public void sevenDayMissionsFromTheGuide() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		role.level = 3;
		server.answers.missions.offer = true;
		host = RoleSteps.toRoleList(server, "hero", "secret1", 1);
		RoleSteps.tapButton(host, RoleSteps.card(host, 0), 0);
		assertTrue("guide " + host.screens(), host.waitUntil(() -> ActivitySteps.top(host) instanceof GuideScreen, 30000));
		host.waitMs(300);
		ActivitySteps.tap(host, ((GuideScreen) ActivitySteps.top(host)).startButton);
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) instanceof DailyMissionScreen, 5000));
		DailyMissionScreen screen = (DailyMissionScreen) ActivitySteps.top(host);
		DailyMissionScreen.MissionPanel panel = screen.mainPanel.missionPanel;
		assertTrue("day 1", host.waitUntil(() -> entries(panel) == 4 && entry(panel, 0).info.id == 2, 10000));
		assertEquals("等级达到3级", entry(panel, 1).info.title);
		host.waitMs(300);
		host.shot(File.createTempFile("j73-missions", ".png").getPath());

		// the day's reward list, and its item's details (75 27, by its kind): 灵魂碎片
		ActivitySteps.tap(host, entry(panel, 3).actionWidget);
		assertTrue("rewards", host.waitUntil(() -> ActivitySteps.top(host) instanceof DailyMissionScreen.RewardListScreen, 5000));
		DailyMissionScreen.RewardListScreen rewards = (DailyMissionScreen.RewardListScreen) ActivitySteps.top(host);
		host.waitMs(300);
		ActivitySteps.tap(host, (Widget) rewards.dialog.itemView.children2.firstElement());
		assertTrue("details", host.waitUntil(() -> ActivitySteps.top(host) instanceof ItemInfoPanel, 10000));
		host.waitMs(300);
		ItemInfoPanel details = (ItemInfoPanel) ActivitySteps.top(host);
		assertTrue(((EquipProp.EquipView) details.layer.header).nameLabel.text.endsWith("灵魂碎片"));
		ScreenManager.removeScreen(details);
		ScreenManager.removeScreen(rewards);
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) == screen, 5000));

		// Going to the first mission reports it; a second time the server says it is done.
		ActivitySteps.tap(host, entry(panel, 0).statusWidget);
		Roles.Role r = role;
		assertTrue("reported", host.waitUntil(() -> server.answers.missions.week(r).reported.contains(2) && answered(), 5000));
		ActivitySteps.tap(host, entry(panel, 0).statusWidget);
		RoleSteps.waitTip(host, "此任务已完成");

		// Day 2 and back to day 1: both missions of day 1 are claimable and claimed into the mailbox.
		day(panel, 2);
		assertTrue("day 2", host.waitUntil(() -> entries(panel) == 4 && entry(panel, 0).info.id == 3, 10000));
		host.waitMs(300);
		ActivitySteps.tap(host, entry(panel, 0).statusWidget);
		assertTrue(host.waitUntil(() -> server.answers.missions.week(r).reported.contains(3) && answered(), 5000));
		day(panel, 1);
		assertTrue("day 1 again", host.waitUntil(() -> entries(panel) == 4 && entry(panel, 0).info.progress == 1, 10000));
		int letters = server.answers.mail.box(role).size();
		claim(panel, 0);
		RoleSteps.waitTip(host, "领取成功，奖励已发送至邮箱！");
		claim(panel, 1);
		assertTrue("claimed", host.waitUntil(() -> server.answers.missions.week(r).claimed.size() == 2 && answered(), 5000));
		assertEquals(letters + 2, server.answers.mail.box(role).size());

		// Day 2's reported mission can't be claimed before its day.
		day(panel, 2);
		assertTrue("day 2 again", host.waitUntil(() -> entries(panel) == 4 && entry(panel, 0).info.id == 3
				&& entry(panel, 0).info.progress == 1, 10000));
		claim(panel, 0);
		RoleSteps.waitTip(host, "该奖励还不能领取");
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	/**
	 * The screen's last request answered: its requests share one reply handler (204), which each
	 * reply removes, so a request sent before the last reply has come loses that reply.
	 */
	private static boolean answered() {
		return !GameMain.engineBridge.handlers.containsKey("204");
	}

	private static int entries(DailyMissionScreen.MissionPanel panel) {
		return panel.missionList.entries.size();
	}

	private static DailyMissionScreen.MissionPanel.MissionEntry entry(DailyMissionScreen.MissionPanel panel, int i) {
		return (DailyMissionScreen.MissionPanel.MissionEntry) panel.missionList.entries.elementAt(i);
	}

	private void day(DailyMissionScreen.MissionPanel panel, int day) {
		host.waitMs(300);
		ActivitySteps.tap(host, (Widget) panel.dayPager.content.children3.elementAt(day - 1));
	}

	private void claim(DailyMissionScreen.MissionPanel panel, int i) {
		host.waitMs(300);
		assertTrue("claim button", entry(panel, i).statusWidget instanceof DailyMissionScreen.MissionPanel.MissionEntry.ClaimButton);
		ActivitySteps.tap(host, entry(panel, i).statusWidget);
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
