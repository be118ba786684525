/*
 * Holds a text with x and y coordinates, and every field starts at its default.
 */
package game.mail;

public class MailTip {
    public int x;
    public int y;
    public String text;

    public MailTip() {
    }
}
