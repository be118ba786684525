/*
 * Wraps a ShapeWidget and takes its size, draws it centred, and surrounds it with a two-pixel
 * white border.
 */
package app.battle.ui;

import ui.frame.ShapeWidget;
import ui.frame.Widget;

import app.graphics.BitmapGraphics;

public class SelectionFrame extends Widget {

	public ShapeWidget frame;

	public SelectionFrame(int shapeType, int strokeColor, int fillColor) {
		this.frame = new ShapeWidget(shapeType, strokeColor, fillColor);
		setBounds(posX, posY, frame.width3, frame.height3, anchor);
	}

	@Override
	public void paint(BitmapGraphics g) {
		frame.position(getMiddleX(), getMiddleY(), 3);
		frame.paint(g);
		// Two outlines, one and two pixels outside the shape, together make the border, and both
		// follow the shape's own size.
		g.setColor(0xFFFFFF);
		g.strokeRect(
				frame.getLeft() - 1, 
				frame.getTop() - 1,
				frame.width3 + 2, 
				frame.height3 + 2);
		g.strokeRect(frame.getLeft() - 2, frame.getTop() - 2,
				frame.width3 + 4, frame.height3 + 4);
	}
}
