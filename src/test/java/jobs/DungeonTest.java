/*
 * Opens the dungeon screen from the action bar and checks the listed cards and one reward box,
 * then tries the move to the cave's entrance twice through `confirmMove`. The first try, with no
 * crystal in the bag, must leave the hero in area 1. After a crystal is added to the shared role's
 * bag, the second try must put the hero on the entrance cell and remove the crystal. Each step
 * taps a widget and polls until the next screen is on top.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.reward.DungeonScreen;
import app.ui.map.menu.DungeonButton;
import battle2.BattleScene;
import host.GameTestRunner;
import host.Host;
import stub.Dungeons;
import stub.GameServer;
import stub.Items;
import stub.Roles;
import stub.World;
import ui.dialog.ConfirmDialog;

/**
 * The HUD menu's dungeon button lists the dungeons by tab (49 0), shows a card's reward box
 * (49 1), and moves the hero to a dungeon's
 * entrance (65 0, 65 1), refused without a 时空水晶 and paid with one.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DungeonTest {
	private GameServer server;
	private Host host;

	@Test
	public void dungeonsFromTheMenu() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		server.answers.shops.memberLevel = 0;
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		role.level = 20;
		host = WorldSteps.enter(server, "hero");
		// The server's copy of the hero, used to check that the refused move leaves it in its
		// area.
		World.Hero hero = server.answers.world.hero(role);

		ActivitySteps.tap(host, DailyRewardTest.button(ActivitySteps.hud().actionBar.buttons, DungeonButton.class));
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) instanceof DungeonScreen, 5000));
		DungeonScreen screen = (DungeonScreen) ActivitySteps.top(host);
		DungeonScreen.DungeonPanel panel = screen.panel;
		// The test waits for the panel's ready flag and two cards. The two cards match the two
		// normal dungeons; the single hard one is not on the grid.
		assertTrue("listed", host.waitUntil(() -> panel.ready && panel.grid.content.children3.size() == 2, 10000));
		assertEquals(2, panel.normalDungeons.size());
		assertEquals(1, panel.hardDungeons.size());
		DungeonScreen.DungeonPanel.DungeonCard tomb = (DungeonScreen.DungeonPanel.DungeonCard) panel.grid.content.children3.elementAt(0);
		DungeonScreen.DungeonPanel.DungeonCard cave = (DungeonScreen.DungeonPanel.DungeonCard) panel.grid.content.children3.elementAt(1);
		assertEquals("古墓", tomb.entry.name);
		assertEquals("哥布林洞穴", cave.entry.name);
		// the card names the map of the entrance the move goes to
		assertEquals("妖精平原", cave.entry.area);
		host.waitMs(300);
		host.shot(File.createTempFile("j71-list", ".png").getPath());

		// the tomb's second box, closed by its button
		ActivitySteps.tap(host, tomb.rewardButton.slots[1]);
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) instanceof DungeonScreen.DungeonPanel.DungeonCard.DungeonRewardView, 5000));
		DungeonScreen.DungeonPanel.DungeonCard.DungeonRewardView box = (DungeonScreen.DungeonPanel.DungeonCard.DungeonRewardView) ActivitySteps.top(host);
		assertTrue("box", host.waitUntil(() -> box.preview.itemList2.children2.size() == 2, 5000));
		host.waitMs(300);
		host.shot(File.createTempFile("j71-box", ".png").getPath());
		// The box's first button closes it and returns to the dungeon screen.
		ActivitySteps.tap(host, (ui.frame.Widget) box.preview.itemList.buttons.firstElement());
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) == screen, 5000));

		// no crystal: refused
		host.tap(cave.getLeft() + 40, cave.getMiddleY());
		assertTrue("selected", host.waitUntil(() -> panel.grid.selectedCard == cave, 5000));
		confirmMove(screen);
		RoleSteps.waitTip(host, "『¤ba55d8时空水晶¤ffffff』不足");
		// Area 1 is where the hero started, so this confirms that the refused move did not move
		// it.
		assertEquals(1, hero.area.id);

		// with one: the hero goes to the cave's entrance
		Items.Item crystal = Items.item(3, 9, Dungeons.CRYSTAL, 1, 100, 3);
		role.bag.add(crystal);
		confirmMove(screen);
		// The hero should arrive at column 16, row 14. The longer 20 s wait allows for the map
		// change.
		assertTrue("moved", host.waitUntil(() -> BattleScene.gameData.col == 16 && BattleScene.gameData.row == 14, 20000));
		// The accepted move must use up the crystal.
		assertTrue(!role.bag.contains(crystal));

		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	/**
	 * Taps the move button, waits for the cost dialog and confirms it. It does not wait for the
	 * outcome, so each caller checks the tip or the arrival itself.
	 */
	private void confirmMove(DungeonScreen screen) {
		ActivitySteps.tap(host, screen.panel.moveButton);
		assertTrue("asked", host.waitUntil(() -> ActivitySteps.top(host) instanceof DungeonScreen.DungeonPanel.MoveButton.MoveCostDialog, 5000));
		ConfirmDialog ask = ((DungeonScreen.DungeonPanel.MoveButton.MoveCostDialog) ActivitySteps.top(host)).dialog;
		host.waitMs(300);
		ActivitySteps.tap(host, ask.confirmButton);
	}

	/**
	 * Each field is stopped only if it was set, so a failed setup does not cause a second error.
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
