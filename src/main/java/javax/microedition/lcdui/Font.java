package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * The program's own font on Android: a text size and style with the Paint that measures them.
 * Styles follow Typeface: 0 plain, 1 bold, 2 italic, 3 bold italic.
 */
public class Font {
    /** The default font. */
    public static Font g = a(0, 20);

    /** Text size in pixels. */
    public int a;
    /** Style. */
    public int b;
    /** Line height: the em box, which CJK glyphs fill. */
    public int c;
    public Typeface d;
    /** Measures text in this font. */
    public Paint e;

    private Font(int style, int size) {
        this.a = size;
        this.b = style;
        this.c = size;
        this.d = Typeface.create(Typeface.DEFAULT, style);
        this.e = new Paint();
        this.e.setAntiAlias(true);
        this.e.setTypeface(this.d);
        this.e.setTextSize(size);
    }

    public static Font a(int style, int size) {
        return new Font(style, size);
    }

    /** Width of the string in pixels. */
    public int a(String s) {
        return (int) this.e.measureText(s);
    }

    /** Width of one character in pixels. */
    public int a(char ch) {
        return (int) this.e.measureText(String.valueOf(ch));
    }
}
