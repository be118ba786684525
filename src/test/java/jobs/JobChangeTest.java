package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.career.ui.CareerScreen;
import app.career.ui.RuneMenu;
import game.ScreenManager;
import game.ui.RichText;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Roles;
import stub.Sheets;

/**
 * The character menu's Job tab lists the jobs (69) with the career figures (-35), the job
 * points (-89 0), life skills (125) and formula counts (95); the current job's talents take the
 * points, sent on confirming (-89 1); changing the job (78) takes up a new one and makes it the
 * role's, until the most jobs are learnt and the server refuses.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobChangeTest {
	private GameServer server;
	private Host host;

	@Test
	public void jobTabChangesTheJob() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		role.level = 12;
		host = WorldSteps.enter(server, "hero");
		host.tap(1163, 846);
		assertTrue("menu", host.waitUntil(() -> top() instanceof RuneMenu, 5000));
		RuneMenu menu = (RuneMenu) top();
		host.waitUntil(() -> menu.dialog == null, 10000);
		host.tap(368, 712);
		assertTrue("job tab", host.waitUntil(() -> menu.overlay instanceof CareerScreen && ((CareerScreen) menu.overlay).finished, 10000));
		CareerScreen career = (CareerScreen) menu.overlay;
		Sheets.Sheet sheet = server.answers.sheets.sheet(role);
		// the current job first, then the jobs open at level 12 (1..6 less the own), the locked ones
		assertEquals(1 + 5 + 4, career.jobPanel.careerInfo.recipes.size());
		assertEquals(sheet.jobPoints, career.jobPanel.infoBar.points);
		jobTexts(career);
		host.waitMs(300);
		host.shot("/tmp/G/j25-jobs.png");

		// the current job's talents (profess<job>.dat): tapping the one being filled spends a point
		int job = role.profession;
		RoleSteps.tap(host, career.jobPanel.jobList.list.selectedItem);
		assertTrue("job detail", host.waitUntil(() -> career.jobPanel.detailView != null, 5000));
		CareerScreen.JobPanel.JobDetailPanel detail = career.jobPanel.detailView;
		assertEquals(4, detail.talentList.talentItems.size());
		assertTrue("talents shown", host.waitUntil(() -> detail.talentList.selectedTalent.getTop() > 0, 5000));
		for (int i = 0; i < 3; i++) {
			int left = detail.points - 1;
			RoleSteps.tap(host, detail.talentList.selectedTalent);
			assertTrue("point spent", host.waitUntil(() -> detail.points == left, 5000));
		}
		assertEquals(0, detail.points);
		for (Object b : detail.buttons) {
			if (b instanceof CareerScreen.JobPanel.JobDetailPanel.ConfirmAssignButton) {
				RoleSteps.tap(host, (ui.frame.Widget) b);
			}
		}
		assertTrue("confirm", host.waitUntil(() -> top() instanceof CareerScreen.JobPanel.JobDetailPanel.ConfirmAssignButton.AssignConfirmDialog, 5000));
		synchronized (ScreenManager.lock) {
			((CareerScreen.JobPanel.JobDetailPanel.ConfirmAssignButton.AssignConfirmDialog) top()).confirm();
		}
		assertTrue("points spent", host.waitUntil(() -> sheet.jobPoints == 0 && Integer.valueOf(4).equals(sheet.jobs.get(job)), 5000));
		RoleSteps.waitTip(host, "操作成功！");
		host.shot("/tmp/G/j25-points.png");

		change(career, 4);
		assertTrue("job 4", host.waitUntil(() -> role.profession == 4 && battle2.BattleScene.gameData.jobIcon == 4, 5000));
		change((CareerScreen) menu.overlay, 6);
		assertTrue("job 6", host.waitUntil(() -> role.profession == 6 && sheet.jobs.size() == 3, 5000));
		// a fourth job is one too many
		change((CareerScreen) menu.overlay, 1);
		RoleSteps.waitTip(host, "激活职业数量已达上限");
		assertEquals(6, role.profession);
		assertEquals(3, sheet.jobs.size());
		jobTexts((CareerScreen) menu.overlay);
		host.shot("/tmp/G/j25-changed.png");

		// 旅行者, in every role's list: the fourth row (the job, the two others learnt, then the open ones)
		CareerScreen.JobPanel.JobListPanel.JobItemList list = ((CareerScreen) menu.overlay).jobPanel.jobList.list;
		RoleSteps.tap(host, list.getChild(3));
		assertTrue("旅行者", host.waitUntil(() -> list.selectedItem.job.info.slot == 1, 5000));
		jobTexts((CareerScreen) menu.overlay);
	}

	/** The change-job button's dialog, confirmed. */
	private void change(CareerScreen career, int job) {
		assertTrue("tab ready", host.waitUntil(() -> career.finished, 10000));
		synchronized (ScreenManager.lock) {
			CareerScreen.JobPanel.ChangeJobDialog dialog = career.jobPanel.new ChangeJobDialog(job);
			ScreenManager.pushScreen(dialog);
			dialog.confirm();
		}
		assertTrue("answered", host.waitUntil(() -> game.ui.UiHelper.loadingScreen == null, 5000));
	}

	/** The job's panel: its 职业说明, 职业特性 and 职业成长 (jobinfo.dat), none empty. */
	private void jobTexts(CareerScreen career) {
		for (Object t : career.jobPanel.scrollBar.list.children3) {
			String text = t instanceof RichText ? ((RichText) t).text : ((CareerScreen.JobPanel.JobInfoPanel.JobInfoColorPanel) t).richText.text;
			assertTrue("job text", text.length() > 0);
		}
		assertEquals(3, career.jobPanel.scrollBar.list.children3.size());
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
