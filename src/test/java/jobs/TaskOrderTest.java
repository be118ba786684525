/*
 * Builds small task lists by hand, sorts them with TaskScreen.sortEntries and checks the order by
 * joining the sorted titles, each followed by a space.
 */
package jobs;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

import app.screen.TaskScreen;

/**
 * The order of the tasks a role may take (app/screen/TaskScreen.sortEntries): side tasks by level,
 * equal levels in the order they came, main-line tasks on top.
 */
public class TaskOrderTest {
	@Test
	public void mainLineFirstThenByLevel() {
		Vector<TaskScreen.TaskEntry> in = new Vector<>();
		// Type 1 marks the main-line entries (titles starting "m"), type 2 the side ones; s5a is
		// added before s5b so that their equal level 5 checks the arrival order is kept.
		in.add(entry("s8", 2, 8));
		in.add(entry("m3", 1, 3));
		in.add(entry("s5a", 2, 5));
		in.add(entry("s2", 2, 2));
		in.add(entry("s5b", 2, 5));
		Vector<?> out = TaskScreen.sortEntries(null, in);
		StringBuilder order = new StringBuilder();
		for (Object o : out) {
			order.append(((TaskScreen.TaskEntry) o).title).append(' ');
		}
		assertEquals("m3 s2 s5a s5b s8 ", order.toString());
	}

	@Test
	public void mainLineByLevel() {
		Vector<TaskScreen.TaskEntry> in = new Vector<>();
		in.add(entry("m3", 1, 3));
		in.add(entry("s4", 2, 4));
		// m9 comes before s4 despite its higher level, so type decides before level does.
		in.add(entry("m9", 1, 9));
		StringBuilder order = new StringBuilder();
		for (Object o : TaskScreen.sortEntries(null, in)) {
			order.append(((TaskScreen.TaskEntry) o).title).append(' ');
		}
		assertEquals("m3 m9 s4 ", order.toString());
	}

	@Test
	public void noTasks() {
		// An empty list sorts to an empty result.
		assertEquals(0, TaskScreen.sortEntries(null, new Vector<>()).size());
	}

	private static TaskScreen.TaskEntry entry(String title, int type, int level) {
		TaskScreen.TaskEntry e = new TaskScreen.TaskEntry();
		e.title = title;
		e.type = (byte) type;
		e.level = (short) level;
		return e;
	}
}
