/*
 * Single callback that performs an action on the given unit.
 */
package HD.connect;

import game.unit.Unit;

public interface PropEventConnect {

	public void action(Unit prop);
}
