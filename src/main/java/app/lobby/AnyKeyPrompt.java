/*
 * Widget showing the "any key" prompt image, drawn only while visible is set.
 */
package app.lobby;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;
import game.GameCanvas;

public class AnyKeyPrompt extends Widget {
  public GameImage image;
  public boolean visible;
  public int offset;
  public byte state;
  public int delay = 10;
  public int speed;

  /**
   * The widget is placed at half the screen width and two thirds of the height plus 25, sized to
   * the image; for a 480-high screen posY is 345.
   */
  public AnyKeyPrompt() {
    GameImage prompt = this.loadImage("anyKey.png", 36);
    this.image = prompt;
    this.posX = GameCanvas.screenWidth >> 1;
    this.posY = (GameCanvas.screenHeight / 3) * 2 + 25;
    this.width3 = prompt.width;
    this.height3 = prompt.height;
    this.anchor = 17;
  }

  @Override
  public int getHeight() {
    return this.image.height;
  }

  @Override
  public void paint(BitmapGraphics g) {
    // Painting ignores posX/posY and centres the image itself at two thirds of the height plus 50,
    // so 370 on a 480-high screen.
    if(this.visible) {
      int x = (GameCanvas.screenWidth - this.image.width) >> 1;
      int y = (GameCanvas.screenHeight / 3) * 2 + 50;
      g.drawImageAnchored(this.image, x, y, 20);
    }

  }
}
