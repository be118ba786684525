package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * The program's own font on Android: a text size and style with the Paint that measures them.
 * Styles follow Typeface: 0 plain, 1 bold, 2 italic, 3 bold italic.
 */
public class Font {
    /** The default font. */
    public static Font defaultFont = getFont(0, 20);

    /** Text size in pixels. */
    public int size;
    /** Style. */
    public int style;
    /** Line height: the em box, which CJK glyphs fill. */
    public int height;
    public Typeface typeface;
    /** Measures text in this font. */
    public Paint paint;

    private Font(int style, int size) {
        this.size = size;
        this.style = style;
        this.height = size;
        this.typeface = Typeface.create(Typeface.DEFAULT, style);
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setTypeface(this.typeface);
        this.paint.setTextSize(size);
    }

    public static Font getFont(int style, int size) {
        return new Font(style, size);
    }

    /** Width of the string in pixels. */
    public int stringWidth(String s) {
        return (int) this.paint.measureText(s);
    }

    /** Width of one character in pixels. */
    public int charWidth(char ch) {
        return (int) this.paint.measureText(String.valueOf(ch));
    }
}
