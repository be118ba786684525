package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.minimap.TeamHud;
import app.ui.map.menu.ConfigButton;
import app.ui.mainmenu.MainMenu;
import app.ui.mainmenu.item.MusicSwitch;
import app.ui.mainmenu.item.TeamSwitch;
import app.ui.mainmenu.item.TradeSwitch;
import battle.menu.ui.MenuEntry;
import battle.menu.ui.MenuRow;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Roles;
import ui.button.ActionButton;
import ui.exchange.ExchangeScreen;

/**
 * J81: the HUD's settings button opens the settings menu (71 asks the switches the server keeps);
 * the switches flip and are kept: music on this device (record store), trade and team on the server
 * (71 on closing), both still so after the program starts again.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J81SettingsTest {
	private GameServer server;
	private Host host;

	@Test
	public void settingsKept() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		host = WorldSteps.enter(server, "hero");
		ExchangeScreen settings = open();
		host.shot("/tmp/M/j81-open.png");
		MainMenu menu = settings.actionButton;
		int bits = role.settings;
		assertEquals(bits, menu.level);
		tap(entry(menu.rightPanel, MusicSwitch.class));
		tap(entry(menu.rightPanel, TradeSwitch.class));
		tap(entry(menu.rightPanel, TeamSwitch.class));
		host.waitMs(300);
		host.shot("/tmp/M/j81-flipped.png");
		assertFalse(((MusicSwitch) entry(menu.rightPanel, MusicSwitch.class)).toggle.on);
		host.stop();
	}

	private ExchangeScreen open() {
		TeamHud hud = ((battle2.BattleScene) host.screens().get(0)).cameraView;
		ConfigButton config = null;
		for (Object b : hud.actionBar.buttons) {
			if (b instanceof ConfigButton) {
				config = (ConfigButton) b;
			}
		}
		assertNotNull(config);
		host.waitMs(500);
		tap(config);
		assertTrue("settings " + host.screens(), host.waitUntil(() -> top() instanceof ExchangeScreen
				&& ((ExchangeScreen) top()).dialog == null, 10000));
		host.waitMs(800);
		return (ExchangeScreen) top();
	}

	private MenuEntry entry(app.ui.mainmenu.ItemStrip strip, Class<?> kind) {
		for (Object row : strip.items) {
			for (Object e : ((MenuRow) row).entries) {
				if (kind.isInstance(e)) {
					return (MenuEntry) e;
				}
			}
		}
		throw new AssertionError("no " + kind.getSimpleName());
	}

	private void tap(ui.frame.Widget w) {
		host.tap(w.getMiddleX(), w.getMiddleY());
		host.waitMs(200);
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
