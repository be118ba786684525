/*
 * An animated element: paint it, advance it via movement, poll finish, then clear.
 */
package HD.ui.map.uiinterface;

import app.graphics.BitmapGraphics;

public interface DynamicUIConnect {

	void paint(BitmapGraphics g);

	void movement();

	boolean finish();

	void clear();

}
