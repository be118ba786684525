/*
 * Item menu callbacks: equip, remove, close the screen, or refresh.
 */
package HD.screen.connect;

import game.unit.Unit;
import game.unit.UnitData;

public interface PropFunctionConnect {

	public void equip(UnitData prop);

	public void removeProp(Unit prop);

	public void closeScreen();

	public void refresh();
}
