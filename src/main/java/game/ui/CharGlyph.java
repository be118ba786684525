/*
 * A selectable single character, sized to the character's measured width and the font height, and
 * drawn one pixel down and to the right while pressed.
 */
package game.ui;

import app.graphics.BitmapGraphics;
import javax.microedition.lcdui.Font;
import ui.pager.SelectableItem;

public class CharGlyph extends SelectableItem {

	public char character;

	public CharGlyph(char character, Font font) {
		this.character = character;
		// Keeps the inherited position and anchor and sets only the size; measureText returns a
		// fractional width, and the cast to int truncates it.
		this.setBounds(this.posX, this.posY, (int) font.paint.measureText(String.valueOf(character)), font.height, this.anchor);
	}

	@Override
	public void paint(BitmapGraphics g) {
		if(this.pressed) {
			g.drawChar(this.character, this.getLeft() + 1, this.getTop() + 1, 20);
		} else {
			g.drawChar(this.character, this.getLeft(), this.getTop(), 20);
		}

	}
}
