package jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import game.role.create.RoleCreateScene;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Roles;

/**
 * From the empty role list, the create button opens the create scene (request 10); its look,
 * constellation and profession are picked with the arrows and the name typed in the bottom input
 * bar. An empty name is refused before sending, a name another account's role has is refused by
 * the server (answer 5); the new role then shows in the list.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateRoleTest {
	private GameServer server;
	private Host host;

	@Test
	public void createARole() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		RoleSteps.account(server, "alice", "secret1");
		server.answers.roles.add("bob", Roles.HERE, "taken");
		host = RoleSteps.toRoleList(server, "alice", "secret1", 0);

		// an empty card's create button opens the scene
		RoleSteps.tapButton(host, RoleSteps.card(host, 0), 0);
		assertTrue("create scene", host.waitUntil(() -> AccountSteps.top(host) instanceof RoleCreateScene, 5000));
		host.waitMs(300);
		RoleCreateScene scene = (RoleCreateScene) AccountSteps.top(host);
		RoleCreateScene.RoleFormPanel form = scene.formPanel;

		// no name yet: refused before sending
		RoleSteps.tap(host, form.createButton);
		RoleSteps.waitTip(host, "人物名称不能为空");
		assertNull(scene.loadingPanel);

		// hair 3, outfit 2, constellation 1, the second profession
		RoleSteps.tap(host, form.hairSelector.rightArrow);
		RoleSteps.tap(host, form.hairSelector.rightArrow);
		RoleSteps.tap(host, form.outfitSelector.rightArrow);
		RoleSteps.tap(host, form.constellationSelector.rightArrow);
		RoleSteps.tap(host, form.professionSelector.rightArrow);
		assertEquals(2, form.hairSelector.getSelectedIndex());
		assertEquals(1, form.outfitSelector.getSelectedIndex());
		assertEquals("圣骑士", ((RoleCreateScene.RoleFormPanel.ProfessionSelector) form.professionSelector).label.text);

		// a name another account's role has: the server refuses it
		typeName(form, "taken");
		RoleSteps.tap(host, form.createButton);
		RoleSteps.waitTip(host, "用户名重复，请重新输入！");
		assertTrue("form back", host.waitUntil(() -> scene.loadingPanel == null, 5000));
		assertTrue(server.answers.roles.rolesOf("alice", Roles.HERE).isEmpty());

		// a free name: created, and the list shows it
		typeName(form, "新人");
		host.shot("/tmp/roles/j11.png");
		RoleSteps.tap(host, form.createButton);
		RoleSteps.waitList(host, 1);
		Roles.Role made = server.answers.roles.role("alice", "新人");
		assertEquals(3, made.profession);
		assertEquals(1, made.constellation);
		assertArrayEquals(new int[] {1, 13, 15, 0, 0, 0, 0}, made.look);
		assertEquals("新人", RoleSteps.card(host, 0).roleData.name);
		assertEquals(15, RoleSteps.card(host, 0).avatar.roleSprite.sprite.getParam2());
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	/** Opens the bottom input bar from the name field, types the name and confirms it. */
	private void typeName(RoleCreateScene.RoleFormPanel form, String name) {
		RoleSteps.tap(host, form.nameInput);
		assertTrue("input bar", host.waitUntil(() -> host.top().findViewById(app.res.ViewIds.normal_input_edittext) != null, 5000));
		host.text("normal_input_edittext", name);
		host.click("normal_input_button");
		assertTrue("name taken in", host.waitUntil(() -> name.equals(form.roleName), 5000));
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
