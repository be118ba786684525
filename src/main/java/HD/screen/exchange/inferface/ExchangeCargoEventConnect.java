/*
 * Exchange callbacks acting on a listed item or inspecting a unit.
 */
package HD.screen.exchange.inferface;

import exchange.data.ExchangeItemInfo;
import game.unit.Unit;

public interface ExchangeCargoEventConnect {

	public void action(ExchangeItemInfo entry);

	public void checkProp(Unit prop);
}
