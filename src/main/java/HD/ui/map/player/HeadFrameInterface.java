/*
 * Adds to the UI contract a role, placement by point and height, and bounds getters; paint only
 * restates the inherited method.
 */
package HD.ui.map.player;

import HD.battle.connect.RoleConnect;
import HD.ui.map.uiinterface.UIConnect;

import app.graphics.BitmapGraphics;

public interface HeadFrameInterface extends UIConnect {

	public RoleConnect getRole();

	public int getTop();

	public int getLeft();

	public int getRight();

	public int getBottom();

	public int getMiddleX();

	public int getMiddleY();

	public void position(int x, int y, int h);

	public int getWidth();

	public int getHeight();

	@Override
	public void paint(BitmapGraphics g);
}
