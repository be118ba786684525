/*
 * Draws digits and 'x' with the "number_m_" glyphs, edge to edge. The constructors place the text
 * and measure it, setText re-measures at the current position and anchor, and paint lays the
 * glyphs left to right.
 */
package app.digits;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;

public class XDigitDisplay extends TextDisplay {

	public GameImage[] glyphs;
	public String text;

	public XDigitDisplay(String text) {
		// Places the text at the origin with anchor 20.
		this(text, 0, 0, 20);
	}

	public XDigitDisplay(String text, int posX, int posY, int anchor) {
		char[] allowedCharsets = "0123456789x".toCharArray();
		glyphs = new GameImage[allowedCharsets.length];
		for (int i = 0; i < glyphs.length; i++) {
			glyphs[i] = loadImage(
					TextUtil.newBuilderFrom("number_m_").append(allowedCharsets[i]).append(".png").toString(), 8);
		}
		// This runs after loading because measuring reads the glyphs; text must not be null.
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
			// 'x' is index 10; any other unsupported character gives -1 and throws.
			GameImage glyph = glyphs["0123456789x".indexOf(text.charAt(i))];
			graphics.drawImageAnchored(glyph, getLeft() + x, getMiddleY(), 6);
			x += glyph.width;
		}
	}

	@Override
	public void setTextAt(String text, int posX, int posY, int anchor) {
		this.text = text;
		int newWidth = 0;
		for (int i = 0, s = text.length(); i < s; i++) {
			// Example: "2x" with glyphs 10 and 8 pixels wide measures 18.
			newWidth += glyphs["0123456789x".indexOf(text.charAt(i))].width;
		}
		// The '0' glyph sets the height.
		int font_height = glyphs[0].height;
		this.posX = posX;
		this.posY = posY;
		this.width3 = newWidth;
		this.height3 = font_height;
		this.anchor = anchor;
	}
}
