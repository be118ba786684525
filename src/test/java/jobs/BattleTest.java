package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.battle.BattleScene;
import app.battle.itemmenu.BattleItemMenu;
import app.battle.itemmenu.MagicSelectMenu;
import app.battle.itemmenu.TargetSelectScreen;
import app.battle.menu.list.ItemMenuEntry;
import app3.BattleRoleSprite;
import battle.menu.ui.BattleMenuPanel;
import battle.menu.ui.MenuEntry;
import game.ScreenManager;
import game.role.create.RoleCard;
import host.GameTestRunner;
import host.Host;
import stub.Battle;
import stub.GameServer;
import stub.Items;
import stub.Roles;
import stub.World;

/**
 * A battle the server starts on the map (110) puts up the battle scene; attack, defend, magic,
 * skill, item and escape are chosen from its menu and each round plays out (111, 112); a spell
 * without the mana for it and an attack without a target are refused; the win shows the result
 * screen and the map comes back, and so does an escape.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BattleTest {
	private static final int ATTACK = 0, DEFEND = 1, MAGIC = 2, SKILL = 3, ITEM = 4, ESCAPE = 5;

	private GameServer server;
	private Host host;

	@Test
	public void battleFromTheMap() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		server.answers.battle.random = new Random(62);
		RoleSteps.account(server, "hero", "secret1");
		Roles.Role role = server.answers.roles.add("hero", Roles.HERE, "勇者");
		host = RoleSteps.toRoleList(server, "hero", "secret1", 1);
		RoleCard card = RoleSteps.card(host, 0);
		RoleSteps.tapButton(host, card, 0);
		WorldSteps.arrive(host);
		World.Hero hero = server.answers.world.hero(role);
		hero.mp = 10;

		// the treant, sure to leave its blue potion
		Battle.Fight fight = server.answers.battle.start(role, new Battle.Kind(103, "树精", 43, 3, 95, 20, 10, 7, 4, 26, 14, 2, 100));
		assertTrue("battle", host.waitUntil(() -> bottom() instanceof BattleScene, 10000));
		BattleScene battle = (BattleScene) bottom();
		Battle.Unit monster = fight.monsters().get(0);
		BattleRoleSprite self = battle.selfUnit;
		// the battle's background fills the screen: nothing of the map's last frame (its HUD) shows around it
		assertTrue("background", battle.battleRenderer.terrain.background.height >= game.GameCanvas.screenHeight);
		assertEquals(hero.code, self.getCode());
		assertEquals(2, battle.unitsByCode.size());

		// an attack needs a target: a tap beside the roles sends nothing
		prompt(battle);
		int first = fight.round;
		tapEntry(battle, ATTACK);
		assertTrue(host.waitUntil(() -> top() instanceof TargetSelectScreen, 5000));
		host.tap(100, 300);
		host.waitMs(1000);
		assertTrue("no target, no turn", top() instanceof TargetSelectScreen && fight.round == first);
		play(fight, () -> tapRole(battle, monster.code));

		// magic: ice needs 12 mana and is refused; fire (8) goes to its target
		prompt(battle);
		tapEntry(battle, MAGIC);
		assertTrue("spells", host.waitUntil(() -> top() instanceof MagicSelectMenu && ((MagicSelectMenu) top()).active, 10000));
		BattleMenuPanel spells = ((MagicSelectMenu) top()).magicPanel;
		tapPanel(spells, 2);
		host.waitMs(800);
		assertTrue("ice refused " + host.screens(), top() instanceof MagicSelectMenu);
		// a spell of one level goes straight on to its target
		tapPanel(spells, 0);
		assertTrue(host.waitUntil(() -> top() instanceof TargetSelectScreen, 5000));
		int mp = self.getMp();
		play(fight, () -> tapRole(battle, monster.code));
		assertEquals(2, fight.self.mp);
		assertTrue("mana shown", host.waitUntil(() -> self.getMp() == 2 && self.getMp() < mp, 10000));

		// skill: with 2 mana left the strike is listed but refused; the back button leaves the menu
		prompt(battle);
		tapEntry(battle, SKILL);
		assertTrue("low skills", host.waitUntil(() -> top() instanceof MagicSelectMenu && ((MagicSelectMenu) top()).active, 10000));
		MagicSelectMenu low = (MagicSelectMenu) top();
		int round = fight.round;
		tapPanel(low.magicPanel, 0);
		host.waitMs(800);
		assertTrue("strike refused " + host.screens(), top() == low && fight.round == round);
		host.tap(low.castButton.getMiddleX(), low.castButton.getMiddleY());
		assertTrue(host.waitUntil(() -> top() == battle, 5000));

		// item: the blue potion on the hero
		tapEntry(battle, ITEM);
		assertTrue("bag", host.waitUntil(() -> top() instanceof BattleItemMenu && ((BattleItemMenu) top()).ready, 10000));
		// the hero, the only site, is sent with no tap
		BattleMenuPanel potions = ((BattleItemMenu) top()).list;
		// the bag's own potions: its blue one
		Items.Item blue = role.bag.stream().filter(i -> i.mode == 1 && i.cost == 2).findFirst().get();
		assertEquals(blue.levelValue, ((ItemMenuEntry) potions.activeRow.entries.elementAt(1)).item.data.levelValue);
		play(fight, () -> tapPanel(potions, 1));
		assertEquals(42, fight.self.mp);
		// taken from the bag
		assertEquals(2, blue.xpValue);
		// the skill menu judges by the mana the client shows
		assertTrue("mana restored", host.waitUntil(() -> self.getMp() == 42, 10000));

		// skill: the focused strike
		prompt(battle);
		tapEntry(battle, SKILL);
		assertTrue("skills", host.waitUntil(() -> top() instanceof MagicSelectMenu && ((MagicSelectMenu) top()).active, 10000));
		BattleMenuPanel skills = ((MagicSelectMenu) top()).magicPanel;
		play(fight, () -> tapPanel(skills, 0));
		assertEquals(37, fight.self.mp);

		// defend
		prompt(battle);
		play(fight, () -> tapEntry(battle, DEFEND));

		// attack until the monster falls
		for (int i = 0; i < 20 && fight.end == null; i++) {
			prompt(battle);
			tapEntry(battle, ATTACK);
			assertTrue(host.waitUntil(() -> top() instanceof TargetSelectScreen, 5000));
			play(fight, () -> tapRole(battle, monster.code));
		}
		assertSame(Battle.End.WON, fight.end);
		assertTrue("result", host.waitUntil(() -> battle.phase == 2 && battle.fightView != null, 20000));
		// its drop goes into the bag
		assertTrue("drop", host.waitUntil(() -> {
			synchronized (role) {
				return role.bag.stream().anyMatch(i -> i.name.equals("蓝药水"));
			}
		}, 10000));
		host.waitMs(500);
		host.shot(File.createTempFile("j62-result", ".png").getPath());
		// a new role's hour of double experience, as the end record tells it
		String bonus = ((game.ui.RichText) battle.fightView.frame.bottomLeftWidget).text;
		assertTrue(bonus, bonus.matches("额外经验剩余时间：(5[0-9]|60)分钟"));
		host.tap(720, 480);
		host.waitMs(300);
		host.tap(720, 480);
		assertTrue("map back " + host.screens(), host.waitUntil(this::world, 10000));

		// a second battle, left by escaping
		host.waitMs(500);
		Battle.Fight second = server.answers.battle.start(role, Battle.FAIRY);
		assertTrue("second battle", host.waitUntil(() -> bottom() instanceof BattleScene && bottom() != battle, 10000));
		BattleScene next = (BattleScene) bottom();
		for (int i = 0; i < 10 && second.end == null; i++) {
			prompt(next);
			play(second, () -> tapEntry(next, ESCAPE));
		}
		assertSame(Battle.End.ESCAPED, second.end);
		assertTrue("map after the escape " + host.screens(), host.waitUntil(this::world, 20000));
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	private boolean world() {
		List<Object> s = host.screens();
		return s.size() == 1 && s.get(0) instanceof battle2.BattleScene;
	}

	private Object bottom() {
		List<Object> s = host.screens();
		return s.isEmpty() ? null : s.get(0);
	}

	private Object top() {
		List<Object> s = host.screens();
		return s.isEmpty() ? null : s.get(s.size() - 1);
	}

	/** Waits for the round prompt (111) with the action menu standing still. */
	private void prompt(BattleScene battle) {
		assertTrue("prompt " + host.screens(), host.waitUntil(() -> locked(() -> battle.waitState == 1 && battle.hudController.menu.open
				&& battle.hudController.menu.menuList.isIdle() && top() == battle), 20000));
	}

	/** Reads the screens between two replies or ticks of the loop, which change them under the lock. */
	private static boolean locked(BooleanSupplier condition) {
		synchronized (ScreenManager.lock) {
			return condition.getAsBoolean();
		}
	}

	/** Does the last tap of a choice and waits until the server has fought the round. */
	private void play(Battle.Fight fight, Runnable tap) {
		int played = fight.round;
		tap.run();
		assertTrue("round " + played + " " + host.screens(), host.waitUntil(() -> fight.round > played || fight.end != null, 10000));
	}

	/** Taps entry i of the action menu. */
	private void tapEntry(BattleScene battle, int i) {
		tapPanel(battle.hudController.menu.menuList, i);
	}

	/**
	 * Taps entry i of a menu panel's row once it takes input: the panel idle, and the entry's frame,
	 * which it hits and which follows the entry only as it is painted, where the entry stands.
	 */
	private void tapPanel(BattleMenuPanel panel, int i) {
		assertTrue("row", host.waitUntil(() -> locked(() -> {
			if (panel.activeRow == null || !panel.isIdle()) {
				return false;
			}
			MenuEntry e = (MenuEntry) panel.activeRow.entries.elementAt(i);
			return e.collide(e.getMiddleX(), e.getMiddleY());
		}), 5000));
		MenuEntry e = (MenuEntry) panel.activeRow.entries.elementAt(i);
		host.tap(e.getMiddleX(), e.getMiddleY());
	}

	/** Taps the middle of the unit's hit box, as the battle's own hit test finds it. */
	private void tapRole(BattleScene battle, int code) {
		BattleRoleSprite r = (BattleRoleSprite) battle.unitsByCode.get(String.valueOf(code));
		int found = 0, sx = 0, sy = 0;
		for (int y = 0; y < 960; y += 8) {
			for (int x = 0; x < 1440; x += 8) {
				if (r.containsPoint(x, y, battle.battleRenderer.offsetX, battle.battleRenderer.offsetY, app.game2.GameView.zoomX,
						app.game2.GameView.zoomY)) {
					found++;
					sx += x;
					sy += y;
				}
			}
		}
		assertTrue("role on screen", found > 0);
		host.tap(sx / found, sy / found);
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
