package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import android.view.MotionEvent;

import app.character.ui.MiniPackDialog;
import app.lobby.MainScene;
import app.reward.ReincarnationScreen;
import app.reward.RewardPage;
import game.ScreenManager;
import game.battle2.RoleSprite;
import game.battle2.SceneController;
import game.unit.Unit;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Items;
import stub.Reincarnation;
import stub.Roles;
import ui.frame.Widget;

/**
 * The envoy 转生使者 opens the reincarnation screen with the role now and after (74 0); its
 * rewards page lists the rewards (74 2): one reached is claimed once (74 3), a second claim and one
 * not reached are refused with the client's tips; back on the screen, a fire crystal and the gems'
 * raise make the reincarnation (74 1) raise fire for sure: money, prestige, souls, crystals and gems
 * are spent, the role is level 1 one count up, and the result's confirm starts over at the lobby alone,
 * where logging in enters the world again with the role reborn.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReincarnationTest {
	private GameServer server;
	private Host host;

	@Test
	public void envoyReincarnates() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		role.reincarnation = 1;
		role.level = 30;
		role.money = 5000;
		role.prestige = 120;
		for (int sign = 0; sign < 12; sign++) {
			role.bag.add(Reincarnation.soul(sign, 2));
		}
		role.bag.add(Reincarnation.crystal(68, 5));
		Items.number(role);
		host = WorldSteps.enter(server, "hero");
		assertTrue("envoy on the map", host.waitUntil(() -> SceneController.playersById.containsKey("507"), 15000));
		host.waitMs(500);
		hold((RoleSprite) SceneController.playersById.get("507"));
		assertTrue("screen", host.waitUntil(() -> top() instanceof ReincarnationScreen && ((ReincarnationScreen) top()).popup == null, 15000));
		ReincarnationScreen screen = (ReincarnationScreen) top();
		assertEquals(1, screen.data.beforeStats.grade);
		assertEquals(2, screen.data.afterStats.grade);
		assertEquals(30, screen.data.beforeStats.count);
		// the "after" column shows the role after (level 1), the "before" column the role now
		assertTrue("columns", host.waitUntil(() -> "1".equals(screen.page.panel.laterTitle.statusBar.valueLabel.text)
				&& "30".equals(screen.page.panel.beforeTitle.statusBar.valueLabel.text), 5000));
		assertEquals(4000, screen.data.gold);
		assertEquals(100, screen.data.prestige);
		host.waitMs(300);
		host.shot("/tmp/G/j32-screen.png");

		// the rewards: the first is reached and claimed once, the second is not reached
		tap(screen.page.panel.backButton);
		assertTrue("rewards", host.waitUntil(() -> top() instanceof RewardPage && ((RewardPage) top()).overlay == null, 10000));
		RewardPage rewards = (RewardPage) top();
		assertEquals(Reincarnation.REWARDS.size(), rewards.loader.props.size());
		assertEquals("轮回之剑", ((Unit) rewards.loader.props.elementAt(0)).name);
		host.waitMs(300);
		host.shot("/tmp/G/j32-rewards.png");
		claim(rewards, 0);
		RoleSteps.waitTip(host, "领取成功！！！");
		assertTrue(host.waitUntil(() -> has(role, "轮回之剑"), 5000));
		claim(rewards, 0);
		RoleSteps.waitTip(host, "您已经领取过了");
		claim(rewards, 1);
		RoleSteps.waitTip(host, "条件不足，领取失败！");
		assertTrue(!has(role, "轮回之盔"));
		synchronized (ScreenManager.lock) {
			((RewardPage.PreviewPanel.PreviewCloseAction) rewards.propPanel.itemList.buttons.elementAt(0)).action();
		}
		assertTrue("back", host.waitUntil(() -> top() == screen, 5000));

		// a fire crystal, raised to a sure chance with gems
		tap(screen.page.panel.settlement.materialSlot);
		assertTrue("crystals", host.waitUntil(() -> top() instanceof MiniPackDialog, 5000));
		MiniPackDialog pack = (MiniPackDialog) top();
		assertEquals(1, pack.content2.emptyView.list.children2.size());
		Unit crystal = ((MiniPackDialog.ItemGrid.ItemCell) pack.content2.emptyView.list.children2.elementAt(0)).getProp();
		synchronized (ScreenManager.lock) {
			pack.listener.confirmEvent(crystal);
			ScreenManager.removeScreen(pack);
		}
		assertEquals(50, screen.page.panel.settlement.availableAmount);
		tap(screen.page.panel.settlement.raiseButton);
		assertTrue("raise", host.waitUntil(() -> top() instanceof ReincarnationScreen.ReincarnationPage.ReincarnationPanel.SettlementPanel.RaiseButton.RaiseConfirmDialog, 5000));
		synchronized (ScreenManager.lock) {
			((ReincarnationScreen.ReincarnationPage.ReincarnationPanel.SettlementPanel.RaiseButton.RaiseConfirmDialog) top()).confirm();
		}
		assertTrue(screen.enhanced);
		tap(screen.page.panel.detailButton);
		assertTrue("confirm", host.waitUntil(() -> top() instanceof ReincarnationScreen.ReincarnateConfirmDialog, 5000));
		assertEquals(100, ((ReincarnationScreen.ReincarnateConfirmDialog) top()).successRate);
		host.shot("/tmp/G/j32-confirm.png");
		synchronized (ScreenManager.lock) {
			((ReincarnationScreen.ReincarnateConfirmDialog) top()).confirm();
		}
		assertTrue("reborn", host.waitUntil(() -> top() instanceof ReincarnationScreen.ReincarnateResultReply.ResultPopup, 10000));
		assertEquals(2, role.reincarnation);
		assertEquals(1, role.level);
		assertEquals(1000, role.money);
		assertEquals(20, role.prestige);
		assertEquals(0, role.gems);
		assertEquals(10, server.answers.sheets.sheet(role).elements[1]);
		assertTrue(!has(role, "白羊座之魂") && !has(role, "火元素水晶"));
		host.waitMs(300);
		host.shot("/tmp/G/j32-reborn.png");
		synchronized (ScreenManager.lock) {
			((ReincarnationScreen.ReincarnateResultReply.ResultPopup) top()).button.action();
		}
		// the lobby alone, nothing of the old world under it; logging in again enters the world, the role reborn
		assertTrue("lobby alone " + host.screens(), host.waitUntil(() -> !host.screens().isEmpty() && host.screens().get(0) instanceof MainScene, 10000));
		AccountSteps.toServerList(host);
		RoleSteps.toRoleList(host, "hero", "secret1", 1);
		assertEquals(2, RoleSteps.card(host, 0).roleData.rank);
		assertEquals(1, RoleSteps.card(host, 0).roleData.level);
		RoleSteps.tapButton(host, RoleSteps.card(host, 0), 0);
		WorldSteps.arrive(host);
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	private static boolean has(Roles.Role role, String name) {
		synchronized (role) {
			for (Items.Item i : role.bag) {
				if (name.equals(i.name)) {
					return true;
				}
			}
		}
		return false;
	}

	/** A reward's claim, confirmed. */
	private void claim(RewardPage page, int i) {
		synchronized (ScreenManager.lock) {
			RewardPage.ClaimConfirmDialog dialog = page.new ClaimConfirmDialog((Unit) page.loader.props.elementAt(i));
			ScreenManager.pushScreen(dialog);
			dialog.confirm();
		}
	}

	private void tap(Widget w) {
		host.tap(w.getMiddleX(), w.getMiddleY());
		host.waitMs(300);
	}

	/** A hold on a role (longer than a tap) acts on it. */
	private void hold(RoleSprite npc) {
		int x = npc.pixelX + 24, y = npc.pixelY + 48;
		host.touch(MotionEvent.ACTION_DOWN, x, y);
		host.waitMs(700);
		host.touch(MotionEvent.ACTION_UP, x, y);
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
