package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.guide.GuidePanel;
import app.minimap.Bounds;
import app.minimap.LookupCache;
import app.minimap.MapWindow;
import app.reward.GuildInfoDialog;
import battle2.BattleScene;
import game.ui.RichText;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import ui.frame.Widget;

/**
 * The map's task givers come with each placing of the hero (-47, 209, for the map windows' markers); a
 * tap on the mini-map opens the map window (GuidePanel, with the hero's cell in its title);
 * its detail button shows the area's text (areainfo.dat) and the guild that holds the area, which
 * the server names (-25); an area no guild holds shows no guild line.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapWindowTest {
	private GameServer server;
	private Host host;

	@Test
	public void mapWindowAndAreaInfo() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		WorldSteps.role(server, "hero", "勇者");
		host = WorldSteps.enter(server, "hero");
		// the map's task givers for the window (-47 after the hero is placed, 209): the elder's task is under way
		LookupCache givers = ((BattleScene) host.screens().get(0)).mapLogic.itemTable;
		assertTrue("givers", host.waitUntil(() -> givers.entries.containsKey("501"), 5000));
		Bounds elder = (Bounds) givers.entries.get("501");
		assertEquals(16, elder.width);
		assertEquals(10, elder.top);
		assertEquals(2, elder.height);

		String first = areaInfo();
		assertTrue(first, first.contains("区域等级") && !first.contains("所属公会"));
		host.tap(100, 100);
		assertTrue("closed", host.waitUntil(() -> top() instanceof GuidePanel, 5000));

		server.answers.travel.holders.put(1, "青龙会");
		host.tap(((Widget) ((GuidePanel) top()).panel.itemList.buttons.elementAt(0)).getMiddleX(),
				((Widget) ((GuidePanel) top()).panel.itemList.buttons.elementAt(0)).getMiddleY());
		assertTrue("map window closed", host.waitUntil(() -> host.screens().size() == 1, 5000));
		String second = areaInfo();
		assertTrue(second, second.contains("所属公会：青龙会"));
		host.shot(File.createTempFile("j21-area", ".png").getPath());
	}

	/** Opens the map window from the mini-map, then its detail; the area's text once loaded. */
	private String areaInfo() {
		MapWindow mini = BattleScene.hero;
		host.tap(mini.mapLayer.getMiddleX(), mini.mapLayer.getMiddleY());
		assertTrue("map window", host.waitUntil(() -> top() instanceof GuidePanel, 5000));
		GuidePanel map = (GuidePanel) top();
		host.waitMs(300);
		Widget detail = (Widget) map.panel.itemList.buttons.elementAt(1);
		host.tap(detail.getMiddleX(), detail.getMiddleY());
		assertTrue("area info", host.waitUntil(() -> top() instanceof GuildInfoDialog && ((GuildInfoDialog) top()).info.loaded
				&& !((GuildInfoDialog) top()).menu.children3.isEmpty(), 5000));
		host.waitMs(300);
		return ((RichText) ((GuildInfoDialog) top()).menu.children3.elementAt(0)).text;
	}

	private Object top() {
		return host.screens().get(host.screens().size() - 1);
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
