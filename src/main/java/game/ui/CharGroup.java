/*
 * Joins several character glyphs into one selectable item. Its label is their characters in order,
 * a hit test passes if any glyph contains the point, and a press is passed on to every glyph.
 */
package game.ui;

import app.graphics.BitmapGraphics;
import HD.connect.EventConnect;
import java.util.Vector;
import ui.pager.SelectableItem;

public class CharGroup extends SelectableItem {

	public EventConnect connect;
	public String label = "";
	public Vector<CharGlyph> glyphs = new Vector();

	/**
	 * Glyphs are taken in vector order, so the label reads in that order. An empty vector gives an
	 * empty label and a group that contains no point.
	 */
	public CharGroup(Vector<CharGlyph> chars) {
		for(int index = 0; index < chars.size(); ++index) {
			CharGlyph glyph = chars.elementAt(index);
			this.glyphs.add(glyph);
			this.label = this.label + glyph.character;
		}

	}

	@Override
	public boolean contains(int x, int y) {
		for(int index = 0; index < this.glyphs.size(); ++index) {
			if(this.glyphs.elementAt(index).contains(x, y)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void paint(BitmapGraphics g) {
	}

	@Override
	public void push(boolean pressed) {
		this.pressed = pressed;

		for(int index = 0; index < this.glyphs.size(); ++index) {
			this.glyphs.elementAt(index).pressed = pressed;
		}

	}
}
