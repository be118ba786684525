/*
 * Draws a decimal number such as "3.5" as a row of bitmap glyphs for the digits and the point,
 * placed from getBottom(). setTextAt measures the text and stores position, size and anchor;
 * setText keeps the stored position and anchor; paint draws the stored text glyph by glyph.
 */
package app.digits;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;

public class DecimalNumber extends TextDisplay {
  public GameImage[] glyphs;
  public String text;

  public DecimalNumber() {
    this("", 0, 0, 20);
  }

  public DecimalNumber(String text) {
    this(text, 0, 0, 20);
  }

  public DecimalNumber(String text, int x, int y, int anchor) {
    char[] arguments=new char[]{'0','1','2','3','4','5','6','7','8','9','.'};
    this.glyphs=new GameImage[arguments.length];
    for (int i=0; i<this.glyphs.length; i++) {
      // A character's glyph sits at the same index in the array as in the lookup string
      // "0123456789.", so the point is glyphs[10].
      this.glyphs[i]=this.loadImage(TextUtil.newBuilderFrom("number_p_").append(arguments[i]).append(".png").toString(), 8);
    }
    this.setTextAt(text, x, y, anchor);
  }

  @Override
  public void setText(String text) {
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
      int index="0123456789.".indexOf(this.text.charAt(i));
      graphics.drawImageAnchored(this.glyphs[index], super.getLeft()+lastx, super.getBottom(), 36);
      lastx+=glyphs[index].width;
    }
  }

  @Override
  public void setTextAt(String text, int x, int y, int anchor) {

    this.text = text;
    int total_width=0;
	int length=text.length();
	
    for (int i=0; i<length; i++) {
      total_width+=glyphs["0123456789.".indexOf(text.charAt(i))].width;
    }
    // Height is the height of the '0' glyph, whatever characters the text holds.
    int total_height=glyphs[0].height;
    this.posX=x;
    this.posY=y;
    this.width3=total_width;
    this.height3=total_height;
    this.anchor=anchor;
  }
}
