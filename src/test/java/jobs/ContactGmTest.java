/*
 * Drives the client through the settings menu to the GM dialog three times and checks what the
 * stub server's mail holds after each send. Each write call opens settings through open, finds the
 * GM entry with entry, fills the dialog's fields gathered by editTexts, presses the positive
 * button and waits until only the world screen is left, so the next call starts from the map
 * again. The server and host fields are shared across the steps and shut down in stop.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.minimap.TeamHud;
import app.ui.mainmenu.MainMenu;
import app.ui.mainmenu.button.GmButton;
import app.ui.map.menu.ConfigButton;
import battle.menu.ui.MenuEntry;
import battle.menu.ui.MenuRow;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Mail;
import ui.exchange.ExchangeScreen;

/**
 * The settings menu's GM button opens the contact-GM dialog; a subject and text go to the GM
 * (-122 to "Master", 134) and the code's toast tells it was sent, twice; an empty text is not sent.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactGmTest {
	private GameServer server;
	private Host host;

	@Test
	public void writeToTheGm() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		WorldSteps.role(server, "hero", "勇者");
		host = WorldSteps.enter(server, "hero");
		Mail mail = server.answers.mail;

		write("卡住了", "我在妖精平原走不动了。");
		AccountSteps.waitToast(host, 0, "发送成功！");
		assertEquals(1, mail.gm.size());
		assertEquals("卡住了", mail.gm.get(0).subject);
		assertEquals("勇者", mail.gm.get(0).sender);
		// no subject: the code sends 无主题
		write("", "谢谢，已经好了。");
		assertTrue("second", host.waitUntil(() -> mail.gm.size() == 2, 5000));
		assertEquals("无主题", mail.gm.get(1).subject);
		// no text: nothing goes out
		write("空的", "");
		// With nothing sent there is no event to wait for, so a fixed pause precedes the check
		// that the count is still 2.
		host.waitMs(1000);
		assertEquals(2, mail.gm.size());
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	private void write(String subject, String text) throws Exception {
		ExchangeScreen settings = open();
		MainMenu menu = settings.actionButton;
		tap(entry(menu.leftPanel, GmButton.class));
		assertTrue("gm dialog", host.waitUntil(() -> host.topDialog() instanceof AlertDialog, 5000));
		// Fields are taken in depth-first layout order: the first is filled as the subject and the
		// second as the text, so the assertion of exactly two guards that mapping.
		List<EditText> fields = new ArrayList<>();
		editTexts(host.topDialog().getWindow().getDecorView(), fields);
		assertEquals(2, fields.size());
		fields.get(0).setText(subject);
		fields.get(1).setText(text);
		host.shot("/tmp/J/j57.png");
		host.button("positive");
		host.waitMs(500);
		game.ScreenManager.pushScreen(null);
		assertTrue("closed", host.waitUntil(() -> host.screens().size() == 1, 10000));
	}

	/**
	 * Adds v if it is an EditText, then recurses into children only while v is a ViewGroup; for
	 * any other view the loop condition fails at once.
	 */
	private static void editTexts(View v, List<EditText> found) {
		if (v instanceof EditText) {
			found.add((EditText) v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			editTexts(((ViewGroup) v).getChildAt(i), found);
		}
	}

	/**
	 * The loop keeps the last ConfigButton on the action bar; settings counts as open only once it
	 * is on top with no dialog of its own, and the pauses let the HUD and menu settle.
	 */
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
		assertTrue("settings " + host.screens(), host.waitUntil(() -> SocialSteps.top(host) instanceof ExchangeScreen
				&& ((ExchangeScreen) SocialSteps.top(host)).dialog == null, 10000));
		host.waitMs(800);
		return (ExchangeScreen) SocialSteps.top(host);
	}

	/**
	 * Returns the first entry of the given class, row by row; none fails the test.
	 */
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

	/**
	 * Each is null-checked so cleanup still runs when setup failed part way.
	 */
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
