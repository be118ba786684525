/*
 * Stacks a header image above a horizontally swiping item list in a fixed 600 by 150 block and
 * passes every pointer event straight to the list.
 */
package app.game.result;

import app.game.result.widget.SwipeList;
import app.graphics.BitmapGraphics;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

public class ItemBar extends Widget {

	public SwipeList track;

	public TransformedImageItem itemImage;
	
	public ItemBar(int x, int y, int anchor) {
		itemImage = new TransformedImageItem(loadImage("r_daoju.png", 12));
		// The list gets 100 pixels per item and sits 50 pixels right of and 10 below the header.
		// Paint repeats this placement every frame, so the list follows the bar wherever it moves.
		track = new SwipeList(100, x + 50, itemImage.height3 + y + 10, 20);
		posX = x;
		posY = y;
		width3 = 600;
		height3 = 150;
		this.anchor = anchor;
	}

	public void paint(BitmapGraphics g) {
		itemImage.position(getLeft(), getTop(), 20);
		itemImage.paint(g);
		track.position(getLeft() + 50, getTop() + itemImage.height3 + 10, 20);
		track.paint(g);
	}

	public void pointerDragged(int x, int y) {
		track.pointerDragged(x, y);
	}

	public void pointerPressed(int x, int y) {
		track.pointerPressed(x, y);
	}

	public void pointerReleased(int x, int y) {
		track.pointerReleased(x, y);
	}
}
