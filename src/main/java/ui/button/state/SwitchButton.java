/*
 * Button with a white text label that draws its off image while pressed or disabled. setSelected
 * stores its argument in disabled, so a selected switch shows the off image. Setting animating
 * makes paint enlarge the label for a short pulse before restoring the normal font.
 */
package ui.button.state;

import game.ui.RichText;
import game.ui.UiHelper;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.button.ActionButton;

public abstract class SwitchButton extends ActionButton {
	public RichText label;
	public GameImage onImage;
	public GameImage offImage;

	public boolean disabled;
	public int frame;
	public boolean animating;

	public SwitchButton() {
		super();

		onImage = loadImage("black_button_on.png", 5);
		offImage = loadImage("black_button_off.png", 5);
		label = new RichText(UiHelper.font20Plain, "");
		label.baseColor = 0xffffff;

		final int width = onImage.width;
		final int height = onImage.height;

		this.posX = 0;
		this.posY = 0;
		this.width3 = width;
		this.height3 = height;
		this.anchor = 20;
	}

	/**
	 * The flag only changes which image paint draws; contains ignores it.
	 */
	public void setSelected(boolean select) {
		disabled = select;
	}

	/**
	 * Same 8-pixel vertical slack as the horizontal-only strict test: a point 7 pixels above the
	 * top still hits.
	 */
	public boolean contains(int x, int y) {
		return (x > getLeft()) && (x < getRight()) && (y > getTop() - 8)
				&& (y < getBottom() + 8);
	}

	public void paint(BitmapGraphics g) {
		
		if (pressed || disabled) {
			g.drawImageAnchored(offImage, getMiddleX(), getMiddleY(), 3);
		}
		else {
			g.drawImageAnchored(onImage, getMiddleX(), getMiddleY(), 3);
		}

		if (label != null) {
			// show the larger font for a couple of frames, then restore it
			if (animating) {
				// With frame at 0, the first two paints use font26Plain and count frame to 2; the
				// third restores font20Plain, resets frame and clears animating.
				if (frame < 2) {
					label.font = UiHelper.font26Plain;
					++frame;
				}
				else {
					label.font = UiHelper.font20Plain;
					frame = 0;
					animating = false;
				}
			}

			label.position(getMiddleX(), getMiddleY(), 3);
			label.paint(g);
		}
	}
}
