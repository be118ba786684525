/*
 * Region fixed at 897 by 475 pixels at the given position, built on a centred curtain panel but
 * painting nothing.
 */
package ui.panel;

import app.graphics.BitmapGraphics;

public class FixedPanel extends CurtainPanel {
  public FixedPanel(int x, int y, int anchor) {
    super();
    int width = 897;
    int height = 475;
    this.posX = x;
    this.posY = y;
    this.width3 = width;
    this.height3 = height;
    this.anchor = anchor;
  }

  public void paint(BitmapGraphics g) {}
}
