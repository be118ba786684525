/*
 * Single callback that acts on a given exchange record.
 */
package HD.screen.exchange.inferface;

import exchange.data.ExchangeRecord;

public interface ExchangeCargoRecordEventConnect {

	public void action(ExchangeRecord record);

}
