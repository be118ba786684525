package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.chat.ChatScreen;
import app.chat.RichTextLine;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Social;
import stub.World;

/**
 * The HUD's chat button opens the chat screen; a line typed and sent (-101) reaches the
 * players on the map and comes back (155); another player's whisper shows on the whisper tab;
 * world chat asks its price (-6, 250) and without the money the code's own refusal shows.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {
	private GameServer server;
	private Host host;

	@Test
	public void chatFromTheHud() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		// a new role's starting money (stub.Items) is less than world chat costs
		server.answers.social.worldPrice = 100_000;
		WorldSteps.role(server, "hero", "勇者");
		host = WorldSteps.enter(server, "hero");
		ChatScreen chat = SocialSteps.openChat(host);
		assertEquals(1, chat.messageList.channel);

		SocialSteps.say(host, chat, "大家好");
		assertTrue("said", host.waitUntil(() -> server.answers.social.said().size() == 1, 5000));
		Social.Said said = server.answers.social.said().get(0);
		assertEquals("勇者", said.from);
		assertEquals(1, said.channel);
		assertTrue("line back", host.waitUntil(() -> text(chat).contains("大家好"), 5000));

		// another player whispers: it shows on the whisper tab
		World.Hero folk = server.answers.social.folk.get(0);
		server.answers.social.say(folk, 2, "你好呀", "勇者");
		SocialSteps.tap(host, (ui.frame.Widget) chat.faceBar.buttons.elementAt(1));
		assertEquals(2, chat.messageList.channel);
		assertTrue("whisper", host.waitUntil(() -> text(chat).contains("你好呀"), 5000));

		// world chat costs money the hero has not got
		SocialSteps.tap(host, (ui.frame.Widget) chat.faceBar.buttons.elementAt(4));
		assertEquals(32, chat.messageList.channel);
		SocialSteps.say(host, chat, "世界你好");
		assertTrue("refused", host.waitUntil(() -> SocialSteps.top(host) instanceof ChatScreen.SendAction.NotEnoughCoinsScreen, 5000));
		assertEquals(2, server.answers.social.said().size());
		host.shot("/tmp/J/j53.png");
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	static String text(ChatScreen chat) {
		StringBuilder b = new StringBuilder();
		for (Object o : chat.messageList.bubbles) {
			for (char[] line : ((RichTextLine) o).lines) {
				b.append(line);
			}
			b.append('\n');
		}
		return b.toString();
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
