package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import android.view.MotionEvent;

import app.digits.DecimalNumber;
import app.reward.InsufficientFundsScreen;
import app.reward.SkillScreen;
import game.ScreenManager;
import game.battle2.RoleSprite;
import game.battle2.SceneController;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Roles;
import stub.Sheets;
import ui.widget.MoneyLabel;

/**
 * Talking to the skill trainer opens the skill screen with the skills he still teaches
 * (123, names from skill.dat); learning one (122) takes its gold and drops it from the list, and
 * a skill dearer than the gold left brings up the client's not-enough-money screen.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LearnSkillTest {
	private GameServer server;
	private Host host;

	@Test
	public void trainerTeachesSkills() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		role.money = 200;
		host = WorldSteps.enter(server, "hero");
		assertTrue("trainer on the map", host.waitUntil(() -> SceneController.playersById.containsKey("505"), 5000));
		host.waitMs(500);
		hold((RoleSprite) SceneController.playersById.get("505"));
		// his one function opens at once
		assertTrue("skill screen", host.waitUntil(() -> top() instanceof SkillScreen && ((SkillScreen) top()).list.loaded, 10000));
		SkillScreen screen = (SkillScreen) top();
		assertEquals(Sheets.TAUGHT.size(), screen.list.entries.size());
		assertEquals("重击", entry(screen, 0).attribute.value);
		host.waitMs(300);
		host.shot("/tmp/G/j29-skills.png");

		learn(screen, 0);
		Sheets.Sheet sheet = server.answers.sheets.sheet(role);
		SkillScreen.SkillEntry first = entry(screen, 0);
		assertTrue("learnt 101", host.waitUntil(() -> sheet.skills.contains(101) && role.money == 150 && !listed(screen, first), 5000));
		learn(screen, 1);
		assertTrue("learnt 102", host.waitUntil(() -> sheet.skills.contains(102) && role.money == 70, 5000));
		// the screen's money follows both prices
		assertTrue("money shown", host.waitUntil(() -> "70".equals(((DecimalNumber) ((MoneyLabel) screen.panel.extraWidget).numberText).text), 5000));
		// 坚守 costs 1000 gold
		learn(screen, 4);
		assertTrue("too little gold", host.waitUntil(() -> top() instanceof InsufficientFundsScreen, 5000));
		assertEquals(2, sheet.skills.size());
		assertEquals(70, role.money);
	}

	private static SkillScreen.SkillEntry entry(SkillScreen screen, int i) {
		return (SkillScreen.SkillEntry) screen.list.entries.elementAt(i);
	}

	/** Whether the screen's list still shows this skill (the answer to its learning takes it out). */
	private static boolean listed(SkillScreen screen, SkillScreen.SkillEntry e) {
		SkillScreen.SkillPanel.SkillLearnView.SkillListView view = screen.panel.learnView.skillList;
		for (int i = 0; i < view.contentHeight(); i++) {
			if (((SkillScreen.SkillCell) view.getChild(i)).entry == e) {
				return true;
			}
		}
		return false;
	}

	/** The study button's confirm dialog for this skill, confirmed. */
	private void learn(SkillScreen screen, int i) {
		synchronized (ScreenManager.lock) {
			SkillScreen.SkillPanel.LearnConfirmDialog dialog = screen.panel.new LearnConfirmDialog(entry(screen, i));
			ScreenManager.pushScreen(dialog);
			dialog.confirm();
		}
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
