/*
 * Single callback requesting a unit's function list at a position and type.
 */
package HD.connect;

import game.unit.Unit;

public interface ShopEventConnect {

	void functionList(Unit prop, int x, int y, int type);
}
