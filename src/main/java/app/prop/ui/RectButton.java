/*
 * Draws a body image with an optional centred icon and, while selected, a pulsing glow whose alpha
 * changes once per paint. action forwards to listener when one is set.
 */
package app.prop.ui;

import HD.connect.EventConnect;

import android.graphics.Paint;

import ui.button.ActionButton;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.TransformedImageItem;

public class RectButton extends ActionButton
{
  public boolean fadingOut;
  public boolean pulsing;
  public EventConnect listener;
  public short alpha = 255;
  public GameImage icon;
  public TransformedImageItem body;
  public GameImage glow;

  public RectButton(GameImage icon)
  {
    this.icon = icon;
    this.body = new TransformedImageItem(loadImage("button_rect.png", 5));
    this.glow = loadImage("button_rect_back.png", 5);
    // The touch bounds are the body image's size less 24 in each direction.
    setBounds(posX, posY, this.body.width3 - 24, this.body.height3 - 24, anchor);
  }

  @Override
  public void setSelected(boolean selected)
  {
    this.pulsing = selected;
  }

  @Override
  public void action()
  {
    if (this.listener != null)
      this.listener.action();
  }

  @Override
  public void paint(BitmapGraphics g)
  {
    if (this.pulsing)
    {
      Paint paint = g.paint;
      paint.setAlpha(this.alpha);
      g.drawImageAnchored(this.glow, getMiddleX(), getMiddleY(), 3);
      // The shared Paint's alpha is reset so that later drawing through g is fully opaque again.
      paint.setAlpha(255);
      // The glow's alpha swings between 50 and 255 in steps of 5.
      if (!this.fadingOut)
      {
        // From 255 it takes 41 paints of -5 to reach 50. The paint at 50 only flips the flag, so
        // each bound is drawn for two frames.
        if (this.alpha > 50)
          this.alpha = ((short)(this.alpha - 5));
        else
          this.fadingOut = true;
      }
      else
      {
        if (this.alpha < 255)
          this.alpha = ((short)(this.alpha + 5));
        else
          this.fadingOut = false;
      }
    }
    if (this.pressed)
    {
      this.body.position(getMiddleX() + 3, getMiddleY() + 3, 3);
      // When pressed, the body sits one pixel further offset and the glow is drawn under it,
      // before body.paint.
      g.drawImageAnchored(this.glow, getMiddleX() + 3, getMiddleY() + 3, 3);
    }
    else
    {
      this.body.position(getMiddleX() + 2, getMiddleY() + 2, 3);
    }
    this.body.paint(g);
    if (this.icon != null)
      g.drawImageAnchored(this.icon, this.body.getMiddleX(), this.body.getMiddleY(), 3);
  }

  @Override
  public void onLoaded()
  {
    if (this.body != null)
      this.body.onLoaded();
  }
}
