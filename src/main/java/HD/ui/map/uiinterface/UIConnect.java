package HD.ui.map.uiinterface;

import app.graphics.BitmapGraphics;

/**
 * contains lets callers test a point before routing pointer events.
 */
public interface UIConnect {

	void paint(BitmapGraphics g);

	void movement();

	boolean contains(int x, int y);

	void pointerPressed(int x, int y);

	void pointerDragged(int x, int y);

	void pointerReleased(int x, int y);

}
