/*
 * Holds one chat record for later display: its channel, the raw text (null becomes empty), the
 * tween string that the panel shows, and parsed and attachment tables that are passed along when
 * the record becomes a line.
 */
package app.chat;

public class ChatMessage {
    public TextTable attach;
    public int channel;
    public TextTable parsed;
    public String text;
    public String tween;

    public ChatMessage(int channel, String text, String tween) {
        this.text = "";
        this.attach = null;
        String s = text;
        if (text == null) {
            s = "";
        }
        this.channel = channel;
        this.text = s;
        this.tween = tween;
        this.parsed = new TextTable();
    }

    public void addValue(int value) {
        this.parsed.values.addElement(String.valueOf(value));
    }

    public TextTable build() {
        // The raw text is added only while no texts exist, so calling build again does not add it
        // twice.
        if (this.parsed.count() == 0) {
            this.parsed.texts.addElement(this.text);
        }
        return this.parsed;
    }

    public final TextTable getAttachments() {
        if (this.attach == null) {
            this.attach = new TextTable();
        }
        return this.attach;
    }
}
