/*
 * Sleeps 700 ms, then fires the connect's action only if the shared guard is still running.
 * Clearing running during the wait cancels it, and firing resets the guard's flag and worker.
 */
package app.game;

import HD.connect.EventConnect;

public class DelayedCallback implements Runnable {
	public final ThreadGuard guard;
	public final EventConnect connect;

	public DelayedCallback(ThreadGuard gameGuard, EventConnect connect) {
		this.guard = gameGuard;
		this.connect = connect;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(700);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}

		if (this.guard.running) {
			this.connect.action();
			this.guard.running = false;
			this.guard.worker = null;
		}

	}
}
