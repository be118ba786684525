/*
 * Shared running flag and worker thread that DelayedCallback checks, and clears after firing.
 */
package app.game;

public class ThreadGuard {

	public boolean running;
	public Thread worker;
	public static ThreadGuard instance;
}
