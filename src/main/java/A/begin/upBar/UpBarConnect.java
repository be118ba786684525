package A.begin.upBar;

import app.graphics.BitmapGraphics;

/**
 * contains tests whether a point hits this bar before pointer events are sent.
 */
public interface UpBarConnect {

	public void paint(BitmapGraphics g);

	public void run();

	public boolean contains(int x, int y);

	public void pointerPressed(int x, int y);

	public void pointerDragged(int x, int y);

	public void pointerReleased(int x, int y);

	public int getPositionY();

	public void setY(int top);
}
