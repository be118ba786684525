/*
 * Draws a digit string with the "number_b_" glyphs in equal cells of spacing pixels each, whatever
 * each glyph's own width. setTextAt sizes the box from the character count alone, and paint
 * centres each glyph in its cell.
 */
package app.digits;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;

public class SpacedDigitDisplay extends TextDisplay {

	public GameImage[] glyphs;
	public String text;
	/**
	 * This is the cell width in pixels. The box width is computed only in setTextAt, so after
	 * changing spacing the text must be set again for the box to follow.
	 */
	public byte spacing = 64;

	public SpacedDigitDisplay(String text, int posX, int posY, int anchor) {
		char[] allowedCharsets = "0123456789".toCharArray();
		glyphs = new GameImage[allowedCharsets.length];
		for (int i = 0; i < glyphs.length; i++) {
			glyphs[i] = loadImage(
					TextUtil.newBuilderFrom("number_b_").append(allowedCharsets[i]).append(".png").toString(), 8);
		}
		// Measuring reads the height of '0', so this runs after loading.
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
			// each glyph is centred in a fixed-width cell
			graphics.drawImageAnchored(glyph, getLeft() + (spacing >> 1) + x, getMiddleY(), 3);
			x += spacing;
		}
	}

	@Override
	public void setTextAt(String text, int posX, int posY, int anchor) {
		this.text = text;
		int newWidth = 0;
		for (int i = 0, s = text.length(); i < s; i++) {
			// Example: "123" at spacing 64 measures 192; characters are not looked up, so none is
			// rejected here.
			newWidth += spacing;
		}
		int font_height = glyphs[0].height;
		this.posX = posX;
		this.posY = posY;
		this.width3 = newWidth;
		this.height3 = font_height;
		this.anchor = anchor;
	}

}
