package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.career.ui.HeroScreen;
import app.career.ui.RuneMenu;
import app.reward.CharacterInfoScreen;
import describe.attr.EquipProp;
import game.Screen2;
import game.ScreenManager;
import game.unit.Unit;
import game.ui.RichText;
import ui.frame.Widget;
import game.unit.UnitData;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Roles;
import stub.Sheets;
import stub.World;
import ui.iteminfo.ItemInfoPanel;

/**
 * The Hero button opens the character menu on the hero's sheet: its numbers as the server
 * sent them (-36 -> 220), what it wears (43) and its bag (41). A piece from the bag is put on (30)
 * and taken off again (31), and the numbers follow; a helmet for a higher level is refused. On the
 * mercenary's page the piece goes on the mercenary (37) and comes off again (38).
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeroSheetTest {
	private GameServer server;
	private Host host;

	@Test
	public void heroButtonOpensTheSheet() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		role.level = 5;
		role.prestige = 30;
		Roles.Mercenary dan = new Roles.Mercenary(10001, "达恩");
		role.mercenaries.add(dan);
		host = WorldSteps.enter(server, "hero");
		host.tap(1163, 846);
		assertTrue("menu, screens " + host.screens(), host.waitUntil(() -> top() instanceof RuneMenu, 5000));
		RuneMenu menu = (RuneMenu) top();
		assertTrue("sheet filled", host.waitUntil(() -> menu.overlay instanceof HeroScreen && ((HeroScreen) menu.overlay).ready, 10000));
		HeroScreen sheet = (HeroScreen) menu.overlay;
		int[] a = server.answers.sheets.attributes(role);
		assertEquals("勇者", sheet.detail.role.name);
		assertEquals(5, sheet.detail.role.level);
		assertEquals(a[6], sheet.detail.role.accuracy);
		host.waitMs(300);
		host.shot("/tmp/G/j24-sheet.png");

		// a worn piece's slot shows that piece: the hat's slot the hat
		Widget hatSlot = sheet.equipmentArea.slots[1];
		host.tap(hatSlot.getMiddleX(), hatSlot.getMiddleY());
		assertTrue("hat details", host.waitUntil(() -> top() instanceof ItemInfoPanel, 5000));
		assertEquals("布帽", ((EquipProp.EquipView) ((ItemInfoPanel) top()).layer.header).nameLabel.text);
		act(() -> ScreenManager.removeScreen((Screen2) top()));

		// 角色信息 reads the same record: the level, life, gems, money and prestige
		CharacterInfoScreen card = new CharacterInfoScreen(battle2.BattleScene.gameData.roleCode);
		act(() -> ScreenManager.pushScreen(card));
		assertTrue("card", host.waitUntil(() -> card.popup == null, 5000));
		assertEquals(5, card.roleView.info.count);
		int hp = World.Hero.hpMax(5, 0);
		assertEquals(hp + "/" + hp, ((RichText) card.statPanel.rows[3].rightIcon).text);
		assertEquals(String.valueOf(role.gems), ((RichText) card.statPanel.rows[40].rightIcon).text);
		assertEquals(String.valueOf(role.money), ((RichText) card.statPanel.rows[41].rightIcon).text);
		assertEquals(String.valueOf(role.prestige), ((RichText) card.statPanel.rows[42].rightIcon).text);
		host.shot("/tmp/G/j24-card.png");
		act(() -> ScreenManager.removeScreen(card));

		// the sword goes on: the attack grows by its bonus, the bag loses it
		int attack = a[6];
		Unit sword = bagItem(sheet, "铁剑");
		act(() -> sheet.bagTab.itemInfoListener.action(sword));
		assertTrue("worn", host.waitUntil(() -> Sheets.worn(role, 0) != null && sheet.ready && sheet.detail.role.accuracy == attack + 12, 5000));
		assertNull(bagItemOrNull(sheet, "铁剑"));
		// the armour too
		Unit armour = bagItem(sheet, "皮甲");
		act(() -> sheet.bagTab.itemInfoListener.action(armour));
		assertTrue("armour", host.waitUntil(() -> Sheets.worn(role, 2) != null && bagItemOrNull(sheet, "皮甲") == null && sheet.ready, 5000));
		host.waitMs(300);
		host.shot("/tmp/G/j24-worn.png");

		// a helmet for level 10 is refused
		Unit helmet = bagItem(sheet, "铁盔");
		act(() -> sheet.bagTab.itemInfoListener.action(helmet));
		RoleSteps.waitTip(host, "您等级不足，无法装备该物品");
		assertEquals("布帽", Sheets.worn(role, 1).name);
		assertNotNull(bagItemOrNull(sheet, "铁盔"));

		// the sword comes off again
		Unit onHand = sheet.equipmentArea.slots[0].getProp();
		act(() -> sheet.equipmentArea.infoListener.action(onHand));
		assertTrue("off", host.waitUntil(() -> Sheets.worn(role, 0) == null && sheet.ready && sheet.detail.role.accuracy == attack
				&& bagItemOrNull(sheet, "铁剑") != null, 5000));

		// on the mercenary's page the sword goes on the mercenary (37) and comes off again (38)
		act(() -> sheet.portraitArea.select(1));
		assertTrue("mercenary page", host.waitUntil(() -> sheet.detail.role != null && sheet.detail.role.id == dan.id
				&& bagItemOrNull(sheet, "铁剑") != null, 5000));
		Unit again = bagItem(sheet, "铁剑");
		act(() -> sheet.bagTab.itemInfoListener.action(again));
		assertTrue("mercenary wears it", host.waitUntil(() -> !dan.equipped.isEmpty() && bagItemOrNull(sheet, "铁剑") == null
				&& sheet.ready && sheet.detail.role.id == dan.id, 5000));
		assertEquals("铁剑", dan.equipped.get(0).name);
		host.shot("/tmp/G/j24-mercenary.png");
		act(() -> sheet.equipmentArea.infoListener.action(again));
		assertTrue("mercenary off", host.waitUntil(() -> dan.equipped.isEmpty() && bagItemOrNull(sheet, "铁剑") != null, 5000));
	}

	private static Unit bagItem(HeroScreen sheet, String name) {
		Unit u = bagItemOrNull(sheet, name);
		assertNotNull(name, u);
		return u;
	}

	private static Unit bagItemOrNull(HeroScreen sheet, String name) {
		for (Unit u : sheet.bagLoader.listener.buckets[5]) {
			if (u instanceof UnitData && u.name.equals(name)) {
				return u;
			}
		}
		return null;
	}

	/** What a tap on the item's button does, under the screens' lock as input runs. */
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
