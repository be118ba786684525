package jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import app.account.LoginDialog;
import app.game.NetHandlerRegistry;
import app.lobby.MainScene;
import app.lobby.StartupScene;
import app.res.ViewIds;
import app.server.list.ServerListModule;
import app.ui.serverlist.ServerItem;
import host.Host;
import stub.GameServer;

/** Steps the account tests share: from the start to the login dialog, and the toasts. */
final class AccountSteps {
	/** An adult's id number of the right form (born 1980-01-01), for the stand-in's real-name record. */
	static final String ADULT_ID = "110105198001010016";

	private AccountSteps() {
	}

	/** Starts the program against the stand-in and goes from the title to the server list. */
	static Host toServerList(GameServer server) {
		System.setProperty("ysj.gateway", "127.0.0.1:" + server.gatewayPort());
		Host host = new Host(System.out).start();
		toServerList(host);
		return host;
	}

	/** From the title (at the start, or the lobby after a reset) to the server list. */
	static void toServerList(Host host) {
		assertTrue("title", host.waitUntil(() -> top(host) instanceof StartupScene && MainScene.session.room.loaded
				&& (((StartupScene) top(host)).popup == null || ((StartupScene) top(host)).popup.alpha <= 0), 60000));
		host.tap(720, 600);
		assertTrue("server list", host.waitUntil(() -> top(host) instanceof MainScene
				&& ((MainScene) top(host)).beginModule instanceof ServerListModule && !MainScene.paused
				&& ((ServerListModule) ((MainScene) top(host)).beginModule).serverList.itemList.childCount() > 0
				&& row(host, 0).open, 20000));
		host.waitMs(500);
	}

	/** Taps the first server of the list (一区, no warning) and waits for the login dialog on top. */
	static LoginDialog openLogin(Host host) {
		ServerItem first = row(host, 0);
		assertTrue("no dialog over the list", host.waitUntil(() -> host.topDialog() == null, 10000));
		host.tap(first.getMiddleX(), first.getMiddleY());
		waitDialog(host, ViewIds.txt_username);
		return (LoginDialog) ReflectionHelpers.getField(NetHandlerRegistry.inputHandler.eventConnect, "this$0");
	}

	/** Waits until the dialog on top is the one with this view (a progress dialog over it has gone). */
	static Dialog waitDialog(Host host, int viewId) {
		assertTrue("dialog with view " + viewId, host.waitUntil(() -> host.topDialog() != null
				&& host.topDialog().findViewById(viewId) != null, 10000));
		return host.topDialog();
	}

	/** Waits for a toast with this text among those shown after the first `from`. */
	static void waitToast(Host host, int from, String text) {
		assertTrue("toast " + text + ", shown: " + toasts(host), host.waitUntil(() -> {
			List<String> t = toasts(host);
			return t.subList(Math.min(from, t.size()), t.size()).contains(text);
		}, 10000));
	}

	static List<String> toasts(Host host) {
		List<String> texts = new ArrayList<>();
		for (Toast t : shadowOf(host.app()).getShownToasts()) {
			texts.add(String.valueOf((Object) ReflectionHelpers.getField(Shadow.extract(t), "text")));
		}
		return texts;
	}

	static Object top(Host host) {
		List<Object> s = host.screens();
		return s.isEmpty() ? null : s.get(s.size() - 1);
	}

	private static ServerItem row(Host host, int i) {
		MainScene lobby = (MainScene) host.screens().get(0);
		return (ServerItem) ((ServerListModule) lobby.beginModule).serverList.itemList.getChild(i);
	}
}
