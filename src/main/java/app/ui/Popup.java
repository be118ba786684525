package app.ui;

import android.graphics.Paint;

import app.digits.SymbolDigitDisplay;
import app.graphics.BitmapGraphics;
import ui.frame.Widget;

/**
 * Gain effect shown beside a value row: "+value" that rises one pixel per counted frame. Once
 * fadeOut is set it fades over five paints and then reports finished.
 */
public class Popup extends Widget {
    public SymbolDigitDisplay text;
    public int frameCount;
    public boolean fadeOut;
    public boolean finished;
    public int alpha = 255;

    public Popup(int value) {
        text = new SymbolDigitDisplay("+" + value);
        setBounds(posX, posY, text.width3, text.height3, anchor);
    }

    @Override
    public void paint(BitmapGraphics g) {
        if (finished) {
            return;
        }
        if (fadeOut) {
            alpha -= 51;
            if (alpha <= 0) {
                alpha = 0;
                finished = true;
                return;
            }
        }
        Paint p = g.paint;
        p.setAlpha(alpha);
        text.position(getLeft(), getMiddleY() - frameCount, 6);
        text.paint(g);
        // later draws share the same Paint
        p.setAlpha(255);
    }
}
