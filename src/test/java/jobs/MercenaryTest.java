package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.career.ui.HeroScreen;
import app.career.ui.RuneMenu;
import app.hud.BustPanel;
import app.prop.ui.FrameButton;
import app.reward.HireScreen;
import app.reward.MercenaryScreen;
import game.ScreenManager;
import game.battle2.RoleSprite;
import game.data.role.Role;
import game.mail.PlayerStats;
import host.GameTestRunner;
import host.Host;
import stub.Battle;
import stub.GameServer;
import stub.Roles;
import ui.hud.panel.MercenaryPanel;

/**
 * After a won battle against a wolf a mercenary offers to join (39, HireScreen); confirming
 * hires it (45) and sends it to fight (-103). The character sheet lists the mercenaries (-128) and
 * shows one's record (-36) and equipment (36); its panel keeps it back and sends it to fight again
 * (-103, -127), which the server refuses once the most that may fight already do.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MercenaryTest {
	private GameServer server;
	private Host host;
	/** The record of the last offer, as HireScreen read it. */
	private PlayerStats offered;

	@Test
	public void hireAndSendToFight() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		server.answers.battle.random = new Random(28);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		host = WorldSteps.enter(server, "hero");

		hire(role);
		assertEquals("阿伦", role.mercenaries.get(0).name);
		PlayerStats hired = offered;

		// the second offer taken once the camp has no place left: the client's tip and the full camp (47)
		ActivitySteps.fightToResult(host, server, role, Battle.WOLF);
		ActivitySteps.leaveResult(host);
		assertTrue("offer", host.waitUntil(() -> top() instanceof HireScreen, 10000));
		HireScreen offer = (HireScreen) top();
		role.mercenaryPlaces = 1;
		act(() -> ((HireScreen.ConfirmButton) offer.menu.itemList.buttons.elementAt(1)).action());
		RoleSteps.waitTip(host, "佣兵队列已满，不能再收编佣兵了！");
		assertTrue("full", host.waitUntil(() -> top() instanceof MercenaryScreen && ((MercenaryScreen) top()).loader.loaded, 10000));
		MercenaryScreen full = (MercenaryScreen) top();
		assertEquals(2, full.loader.count);
		assertEquals(1, full.loader.maxCount);
		assertEquals("贝拉", ((MercenaryScreen.UnitSlot) full.loader.units.elementAt(1)).unit.name);
		host.waitMs(300);
		host.shot("/tmp/G/j28-full.png");
		act(() -> ((FrameButton) full.panel.itemList.buttons.elementAt(0)).action());
		assertTrue(!host.screens().contains(full));
		assertEquals(1, role.mercenaries.size());

		// 贝拉 joins as a hire does, fighting
		Roles.Mercenary second = new Roles.Mercenary(10002, "贝拉");
		second.inBattle = true;
		role.mercenaries.add(second);
		role.mercenaryPlaces = 5;
		host.waitMs(500);

		// the sheet lists both beside the hero; the first is sent to fight
		host.tap(1163, 846);
		assertTrue("sheet", host.waitUntil(() -> top() instanceof RuneMenu && ((RuneMenu) top()).overlay instanceof HeroScreen
				&& ((HeroScreen) ((RuneMenu) top()).overlay).ready, 10000));
		HeroScreen sheet = (HeroScreen) ((RuneMenu) top()).overlay;
		assertEquals(3, sheet.portraitArea.list.childCount());
		host.shot("/tmp/G/j28-sheet.png");
		Roles.Mercenary first = role.mercenaries.get(0);
		act(() -> sheet.portraitArea.select(1));
		assertTrue("mercenary shown", host.waitUntil(() -> sheet.ready && sheet.detailPanel instanceof MercenaryPanel
				&& "阿伦".equals(sheet.detail.role.name), 10000));
		MercenaryPanel panel = (MercenaryPanel) sheet.detailPanel;
		// the offer showed the level and attributes its sheet shows; the HUD its life and magic
		Role numbers = sheet.detail.role;
		assertTrue(numbers.strength > 0 && numbers.level > 0);
		assertEquals(numbers.level, hired.maxCount);
		assertEquals(numbers.strength, hired.minAtk);
		assertEquals(numbers.luck, hired.maxMag);
		RoleSprite unit = null;
		for (Object u : battle2.BattleScene.gameData.units) {
			unit = ((RoleSprite) u).roleCode == first.id ? (RoleSprite) u : unit;
		}
		assertEquals(numbers.maxHp, unit.hpMax);
		assertEquals(numbers.maxMp, unit.mpMax);
		// its equipment (36): it wears nothing
		assertTrue("equipment", host.waitUntil(() -> sheet.equipmentNet.loaded, 5000));
		assertEquals(first.id, ((BustPanel) sheet.portraitArea.selected).figure.baseValue);
		// both fight since they were hired; the first stays back
		assertTrue(first.inBattle && role.mercenaries.get(1).inBattle);
		act(() -> panel.deployButton.action());
		assertTrue("stays back", host.waitUntil(() -> !first.inBattle && panel.unit.figure.kind == 0, 10000));
		host.shot("/tmp/G/j28-stay.png");

		// one may fight at a time here, and the second does: the first is refused with the panel's own tip
		server.answers.sheets.mostInBattle = 1;
		act(() -> panel.deployButton.action());
		RoleSteps.waitTip(host, "佣兵出战人数已达上限");
		assertTrue(!first.inBattle);
		server.answers.sheets.mostInBattle = 3;
		act(() -> panel.deployButton.action());
		assertTrue("fights", host.waitUntil(() -> first.inBattle && panel.unit.figure.kind == 1, 10000));

	}

	/** A won battle against a wolf, the offer confirmed. */
	private void hire(Roles.Role role) throws Exception {
		int before = role.mercenaries.size();
		ActivitySteps.fightToResult(host, server, role, Battle.WOLF);
		ActivitySteps.leaveResult(host);
		assertTrue("offer " + host.screens(), host.waitUntil(() -> top() instanceof HireScreen, 10000));
		HireScreen offer = (HireScreen) top();
		offered = offer.hireData.soldier;
		host.waitMs(300);
		host.shot("/tmp/G/j28-offer.png");
		act(() -> ((HireScreen.ConfirmButton) offer.menu.itemList.buttons.elementAt(1)).action());
		assertTrue("hired", host.waitUntil(() -> role.mercenaries.size() == before + 1 && !host.screens().contains(offer), 10000));
		host.waitMs(500);
	}

	private static void act(Runnable r) {
		synchronized (ScreenManager.lock) {
			r.run();
		}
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
