package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;

import app.lobby.MainScene;
import app.lobby.StartupScene;
import app.screen.AgeNoticeScreen;
import app.server.list.ServerListModule;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;

/**
 * The title asks the gateway for the server list (11) and waits for it; a tap then starts, the
 * title goes and the server list module slides in. The lobby's start button opens the age notice,
 * one line for each line of age_appropriate.dat and the help image; its close button closes it.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TitleTest {
	private GameServer server;
	private Host host;

	@Test
	public void tapStartsThenAgeNotice() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		System.setProperty("ysj.gateway", "127.0.0.1:" + server.gatewayPort());
		host = new Host(System.out).start();
		assertTrue("title, scenes " + host.scenes, host.waitUntil(() -> top() instanceof StartupScene && MainScene.session.room.loaded, 60000));
		StartupScene title = (StartupScene) top();
		// taps count once the splash picture over the title has faded out
		assertTrue(host.waitUntil(() -> title.popup == null || title.popup.alpha <= 0, 10000));
		// 1440x960 is a low resolution layout: the status bar's dark frame spans the bottom edge
		Bitmap shot = host.screen();
		assertTrue("status frame on the right", (shot.getPixel(1400, 955) & 0xff) < 40);

		host.tap(720, 600);
		MainScene lobby = (MainScene) host.screens().get(0);
		assertTrue("server list module", host.waitUntil(() -> lobby.beginModule instanceof ServerListModule && !MainScene.paused, 15000));
		assertFalse(host.screens().contains(title));
		assertEquals(1, host.screens().size());

		host.tap(1300, 900);
		assertTrue("age notice", host.waitUntil(() -> top() instanceof AgeNoticeScreen, 5000));
		int lines = Files.readAllLines(new File("src/main/assets/res/source/age_appropriate.dat").toPath()).size();
		AgeNoticeScreen notice = (AgeNoticeScreen) top();
		assertEquals(lines + 1, notice.menu.noticeList.childCount());
		host.waitMs(300);
		host.tap(notice.menu.closeButton.getMiddleX(), notice.menu.closeButton.getMiddleY());
		assertTrue("age notice closed", host.waitUntil(() -> host.screens().size() == 1, 3000));
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	private Object top() {
		return host.screens().isEmpty() ? null : host.screens().get(host.screens().size() - 1);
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
