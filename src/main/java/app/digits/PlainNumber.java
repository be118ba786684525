/*
 * Draws a string of decimal digits as bitmap glyphs from the "number_t_" set. The second
 * constructor loads the ten digit images, then places the text at the given position and anchor;
 * paint draws it left to right.
 */
package app.digits;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;

public class PlainNumber extends TextDisplay {
	
	public GameImage[] glyphs;
	public String text;
	
	public PlainNumber(String text) {
		this(text, 0, 0, 20);
	}
	
	public PlainNumber(String text, int x, int y, int anchor) {
		char[] digits=new char[]{'0','1','2','3','4','5','6','7','8','9'};
		this.glyphs=new GameImage[digits.length];
		for (int i=0; i<this.glyphs.length; i++) {
			this.glyphs[i]=loadImage(TextUtil.newBuilderFrom("number_t_").append(digits[i]).append(".png").toString(), 8);
		}
		this.setTextAt(text, x, y, anchor);
	}
	
	@Override
	public void setText(String text) {
		// Only the text changes; position and anchor stay as last set, while width3 and height3
		// are recomputed for the new text.
		this.setTextAt(text, this.posX, this.posY, this.anchor);
	}
	
	@Override
	public void paint(BitmapGraphics graphics) {
		if (this.text==null || this.text.equals("")) {
			return;
		}
		int lastx=0;
		int length=this.text.length();
		for (int i=0; i<length; i++) {
			int index="0123456789".indexOf(this.text.charAt(i));
			graphics.drawImageAnchored(this.glyphs[index], this.getLeft()+lastx, this.getMiddleY(), 6);
			lastx+=this.glyphs[index].width;
		}
	}
	
	@Override
	public void setTextAt(String text, int x, int y, int anchor) {
		this.text=text;
		int totalWidth=0;
		int length=text.length();
		for (int i=0; i<length; i++) {
			totalWidth+=this.glyphs["0123456789".indexOf(text.charAt(i))].width;
		}
		// With empty text the width is 0 but the height is still that of the '0' glyph.
		int totalHeight=this.glyphs[0].height;
		this.posX=x;
		this.posY=y;
		this.width3=totalWidth;
		this.height3=totalHeight;
		this.anchor=anchor;
	}
}
