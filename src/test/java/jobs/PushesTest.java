package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import app.game.NetHandlerRegistry;
import app.loading.GameMain;
import app.loading.NetworkListener;
import app.lobby.MainScene;
import app.net.SocketClient;
import app.reward.MailDialog;
import game.GameCanvas;
import game.ui.RichText;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Pushes;

/**
 * What the server sends unasked reaches a logged-in client and shows as the client's code shows
 * it: heartbeats (121) are taken silently; a notice (229) goes only to a role in the world (the client
 * reads it only there) and runs in the announcement banner, a broadcast (202) in the speaker banner, a
 * prize (214/11) opens the prize popup, a kick (3) the cut-off notice, after which the server's closing
 * the connection brings no second dialog; its OK starts over at the lobby alone, and logging in again
 * enters the world, where a shutdown (229 type 2) shows its countdown.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushesTest {
	private GameServer server;
	private Host host;

	@Test
	public void pushesShow() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		server.pushes.heartbeatSeconds = 1;
		WorldSteps.role(server, "player01", "勇者");
		host = RoleSteps.toRoleList(server, "player01", "secret1", 1);
		SocketClient client = GameMain.engineBridge;
		assertTrue("logged in", host.waitUntil(() -> server.answers.accounts.online().contains("player01")
				&& GameCanvas.updaters.contains(client), 10000));

		// heartbeats: read and dropped, the connection stays
		int beats = server.pushes.beats.get();
		assertTrue("heartbeats", host.waitUntil(() -> server.pushes.beats.get() >= beats + 2, 5000));
		assertTrue(client.handlers.get("121") instanceof NetHandlerRegistry.HeartbeatHandler);
		host.waitMs(200);
		assertTrue(client.pending.isEmpty() && client.running);

		// at the role list no notice is sent; in the world it shows
		assertEquals(0, server.pushes.notice("今晚八点停机维护"));
		RoleSteps.tapButton(host, RoleSteps.card(host, 0), 0);
		WorldSteps.arrive(host);
		assertEquals(1, server.pushes.notice("今晚八点停机维护"));
		assertTrue("announcement", host.waitUntil(() -> GameMain.handler.megaphone != null && !GameMain.handler.megaphone.messages.isEmpty()
				&& text(GameMain.handler.megaphone.messages.firstElement()).endsWith("【公告】今晚八点停机维护"), 5000));
		server.pushes.broadcast("小明", 3, "大家好", 2);
		assertTrue("broadcast", host.waitUntil(() -> GameMain.handler.speaker != null && !GameMain.handler.speaker.messages.isEmpty()
				&& text(GameMain.handler.speaker.messages.firstElement()).matches("¤\\w{6}小明¤FFFFFF：大家好¤E3170D \\[2\\]"), 5000));
		host.waitMs(300);
		host.shot("/tmp/j89/j9-banners.png");

		// the prize popup: the mail opens to the items; a tap outside closes it
		server.pushes.prize(new Pushes.Prize(1, "金币", "一袋金币", 1, 500, 2), new Pushes.Prize(2, "生命药水", "回复生命", 2, 3, 1));
		assertTrue("prize popup", host.waitUntil(() -> top() instanceof MailDialog, 5000));
		MailDialog prize = (MailDialog) top();
		host.waitMs(300);
		host.tap(720, 480);
		assertTrue("opened", host.waitUntil(() -> ReflectionHelpers.<Boolean>getField(prize, "expanded"), 2000));
		host.waitMs(500);
		host.shot("/tmp/j89/j9-prize.png");
		host.tap(60, 900);
		assertTrue("closed", host.waitUntil(() -> !host.screens().contains(prize), 2000));

		// kicked: the notice, then the server ends the connection without a disconnect dialog
		SocketClient world = GameMain.engineBridge;
		server.pushes.kick();
		assertTrue("kick notice", host.waitUntil(() -> top() instanceof NetHandlerRegistry.ConnectionGuardHandler.GuardPanel, 5000));
		assertTrue("closed", host.waitUntil(() -> !GameCanvas.updaters.contains(world) && server.pushes.clients().isEmpty(), 5000));
		host.waitMs(500);
		host.shot("/tmp/j89/j9-kick.png");
		NetHandlerRegistry.ConnectionGuardHandler.GuardPanel kicked = (NetHandlerRegistry.ConnectionGuardHandler.GuardPanel) top();
		for (Object screen : host.screens()) {
			assertFalse(screen instanceof NetworkListener.DisconnectDialog);
		}

		// its OK: the lobby alone, nothing of the old world under it; logging in enters the world again
		host.tap(kicked.guardDialog.confirmButton.getMiddleX(), kicked.guardDialog.confirmButton.getMiddleY());
		assertTrue("lobby alone " + host.screens(), host.waitUntil(() -> !host.screens().isEmpty() && host.screens().get(0) instanceof MainScene, 5000));
		AccountSteps.toServerList(host);
		RoleSteps.toRoleList(host, "player01", "secret1", 1);
		RoleSteps.tapButton(host, RoleSteps.card(host, 0), 0);
		WorldSteps.arrive(host);
		assertEquals(1, server.pushes.shutdown(3, "服务器即将停机维护"));
		assertTrue("countdown", host.waitUntil(() -> GameMain.handler.popup != null, 5000));
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	private static String text(Object line) {
		return ((RichText) line).text;
	}

	private Object top() {
		return AccountSteps.top(host);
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
