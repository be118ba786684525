package jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.loading.WordFilter;
import app.lobby.MainScene;
import app.lobby.StartupScene;
import game.ScreenManager;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;

/**
 * The lobby fetches the gateway's resource files once (12, 13 -> 8), unpacks them and loads the
 * word list; a second start fetches nothing; a newer client version (14) brings the update dialog,
 * whose "更新" downloads the apk and asks to install it.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourceUpdateTest {
	private Host host;
	private GameServer server;
	private HttpServer web;

	@Test
	public void downloadsOnceThenOffersNewerVersion() throws Exception {
		File served = new File("stubs/server/files");
		server = new GameServer(served).start(0, 0);
		System.setProperty("ysj.gateway", "127.0.0.1:" + server.gatewayPort());
		host = new Host(System.out).start();
		assertTrue("startup scene, scenes " + host.scenes, host.waitUntil(this::startupShown, 60000));
		File files = host.app().getFilesDir();
		assertArrayEquals(Files.readAllBytes(new File(served, "codes.properties").toPath()),
				Files.readAllBytes(new File(files, "codes.properties").toPath()));
		String unpacked = new String(Files.readAllBytes(new File(files, "tournament_explanation.dat").toPath()), StandardCharsets.UTF_8);
		assertTrue(unpacked, unpacked.startsWith("比武大会说明"));
		// the word list was loaded from what was unpacked
		assertTrue("word list", host.waitUntil(() -> WordFilter.blockedWords != null && WordFilter.blockedWords.contains("外挂"), 5000));
		assertEquals(new HashSet<>(Arrays.asList(served.list())), new HashSet<>(server.state.sent()));

		// a second start of the lobby: the files are there, nothing is fetched again
		restartLobby();
		assertTrue("startup scene again", host.waitUntil(this::startupShown, 60000));
		assertEquals(served.list().length, server.state.sent().size());

		// a newer client version on the gateway: the update dialog
		server.version = 2;
		server.versionName = "2.0";
		byte[] apk = new byte[50000];
		new Random(2).nextBytes(apk);
		web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/client.apk", exchange -> {
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		web.start();
		server.downloadUrl = "http://127.0.0.1:" + web.getAddress().getPort() + "/client.apk";
		restartLobby();
		assertTrue("update dialog", host.waitUntil(() -> host.topDialog() instanceof AlertDialog, 30000));
		CharSequence message = shadowOf((AlertDialog) host.topDialog()).getMessage();
		assertTrue(message.toString(), message.toString().contains("发现版本: 2.0"));

		// "更新": the apk is fetched from this machine into the external storage, then installed
		host.button("positive");
		assertTrue("install intent, intents " + host.intents, host.waitUntil(() -> !host.intents.isEmpty(), 30000));
		Intent install = host.intents.get(0);
		assertEquals("application/vnd.android.package-archive", install.getType());
		File saved = new File(install.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "download/TheDifferentWorld.apk"), saved);
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	/** The title of this lobby's session is on top. */
	private boolean startupShown() {
		Object top = ScreenManager.getTop();
		return top instanceof StartupScene && ((StartupScene) top).connection == MainScene.session;
	}

	/** Starts the lobby again, as a new start of the program would. */
	private void restartLobby() {
		MainScene.introShown = false;
		ScreenManager.setRoot(new MainScene());
	}

	@After
	public void stop() {
		if (host != null) {
			host.stop();
		}
		if (server != null) {
			server.stop();
		}
		if (web != null) {
			web.stop(0);
		}
	}
}
