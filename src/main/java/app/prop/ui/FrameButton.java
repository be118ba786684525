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
   * Field initializers run during construction, before any subclass fields are set. onUpdate must
   * not rely on them.
   */
  public GameImage icon = onUpdate();

  public FrameButton()
  {
    // The touch bounds are 24 smaller than the frame image in each direction.
    setBounds(posX, posY, this.frame2.width3 - 24, this.frame2.height3 - 24, anchor);
  }

  public final void drawFrame(BitmapGraphics paramBitmapGraphics, int paramInt1, int paramInt2, int paramInt3)
  {
    if (this.pressed)
    {
      // A pressed frame is offset 1 pixel. The light frame is drawn before the frame so the frame
      // covers it.
      this.frame2.position(paramInt1 + 1, paramInt2 + 1, paramInt3);
      paramBitmapGraphics.drawImageAnchored(this.lightFrame, this.frame2.getMiddleX(), this.frame2.getMiddleY(), paramInt3);
    }
    else
    {
      this.frame2.posX = paramInt1;
      this.frame2.posY = paramInt2;
      this.frame2.anchor = paramInt3;
    }
    this.frame2.paint(paramBitmapGraphics);
    if (this.icon != null)
      paramBitmapGraphics.drawImageAnchored(this.icon, this.frame2.getMiddleX(), this.frame2.getMiddleY(), paramInt3);
  }

  @Override
  public void paint(BitmapGraphics paramBitmapGraphics)
  {
    drawFrame(paramBitmapGraphics, getMiddleX(), getMiddleY(), 3);
  }

  public abstract GameImage onUpdate();
}
