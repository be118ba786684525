package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import android.view.MotionEvent;

import app.chat.ChatMessage;
import app.minimap.TeamHud;
import app.npc.menu.DialogTask;
import app.npc.menu.NpcActionMenu;
import app.resources.ResourceHelper;
import battle2.BattleScene;
import game.ScreenManager;
import game.battle2.RoleSprite;
import game.battle2.SceneController;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Roles;
import stub.World;
import ui.button.ActionButton;
import ui.menu.PkButton;

/**
 * The PK (battle) mode: the map's PK button asks to confirm, and each yes sends -43; a role
 * below 男爵 is refused with the code's own tip, a 男爵 turns the mode on, then off again (213).
 * Another player's role on the map offers challenge and PK in its menu: PK on a role whose PK mode
 * is off is refused (-44, 212), a challenge (66) is taken and the duel against that role is fought
 * (-125, the battle) back to the map.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PkModeTest {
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

		// another player the stand-in keeps, beside where roles come in: its menu offers challenge and PK
		World.Hero other = server.answers.social.folk.get(0);
		String code = String.valueOf(other.code);
		assertTrue("player on the map", host.waitUntil(() -> SceneController.playersById.containsKey(code)
				&& other.role.name.equals(((RoleSprite) SceneController.playersById.get(code)).name), 10000));
		host.waitMs(500);
		// PK on a player whose PK mode is off is refused (-44, 212: the code's own line in the chat)
		NpcActionMenu pk = entry(other, NpcActionMenu.NpcBondFunction.class);
		host.tap(pk.frame.getMiddleX(), pk.frame.getMiddleY());
		assertTrue("refused", host.waitUntil(() -> new ArrayList<Object>(ResourceHelper.mixedHistory).stream()
				.anyMatch(m -> "对方PK功能未开启。".equals(((ChatMessage) m).tween)), 5000));
		assertEquals(1, host.screens().size());
		// the challenge: it is taken, and the duel is fought against that role
		NpcActionMenu challenge = entry(other, NpcActionMenu.NpcChallengeFunction.class);
		host.tap(challenge.frame.getMiddleX(), challenge.frame.getMiddleY());
		RoleSteps.waitTip(host, "已向对方发起挑战申请");
		assertTrue("duel", host.waitUntil(() -> !host.screens().isEmpty() && host.screens().get(0) instanceof app.battle.BattleScene, 10000));
		app.battle.BattleScene duel = (app.battle.BattleScene) host.screens().get(0);
		assertTrue("the other role fights", host.waitUntil(() -> duel.unitsByCode != null && duel.unitsByCode.containsKey(code), 10000));
		host.waitMs(1000);
		host.shot(File.createTempFile("j65-duel", ".png").getPath());
		assertTrue("battle on top", host.waitUntil(() -> host.screens().size() == 1, 10000));
		// fought on auto to its end; the result is tapped away and the map comes back
		host.tap(duel.menuButton.getMiddleX(), duel.menuButton.getMiddleY());
		for (int i = 0; i < 120 && !world(); i++) {
			if (duel.phase == 2) {
				host.tap(720, 480);
			}
			host.waitMs(1000);
		}
		assertTrue("map back after the duel", world());
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	/** Holds on the role until its function menu is up, and gives its entry of this function. */
	private NpcActionMenu entry(World.Hero other, Class<?> function) {
		RoleSprite r = (RoleSprite) SceneController.playersById.get(String.valueOf(other.code));
		int x = r.pixelX + 24, y = r.pixelY + 48;
		host.touch(MotionEvent.ACTION_DOWN, x, y);
		host.waitMs(700);
		host.touch(MotionEvent.ACTION_UP, x, y);
		assertTrue("function menu", host.waitUntil(() -> top() instanceof DialogTask, 10000));
		DialogTask menu = (DialogTask) top();
		host.waitMs(500);
		for (Object b : menu.items.buttons) {
			if (function.isInstance(((NpcActionMenu) b).function)) {
				return (NpcActionMenu) b;
			}
		}
		throw new AssertionError("no " + function.getSimpleName());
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

	private boolean world() {
		List<Object> s = host.screens();
		return s.size() == 1 && s.get(0) instanceof BattleScene;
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
