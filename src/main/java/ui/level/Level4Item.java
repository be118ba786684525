/*
 * Level row pairing the lv4.png icon with a NarrowDigitDisplay that starts empty at 0,0, the value
 * drawn one pixel up.
 */
package ui.level;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.digits.NarrowDigitDisplay;
import app.digits.TextDisplay;

public class Level4Item extends LevelItem {
  public GameImage createIcon() {
    return loadImage("lv4.png", 8);
  }

  public TextDisplay createValueView() {
    return new NarrowDigitDisplay("", 0, 0, 20);
  }

  public void paint(BitmapGraphics g) {
      g.drawImageAnchored(icon, getLeft(), getBottom(), 36);
      valueView.position(getRight(), getBottom() - 1, 40);
      valueView.paint(g);
  }

  /**
   * Feeds LevelItem's width sum of icon, gap and value width.
   */
  public int getGap() {
    return 8;
  }
}
