/*
 * Pack callbacks for a clicked unit and its function list at a position.
 */
package HD.connect;

import game.unit.Unit;

public interface PackEventConnect {

	public void click(Unit prop);

	public void functionList(Unit prop, int x, int y, int type);
}
