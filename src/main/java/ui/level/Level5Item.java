/*
 * Level row pairing the lv5.png icon with an XDigitDisplay that starts empty at 0,0, the value
 * drawn one pixel up.
 */
package ui.level;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.digits.TextDisplay;
import app.digits.XDigitDisplay;

public class Level5Item extends LevelItem {
  public GameImage createIcon() {
    return loadImage("lv5.png", 8);
  }

  public TextDisplay createValueView() {
    return new XDigitDisplay("", 0, 0, 20);
  }

  public void paint(BitmapGraphics g) {
      g.drawImageAnchored(icon, getLeft(), getBottom(), 36);
      valueView.position(getRight(), getBottom() - 1, 40);
      valueView.paint(g);
  }

  /**
   * Narrower 2-pixel gap in LevelItem's sum of icon, gap and value width.
   */
  public int getGap() {
    return 2;
  }
}
