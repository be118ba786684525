/*
 * Drives the tower from its keeper against the stub game server, end to end: a level-10 role
 * enters the map, a hold on the keeper opens the tower panel, its function bar switches between
 * the reward screen and the shop, and a floor is fought. The stub's tower record for the role,
 * read through climb(role), is the shared state that the test seeds, and the UI changes it through
 * purchases and the climb. Each step waits for the panel to be back on top before the next tap,
 * because taps only reach the topmost screen.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.prop.ui.PurchaseDialog;
import app.tower.reward.ShopScreen;
import app.tower.reward.TowerPanel;
import app.tower.reward.TowerRewardScreen;
import game.battle2.RoleSprite;
import game.battle2.SceneController;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Items;
import stub.Roles;
import ui.frame.Widget;

/**
 * The tower keeper opens the tower (TowerPanel): its state and rewards (94 2, 7), the tower shop
 * (94 5, 6) selling for tower points and refusing when they run short, a jump below floor 20 refused
 * with the code's message, and a floor fought and climbed (94 1, the battle), which earns points.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TowerTest {
	private GameServer server;
	private Host host;

	@Test
	public void towerFromItsKeeper() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		role.level = 10;
		role.nextExp = 1_000_000;
		host = WorldSteps.enter(server, "hero");

		// One point is seeded before the panel opens. Later checks re-read the same record, so the
		// points go 1 → 0 after the first purchase and back to 1 after the climb.
		server.answers.tower.climb(role).points = 1;
		TowerPanel tower = openTower();
		TowerRewardScreen screen = (TowerRewardScreen) tower.subScreen;
		host.waitMs(500);
		host.shot(File.createTempFile("j69-tower", ".png").getPath());

		// The shop: the one point buys 小红药; 小蓝药 (2 points) is then refused.
		ActivitySteps.tap(host, (Widget) ((app.ui.towerbar.TowerFunctionBar) tower.itemBar.buttons).items[1]);
		// The grid is read only after the subscreen has switched to the shop and its finish()
		// returns true.
		assertTrue("shop", host.waitUntil(() -> tower.subScreen instanceof ShopScreen && tower.subScreen.finish(), 10000));
		ShopScreen shop = (ShopScreen) tower.subScreen;
		host.waitMs(500);
		host.shot(File.createTempFile("j69-shop", ".png").getPath());
		buy(shop, "小红药");
		// Checks both sides of the purchase: the stub's bag gains the item and the stub's points
		// drop to 0.
		assertTrue("bought", host.waitUntil(() -> amount(role, "小红药") > 0 && server.answers.tower.climb(role).points == 0, 5000));
		// the purchase's loading cover goes with the reply
		host.waitMs(500);
		// The next buy taps a shop cell, so the purchase dialog must be gone first.
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) instanceof TowerPanel, 5000));
		buy(shop, "小蓝药");
		RoleSteps.waitTip(host, "你的积分不足");

		// The challenge: a jump needs floor 20; going on fights floor 1, which is climbed.
		ActivitySteps.tap(host, (Widget) ((app.ui.towerbar.TowerFunctionBar) tower.itemBar.buttons).items[0]);
		assertTrue("tower", host.waitUntil(() -> tower.subScreen instanceof TowerRewardScreen && tower.subScreen.finish(), 10000));
		TowerRewardScreen again = (TowerRewardScreen) tower.subScreen;
		host.waitMs(500);
		ActivitySteps.tap(host, again.panel.bottomButton.button);
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) instanceof TowerRewardScreen.JumpPanel
				&& ((TowerRewardScreen.JumpPanel) ActivitySteps.top(host)).jumpDialog != null, 10000));
		TowerRewardScreen.JumpPanel jump = (TowerRewardScreen.JumpPanel) ActivitySteps.top(host);
		host.waitMs(300);
		ActivitySteps.tap(host, jump.jumpDialog.leftButton);
		RoleSteps.waitTip(host, "已达最高层数少不小于20层，才可使用该功能");
		ActivitySteps.tap(host, jump.jumpDialog.centerButton);
		// fight(server, role) stays null until the stub holds a fight for the role, so polling it
		// waits for the battle to start.
		assertTrue("battle", host.waitUntil(() -> ActivitySteps.fight(server, role) != null, 10000));
		ActivitySteps.fightOut(host, ActivitySteps.fight(server, role));
		ActivitySteps.leaveResult(host);
		assertTrue("map back " + host.screens(), host.waitUntil(() -> ActivitySteps.world(host), 10000));
		// One won floor gives towerFloor 1 and brings points from 0 back to 1, with used counting
		// the single climb.
		assertEquals(1, role.towerFloor);
		assertEquals(1, server.answers.tower.climb(role).points);
		assertEquals(1, server.answers.tower.climb(role).used);
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	/** A hold on the keeper, whose one function (29) opens the tower at once. */
	private TowerPanel openTower() {
		// The keeper is found by code "509" in the scene's player map and must be there before its
		// sprite is read.
		assertTrue("keeper", host.waitUntil(() -> SceneController.playersById.containsKey("509"), 5000));
		host.waitMs(500);
		RoleSprite keeper = (RoleSprite) SceneController.playersById.get("509");
		// A 700 ms press, offset 24 and 48 px into the sprite from its pixel position.
		host.hold(keeper.pixelX + 24, keeper.pixelY + 48, 700);
		assertTrue("tower", host.waitUntil(() -> ActivitySteps.top(host) instanceof TowerPanel
				&& ((TowerPanel) ActivitySteps.top(host)).subScreen.finish(), 10000));
		return (TowerPanel) ActivitySteps.top(host);
	}

	/**
	 * Keeps the last slot whose item name matches, then taps every ConfirmButton in the dialog's
	 * button list.
	 */
	private void buy(ShopScreen shop, String name) {
		Widget cell = null;
		for (int i = 0; i < shop.propGrid.items.size(); i++) {
			ShopScreen.PropItemSlot slot = (ShopScreen.PropItemSlot) shop.propGrid.getItem(i);
			if (slot.itemView.getProp().name.equals(name)) {
				cell = slot;
			}
		}
		ActivitySteps.tap(host, cell);
		assertTrue("purchase dialog", host.waitUntil(() -> ActivitySteps.top(host) instanceof PurchaseDialog, 10000));
		host.waitMs(300);
		PurchaseDialog d = (PurchaseDialog) ActivitySteps.top(host);
		for (Object o : d.container.itemList.buttons) {
			if (o instanceof PurchaseDialog.ConfirmButton) {
				ActivitySteps.tap(host, (Widget) o);
			}
		}
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) instanceof TowerPanel, 5000));
	}

	/**
	 * Sums xpValue over all bag entries with that name, so split stacks add up. It holds the
	 * role's monitor while walking the bag.
	 */
	private static int amount(Roles.Role r, String name) {
		synchronized (r) {
			int n = 0;
			for (Items.Item i : r.bag) {
				if (i.name.equals(name)) {
					n += i.xpValue;
				}
			}
			return n;
		}
	}

	@After
	public void stop() {
		// Null checks let cleanup run even when setup failed before host or server was assigned.
		if (host != null) {
			host.stop();
		}
		if (server != null) {
			server.stop();
		}
	}
}
