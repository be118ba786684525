/*
 * Draws a string of digits, '/' and ':' as a row of bitmap glyphs, loaded once into an array that
 * follows the order of "0123456789/:". setTextAt stores the text and measures its box, and paint
 * repeats the same lookup, so both stop at the same unsupported character.
 */
package app.digits;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;

public class ColonDigitDisplay extends TextDisplay {

	public GameImage[] glyphs;
	public String text;

	/**
	 * Starts with empty text at the origin, anchor 20.
	 */
	public ColonDigitDisplay() {
		this("", 0, 0, 20);
	}

	public ColonDigitDisplay(String text, int posX, int posY, int anchor) {
		char[] allowedCharsets = "0123456789/:".toCharArray();
		glyphs = new GameImage[allowedCharsets.length];
		for (int i = 0; i < glyphs.length; i++) {
			// '/' and ':' are stored under substitute file names
			if (allowedCharsets[i] == '/') {
				glyphs[i] = loadImage("number_h_`.png", 8);
			} else if (allowedCharsets[i] == ':') {
				glyphs[i] = loadImage("number_c_..png", 8);
			} else {
				glyphs[i] = loadImage(
						TextUtil.newBuilderFrom("number_h_").append(allowedCharsets[i]).append(".png").toString(), 8);
			}
		}
		// This comes last because measuring reads the glyph array.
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
			int glyphIndex = "0123456789/:".indexOf(text.charAt(i));
			if (glyphIndex < 0) {
				// Drawing stops at the first character outside the set, which is where setTextAt
				// stopped measuring.
				return;
			}
			if (glyphIndex > glyphs.length - 1) {
				return;
			}
			GameImage glyph = glyphs[glyphIndex];
			graphics.drawImageAnchored(glyph, getLeft() + x, getMiddleY(), 6);
			// Each step is two pixels shorter than the glyph, so neighbouring glyphs overlap by
			// two columns.
			x += glyph.width - 2;
		}
	}

	@Override
	public void setTextAt(String text, int posX, int posY, int anchor) {
		this.text = text;
		int newWidth = 0;
		// Example: with 10-pixel glyphs, "12:30" measures 5 × 8 = 40. Text must not be null,
		// because its length is read.
		for (int i = 0, s = text.length(); i < s; i++) {
			int glyphIndex = "0123456789/:".indexOf(text.charAt(i));
			if (glyphIndex < 0) {
				break;
			}
			if (glyphIndex > glyphs.length - 1) {
				break;
			}
			newWidth += glyphs[glyphIndex].width - 2;
		}
		// The '0' glyph sets the height, so empty text gets that height and zero width.
		int font_height = glyphs[0].height;
		this.posX = posX;
		this.posY = posY;
		this.width3 = newWidth;
		this.height3 = font_height;
		this.anchor = anchor;
	}
}
