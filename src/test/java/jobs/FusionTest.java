package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.fusion.screen.EvolveScreen;
import app.fusion.screen.FusionScreen;
import app.fusion.screen.FusionScreen2;
import app.reward.InfoScreen;
import app.screen.PanelScreen;
import game.ScreenManager;
import host.GameTestRunner;
import host.Host;
import stub.Fusion;
import stub.GameServer;
import stub.Roles;
import ui.frame.Widget;

/**
 * The top menu's Fuse opens the fusion screen with the hired mercenaries (-105, each one's
 * record by -104) and the recipes of fusion_table.dat; two mercenaries in the slots ask the cost
 * (225 3); a pair no recipe names is refused with the client's tip, a recipe's pair becomes the
 * recipe's mercenary for the money (225 4).
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FusionTest {
	private GameServer server;
	private Host host;

	@Test
	public void fuseTwoMercenaries() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		role.mercenaries.add(new Roles.Mercenary(10001, "阿伦"));
		role.mercenaries.add(new Roles.Mercenary(10002, "贝拉"));
		role.mercenaries.add(new Roles.Mercenary(10003, "卡洛"));
		host = WorldSteps.enter(server, "hero");
		long money = role.money;

		host.tap(566, 50);
		assertTrue("fusion", host.waitUntil(() -> top() instanceof FusionScreen && ((FusionScreen) top()).subScreen instanceof FusionScreen2
				&& ((FusionScreen2) ((FusionScreen) top()).subScreen).finish() && ((FusionScreen) top()).overlay == null, 15000));
		FusionScreen2 fusion = (FusionScreen2) ((FusionScreen) top()).subScreen;
		assertEquals(2, fusion.fusionRecords.recipes.size());
		assertTrue("mercenaries", host.waitUntil(() -> fusion.mercenaryPanel.list.content.childCount() == 3, 5000));
		host.waitMs(300);

		// 阿伦 and 卡洛: no recipe
		pick(fusion, "阿伦");
		pick(fusion, "卡洛");
		assertTrue("cost", host.waitUntil(() -> fusion.fusionPanel.needTitle.amount == Fusion.PRICE, 5000));
		host.shot("/tmp/G/j34-pair.png");
		fuse(fusion);
		RoleSteps.waitTip(host, "融合失败，请按正确的配方融合");
		assertEquals(3, role.mercenaries.size());

		synchronized (ScreenManager.lock) {
			fusion.reset();
		}
		assertTrue("again", host.waitUntil(() -> fusion.finish() && fusion.mercenaryPanel.list.content.childCount() == 3, 10000));
		host.waitMs(300);
		pick(fusion, "阿伦");
		pick(fusion, "贝拉");
		assertTrue("cost", host.waitUntil(() -> fusion.fusionPanel.needTitle.amount == Fusion.PRICE, 5000));
		fuse(fusion);
		assertTrue("fused", host.waitUntil(() -> top() instanceof FusionScreen2.MercenaryCardScreen, 10000));
		assertEquals(2, role.mercenaries.size());
		assertEquals("达里安", role.mercenaries.get(1).name);
		assertEquals(money - Fusion.PRICE, role.money);
		host.waitMs(300);
		host.shot("/tmp/G/j34-fused.png");

		// a tap on the card opens the mercenary's info screen with the server's record
		FusionScreen2.MercenaryCardScreen card = (FusionScreen2.MercenaryCardScreen) top();
		tap(card.card.itemList);
		assertTrue("info", host.waitUntil(() -> top() instanceof InfoScreen, 5000));
		InfoScreen info = (InfoScreen) top();
		assertTrue(info.listPanel.screen == card.mercenary);
		assertEquals("达里安", info.listPanel.board.header.titleText.text);
		// its level and attributes as its sheet has them (5 and one a level each)
		Roles.Mercenary made = role.mercenaries.get(1);
		assertEquals(made.level, card.mercenary.maxCount);
		assertEquals(5 + made.level, card.mercenary.minAtk);
		host.shot("/tmp/G/j34-info.png");
		synchronized (ScreenManager.lock) {
			ScreenManager.removeScreen(info);
		}

		// the evolve tab: a second 卡洛 gives the first a star
		Roles.Mercenary carlo = role.mercenaries.get(0);
		role.mercenaries.add(new Roles.Mercenary(10003, "卡洛"));
		FusionScreen screen = (FusionScreen) host.screens().get(host.screens().size() - 2);
		synchronized (ScreenManager.lock) {
			ScreenManager.removeScreen((game.Screen2) top());
			screen.events.evolutionEvent();
		}
		assertTrue("evolve", host.waitUntil(() -> screen.subScreen instanceof EvolveScreen && screen.overlay == null
				&& ((EvolveScreen) screen.subScreen).listPanel.scrollList.content.childCount() == 3, 15000));
		EvolveScreen evolve = (EvolveScreen) screen.subScreen;
		host.waitMs(300);
		for (int i = 0; i < 3; i++) {
			EvolveScreen.MercenaryCell cell = (EvolveScreen.MercenaryCell) evolve.listPanel.scrollList.getChild(i);
			if ("卡洛".equals(cell.info.name)) {
				tap(cell);
			}
		}
		assertTrue("evolve cost", host.waitUntil(() -> evolve.materialPanel.title.stage == Fusion.EVOLVE_PRICE, 5000));
		host.shot("/tmp/G/j34-evolve.png");
		synchronized (ScreenManager.lock) {
			evolve.materialPanel.evolveButton.action();
		}
		assertTrue("confirm", host.waitUntil(() -> top() instanceof EvolveScreen.EvolveConfirmDialog, 5000));
		PanelScreen dialog = (PanelScreen) top();
		synchronized (ScreenManager.lock) {
			dialog.confirm();
		}
		assertTrue("evolved", host.waitUntil(() -> top() instanceof EvolveScreen.ResultDialog, 10000));
		assertEquals(1, carlo.stars);
		assertEquals(2, role.mercenaries.size());
		assertEquals(money - Fusion.PRICE - Fusion.EVOLVE_PRICE, role.money);
	}

	/** A tap on the listed mercenary of this name puts it in a slot. */
	private void pick(FusionScreen2 fusion, String name) {
		for (int i = 0; i < fusion.mercenaryPanel.list.content.childCount(); i++) {
			FusionScreen2.LockedMercenarySlot slot = (FusionScreen2.LockedMercenarySlot) fusion.mercenaryPanel.list.getChild(i);
			if (name.equals(slot.info.name)) {
				tap(slot);
				return;
			}
		}
		throw new AssertionError(name);
	}

	/** The fuse button, its confirm dialog, and the progress screen that sends the fusion. */
	private void fuse(FusionScreen2 fusion) {
		synchronized (ScreenManager.lock) {
			fusion.fusionPanel.fusionButton.action();
		}
		assertTrue("confirm", host.waitUntil(() -> top() instanceof FusionScreen2.FusionConfirmDialog, 5000));
		PanelScreen dialog = (PanelScreen) top();
		synchronized (ScreenManager.lock) {
			dialog.confirm();
		}
	}

	private void tap(Widget w) {
		host.tap(w.getMiddleX(), w.getMiddleY());
		host.waitMs(300);
	}

	private Object top() {
		return host.screens().get(host.screens().size() - 1);
	}

	@After
	public void tearDown() {
		if (host != null) {
			host.stop();
		}
		if (server != null) {
			server.stop();
		}
	}
}
