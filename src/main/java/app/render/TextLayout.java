/*
 * Lays text out into lines of at most maxWidth pixels for a 12-point default font. The constructor
 * first turns each colour tag into a two-char marker and stores its parsed value in tagValues. It
 * then splits the text at '$' or where the next char would not fit, and records each line as a
 * char array with its pixel width. Finally it derives linesPerPage from the box height, and
 * maxLineWidth.
 */
package app.render;

import app.util.TextUtil;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public class TextLayout {
    public char[][] lines;
    public int[] lineWidths;
    public int[] tagValues;
    public int pending;
    public int originX;
    public int originY;
    public int linesPerPage;
    public int maxLineWidth;
    public int maxWidth;
    public Font font;
    public int rowHeight;
    public int lineHeight;
    public int cjkWidth;
    /** The colour the text is drawn in now (a tag switches it). */
    public int color;

    public TextLayout(String text, int x, int y, int w, int h) {
        this.font = Font.getFont(0, 12);
        // This is the width of one wide character, measured once here.
        this.cjkWidth = font.charWidth('\u6211');
        this.lineHeight = font.height;
        this.rowHeight = lineHeight;
        this.maxWidth = w;
        // dv stays -1, so the loop below runs while any tag marker is left in val.
        int dv = -1, cursor = -1;
        char tagIndex = '\0';
        Vector tagA = new Vector();
        Vector linesA = new Vector();
        Vector linesAWidth = new Vector();

        String alphaText;
        String val = text;
        // Each tag (char 164 and six hex digits) is replaced by char 945 followed by the tag's index as a char
        while (val.indexOf((char) 164) != dv) {
            cursor = val.indexOf((char) 164);
            // A marker must be followed by at least six chars, or substring throws. Those six
            // chars are parsed as hex further down.
            tagA.addElement(val.substring(cursor + 1, cursor + 7));
            // Tags are numbered in order: the second tag becomes char 945 followed by char 1, so
            // later code can index tagValues.
            alphaText = val.substring(0, cursor) + (char) 945 + tagIndex + val.substring(cursor + 7, val.length());
            val = alphaText;
            tagIndex++;
        }
        this.tagValues = new int[tagA.size()];
        for (int index = 0; index < tagA.size(); index++) {
            // For example, a tag "FF0000" becomes 16711680.
            this.tagValues[index] = Integer.parseInt((String) tagA.elementAt(index), 16);
        }

        alphaText = val;
        int lineWidth = 0;
        int totalCharCount = alphaText.length();
        String lineStr = "";
        // '$' ends a line; other chars wrap once the line would exceed the width
        for (int pos = 0; pos < totalCharCount; pos++) {
            // '$' is not copied into any line. Two '$' in a row give an empty line of width 0.
            if (alphaText.charAt(pos) == '$') {
                TextUtil.addStringAndInt(linesA, lineStr, lineWidth, linesAWidth);
                lineWidth = 0;
                lineStr = "";
            } else if (alphaText.charAt(pos) == (char) 945) {
                String combinedA = TextUtil.appendCharAt(alphaText, pos, TextUtil.newBuilderFrom(lineStr));
                pos++;
                String combinedB = TextUtil.appendCharAt(alphaText, pos, TextUtil.newBuilderFrom(combinedA));
                lineStr = combinedB;
                if (pos == totalCharCount - 1) {
                    TextUtil.addStringAndInt(linesA, lineStr, lineWidth, linesAWidth);
                    break;
                }
            } else {
                int charWidth = this.font.charWidth(alphaText.charAt(pos));
                int accum = lineWidth + charWidth;
                // The check uses <=, so a line may fill exactly w pixels.
                if (accum <= w) {
                    String combined = TextUtil.appendCharAt(alphaText, pos, TextUtil.newBuilderFrom(lineStr));
                    lineStr = combined;
                    lineWidth = accum;
                    if (pos == totalCharCount - 1) {
                        TextUtil.addStringAndInt(linesA, lineStr, accum, linesAWidth);
                    }
                } else {
                    // When a char does not fit, the current line is flushed and the char starts
                    // the next line. If even the first char is wider than w, an empty line is
                    // flushed first.
                    linesA.addElement(lineStr);
                    linesAWidth.addElement(String.valueOf(lineWidth));
                    lineStr = "";
                    String combined = TextUtil.appendCharAt(alphaText, pos, TextUtil.newBuilderFrom(lineStr));
                    lineStr = combined;
                    accum = charWidth + 0;
                    lineWidth = accum;
                    if (pos == totalCharCount - 1) {
                        TextUtil.addStringAndInt(linesA, lineStr, accum, linesAWidth);
                    }
                }
            }
        }
        this.lines = new char[linesA.size()][];

        for (int index = 0; index < this.lines.length; index++) {
            this.lines[index] = ((String) linesA.elementAt(index)).toCharArray();
        }
        this.lineWidths = new int[linesAWidth.size()];
        for (int index = 0; index < this.lineWidths.length; index++) {
            // Widths were kept as strings in the Vector, so they are parsed back here.
            this.lineWidths[index] = Integer.parseInt((String) linesAWidth.elementAt(index));
        }
        this.originX = x;
        this.originY = y;
        // One line height is removed from h before counting rows.
        int availableHeight = h - this.lineHeight;
        // For example, with h = 100 and lineHeight = 16, availableHeight is 84. Since 85 % 16 is
        // not 0, one is added to 84 / 16 = 5, giving 6 rows. The result is capped by the number of
        // lines.
        int perPage = Math.min(this.lines.length, ((availableHeight + 1) % this.lineHeight != 0 ? 1 : 0) + (availableHeight / this.lineHeight));
        // This is never below 1, even when the text produced no lines.
        this.linesPerPage = Math.max(1, perPage);
        Math.max(1, ((this.lines.length % this.linesPerPage != 0 ? 1 : 0) + (this.lines.length / this.linesPerPage)));
        for (int index = 0; index < this.lineWidths.length; index++) {
            // maxLineWidth starts at the field default of 0, so no lines leaves it 0.
            this.maxLineWidth = Math.max(this.lineWidths[index], this.maxLineWidth);
        }
    }
}
