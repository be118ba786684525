/*
 * Holds a slot, kind, count and enabled flag as public fields.
 */
package game.mail;

public class MailSetting {
    public short slot;
    public byte kind;
    public short count;
    public boolean enabled;
}
