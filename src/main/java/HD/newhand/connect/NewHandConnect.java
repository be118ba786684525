/*
 * A step that is initialized, polled with initFinish, painted, fed pointer presses, drags and
 * releases, and cleared when done.
 */
package HD.newhand.connect;

import app.graphics.BitmapGraphics;

public abstract interface NewHandConnect
{
    public abstract void clear();

    public abstract boolean initFinish();

    public abstract void init();

    public abstract void paint(BitmapGraphics g);

    public abstract void pointerPressed(int x, int y);

    public abstract void pointerDragged(int x, int y);

    public abstract void pointerReleased(int x, int y);
}
