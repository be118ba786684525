/*
 * Draws a digit string with the "number_g_" glyphs, indexed by digit value, with no gap or
 * overlap. The constructor leaves it empty, and callers supply text through setText or setTextAt,
 * which also size the box that paint draws into.
 */
package app.digits;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;

public class DefaultDigitDisplay extends TextDisplay {

	public GameImage[] glyphs;
	public String text;

	public DefaultDigitDisplay() {
		char[] allowedCharsets = "0123456789".toCharArray();
		glyphs = new GameImage[allowedCharsets.length];
		for (int i = 0; i < glyphs.length; i++) {
			glyphs[i] = loadImage(
					TextUtil.newBuilderFrom("number_g_").append(allowedCharsets[i]).append(".png").toString(), 8);
		}
		// Empty text at the origin, anchor 20, gives zero width and the height of '0'.
		setTextAt("", 0, 0, 20);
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
			// Only '0' to '9' are accepted; any other character gives index -1 and throws.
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
			// Example: "42" with glyphs 11 and 10 pixels wide gives width 21.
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
