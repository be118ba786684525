/*
 * Single callback to check the given mail listing.
 */
package HD.connect;

import game.mail.MailListing;

public interface TaskListEventConnect {

	void check(MailListing menu);

}
