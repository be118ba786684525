/*
 * Drives the guild flow through the HUD's guild button against a GameServer started from the stub
 * files, with one role entered into the world. The role first has no guild: it applies to a guild
 * capped at one member and is refused, then applies to the FOLK_GUILD and joins it. It then opens
 * the guild window, the stations and member pages, and leaves through the function menu. Finally
 * it founds its own guild and, as leader, checks the waiting applications, rewrites the
 * introduction and adds a position. Steps depend on their order, since each reads the server's
 * guild state left by the one before. Every step polls the host's screen stack or the server's
 * answers with a timeout, because replies arrive asynchronously.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.guild.GuildInfoScreen;
import app.guild.GuildIntroScreen;
import app.guild.GuildMenu;
import app.guild.GuildPanel;
import app.guild.GuildMemberPage;
import app.guild.GuildMenuScreen;
import app.guild.GuildWindow;
import app.guild.invite.apply.GuildScreen;
import app.ui.map.menu.GuildButton;
import game.ScreenManager;
import guild.depot.ui.GuildDepotPage;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Guilds;
import stub.Roles;
import ui.frame.Widget;

/**
 * The HUD's guild button asks for the role's guild (-76, 180); without one the guild list comes
 * (-77 4, 179); applying to a full guild gets the code's own refusal, applying to the stand-in's own
 * guild takes the role in (-77 3); the guild button then shows the guild, its stations (-75 17) and
 * its member page, and its function menu lets the member leave (-77 2). A leader's window shows the
 * applications waiting (-77 5), the introduction is rewritten (-75 4), and its positions are listed
 * and one added (-75 6, 7).
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuildTest {
	/**
	 * Set only once the server has started; stop() skips it while it is still null.
	 */
	private GameServer server;
	private Host host;

	@Test
	public void guildFromTheHud() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		role.level = 10;
		Guilds guilds = server.answers.guilds;
		// This guild's leader is taken from the third social folk entry, and most is set to 1, so
		// it is the guild the role is refused by below.
		guilds.found("满员会", server.answers.social.folk.get(2).role).most = 1;
		// The start map is held by the FOLK_GUILD, which is why the stations page later lists
		// exactly one station, the plain.
		server.answers.travel.holders.put(server.answers.world.start.id, Guilds.FOLK_GUILD);
		host = WorldSteps.enter(server, "hero");

		// The role has no guild yet, so this tap is expected to open the guild list rather than
		// the guild window.
		tapGuildButton();
		assertTrue("guild list", host.waitUntil(() -> SocialSteps.top(host) instanceof GuildScreen
				&& ((GuildScreen) SocialSteps.top(host)).overlay == null, 5000));
		GuildScreen list = (GuildScreen) SocialSteps.top(host);
		host.waitMs(300);
		// Two rows are expected: the capped guild founded above and the FOLK_GUILD.
		assertEquals(2, list.dialog.listPanel.pageView.guilds.size());
		host.shot("/tmp/J/j60-list.png");

		// the full guild refuses
		GuildScreen.GuildRow full = row(list, "满员会");
		SocialSteps.tap(host, full.applyButton);
		RoleSteps.waitTip(host, "申请公会成员已达上限！");
		// The refusal is checked on the server as well: guilds.of(role) stays null after the tip.
		assertNull(guilds.of(role));
		// the stand-in's own guild takes the role in
		GuildScreen.GuildRow folk = row(list, Guilds.FOLK_GUILD);
		SocialSteps.tap(host, folk.applyButton);
		assertTrue("member", host.waitUntil(() -> guilds.of(role) != null, 5000));
		assertEquals(Guilds.FOLK_GUILD, guilds.of(role).name);
		// Joining is checked twice: in the server's guild data and in the client's
		// gameData.guildInfo, which must name the guild before the window is opened.
		assertTrue("guild info", host.waitUntil(() -> battle2.BattleScene.gameData.guildInfo != null
				&& Guilds.FOLK_GUILD.equals(battle2.BattleScene.gameData.guildInfo.name), 5000));

		// the guild window now shows the guild
		SocialSteps.tap(host, (Widget) list.dialog.itemList.buttons.elementAt(0));
		// The list's first dialog button closes it; the wait only requires that a GuildScreen is
		// no longer on top.
		assertTrue(host.waitUntil(() -> !(SocialSteps.top(host) instanceof GuildScreen), 5000));
		tapGuildButton();
		// the guild's motto shows over the window first
		assertTrue("motto", host.waitUntil(() -> SocialSteps.top(host) instanceof GuildInfoScreen, 5000));
		GuildInfoScreen motto = (GuildInfoScreen) SocialSteps.top(host);
		host.waitMs(300);
		host.shot("/tmp/J/j60-motto.png");
		SocialSteps.tap(host, (Widget) motto.buttons.lastElement());
		assertTrue("guild window", host.waitUntil(() -> SocialSteps.top(host) instanceof GuildWindow
				&& ((GuildWindow) SocialSteps.top(host)).loadingOverlay == null, 5000));
		GuildWindow window = (GuildWindow) SocialSteps.top(host);
		assertEquals(Guilds.FOLK_GUILD, window.guildInfo.name);
		assertEquals(3, window.guildInfo.slots.size());
		host.shot("/tmp/J/j60-window.png");

		// its stations (-75 17): the plain it holds; closing the list brings the window back
		SocialSteps.tap(host, (Widget) window.menu.buttonBar.buttons.elementAt(1));
		assertTrue("stations", host.waitUntil(() -> SocialSteps.top(host) instanceof GuildMenuScreen
				&& ((GuildMenuScreen) SocialSteps.top(host)).overlay == null, 5000));
		GuildMenuScreen stations = (GuildMenuScreen) SocialSteps.top(host);
		assertEquals(1, stations.buildingPanel.slot.buildingPanel.childCount());
		GuildDepotPage plain = (GuildDepotPage) stations.buildingPanel.slot.buildingPanel.getChild(0);
		assertEquals("平原", plain.guildData.name);
		host.shot("/tmp/J/j60-stations.png");
		SocialSteps.tap(host, (Widget) stations.buildingPanel.itemList.buttons.elementAt(0));
		assertTrue("guild window again", host.waitUntil(() -> SocialSteps.top(host) instanceof GuildWindow
				&& ((GuildWindow) SocialSteps.top(host)).loadingOverlay == null, 5000));
		// The window is read again from the top of the stack after the stations list closes,
		// rather than reusing the earlier reference.
		window = (GuildWindow) SocialSteps.top(host);
		host.waitMs(300);
		SocialSteps.tap(host, (Widget) window.menu.buttonBar.buttons.elementAt(0));
		assertTrue("members", host.waitUntil(() -> SocialSteps.top(host) instanceof GuildMemberPage, 5000));
		GuildMemberPage members = (GuildMemberPage) SocialSteps.top(host);
		assertEquals(3, members.listPanel.memberList.memberGrid.childCount());
		host.shot("/tmp/J/j60-members.png");

		// a member's function menu offers leaving (-77 2)
		synchronized (ScreenManager.lock) {
			// The member page is removed directly under ScreenManager.lock instead of by a tap, so
			// the next guild button tap starts from the world.
			ScreenManager.removeScreen(members);
		}
		tapGuildButton();
		assertTrue("guild window", host.waitUntil(() -> SocialSteps.top(host) instanceof GuildWindow
				&& ((GuildWindow) SocialSteps.top(host)).loadingOverlay == null, 5000));
		host.waitMs(300);
		SocialSteps.tap(host, (Widget) ((GuildWindow) SocialSteps.top(host)).menu.buttonBar.buttons.elementAt(2));
		assertTrue("functions", host.waitUntil(() -> SocialSteps.top(host) instanceof GuildMenu, 5000));
		GuildMenu functions = (GuildMenu) SocialSteps.top(host);
		host.waitMs(300);
		// A plain member's function menu is expected to hold only one function: leaving.
		assertEquals(1, functions.functions.size());
		SocialSteps.tap(host, (Widget) functions.functions.elementAt(0));
		assertTrue("confirm", host.waitUntil(() -> SocialSteps.top(host) instanceof GuildMenu.ExitButton.ExitConfirm, 5000));
		// confirm() is called directly on the confirm dialog while holding the screen lock,
		// instead of tapping its button.
		synchronized (ScreenManager.lock) {
			((GuildMenu.ExitButton.ExitConfirm) SocialSteps.top(host)).confirm();
		}
		RoleSteps.waitTip(host, "退出公会成功！");
		assertNull(guilds.of(role));

		// as a guild's leader: the window asks for the applications (-77 5) and shows that one
		// waits; the introduction is rewritten (-75 4)
		Guilds.Guild own = guilds.found("勇者会", role);
		own.applicants.add("林小雨");
		tapGuildButton();
		assertTrue("own window", host.waitUntil(() -> SocialSteps.top(host) instanceof GuildWindow
				&& ((GuildWindow) SocialSteps.top(host)).loadingOverlay == null, 5000));
		GuildWindow mine = (GuildWindow) SocialSteps.top(host);
		GuildWindow.ApplyButton applications = (GuildWindow.ApplyButton) button(mine, GuildWindow.ApplyButton.class);
		// roundTips on the applications button becoming non-null is taken as the sign that an
		// application is waiting.
		assertTrue("one waits", host.waitUntil(() -> applications.roundTips != null, 5000));
		// the hostility row's popup lists its names
		SocialSteps.tap(host, mine.menu.infoTable.items[6]);
		assertTrue("popup", host.waitUntil(() -> SocialSteps.top(host) instanceof GuildWindow.GuildPanel.InfoTable.PopupDialog, 5000));
		assertEquals(1, ((GuildWindow.GuildPanel.InfoTable.PopupDialog) SocialSteps.top(host)).list.childCount());
		// A tap at (100, 900), away from the popup, is expected to close it and bring the leader's
		// window back to the top.
		host.tap(100, 900);
		assertTrue("popup closed", host.waitUntil(() -> SocialSteps.top(host) == mine, 5000));
		SocialSteps.tap(host, button(mine, GuildWindow.IntroButton.class));
		assertTrue("introduction", host.waitUntil(() -> SocialSteps.top(host) instanceof GuildIntroScreen, 5000));
		GuildIntroScreen intro = (GuildIntroScreen) SocialSteps.top(host);
		host.waitMs(300);
		SocialSteps.tap(host, button(intro.panel, GuildIntroScreen.IntroPanel.EditIntroButton.class));
		RoleSteps.typeInDialog(host, "以武会友");
		RoleSteps.waitTip(host, "修改简介成功");
		// The typed text must reach the server's guild as its notice, not only the screen.
		assertEquals("以武会友", own.notice);

		// its positions (-75 6) from the function menu; one added (-75 7)
		synchronized (ScreenManager.lock) {
			ScreenManager.removeScreen(intro);
		}
		tapGuildButton();
		assertTrue("own window", host.waitUntil(() -> SocialSteps.top(host) instanceof GuildWindow
				&& ((GuildWindow) SocialSteps.top(host)).loadingOverlay == null, 5000));
		host.waitMs(300);
		SocialSteps.tap(host, (Widget) ((GuildWindow) SocialSteps.top(host)).menu.buttonBar.buttons.elementAt(2));
		assertTrue("functions", host.waitUntil(() -> SocialSteps.top(host) instanceof GuildMenu, 5000));
		host.waitMs(300);
		// Every AuthorizeButton found is tapped; if there is none, nothing is tapped and the
		// positions wait below fails.
		for (Object f : ((GuildMenu) SocialSteps.top(host)).functions) {
			if (f instanceof GuildMenu.AuthorizeButton) {
				SocialSteps.tap(host, (Widget) f);
			}
		}
		assertTrue("positions", host.waitUntil(() -> SocialSteps.top(host) instanceof GuildPanel
				&& ((GuildPanel) SocialSteps.top(host)).dialog == null, 5000));
		GuildPanel positions = (GuildPanel) SocialSteps.top(host);
		assertEquals(2, positions.positionList.positions.size());
		host.waitMs(300);
		// The edit button is tapped before the add button, with a pause between them, and the new
		// name is then typed into the dialog.
		SocialSteps.tap(host, positions.editButton);
		host.waitMs(300);
		SocialSteps.tap(host, positions.addButton);
		RoleSteps.typeInDialog(host, "长老");
		assertTrue("added", host.waitUntil(() -> own.positions.containsKey("长老"), 5000));
		host.shot("/tmp/J/j60-positions.png");
		// host.errors gathers errors seen while the test ran; any entry fails the test and is
		// printed in the message.
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	/**
	 * Taps each GuildButton in the HUD's action bar. If none is present it does nothing, and the
	 * caller's next wait times out.
	 */
	private void tapGuildButton() {
		for (Object b : battle2.BattleScene.gameData.uiLayer.actionBar.buttons) {
			if (b instanceof GuildButton) {
				SocialSteps.tap(host, (Widget) b);
			}
		}
	}

	/** The panel's button of this kind. */
	private static Widget button(Object holder, Class<?> kind) {
		// A GuildWindow is searched through its menu; any other holder must itself be an
		// ItemPanel, or the cast throws. The first button that is an instance of kind is returned,
		// and an AssertionError is thrown if none matches.
		app.prop.ui.ItemPanel panel = holder instanceof GuildWindow ? ((GuildWindow) holder).menu : (app.prop.ui.ItemPanel) holder;
		for (Object b : panel.itemList.buttons) {
			if (kind.isInstance(b)) {
				return (Widget) b;
			}
		}
		throw new AssertionError("no " + kind);
	}

	/**
	 * Linear search of the list's guild rows by info.name; the first exact match wins, and a
	 * missing name fails with an AssertionError.
	 */
	private static GuildScreen.GuildRow row(GuildScreen list, String name) {
		for (Object o : list.dialog.listPanel.pageView.guilds) {
			GuildScreen.GuildRow r = (GuildScreen.GuildRow) o;
			if (r.info.name.equals(name)) {
				return r;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/**
	 * The host is stopped before the server. The null checks cover a test that failed before
	 * either was assigned.
	 */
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
