/*
 * Draws digits and '/' with the "number_e_" glyphs, edge to edge. It starts empty, and callers
 * give it text through setText or setTextAt, which store the string and size the box that paint
 * fills.
 */
package app.digits;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;

public class SlashDigitDisplayDefault extends TextDisplay {

	public GameImage[] glyphs;
	public String text;

	public SlashDigitDisplayDefault() {
		char[] allowedCharsets = "0123456789/".toCharArray();
		glyphs = new GameImage[allowedCharsets.length];
		for (int i = 0; i < glyphs.length; i++) {
			// '/' is stored under a substitute file name
			if (allowedCharsets[i] == '/') {
				glyphs[i] = loadImage("number_e_`.png", 8);
			} else {
				glyphs[i] = loadImage(
						TextUtil.newBuilderFrom("number_e_").append(allowedCharsets[i]).append(".png").toString(), 8);
			}
		}
		// Starting empty at the origin, anchor 20, gives zero width and the height of '0'.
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
			// Example: "12/20" with 8-pixel digits and a 5-pixel slash measures 37.
			newWidth += glyphs["0123456789/".indexOf(text.charAt(i))].width;
		}
		int font_height = glyphs[0].height;
		this.posX = posX;
		this.posY = posY;
		this.width3 = newWidth;
		this.height3 = font_height;
		this.anchor = anchor;
	}
}
