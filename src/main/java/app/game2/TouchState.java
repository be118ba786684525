/*
 * Holds pointer state: position, pressed flag and button. GameView.render calls draw whenever its
 * mouse field is set.
 */
package app.game2;

import app.graphics.BitmapGraphics;

public class TouchState {
    public int x;
    public int y;
    public boolean pressed;
    public byte button;

    public void draw(BitmapGraphics canvas) {
        throw null;
    }
}
