/*
 * Picks a terrain background by type (1 to 7), scales it to the screen width while keeping its
 * aspect ratio, and sizes the widget to the result. paint draws it centered on the widget's
 * middle.
 */
package app3;

import game.GameCanvas;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;

public class TerrainSprite extends Widget
{
  public GameImage background;

  public TerrainSprite(int type)
  {
    Object image = null;

    switch (type)
    {
    case 1:
      image = loadImage("caodi.png", 1);
      break;
    case 2:
      image = loadImage("chengshi.png", 1);
      break;
    case 3:
      image = loadImage("dixiashi.png", 1);
      break;
    case 4:
      image = loadImage("dongxue.png", 1);
      break;
    case 5:
      image = loadImage("nidi.png", 1);
      break;
    case 6:
      image = loadImage("shamo.png", 1);
      break;
    case 7:
      image = loadImage("boss.png", 1);
    }

    // Types outside 1 to 7 leave image null, so they fall back to the caodi image.
    if (image == null) {
      image = loadImage("caodi.png", 1);
    }
    int width = ((GameImage)image).width;
    // stretch to screen width
    if (width != GameCanvas.screenWidth) {
      float oldWidth = width;
      // Example: a 480x320 image on a 720-wide screen gives scale 1.5 and a 720x480 result. The
      // int casts truncate any fractional pixel.
      float scale = GameCanvas.screenWidth / oldWidth;
      image = 
        GameImage.scaled((GameImage)image, (int)(oldWidth * scale), (int)(scale * ((GameImage)image).height));
    }

    this.background = ((GameImage)image);

    setBounds(this.posX, this.posY, this.background.width, this.background.height, 
      this.anchor);
  }

  @Override
  public void paint(BitmapGraphics g)
  {
    if (this.background != null)
      g.drawImageAnchored(this.background, getMiddleX(), getMiddleY(), 3);
  }
}
