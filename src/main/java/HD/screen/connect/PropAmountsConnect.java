/*
 * Callbacks for showing a unit's details and acting on an index.
 */
package HD.screen.connect;

import game.unit.Unit;

public interface PropAmountsConnect {

	public void detailed(Unit prop);

	public void action(int index);
}
