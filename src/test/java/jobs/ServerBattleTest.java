/*
 * Walks the cross-server team contest from the top menu against a GameServer and Host held in
 * fields and stopped in stop(). The role gets level 30 and one level-12 mercenary, so matching has
 * a member to place. The test then steps from the contest screen to the match screen, the team
 * builder, and a new match screen listing the built team. Each step is checked against the
 * client's fields and the server's answers.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.serverbattle.ServerBattleScreen;
import app.topmenu.ServerBattleButton;
import game.team.BattleScreen;
import game.team.TeamData;
import game.team.TeamScene;
import game.team.WarScreen;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Roles;
import ui.frame.Widget;

/**
 * The top menu's cross-server battle opens the team contest's ranking with the prizes per rank
 * (-70 9, 6, 11); its match (-70 9, no team yet) builds a team of the role's mercenaries (-105, then
 * -70 2) and shows it, with
 * its server, in the ranked list (-70 6); challenging one's own team is refused (-70 4); its
 * battle records are empty (-70 8).
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerBattleTest {
	private GameServer server;
	private Host host;

	@Test
	public void teamContestFromTheTopMenu() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		role.level = 30;
		Roles.Mercenary wolf = new Roles.Mercenary(10001, "狼骑");
		wolf.level = 12;
		role.mercenaries.add(wolf);
		host = WorldSteps.enter(server, "hero");

		ActivitySteps.tapTopButton(host, ServerBattleButton.class);
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) instanceof ServerBattleScreen, 5000));
		ServerBattleScreen contest = (ServerBattleScreen) ActivitySteps.top(host);
		assertTrue("rank, ranking, prizes", host.waitUntil(() -> contest.netHandler.ready, 10000));
		// There is no rank data while the role has no team.
		assertNull(contest.rankData);
		// One row per prize rank in the ranking panel, exactly three here.
		assertEquals(3, contest.scene.content.matchPanel.rankPanel.list.children3.size());
		host.waitMs(300);
		host.shot(File.createTempFile("j80-contest", ".png").getPath());

		// the match: no team yet, matching builds one from the role's mercenaries
		ActivitySteps.tap(host, contest.scene.content.matchPanel.matchButton);
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) instanceof BattleScreen
				&& ((BattleScreen) ActivitySteps.top(host)).net.ready, 10000));
		BattleScreen match = (BattleScreen) ActivitySteps.top(host);
		assertNull(match.root.content.arena.teamInfo.team);
		host.waitMs(300);
		ActivitySteps.tap(host, match.root.content.arena.actions.matchButton);
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) instanceof TeamScene, 5000));
		TeamScene scene = (TeamScene) ActivitySteps.top(host);
		TeamScene.TeamPanel.TeamBoard board = scene.teamPanel.board;
		// One card, as the role has a single mercenary.
		assertTrue("members", host.waitUntil(() -> board.memberPanel.cards.size() == 1, 10000));
		host.waitMs(300);
		TeamScene.MemberCard card = (TeamScene.MemberCard) board.memberPanel.cards.get(0);
		assertEquals(wolf.id, card.data.id);
		TeamScene.TeamSlot slot = board.slotGrid.slots[0];
		// The card is dragged onto the first slot; placement shows as the slot's member becoming
		// that card.
		host.drag(card.getMiddleX(), card.getMiddleY(), slot.getMiddleX(), slot.getMiddleY());
		assertTrue("placed", host.waitUntil(() -> slot.member == card, 5000));
		host.shot(File.createTempFile("j80-team", ".png").getPath());
		// The confirm button is found by type among the panel's buttons; get() fails the test if
		// none is there.
		ActivitySteps.tap(host, (Widget) scene.teamPanel.itemList.buttons.stream()
				.filter(b -> b instanceof TeamScene.TeamPanel.ConfirmButton).findFirst().get());

		// A new match screen counts only once its network is ready and exactly one team is listed.
		assertTrue("entered", host.waitUntil(() -> ActivitySteps.top(host) instanceof BattleScreen
				&& ((BattleScreen) ActivitySteps.top(host)).net.ready
				&& ((BattleScreen) ActivitySteps.top(host)).root.content.teamList.teams.size() == 1, 10000));
		BattleScreen entered = (BattleScreen) ActivitySteps.top(host);
		TeamData team = entered.root.content.arena.teamInfo.team;
		// The team name and server name come from the server's answer, and the rank is 1 because
		// this is the only team.
		assertEquals("勇者的队伍", team.teamName);
		assertEquals("一区 本机", team.serverName);
		assertEquals(1, team.rank);
		assertEquals(1, team.members.size());
		// The server side holds the one team too.
		assertEquals(1, server.answers.teamWar.teams.size());
		host.waitMs(300);
		host.shot(File.createTempFile("j80-entered", ".png").getPath());

		// Row 0 is the role's own team, the only one, so joining it is a self-challenge.
		BattleScreen.TeamRow row = (BattleScreen.TeamRow) entered.root.content.teamList.pageRows.get(0);
		ActivitySteps.tap(host, row.joinButton);
		RoleSteps.waitTip(host, "无法挑战自己的队伍");

		// the own team's battle records: none fought yet
		ActivitySteps.tap(host, entered.root.content.arena.actions.playButton);
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) instanceof WarScreen, 5000));
		// The war screen opens but has no records, which shows only as a tip.
		RoleSteps.waitTip(host, "没有更多的战斗记录了");
		assertTrue("errors " + host.errors, host.errors.isEmpty());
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
