package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.battle.BattleScene;
import d.r.e.c.talk.TalkHint;
import d.r.e.c.talk.TalkTask;
import d.r.newhand.task.TaskFlow;
import d.r.newhand.task.dialog.TaskScreen;
import d.r.newhand.task.dialog.TaskStartHint;
import dialog.ui.DialogBox;
import game.battle2.RoleSprite;
import game.newhand.NewHandState;
import game.newhand.NewHandTutorial;
import host.GameTestRunner;
import host.Host;
import stub.GameServer;
import stub.Roles;
import ui.frame.Widget;

/**
 * A new role's first entry offers the newbie tutorial; started, it runs its task guide (the
 * intro, then a pointer at the high priest, whose menu leads on to the talk step, where the priest
 * answers the talk).
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewHandTest {
	private GameServer server;
	private Host host;

	@Test
	public void tutorialOnTheFirstEntry() throws Exception {
		server = new GameServer(new File("stubs/server/files")).start(0, 0);
		enter(WorldSteps.role(server, "hero", "勇者"));
		host.shot(File.createTempFile("j23-offer", ".png").getPath());
		tapButton(((NewHandTutorial) top()).dialog.itemList.buttons, 1);
		assertTrue("task guide " + host.screens(), host.waitUntil(() -> top() instanceof TaskScreen, 5000));
		assertTrue(NewHandState.isActive());
		TaskScreen guide = (TaskScreen) top();
		// a tap shows the typing line whole, the next tap types the second line: it doesn't fade yet
		host.waitMs(1000);
		d.r.newhand.task.dialog.TaskPanel intro = (d.r.newhand.task.dialog.TaskPanel) guide.steps.firstElement();
		host.tap(720, 480);
		host.waitMs(300);
		host.tap(720, 480);
		host.waitMs(300);
		assertEquals(1, intro.messages.size());
		assertTrue("the second line fades while it types", !intro.typewriter.done && !intro.typewriter.fading);
		// the intro's lines go on tap by tap until the pointer at the high priest stands
		for (int i = 0; i < 40 && !(guide.steps.firstElement() instanceof TaskStartHint
				&& ((TaskStartHint) guide.steps.firstElement()).ready); i++) {
			host.tap(720, 480);
			host.waitMs(300);
		}
		TaskStartHint hint = (TaskStartHint) guide.steps.firstElement();
		assertTrue(hint.ready);
		host.shot(File.createTempFile("j23-priest", ".png").getPath());
		// a hold in the middle of the light on the priest (a tap would only walk there) opens his menu
		host.hold(hint.hintBox.left + hint.hintBox.panelWidth / 2, hint.hintBox.top + hint.hintBox.panelHeight / 2, 700);
		assertTrue("talk step " + host.screens(), host.waitUntil(() -> top() instanceof TalkTask, 10000));
		assertEquals(2, TaskFlow.step);
		assertEquals(1, TaskFlow.block[0]);
		host.shot(File.createTempFile("j23-talk", ".png").getPath());
		// the hint's 对话 talks to the priest (-123), who answers (133); the talk step is done
		TalkTask talk = (TalkTask) top();
		host.waitMs(500);
		Widget button = ((TalkHint) talk.steps.firstElement()).target;
		RoleSprite priest = talk.task.npc;
		host.tap(button.getMiddleX(), button.getMiddleY());
		assertTrue("the priest speaks", host.waitUntil(() -> priest.npcDialog instanceof DialogBox, 10000));
		assertEquals(1, TaskFlow.block[1]);
		host.waitMs(1000);
		host.shot(File.createTempFile("j23-spoken", ".png").getPath());
		assertTrue("errors " + host.errors, host.errors.isEmpty());
	}

	/** From the start into the world, where the tutorial is offered to the new role. */
	private void enter(Roles.Role role) {
		host = RoleSteps.toRoleList(server, "hero", "secret1", 1);
		RoleSteps.tapButton(host, RoleSteps.card(host, 0), 0);
		assertTrue("offered, screens " + host.screens(), host.waitUntil(() -> host.screens().size() == 2
				&& host.screens().get(0) instanceof battle2.BattleScene && top() instanceof NewHandTutorial, 20000));
		host.waitMs(500);
	}

	private void tapButton(java.util.Vector buttons, int i) {
		Widget w = (Widget) buttons.elementAt(i);
		host.tap(w.getMiddleX(), w.getMiddleY());
	}

	private Object top() {
		List<Object> s = host.screens();
		return s.isEmpty() ? null : s.get(s.size() - 1);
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
