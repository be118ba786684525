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
import app.net.SocketClient;
import game.GameCanvas;
import game.ui.RichText;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;

/**
 * J9, the lost connection: the server announces its shutdown (229 type 2) and, when the seconds are
 * up, closes the connection; the client shows its disconnect dialog (app/loading/NetworkListener).
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J9DisconnectTest {
	private GameServer server;
	private Host host;

	@Test
	public void shutdownLosesConnection() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		server.answers.accounts.register("player01", "secret");
		assertEquals(0, server.answers.realName.certify("player01", "王五", AccountSteps.ADULT_ID));
		host = AccountSteps.toServerList(server);
		AccountSteps.openLogin(host);
		host.text("txt_username", "player01");
		host.text("txt_password", "secret");
		host.click("denglu");
		SocketClient client = GameMain.engineBridge;
		assertTrue("logged in", host.waitUntil(() -> server.answers.accounts.online().contains("player01")
				&& GameCanvas.updaters.contains(client), 10000));
		host.waitMs(6000);

		server.pushes.shutdown(3, "服务器即将停机维护");
		assertTrue("announcement", host.waitUntil(() -> GameMain.handler.megaphone != null
				&& ((RichText) GameMain.handler.megaphone.messages.firstElement()).text.endsWith("【公告】服务器即将停机维护"), 5000));
		assertTrue("disconnect dialog", host.waitUntil(() -> AccountSteps.top(host) instanceof NetworkListener.DisconnectDialog, 10000));
		assertTrue(!GameCanvas.updaters.contains(client));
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
