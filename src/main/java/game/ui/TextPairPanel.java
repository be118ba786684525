/*
 * A one-line row of the given width that shows a name label at its left edge and a value label at
 * its right edge, both centred on the row's middle Y. Each position setter calls the superclass
 * first, so getLeft, getRight and getMiddleY already hold the new bounds, and then repositions
 * both labels. paint repositions them again before drawing, so the labels follow the bounds
 * however those were changed.
 */
package game.ui;

import app.graphics.BitmapGraphics;
import javax.microedition.lcdui.Font;
import game.GameCanvas;
import ui.frame.Widget;

public class TextPairPanel extends Widget {

	public RichText nameLabel;
	public RichText valueLabel;

	public TextPairPanel(Font font, String nameText, String valueText, int width) {
		// The height is GameCanvas.fontHeight rather than the height of the font passed in.
		// Position and anchor keep their current values.
		this.setBounds(this.posX, this.posY, width, GameCanvas.fontHeight, this.anchor);
		this.nameLabel = new RichText(font, nameText);
		// Both labels get the same styling: effectMode 3, baseColor 16777215 and textColor 0.
		this.nameLabel.effectMode = 3;
		this.nameLabel.baseColor = 16777215;
		this.nameLabel.textColor = 0;
		this.valueLabel = new RichText(font, valueText);
		this.valueLabel.effectMode = 3;
		this.valueLabel.baseColor = 16777215;
		this.valueLabel.textColor = 0;
	}

	@Override
	public void setBottom(int value) {
		super.setBottom(value);
		this.nameLabel.position(this.getLeft(), this.getMiddleY(), 6);
		// The value label uses anchor 10 against the right edge, while the name label uses anchor
		// 6 against the left edge.
		this.valueLabel.position(this.getRight(), this.getMiddleY(), 10);
	}

	@Override
	public void setLeft(int left) {
		super.setLeft(left);
		this.nameLabel.position(this.getLeft(), this.getMiddleY(), 6);
		this.valueLabel.position(this.getRight(), this.getMiddleY(), 10);
	}

	@Override
	public void setMiddleX(int x) {
		super.setMiddleX(x);
		this.nameLabel.position(this.getLeft(), this.getMiddleY(), 6);
		this.valueLabel.position(this.getRight(), this.getMiddleY(), 10);
	}

	@Override
	public void setMiddleY(int y) {
		super.setMiddleY(y);
		this.nameLabel.position(this.getLeft(), this.getMiddleY(), 6);
		this.valueLabel.position(this.getRight(), this.getMiddleY(), 10);
	}

	@Override
	public void setRight(int right) {
		super.setRight(right);
		this.nameLabel.position(this.getLeft(), this.getMiddleY(), 6);
		this.valueLabel.position(this.getRight(), this.getMiddleY(), 10);
	}

	@Override
	public void setTop(int top) {
		super.setTop(top);
		this.nameLabel.position(this.getLeft(), this.getMiddleY(), 6);
		this.valueLabel.position(this.getRight(), this.getMiddleY(), 10);
	}

	@Override
	public void paint(BitmapGraphics g) {
		this.nameLabel.position(this.getLeft(), this.getMiddleY(), 6);
		this.nameLabel.paint(g);
		this.valueLabel.position(this.getRight(), this.getMiddleY(), 10);
		this.valueLabel.paint(g);
	}
}
