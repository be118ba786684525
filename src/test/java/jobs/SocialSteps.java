package jobs;

import static org.junit.Assert.assertTrue;

import app.chat.ChatScreen;
import app.minimap.TeamHud;
import app.screen.InputScene;
import host.Host;
import ui.frame.Widget;

/** Steps the social tests (J53 to J61) share. */
final class SocialSteps {
	private SocialSteps() {
	}

	static Object top(Host host) {
		java.util.List<Object> s = host.screens();
		return s.isEmpty() ? null : s.get(s.size() - 1);
	}

	static void tap(Host host, Widget w) {
		host.tap(w.getMiddleX(), w.getMiddleY());
		host.waitMs(300);
	}

	/** The chat button under the HUD's chat window opens the chat screen. */
	static ChatScreen openChat(Host host) {
		ui.menu.ChatButton button = (ui.menu.ChatButton) TeamHud.sharedBadge.scrollbar.buttons.elementAt(0);
		tap(host, button);
		assertTrue("chat screen", host.waitUntil(() -> top(host) instanceof InputScene && ((InputScene) top(host)).panel != null, 5000));
		host.waitMs(500);
		return ((InputScene) top(host)).panel;
	}

	/** Types a line into the chat screen's input (the bottom input bar) and sends it. */
	static void say(Host host, ChatScreen chat, String text) {
		tap(host, chat.inputField);
		assertTrue("input bar", host.waitUntil(() -> host.top().findViewById(app.res.ViewIds.normal_input_edittext) != null, 5000));
		host.text("normal_input_edittext", text);
		host.click("normal_input_button");
		host.waitMs(300);
		tap(host, (Widget) chat.actionBar.buttons.elementAt(0));
	}
}
