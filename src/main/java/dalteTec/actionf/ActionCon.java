/*
 * Contract for a frame-driven animation: run advances it, paint draws it at x and y, and reset
 * restarts it.
 */
package dalteTec.actionf;

import app.graphics.BitmapGraphics;

public interface ActionCon {
	 public void run();

	 public void paint(BitmapGraphics g, int x, int y);

	 public int getHeight() ;

	 public int getWidth() ;

	 public boolean YinSmall() ;

	 public void reset() ;
}
