/*
 * Single callback asking to remove the given mail listing.
 */
package HD.connect;

import game.mail.MailListing;

public interface TaskInfomationEventConnect {

	void remove(MailListing mailListing);
}
