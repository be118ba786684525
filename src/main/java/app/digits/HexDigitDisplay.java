/*
 * Draws strings over "0123456789/-abcde" with the "number_f_" glyphs. A space draws nothing and
 * advances a fixed 12 pixels. setTextAt and paint use the same advance for each character, so the
 * measured width equals the drawn span.
 */
package app.digits;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;

public class HexDigitDisplay extends TextDisplay {

	public GameImage[] glyphs;
	public String text;

	/**
	 * Chains down to the four-argument constructor with empty text at the origin, anchor 20.
	 */
	public HexDigitDisplay() {
		this("");
	}

	public HexDigitDisplay(String text) {
		this(text, 0, 0, 20);
	}

	public HexDigitDisplay(String text, int posX, int posY, int anchor) {
		char[] allowedCharsets = "0123456789/-abcde".toCharArray();
		glyphs = new GameImage[allowedCharsets.length];
		for (int i = 0; i < glyphs.length; i++) {
			// '/' is stored under a substitute file name
			if (allowedCharsets[i] == '/') {
				glyphs[i] = loadImage("number_f_`.png", 8);
			} else {
				glyphs[i] = loadImage(
						TextUtil.newBuilderFrom("number_f_").append(allowedCharsets[i]).append(".png").toString(), 8);
			}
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
			// A space is tested before the lookup because it has no slot in the glyph array.
			if (text.charAt(i) == ' ') {
				x += 12;
			} else {
				// Characters outside the set and not a space give -1 and throw.
				GameImage glyph = glyphs["0123456789/-abcde".indexOf(text.charAt(i))];
				graphics.drawImageAnchored(glyph, getLeft() + x, getMiddleY(), 6);
				x += glyph.width;
			}
		}
	}

	@Override
	public void setTextAt(String text, int posX, int posY, int anchor) {
		this.text = text;
		int newWidth = 0;
		for (int i = 0, s = text.length(); i < s; i++) {
			if (text.charAt(i) == ' ') {
				// Example: "1 a" with glyphs 8 and 10 pixels wide measures 8 + 12 + 10 = 30.
				newWidth += 12;
			} else {
				newWidth += glyphs["0123456789/-abcde".indexOf(text.charAt(i))].width;
			}
		}
		int font_height = glyphs[0].height;
		this.posX = posX;
		this.posY = posY;
		this.width3 = newWidth;
		this.height3 = font_height;
		this.anchor = anchor;
	}
}
