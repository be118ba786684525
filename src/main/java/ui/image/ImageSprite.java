/*
 * Widget that draws one image through the shared GameCanvas.flipper with a stored transform code,
 * drawing from the widget's left and top edges. Its bounds take the image size, with width and
 * height swapped for transform codes 2 and 8.
 */
package ui.image;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import torleNia.FlipConnect;
import game.GameCanvas;
import ui.frame.Widget;

public class ImageSprite extends Widget {
	public GameImage image;
	public int transform;

	public ImageSprite(GameImage image, int transform) {
		// Defaults to position 0,0 with anchor 20.
		this(image, transform, 0, 0, 20);
	}

	public ImageSprite(GameImage image, int transform, int x, int y,
			int anchor) {
		super();
		
		this.image = image;
		this.transform = transform;
		
		final FlipConnect flipper = GameCanvas.flipper;
		
		// transforms 2 and 8 swap the image's width and height
		if ((transform == 2) || (transform == 8)) {
			final int width = image.height;
			final int height = image.width;
			this.posX = x;
			this.posY = y;
			this.width3 = width;
			this.height3 = height;
			this.anchor = anchor;
		}
		else {
			final int width = image.width;
			final int height = image.height;
			this.posX = x;
			this.posY = y;
			this.width3 = width;
			this.height3 = height;
			this.anchor = anchor;
		}
	}

	public void paint(BitmapGraphics canvas) {
		// The transform is passed straight to the flipper, so the bounds computed at construction
		// must match it.
		GameCanvas.flipper.drawImage(canvas, image, getLeft(),getTop(), transform);
	}

}
