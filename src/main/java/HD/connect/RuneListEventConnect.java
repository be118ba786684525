/*
 * Single callback that acts on a given mail entry.
 */
package HD.connect;

import game.mail.MailEntry;

public interface RuneListEventConnect {

	void action(MailEntry menu);
}
