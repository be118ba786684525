package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.career.ui.HeroScreen;
import app.career.ui.RuneMenu;
import app.reward.TacticView;
import game.ScreenManager;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Roles;
import ui.frame.Widget;

/**
 * The 战术 (tactics): the sheet's tactics button opens the hero's tactic slots (-5 0 -> 251) beside the
 * skills it knows (73: 攻击 and 防御 always, and those learnt). Two skills go into the two open
 * slots, the first closed slot is opened for gems (-5 2), the next is refused for too few gems,
 * and closing saves the slots (-5 1), which the next opening shows again. A mercenary's slots are its own.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TacticTest {
	private GameServer server;
	private Host host;

	@Test
	public void tacticsButtonSetsTheSlots() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		server.answers.sheets.sheet(role).skills.add(103);
		role.gems = 100;
		role.mercenaries.add(new Roles.Mercenary(10001, "阿伦"));
		host = WorldSteps.enter(server, "hero");
		TacticView view = open();
		TacticView.TacticPage.TacticLayout layout = view.page.layout;
		assertEquals(3, layout.knownPanel.list.contentHeight());

		// 攻击 and 火球术 go into slots 1 and 2
		tap(layout.knownPanel.list.getChild(0));
		tap(layout.knownPanel.list.getChild(2));
		assertEquals(31, slot(view, 0).entry.skill.id);
		assertEquals(103, slot(view, 1).entry.skill.id);

		// slot 3 opens for 50 of the 100 gems; slot 4 wants 80 and is refused
		tap(layout.tacticalPanel.list.getChild(2));
		unlock();
		assertTrue("opened", host.waitUntil(() -> role.gems == 50 && layout.tacticalPanel.list.getChild(2) instanceof TacticView.TacticPage.TacticLayout.SkillSlot, 5000));
		host.waitMs(300);
		tap(layout.tacticalPanel.list.getChild(3));
		unlock();
		RoleSteps.waitTip(host, "您的宝石不足，充值就能获得宝石哦！");
		assertEquals(50, role.gems);
		host.shot("/tmp/G/j24-tactics.png");

		// closing saves; opening again shows the slots kept
		tap((Widget) view.page.itemList.buttons.elementAt(0));
		RoleSteps.waitTip(host, "战术设置成功");
		TacticView again = open();
		assertEquals(31, slot(again, 0).entry.skill.id);
		assertEquals(103, slot(again, 1).entry.skill.id);
		assertTrue(again.page.layout.tacticalPanel.list.getChild(2) instanceof TacticView.TacticPage.TacticLayout.SkillSlot);

		// a mercenary's slots are its own (its skills come with its record, -104 -> 152)
		tap((Widget) again.page.itemList.buttons.elementAt(0));
		HeroScreen sheet = (HeroScreen) ((RuneMenu) top()).overlay;
		synchronized (ScreenManager.lock) {
			sheet.portraitArea.select(1);
		}
		assertTrue("mercenary", host.waitUntil(() -> sheet.ready && "阿伦".equals(sheet.detail.role.name), 10000));
		TacticView his = open();
		assertEquals(2, his.page.layout.knownPanel.list.contentHeight());
		assertEquals(null, slot(his, 0).entry);
		assertTrue(his.page.layout.tacticalPanel.list.getChild(2) instanceof TacticView.TacticPage.TacticLayout.WordSlot);
	}

	/** The Hero button, then the sheet's 战术 button: the view once both its lists came. */
	private TacticView open() {
		if (!(top() instanceof RuneMenu)) {
			host.tap(1163, 846);
			assertTrue("menu, screens " + host.screens(), host.waitUntil(() -> top() instanceof RuneMenu, 5000));
		}
		RuneMenu menu = (RuneMenu) top();
		assertTrue("sheet", host.waitUntil(() -> menu.overlay instanceof HeroScreen && ((HeroScreen) menu.overlay).ready, 10000));
		host.waitMs(300);
		tap((Widget) ((HeroScreen) menu.overlay).buttonBar.buttons.elementAt(0));
		assertTrue("tactics, screens " + host.screens(), host.waitUntil(() -> top() instanceof TacticView
				&& ((TacticView) top()).dataLoader.loaded && ((TacticView) top()).wordLoader.loaded, 5000));
		host.waitMs(300);
		return (TacticView) top();
	}

	/** The dialog's OK, as its button does. */
	private void unlock() {
		assertTrue("dialog", host.waitUntil(() -> top() instanceof TacticView.GemUnlockDialog, 5000));
		TacticView.GemUnlockDialog dialog = (TacticView.GemUnlockDialog) top();
		synchronized (ScreenManager.lock) {
			dialog.confirm();
		}
	}

	private static TacticView.TacticPage.TacticLayout.SkillSlot slot(TacticView view, int i) {
		return (TacticView.TacticPage.TacticLayout.SkillSlot) view.page.layout.tacticalPanel.list.getChild(i);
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
