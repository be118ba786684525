package app.graphics;

import javax.microedition.lcdui.Displayable;

import ysj.main.GameActivity;

public abstract class GameScreen extends Displayable {
    public abstract void sendKey(int key);

    public abstract void sendPointer(int x, int y);

    public abstract void renderTo(BitmapGraphics graphics);

    public abstract void clearState();
    
    public abstract void sendCommand(int command);
    
    public abstract void sendTouch(int x, int y);
    
    public abstract void moveCursor(int x, int y);
    /**
     * postInvalidate may be called from any thread; it only queues a redraw, and drawing happens
     * later on the UI thread.
     */
    public synchronized void refresh() {
        GameActivity.gameView.postInvalidate();
    }
}
