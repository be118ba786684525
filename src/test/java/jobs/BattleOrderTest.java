package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.battle.queue.BattleTeamScreen;
import app.battle.queue.SeatCell;
import app.battle.queue.SlotList;
import app.minimap.TeamHud;
import app.topmenu.FormationButton;
import host.GameTestRunner;
import host.Host;
import stub.Battle;
import stub.GameServer;
import stub.Roles;
import ui.button.ActionButton;

/**
 * The battle order: the top bar's formation button opens SlotList, which lists the side's
 * members (-72 1); a member dragged to another seat and confirmed is kept (-72 2), the screen opens
 * with it again, and the hero stands at that place (rank) in its next battle.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BattleOrderTest {
	private GameServer server;
	private Host host;

	@Test
	public void orderKeptAndFought() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		host = WorldSteps.enter(server, "hero");
		int code = server.answers.world.hero(role).code;

		BattleTeamScreen order = open();
		assertEquals("勇者", order.seats[0].role.getName());
		host.shot(File.createTempFile("j66-order", ".png").getPath());
		// the hero to seat 8, then on to seat 3
		move(order, 0, 7);
		move(order, 7, 2);
		assertNull(order.seats[7].info);
		confirm();
		assertEquals(Integer.valueOf(2), role.order.get(code));

		// opened again: the hero stands where it was put
		order = open();
		assertNotNull(order.seats[2].info);
		assertEquals("勇者", order.seats[2].info.owner.role.getName());
		assertNull(order.seats[0].info);
		host.tap(((ActionButton) slotList().view.itemList.buttons.elementAt(0)).getMiddleX(),
				((ActionButton) slotList().view.itemList.buttons.elementAt(0)).getMiddleY());
		assertTrue("closed", host.waitUntil(() -> host.screens().size() == 1, 5000));

		// the next battle puts the hero at seat 3 of its side
		Battle.Fight fight = server.answers.battle.start(role, Battle.FAIRY);
		assertTrue("battle", host.waitUntil(() -> !host.screens().isEmpty() && host.screens().get(0) instanceof app.battle.BattleScene, 10000));
		assertEquals(13, fight.self.rank);
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	/** Taps the formation button of the top bar and waits for the members in their seats. */
	private BattleTeamScreen open() {
		ActionButton form = null;
		for (ActionButton b : ((app.topmenu.TopMenuPanel) TeamHud.miniMap).buttons) {
			if (b instanceof FormationButton) {
				form = b;
			}
		}
		host.tap(form.getMiddleX(), form.getMiddleY());
		assertTrue("order screen", host.waitUntil(() -> slotList() != null && slotList().popup == null, 10000));
		host.waitMs(300);
		return slotList().battleQueue;
	}

	/** Drags the member of one seat onto another. */
	private void move(BattleTeamScreen order, int from, int to) {
		SeatCell a = order.seats[from], b = order.seats[to];
		host.drag(a.getMiddleX(), a.getMiddleY(), b.getMiddleX(), b.getMiddleY());
		assertNotNull("seat " + to, order.seats[to].info);
	}

	/** The confirm button: the order goes to the server, and the screen closes on its yes. */
	private void confirm() {
		List<?> buttons = slotList().view.itemList.buttons;
		ActionButton ok = (ActionButton) buttons.get(buttons.size() - 1);
		host.tap(ok.getMiddleX(), ok.getMiddleY());
		assertTrue("closed", host.waitUntil(() -> host.screens().size() == 1, 5000));
	}

	private SlotList slotList() {
		List<Object> s = host.screens();
		Object top = s.isEmpty() ? null : s.get(s.size() - 1);
		return top instanceof SlotList ? (SlotList) top : null;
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
