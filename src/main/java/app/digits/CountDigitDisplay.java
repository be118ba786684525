/*
 * Draws a digit string with the "number_n_" glyphs, indexed by each digit's value. setTextAt
 * stores the text and adds up glyph widths to size the box, and paint lays the glyphs left to
 * right from the box's left edge.
 */
package app.digits;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;

public class CountDigitDisplay extends TextDisplay {

	public GameImage[] glyphs;
	public String text;

	public CountDigitDisplay(String text, int posX, int posY, int anchor) {
		char[] allowedCharsets = "0123456789".toCharArray();
		glyphs = new GameImage[allowedCharsets.length];
		for (int i = 0; i < glyphs.length; i++) {
			glyphs[i] = loadImage(
					TextUtil.newBuilderFrom("number_n_").append(allowedCharsets[i]).append(".png").toString(), 8);
		}
		// This runs after loading because measuring reads the glyphs.
		setTextAt(text, posX, posY, anchor);
	}

	@Override
	public void setText(String text) {
		// Keeps the current position and anchor and measures again.
		setTextAt(text, posX, posY, anchor);
	}

	@Override
	public void paint(BitmapGraphics graphics) {
		if (text == null || text.equals(""))
			return;
		int x = 0;
		for (int i = 0, s = text.length(); i < s; i++) {
			// Any character other than '0' to '9' gives index -1, and this access throws.
			GameImage glyph = glyphs["0123456789".indexOf(text.charAt(i))];
			graphics.drawImageAnchored(glyph, getLeft() + x, getMiddleY(), 6);
			x += glyph.width;
		}
	}

	@Override
	public void setTextAt(String text, int posX, int posY, int anchor) {
		this.text = text;
		int newWidth = 0;
		for (int i = 0, s = text.length(); i < s; i++) {
			// Example: "305" with glyphs 9, 9 and 8 pixels wide measures 26.
			newWidth += glyphs["0123456789".indexOf(text.charAt(i))].width;
		}
		int font_height = glyphs[0].height;
		this.posX = posX;
		this.posY = posY;
		this.width3 = newWidth;
		this.height3 = font_height;
		this.anchor = anchor;
	}
}
