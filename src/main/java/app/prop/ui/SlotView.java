package app.prop.ui;

import ui.pager.SelectableItem;
import app.graphics.BitmapGraphics;

public class SlotView extends SelectableItem
{
  public boolean highlighted;

  public SlotView()
  {
    setBounds(posX, posY, 24, 24, anchor);
  }

  // The touch area reaches 8 pixels beyond each edge.
  @Override
  public boolean collideWish(int paramInt1, int paramInt2)
  {
    // The comparisons are strict, so a 24-pixel slot accepts from left - 7 to right + 7.
    return (paramInt1 > getLeft() - 8) && (paramInt1 < getRight() + 8) && (paramInt2 > getTop() - 8) && (paramInt2 < getBottom() + 8);
  }

  @Override
  public void paint(BitmapGraphics paramBitmapGraphics)
  {
    paramBitmapGraphics.setColor(16777215);
    paramBitmapGraphics.fillRect(getLeft(), getTop(), this.width3, this.height3);
    // The border is stroked after the fill so the fill does not cover it.
    paramBitmapGraphics.setColor(13421772);
    paramBitmapGraphics.strokeRect(getLeft(), getTop(), this.width3, this.height3);
    if (this.highlighted)
    {
      // A highlighted slot gets a black cross from corner to corner.
      paramBitmapGraphics.setColor(0);
      paramBitmapGraphics.drawLine(getLeft(), getTop(), getRight(), getBottom());
      paramBitmapGraphics.drawLine(getRight(), getTop(), getLeft(), getBottom());
    }
  }
}
