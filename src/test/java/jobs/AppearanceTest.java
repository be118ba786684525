package jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import android.view.MotionEvent;

import app.avatar.edit.AvatarEditScreen;
import app.avatar.edit.BlessingScreen;
import app.avatar.edit.MercenaryScreen;
import app.avatar.edit.SmeltingScreen;
import app.digits.DecimalNumber;
import app.lobby.MainScene;
import app.reward.InsufficientFundsScreen;
import app.screen.PanelScreen;
import game.ScreenManager;
import game.battle2.RoleSprite;
import game.battle2.SceneController;
import host.GameTestRunner;
import host.Host;
import stub.Appearance;
import stub.GameServer;
import stub.Roles;
import ui.frame.Widget;
import ui.pager.SelectableItem;

/**
 * The stylist 形象师 opens the appearance screen with the price of a change (-97 0); the
 * smelting tab lists the bag's equipment and shows a piece's details (41, 75); the reshape tab
 * shows the price of reshaping a mercenary picked (68 3), rolls a new growth for it (68 2) and
 * takes or gives it up (68 4); back on the
 * appearance tab, a new hair and new clothes cost more gems than the hero has (the client's
 * not-enough screen), then with the gems the change is made (-97 1) and the success dialog leads
 * back to the lobby.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppearanceTest {
	private GameServer server;
	private Host host;

	@Test
	public void stylistChangesTheLook() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		role.gems = 30;
		role.mercenaries.add(new Roles.Mercenary(10001, "阿伦"));
		int[] look = role.look.clone();
		host = WorldSteps.enter(server, "hero");
		assertTrue("stylist on the map", host.waitUntil(() -> SceneController.playersById.containsKey("508"), 15000));
		host.waitMs(500);
		hold((RoleSprite) SceneController.playersById.get("508"));
		assertTrue("appearance", host.waitUntil(() -> top() instanceof BlessingScreen && ((BlessingScreen) top()).overlay == null, 10000));
		BlessingScreen blessing = (BlessingScreen) top();
		assertEquals(Appearance.PRICE, ((AvatarEditScreen) blessing.screen).editorPanel.framePanel.index);

		// the smelting tab: the bag's equipment, a piece's details
		synchronized (ScreenManager.lock) {
			blessing.functionBarHandler.smeltingEvent();
		}
		assertTrue("smelting", host.waitUntil(() -> blessing.screen instanceof SmeltingScreen && blessing.overlay == null, 10000));
		SmeltingScreen smelting = (SmeltingScreen) blessing.screen;
		assertTrue(smelting.itemLoader.items.size() >= 4);
		host.waitMs(300);
		SelectableItem piece = (SelectableItem) ((ui.pager.ItemGrid) smelting.itemPanel.itemGrid.pages.elementAt(0)).cells.elementAt(0);
		synchronized (ScreenManager.lock) {
			smelting.itemPanel.itemGrid.listener.onceTouch(piece);
		}
		assertTrue("details", host.waitUntil(() -> smelting.itemPanel.detailView != null, 5000));
		host.waitMs(300);
		host.shot("/tmp/G/j33-smelting.png");

		// the reshape tab: a mercenary picked shows the price of reshaping it (68 3)
		synchronized (ScreenManager.lock) {
			blessing.functionBarHandler.playerImageEvent();
		}
		assertTrue("reshape", host.waitUntil(() -> blessing.screen instanceof MercenaryScreen
				&& ((MercenaryScreen) blessing.screen).loader.loaded && blessing.overlay == null, 10000));
		MercenaryScreen reshape = (MercenaryScreen) blessing.screen;
		host.waitMs(300);
		tap(reshape.listPanel.list.getChild(0));
		DecimalNumber price = (DecimalNumber) reshape.statsPanel.reshapeButton.reshapeButton.arrow.numberText;
		assertTrue("price", host.waitUntil(() -> String.valueOf(Appearance.RESHAPE_PRICE).equals(price.text), 5000));
		host.shot("/tmp/G/j33-reshape.png");

		// a reshape: a new growth rolled for the price (68 2), then taken (68 4 1) or given up (68 4 0)
		Roles.Mercenary aren = role.mercenaries.get(0);
		short[] before = aren.growth.clone();
		role.gems = 2 * Appearance.RESHAPE_PRICE;
		MercenaryScreen.DetailPanel detail = reshape.statsPanel.reshapeButton;
		MercenaryScreen.DetailPanel.ReshapeOverlay overlay = roll(reshape);
		assertEquals(Appearance.RESHAPE_PRICE, role.gems);
		assertArrayEquals(before, aren.growth);
		host.shot("/tmp/G/j33-rolled.png");
		tap(overlay.panel.okButton);
		confirmReshape();
		assertTrue("taken", host.waitUntil(() -> detail.target == null && top() == blessing, 5000));
		for (int i = 0; i < 6; i++) {
			assertEquals(reshape.statsPanel.statRows[i].baseValue, aren.growth[i]);
		}
		short[] taken = aren.growth.clone();
		overlay = roll(reshape);
		tap(overlay.panel.cancelButton);
		assertTrue("given up", host.waitUntil(() -> detail.target == null && top() == blessing, 5000));
		assertArrayEquals(taken, aren.growth);
		assertEquals(0, role.gems);

		synchronized (ScreenManager.lock) {
			blessing.functionBarHandler.reshapeEvent();
		}
		assertTrue("appearance again", host.waitUntil(() -> blessing.screen instanceof AvatarEditScreen && blessing.overlay == null, 10000));
		AvatarEditScreen edit = (AvatarEditScreen) blessing.screen;
		synchronized (ScreenManager.lock) {
			for (Object row : edit.editorPanel.optionRows) {
				if (row instanceof AvatarEditScreen.HairOption || row instanceof AvatarEditScreen.ClothesOption) {
					((AvatarEditScreen.OptionRow) row).onNext();
				}
			}
		}
		host.waitMs(300);
		host.shot("/tmp/G/j33-edit.png");
		tap(edit.editorPanel.framePanel.confirmButton);
		confirm();
		assertTrue("too few gems", host.waitUntil(() -> top() instanceof InsufficientFundsScreen, 5000));
		assertEquals(look[2], role.look[2]);
		synchronized (ScreenManager.lock) {
			ScreenManager.removeScreen((game.Screen2) top());
		}
		assertTrue(host.waitUntil(() -> top() == blessing, 5000));

		role.gems = 100;
		tap(edit.editorPanel.framePanel.confirmButton);
		confirm();
		assertTrue("changed", host.waitUntil(() -> top() instanceof AvatarEditScreen.EditorPanel.PreviewPanel.ConfirmDialog.ConfirmDialogPage, 5000));
		assertEquals(50, role.gems);
		assertEquals(13, role.look[2]);
		assertEquals(13, role.look[1]);
		host.shot("/tmp/G/j33-changed.png");
		synchronized (ScreenManager.lock) {
			((AvatarEditScreen.EditorPanel.PreviewPanel.ConfirmDialog.ConfirmDialogPage) top()).dialog.action();
		}
		assertTrue("lobby", host.waitUntil(() -> !host.screens().isEmpty() && host.screens().get(0) instanceof MainScene, 10000));
	}

	/** The reshape button and its question: the growth rolled shown for a decision. */
	private MercenaryScreen.DetailPanel.ReshapeOverlay roll(MercenaryScreen reshape) {
		tap(reshape.statsPanel.reshapeButton.reshapeButton);
		assertTrue("asked", host.waitUntil(() -> top() instanceof MercenaryScreen.ConfirmDialog, 5000));
		synchronized (ScreenManager.lock) {
			((PanelScreen) top()).confirm();
		}
		assertTrue("rolled", host.waitUntil(() -> top() instanceof MercenaryScreen.DetailPanel.ReshapeOverlay, 5000));
		host.waitMs(300);
		return (MercenaryScreen.DetailPanel.ReshapeOverlay) top();
	}

	private void confirmReshape() {
		assertTrue("confirm", host.waitUntil(() -> top() instanceof MercenaryScreen.DetailPanel.ReshapeConfirmPanel.OkButton.FinalConfirmDialog, 5000));
		synchronized (ScreenManager.lock) {
			((PanelScreen) top()).confirm();
		}
	}

	/** The confirm dialog, once on top, confirmed. */
	private void confirm() {
		assertTrue("confirm", host.waitUntil(() -> top() instanceof AvatarEditScreen.EditorPanel.PreviewPanel.ConfirmDialog, 5000));
		PanelScreen dialog = (PanelScreen) top();
		synchronized (ScreenManager.lock) {
			dialog.confirm();
		}
	}

	private void tap(Widget w) {
		host.tap(w.getMiddleX(), w.getMiddleY());
		host.waitMs(300);
	}

	/** A hold on a role (longer than a tap) acts on it. */
	private void hold(RoleSprite npc) {
		int x = npc.pixelX + 24, y = npc.pixelY + 48;
		host.touch(MotionEvent.ACTION_DOWN, x, y);
		host.waitMs(700);
		host.touch(MotionEvent.ACTION_UP, x, y);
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
