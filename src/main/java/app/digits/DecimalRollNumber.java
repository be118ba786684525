/*
 * Shows a number made of digits and a decimal point using the "number_r_" glyph set, drawn from
 * getBottom(). The constructor places the given text at the origin; setText keeps position and
 * anchor and only changes the text and its measured size.
 */
package app.digits;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;

public class DecimalRollNumber extends TextDisplay {
  public GameImage[] glyphs;
  public String text;

  public DecimalRollNumber(String text) {
    char[] arguments=new char[]{'0','1','2','3','4','5','6','7','8','9','.'};
    this.glyphs=new GameImage[arguments.length];
    for (int i=0; i<this.glyphs.length; i++) {
      this.glyphs[i]=this.loadImage(TextUtil.newBuilderFrom("number_r_").append(arguments[i]).append(".png").toString(), 8);
    }
    this.setTextAt(text, 0, 0, 20);
  }

  @Override
  public void setText(String text) {
    this.setTextAt(text, super.posX, super.posY, super.anchor);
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
      // Each glyph starts where the previous one ended: lastx grows by each drawn width, so glyph
      // n sits at the left edge plus the widths of glyphs 0 to n-1.
      graphics.drawImageAnchored(this.glyphs[index], super.getLeft()+lastx, super.getBottom(), 36);
      lastx+=glyphs[index].width;
    }
  }

  @Override
  public void setTextAt(String text, int x, int y, int anchor) {

    this.text=text;
    int total_width=0;
    int length=text.length();
    for (int i=0; i<length; i++) {
      total_width+=glyphs["0123456789.".indexOf(text.charAt(i))].width;
    }
    int total_height=glyphs[0].height;
    super.posX=x;
    super.posY=y;
    super.width3=total_width;
    super.height3=total_height;
    super.anchor=anchor;
  }
}
