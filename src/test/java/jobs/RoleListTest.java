package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.ui.role.RoleCreateModule;
import game.role.create.RoleCard;
import host.GameTestRunner;
import host.Host;
import model.character.CharacterInfo;
import stub.GameServer;
import stub.Roles;

/**
 * After logging in, the role list (request 13) shows the account's roles on cards with their
 * data (name, level, experience to the next level, profession, constellation, knighthood,
 * prestige, pk, activity) and their looks; the arrow pages to the third role.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoleListTest {
	private GameServer server;
	private Host host;

	@Test
	public void listShowsTheAccountsRoles() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		RoleSteps.account(server, "alice", "secret1");
		Roles.Role a = server.answers.roles.add("alice", Roles.HERE, "勇者");
		a.profession = 2;
		a.level = 12;
		a.exp = 40;
		a.nextExp = 100;
		a.constellation = 3;
		a.knighthood = "男爵";
		a.prestige = 300;
		a.pk = 5;
		a.activity = 7;
		a.look = new int[] {1, 13, 15, 0, 0, 0, 0};
		Roles.Role b = server.answers.roles.add("alice", Roles.HERE, "Mage2");
		b.profession = 5;
		b.level = 8;
		b.reincarnation = 1;
		server.answers.roles.add("alice", Roles.HERE, "third").profession = 6;
		server.answers.roles.add("bob", Roles.HERE, "notmine");

		host = RoleSteps.toRoleList(server, "alice", "secret1", 3);
		RoleCreateModule list = RoleSteps.module(host);
		CharacterInfo[] roles = list.carousel.roles;
		assertEquals("勇者", roles[0].name);
		assertEquals("Mage2", roles[1].name);
		assertEquals("third", roles[2].name);

		RoleCard first = RoleSteps.card(host, 0);
		assertEquals("勇者", first.roleData.name);
		String[] shown = new String[9];
		for (int i = 0; i < 9; i++) {
			shown[i] = first.attributeRows[i].valueLabel.text;
		}
		assertEquals("勇者|12|60|战士|巨蟹座|男爵|300|5|7", String.join("|", shown));
		// its look: clothes 13 and hair 15 drawn by the avatar
		assertTrue(first.avatar.roleSprite.sprite != null && first.avatar.roleSprite.sprite.hasFrames());
		assertEquals(13, first.avatar.roleSprite.sprite.getParam1());
		assertEquals(15, first.avatar.roleSprite.sprite.getParam2());
		assertEquals("Mage2", RoleSteps.card(host, 1).roleData.name);
		assertEquals("魔法师", RoleSteps.card(host, 1).attributeRows[3].valueLabel.text);
		// start and delete under each playable role
		assertEquals(2, first.buttons.size());
		host.shot("/tmp/roles/j10.png");

		// the right arrow brings the third role in
		RoleCreateModule.RoleCarousel c = list.carousel;
		host.tap(c.nextButton.getMiddleX(), c.nextButton.getMiddleY());
		assertTrue("paged", host.waitUntil(() -> !c.busy && c.roleIndex == 1, 5000));
		assertEquals("third", RoleSteps.card(host, 1).roleData.name);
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
