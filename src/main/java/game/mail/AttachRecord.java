/*
 * Holds one attachment record as seven public fields with no behaviour.
 */
package game.mail;

public class AttachRecord {
    public int slot;
    public int amount;
    public String title;
    public int category;
    public int itemId;
    public int rank;
    public int price;
}
