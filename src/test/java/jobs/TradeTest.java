package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import android.view.MotionEvent;

import app.npc.menu.DialogTask;
import app.npc.menu.NpcActionMenu;
import app.prop.ui.ItemScreen;
import app.reward.TradeScreen;
import game.battle2.RoleSprite;
import game.battle2.SceneController;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Items;
import stub.Roles;
import stub.World;

/**
 * A hold on another player offers trade (28); the trade function asks for one (101) and the
 * trade screen opens. The other player puts an item in (100), the hero adds one from the bag, confirms
 * (104: the other side confirms too) and exchanges (102): the two items change bags.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TradeTest {
	private GameServer server;
	private Host host;

	@Test
	public void tradeWithAnotherPlayer() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		server.answers.battle.encounterSteps = Integer.MAX_VALUE;
		host = WorldSteps.enter(server, "hero");
		World.Hero rain = server.answers.social.folk.get(0);
		Items.Item theirs = rain.role.bag.get(0);
		assertTrue("player on the map", host.waitUntil(() -> sprite(rain) != null, 5000));
		host.waitMs(500);

		hold(sprite(rain));
		assertTrue("function menu", host.waitUntil(() -> top() instanceof DialogTask, 10000));
		tapTrade((DialogTask) top());
		assertTrue("trade screen", host.waitUntil(() -> top() instanceof TradeScreen, 5000));
		TradeScreen trade = (TradeScreen) top();
		// the other player's item shows on its side
		assertTrue("their item", host.waitUntil(() -> trade.myPanel.itemList.children2.size() == 1, 5000));

		// add one from the bag
		host.waitMs(300);
		SocialSteps.tap(host, trade.addAction);
		assertTrue("bag", host.waitUntil(() -> top() instanceof ItemScreen
				&& !((ItemScreen) top()).bagPanel.content.gridPanel.children2.isEmpty(), 5000));
		ItemScreen bag = (ItemScreen) top();
		host.waitMs(300);
		// confirm with nothing marked: a tip, and the bag stays open to choose from
		SocialSteps.tap(host, (ui.frame.Widget) bag.bagPanel.itemList.buttons.elementAt(1));
		RoleSteps.waitTip(host, "请先选择一样物品");
		assertTrue("bag still open", top() == bag);
		SocialSteps.tap(host, (ui.frame.Widget) bag.bagPanel.content.gridPanel.children2.elementAt(0));
		Items.Item mine = Items.find(role, ((ItemScreen.BagPanel.BagContent.ItemSlot) bag.bagPanel.content.gridPanel.selectedSlot).slotIcon.prop.levelValue);
		assertNotNull(mine);
		SocialSteps.tap(host, (ui.frame.Widget) bag.bagPanel.itemList.buttons.elementAt(1));
		assertTrue("my item", host.waitUntil(() -> top() == trade && trade.partnerPanel.itemList.children2.size() == 1, 5000));
		host.waitMs(300);
		host.shot("/tmp/J/j59-trade.png");

		// confirm: the other side confirms too, and the button turns into the exchange
		SocialSteps.tap(host, trade.confirmSwitch);
		assertTrue("both confirmed", host.waitUntil(() -> trade.confirmSwitch instanceof TradeScreen.SwitchCompleteAction
				&& trade.myPanel.confirmBody.confirmed, 5000));
		host.waitMs(300);
		host.shot("/tmp/J/j59-confirmed.png");
		SocialSteps.tap(host, trade.confirmSwitch);
		RoleSteps.waitTip(host, "交易成功");
		assertTrue("screen closed", host.waitUntil(() -> !host.screens().contains(trade), 5000));
		assertNotNull("their item in my bag", Items.find(role, theirs.levelValue));
		assertNull(Items.find(role, mine.levelValue));
		assertNotNull("mine in theirs", Items.find(rain.role, mine.levelValue));
		assertNull(server.answers.trade.deal(rain));
		assertEquals(0, host.errors.size());
	}

	private void tapTrade(DialogTask menu) {
		host.waitMs(300);
		for (Object o : menu.items.buttons) {
			NpcActionMenu item = (NpcActionMenu) o;
			if (item.function instanceof NpcActionMenu.NpcTradeFunction) {
				host.tap(item.frame.getMiddleX(), item.frame.getMiddleY());
				host.waitMs(300);
				return;
			}
		}
		throw new AssertionError("no trade function");
	}

	private static RoleSprite sprite(World.Hero h) {
		return (RoleSprite) SceneController.playersById.get(String.valueOf(h.code));
	}

	/** A hold on a role (longer than a tap) acts on it. */
	private void hold(RoleSprite role) {
		int x = role.pixelX + 24, y = role.pixelY + 48;
		host.touch(MotionEvent.ACTION_DOWN, x, y);
		host.waitMs(700);
		host.touch(MotionEvent.ACTION_UP, x, y);
	}

	private Object top() {
		return SocialSteps.top(host);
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
