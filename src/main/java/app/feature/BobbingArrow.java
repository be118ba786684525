/*
 * Draws a white arrow image that moves up and down by one pixel, centred on the widget's bottom
 * edge, driven by a frame counter that advances on each paint.
 */
package app.feature;

import app.graphics.BitmapGraphics;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

public class BobbingArrow extends Widget {
	public TransformedImageItem arrow;
	public int frame;

	public BobbingArrow() {
		this.arrow = new TransformedImageItem(loadImage("whitarrow.png", 5));
		this.setBounds(this.posX, this.posY, this.arrow.width3, this.arrow.height3, this.anchor);
	}

	@Override
	public void paint(BitmapGraphics g) {
		// Frames 0–2 of every 6 place the arrow one pixel higher and frames 3–5 on the bottom
		// edge.
		if (this.frame % 6 < 3)
			this.arrow.position(this.getMiddleX(), this.getBottom() - 1, 33);
		else
			this.arrow.position(this.getMiddleX(), this.getBottom(), 33);
		this.arrow.paint(g);
		++this.frame;
	}
}
