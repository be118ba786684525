package HD.screen.connect;

import game.unit.Unit;

/**
 * exitEvent takes no unit; confirmEvent receives the chosen one.
 */
public interface MiniPackEventConnect {

	public void exitEvent();

	public void confirmEvent(Unit prop);
}
