package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.career.ui.RuneMenu;
import app.career.ui.SpiritScreen;
import app.screen.MercenaryScreen;
import app.screen.PanelScreen;
import game.ScreenManager;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Roles;
import stub.Spirits;
import ui.frame.Widget;

/**
 * The sheet's spirit tab (-113) is closed at first and opens for prestige (99, 98); the
 * attach button lists only the soul-body mercenaries (-105 through app/screen/MercenaryScreen), and
 * the one chosen is attached (1) and leaves the list; two rows are raised for money (4), the spirit
 * rises a level for prestige (97, 3); a trait above its level is refused with the client's tip and
 * one within it is fitted (7, 8); detaching (2) puts the mercenary back in the list.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpiritTest {
	private GameServer server;
	private Host host;

	@Test
	public void spiritTabAttachesASoul() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		role.level = 12;
		role.prestige = 200;
		Roles.Mercenary soul = new Roles.Mercenary(10003, "卡洛");
		soul.quality = 3;
		role.mercenaries.add(soul);
		role.mercenaries.add(new Roles.Mercenary(10001, "阿伦"));
		host = WorldSteps.enter(server, "hero");
		long money = role.money;
		Spirits.Spirit spirit = server.answers.sheets.sheet(role).spirit;

		host.tap(1163, 846);
		assertTrue("menu", host.waitUntil(() -> top() instanceof RuneMenu, 5000));
		RuneMenu menu = (RuneMenu) top();
		host.waitUntil(() -> menu.dialog == null, 10000);
		host.tap(617, 712);
		assertTrue("spirit tab, closed", host.waitUntil(() -> menu.overlay instanceof SpiritScreen && ((SpiritScreen) menu.overlay).unlockPanel != null, 10000));
		SpiritScreen screen = (SpiritScreen) menu.overlay;
		host.waitMs(300);
		host.shot("/tmp/G/j26-closed.png");
		synchronized (ScreenManager.lock) {
			screen.unlockPanel.unlockButton.action();
		}
		confirm(SpiritScreen.SpiritSlotPanel.UnlockSpiritButton.UnlockSpiritConfirmDialog.class);
		assertTrue("open", host.waitUntil(() -> screen.unlockPanel == null && screen.attributePanel.attrList.rows[0].limit == Spirits.POINTS, 5000));
		assertEquals(100, role.prestige);

		// only the soul body is offered
		synchronized (ScreenManager.lock) {
			screen.spiritPanel.detail.attachButton.action();
		}
		assertTrue("mercenaries", host.waitUntil(() -> top() instanceof MercenaryScreen && ((MercenaryScreen) top()).cardList.children2.size() == 1, 5000));
		host.waitMs(300);
		tap((Widget) ((MercenaryScreen) top()).cardList.children2.elementAt(0));
		assertTrue("attached", host.waitUntil(() -> spirit.attached == soul && screen.spiritPanel.detail.spirit != null, 5000));
		assertEquals(1, role.mercenaries.size());
		assertEquals("卡洛", screen.spiritPanel.detail.spirit.name);

		// two points on the first row, one on the third
		synchronized (ScreenManager.lock) {
			screen.attributePanel.attrList.enhanceButton.action();
		}
		host.waitMs(300);
		SpiritScreen.AttributePanel.AttributeListPanel.AttributeRow[] rows = screen.attributePanel.attrList.rows;
		tap(rows[0].plusButton);
		tap(rows[0].plusButton);
		tap(rows[2].plusButton);
		host.shot("/tmp/G/j26-enhance.png");
		assertEquals(2, rows[0].added);
		synchronized (ScreenManager.lock) {
			screen.attributePanel.attrList.enhanceButton.action();
		}
		confirm(SpiritScreen.AttributePanel.AttributeListPanel.EnhanceConfirmDialog.class);
		assertTrue("raised", host.waitUntil(() -> spirit.rows[0] == 2 && spirit.rows[2] == 1 && rows[0].current == 2, 5000));
		assertEquals(money - 3 * Spirits.MONEY_A_POINT, role.money);
		// 生命 shows its 2% of the soul's most life (the record's), not 0
		assertTrue("生命", rows[0].current * rows[0].total / 100 > 0);

		// a level for 50 prestige
		synchronized (ScreenManager.lock) {
			screen.spiritPanel.detail.levelUpButton.action();
		}
		assertEquals(50, ((SpiritScreen.LevelUpDialog) confirm(SpiritScreen.LevelUpDialog.class)).reputationCost);
		assertTrue("level 2", host.waitUntil(() -> spirit.level == 2 && screen.spiritPanel.detail.level == 2, 5000));
		assertEquals(50, role.prestige);

		// 魂契 needs level 3; 坚韧 fits (the slots are built anew by each reload, placed as they are painted)
		host.waitMs(500);
		tap(screen.spiritPanel.traitList.slots[0]);
		assertTrue("traits", host.waitUntil(() -> top() instanceof SpiritScreen.AttachDialog
				&& ((SpiritScreen.AttachDialog) top()).slotPanel.attachButton.children2.size() == Spirits.TRAITS.length, 5000));
		host.waitMs(300);
		host.shot("/tmp/G/j26-traits.png");
		SpiritScreen.AttachDialog dialog = (SpiritScreen.AttachDialog) top();
		tap((Widget) dialog.slotPanel.attachButton.children2.elementAt(3));
		RoleSteps.waitTip(host, "附灵等级不足，无法解锁该项功能");
		assertEquals(0, spirit.slots[0]);
		tap((Widget) dialog.slotPanel.attachButton.children2.elementAt(0));
		assertTrue("fitted", host.waitUntil(() -> spirit.slots[0] == 201 && top() == menu && screen.spiritPanel.traitList.slots[0].traitId == 201, 5000));
		host.shot("/tmp/G/j26-spirit.png");

		// back to the list
		synchronized (ScreenManager.lock) {
			screen.spiritPanel.detail.detachButton.action();
		}
		confirm(SpiritScreen.SpiritPanel.SpiritDetailPanel.DetachButton.DetachConfirmDialog.class);
		assertTrue("detached", host.waitUntil(() -> spirit.attached == null && screen.spiritPanel.detail.spirit == null, 5000));
		assertEquals(2, role.mercenaries.size());
	}

	/** The dialog of this class, once on top, confirmed. */
	private PanelScreen confirm(Class<? extends PanelScreen> type) {
		assertTrue(type.getSimpleName(), host.waitUntil(() -> type.isInstance(top()), 5000));
		PanelScreen dialog = (PanelScreen) top();
		synchronized (ScreenManager.lock) {
			dialog.confirm();
		}
		return dialog;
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
