package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import android.view.MotionEvent;

import app.npc.menu.DialogTask;
import app.npc.menu.NpcActionMenu;
import game.battle2.RoleSprite;
import game.battle2.SceneController;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Roles;
import stub.World;

/**
 * Other players stand on the map (22, -66 -> 190); a hold on one offers its functions (28),
 * and the team function joins its team (80): the team shows on the HUD; a full team gets the code's own
 * refusal; dragging one's card off the team panel leaves the team (81),
 * and a second player's team can be joined then.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeamTest {
	private GameServer server;
	private Host host;

	@Test
	public void teamWithOtherPlayers() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		// no monsters on the way: walking up to the players does not start a battle
		server.answers.battle.encounterSteps = Integer.MAX_VALUE;
		host = WorldSteps.enter(server, "hero");
		World.Hero hero = server.answers.world.hero(role);
		World.Hero rain = server.answers.social.folk.get(0);
		World.Hero stone = server.answers.social.folk.get(1);
		// two other players already form a full team
		server.answers.teams.most = 2;
		assertEquals(0, server.answers.teams.join(server.answers.social.folk.get(2), stone));
		assertTrue("players on the map", host.waitUntil(() -> sprite(rain) != null && rain.role.name.equals(sprite(rain).name)
				&& sprite(stone) != null, 5000));
		host.waitMs(500);

		// their team is full: the code's own notice
		team(stone);
		RoleSteps.waitTip(host, "队伍已满！");
		assertNull(battle2.BattleScene.gameData.squad);

		team(rain);
		assertTrue("in a team", host.waitUntil(() -> battle2.BattleScene.gameData.squad != null, 5000));
		assertEquals(2, battle2.BattleScene.gameData.squad.size());
		assertEquals(2, server.answers.teams.members(hero).size());
		host.waitMs(500);
		host.shot("/tmp/J/j58-team.png");

		// leave: drag one's own card off the team panel and confirm
		app.minimap.TeamPanel panel = battle2.BattleScene.gameData.uiLayer.teamPanel;
		ui.frame.Widget card = panel.headFrame;
		host.drag(card.getMiddleX(), card.getMiddleY(), card.getMiddleX(), panel.getBottom() + 200);
		assertTrue("quit dialog", host.waitUntil(() -> top() instanceof app.minimap.TeamPanel.QuitConfirm, 5000));
		SocialSteps.tap(host, ((app.screen.PanelScreen) top()).panel.confirmButton);
		assertTrue("left", host.waitUntil(() -> server.answers.teams.members(hero).isEmpty()
				&& battle2.BattleScene.gameData.squad == null, 5000));

		// out of the team the hero still walks a way of its own (2 s and more): wait until it stands
		assertTrue("standing", host.waitUntil(() -> battle2.BattleScene.gameData.isStopped()
				&& ((battle2.BattleScene) host.screens().get(0)).mapLogic.autoMove.route == null, 10000));
		// room for one more: the second team takes the hero
		server.answers.teams.most = 3;
		team(stone);
		assertTrue("second team", host.waitUntil(() -> battle2.BattleScene.gameData.squad != null
				&& server.answers.teams.members(hero).size() == 3, 5000));
		assertNull(errorsOrNull());
	}

	private Object errorsOrNull() {
		return host.errors.isEmpty() ? null : host.errors;
	}

	private void team(World.Hero other) throws Exception {
		// a hold the loop sees too briefly (a loaded machine) is no hold: hold again
		boolean menuShown = false;
		for (int tries = 0; tries < 3 && !menuShown; tries++) {
			hold(sprite(other));
			menuShown = host.waitUntil(() -> top() instanceof DialogTask, 8000);
		}
		assertTrue("function menu", menuShown);
		DialogTask menu = (DialogTask) top();
		assertEquals(6, menu.items.count());
		host.waitMs(300);
		host.shot("/tmp/J/j58-menu.png");
		tapTeam(menu);
	}

	private void tapTeam(DialogTask menu) {
		for (Object o : menu.items.buttons) {
			NpcActionMenu item = (NpcActionMenu) o;
			if (item.function instanceof NpcActionMenu.NpcTeamFunction) {
				host.tap(item.frame.getMiddleX(), item.frame.getMiddleY());
				host.waitMs(300);
				return;
			}
		}
		throw new AssertionError("no team function");
	}

	private static RoleSprite sprite(World.Hero h) {
		return (RoleSprite) SceneController.playersById.get(String.valueOf(h.code));
	}

	/** A hold on a role (longer than a tap) acts on it. */
	private void hold(RoleSprite role) {
		int x = role.pixelX + 24, y = role.pixelY + 48;
		host.touch(MotionEvent.ACTION_DOWN, x, y);
		host.waitMs(700);
		host.touch(MotionEvent.ACTION_UP, x, y);
	}

	private Object top() {
		return SocialSteps.top(host);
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
