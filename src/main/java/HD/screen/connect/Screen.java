/*
 * A painted screen that takes pointer events, reports when finished, and can be cleared.
 */
package HD.screen.connect;

import app.graphics.BitmapGraphics;

public interface Screen {

	public void clear();

	public void paint(BitmapGraphics g);

	public boolean finish();

	public void pointerPressed(int x, int y);

	public void pointerDragged(int x, int y);

	public void pointerReleased(int x, int y);
}
