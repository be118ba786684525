/*
 * Each tick runs only the first element of queue, cast to RunConnect, and nothing here removes
 * entries from queue; once queue is empty, the task removes itself from owner.
 */
package app.battle.action.spawn;

import battle.RunConnect;

import java.util.Vector;

public class ChainedRun implements RunConnect {
	public Vector owner;
	public Vector queue;

	public ChainedRun(Vector owner, Vector queue) {
		this.owner = owner;
		this.queue = queue;
	}

	public void run() {
		if (!queue.isEmpty()) {
			((RunConnect)queue.elementAt(0)).run();
		} else {
			owner.removeElement(this);
		}
	}
}
