/*
 * Curtain panel that takes the size and position of an inner 897 by 475 FixedPanel and forwards
 * onLoaded to it.
 */
package ui.panel;

public class WrapperPanel extends CurtainPanel {

  public FixedPanel panel;

  public WrapperPanel(int x, int y, int anchor) {
    super();
    panel = new FixedPanel(x, y, anchor);

    int width = panel.width3;
    int height = panel.height3;
    this.posX = x;
    this.posY = y;
    this.width3 = width;
    this.height3 = height;
    this.anchor = anchor;
  }

  public void onLoaded() {
    panel.onLoaded();
  }

}
