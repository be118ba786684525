/*
 * Base for level rows that pair an icon with a text value view, with subclasses choosing both and
 * the gap between them. The constructor calls createIcon, createValueView and getGap before
 * subclass field initialisers run, so overrides must not rely on them.
 */
package ui.level;

import app.graphics.GameImage;
import app.digits.TextDisplay;
import ui.frame.Widget;

public abstract class LevelItem extends Widget {
  public GameImage icon;
  public TextDisplay valueView;

  public LevelItem() {
    this(0, 0, 20);
  }

  public LevelItem(int x, int y, int anchor) {
    icon = createIcon();
    valueView = createValueView();

    // For example, a 40-pixel icon, gap 8 and a 30-pixel value give width 78; height comes from
    // the value view alone.
    int width = icon.width + getGap() + valueView.width3;
    int height = valueView.height3;
    this.posX = x;
    this.posY = y;
    this.width3 = width;
    this.height3 = height;
    this.anchor = anchor;
  }

  public abstract GameImage createIcon();

  public abstract TextDisplay createValueView();

  public void setValue(String value) {
    valueView.setText(value);

    // widen the item to fit the new value
    int width = icon.width + getGap() + valueView.width3;
    width3 = width;
  }

  @Override
  public void onLoaded() {
    valueView.onLoaded();
  }

  public abstract int getGap();

}
