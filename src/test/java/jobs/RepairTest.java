package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.craft.BagScreen;
import app.craft.FunctionBarPanel;
import app.prop.ui.IconButton;
import app.prop.ui.PropMenuScreen;
import app.reward.RepairChoicePanel;
import app.reward.RepairScreen;
import app.screen.PanelScreen;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Items;
import stub.Roles;
import ui.functionbar.FunctionBar;
import ui.frame.Widget;

/**
 * A repair hammer's "repair all" lists the worn and bag equipment that is worn down (43,
 * -128, the mercenaries' 36, 41) and mends it one use at a time (-99) until the hammer is spent;
 * with nothing worn down the client says so.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RepairTest {
	private GameServer server;
	private Host host;

	@Test
	public void repairAll() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		// a mercenary hired: its equipment is asked for too (36)
		role.mercenaries.add(new Roles.Mercenary(10001, "阿伦"));
		host = WorldSteps.enter(server, "hero");
		RepairScreen screen = open(BagSteps.open(host));
		host.shot("/tmp/H/shots/j40-list.png");
		assertEquals(3, screen.equipList.size());
		oneKey(screen);
		assertTrue("mended", host.waitUntil(() -> !host.screens().contains(screen), 15000));
		Items.Item hat = worn(role, "布帽");
		Items.Item shoes = worn(role, "草鞋");
		// three uses of 40: the hat 20 -> 60 -> 80, the shoes 50 -> 80
		assertEquals(80, hat.damage);
		assertEquals(80, shoes.damage);
		synchronized (role) {
			assertTrue(role.bag.stream().noneMatch(i -> i.name.equals("修理锤")));
		}

		// nothing worn down: the client's own tip; the bag, refreshed as the screen closed, is
		// closed and opened again to show the stand-in's new hammer
		FunctionBarPanel bar = (FunctionBarPanel) BagSteps.top(host);
		BagSteps.waitBag(host);
		synchronized (role) {
			for (Items.Item i : role.bag) {
				i.damage = i.healing;
			}
			role.bag.add(Items.item(25, 2, "修理锤", 1, 30, 9));
			role.bag.get(role.bag.size() - 1).colorR = 2;
		}
		BagSteps.tap(host, ((FunctionBar) bar.toolbar.buttons).items[4]);
		assertTrue("bag closed", host.waitUntil(() -> host.screens().size() == 1, 5000));
		RepairScreen again = open(BagSteps.open(host));
		assertEquals(0, again.equipList.size());
		BagSteps.tap(host, button(again, RepairScreen.OneKeyRepairButton.class));
		RoleSteps.waitTip(host, "没有需要修理的装备");
	}

	private RepairScreen open(BagScreen bag) throws Exception {
		PropMenuScreen menu = BagSteps.menu(host, bag, "修理锤");
		for (Object b : menu.infoPanel.actionBar.buttons) {
			if (b.getClass().getSimpleName().equals("UseButton")) {
				BagSteps.tap(host, (IconButton) b);
			}
		}
		assertTrue("choice", host.waitUntil(() -> BagSteps.top(host) instanceof RepairChoicePanel, 5000));
		host.waitMs(300);
		BagSteps.tap(host, ((RepairChoicePanel) BagSteps.top(host)).buttons.repairAllButton);
		assertTrue("repair screen", host.waitUntil(() -> BagSteps.top(host) instanceof RepairScreen
				&& ((RepairScreen) BagSteps.top(host)).loadingLabel == null, 10000));
		host.waitMs(300);
		return (RepairScreen) BagSteps.top(host);
	}

	private void oneKey(RepairScreen screen) {
		BagSteps.tap(host, button(screen, RepairScreen.OneKeyRepairButton.class));
		assertTrue("confirm", host.waitUntil(() -> BagSteps.top(host) instanceof PanelScreen, 5000));
		host.waitMs(300);
		BagSteps.tap(host, ((PanelScreen) BagSteps.top(host)).panel.confirmButton);
	}

	private static Widget button(RepairScreen screen, Class<?> kind) {
		for (Object b : screen.body.itemList.buttons) {
			if (kind.isInstance(b)) {
				return (Widget) b;
			}
		}
		throw new AssertionError(kind.getSimpleName());
	}

	private static Items.Item worn(Roles.Role role, String name) {
		synchronized (role) {
			for (Items.Item i : role.equipped) {
				if (i.name.equals(name)) {
					return i;
				}
			}
		}
		throw new AssertionError(name);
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
