/*
 * Level row using a HexDigitDisplay value, except that the value "∞" replaces the digits with an
 * infinity image drawn right of the icon. onLoaded drops that image, after which paint falls back
 * to the digit view.
 */
package ui.level;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.digits.HexDigitDisplay;
import app.digits.TextDisplay;

public class Level1Item extends LevelItem {
  public GameImage infinityIcon;
  
  public Level1Item() {
    super();
  }

  public void setValue(String value) {
    if (value.equals("∞")) {
      infinityIcon = loadImage("number_infinite.png", 8);
      // Width is the icon, the infinity image and the 8-pixel gap; the digit view keeps its
      // previous text.
      width3 = icon.width + infinityIcon.width + 8;
    }
    else {
      super.setValue(value);
    }
  }

  public GameImage createIcon() {
    return loadImage("lv1.png", 8);
  }

  public TextDisplay createValueView() {
    return new HexDigitDisplay();
  }

  public void paint(BitmapGraphics g) {
    g.drawImageAnchored(icon, getLeft(), getBottom(), 36);
    if (infinityIcon != null) {
      // Raised by half the icon height, e.g. 20 pixels for a 40-pixel icon.
      g.drawImageAnchored(infinityIcon, getRight(), getBottom() - (icon.height >> 1),
        10);
    }
    else {
      valueView.position(getRight(), getBottom() - 2, 40);
      valueView.paint(g);
    }
  }

  public void onLoaded() {
    if (infinityIcon != null) {
      infinityIcon = null;
    }
  }

  public int getGap() {
    return 8;
  }
}
