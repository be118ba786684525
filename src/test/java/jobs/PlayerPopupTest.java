package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.chat.ChatScreen;
import app.chat.ChatTabItem;
import app.chat.RichTextLine;
import app.friend.FriendMenu;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Roles;
import stub.World;

/**
 * A player's name in the chat opens the player popup with what the server tells of them (-7, 249);
 * its talk button starts a whisper to them (-101 on channel 2), its block button blocks a second player (-38), and going to
 * a player who is no friend is refused with the code's own notice (-9, 247).
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerPopupTest {
	private GameServer server;
	private Host host;

	@Test
	public void popupFromAName() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		host = WorldSteps.enter(server, "hero");
		ChatScreen chat = SocialSteps.openChat(host);
		World.Hero rain = server.answers.social.folk.get(0);
		World.Hero stone = server.answers.social.folk.get(1);
		server.answers.social.say(rain, 1, "有人组队吗？", null);

		FriendMenu menu = popup(chat, "林小雨");
		assertEquals("林小雨", menu.layer.info.data.name);
		assertEquals(rain.role.level, menu.layer.info.data.count);
		host.shot("/tmp/J/j54.png");
		// talk: the whisper tab, to this player
		SocialSteps.tap(host, menu.layer.talkButton);
		assertTrue("whisper", host.waitUntil(() -> chat.messageList.channel == 2, 5000));
		assertEquals("林小雨", ChatScreen.whisperTarget);
		host.text("chatEditText", "在吗？");
		host.key("ENTER");
		SocialSteps.tap(host, (ui.frame.Widget) chat.actionBar.buttons.elementAt(0));
		assertTrue("whispered", host.waitUntil(() -> !server.answers.social.said().isEmpty()
				&& "林小雨".equals(server.answers.social.said().get(server.answers.social.said().size() - 1).to), 5000));
		SocialSteps.tap(host, (ui.frame.Widget) chat.faceBar.buttons.elementAt(0));
		server.answers.social.say(stone, 1, "我来！", null);

		// going to a player who is no friend is refused
		menu = popup(chat, "石头");
		SocialSteps.tap(host, menu.layer.transferButton);
		assertTrue(host.waitUntil(() -> SocialSteps.top(host) instanceof app.screen.PanelScreen, 5000));
		SocialSteps.tap(host, ((app.screen.PanelScreen) SocialSteps.top(host)).panel.confirmButton);
		RoleSteps.waitTip(host, "他还不是你的好友！");

		// block the second player
		menu = popup(chat, "石头");
		SocialSteps.tap(host, menu.layer.pingButton);
		assertTrue(host.waitUntil(() -> SocialSteps.top(host) instanceof FriendMenu.MenuLayer.BlockConfirm, 5000));
		SocialSteps.tap(host, ((app.screen.PanelScreen) SocialSteps.top(host)).panel.confirmButton);
		assertTrue("blocked", host.waitUntil(() -> server.answers.friends.blockedBy(role).contains("石头"), 5000));
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	/** Taps the name of this player in the chat and waits for the popup with the server's answer. */
	private FriendMenu popup(ChatScreen chat, String name) {
		ChatTabItem[] found = new ChatTabItem[1];
		assertTrue("name " + name, host.waitUntil(() -> (found[0] = nameItem(chat, name)) != null, 5000));
		SocialSteps.tap(host, found[0]);
		assertTrue("popup", host.waitUntil(() -> SocialSteps.top(host) instanceof FriendMenu && ((FriendMenu) SocialSteps.top(host)).layer != null, 5000));
		host.waitMs(300);
		FriendMenu menu = (FriendMenu) SocialSteps.top(host);
		assertNotNull(menu.layer.info);
		return menu;
	}

	private static ChatTabItem nameItem(ChatScreen chat, String name) {
		for (Object o : chat.messageList.bubbles) {
			RichTextLine line = (RichTextLine) o;
			if (line.masterRegions == null) {
				continue;
			}
			for (app.chat.ClickRegions r : line.masterRegions) {
				for (Object i : r.regions) {
					ChatTabItem item = (ChatTabItem) i;
					if (name.equals(item.name) && item.getTop() >= chat.messageList.getTop()) {
						return item;
					}
				}
			}
		}
		return null;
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
