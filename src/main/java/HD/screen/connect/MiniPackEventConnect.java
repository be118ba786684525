package HD.screen.connect;

import game.unit.Unit;

/**
 * exitEvent takes no unit; confiremEvent receives the chosen one.
 */
public interface MiniPackEventConnect {

	public void exitEvent();

	public void confiremEvent(Unit prop);
}
