/*
 * A positioned effect that is started, painted, polled via finish and cleared; position sets a
 * point and height, and getters report its bounds.
 */
package HD.effect.connect;

import app.graphics.BitmapGraphics;

public interface EffectConnect {

	public void start();

	public void paint(BitmapGraphics g);

	public boolean finish();
	
	public void position(int px, int py,int h);
	
	public int getTop();

	public int getLeft();

	public int getBottom();

	public int getRight();

	public int getMiddleX();

	public int getMiddleY();

	public void clear();

	public int getHeight();

	public int getWidth();
	
}
