/*
 * Draws a digit string with the "number_j_" glyphs, each placed two pixels into the previous one.
 * setTextAt applies the same two-pixel overlap when it sizes the box, so the width matches what
 * paint covers.
 */
package app.digits;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;

public class NarrowDigitDisplay extends TextDisplay {

	public GameImage[] glyphs;
	public String text;

	/**
	 * Places the text at the origin with anchor 20.
	 */
	public NarrowDigitDisplay(String text) {
		this(text, 0, 0, 20);
	}

	public NarrowDigitDisplay(String text, int posX, int posY, int anchor) {
		char[] allowedCharsets = "0123456789".toCharArray();
		glyphs = new GameImage[allowedCharsets.length];
		for (int i = 0; i < glyphs.length; i++) {
			glyphs[i] = loadImage(
					TextUtil.newBuilderFrom("number_j_").append(allowedCharsets[i]).append(".png").toString(), 8);
		}
		// This runs after loading because measuring reads the glyphs.
		setTextAt(text, posX, posY, anchor);
	}

	@Override
	public void setText(String text) {
		setTextAt(text, posX, posY, anchor);
	}

	@Override
	public void paint(BitmapGraphics graphics) {
		if (text == null || text.equals(""))
			return;
		int x = 0;
		for (int i = 0, s = text.length(); i < s; i++) {
			GameImage glyph = glyphs["0123456789".indexOf(text.charAt(i))];
			graphics.drawImageAnchored(glyph, getLeft() + x, getMiddleY(), 6);
			// Two pixels less than the glyph width gives the overlap.
			x += glyph.width - 2;
		}
	}

	@Override
	public void setTextAt(String text, int posX, int posY, int anchor) {
		this.text = text;
		int newWidth = 0;
		for (int i = 0, s = text.length(); i < s; i++) {
			// Example: three 10-pixel glyphs measure 3 × 8 = 24; a non-digit gives -1 and throws.
			newWidth += glyphs["0123456789".indexOf(text.charAt(i))].width - 2;
		}
		// The height of '0' is used for every string, including empty ones.
		int font_height = glyphs[0].height;
		this.posX = posX;
		this.posY = posY;
		this.width3 = newWidth;
		this.height3 = font_height;
		this.anchor = anchor;
	}
}
