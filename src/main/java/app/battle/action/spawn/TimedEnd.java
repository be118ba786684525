/*
 * Counts delay ticks, then ends cableEnd if set and removes itself from owner. With a delay of
 * zero or less, this happens on the first run.
 */
package app.battle.action.spawn;

import battle.RunConnect;
import battle.superaction.cableend.CableEnd;

import java.util.Vector;

public class TimedEnd implements RunConnect {
	public int tick;
	public Vector owner;
	public CableEnd cableEnd;
	public int delay;

	public TimedEnd(Vector owner, CableEnd cableEnd, int delay) {
		this.owner = owner;
		this.cableEnd = cableEnd;
		this.delay = delay;
	}

	public void run() {
		try {
			tick++;
			if (tick >= delay) {
				if (cableEnd != null) {
					cableEnd.end();
				}
				owner.removeElement(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
