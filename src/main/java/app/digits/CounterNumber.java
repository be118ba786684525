/*
 * Draws a string made only of digits as a row of bitmap glyphs, one loaded image per digit.
 * setTextAt stores the text and its pixel size, and paint later draws that same stored text left
 * to right.
 */
package app.digits;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;

public class CounterNumber extends TextDisplay {
  public GameImage[] glyphs;
  public String text;

  public CounterNumber() {
    char[] arguments=new char[]{'0','1','2','3','4','5','6','7','8','9'};
    this.glyphs=new GameImage[arguments.length];
    for (int i=0; i<this.glyphs.length; i++) {
      // glyphs[i] is the image for digit i, loaded from "num_" plus the digit plus ".png".
      this.glyphs[i]=this.loadImage(TextUtil.newBuilderFrom("num_").append(arguments[i]).append(".png").toString(), 21);
    }
    // setTextAt reads glyph widths and heights, so it must run after the loading loop.
    this.setTextAt("", 0, 0, 20);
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
      int index="0123456789".indexOf(this.text.charAt(i));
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
      // Width is the sum of the glyph widths; a character other than 0 to 9 makes indexOf return
      // -1 and the array access throw.
      total_width+=this.glyphs["0123456789".indexOf(text.charAt(i))].width;
    }
    int total_height=glyphs[0].height;
    super.posX=x;
    super.posY=y;
    super.width3=total_width;
    super.height3=total_height;
    super.anchor=anchor;
  }
}
