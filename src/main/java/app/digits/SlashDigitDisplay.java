/*
 * Draws digits and '/' with the "number_d_" glyphs, edge to edge. The constructor places the text
 * at the origin, setText re-measures in place, and paint lays out the glyphs from the box's left
 * edge.
 */
package app.digits;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;

public class SlashDigitDisplay extends TextDisplay {

	public GameImage[] glyphs;
	public String text;

	public SlashDigitDisplay(String text) {
		char[] allowedCharsets = "0123456789/".toCharArray();
		glyphs = new GameImage[allowedCharsets.length];
		for (int i = 0; i < glyphs.length; i++) {
			// '/' is stored under a substitute file name
			if (allowedCharsets[i] == '/') {
				glyphs[i] = loadImage("number_d_`.png", 8);
			} else {
				glyphs[i] = loadImage(
						TextUtil.newBuilderFrom("number_d_").append(allowedCharsets[i]).append(".png").toString(), 8);
			}
		}
		// This runs after loading because measuring reads the glyphs; text must not be null.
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
			// '/' is index 10; any other unsupported character gives -1 and throws.
			GameImage glyph = glyphs["0123456789/".indexOf(text.charAt(i))];
			graphics.drawImageAnchored(glyph, getLeft() + x, getMiddleY(), 6);
			x += glyph.width;
		}
	}

	@Override
	public void setTextAt(String text, int posX, int posY, int anchor) {
		this.text = text;
		int newWidth = 0;
		for (int i = 0, s = text.length(); i < s; i++) {
			// Example: "3/5" with glyphs 9, 6 and 9 pixels wide measures 24.
			newWidth += glyphs["0123456789/".indexOf(text.charAt(i))].width;
		}
		// The '0' glyph supplies the height for all text.
		int font_height = glyphs[0].height;
		this.posX = posX;
		this.posY = posY;
		this.width3 = newWidth;
		this.height3 = font_height;
		this.anchor = anchor;
	}
}
