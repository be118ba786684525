package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.loading.GameMain;
import app.loading.NetworkListener;
import app.lobby.MainScene;
import app.net.SocketClient;
import app2.QueueScene;
import game.GameCanvas;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;

/**
 * The lost connection: while the player waits in the login queue, the server shuts down (its
 * notice, 229 type 2, goes only to the roles in the world, where the client reads it) and, when the
 * seconds are up, closes the connection; the client shows its disconnect dialog
 * (app/loading/NetworkListener).
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisconnectTest {
	private GameServer server;
	private Host host;

	@Test
	public void shutdownWhileQueued() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		server.answers.accounts.register("player01", "secret");
		assertEquals(0, server.answers.realName.certify("player01", "王五", AccountSteps.ADULT_ID));
		server.answers.accounts.capacity(0);
		host = AccountSteps.toServerList(server);
		AccountSteps.openLogin(host);
		host.text("txt_username", "player01");
		host.text("txt_password", "secret");
		host.click("denglu");
		SocketClient client = GameMain.engineBridge;
		assertTrue("queued", host.waitUntil(() -> server.answers.accounts.queued().contains("player01")
				&& AccountSteps.top(host) instanceof QueueScene && GameCanvas.updaters.contains(client), 10000));
		// the disconnect dialog waits for MainScene.dataReady to clear: the server list's refresh behind does it
		assertTrue("data ready", host.waitUntil(() -> !MainScene.dataReady, 10000));

		assertEquals(0, server.pushes.shutdown(3, "服务器即将停机维护"));
		assertTrue("disconnect dialog", host.waitUntil(() -> AccountSteps.top(host) instanceof NetworkListener.DisconnectDialog, 10000));
		assertTrue(!GameCanvas.updaters.contains(client) && server.pushes.clients().isEmpty());
		host.waitMs(300);
		host.shot("/tmp/j89/j9-disconnect.png");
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
