/*
 * Contract for a list group that is positioned with a height, width and selected item, and scrolls
 * at a settable speed. It also paints, reports its bounds and middle, tests points with collide
 * and collideselect, and takes a pushed state.
 */
package menu.grouplist;

import app.graphics.BitmapGraphics;

public interface GroupConnect {
	public void position(int height, int width, int selectitem);

	public void setspeed(int speed);

	public int getspeed();

	public void clear();

	public void paint(BitmapGraphics g);

	public int getLeft();

	public int getRight();

	public int getHeight();

	public int getWidth();

	public int getMiddleY();

	public boolean collide(int x, int y);

	public boolean collideselect(int x, int y);

	public void push(boolean ispush);
}
