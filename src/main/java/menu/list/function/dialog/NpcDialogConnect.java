/*
 * Contract for an NPC dialog box that paints at offsets, takes pointer presses and releases, and
 * tests points with collidewish.
 */
package menu.list.function.dialog;

import app.graphics.BitmapGraphics;

public interface NpcDialogConnect {

	/**
	 * NpcDialogReply calls this on an NPC's current box just before replacing it with a new one;
	 * isend reports whether the box has finished.
	 */
	public void willend();

	public void paint(BitmapGraphics g, int plusy, int plusx);

	public void pointerPressed(int x, int y);

	public void pointerReleased(int x, int y);

	public boolean collidewish(int x, int y);

	public boolean isend();
}
