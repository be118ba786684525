/*
 * Holds one mail's summary fields; MailBox keeps these in its mails array.
 */
package game.mail;

public class MailSummary {
    public int id;
    public String name;
    public int count;
    public int page;
    public int type;
    public byte flag;
    public int sortOrder;

    public MailSummary() {
    }
}
