package app.digits;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;

/**
 * Digits only: a space, sign or point throws when measured or drawn.
 */
public class PlainNumber extends TextDisplay {
	
	public GameImage[] glyphs;
	public String text;
	
	public PlainNumber(String str) {
		this(str, 0, 0, 20);
	}
	
	public PlainNumber(String str, int x, int y, int anchor) {
		char[] arguments=new char[]{'0','1','2','3','4','5','6','7','8','9'};
		this.glyphs=new GameImage[arguments.length];
		for (int i=0; i<this.glyphs.length; i++) {
			this.glyphs[i]=loadImage(TextUtil.newBuilderFrom("number_t_").append(arguments[i]).append(".png").toString(), 8);
		}
		this.setTextAt(str, x, y, anchor);
	}
	
	@Override
	public void setText(String str) {
		this.setTextAt(str, this.posX, this.posY, this.anchor);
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
	public void setTextAt(String str, int x, int y, int anchor) {
		this.text=str;
		int total_width=0;
		int length=str.length();
		for (int i=0; i<length; i++) {
			total_width+=this.glyphs["0123456789".indexOf(str.charAt(i))].width;
		}
		// Example: "307" with widths 7, 7 and 6 gives width 20; height comes from '0' alone.
		int total_height=this.glyphs[0].height;
		this.posX=x;
		this.posY=y;
		this.width3=total_width;
		this.height3=total_height;
		this.anchor=anchor;
	}
}
