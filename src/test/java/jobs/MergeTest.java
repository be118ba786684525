package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.lobby.MainScene;
import app2.RoleSelectScreen;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Roles;

/**
 * The merge button opens the move screen (app2/RoleSelectScreen, command 166): the merged
 * worlds where the account has roles, then a world's roles; moving one whose name is free here
 * takes it as it is, one whose name is taken asks for a new name. The moved roles show in the list.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MergeTest {
	private static final String OLD = "二区 维护";
	private GameServer server;
	private Host host;

	@Test
	public void moveRolesFromAMergedWorld() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		RoleSteps.account(server, "alice", "secret1");
		server.answers.roles.add("alice", Roles.HERE, "勇者");
		server.answers.roles.add("alice", OLD, "远客").level = 30;
		server.answers.roles.add("alice", OLD, "双名");
		server.answers.roles.add("bob", Roles.HERE, "双名");
		host = RoleSteps.toRoleList(server, "alice", "secret1", 1);

		// a role whose name is free here moves as it is
		RoleSelectScreen screen = openMerge();
		pickWorldRole(screen, "远客");
		RoleSteps.tap(host, screen.mainPanel.content.serverList.enterButton);
		RoleSteps.waitTip(host, "解锁成功");
		RoleSteps.waitList(host, 2);
		assertNotNull(server.answers.roles.role("alice", "远客"));
		assertEquals(30, server.answers.roles.role("alice", "远客").level);
		assertEquals("远客", RoleSteps.card(host, 1).roleData.name);

		// one whose name is taken here is renamed on the way
		screen = openMerge();
		pickWorldRole(screen, "双名");
		RoleSteps.tap(host, screen.mainPanel.content.serverList.enterButton);
		RoleSteps.typeInDialog(host, "新客");
		RoleSteps.waitList(host, 3);
		assertNotNull(server.answers.roles.role("alice", "新客"));
		assertTrue(server.answers.roles.rolesOf("alice", OLD).isEmpty());
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	/** Taps the merge button and waits for the merged worlds' list. */
	private RoleSelectScreen openMerge() {
		MainScene lobby = (MainScene) host.screens().get(0);
		RoleSteps.tap(host, (ui.frame.Widget) lobby.itemList.items.elementAt(2));
		assertTrue("merge screen", host.waitUntil(() -> AccountSteps.top(host) instanceof RoleSelectScreen
				&& ((RoleSelectScreen) AccountSteps.top(host)).mainPanel.content.roleList.items.size() == 1, 10000));
		host.waitMs(300);
		return (RoleSelectScreen) AccountSteps.top(host);
	}

	/** Picks the merged world and waits for the role of that name there. */
	private void pickWorldRole(RoleSelectScreen screen, String name) throws Exception {
		RoleSelectScreen.RoleListPanel worlds = screen.mainPanel.content.roleList;
		RoleSteps.tap(host, (ui.frame.Widget) worlds.items.elementAt(0));
		RoleSelectScreen.ServerListPanel roles = screen.mainPanel.content.serverList;
		assertTrue("roles there", host.waitUntil(() -> roles.servers.size() > 0, 10000));
		for (int i = 0; i < roles.servers.size() && !name.equals(roles.roleInfo.roleData.name); i++) {
			RoleSteps.tap(host, roles.nextButton);
		}
		assertEquals(name, roles.roleInfo.roleData.name);
		host.waitMs(300);
		host.shot("/tmp/roles/j13.png");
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
