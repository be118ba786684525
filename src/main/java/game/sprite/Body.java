/*
 * Abstract drawable body holding one image or an image array; subclasses draw a chosen frame at a
 * position, report their size and advance per tick.
 */
package game.sprite;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

public abstract class Body {

    public GameImage image;
    public GameImage[] images;

    public abstract void drawFrame(BitmapGraphics g, int x, int y, int frameIndex);
    public abstract int getWidth();
    public abstract int getHeight();
    public abstract void tick();
}
