/*
 * Single callback that acts on a given attach record.
 */
package HD.screen.figure;

import game.mail.AttachRecord;

public interface TransferListEventConnect {

	public void action(AttachRecord record);
}
