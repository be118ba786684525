package npc.touch;

/**
 * A touch task of the field scene: TouchState keeps the current one, the scene runs it each tick
 * and hands it the pointer events.
 */
public interface TouchBase {
	void pointerPressed(int x, int y);

	void pointerDragged(int x, int y);

	void pointerRealsed(int x, int y);

	void run();

	/** Passes the direction mark of a drag. */
	void setmark(byte mark);

	void close();
}
