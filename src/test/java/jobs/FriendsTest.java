package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.game.NetHandlerRegistry;
import app.reward.FriendScreen;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Roles;
import stub.World;

/**
 * The HUD's friends button opens the friend list (-94); two players are asked by name (-96) and
 * accept, and come into the list (160, -15, 241); a name no one has gets the code's "not online"
 * notice; another player's request pops up (160) and accepting it makes them friends on the server;
 * the block tab blocks a player by name (-38).
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendsTest {
	private GameServer server;
	private Host host;

	@Test
	public void friendsFromTheHud() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		role.level = 10;
		host = WorldSteps.enter(server, "hero");
		FriendScreen screen = open();
		assertEquals(0, screen.panel.friendList.content.children3.size());

		add(screen, "林小雨");
		assertTrue("first friend", host.waitUntil(() -> screen.panel.friendList.content.children3.size() == 1, 5000));
		add(screen, "石头");
		assertTrue("second friend", host.waitUntil(() -> screen.panel.friendList.content.children3.size() == 2, 5000));
		assertEquals(2, server.answers.friends.of(role).size());
		add(screen, "无名氏");
		RoleSteps.waitTip(host, "对象不在线！");
		host.shot("/tmp/J/j55.png");

		// another player asks: the request pops up and is accepted
		World.Hero folk = server.answers.social.folk.get(2);
		World.Hero hero = server.answers.world.hero(role);
		assertEquals(0, server.answers.friends.request(folk, "勇者"));
		assertTrue("request", host.waitUntil(() -> SocialSteps.top(host) instanceof NetHandlerRegistry.FriendRequestHandler.FriendRequestPanel, 5000));
		NetHandlerRegistry.FriendRequestHandler.FriendRequestPanel panel = (NetHandlerRegistry.FriendRequestHandler.FriendRequestPanel) SocialSteps.top(host);
		host.shot("/tmp/J/j55-request.png");
		tapOk(panel);
		assertTrue("friends", host.waitUntil(() -> server.answers.friends.of(role).contains(folk.role), 5000));
		assertTrue(server.answers.friends.of(folk.role).contains(hero.role));

		// the block list: block a player by name
		SocialSteps.tap(host, screen.panel.mainButtons[0]);
		assertTrue("block list", host.waitUntil(() -> screen.panel.activeButtons == screen.panel.shieldButtons
				&& game.ui.UiHelper.loadingScreen == null, 5000));
		SocialSteps.tap(host, screen.panel.activeButtons[1]);
		RoleSteps.typeInDialog(host, "石头");
		assertTrue("blocked", host.waitUntil(() -> server.answers.friends.blockedBy(role).contains("石头"), 5000));
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	private FriendScreen open() {
		ui.frame.Widget pals = null;
		for (Object b : battle2.BattleScene.gameData.uiLayer.actionBar.buttons) {
			if (b instanceof app.ui.map.menu.HandButton) {
				pals = (ui.frame.Widget) b;
			}
		}
		SocialSteps.tap(host, pals);
		assertTrue("friend screen", host.waitUntil(() -> SocialSteps.top(host) instanceof FriendScreen
				&& ((FriendScreen) SocialSteps.top(host)).loading == null, 5000));
		return (FriendScreen) SocialSteps.top(host);
	}

	private void add(FriendScreen screen, String name) {
		SocialSteps.tap(host, screen.panel.mainButtons[2]);
		RoleSteps.typeInDialog(host, name);
		host.waitMs(500);
	}

	private void tapOk(app.screen.PanelScreen panel) {
		ui.frame.Widget ok = panel.panel.confirmButton;
		SocialSteps.tap(host, ok);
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
