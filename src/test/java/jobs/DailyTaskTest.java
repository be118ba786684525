package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.dailytask.DailyTaskView;
import app.dailytask.RewardDialog;
import app.loading.GameMain;
import app.net.SocketClient;
import app.reward.InsufficientFundsScreen;
import app.role.net.RoleCache;
import app.screen.PanelScreen;
import game.ScreenManager;
import host.GameTestRunner;
import host.Host;
import netPack.NetReply;
import stub.GameServer;
import stub.Roles;
import ui.frame.Widget;

/**
 * Daily tasks: the quest-giver's daily task board (app/npc/menu/NpcActionMenu's quest
 * function pushes DailyTaskView) lists the role's daily tasks (-73 3); one shows its rewards
 * (-73 4) and is taken (-73 5), joining the HUD's list (89); dealing new tasks costs gems (-73 0,
 * 1, 2), and without them the code offers to buy gems.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DailyTaskTest {
	private GameServer server;
	private Host host;

	@Test
	public void dailyTasks() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		role.level = 20;
		host = WorldSteps.enter(server, "hero");

		// as the quest-giver's menu does
		ScreenManager.pushScreen(new DailyTaskView());
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) instanceof DailyTaskView, 5000));
		DailyTaskView board = (DailyTaskView) ActivitySteps.top(host);
		assertTrue("the day's tasks", host.waitUntil(() -> board.listLoaded && board.popup == null
				&& board.taskList.listView.list.content.childCount() == 4, 10000));
		DailyTaskView.TaskEntryView first = (DailyTaskView.TaskEntryView) board.taskList.listView.list.content.getChild(0);
		String key = first.entry.taskKey;
		assertEquals("3_1", key);
		host.waitMs(500);
		host.shot(File.createTempFile("j72-daily", ".png").getPath());

		// one task: its rewards, then taken
		ActivitySteps.tap(host, first);
		assertTrue("rewards", host.waitUntil(() -> ActivitySteps.top(host) instanceof RewardDialog, 10000));
		RewardDialog offer = (RewardDialog) ActivitySteps.top(host);
		assertEquals("平原巡逻", offer.data.title);
		host.waitMs(300);
		ActivitySteps.tap(host, TaskTest.button(offer.screen, RewardDialog.AcceptAction.class));
		RoleSteps.waitTip(host, "接受成功！");
		assertTrue("on the HUD", host.waitUntil(() -> RoleCache.tasks.containsKey(key), 5000));
		assertTrue(server.answers.tasks.book(role).taken.containsKey(key));

		// new tasks for gems: none, then enough. The question comes with two replies (183 0, the
		// price, then 183 1, the resets left), each pushing its dialog: it is answered once the
		// second is in, or the dialog comes back after its answer
		SocketClient client = GameMain.engineBridge;
		NetReply replies = (NetReply) client.handlers.get("183");
		int[] mode = {-1};
		client.handlers.put("183", new NetReply() {
			@Override
			public String getKey() {
				return replies.getKey();
			}

			@Override
			public void readData(ByteArrayInputStream in) {
				in.mark(1);
				int m = in.read();
				in.reset();
				replies.readData(in);
				mode[0] = m;
			}
		});
		role.gems = 0;
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) == board, 5000));
		ActivitySteps.tap(host, board.resetButton);
		assertTrue("reset?", host.waitUntil(() -> ActivitySteps.top(host) instanceof PanelScreen && mode[0] == 1, 10000));
		host.waitMs(300);
		ActivitySteps.tap(host, ((PanelScreen) ActivitySteps.top(host)).panel.confirmButton);
		assertTrue("too few gems", host.waitUntil(() -> ActivitySteps.top(host) instanceof InsufficientFundsScreen, 10000));
		host.waitMs(300);
		ActivitySteps.tap(host, ((InsufficientFundsScreen) ActivitySteps.top(host)).panel.closeButton);
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) == board, 5000));
		role.gems = 30;
		mode[0] = -1;
		ActivitySteps.tap(host, board.resetButton);
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) instanceof PanelScreen && mode[0] == 1, 10000));
		host.waitMs(300);
		ActivitySteps.tap(host, ((PanelScreen) ActivitySteps.top(host)).panel.confirmButton);
		assertTrue("dealt anew", host.waitUntil(() -> role.gems == 20 && board.taskList.listView.list.content.childCount() == 4
				&& !key.equals(((DailyTaskView.TaskEntryView) board.taskList.listView.list.content.getChild(0)).entry.taskKey), 10000));
		assertNotEquals(key, server.answers.tasks.book(role).daily.get(0).key);
		assertTrue("errors " + host.errors, host.errors.isEmpty());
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
