/*
 * Single callback that acts on a given equipment unit.
 */
package HD.screen.figure.area.comprehensive.component;

import game.unit.Unit;

public interface ItemInfoEventConnect {

	void action(Unit equip);

}
