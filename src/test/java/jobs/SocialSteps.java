package jobs;

import static org.junit.Assert.assertTrue;

import Object.ShowConnect;
import app.battle.ui2.ObjectMenu;
import app.chat.ChatScreen;
import app.minimap.TeamHud;
import app.screen.InputScene;
import battle2.BattleScene;
import host.Host;
import stub.GameServer;
import stub.MapObjects;
import ui.frame.Widget;

/** Steps the social tests share. */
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

	/** The rift on the plain (map object 303), where a guild's station stands. */
	static MapObjects.Thing rift(GameServer server) {
		for (MapObjects.Thing t : server.answers.mapObjects.things) {
			if (t.id == 303) {
				return t;
			}
		}
		throw new AssertionError("no rift");
	}

	/** Taps the object when the hero stands still, and waits for its menu of so many slots. */
	static void menuOf(Host host, MapObjects.Thing t, int slots) {
		assertTrue("still", host.waitUntil(() -> BattleScene.gameData.isStopped() && host.screens().size() == 1, 10000));
		String key = String.valueOf(t.id);
		assertTrue("object on the map", host.waitUntil(() -> world(host).map.connects.containsKey(key)
				&& ((ShowConnect) world(host).map.connects.get(key)).getType() == 8, 10000));
		host.waitMs(500);
		host.tap(world(host).cellX(t.col) + 24, world(host).cellY(t.row) + 24);
		assertTrue("menu of " + t.id, host.waitUntil(() -> top(host) instanceof ObjectMenu
				&& ((ObjectMenu) top(host)).list.count() == slots, 15000));
		host.waitMs(300);
	}

	private static BattleScene world(Host host) {
		return (BattleScene) host.screens().get(0);
	}
}
