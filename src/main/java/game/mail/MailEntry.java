/*
 * Holds one mail entry's id, name, title, kind, opened flag and attachment list.
 */
package game.mail;

import java.util.Vector;

public class MailEntry {
    public short id;
    public String name;
    public String title;
    public short kind;
    public Vector attachments;
    public boolean opened;

    /**
     * attachments starts as an empty Vector, so callers can add to it without a null check.
     */
    public MailEntry() {
        this.attachments = new Vector();
    }
}
