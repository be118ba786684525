package jobs;

import static org.junit.Assert.assertTrue;

import java.util.List;

import battle2.BattleScene;
import game.ScreenManager;
import game.newhand.NewHandTutorial;
import host.Host;
import stub.GameServer;
import stub.Roles;
import ui.frame.Widget;

/** Steps the world's tests share: an account with one role, and from the start into the world. */
final class WorldSteps {
	private WorldSteps() {
	}

	/** Makes the account (password "secret1", real-name checked) with one role on the first server. */
	static Roles.Role role(GameServer server, String account, String roleName) {
		RoleSteps.account(server, account, "secret1");
		return server.answers.roles.add(account, Roles.HERE, roleName);
	}

	/** Starts the program, logs in, starts the account's only role and waits for the world on screen. */
	static Host enter(GameServer server, String account) {
		Host host = RoleSteps.toRoleList(server, account, "secret1", 1);
		RoleSteps.tapButton(host, RoleSteps.card(host, 0), 0);
		arrive(host);
		return host;
	}

	/**
	 * Waits for the world on screen; a new role's first entry offers the newbie tutorial, which is
	 * skipped here (NewHandTest takes it).
	 */
	static void arrive(Host host) {
		// the cover goes and the tutorial offer is pushed in one update; the next attaches the offer
		assertTrue("world, screens " + host.screens(), host.waitUntil(() -> {
			synchronized (ScreenManager.lock) {
				return !host.screens().isEmpty() && host.screens().get(0) instanceof BattleScene
						&& ((BattleScene) host.screens().get(0)).stage == null && ScreenManager.attaching.isEmpty();
			}
		}, 20000));
		host.waitMs(500);
		skipTutorial(host);
		assertTrue("world, screens " + host.screens(), host.waitUntil(() -> host.screens().size() == 1, 5000));
		host.waitMs(300);
	}

	/** Skips the newbie tutorial offer of a new role's first entry, when it is on top. */
	static void skipTutorial(Host host) {
		List<Object> s = host.screens();
		if (s.get(s.size() - 1) instanceof NewHandTutorial) {
			Widget skip = (Widget) ((NewHandTutorial) s.get(s.size() - 1)).dialog.itemList.buttons.elementAt(0);
			host.tap(skip.getMiddleX(), skip.getMiddleY());
		}
	}
}
