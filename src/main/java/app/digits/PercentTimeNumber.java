/*
 * Draws short strings of digits, percent sign, colon, slash and minus as bitmap glyphs. The
 * constructor loads one image per character and sets the initial text at the origin; setTextAt
 * measures the text into the inherited size fields, and paint draws the same characters left to
 * right from getLeft().
 */
package app.digits;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;

public class PercentTimeNumber extends TextDisplay {
  public GameImage[] glyphs;
  public String text;

  public PercentTimeNumber(String text) {
    char[] arguments=new char[]{'0','1','2','3','4','5','6','7','8','9','%',':','/','-'};
    this.glyphs=new GameImage[arguments.length];
    for (int i=0; i<this.glyphs.length; i++) {
      // The slash and colon glyphs come from files named with other characters in place of '/' and
      // ':'; every other character appears in its file name as is.
      if (arguments[i]=='/') {
        this.glyphs[i]=this.loadImage("number_s_`.png", 8);
      } else if (arguments[i]==':') {
        this.glyphs[i]=this.loadImage("number_s_..png", 8);
      } else {
        this.glyphs[i]=this.loadImage(TextUtil.newBuilderFrom("number_s_").append(arguments[i]).append(".png").toString(), 8);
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
      // The lookup string must list characters in the same order as the constructor's array, since
      // the index found here selects the glyph.
      int index="0123456789%:/-".indexOf(this.text.charAt(i));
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
      total_width+=this.glyphs["0123456789%:/-".indexOf(text.charAt(i))].width;
    }
    int total_height=glyphs[0].height;
    super.posX=x;
    super.posY=y;
    super.width3=total_width;
    super.height3=total_height;
    super.anchor=anchor;
  }
}
