/*
 * Five parallel string vectors describe parsed chat text. The getters return defaults instead of
 * failing for indices past the end.
 */
package app.chat;

import java.util.Vector;

public class TextTable {
    public Vector texts;
    public Vector values;
    public Vector colors;
    public Vector tags;
    public Vector labels;

    public TextTable() {
        texts = new Vector();
        values = new Vector();
        colors = new Vector();
        tags = new Vector();
        labels = new Vector();
    }

    public int count() {
        return texts.size();
    }

    /**
     * Values are stored as decimal strings and parsed on read, so a non-numeric entry throws
     * NumberFormatException. Only the upper bound is checked, so a negative index goes straight to
     * elementAt.
     */
    public int getValue(int index) {
        if (values.isEmpty() || index >= values.size()) {
            return 0;
        }
        return Integer.parseInt((String) values.elementAt(index));
    }

    public String getText(int index) {
        if (texts.isEmpty() || index >= texts.size()) {
            return "";
        }
        return (String) texts.elementAt(index);
    }

    public void removeValue(int index) {
        if (!values.isEmpty() && index < values.size()) {
            values.removeElementAt(index);
        }
    }

    /**
     * Returns 16777215 (0xFFFFFF) when no colour exists at the index; stored colours are parsed
     * like values.
     */
    public int getColor(int index) {
        if (colors.isEmpty() || index >= colors.size()) {
            return 16777215;
        }
        return Integer.parseInt((String) colors.elementAt(index));
    }
}
