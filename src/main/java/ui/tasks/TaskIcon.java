/*
 * Button that draws the r.png tiled bar as the row background and is sized to that bar; its action
 * does nothing, and TaskEntry reacts to presses through the pressed flag.
 */
package ui.tasks;

import app.graphics.BitmapGraphics;
import ui.button.ActionButton;
import ui.tiles.TiledBar;

public class TaskIcon extends ActionButton {

  public TiledBar button;

  public TaskIcon() {
    button = new TiledBar(loadImage("r.png", 5), 176);
    setBounds(0, 0, button.width3, button.height3, 20);
  }

  @Override
  public void paint(BitmapGraphics g) {
    button.position(getLeft(), getTop(), 20);
    if (button.image != null) {
      g.drawImageAnchored(button.image, button.posX, button.posY,
          button.anchor);
    }
  }

  @Override
  public void action() {}

}
