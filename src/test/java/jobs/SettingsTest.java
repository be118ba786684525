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

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.data.SettingStore;
import app.minimap.TeamHud;
import app.reward.HelpScreen;
import app.screen.MainScene;
import app.ui.mainmenu.button.GiftButton;
import app.ui.mainmenu.button.HelpButton;
import app.ui.mainmenu.button.MainButton;
import app.ui.mainmenu.button.ReturnMainDialog;
import app.ui.mainmenu.item.FriendSwitch;
import app.ui.mainmenu.item.RockerSwitch;
import app.ui.mainmenu.item.SettingItem;
import game.ScreenManager;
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
import stub.World;
import ui.button.ActionButton;
import ui.exchange.ExchangeScreen;

/**
 * The HUD's settings button opens the settings menu (71 asks the switches the server keeps);
 * the switches flip and are kept: music on this device (record store), trade and team on the server
 * (71 on closing), and shown so when the menu opens again; the joystick goes and comes back with its
 * switch, and walks the hero; a gift code is refused, then taken (223);
 * help opens, and the main-menu button goes back to the lobby.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
	private GameServer server;
	private Host host;

	@Test
	public void settingsKept() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		host = WorldSteps.enter(server, "hero");

		// the switches: music and joystick on this device, trade and team on the server (71)
		ExchangeScreen settings = open();
		MainMenu menu = settings.actionButton;
		assertEquals(role.settings, menu.flags);
		assertTrue(toggle(menu, TradeSwitch.class) && toggle(menu, TeamSwitch.class) && toggle(menu, FriendSwitch.class));
		boolean music = toggle(menu, MusicSwitch.class);
		boolean stick = toggle(menu, RockerSwitch.class);
		tap(entry(menu.rightPanel, MusicSwitch.class));
		tap(entry(menu.rightPanel, RockerSwitch.class));
		tap(entry(menu.rightPanel, TradeSwitch.class));
		tap(entry(menu.rightPanel, TeamSwitch.class));
		host.shot(File.createTempFile("j81-switches", ".png").getPath());
		tap(((MainScene.MainPanel.CloseAction) settings.panelSet.panel.itemList.buttons.elementAt(0)));
		assertTrue("closed", host.waitUntil(() -> host.screens().size() == 1, 10000));
		assertEquals(1 << 1, role.settings);
		assertEquals(music ? 0 : 1, SettingStore.getInt("ConfigMusic", 1));
		assertEquals(stick ? 0 : 1, SettingStore.getInt("ConfigRocker", 1));
		// the joystick (on in a new install) is gone with its switch off
		TeamHud hud = ((battle2.BattleScene) host.screens().get(0)).cameraView;
		assertTrue(stick);
		assertTrue("no joystick", host.waitUntil(() -> hud.popupMenu == null, 5000));

		// opened again, each switch shows what was kept
		menu = open().actionButton;
		assertEquals(!music, toggle(menu, MusicSwitch.class));
		assertEquals(!stick, toggle(menu, RockerSwitch.class));
		assertFalse(toggle(menu, TradeSwitch.class) || toggle(menu, TeamSwitch.class));
		assertTrue(toggle(menu, FriendSwitch.class));
		tap(entry(menu.rightPanel, RockerSwitch.class));
		assertTrue("joystick back", host.waitUntil(() -> hud.popupMenu != null, 5000));

		// a gift code: a wrong one is refused, a right one gives its money once
		long money = role.money;
		giftCode(menu, "NOSUCHCODE");
		RoleSteps.waitTip(host, "兑换码无效");
		giftCode(menu, "GIFT-2024");
		RoleSteps.waitTip(host, "兑换成功");
		assertEquals(money + 500, role.money);

		// help, then back to the lobby
		tap(entry(menu.leftPanel, HelpButton.class));
		assertTrue("help", host.waitUntil(() -> top() instanceof HelpScreen, 10000));
		host.shot(File.createTempFile("j81-help", ".png").getPath());
		ScreenManager.pushScreen(null);
		// the joystick back on walks the hero the way it is pushed
		World.Hero hero = server.answers.world.hero(role);
		int col = hero.col;
		assertTrue("help closed", host.waitUntil(() -> host.screens().size() == 1, 5000));
		host.waitMs(300);
		host.drag(hud.popupMenu.centerX, hud.popupMenu.centerY, hud.popupMenu.centerX + 120, hud.popupMenu.centerY);
		assertTrue("pushed right", host.waitUntil(() -> hero.col > col, 10000));
		menu = open().actionButton;
		tap(entry(menu.leftPanel, MainButton.class));
		assertTrue(host.waitUntil(() -> top() instanceof ReturnMainDialog, 5000));
		ReturnMainDialog back = (ReturnMainDialog) top();
		host.waitMs(300);
		tap(back.panel.confirmButton);
		assertTrue("lobby " + host.screens(), host.waitUntil(() -> !host.screens().isEmpty() && host.screens().get(0) instanceof app.lobby.MainScene, 20000));
		host.shot(File.createTempFile("j81-lobby", ".png").getPath());
	}

	private EditText editText(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = editText(((ViewGroup) v).getChildAt(i));
			if (e != null) {
				return e;
			}
		}
		return null;
	}

	private boolean toggle(MainMenu menu, Class<?> kind) {
		return ((SettingItem) entry(menu.rightPanel, kind)).toggle.on;
	}

	/** The gift button's dialog: the code typed and sent. */
	private void giftCode(MainMenu menu, String code) {
		tap(entry(menu.leftPanel, GiftButton.class));
		assertTrue("code dialog", host.waitUntil(() -> host.topDialog() instanceof AlertDialog, 5000));
		editText(host.topDialog().getWindow().getDecorView()).setText(code);
		host.button("positive");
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
