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
        final byte[] array = new byte[in.available()];
        in.read(array);
        // Bytes are decoded with the platform default charset.
        this.content = new String(array);
    }

    /**
     * Looks up key=value inside the [str] section. The value ends at the next '\r' or at the
     * section end and is trimmed. Example: "[hero]\r\nhp=10" with "hero", "hp" gives "10".
     */
    public String getValue(final String str, final String str2) {
        final String string = str2 + "=";
        final String bracketSection = getBracketSection(str);
        if (bracketSection == null) {
            return null;
        }
        final int index = bracketSection.indexOf(string);
        if (index < 0) {
            return null;
        }
        final int n = bracketSection.indexOf('\r', index);
        if (n < 0) {
            return bracketSection.substring(index + string.length()).trim();
        }
        return bracketSection.substring(index + string.length(), n).trim();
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
    public String getBlueSection(final String str) {
        int n = 0;
        final StringBuffer sb = new StringBuffer();
        sb.append("『¤");
        sb.append("33A1C9");
        sb.append(str);
        sb.append("¤");
        sb.append("ffffff");
        sb.append("』");
        final int index = this.content.indexOf(sb.toString());
        if (index < 0) {
            return "";
        }
        // the section ends at the next blue header or the next '[', whichever comes first
        int indexOf = this.content.indexOf("『¤33A1C9", index + sb.length());
        if ((n = this.content.indexOf('[', index + sb.length())) != -1 && (indexOf > n || indexOf == -1)) {
            indexOf = n;
        }
        if (indexOf < 0) {
            indexOf = this.content.length();
        }
        final String trim = this.content.substring(index + sb.length(), indexOf).trim();
        return this.removeLinesContaining(trim, "#").trim();
    }

    /**
     * Unlike the blue header, this one has no 『 』 around it.
     */
    public String getGreenSection(final String str) {
        int n = 0;
        final StringBuffer sb = new StringBuffer();
        sb.append("¤");
        sb.append("00b050");
        sb.append(str);
        sb.append("¤");
        sb.append("ffffff");
        final int index = this.content.indexOf(sb.toString());
        if (index < 0) {
            return "";
        }
        // the section ends at the next green header or the next '[', whichever comes first
        int indexOf = this.content.indexOf("¤00b050", index + sb.length());
        if ((n = this.content.indexOf('[', index + sb.length())) != -1 && (indexOf > n || indexOf == -1)) {
            indexOf = n;
        }
        if (indexOf < 0) {
            indexOf = this.content.length();
        }
        final String trim = this.content.substring(index + sb.length(), indexOf).trim();
        return this.removeLinesContaining(trim, "#").trim();
    }

    // replaces each two-character line break starting with '\r' by str2
    public String replaceLineBreaks(final String str, final String str2) {
        final StringBuffer sb = new StringBuffer(str);
        final String value = String.valueOf('\r');
        int index = 0;
        while (sb.indexOf(value, index) != -1) {
            final int indexOf = sb.indexOf(value, index);
            sb.replace(indexOf, indexOf + 2, str2);
            index = indexOf + str2.length();
        }
        return sb.toString();
    }

    /**
     * Returns null when the header is absent, while the blue and green lookups return "". The
     * section runs to the next '[', so a '[' inside the text ends it early. Text from '#' to the
     * end of its line is dropped.
     */
    public String getBracketSection(final String str) {
        final StringBuffer sb = new StringBuffer();
        sb.appendCodePoint('[');
        sb.append(str);
        sb.appendCodePoint(']');
        final int index = this.content.indexOf(sb.toString());
        if (index < 0) {
            return null;
        }
        int index2 = this.content.indexOf('[', index + sb.length());
        if (index2 < 0) {
            index2 = this.content.length();
        }
        final String trim = this.content.substring(index + sb.length(), index2).trim();
        return this.removeLinesContaining(trim, "#").trim();
    }

    // deletes from each occurrence of str2 up to the end of its line
    public String removeLinesContaining(final String str, final String str2) {
        final StringBuffer sb = new StringBuffer(str);
        final String value = String.valueOf('\r');
        // Each pass deletes the match it found, so the loop ends. The line break itself is kept.
        while (sb.indexOf(str2) != -1) {
            int indexOf = sb.indexOf(str2);
            final int index = sb.indexOf(value, sb.indexOf(str2));
            sb.delete(indexOf, index < 0 ? sb.length() : index);
        }
        return sb.toString();
    }
}
