/*
 * Holds mail listing data as public fields: an index range, a page, two Unit arrays, a row list,
 * and text and numeric fields.
 */
package game.mail;

import java.util.Vector;

import game.unit.Unit;

public class MailListing {
    public int startIndex;
    public int endIndex;
    public byte page;
    public Unit[] items;
    public Vector rows;
    public Unit[] extras;
    public int total;
    public String sender;
    public String title;
    public String subject;
    public int timestamp;
    public byte status;
    public byte priority;
    public int size;
    public String body;
    public String note;

    /**
     * Only rows is created here; both Unit arrays and all the strings stay null until assigned.
     */
    public MailListing() {
        this.rows = new Vector();
    }
}
