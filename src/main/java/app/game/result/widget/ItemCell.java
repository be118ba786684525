/*
 * Wraps a reward item icon as a menu entry whose size is taken from the icon. Actions and the
 * overlay do nothing, and paint centres the icon in the entry's bounds.
 */
package app.game.result.widget;

import app.graphics.BitmapGraphics;
import battle.menu.ui.MenuEntry;

public class ItemCell extends MenuEntry {

	public ItemCell(int x, int y, int ac) {
		ItemIcon icon = new ItemIcon();
		sprite = icon;
		int w = icon.width3;
		int h = icon.height3;
		posX = x;
		posY = y;
		width3 = w;
		height3 = h;
		anchor = ac;
	}
	
	public void action() {
	}
	
	public void paintOverlay(BitmapGraphics g) {
	}
	
	public void paint(BitmapGraphics g) {
		sprite.position(getMiddleX(), getMiddleY(), 3);
		sprite.paint(g);
	}
}
