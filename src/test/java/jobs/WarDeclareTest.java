package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.battle.ui2.ItemSlot;
import app.battle.ui2.ObjectMenu;
import app.guild.WarDeclarePanel;
import game.ScreenManager;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.GuildStations;
import stub.Guilds;
import stub.Roles;
import stub.SubCommands;

/**
 * War on a guild station: the leader of a guild declares war on two stations of other
 * guilds; the dialog shows the price the server names, each war costs it; declaring on the same
 * station again shows the code's own message. The declaration opens from the station's object
 * menu (the rift where the holding guild's base stands, app/battle/ui2/ItemSlot function 14); no
 * object in the town offers it, so the town's is opened with its code (the map's id).
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WarDeclareTest {
	private GameServer server;
	private Host host;

	@Test
	public void declareWar() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		server.answers.battle.encounterSteps = 1000;
		Roles.Role role = WorldSteps.role(server, "chief", "盟主");
		server.answers.guilds.found("铁血盟", role);
		role.money = 2500;
		GuildStations stations = server.answers.guildStations;
		server.answers.travel.holders.put(1, Guilds.FOLK_GUILD);
		server.answers.travel.holders.put(2, "青龙会");
		host = WorldSteps.enter(server, "chief");

		// the plain's rift, where 天涯阁's base stands: teleport, found a base, war
		SocialSteps.menuOf(host, SocialSteps.rift(server), 3);
		ItemSlot slot = (ItemSlot) ((ObjectMenu) top()).list.items.elementAt(2);
		host.tap(slot.widget.getMiddleX(), slot.widget.getMiddleY());
		confirm();
		assertTrue("declared", host.waitUntil(() -> role.money == 1500, 10000));
		RoleSteps.waitTip(host, "宣战成功！！");
		declare(2);
		assertTrue("declared", host.waitUntil(() -> role.money == 500, 10000));
		assertEquals(Arrays.asList(1, 2), stations.wars.get("铁血盟"));

		declare(2);
		RoleSteps.waitTip(host, "已对该区域进行过宣战");
		assertEquals(500, role.money);

		// while the price is on its way the panel shows it is loading
		SubCommands.of(server.answers, -6).subs.remove(2);
		WarDeclarePanel waiting = new WarDeclarePanel(2);
		ScreenManager.pushScreen(waiting);
		host.waitMs(500);
		assertNotNull("loading", waiting.dialog);
		synchronized (ScreenManager.lock) {
			ScreenManager.removeScreen(waiting);
		}
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	/** Opens the declaration for the station, waits for its price and confirms it. */
	private void declare(int station) throws Exception {
		ScreenManager.pushScreen(new WarDeclarePanel(station));
		confirm();
	}

	/** Waits for the declaration's price and confirms it. */
	private void confirm() throws Exception {
		assertTrue("asked", host.waitUntil(() -> top() instanceof WarDeclarePanel && ((WarDeclarePanel) top()).dialog == null, 10000));
		WarDeclarePanel ask = (WarDeclarePanel) top();
		assertTrue(ask.getMessage(), host.waitUntil(() -> ask.getMessage().contains(server.answers.guildStations.warPrice + "金币"), 5000));
		host.shot(File.createTempFile("j61-war", ".png").getPath());
		RoleSteps.tap(host, ask.panel.confirmButton);
		assertTrue("sent", host.waitUntil(() -> !(top() instanceof WarDeclarePanel), 10000));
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
