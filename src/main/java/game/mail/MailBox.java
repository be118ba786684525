/*
 * Holds a mailbox's paging counters, the summaries for the current page and a Unit in bag.
 */
package game.mail;

import game.unit.Unit;

public class MailBox {
    public short capacity;
    public String owner;
    public int count;
    public int total;
    public int page;
    public MailSummary[] mails;
    public Unit bag;
    public boolean loaded;

    /**
     * bag is created here so it is never null on a new box, while mails stays null until it is
     * assigned.
     */
    public MailBox() {
        this.bag = new Unit();
    }
}
