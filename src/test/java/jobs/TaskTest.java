package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.dailytask.RewardDialog;
import app.dailytask.RewardScreen;
import app.dailytask.TaskPanel;
import app.role.net.LevelFlagRecord;
import app.role.net.RoleCache;
import app.screen.TaskScreen;
import game.mail.MailTip;
import host.GameTestRunner;
import host.Host;
import stub.Battle;
import stub.GameServer;
import stub.Roles;
import stub.World;
import ui.tasks.TaskEntry;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoPanel;

/**
 * The HUD's task list shows the role's tasks (89); its first line opens the tasks the role may
 * take (82), one of them shows its giver, text, target and rewards (a reward's details: 75 7), and
 * "go" takes the hero to its giver, whose talk (-123) takes it; a taken task shows its progress (137),
 * counts the monsters of a won battle, and once done is handed in for its rewards (87), its mark
 * shown, or at its giver's talk.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskTest {
	private GameServer server;
	private Host host;

	@Test
	public void tasksFromTheHud() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		Roles.Role role = WorldSteps.role(server, "hero", "勇者");
		role.level = 20;
		host = WorldSteps.enter(server, "hero");
		Vector<?> lines = ActivitySteps.hud().teamPanel.memberList.taskPanel.list.items;
		assertTrue("the role's task on the HUD", host.waitUntil(() -> lines.size() == 2 && RoleCache.tasks.containsKey("1_1"), 10000));

		// the tasks the role may take, side tasks by level
		ActivitySteps.tap(host, (Widget) lines.elementAt(0));
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) instanceof TaskScreen, 5000));
		TaskScreen list = (TaskScreen) ActivitySteps.top(host);
		assertTrue("list", host.waitUntil(() -> list.taskPanel.listView.row.content.childCount() == 2 && list.popup == null, 10000));
		TaskScreen.TaskItem wolves = (TaskScreen.TaskItem) list.taskPanel.listView.row.content.getChild(0);
		assertEquals("清剿草原狼", wolves.entry.title);
		assertEquals("小妖精的宝物", ((TaskScreen.TaskItem) list.taskPanel.listView.row.content.getChild(1)).entry.title);
		host.waitMs(500);
		host.shot(File.createTempFile("j72-list", ".png").getPath());

		// one task: its giver, text, target and rewards
		ActivitySteps.tap(host, wolves);
		assertTrue("detail", host.waitUntil(() -> ActivitySteps.top(host) instanceof TaskPanel, 10000));
		TaskPanel detail = (TaskPanel) ActivitySteps.top(host);
		assertFalse(list.visible);
		assertEquals("清剿草原狼", detail.task.title);
		assertEquals("村长", detail.task.subject);
		MailTip target = (MailTip) detail.task.rows.elementAt(0);
		assertEquals("草原狼", target.text);
		assertEquals(0, target.x);
		assertEquals(3, target.y);
		assertEquals(2, detail.task.items.length);
		host.waitMs(500);
		host.shot(File.createTempFile("j72-detail", ".png").getPath());
		// a reward's details (75 7)
		ActivitySteps.tap(host, detail.menu.bodyPanel.chooserPanel.mainRow.getChild(0));
		assertTrue("reward details", host.waitUntil(() -> ActivitySteps.top(host) instanceof ItemInfoPanel, 10000));
		host.waitMs(300);
		game.ScreenManager.removeScreen((ItemInfoPanel) ActivitySteps.top(host));
		assertTrue(host.waitUntil(() -> ActivitySteps.top(host) == detail, 5000));

		// "go": the hero stands by the giver
		World.Hero hero = server.answers.world.hero(role);
		ActivitySteps.tap(host, button(detail.menu, TaskPanel.ExitButton.class));
		assertTrue("gone to the giver", host.waitUntil(() -> hero.col == 16 && battle2.BattleScene.gameData.col == 16 && battle2.BattleScene.gameData.row == 11 && !host.screens().contains(detail)
				&& list.visible, 10000));
		ActivitySteps.tap(host, list.taskPanel.closeButton);
		assertTrue(host.waitUntil(() -> ActivitySteps.world(host), 5000));
		// the giver's talk (-123) takes the first side task he gives (87 1, its line 89)
		talk(server.answers.tasks.book(role).taken.keySet(), "2_1", true);

		// the taken task: its progress, then a battle counts its monsters
		ActivitySteps.tap(host, line("1_1"));
		assertTrue("progress", host.waitUntil(() -> ActivitySteps.top(host) instanceof TaskPanel
				&& ((TaskPanel) ActivitySteps.top(host)).loading == null, 10000));
		TaskPanel taken = (TaskPanel) ActivitySteps.top(host);
		assertEquals("初入妖精平原", taken.task.title);
		assertEquals(0, ((MailTip) taken.task.rows.elementAt(0)).x);
		host.waitMs(500);
		ActivitySteps.tap(host, button(taken.menu, RewardScreen.CloseAction.class));
		assertTrue(host.waitUntil(() -> ActivitySteps.world(host), 5000));

		ActivitySteps.fightToResult(host, server, role, Battle.FAIRY, Battle.FAIRY, Battle.WOLF, Battle.WOLF, Battle.WOLF);
		ActivitySteps.leaveResult(host);
		// a wolf beaten: a mercenary's offer, let go
		assertTrue("offer", host.waitUntil(() -> ActivitySteps.top(host) instanceof app.reward.HireScreen, 10000));
		synchronized (game.ScreenManager.lock) {
			game.ScreenManager.removeScreen((app.reward.HireScreen) ActivitySteps.top(host));
		}
		assertTrue(host.waitUntil(() -> ActivitySteps.world(host), 5000));
		assertTrue("done on the HUD", host.waitUntil(() -> ((LevelFlagRecord) RoleCache.tasks.get("1_1")).flag, 10000));

		// handed in: the rewards go to the role
		long money = role.money;
		ActivitySteps.tap(host, line("1_1"));
		assertTrue("hand-in", host.waitUntil(() -> ActivitySteps.top(host) instanceof RewardDialog, 10000));
		RewardDialog hand = (RewardDialog) ActivitySteps.top(host);
		host.waitMs(500);
		host.shot(File.createTempFile("j72-handin", ".png").getPath());
		ActivitySteps.tap(host, button(hand.screen, RewardDialog.ConfirmAction.class));
		assertTrue("rewarded", host.waitUntil(() -> server.answers.tasks.book(role).done.contains("1_1"), 10000));
		assertEquals(money + 100, role.money);
		assertTrue("the hand-in's mark", host.waitUntil(() -> battle2.BattleScene.effectPanel != null && battle2.BattleScene.effectPanel.effect != null, 5000));
		assertFalse(host.screens().contains(hand));
		// the side task done: the giver's talk hands it in
		talk(server.answers.tasks.book(role).done, "2_1", false);
		assertEquals(money + 100 + 120, role.money);
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	/** The button of this class in a panel's button row. */
	static Widget button(app.prop.ui.ItemPanel panel, Class<?> kind) {
		for (Object b : panel.itemList.buttons) {
			if (kind.isInstance(b)) {
				return (Widget) b;
			}
		}
		throw new AssertionError("no " + kind.getSimpleName());
	}

	/** Holds on the elder and taps his 对话, till the task is in the role's list (taken or done) and, taken, on the HUD or, done, off it. */
	private void talk(java.util.Collection<String> in, String key, boolean taken) {
		game.battle2.RoleSprite elder = (game.battle2.RoleSprite) game.battle2.SceneController.playersById.get("501");
		host.hold(elder.pixelX + 24, elder.pixelY + 48, 700);
		assertTrue("elder's menu", host.waitUntil(() -> ActivitySteps.top(host) instanceof app.npc.menu.DialogTask, 10000));
		host.waitMs(500);
		app.npc.menu.NpcActionMenu talk = (app.npc.menu.NpcActionMenu) ((app.npc.menu.DialogTask) ActivitySteps.top(host)).items.buttons.elementAt(0);
		host.tap(talk.frame.getMiddleX(), talk.frame.getMiddleY());
		assertTrue(key, host.waitUntil(() -> in.contains(key) && RoleCache.tasks.containsKey(key) == taken, 10000));
	}

	/** The HUD's line of a task, once each line has its own place. */
	private Widget line(String key) {
		Widget[] found = new Widget[1];
		assertTrue("line " + key, host.waitUntil(() -> {
			Vector<?> lines = ActivitySteps.hud().teamPanel.memberList.taskPanel.list.items;
			found[0] = null;
			for (Object o : lines) {
				if (((TaskEntry) o).taskInfo != null && ((TaskEntry) o).taskInfo.key.equals(key)) {
					found[0] = (Widget) o;
				}
			}
			return found[0] != null && lines.stream().map(o -> ((Widget) o).getMiddleY()).distinct().count() == lines.size();
		}, 10000));
		host.waitMs(300);
		return found[0];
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
