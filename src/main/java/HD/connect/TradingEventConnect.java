/*
 * Trade callbacks: put up or take down items, inspect one, set money.
 */
package HD.connect;

import game.unit.Unit;

public interface TradingEventConnect {

	public void downProp(int index, int amount);

	public void check(Unit prop);

	public void setMoney(int money, int gold);

	public void upProp(int type, Unit prop);
}
