/*
 * Plays the sacrifice flow end to end against a GameServer and a Host, both held in fields and
 * stopped in stop(). The test seeds the server's role with two mercenaries and opens the priest's
 * screen through open(). For each sacrifice it calls choose() to pick a piece and a mercenary and
 * wait for the price, then confirm(). Results are read back from the same role record the server
 * changes. Between the two sacrifices it reforges the sword, then removes it from the server's bag
 * to get the refusal.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.npc.menu.DialogTask;
import app.npc.menu.NpcActionMenu;
import app.ui.immolate.screen.ImmolateMainScreen;
import app.ui.immolate.screen.ImmolateScreen;
import app.ui.immolate.screen.SacrificeScreen;
import app.ui.paged.PropSlot;
import game.battle2.RoleSprite;
import game.battle2.SceneController;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Items;
import stub.Roles;
import stub.Sacrifice;
import ui.frame.Widget;

/**
 * The high priest's sacrifice entry opens the sacrifice screen with the bag's equipment (41)
 * and the mercenaries (-105, -104); a piece and a mercenary chosen show the price (-4 3), and the
 * sacrifice (-4 0) gives the mercenary up for the piece, which then may be reforged for gems
 * (-4 1). A mercenary below the piece's level is refused with the client's message.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SacrificeTest {
	private GameServer server;
	private Host host;

	@Test
	public void sacrificeTwoAndReforge() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		Roles.Mercenary first = new Roles.Mercenary(10001, "阿伦");
		Roles.Mercenary second = new Roles.Mercenary(10002, "贝拉");
		role.mercenaries.add(first);
		role.mercenaries.add(second);
		host = WorldSteps.enter(server, "hero");
		Items.Item sword = find(role, "铁剑");
		Items.Item armour = find(role, "皮甲");
		// Read before the sacrifice, which must raise it by exactly one.
		int quality = sword.rank2;

		SacrificeScreen screen = open();
		// the list shows each mercenary's level, from its record (152)
		for (Object o : screen.mercenaryList.mercList.content.children3) {
			// Here count holds the level, and both new mercenaries read 1.
			assertEquals(1, ((app.character.ui.ItemPanel) o).info.count);
		}
		// a level-1 mercenary for the level-10 helmet: refused
		choose(screen, "铁盔", "阿伦", 500 * 10);
		confirm(screen);
		RoleSteps.waitTip(host, "祭品佣兵等级不能小于装备等级");
		assertEquals(2, role.mercenaries.size());

		choose(screen, "铁剑", "阿伦", Sacrifice.PRICE);
		confirm(screen);
		assertTrue("sacrificed", host.waitUntil(() -> BagSteps.top(host) instanceof ImmolateScreen, 10000));
		assertEquals(1, role.mercenaries.size());
		// Assumes the role starts with 5000 money and that the refused try cost none.
		assertEquals(5000 - Sacrifice.PRICE, role.money);
		assertEquals(quality + 1, sword.rank2);
		// Integer halving: a mercenary attack of 15 adds 7, giving 19.
		assertEquals(12 + first.attack / 2, sword.attack);
		host.waitMs(300);
		host.shot(File.createTempFile("j41-sacrificed", ".png").getPath());

		// reforged for gems
		ImmolateScreen result = (ImmolateScreen) BagSteps.top(host);
		BagSteps.tap(host, result.panel.immolateButton);
		assertTrue("reforge asked", host.waitUntil(() -> BagSteps.top(host) instanceof ImmolateScreen.ConfirmDialog, 5000));
		host.waitMs(300);
		BagSteps.tap(host, ((ImmolateScreen.ConfirmDialog) BagSteps.top(host)).panel.confirmButton);
		assertTrue("reforged", host.waitUntil(() -> BagSteps.top(host) instanceof ImmolateScreen && BagSteps.top(host) != result, 10000));
		assertEquals(100 - Sacrifice.REFORGE, role.gems);
		// the piece gone from the bag: the reforge is refused (4) and the panel shows again
		ImmolateScreen again = (ImmolateScreen) BagSteps.top(host);
		// Takes the same lock that find() takes on the role, held while the bag is changed from
		// the test thread.
		synchronized (role) {
			role.bag.remove(sword);
		}
		host.waitMs(300);
		BagSteps.tap(host, again.panel.immolateButton);
		assertTrue("asked again", host.waitUntil(() -> BagSteps.top(host) instanceof ImmolateScreen.ConfirmDialog, 5000));
		host.waitMs(300);
		BagSteps.tap(host, ((ImmolateScreen.ConfirmDialog) BagSteps.top(host)).panel.confirmButton);
		RoleSteps.waitTip(host, "这件装备已经不能重铸了");
		// The same screen object must come back on top and ready, not a new one.
		assertTrue("panel shown again", host.waitUntil(() -> again.ready && BagSteps.top(host) == again, 5000));
		BagSteps.tap(host, again.panel.confirmButton);
		assertTrue("back", host.waitUntil(() -> BagSteps.top(host) instanceof ImmolateMainScreen
				&& ((ImmolateMainScreen) BagSteps.top(host)).popup == null, 10000));

		// the screen reloaded: the second mercenary for the armour
		screen = (SacrificeScreen) ((ImmolateMainScreen) BagSteps.top(host)).screen;
		choose(screen, "皮甲", "贝拉", Sacrifice.PRICE);
		confirm(screen);
		assertTrue("second sacrificed", host.waitUntil(() -> BagSteps.top(host) instanceof ImmolateScreen, 10000));
		assertTrue(role.mercenaries.isEmpty());
		assertEquals(10 + second.defense / 2, armour.defense);
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	/** A hold on the priest, then his sacrifice entry. */
	private SacrificeScreen open() throws Exception {
		assertTrue("priest", host.waitUntil(() -> SceneController.playersById.containsKey("506"), 5000));
		host.waitMs(500);
		RoleSprite priest = (RoleSprite) SceneController.playersById.get("506");
		// Holds 24 and 48 pixels right of and below the sprite's pixel position for 700 ms.
		host.hold(priest.pixelX + 24, priest.pixelY + 48, 700);
		assertTrue("menu", host.waitUntil(() -> BagSteps.top(host) instanceof DialogTask, 10000));
		host.waitMs(500);
		// Taps every entry whose function is an NpcFrontFunction; the loop does not stop at the
		// first.
		for (Object b : ((DialogTask) BagSteps.top(host)).items.buttons) {
			NpcActionMenu entry = (NpcActionMenu) b;
			if (entry.function instanceof NpcActionMenu.NpcFrontFunction) {
				host.tap(entry.frame.getMiddleX(), entry.frame.getMiddleY());
			}
		}
		assertTrue("sacrifice screen", host.waitUntil(() -> BagSteps.top(host) instanceof ImmolateMainScreen
				&& ((ImmolateMainScreen) BagSteps.top(host)).popup == null, 10000));
		host.waitMs(300);
		host.shot(File.createTempFile("j41-screen", ".png").getPath());
		return (SacrificeScreen) ((ImmolateMainScreen) BagSteps.top(host)).screen;
	}

	/** Taps the piece and the mercenary; the price comes back. */
	private void choose(SacrificeScreen screen, String piece, String mercenary, int price) {
		for (Object o : screen.equipmentList.equipList.children2) {
			// Each slot whose prop has this name is tapped.
			if (((PropSlot) o).getProp().name.equals(piece)) {
				BagSteps.tap(host, (Widget) o);
			}
		}
		for (Object o : screen.mercenaryList.mercList.content.children3) {
			if (((app.character.ui.ItemPanel) o).info.name.equals(mercenary)) {
				BagSteps.tap(host, (Widget) o);
			}
		}
		// The price is compared as text, so 5000 must read exactly "5000" in the need box, and the
		// name box must hold the chosen piece.
		assertTrue("price", host.waitUntil(() -> screen.detailPanel.nameBox.item != null
				&& screen.detailPanel.nameBox.item.name.equals(piece)
				&& ((app.digits.DecimalNumber) screen.detailPanel.needBox.moneyLabel.numberText).text.equals(String.valueOf(price)), 5000));
	}

	/** The sacrifice button, then the confirmation. */
	private void confirm(SacrificeScreen screen) {
		BagSteps.tap(host, screen.detailPanel.immolateButton);
		assertTrue("asked", host.waitUntil(() -> BagSteps.top(host) instanceof SacrificeScreen.SacrificeConfirmDialog, 5000));
		host.waitMs(300);
		BagSteps.tap(host, ((SacrificeScreen.SacrificeConfirmDialog) BagSteps.top(host)).panel.confirmButton);
	}

	private static Items.Item find(Roles.Role role, String name) {
		// Returns the first bag item with this name, or null if there is none, under the role's
		// lock.
		synchronized (role) {
			for (Items.Item i : role.bag) {
				if (i.name.equals(name)) {
					return i;
				}
			}
		}
		return null;
	}

	@After
	public void stop() {
		// The host stops before the server, and each is skipped if setup failed before it was
		// made.
		if (host != null) {
			host.stop();
		}
		if (server != null) {
			server.stop();
		}
	}
}
