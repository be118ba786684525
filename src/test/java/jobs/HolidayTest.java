/*
 * Adds two holiday events to the stub server and logs the role in through the role list. It then
 * waits for the world scene: the first screen is a BattleScene whose stage is null, and an
 * announcement screen is somewhere in the stack. The tutorial is skipped both before and after the
 * announcement is closed, because it may sit on either side of it. The test checks the event count
 * and the numbered first line, closes the announcement and expects the world with no errors
 * recorded by the host.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.screen.HolidayEventScreen;
import battle2.BattleScene;
import game.ui.RichText;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;

/**
 * With holiday events running, entering the world brings the server's announcement (99),
 * which lists them, numbered; closing it leaves the world.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HolidayTest {
	private GameServer server;
	private Host host;

	@Test
	public void holidayEventsOnEntering() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		server.answers.holidays.events.add("元旦活动：登录即送小红药");
		server.answers.holidays.events.add("冬至活动：击败怪物获得双倍经验");
		WorldSteps.role(server, "hero", "勇者");
		host = RoleSteps.toRoleList(server, "hero", "secret1", 1);
		RoleSteps.tapButton(host, RoleSteps.card(host, 0), 0);
		assertTrue("the announcement", host.waitUntil(() -> !host.screens().isEmpty() && host.screens().get(0) instanceof BattleScene
				&& ((BattleScene) host.screens().get(0)).stage == null && host.screens().stream().anyMatch(s -> s instanceof HolidayEventScreen), 20000));
		// a new role's first entry also offers the newbie tutorial, over or under the announcement
		host.waitMs(500);
		WorldSteps.skipTutorial(host);
		assertTrue("the announcement on top " + host.screens(), host.waitUntil(() -> ActivitySteps.top(host) instanceof HolidayEventScreen, 5000));
		HolidayEventScreen events = (HolidayEventScreen) ActivitySteps.top(host);
		HolidayEventScreen.HolidayEventList list = (HolidayEventScreen.HolidayEventList) events.menu.footerWidget;
		// Two rows, one for each event added to the server above.
		assertEquals(2, list.eventList.childCount());
		// The client prefixes each event with its position, so the first one added reads "1. "
		// followed by its text.
		assertEquals("1. 元旦活动：登录即送小红药", ((RichText) list.eventList.getChild(0)).text);
		host.waitMs(500);
		// A temp file gives every run a fresh screenshot path.
		host.shot(File.createTempFile("j78-holidays", ".png").getPath());
		ActivitySteps.tap(host, events.menu.closeButton);
		assertTrue("closed", host.waitUntil(() -> !host.screens().contains(events), 5000));
		host.waitMs(300);
		// A second skip covers the tutorial if it was stacked under the announcement.
		WorldSteps.skipTutorial(host);
		assertTrue("world " + host.screens(), host.waitUntil(() -> ActivitySteps.world(host), 5000));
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
