package jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.minimap.TeamHud;
import battle2.BattleScene;
import game.ScreenManager;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Roles;
import ui.button.ActionButton;
import ui.menu.PkButton;

/**
 * J65, the PK (battle) mode: the map's PK button asks to confirm, and each yes sends -43; a role
 * below 男爵 is refused with the code's own tip, a 男爵 turns the mode on, then off again (213).
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J65PkModeTest {
	private GameServer server;
	private Host host;

	@Test
	public void pkModeOnAndOff() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		host = WorldSteps.enter(server, "hero");

		// a commoner: refused
		confirmPk();
		RoleSteps.waitTip(host, "男爵以下爵位无法开启对战模式");
		assertFalse(role.pkMode || BattleScene.gameData.robbed);

		role.knighthood = "男爵";
		confirmPk();
		RoleSteps.waitTip(host, "¤ff0000开启对战模式");
		assertTrue("mode on", host.waitUntil(() -> BattleScene.gameData.robbed, 5000));
		assertTrue(role.pkMode);
		host.shot(File.createTempFile("j65-pk", ".png").getPath());

		confirmPk();
		RoleSteps.waitTip(host, "¤ffffff关闭对战模式");
		assertTrue("mode off", host.waitUntil(() -> !BattleScene.gameData.robbed, 5000));
		assertFalse(role.pkMode);
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	/** Taps the PK button on the map's bottom bar, then yes in its dialog. */
	private void confirmPk() {
		ActionButton pk = null;
		for (Object b : TeamHud.sharedBadge.scrollbar.buttons) {
			if (b instanceof PkButton) {
				pk = (ActionButton) b;
			}
		}
		host.tap(pk.getMiddleX(), pk.getMiddleY());
		assertTrue("dialog", host.waitUntil(() -> top() instanceof PkButton.PkConfirmDialog, 5000));
		host.waitMs(300);
		ActionButton yes = ((PkButton.PkConfirmDialog) top()).panel.confirmButton;
		host.tap(yes.getMiddleX(), yes.getMiddleY());
		assertTrue("dialog closed", host.waitUntil(() -> !(top() instanceof PkButton.PkConfirmDialog), 5000));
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
