/*
 * Contract for a map form that paints shifted by two offsets and advances with run.
 */
package map.mapcell;

import app.graphics.BitmapGraphics;

public interface FormConnect {
	public void paint(BitmapGraphics g, int plusx, int pluxy);

	public void run();
}
