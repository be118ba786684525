/*
 * Drives a logged-in client to the sprite keyed "503" on the map and opens its function menu with
 * a long press. If other roles share the spot, the test first picks that sprite from the group
 * list. It then taps the black-market entry and expects a tip, then a single screen left that is
 * not the exchange controller. The server and host live in fields so the @After method can stop
 * whichever was started, even after a failed assertion. top() treats the last screen of the stack
 * as the one in front.
 */
package jobs;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import android.view.MotionEvent;
import app.exchange.ui.ExchangeController;
import app.group.GroupScreen;
import app.group.RoleItem;
import app.npc.menu.DialogTask;
import app.npc.menu.NpcActionMenu;
import game.battle2.RoleSprite;
import game.battle2.SceneController;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;

/**
 * The merchant's black market opens the auction house, which its own code closes on its first
 * frame with its notice.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AuctionTest {
	private GameServer server;
	private Host host;

	@Test
	public void blackMarketIsClosed() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		WorldSteps.role(server, "bidder", "买家");
		host = WorldSteps.enter(server, "bidder");
		// The sprite is looked up only after the map has listed it; the extra half second lets its
		// position settle before its pixels are read.
		assertTrue("npcs on the map", host.waitUntil(() -> SceneController.playersById.containsKey("503"), 5000));
		host.waitMs(500);
		RoleSprite npc = (RoleSprite) SceneController.playersById.get("503");
		int x = npc.pixelX + 24, y = npc.pixelY + 48;
		// The 700 ms between down and up turns the touch into the hold described below, not a tap.
		host.touch(MotionEvent.ACTION_DOWN, x, y);
		host.waitMs(700);
		host.touch(MotionEvent.ACTION_UP, x, y);
		// a hold on a lone merchant goes to him; where others stand on his spot, it lists them and he is picked
		assertTrue("roles here or his menu", host.waitUntil(() -> top() instanceof GroupScreen || top() instanceof DialogTask, 10000));
		if (top() instanceof GroupScreen) {
			host.waitMs(500);
			for (Object o : ((GroupScreen) top()).list.current.items) {
				// The entry is matched by identity against the sprite fetched earlier, so only
				// that exact role is tapped.
				if (((RoleItem) o).role == npc) {
					RoleSteps.tap(host, (RoleItem) o);
				}
			}
		}
		assertTrue("function menu", host.waitUntil(() -> top() instanceof DialogTask, 15000));
		host.waitMs(500);
		host.shot(File.createTempFile("j46-menu", ".png").getPath());
		// If no button carries the black-market function, market stays null and reading its frame
		// throws, which fails the test.
		NpcActionMenu market = null;
		for (Object o : ((DialogTask) top()).items.buttons) {
			if (((NpcActionMenu) o).function instanceof NpcActionMenu.NpcBlackMarketFunction) {
				market = (NpcActionMenu) o;
			}
		}
		host.tap(market.frame.getMiddleX(), market.frame.getMiddleY());
		RoleSteps.waitTip(host, "交易所暂时关闭");
		// A stack of size one with no exchange controller on top means the exchange closed itself
		// and only the world remains.
		assertTrue("closed", host.waitUntil(() -> host.screens().size() == 1 && !(top() instanceof ExchangeController), 5000));
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	private Object top() {
		List<Object> s = host.screens();
		// Returning null on an empty stack lets the instanceof checks in the waits yield false
		// instead of throwing.
		return s.isEmpty() ? null : s.get(s.size() - 1);
	}

	@After
	public void stop() {
		// Either field may still be null if setup failed before it was assigned.
		if (host != null) {
			host.stop();
		}
		if (server != null) {
			server.stop();
		}
	}
}
