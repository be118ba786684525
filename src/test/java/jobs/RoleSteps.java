package jobs;

import static org.junit.Assert.assertTrue;

import app.lobby.MainScene;
import app.ui.role.RoleCreateModule;
import game.role.create.RoleCard;
import host.Host;
import stub.GameServer;

/** Steps the role tests share: from the start, logged in, to the role list. */
final class RoleSteps {
	private RoleSteps() {
	}

	/** Makes the account (adult, real-name checked) the stand-in knows. */
	static void account(GameServer server, String name, String password) {
		server.answers.accounts.register(name, password);
		server.answers.realName.certify(name, "张三", AccountSteps.ADULT_ID);
	}

	/** Starts the program, logs in on the first server and waits for the role list with n roles. */
	static Host toRoleList(GameServer server, String name, String password, int n) {
		Host host = AccountSteps.toServerList(server);
		toRoleList(host, name, password, n);
		return host;
	}

	/** From the server list, logs in on the first server and waits for the role list with n roles. */
	static void toRoleList(Host host, String name, String password, int n) {
		AccountSteps.openLogin(host);
		host.text("txt_username", name);
		host.text("txt_password", password);
		host.click("denglu");
		waitList(host, n);
	}

	/** Waits until the role list is on screen, still and filled with n roles. */
	static RoleCreateModule waitList(Host host, int n) {
		assertTrue("role list with " + n + " roles", host.waitUntil(() -> {
			RoleCreateModule m = module(host);
			return m != null && m.state == 0 && !m.locked && m.carousel.roles != null && m.carousel.roles.length == n
					&& host.screens().size() == 1;
		}, 20000));
		host.waitMs(300);
		return module(host);
	}

	static RoleCreateModule module(Host host) {
		Object top = AccountSteps.top(host);
		if (!(top instanceof MainScene) || !(((MainScene) top).beginModule instanceof RoleCreateModule)) {
			return null;
		}
		return (RoleCreateModule) ((MainScene) top).beginModule;
	}

	/** The card showing place i of the list (0 the left one). */
	static RoleCard card(Host host, int i) {
		return (RoleCard) module(host).carousel.cards.elementAt(i);
	}

	/** Waits until a tip (game/effect2/TipManager) with this text is queued or showing. */
	static void waitTip(Host host, String text) {
		assertTrue("tip " + text, host.waitUntil(() -> {
			game.effect2.TipManager.TipQueue q = game.effect2.TipManager.instance == null ? null
					: game.effect2.TipManager.instance.overlay;
			if (q == null) {
				return false;
			}
			java.util.List<game.effect2.FloatingText> tips = new java.util.ArrayList<>(q.pending);
			tips.addAll(q.active);
			for (game.effect2.FloatingText t : tips) {
				if (text.equals(t.textLabel.text)) {
					return true;
				}
			}
			return false;
		}, 10000));
	}

	/** Types into the input of the alert dialog on top (ui/input/InputDialog, whose field has no id) and confirms. */
	static void typeInDialog(Host host, String text) {
		assertTrue("input dialog", host.waitUntil(() -> host.topDialog() instanceof android.app.AlertDialog
				&& editText(host.topDialog().getWindow().getDecorView()) != null, 10000));
		editText(host.topDialog().getWindow().getDecorView()).setText(text);
		host.button("positive");
	}

	private static android.widget.EditText editText(android.view.View v) {
		if (v instanceof android.widget.EditText) {
			return (android.widget.EditText) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				android.widget.EditText e = editText(g.getChildAt(i));
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}

	static void tap(Host host, ui.frame.Widget w) {
		host.tap(w.getMiddleX(), w.getMiddleY());
	}

	/** Taps the button b (0 the left) under a card. */
	static void tapButton(Host host, RoleCard card, int b) {
		ui.button.ActionButton button = (ui.button.ActionButton) card.buttons.elementAt(b);
		host.tap(button.getMiddleX(), button.getMiddleY());
	}
}
