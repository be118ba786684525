package game.ui;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Holds a whole text resource and looks up sections that start with [name], blue headers or green
 * headers.
 */
public class TextDocument {
    public String content;

    public TextDocument(final InputStream in) throws IOException {
        final byte[] bytes = new byte[in.available()];
        in.read(bytes);
        // Bytes are decoded with the platform default charset.
        this.content = new String(bytes);
    }

    /**
     * Looks up key=value inside the [section] section. The value ends at the next '\r' or at the
     * section end and is trimmed. Example: "[hero]\r\nhp=10" with "hero", "hp" gives "10".
     */
    public String getValue(final String section, final String key) {
        final String prefix = key + "=";
        final String bracketSection = getBracketSection(section);
        if (bracketSection == null) {
            return null;
        }
        final int index = bracketSection.indexOf(prefix);
        if (index < 0) {
            return null;
        }
        final int lineEnd = bracketSection.indexOf('\r', index);
        if (lineEnd < 0) {
            return bracketSection.substring(index + prefix.length()).trim();
        }
        return bracketSection.substring(index + prefix.length(), lineEnd).trim();
    }

    /**
     * Collects each run between start and end. A repeated start before end does not clear what was already
     * collected. A run with no closing end is dropped.
     */
    public Vector<String> extractDelimited(final char start, final char end) {
        final Vector<String> vector = new Vector<>();
        final char[] array = this.content.toCharArray();
        StringBuffer stringBuffer = new StringBuffer();
        boolean inside = false;
        for (int i = 0; i < array.length; ++i) {
            if (array[i] == start) {
                inside = true;
            } else if (inside) {
                if (array[i] != end) {
                    stringBuffer.append(array[i]);
                } else {
                    vector.add(stringBuffer.toString());
                    stringBuffer = new StringBuffer();
                    inside = false;
                }
            }
        }
        return vector;
    }

    /**
     * The header is the name wrapped in 『 』 with colour codes.
     */
    public String getBlueSection(final String name) {
        int bracket = 0;
        final StringBuffer sb = new StringBuffer();
        sb.append("『¤");
        sb.append("33A1C9");
        sb.append(name);
        sb.append("¤");
        sb.append("ffffff");
        sb.append("』");
        final int index = this.content.indexOf(sb.toString());
        if (index < 0) {
            return "";
        }
        // the section ends at the next blue header or the next '[', whichever comes first
        int end = this.content.indexOf("『¤33A1C9", index + sb.length());
        if ((bracket = this.content.indexOf('[', index + sb.length())) != -1 && (end > bracket || end == -1)) {
            end = bracket;
        }
        if (end < 0) {
            end = this.content.length();
        }
        final String text = this.content.substring(index + sb.length(), end).trim();
        return this.removeLinesContaining(text, "#").trim();
    }

    /**
     * Unlike the blue header, this one has no 『 』 around it.
     */
    public String getGreenSection(final String name) {
        int bracket = 0;
        final StringBuffer sb = new StringBuffer();
        sb.append("¤");
        sb.append("00b050");
        sb.append(name);
        sb.append("¤");
        sb.append("ffffff");
        final int index = this.content.indexOf(sb.toString());
        if (index < 0) {
            return "";
        }
        // the section ends at the next green header or the next '[', whichever comes first
        int end = this.content.indexOf("¤00b050", index + sb.length());
        if ((bracket = this.content.indexOf('[', index + sb.length())) != -1 && (end > bracket || end == -1)) {
            end = bracket;
        }
        if (end < 0) {
            end = this.content.length();
        }
        final String text = this.content.substring(index + sb.length(), end).trim();
        return this.removeLinesContaining(text, "#").trim();
    }

    // replaces each two-character line break starting with '\r' by replacement
    public String replaceLineBreaks(final String text, final String replacement) {
        final StringBuffer sb = new StringBuffer(text);
        final String lineBreak = String.valueOf('\r');
        int index = 0;
        while (sb.indexOf(lineBreak, index) != -1) {
            final int at = sb.indexOf(lineBreak, index);
            sb.replace(at, at + 2, replacement);
            index = at + replacement.length();
        }
        return sb.toString();
    }

    /**
     * Returns null when the header is absent, while the blue and green lookups return "". The
     * section runs to the next '[', so a '[' inside the text ends it early. Text from '#' to the
     * end of its line is dropped.
     */
    public String getBracketSection(final String name) {
        final StringBuffer sb = new StringBuffer();
        sb.appendCodePoint('[');
        sb.append(name);
        sb.appendCodePoint(']');
        final int index = this.content.indexOf(sb.toString());
        if (index < 0) {
            return null;
        }
        int end = this.content.indexOf('[', index + sb.length());
        if (end < 0) {
            end = this.content.length();
        }
        final String text = this.content.substring(index + sb.length(), end).trim();
        return this.removeLinesContaining(text, "#").trim();
    }

    // deletes from each occurrence of marker up to the end of its line
    public String removeLinesContaining(final String text, final String marker) {
        final StringBuffer sb = new StringBuffer(text);
        final String lineBreak = String.valueOf('\r');
        // Each pass deletes the match it found, so the loop ends. The line break itself is kept.
        while (sb.indexOf(marker) != -1) {
            int start = sb.indexOf(marker);
            final int lineEnd = sb.indexOf(lineBreak, sb.indexOf(marker));
            sb.delete(start, lineEnd < 0 ? sb.length() : lineEnd);
        }
        return sb.toString();
    }
}
