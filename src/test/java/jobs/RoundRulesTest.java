/*
 * Drives ActionQueue and BaseEffect by calling run() by hand, with no server or host. Steps from
 * step() write their name to a shared log and drop out of their own list after a set count. Each
 * runner sits in an owner Vector, so the moment it removes itself can be seen.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import battle.RunConnect;
import battle.action.ActionQueue;
import battle.action2.BaseEffect;

/** The rules a round's playback rests on: the action queue and the effects' timed steps. */
public class RoundRulesTest {
	/** A step that logs each run and leaves its list after a number of runs. */
	static RunConnect step(List<String> log, String name, Vector list, int runs) {
		return new RunConnect() {
			int left = runs;

			@Override
			public void run() {
				log.add(name);
				// Pre-decrement: with runs 1 the step leaves on its first run, and with 3 on its
				// third. A count of 0 or less never reaches zero, so such a step would stay in its
				// list.
				if (--left == 0) {
					// Here this is the step itself, so it must be given the list it was added to.
					list.removeElement(this);
				}
			}
		};
	}

	@Test
	public void queueRunsEveryRunnableButOnlyTheHeadStepAndLeavesWhenBothListsAreEmpty() {
		Vector owner = new Vector();
		ActionQueue queue = new ActionQueue(owner);
		owner.addElement(queue);
		List<String> log = new ArrayList<>();
		queue.runnables.addElement(step(log, "r", queue.runnables, 3));
		queue.pendingEffects.addElement(step(log, "a", queue.pendingEffects, 1));
		queue.pendingEffects.addElement(step(log, "b", queue.pendingEffects, 1));

		// Run 1 logs r and a, and a leaves. Run 2 logs r and b, and b leaves, but r still has one
		// run left, so the queue stays in its owner.
		queue.run();
		queue.run();
		assertEquals(List.of("r", "a", "r", "b"), log);
		assertTrue(owner.contains(queue));
		queue.run();
		assertEquals(List.of("r", "a", "r", "b", "r"), log);
		assertFalse("left on the run that ends with both lists empty", owner.contains(queue));
	}

	@Test
	public void effectStartsOnceThenStepsItsTimedChildrenAndLeavesWhenTheyAreDone() {
		Vector owner = new Vector();
		List<String> log = new ArrayList<>();
		int[] starts = {0};
		BaseEffect effect = new BaseEffect(owner) {
			@Override
			public void start() {
				starts[0]++;
				// the marker joins the children, at the front, once three steps have passed
				addRunEffect(children, step(log, "marker", children, 1), 3, true);
			}
		};
		owner.addElement(effect);

		effect.run();
		assertEquals(1, starts[0]);
		assertEquals("start adds the timed step only", 1, effect.children.size());
		effect.run();
		effect.run();
		assertTrue(log.isEmpty());
		effect.run();
		assertEquals("the marker is in, not yet run", 1, effect.children.size());
		assertTrue(log.isEmpty());
		effect.run();
		assertEquals(List.of("marker"), log);
		assertFalse("the effect leaves on the run its last child ends", owner.contains(effect));
		assertEquals(1, starts[0]);
	}
}
