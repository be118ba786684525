package javax.microedition.lcdui;

/**
 * Anchor bits for drawString and drawImageAnchored in app.graphics.BitmapGraphics.
 */
public class Graphics {
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
}
