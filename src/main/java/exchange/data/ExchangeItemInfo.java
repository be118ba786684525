/*
 * Holds the data for one traded item: counts, price values, its unit, expiry time and currency.
 */
package exchange.data;

import game.unit.Unit;

// 交易商品信息。
public class ExchangeItemInfo {

	public int quantity;

	public int amount;

	public int rate;

	public int[] values;

	public Unit image;

	public long expireTime;

	public byte currencyType;
}
