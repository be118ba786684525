package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.hud.LotteryScreen;
import app.minimap.TeamHud;
import app.prop.ui.PurchaseDialog;
import app.reward.RunGamePanel;
import app.topmenu.RunRunHappyButton;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Lottery;
import stub.Roles;
import ui.button.ActionButton;
import ui.frame.Widget;

/**
 * The lottery, with the special shop: the HUD's lottery takes today's free ticket and draws it; the
 * board stops on the stand-in's prize, which is paid; a draw without a ticket is refused by the
 * code; a ticket bought in the special shop for gems is drawn too.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LotteryTest {
	private GameServer server;
	private Host host;

	@Test
	public void drawTickets() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Lottery lottery = server.answers.lottery;
		lottery.random = new Random(20261217);
		Roles.Role role = WorldSteps.role(server, "lucky", "幸运儿");
		host = WorldSteps.enter(server, "lucky");
		assertTrue("top menu", host.waitUntil(() -> TeamHud.miniMap != null, 10000));
		host.waitMs(500);
		for (ActionButton b : TeamHud.miniMap.buttons) {
			if (b instanceof RunRunHappyButton) {
				RoleSteps.tap(host, b);
			}
		}
		assertTrue("lottery " + host.screens(), host.waitUntil(() -> top() instanceof RunGamePanel
				&& ((LotteryScreen) ((RunGamePanel) top()).window.footerWidget).loaded && game.ui.UiHelper.loadingScreen == null, 10000));
		RunGamePanel panel = (RunGamePanel) top();
		LotteryScreen board = (LotteryScreen) panel.window.footerWidget;
		host.waitMs(500);
		host.shot(File.createTempFile("j51-board", ".png").getPath());

		// today's free ticket, drawn
		RoleSteps.tap(host, board.freeButton);
		assertTrue("free ticket", host.waitUntil(() -> board.ticketCounter.count == 1, 10000));
		long money = role.money;
		int gems = role.gems;
		draw(board);
		int[] prize = Lottery.PRIZES[new Random(20261217).nextInt(Lottery.PRIZES.length)];
		assertEquals(money + (prize[0] == 2 ? prize[1] : 0), role.money);
		assertEquals(gems + (prize[0] == 3 ? prize[1] : 0), role.gems);

		// no ticket left: the code refuses
		host.waitMs(300);
		RoleSteps.tap(host, board.drawButton);
		RoleSteps.waitTip(host, "您的抽奖券不足哦！");

		// a ticket from the special shop for 10 gems
		int before = role.gems;
		assertTrue("buy shown", host.waitUntil(() -> board.window.itemList.buttons.contains(board.buyButton), 5000));
		RoleSteps.tap(host, board.buyButton);
		assertTrue("special shop", host.waitUntil(() -> top() instanceof PurchaseDialog, 10000));
		host.waitMs(300);
		// priced in gems, and drawn so
		assertEquals(1, ((PurchaseDialog) top()).currency);
		for (Object o : ((PurchaseDialog) top()).container.itemList.buttons) {
			if (o instanceof PurchaseDialog.ConfirmButton) {
				RoleSteps.tap(host, (Widget) o);
			}
		}
		assertTrue("bought", host.waitUntil(() -> board.ticketCounter.count == 1 && role.gems == before - 10, 10000));
		draw(board);
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	/** Draws the one ticket held and closes the prize shown when the board stops. */
	private void draw(LotteryScreen board) throws Exception {
		host.waitMs(300);
		RoleSteps.tap(host, board.drawButton);
		assertTrue("rolling", host.waitUntil(() -> board.spinner != null && top() == board.spinner, 10000));
		LotteryScreen.Roller roller = board.spinner;
		assertTrue("stopped", host.waitUntil(() -> roller.popup != null, 20000));
		host.waitMs(500);
		host.shot(File.createTempFile("j51-prize", ".png").getPath());
		assertEquals(0, board.ticketCounter.count);
		if (roller.popup != null) {
			RoleSteps.tap(host, roller.popup.confirmButton);
		}
		assertTrue("board again", host.waitUntil(() -> top() instanceof RunGamePanel, 10000));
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
