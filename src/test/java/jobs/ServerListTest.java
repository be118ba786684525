/*
 * Starts the client from its title screen against a GameServer to which one extra server has been
 * added, then works through the lobby's server list. Rows are read with row() from the list module
 * and compared with the server state one by one. A tap on a closed row must open nothing. A tap on
 * the added row must show the warning and then, on confirm, the login dialog with the lobby's host
 * and channel set.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.lobby.MainScene;
import app.lobby.StartupScene;
import app.res.ViewIds;
import app.server.list.ServerListModule;
import app.sprite2.WarningScreen;
import app.ui.serverlist.ServerItem;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.State;

/**
 * The server list shows the stand-in's servers; a closed one can't be picked; the one the code
 * gives the healthy-play warning to ("金银岛") shows it, and its confirm button opens the login dialog.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerListTest {
	private GameServer server;
	private Host host;

	@Test
	public void pickServerThenWarningThenLogin() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		// The server's state list is changed under its own lock.
		synchronized (server.state) {
			server.state.servers.add(new State.Server(3, "金银岛", 1, true, server.host, server.gamePort(), 100));
		}
		// Set before the Host starts, pointing the client at this server's gateway port.
		System.setProperty("ysj.gateway", "127.0.0.1:" + server.gatewayPort());
		host = new Host(System.out).start();
		// The title counts as ready once the room is loaded and any popup is gone or faded to
		// alpha 0.
		assertTrue("title", host.waitUntil(() -> top() instanceof StartupScene && MainScene.session.room.loaded
				&& (((StartupScene) top()).popup == null || ((StartupScene) top()).popup.alpha <= 0), 60000));
		host.tap(720, 600);
		MainScene lobby = (MainScene) host.screens().get(0);
		// Counted after the add, so row servers - 1 is the added server.
		int servers = server.state.servers.size();
		assertTrue("server rows", host.waitUntil(() -> lobby.beginModule instanceof ServerListModule && !MainScene.paused
				&& "金银岛".equals(row(lobby, servers - 1).serverName), 20000));
		host.waitMs(500);
		for (int i = 0; i < servers; i++) {
			State.Server s = server.state.servers.get(i);
			assertEquals(s.name, row(lobby, i).serverName);
			assertEquals(s.open, row(lobby, i).open);
			assertEquals(s.open ? "正常" : "关闭", row(lobby, i).closeText);
		}

		// a closed server: nothing happens
		ServerItem closed = row(lobby, 1);
		assertFalse(closed.open);
		host.tap(closed.getMiddleX(), closed.getMiddleY());
		host.waitMs(300);
		// Still one screen and no dialog: the tap opened nothing.
		assertEquals(1, host.screens().size());
		assertNull(host.topDialog());

		// 金银岛: the healthy-play warning, then the login dialog
		ServerItem island = row(lobby, servers - 1);
		host.tap(island.getMiddleX(), island.getMiddleY());
		assertTrue("warning", host.waitUntil(() -> top() instanceof WarningScreen, 5000));
		host.waitMs(300);
		WarningScreen warning = (WarningScreen) top();
		assertNotNull(warning.exitButton);
		host.tap(warning.confirmButton.getMiddleX(), warning.confirmButton.getMiddleY());
		assertTrue("login dialog", host.waitUntil(() -> host.topDialog() != null
				&& host.topDialog().findViewById(ViewIds.txt_username) != null, 5000));
		assertFalse(host.screens().contains(warning));
		// The lobby keeps the server's name as its host and the game port, as text, as its
		// channel.
		assertEquals("金银岛", MainScene.serverHost);
		assertEquals(String.valueOf(server.gamePort()), MainScene.channelName);
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	private Object top() {
		return host.screens().isEmpty() ? null : host.screens().get(host.screens().size() - 1);
	}

	private static ServerItem row(MainScene lobby, int i) {
		return (ServerItem) ((ServerListModule) lobby.beginModule).serverList.itemList.getChild(i);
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
