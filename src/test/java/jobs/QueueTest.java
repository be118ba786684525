/*
 * Starts a game server that admits one account, fills it with two logins sent straight over
 * sockets, then logs in through the client UI as a third account. The test checks that the queue
 * scene's label shows position two, then one as each socket closes, and that the UI login finally
 * succeeds and the scene is removed. The player helper writes the login message itself and checks
 * the reply bytes. The @After method stops the client host before the server.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.data.SettingStore;
import app2.QueueScene;
import host.GameTestRunner;
import host.Host;
import stub.Conn;
import stub.GameServer;

/**
 * The world takes one player; one is in and one waits when the client logs in, so it is queued:
 * the queue scene shows its place (second), then first when the one ahead goes in, and the login
 * goes through when a place frees up.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QueueTest {
	private GameServer server;
	private Host host;

	@Test
	public void queuedUntilLetIn() throws Exception {
		// The server picks its own ports, so player() asks it for the game port instead of using a
		// fixed one.
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		server.pushes.heartbeatSeconds = 0;
		// All three accounts are registered and certified up front, so none of them is diverted to
		// the certification step after login.
		for (String a : new String[] {"p1", "p2", "alice"}) {
			server.answers.accounts.register(a, "pw");
			server.answers.realName.certify(a, "张三", AccountSteps.ADULT_ID);
		}
		server.answers.accounts.capacity(1);
		// Order matters: p1 takes the only place and is answered 0, then p2 finds the world full
		// and is answered 1, leaving alice second in line.
		Conn first = player("p1", 0);
		Conn second = player("p2", 1);
		host = AccountSteps.toServerList(server);

		AccountSteps.openLogin(host);
		// The toast count is taken before logging in, so waitToast only considers toasts that
		// appear after it.
		int toasts = AccountSteps.toasts(host).size();
		host.text("txt_username", "alice");
		host.text("txt_password", "pw");
		host.click("denglu");
		AccountSteps.waitToast(host, toasts, "进入等待队列！");
		assertTrue("queue scene", host.waitUntil(() -> AccountSteps.top(host) instanceof QueueScene, 5000));
		QueueScene queue = (QueueScene) AccountSteps.top(host);
		assertTrue("second", host.waitUntil(() -> queue.queueLabel.text.contains("第 \u00a4ff00002\u00a4ffffff 位"), 5000));

		// Closing p1's socket frees the place for p2, so alice moves up to first and only p2 is
		// online.
		first.close();
		assertTrue("first", host.waitUntil(() -> queue.queueLabel.text.contains("第 \u00a4ff00001\u00a4ffffff 位"), 5000));
		assertEquals(Arrays.asList("p2"), server.answers.accounts.online());

		second.close();
		assertTrue("let in", host.waitUntil(() -> server.answers.accounts.online().equals(Arrays.asList("alice")), 5000));
		// Passing 0 makes waitToast search every toast shown so far, not only new ones.
		AccountSteps.waitToast(host, 0, "登录成功");
		assertEquals("alice", SettingStore.getString("LAST_GAME_ACCOUNT", 1));
		assertTrue("queue scene gone", host.waitUntil(() -> !host.screens().contains(queue), 5000));
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	/** Another player logging in over its own connection; expects the login answer. */
	private Conn player(String account, int expected) throws IOException {
		Conn conn = new Conn(new Socket("127.0.0.1", server.gamePort()));
		// The server's first message is read and discarded before the login is sent.
		conn.read();
		conn.send(1, out -> {
			out.writeUTF(account);
			out.writeUTF("pw");
			out.writeInt(0);
		});
		// The reply's first byte repeats message type 1; the second is the admission result that
		// the caller expects.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(conn.read()));
		assertEquals(1, in.readByte());
		assertEquals(expected, in.readByte());
		return conn;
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
