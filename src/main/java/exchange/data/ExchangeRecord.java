package exchange.data;

// 交易记录项。
public class ExchangeRecord {

	public ExchangeItemInfo info;

	/**
	 * Milliseconds since the epoch. CargoRecordItem shows it as yyyy-MM-dd HH:mm:ss.
	 */
	public long time;// 时间戳（记录的显示时间）

	public int count;

	public byte type;// 记录类型：0、2 = 出售，1 = 购买
}
