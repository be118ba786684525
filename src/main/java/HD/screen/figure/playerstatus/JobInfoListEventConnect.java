/*
 * Single callback that acts on a given attach record.
 */
package HD.screen.figure.playerstatus;

import game.mail.AttachRecord;

public interface JobInfoListEventConnect {

	public void action(AttachRecord record);
}
