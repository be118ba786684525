/*
 * Lays out and draws a block of text with inline markup. '¤' plus six hex digits switches colour,
 * '$' forces a line break, and a span from '√' to '#' becomes a clickable link. Every constructor
 * and setter runs wrapText, which builds rows of CharGlyph[] and fills links with one CharGroup
 * per span. It then sets width3 and height3 from the row count. paint walks the rows, tracking the
 * current colour and applying one of several effectMode styles. The pointer handlers press a link
 * on touch and fire its connect action on a release inside it.
 */
package game.ui;

import app.graphics.BitmapGraphics;
import game.GameCanvas;
import ui.frame.Widget;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public class RichText extends Widget {
    
    /**
     * Rows of CharGlyph[]; colour markers stay in them with their six digits so that paint can
     * read them again.
     */
    public Vector lines;
    /**
     * Extra pixels between rows, stored as a byte, so values outside -128 to 127 wrap around.
     */
    public byte lineGap;
    
    /**
     * currentColor is reset to baseColor during every paint and changed by colour markers.
     * textColor is the outline or shadow colour for effect modes 1 to 4, and alpha is shifted into
     * the top byte of every colour that is set.
     */
    public int currentColor, textColor = 0xffffff, baseColor = 0, effectMode = 0, alpha = 255;
    /** Reset to 0 by owners when they change effectMode. */
    public int effectTick;
    public String text;
    public Font font;
    
    public RichText(Font font, String text, int x, int y, int w, int anchor, int lineGap) {
        this.font = font;
        this.text = text;

        // Wraps at the given width w, not at the measured width of the text.
        Vector vector = wrapText(text, w);
        this.lineGap = (byte) lineGap;
        // Height is the line count times (font.height + lineGap). For example, 3 lines with font.height 22
        // and a gap of 4 give 78.
        int all_h = vector.size() * (font.height + this.lineGap);
        this.lines = vector;
        this.posX = x;
        this.posY = y;
        this.width3 = w;
        this.height3 = all_h;
        this.anchor = anchor;
    }
    
    public RichText(int lineGap, Font font, String text) {
        this.font = font;
        this.text = text;

        // The measured width of the whole string serves as both width and wrap limit; posX, posY
        // and anchor keep their inherited values.
        int w = this.width3 = UiTextUtil.measureWidth(text, font);
        Vector vector = wrapText(text, w);
        this.lineGap = (byte) lineGap;
        int all_h = vector.size() * (font.height + this.lineGap);
        this.lines = vector;
        setBounds(posX, posY, w, all_h, anchor);
    }
    
    public RichText(Font font, String text) {
        this.font = font;
        this.text = text;

        // lineGap stays 0 here, so font.height alone matches the row pitch that paint uses.
        this.lines = wrapText(text, width3 = UiTextUtil.measureWidth(text, font));
        setBounds(posX, posY, width3, this.lines.size() * font.height, anchor);
    }
    
    public RichText(Font font, String s, int width, int lineGap) {
        this(font, s, 0, 0, width, 20, lineGap);
    }

    public RichText(Font font, String text, int width) {
        this.font = font;
        this.text = text;

        // Fixed wrap width, position 0,0, anchor 20 and a lineGap of 0.
        int all_h = (this.lines = wrapText(text, width)).size() * font.height;
        this.posX = 0;
        this.posY = 0;
        this.width3 = width;
        this.height3 = all_h;
        this.anchor = 20;
    }

    public RichText(Font font, String text, int x, int y, int anchor) {
        this.font = font;
        this.text = text;

        Vector vector = this.lines = wrapText(text, this.width3 = UiTextUtil.measureWidth(text, font));
        int all_h = vector.size() * font.height;
        this.posX = x;
        this.posY = y;
        this.height3 = all_h;
        this.anchor = anchor;
    }

    /**
     * Re-measures the width from the new text, replacing any fixed width set earlier;
     * setTextAndWidth keeps a given width instead.
     */
    public void setText(String text) {
        this.text = text;

        this.lines = wrapText(this.text, this.width3 = UiTextUtil.measureWidth(this.text, this.font));
        this.height3 = this.lines.size() * (this.font.height + this.lineGap);
    }
    
    @Override
    public void paint(BitmapGraphics g) {
        g.setFont(font);
        int line_num = lines.size();
        for (int line_index = 0; line_index < line_num; line_index++) {
            CharGlyph info_line[] = (CharGlyph[]) lines.elementAt(line_index);
            int x_offset = 0;
            for (int char_index = 0; char_index < info_line.length; char_index++) {
                // The colour resets only at the first glyph of the first row, so a marker's colour
                // carries into later rows.
                if (line_index == 0 && char_index == 0) {
                    currentColor = baseColor;
                }
                // A marker's next six glyphs are read as hex and skipped without advancing
                // x_offset. If fewer than six follow, or they are not hex, the exception is
                // printed and only the marker is skipped, so the rest draws in the previous
                // colour.
                if (info_line[char_index].character == '¤') {
                    String color_hex = "";
                    try {
                        for (int i = char_index + 1; i < char_index + 7; i++) {
                            color_hex += info_line[i].character;
                        }
                        char_index += 6;
                        currentColor = Integer.parseInt(color_hex, 16);
                        continue;
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                }
                // Modes 1 and 2 draw textColor copies at the four diagonal offsets of 1 or 2
                // pixels, then the glyph in currentColor on top. Modes 3 and 4 draw one textColor
                // copy shifted down and right by 1 or 2 pixels. Any other value draws nothing,
                // though x_offset still advances.
                switch (effectMode) {
                    case 0: {
                        g.paint.setColor(alpha << 24 | currentColor);
                        // Each row starts (font.height + lineGap) * line_index below getTop();
                        // with height 22 and gap 4, row 2 starts 52 pixels down.
                        info_line[char_index].position(getLeft() + x_offset, (font.height + lineGap) * line_index + getTop(), 20);
                        info_line[char_index].paint(g);
                        if (line_index == line_num - 1) {
                            int char_width = font.charWidth(info_line[char_index].character);
                        }
                        break;
                    }
                    case 1: {
                        // 四角偏移 1 像素描边
                        CharGlyph glyph = info_line[char_index];
                        int charX = getLeft() + x_offset;
                        int charY = (font.height + lineGap) * line_index + getTop();
                        int color = currentColor;
                        g.paint.setColor(textColor | alpha << 24);
                        g.drawChar(glyph.character, charX - 1, charY - 1, 20);
                        g.drawChar(glyph.character, charX - 1, charY + 1, 20);
                        g.drawChar(glyph.character, charX + 1, charY - 1, 20);
                        g.drawChar(glyph.character, charX + 1, charY + 1, 20);
                        g.paint.setColor(color | alpha << 24);
                        glyph.posX = charX;
                        glyph.posY = charY;
                        glyph.anchor = 20;
                        glyph.paint(g);
                        break;
                    }
                    case 2: {
                        // 四角偏移 2 像素描边
                        CharGlyph glyph = info_line[char_index];
                        int charX = getLeft() + x_offset;
                        int charY = (font.height + lineGap) * line_index + getTop();
                        int color = currentColor;
                        g.paint.setColor(textColor | alpha << 24);
                        g.drawChar(glyph.character, charX - 2, charY - 2, 20);
                        g.drawChar(glyph.character, charX - 2, charY + 2, 20);
                        g.drawChar(glyph.character, charX + 2, charY - 2, 20);
                        g.drawChar(glyph.character, charX + 2, charY + 2, 20);
                        g.paint.setColor(color | alpha << 24);
                        glyph.posX = charX;
                        glyph.posY = charY;
                        glyph.anchor = 20;
                        glyph.paint(g);
                        break;
                    }
                    case 3: {
                        paintGlyphWithColor(g, info_line[char_index], getLeft() + x_offset, (font.height + lineGap) * line_index + getTop(), 20, currentColor, textColor, 1);
                        break;
                    }
                    case 4: {
                        paintGlyphWithColor(g, info_line[char_index], getLeft() + x_offset, (font.height + lineGap) * line_index + getTop(), 20, currentColor, textColor, 2);
                        break;
                    }
                }
                x_offset += font.charWidth(info_line[char_index].character);
            }
        }
        // Restores the shared GameCanvas font so that drawing after this widget does not keep its
        // font.
        g.setFont(GameCanvas.font);
    }

    public final CharGlyph[] toGlyphArray(Vector<CharGlyph> list) {
        // Copies the row into a new array, because wrapText clears and reuses the same Vector for
        // the next row.
        CharGlyph[] array = new CharGlyph[list.size()];
        list.toArray(array);
        return array;
    }

    public final Vector wrapText(String text, int maxWidth) {
        // Widths come from font.charWidth. A row is stored on overflow, at each '$', and once the
        // last character is placed. Empty text gives an empty Vector, and so a height of 0.
        Vector lines = new Vector();
        char[] chars = text.toCharArray();
        int length = chars.length;
        int width = 0;
        CharGlyph[] glyphs = new CharGlyph[length];

        for (int i = 0; i < chars.length; i++) {
            glyphs[i] = new CharGlyph(chars[i], font);
        }
        Vector<CharGlyph> lineChars = new Vector<>();
        Vector<CharGlyph> chars2 = null;
        for (int index = 0; index < length; index++) {
            if (glyphs[index].character == '¤') {
                // The marker and its six digits join the row without adding width. If the text
                // ends early, the exception ends the loop and stores the row gathered so far.
                try {
                    for (int i = index; i < index + 7; i++) {
                        lineChars.add(glyphs[i]);
                    }
                    index += 6;
                    if (index == length - 1) {
                        lines.addElement(toGlyphArray(lineChars));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    index = length - 1;
                    lines.addElement(toGlyphArray(lineChars));
                }
            } else if (glyphs[index].character == '$') {
                // The '$' itself is not stored; it ends the row and resets the width.
                lines.addElement(toGlyphArray(lineChars));
                lineChars.removeAllElements();

                width = 0;
            } else if (glyphs[index].character == '√') {
                // Starts collecting a link span; the '√' itself is neither stored nor measured.
                chars2 = new Vector<>();
            } else {
                if (chars2 != null) {
                    // '#' closes the span: its glyphs become a CharGroup stored under group.label,
                    // which replaces any group with the same label, and the '#' is dropped. Span
                    // characters also flow into the row below like plain text.
                    if (glyphs[index].character == '#') {
                        CharGroup group = new CharGroup(chars2);
                        links.put(group.label, group);
                        chars2.removeAllElements();
                        if (index == length - 1) {
                            lines.addElement(toGlyphArray(lineChars));
                        }
                        chars2 = null;
                        continue;
                    } else {
                        chars2.add(glyphs[index]);
                    }
                }
                int charWidth = font.charWidth(glyphs[index].character);
                width += charWidth;
                // With maxWidth 40 and glyphs whose font.charWidth value is 12, three fit (36). The fourth
                // reaches 48 and starts the next line.
                if (width <= maxWidth) {
                    lineChars.add(glyphs[index]);
                    if (index == length - 1) {
                        lines.addElement(toGlyphArray(lineChars));

                    }
                } else {
                    // On overflow the row so far is stored and this character starts the next row
                    // with its own width. A character wider than maxWidth on an empty row
                    // therefore leaves an empty row before it.
                    lines.addElement(toGlyphArray(lineChars));
                    lineChars.removeAllElements();

                    width = 0;
                    width += charWidth;
                    lineChars.add(glyphs[index]);
                    if (index == length - 1) {
                        lines.addElement(toGlyphArray(lineChars));
                    }
                }
            }
        }
        return lines;
    }

    /**
     * Keeps the given width as the wrap limit, unlike setText, and counts lineGap in the height.
     */
    public void setTextAndWidth(String text, int width) {
        this.text = text;
        this.width3 = width;
        this.lines = this.wrapText(this.text, this.width3);
        this.height3 = this.lines.size() * (this.font.height + this.lineGap);
    }

    /**
     * Draws a pressedColor copy offset by shift down and right, then the glyph at x, y in
     * unpressedColor; paint passes textColor and currentColor.
     */
    public final void paintGlyphWithColor(BitmapGraphics g, CharGlyph glyph, int x, int y, int anchor, int unpressedColor, int pressedColor, int shift) {
        g.paint.setColor(alpha << 24 | pressedColor);
        g.drawChar(glyph.character, x + shift, y + shift, anchor);
        g.paint.setColor(alpha << 24 | unpressedColor);
        glyph.posX = x;
        glyph.posY = y;
        glyph.anchor = anchor;
        glyph.paint(g);
    }
    
    /**
     * As a field initializer this is set before any constructor body runs, so wrapText can add to
     * it during construction.
     */
    public Hashtable<String, CharGroup> links = new Hashtable<>();

    @Override
    public void pointerPressed(int x, int y) {
        // Only the first group found under the point is pressed; Hashtable enumeration order is
        // not defined, so overlapping groups have no fixed priority.
        Enumeration e = links.elements();
        while (e.hasMoreElements()) {
            CharGroup chars = (CharGroup) e.nextElement();
            if (chars.contains(x, y)) {
                chars.push(true);
                break;
            }
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        // A link fires only if it was pressed and the release lands inside it; every group is
        // unpressed afterwards, whether it fired or not.
        Enumeration e = links.elements();
        while (e.hasMoreElements()) {
            CharGroup chars = (CharGroup) e.nextElement();
            if (chars.pressed) {
                if (chars.contains(x, y)) {
                    if (chars.connect != null) {
                        chars.connect.action();
                    }
                }
            }
            chars.push(false);
        }
    }
}
