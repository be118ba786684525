/*
 * Draws strings over "0123456789%:/-~" with the "number_c_" glyphs, where '/' and ':' load from
 * their own files. A space draws nothing and advances 12 pixels. The constructors chain down to
 * the four-argument one, and setTextAt and paint share the same per-character advance.
 */
package app.digits;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;

public class SymbolDisplay extends TextDisplay {

	public GameImage[] glyphs;
	public String text;

	/**
	 * Empty text at the origin with anchor 20.
	 */
	public SymbolDisplay() {
		this("");
	}

	public SymbolDisplay(String text) {
		this(text, 0, 0, 20);
	}

	public SymbolDisplay(String text, int posX, int posY, int anchor) {
		char[] allowedCharsets = "0123456789%:/-~".toCharArray();
		glyphs = new GameImage[allowedCharsets.length];
		for (int i = 0; i < glyphs.length; i++) {
			// '/' and ':' are stored under substitute file names
			if (allowedCharsets[i] == '/') {
				glyphs[i] = loadImage("number_c_`.png", 8);
			} else if (allowedCharsets[i] == ':') {
				glyphs[i] = loadImage("number_c_..png", 8);
			} else if (allowedCharsets[i] == ' ') {
				// a space has no glyph
			} else {
				glyphs[i] = loadImage(
						TextUtil.newBuilderFrom("number_c_").append(allowedCharsets[i]).append(".png").toString(), 8);
			}
		}
		// This runs after the loop because measuring reads glyphs[0].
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
			if (text.charAt(i) == ' ') {
				// The fixed 12-pixel gap here must match the one setTextAt adds.
				x += 12;
			} else {
				// '~' is the last entry, index 14; any other unsupported character gives -1 and
				// throws.
				GameImage glyph = glyphs["0123456789%:/-~".indexOf(text.charAt(i))];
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
				// Example: "50 %" with 10-pixel digits and a 12-pixel '%' measures 10 + 10 + 12 +
				// 12 = 44.
				newWidth += 12;
			} else {
				newWidth += glyphs["0123456789%:/-~".indexOf(text.charAt(i))].width;
			}
		}
		// The '0' glyph gives the height, even for empty text.
		int font_height = glyphs[0].height;
		this.posX = posX;
		this.posY = posY;
		this.width3 = newWidth;
		this.height3 = font_height;
		this.anchor = anchor;
	}
}
