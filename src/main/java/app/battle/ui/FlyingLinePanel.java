package app.battle.ui;

import game.ui.ImageCache;

import ui.frame.TransformedImageItem;
import ui.frame.Widget;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.sprite2.MathUtil;

import java.util.Enumeration;
import java.util.Vector;

public class FlyingLinePanel extends Widget {

	public FlyingLinePanel(int x, int y) {
		// The constructor arguments become the panel's size, not its position.
		setBounds(posX, posY, x, y, anchor);
		this.effects = new Vector();
		this.lineImages = new GameImage[3];
		for (int i = 0; i < lineImages.length; ++i) {
			this.lineImages[i] = ImageCache.acquireImage((new StringBuilder())
					.append("line").append(i).append(".png").toString(), 12);
		}
	}

	@Override
	public void paint(BitmapGraphics g) {
		for (int i = 0; i < effects.size(); ++i) {
			TransformedImageItem img = (TransformedImageItem) effects.elementAt(i);
			img.position(img.getLeft() - 60, img.getTop(), 20);
			// With width3 300 and no random offset, a line is removed on its eleventh move, since
			// after ten moves it sits exactly at left - 300, which is not below the limit.
			if (img.getLeft() < getLeft() - width3) {
				effects.removeElementAt(i--);
				continue;
			}
			img.paint(g);
		}

		// A new line starts just past the right edge, plus a random amount below 20, at a random height
		// that keeps clear of the bottom 10 pixels.
		int x = getLeft() + width3 + MathUtil.randomBelow(20);
		int y = getTop()
				+ MathUtil.randomBelow(height3 - 10);
		TransformedImageItem lineItem = new TransformedImageItem(
				lineImages[MathUtil.randomBelow(lineImages.length)]);
		lineItem.position(x, y, 20);
		// The new line is added after the loop, so it is first drawn on the next paint, already
		// moved 60 pixels.
		effects.addElement(lineItem);
	}

	public Vector effects;
	public GameImage lineImages[];
}
