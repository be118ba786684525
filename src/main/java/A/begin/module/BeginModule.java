/*
 * Contract for a horizontally movable page module that runs each frame, takes pointer events,
 * paints, and is entered from another module and exited; four byte constants label states.
 */
package A.begin.module;

import app.graphics.BitmapGraphics;

public interface BeginModule{

	public final static byte NORMAL = 0;
    public final static byte ENTER = 1;
    public final static byte MOVE = 2;
    public final static byte EXIT = 3;
    
	public void run();

	public void pointerPressed(int x, int y);

	public void pointerDragged(int x, int y);

	public void pointerReleased(int x, int y);

	public void paint(BitmapGraphics g);
	
	public int getX();
	
	public void setSite(int type, int dir);
	
	public void enter(BeginModule lastPage);

	public void exit();

	public int getWidth();

	public void moveX(int i);
}
