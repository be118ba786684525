/*
 * Draws a possibly negative number, digits and minus sign, as bitmap glyphs, where a space leaves
 * a gap instead of drawing anything. setTextAt and paint both count a space as the width of the
 * '0' glyph, so the measured width matches the drawn span.
 */
package app.digits;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;

public class SignedNumber extends TextDisplay {
  public GameImage[] glyphs;
  public String text;

  public SignedNumber(String text) {
    // The minus sign is the last glyph, index 10, matching its place in "0123456789-".
    char[] arguments=new char[]{'0','1','2','3','4','5','6','7','8','9','-'};
    this.glyphs=new GameImage[arguments.length];
    for (int i=0; i<this.glyphs.length; i++) {
      this.glyphs[i]=this.loadImage(TextUtil.newBuilderFrom("number_q_").append(arguments[i]).append(".png").toString(), 8);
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
      int index;
      // a space advances by the width of the first glyph
      if (this.text.charAt(i)==' ') {
        lastx+=this.glyphs[0].width;
        continue;
      }
      index="0123456789-".indexOf(this.text.charAt(i));
      graphics.drawImageAnchored(this.glyphs[index], super.getLeft()+lastx, super.getMiddleY(), 6);
      lastx+=this.glyphs[index].width;
    }
  }

  @Override
  public void setTextAt(String text, int x, int y, int anchor) {

    this.text=text;
    int total_width=0;
    int length=text.length();
    for (int i=0; i<length; i++) {
      // Example: with '0' 8 pixels wide, '-' 5 wide and '1' 6 wide, " -1" measures 8 + 5 + 6 = 19.
      total_width+=(text.charAt(i)==' ') ? this.glyphs[0].width : this.glyphs["0123456789-".indexOf(text.charAt(i))].width;
    }
    int total_height=glyphs[0].height;
    super.posX=x;
    super.posY=y;
    super.width3=total_width;
    super.height3=total_height;
    super.anchor=anchor;
  }
}
