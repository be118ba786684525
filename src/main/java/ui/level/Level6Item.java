/*
 * Level row pairing the lv6.png icon with a CountDigitDisplay that starts empty, its value level
 * with the bottom edge.
 */
package ui.level;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.digits.CountDigitDisplay;
import app.digits.TextDisplay;

public class Level6Item extends LevelItem {
  public GameImage createIcon() {
    return loadImage("lv6.png", 8);
  }

  public TextDisplay createValueView() {
    return new CountDigitDisplay("", 0, 0, 20);
  }

  public void paint(BitmapGraphics g) {
      g.drawImageAnchored(icon, getLeft(), getBottom(), 36);
      valueView.position(getRight(), getBottom(), 40);
      valueView.paint(g);
  }

  /**
   * Narrower 2-pixel gap in LevelItem's sum of icon, gap and value width.
   */
  public int getGap() {
    return 2;
  }
}
