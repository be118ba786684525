/*
 * Draws a digit string with the "number_a_" glyphs, packed edge to edge. The constructor places
 * the given text at the origin, setText re-measures in place, and paint walks the string from the
 * box's left edge.
 */
package app.digits;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;

public class DigitDisplay extends TextDisplay {

	public GameImage[] glyphs;
	public String text;

	public DigitDisplay(String text) {
		char[] allowedCharsets = "0123456789".toCharArray();
		glyphs = new GameImage[allowedCharsets.length];
		for (int i = 0; i < glyphs.length; i++) {
			glyphs[i] = loadImage(
					TextUtil.newBuilderFrom("number_a_").append(allowedCharsets[i]).append(".png").toString(), 8);
		}
		// This runs after loading because the width comes from the glyphs; text must not be null.
		setTextAt(text, 0, 0, 20);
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
			// The digit's value is its index; a non-digit gives -1 and the access throws.
			int c = "0123456789".indexOf(text.charAt(i));
			GameImage glyph = glyphs[c];
			graphics.drawImageAnchored(glyph, getLeft() + x, getMiddleY(), 6);
			x += glyph.width;
		}
	}

	@Override
	public void setTextAt(String text, int posX, int posY, int anchor) {
		this.text = text;
		int newWidth = 0;
		for (int i = 0, s = text.length(); i < s; i++) {
			// Example: "10" with glyphs 7 and 9 pixels wide gives width 16.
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
