package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.craft.BagScreen;
import app.prop.ui.IconButton;
import app.prop.ui.PartyScreen;
import app.prop.ui.PropMenuScreen;
import app.reward.PostInputScreen;
import app.reward.UseItemScreen;
import battle2.BattleScene;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Items;
import stub.Roles;
import stub.World;

/**
 * An item's menu uses medicine on the hero (UseItemScreen, 56; the last one of a stack on the
 * hero picked from the roles it may go to, 57), drops an item (51), goes back to the bag when the
 * megaphone's input (PostInputScreen) is confirmed empty, and
 * refuses to unseal an axe without enough 圣光之石 (44) with the client's own tip.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UseItemTest {
	private GameServer server;
	private Host host;

	@Test
	public void itemMenuActs() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		host = WorldSteps.enter(server, "hero");
		World.Hero hero = server.answers.world.hero(role);
		hero.hp = 30;
		hero.mp = 10;
		BagScreen bag = BagSteps.open(host);

		// medicine: the amount screen, one used on the hero
		use(bag, "小红药");
		assertTrue("hp " + hero.hp, host.waitUntil(() -> hero.hp == 80, 10000));
		bag = BagSteps.waitBag(host);
		assertEquals(4, BagSteps.cell(bag, "小红药").prop.xpValue);
		use(bag, "小蓝药");
		assertTrue("mp " + hero.mp, host.waitUntil(() -> hero.mp == 40, 10000));
		bag = BagSteps.waitBag(host);
		assertEquals(2, BagSteps.cell(bag, "小蓝药").prop.xpValue);
		assertTrue("hud hp", host.waitUntil(() -> BattleScene.gameData.hp == 80, 10000));

		// the last one: the client asks whom it may go to (57), and the hero is picked
		use(bag, "小蓝药");
		bag = BagSteps.waitBag(host);
		assertEquals(1, BagSteps.cell(bag, "小蓝药").prop.xpValue);
		PropMenuScreen last = BagSteps.menu(host, bag, "小蓝药");
		BagSteps.tap(host, button(last, "UseButton"));
		assertTrue("whom", host.waitUntil(() -> BagSteps.top(host) == last.holderPanel, 10000));
		host.waitMs(300);
		host.shot("/tmp/H/shots/j36-whom.png");
		PartyScreen.UnitGrid whom = (PartyScreen.UnitGrid) ((PropMenuScreen.HeroSelectPanel) last.holderPanel.content).heroList.footerWidget;
		assertEquals(1, whom.cards.size());
		BagSteps.tap(host, (PartyScreen.UnitCard) whom.cards.elementAt(0));
		assertTrue("used up", host.waitUntil(() -> find(role, "小蓝药") == null, 10000));
		bag = BagSteps.waitBag(host);
		assertNull(BagSteps.cell(bag, "小蓝药"));

		// drop the ore: its confirm dialog, then gone from the bag on both sides
		PropMenuScreen menu = BagSteps.menu(host, bag, "铁矿石");
		BagSteps.tap(host, button(menu, "DiscardButton"));
		assertTrue(host.waitUntil(() -> menu.activeDialog != null, 5000));
		host.waitMs(300);
		host.shot("/tmp/H/shots/j36-drop.png");
		BagSteps.tap(host, menu.activeDialog.confirmButton);
		bag = BagSteps.waitBag(host);
		BagScreen dropped = bag;
		assertTrue(host.waitUntil(() -> BagSteps.cell(dropped, "铁矿石") == null, 5000));
		assertNull(find(role, "铁矿石"));

		// the megaphone confirmed with nothing typed: its input goes and the bag is back
		PropMenuScreen horn = BagSteps.menu(host, bag, "小喇叭");
		BagSteps.tap(host, button(horn, "UseButton"));
		assertTrue("megaphone", host.waitUntil(() -> BagSteps.top(host) instanceof PostInputScreen, 5000));
		RoleSteps.typeInDialog(host, "");
		bag = BagSteps.waitBag(host);

		// the sealed axe wants two stones; with one left the client tells so
		find(role, "圣光之石").xpValue = 1;
		PropMenuScreen axe = BagSteps.menu(host, bag, "封印之斧");
		BagSteps.tap(host, button(axe, "SealButton"));
		assertTrue(host.waitUntil(() -> axe.activeDialog != null, 5000));
		host.waitMs(300);
		host.shot("/tmp/H/shots/j36-seal.png");
		BagSteps.tap(host, axe.activeDialog.confirmButton);
		RoleSteps.waitTip(host, "『¤ba55d8圣光之石¤ffffff』不足，无法解开封印");
		assertTrue((find(role, "封印之斧").colorR & 16) != 0);
	}

	private void use(BagScreen bag, String name) throws Exception {
		PropMenuScreen menu = BagSteps.menu(host, bag, name);
		BagSteps.tap(host, button(menu, "UseButton"));
		assertTrue("amount screen", host.waitUntil(() -> BagSteps.top(host) instanceof UseItemScreen, 5000));
		host.waitMs(300);
		UseItemScreen amount = (UseItemScreen) BagSteps.top(host);
		host.shot("/tmp/H/shots/j36-use.png");
		BagSteps.tap(host, amount.itemPanel.confirmButton);
	}

	private static IconButton button(PropMenuScreen menu, String kind) {
		for (Object b : menu.infoPanel.actionBar.buttons) {
			if (b.getClass().getSimpleName().equals(kind)) {
				return (IconButton) b;
			}
		}
		throw new AssertionError(kind + " in " + menu.infoPanel.actionBar.buttons);
	}

	private static Items.Item find(Roles.Role role, String name) {
		synchronized (role) {
			for (Items.Item i : role.bag) {
				if (i.name.equals(name)) {
					return i;
				}
			}
		}
		return null;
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
