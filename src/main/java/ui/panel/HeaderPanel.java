/*
 * Screen-centred curtain with a 960 by 74 ShapeWidget bar drawn 24 pixels below the panel's top.
 * onLoaded clears the bar, and paint and the bar getters need it.
 */
package ui.panel;

import app.graphics.BitmapGraphics;
import game.GameCanvas;
import ui.frame.ShapeWidget;

public class HeaderPanel extends CurtainPanel {

  public ShapeWidget bar = new ShapeWidget(960, 74, 0xe5000000);

  public HeaderPanel() {
    super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,
        3);
  }

  public void onLoaded() {
    bar = null;
  }

  /**
   * Bar edges come from the position set by the most recent paint.
   */
  public int getBarBottom() {
    return bar.getBottom();
  }

  public int getBarLeft() {
    return bar.getLeft();
  }

  public int getBarRight() {
    return bar.getRight();
  }

  public void paint(BitmapGraphics g) {
    super.paint(g);
    bar.position(getLeft(), getTop() + 24, 20);
    bar.paint(g);
  }
}
