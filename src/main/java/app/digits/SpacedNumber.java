/*
 * Draws digits as bitmap glyphs from the "number_v_" set, with spaces as fixed gaps. Both
 * setTextAt and paint count a space as 9 pixels, so the stored width equals the drawn span; any
 * other non-digit character is not supported and throws on lookup.
 */
package app.digits;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;

public class SpacedNumber extends TextDisplay {
  public GameImage[] glyphs;
  public String text;

  public SpacedNumber(String text) {
    char[] arguments=new char[]{'0','1','2','3','4','5','6','7','8','9'};
    this.glyphs=new GameImage[arguments.length];
    // glyphs[i] holds digit i, matching the lookup string "0123456789" used in paint and
    // setTextAt.
    for (int i=0; i<this.glyphs.length; i++) {
      if (arguments[i]=='/') {
        this.glyphs[i]=this.loadImage("number_v_`.png", 8);
      } else if (arguments[i]==':') {
        this.glyphs[i]=this.loadImage("number_v_..png", 8);
      } else if (arguments[i]!=' ') {
        this.glyphs[i]=this.loadImage(TextUtil.newBuilderFrom("number_v_").append(arguments[i]).append(".png").toString(), 8);
      }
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
      // a space advances a fixed 9 pixels
      if (this.text.charAt(i)==' ') {
        lastx+=9;
        continue;
      }
      index="0123456789".indexOf(this.text.charAt(i));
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
      if (text.charAt(i)==' ') {
        // Example: "1 000" with digits 7 pixels wide measures 7 + 9 + 3 × 7 = 37.
        total_width+=9;
      } else {
        total_width+=this.glyphs["0123456789".indexOf(text.charAt(i))].width;
      }
    }
    // The height comes from the '0' glyph, so text of only spaces still has a height; text must
    // not be null, since length() is called on it above.
    int total_height=glyphs[0].height;
    super.posX=x;
    super.posY=y;
    super.width3=total_width;
    super.height3=total_height;
    super.anchor=anchor;
  }
}
