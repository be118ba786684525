/*
 * Single callback to unlock the given mail entry.
 */
package HD.connect;

import game.mail.MailEntry;

public interface RuneInfoEventConnect {

	void unlock(MailEntry mailListing);
}
