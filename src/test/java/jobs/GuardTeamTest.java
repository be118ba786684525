package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.battle.ui2.ItemSlot;
import app.battle.ui2.ObjectMenu;
import app.guild.GuardDialog;
import app.guild.GuardMenu;
import app.guild.GuildBuildPage;
import app.guild.GuildPanel2;
import app.guild.GuildTeamScreen;
import app.prop.ui.ItemPanel;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.GuildStations;
import stub.Roles;
import ui.frame.Widget;

/**
 * Guards and their teams at a guild station: the guild's leader sends two of its
 * mercenaries to guard the station (app/guild/GuildPanel2, GuardDialog), then makes a team of
 * both (GuildTeamScreen, GuildBuildPage); saving a team with no guard shows the code's own
 * message. The guard menu opens from the station's object menu (the rift where the guild's base
 * stands, app/battle/ui2/ItemSlot function 11).
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuardTeamTest {
	private static final String GUILD = "铁卫盟";
	private GameServer server;
	private Host host;

	@Test
	public void guardsAndTeam() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		server.answers.battle.encounterSteps = 1000;
		Roles.Role role = WorldSteps.role(server, "warden", "守将");
		server.answers.guilds.found(GUILD, role);
		server.answers.travel.holders.put(1, GUILD);
		for (String name : new String[] {"阿伦", "贝拉"}) {
			Roles.Mercenary m = new Roles.Mercenary(10001, name);
			m.level = 10;
			role.mercenaries.add(m);
		}
		GuildStations stations = server.answers.guildStations;
		host = WorldSteps.enter(server, "warden");
		// the hero's own guild (145 25) with the leader's right to send guards home (bit 64)
		assertTrue("guild info", host.waitUntil(() -> battle2.BattleScene.gameData.guildInfo != null
				&& GUILD.equals(battle2.BattleScene.gameData.guildInfo.name) && (battle2.BattleScene.gameData.guildInfo.index & 64) != 0, 5000));

		// the rift's menu: teleport, found a base, guards, the depot
		SocialSteps.menuOf(host, SocialSteps.rift(server), 4);
		ItemSlot guards = (ItemSlot) ((ObjectMenu) top()).list.items.elementAt(2);
		host.tap(guards.widget.getMiddleX(), guards.widget.getMiddleY());
		assertTrue("guard menu", host.waitUntil(() -> top() instanceof GuardMenu, 10000));
		GuardMenu menu = (GuardMenu) top();
		host.waitMs(300);
		host.shot(File.createTempFile("j61-guardmenu", ".png").getPath());

		// both mercenaries go to guard the station, one at a time
		tap(function(menu, 0));
		for (int n = 1; n <= 2; n++) {
			int placed = n;
			assertTrue("guards " + n, host.waitUntil(() -> top() instanceof GuildPanel2 && ((GuildPanel2) top()).overlay == null
					&& ((GuildPanel2) top()).guarderPanel.layout.guarderGrid.children2.size() == placed - 1
					&& ((GuildPanel2) top()).mercenaryPanel.layout.grid.content.childCount() == 3 - placed, 10000));
			host.waitMs(300);
			if (n == 1) {
				host.shot(File.createTempFile("j61-allocate", ".png").getPath());
			}
			tap(((GuildPanel2) top()).mercenaryPanel.layout.grid.content.getChild(0));
			assertTrue("dispatch dialog", host.waitUntil(() -> top() instanceof GuardDialog, 10000));
			host.waitMs(300);
			if (n == 1) {
				host.shot(File.createTempFile("j61-dispatch", ".png").getPath());
			}
			tap(((GuardDialog) top()).buttons[1]);
			assertTrue("dispatched", host.waitUntil(() -> stations.guards.get(GUILD).size() == placed, 10000));
			RoleSteps.waitTip(host, "添加成功");
		}
		assertTrue("both guards", host.waitUntil(() -> top() instanceof GuildPanel2 && ((GuildPanel2) top()).overlay == null
				&& ((GuildPanel2) top()).guarderPanel.layout.guarderGrid.children2.size() == 2, 10000));
		assertEquals(0, role.mercenaries.size());
		host.waitMs(300);
		host.shot(File.createTempFile("j61-guarded", ".png").getPath());
		tap(((GuildPanel2) top()).mercenaryPanel.closeButton);
		assertTrue("guard menu again", host.waitUntil(() -> top() == menu, 10000));

		// the teams: none yet; a new team with no guard is refused by the page itself
		tap(function(menu, 1));
		assertTrue("teams", host.waitUntil(() -> top() instanceof GuildTeamScreen && ((GuildTeamScreen) top()).loadingOverlay == null, 10000));
		tap(button((ItemPanel) (Object) ((GuildTeamScreen) top()).teamPanel, "AddButton"));
		assertTrue("new team", host.waitUntil(() -> top() instanceof GuildBuildPage && ((GuildBuildPage) top()).popup == null
				&& ((GuildBuildPage) top()).buildPanel.contentPanel.memberList.scrollList.childCount() == 2, 10000));
		GuildBuildPage page = (GuildBuildPage) top();
		Widget save = button(page.buildPanel, "ConfirmButton");
		tap(save);
		RoleSteps.waitTip(host, "至少配备一个守卫");
		// each guard: a first tap shows its details (sub 4), a second puts it in a slot
		int[] first = new int[1];
		for (int n = 1; n <= 2; n++) {
			int left = 2 - n;
			Widget member = page.buildPanel.contentPanel.memberList.scrollList.getChild(0);
			if (n == 1) {
				assertTrue("placed", host.waitUntil(() -> member.posX != 0 || member.posY != 0, 5000));
				first[0] = member.getMiddleX();
			} else {
				// the list is laid out again when painted: the guard left moves to the first place
				assertTrue("moved up", host.waitUntil(() -> member.getMiddleX() == first[0], 5000));
			}
			tap(member);
			assertTrue("details", host.waitUntil(() -> ((guild.depot.ui.GuildDepotPanel) member).selected
					&& game.ui.UiHelper.loadingScreen == null && top() == page, 10000));
			host.waitMs(300);
			tap(member);
			assertTrue("in a slot", host.waitUntil(() -> page.buildPanel.contentPanel.memberList.scrollList.childCount() == left, 10000));
		}
		host.waitMs(300);
		host.shot(File.createTempFile("j61-build", ".png").getPath());
		tap(save);
		assertTrue("team made", host.waitUntil(() -> stations.teams.get(GUILD) != null && stations.teams.get(GUILD).size() == 1
				&& top() instanceof GuildTeamScreen && ((GuildTeamScreen) top()).loadingOverlay == null, 10000));
		assertEquals(2, stations.teams.get(GUILD).get(0).members.size());
		host.waitMs(300);
		host.shot(File.createTempFile("j61-teams", ".png").getPath());
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	private static Widget function(GuardMenu menu, int i) {
		return (Widget) ((GuardMenu.GuardPanel.GuardList) menu.panel.footerWidget).functions.elementAt(i);
	}

	/** The panel's button of that class. */
	private static Widget button(ItemPanel panel, String name) {
		for (Object o : panel.itemList.buttons) {
			if (o.getClass().getSimpleName().equals(name)) {
				return (Widget) o;
			}
		}
		throw new AssertionError("no " + name);
	}

	/** Taps the widget once a paint has placed it. */
	private void tap(Widget w) {
		assertNotNull(w);
		assertTrue("placed " + w, host.waitUntil(() -> w.posX != 0 || w.posY != 0, 5000));
		RoleSteps.tap(host, w);
	}

	private Object top() {
		List<Object> s = host.screens();
		return s.isEmpty() ? null : s.get(s.size() - 1);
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
