/*
 * A 24-pixel square slot that paints a filled, outlined box and draws both diagonals across it
 * while highlighted.
 */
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
  public boolean contains(int x, int y)
  {
    // The comparisons are strict, so a point exactly 8 pixels out still falls outside.
    return (x > getLeft() - 8) && (x < getRight() + 8) && (y > getTop() - 8) && (y < getBottom() + 8);
  }

  @Override
  public void paint(BitmapGraphics g)
  {
    g.setColor(16777215);
    g.fillRect(getLeft(), getTop(), this.width3, this.height3);
    g.setColor(13421772);
    g.strokeRect(getLeft(), getTop(), this.width3, this.height3);
    if (this.highlighted)
    {
      g.setColor(0);
      g.drawLine(getLeft(), getTop(), getRight(), getBottom());
      g.drawLine(getRight(), getTop(), getLeft(), getBottom());
    }
  }
}
