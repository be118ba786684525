package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import game.role.create.RoleCard;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Roles;

/**
 * A locked role (its name also held by another role after a merge) has only the unlock
 * button; unlocking asks whether its name is its own (-90 0), then for a new name (-90 1): a taken
 * one is refused, a free one unlocks it. Deleting asks for "DELETE" (anything else is refused
 * before sending) and removes the role (request 11).
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenameDeleteTest {
	private GameServer server;
	private Host host;

	@Test
	public void unlockWithANewNameThenDelete() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		RoleSteps.account(server, "alice", "secret1");
		server.answers.roles.add("alice", Roles.HERE, "勇者");
		server.answers.roles.add("alice", Roles.HERE, "双名");
		server.console.lock("双名", "合区改名");
		server.answers.roles.add("bob", Roles.HERE, "占用");
		host = RoleSteps.toRoleList(server, "alice", "secret1", 2);

		RoleCard card = RoleSteps.card(host, 1);
		assertEquals("双名", card.roleData.name);
		assertNotNull(card.lockIcon);
		assertEquals(1, card.buttons.size());
		host.shot("/tmp/roles/j12.png");

		// its name is not its own: a new one is asked; a taken one is refused
		RoleSteps.tapButton(host, card, 0);
		RoleSteps.typeInDialog(host, "占用");
		RoleSteps.waitTip(host, "角色名称已存在");
		assertTrue(server.answers.roles.rolesOf("alice", Roles.HERE).get(1).locked);

		// a free one unlocks it under that name
		RoleSteps.tapButton(host, card, 0);
		RoleSteps.typeInDialog(host, "新名");
		RoleSteps.waitTip(host, "解锁成功");
		RoleSteps.waitList(host, 2);
		assertFalse(server.answers.roles.role("alice", "新名").locked);
		RoleCard renamed = RoleSteps.card(host, 1);
		assertEquals("新名", renamed.roleData.name);
		assertEquals(2, renamed.buttons.size());

		// delete: only "DELETE" is taken
		RoleSteps.tapButton(host, RoleSteps.card(host, 0), 1);
		RoleSteps.typeInDialog(host, "delete");
		RoleSteps.waitTip(host, "输入错误");
		assertNotNull(server.answers.roles.role("alice", "勇者"));
		RoleSteps.tapButton(host, RoleSteps.card(host, 0), 1);
		RoleSteps.typeInDialog(host, "DELETE");
		RoleSteps.waitList(host, 1);
		assertNull(server.answers.roles.role("alice", "勇者"));
		assertEquals("新名", RoleSteps.card(host, 0).roleData.name);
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
