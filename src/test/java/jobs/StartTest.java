package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.lobby.MainScene;
import game.GameCanvas;
import host.GameTestRunner;
import host.Host;
import ysj.main.GameActivity;

/** The start shows the splash, then the lobby; with no server listening, the lobby's connect attempt ends without a crash. */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	private Host host;

	@Test
	public void startShowsSplashThenLobby() throws Exception {
		// the gateway setting points at a port of this machine where nothing listens
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("ysj.gateway", "127.0.0.1:" + socket.getLocalPort());
		}
		host = new Host(System.out).start();
		assertTrue("lobby, scenes " + host.scenes, host.waitUntil(() -> host.scenes.contains(MainScene.class.getName()), 60000));
		int splash = host.scenes.indexOf("app.game2.SplashScene");
		assertTrue("splash, scenes " + host.scenes, splash >= 0);
		assertEquals(Arrays.asList("app.game2.SplashScene", "splash.SplashScreen", "app.lobby.MainScene"), host.scenes.subList(splash, host.scenes.size()));
		// the 1440-wide design space on the 1440x960 landscape display
		assertEquals(1440, GameCanvas.screenWidth);
		assertEquals(960, GameCanvas.screenHeight);

		File file = File.createTempFile("j1-lobby", ".png");
		host.shot(file.getPath());
		Bitmap shot = BitmapFactory.decodeFile(file.getPath());
		Set<Integer> colours = new HashSet<>();
		for (int y = 0; y < shot.getHeight(); y += 16) {
			for (int x = 0; x < shot.getWidth(); x += 16) {
				colours.add(shot.getPixel(x, y));
			}
		}
		assertTrue("colours in the shot: " + colours.size(), colours.size() > 2);

		// connection refused each time: the retries end in the can't-connect notice
		assertTrue("gave up", host.waitUntil(() -> MainScene.session != null && MainScene.session.gaveUp
				&& host.screens().get(host.screens().size() - 1).getClass().getName().endsWith("$ConnectFailScreen"), 30000));
		host.waitMs(1000);
		assertTrue("errors " + host.errors, host.errors.isEmpty());
		assertTrue(host.loop().isAlive());
		assertFalse(GameActivity.instance.isFinishing());
		assertNull(host.exitStatus);
	}

	@After
	public void stop() {
		if (host != null) {
			host.stop();
		}
	}
}
