/*
 * Abstract screen type that subclasses fill in with key, pointer, paint and state-reset handlers;
 * refresh, synchronized on the screen, asks the shared game view to redraw via postInvalidate.
 */
package app.graphics;

import javax.microedition.lcdui.Displayable;

import ysj.main.GameActivity;

public abstract class GameScreen extends Displayable {
    public abstract void keyPressed(int key);

    public abstract void pointerDragged(int x, int y);

    public abstract void paint(BitmapGraphics graphics);

    public abstract void clearState();
    
    public abstract void keyReleased(int command);
    
    public abstract void pointerPressed(int x, int y);
    
    public abstract void pointerReleased(int x, int y);
    public synchronized void refresh() {
        GameActivity.gameView.postInvalidate();
    }
}
