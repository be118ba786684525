package HD.connect;

import app.graphics.BitmapGraphics;

/**
 * contains tests a point; finish reports whether the panel is done.
 */
public interface PlayerInfomationConnect {

	public void paint(BitmapGraphics g);

	public boolean contains(int x, int y);

	public void pointerPressed(int x, int y);

	public void pointerDragged(int x, int y);

	public void pointerReleased(int x, int y);

	public boolean finish();

	public void movement();
}
