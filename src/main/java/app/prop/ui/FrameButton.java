/*
 * A pressable button drawn as a frame image with an optional icon from createIcon centred in it.
 * Pressing shifts the frame by one pixel and shows a light frame beneath it.
 */
package app.prop.ui;

import HD.connect.EventConnect;
import ui.button.ActionButton;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.TransformedImageItem;

public abstract class FrameButton extends ActionButton implements EventConnect
{
  public TransformedImageItem frame2 = new TransformedImageItem(loadImage("frame_button1.png", 5));
  public GameImage lightFrame = loadImage("frame_button1_light.png", 5);
  /**
   * Field initializers run during construction, before any subclass fields are set. createIcon must
   * not rely on them.
   */
  public GameImage icon = createIcon();

  public FrameButton()
  {
    // The touch bounds are the frame image's size less 24 in each direction.
    setBounds(posX, posY, this.frame2.width3 - 24, this.frame2.height3 - 24, anchor);
  }

  public final void drawFrame(BitmapGraphics g, int x, int y, int anchor)
  {
    if (this.pressed)
    {
      this.frame2.position(x + 1, y + 1, anchor);
      // Drawn before frame2.paint, so the light frame sits under the shifted frame.
      g.drawImageAnchored(this.lightFrame, this.frame2.getMiddleX(), this.frame2.getMiddleY(), anchor);
    }
    else
    {
      this.frame2.posX = x;
      this.frame2.posY = y;
      this.frame2.anchor = anchor;
    }
    this.frame2.paint(g);
    if (this.icon != null)
      g.drawImageAnchored(this.icon, this.frame2.getMiddleX(), this.frame2.getMiddleY(), anchor);
  }

  @Override
  public void paint(BitmapGraphics g)
  {
    // paint centres the frame on the button's own middle.
    drawFrame(g, getMiddleX(), getMiddleY(), 3);
  }

  public abstract GameImage createIcon();
}
