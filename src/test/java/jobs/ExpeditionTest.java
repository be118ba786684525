package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.battle.deploy.DeployScene;
import app.battle.deploy.ExpeditionScene;
import app.battle.deploy.SkillDetailPanel;
import app.character.ui.ScaledCanvas;
import app.minimap.TeamHud;
import app.reward.InfoScreen;
import app.topmenu.ExpeditionButton;
import game.ScreenManager;
import guild.depot.ui.GuildDepotPanel;
import host.GameTestRunner;
import host.Host;
import stub.Expeditions;
import stub.GameServer;
import stub.Items;
import stub.Roles;
import ui.button.ActionButton;
import ui.frame.Widget;

/**
 * The expedition: the top bar's expedition button opens ExpeditionScene (-37 0); its team's
 * edit button opens DeployScene with the role's mercenaries (-37 1); a long press on one shows its
 * details (67 1). Sent out with no mercenary the
 * client refuses with its own message; with both the stand-in takes them and the money (-37 2). When
 * the time is up the team's results are collected (-37 7), the skill won shows its text, and all the
 * loot goes into the bag (-37 8). The second team is opened for gems at the price the stand-in names (-37 3, 4).
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExpeditionTest {
	private GameServer server;
	private Host host;

	@Test
	public void sentOutAndCollected() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		role.money = 1000;
		host = WorldSteps.enter(server, "hero");

		ExpeditionScene expedition = openExpedition();
		ExpeditionScene.TeamPanel team = (ExpeditionScene.TeamPanel) expedition.teamState.container.visibleItems.elementAt(0);
		host.shot(File.createTempFile("j67-expedition", ".png").getPath());
		tapIn(expedition, team.primaryButton);
		assertTrue("deploy", host.waitUntil(() -> top() instanceof DeployScene && ((DeployScene) top()).overlay == null, 10000));
		DeployScene deploy = (DeployScene) top();
		host.waitMs(300);
		assertEquals(2, deploy.panel.heroList.items.size());

		// a long press on a mercenary: its details (67 1)
		GuildDepotPanel first = (GuildDepotPanel) deploy.panel.heroList.items.elementAt(0);
		host.hold(deploy.offsetX + (int) (first.getMiddleX() * deploy.scaleX), deploy.offsetY + (int) (first.getMiddleY() * deploy.scaleY), 1000);
		assertTrue("details", host.waitUntil(() -> top() instanceof InfoScreen, 5000));
		assertEquals(first.info.name, ((InfoScreen) top()).listPanel.screen.name);
		host.shot(File.createTempFile("j67-details", ".png").getPath());
		synchronized (ScreenManager.lock) {
			ScreenManager.removeScreen((InfoScreen) top());
		}

		// no mercenary placed: the client refuses before sending
		ActionButton confirm = (ActionButton) deploy.view.itemList.buttons.lastElement();
		tapIn(deploy, confirm);
		RoleSteps.waitTip(host, "必须有一位佣兵才可远征");

		// both mercenaries to the team, then out to the first area
		for (int i = 0; i < 2; i++) {
			tapIn(deploy, (GuildDepotPanel) deploy.panel.heroList.items.elementAt(i));
			host.waitMs(200);
		}
		assertNotNull(deploy.heroSlots[1].item);
		host.shot(File.createTempFile("j67-deploy", ".png").getPath());
		tapIn(deploy, confirm);
		assertTrue("back to the expedition", host.waitUntil(() -> top() instanceof ExpeditionScene && ((ExpeditionScene) top()).loadingOverlay == null, 10000));
		Expeditions.Team sent = server.answers.expeditions.camp(role).teams.get(0);
		assertEquals(2, sent.heroes.size());
		assertEquals(800, role.money);

		// the time is up: collect, and take all the loot
		sent.end = System.currentTimeMillis() - 1;
		ExpeditionScene.reset((ExpeditionScene) top());
		assertTrue("back home", host.waitUntil(() -> ((ExpeditionScene) top()).loadingOverlay == null, 10000));
		host.waitMs(300);
		team = (ExpeditionScene.TeamPanel) ((ExpeditionScene) top()).teamState.container.visibleItems.elementAt(0);
		assertTrue(team.primaryButton instanceof ExpeditionScene.TeamPanel.ExpeditionStartButton);
		tapIn((ExpeditionScene) top(), team.primaryButton);
		assertTrue("loot", host.waitUntil(() -> top() instanceof ExpeditionScene.TeamSelectHost, 10000));
		host.waitMs(300);
		host.shot(File.createTempFile("j67-loot", ".png").getPath());
		ExpeditionScene.TeamSelectHost loot = (ExpeditionScene.TeamSelectHost) top();
		// the skill won shows its text from expedition_ability.dat
		RoleSteps.tap(host, loot.selectScene.listPanel.centerSlot);
		assertTrue("skill text", host.waitUntil(() -> top() instanceof SkillDetailPanel, 5000));
		assertEquals("疾风：出征的佣兵身手更加敏捷。", ((SkillDetailPanel) top()).descLabel.text);
		for (int i = 0; i < 5 && top() != loot; i++) {
			host.tap(20, 20);
			host.waitUntil(() -> top() == loot, 2000);
		}
		assertTrue("skill text closed " + host.screens(), top() == loot);
		ActionButton all = null;
		for (Object b : loot.selectScene.itemList.buttons) {
			if (b instanceof ExpeditionScene.TeamSelectHost.TeamSelectScene.AllIncludeButton) {
				all = (ActionButton) b;
			}
		}
		host.tap(all.getMiddleX(), all.getMiddleY());
		assertTrue("loot taken", host.waitUntil(() -> !(top() instanceof ExpeditionScene.TeamSelectHost), 10000));
		assertNotNull(find(role, "兽皮"));
		assertNotNull(find(role, "铁矿石"));
		assertEquals(10, sent.heroes.get(0).exp);

		// the second team opened for gems: its price (-37 3), then the unlock (-37 4)
		assertTrue("expedition again", host.waitUntil(() -> top() instanceof ExpeditionScene && ((ExpeditionScene) top()).loadingOverlay == null, 10000));
		host.waitMs(300);
		ExpeditionScene scene = (ExpeditionScene) top();
		ExpeditionScene.TeamPanel second = (ExpeditionScene.TeamPanel) scene.teamState.container.visibleItems.elementAt(1);
		tapIn(scene, second.primaryButton);
		assertTrue("unlock price", host.waitUntil(() -> top() instanceof ExpeditionScene.TeamPanel.UnlockDialog, 10000));
		ExpeditionScene.TeamPanel.UnlockDialog unlock = (ExpeditionScene.TeamPanel.UnlockDialog) top();
		assertEquals(50, unlock.gemCost);
		host.shot(File.createTempFile("j67-unlock", ".png").getPath());
		synchronized (ScreenManager.lock) {
			unlock.choiceDialog.onCenterButton();
		}
		assertTrue("confirm", host.waitUntil(() -> top() instanceof ExpeditionScene.TeamPanel.UnlockDialog.UnlockConfirmDialog, 10000));
		synchronized (ScreenManager.lock) {
			((ExpeditionScene.TeamPanel.UnlockDialog.UnlockConfirmDialog) top()).confirm();
		}
		RoleSteps.waitTip(host, "解锁成功");
		assertEquals(2, server.answers.expeditions.camp(role).teams.size());
		assertEquals(50, role.gems);
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	private ExpeditionScene openExpedition() {
		ActionButton open = null;
		for (ActionButton b : ((app.topmenu.TopMenuPanel) TeamHud.miniMap).buttons) {
			if (b instanceof ExpeditionButton) {
				open = b;
			}
		}
		host.tap(open.getMiddleX(), open.getMiddleY());
		assertTrue("expedition", host.waitUntil(() -> top() instanceof ExpeditionScene && ((ExpeditionScene) top()).loadingOverlay == null, 10000));
		host.waitMs(300);
		return (ExpeditionScene) top();
	}

	/** Taps a widget drawn inside a scaled screen's content. */
	private void tapIn(ScaledCanvas s, Widget w) {
		host.tap(s.offsetX + (int) (w.getMiddleX() * s.scaleX), s.offsetY + (int) (w.getMiddleY() * s.scaleY));
	}

	private static Items.Item find(Roles.Role r, String name) {
		synchronized (r) {
			for (Items.Item i : r.bag) {
				if (i.name.equals(name)) {
					return i;
				}
			}
		}
		return null;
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
