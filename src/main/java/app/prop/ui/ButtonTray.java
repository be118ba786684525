/*
 * Keeps an ordered vector of action buttons, resizes the tray from the button count on every add,
 * insert or remove, and in paint places each button by its index before drawing it. A press marks
 * the first button under the pointer, and a release fires only a pressed button that is still
 * under it.
 */
package app.prop.ui;

import java.util.Enumeration;
import java.util.Vector;

import ui.button.ActionButton;
import app.graphics.BitmapGraphics;
import ui.frame.Widget;

// Lays buttons out from the bottom right corner, three per row, each cell 224 wide and 40 high.
public class ButtonTray extends Widget
{
  public Vector buttons;

  public ButtonTray()
  {
    int width = this.width3;
    int height = this.height3;
    this.posX = 0;
    this.posY = 0;
    this.width3 = width;
    this.height3 = height;
    this.anchor = 20;
    this.buttons = new Vector();
  }

  public void insertButton(ActionButton button, int index)
  {
    this.buttons.insertElementAt(button, index);
    // Width adds 224 per button up to 672, and height adds 40 per three buttons; for example, 5
    // buttons give 672 by 5/3*40+40 = 80.
    this.width3 = Math.min(672, this.buttons.size() * 224);
    this.height3 = this.buttons.size() / 3 * 40 + 40;
  }

  public void removeButton(ActionButton button)
  {
    if (this.buttons.indexOf(button) != -1)
    {
      this.buttons.remove(button);
      // Under three buttons, one column is subtracted from the current width (clamped at 0)
      // instead of being recomputed from the count.
      if (this.buttons.size() < 3)
        this.width3 = Math.max(0, this.width3 - 224);
      else
        this.width3 = 672;
      this.height3 = this.buttons.size() / 3 * 40 + 40;
    }
  }

  public void removeButtonAt(int index)
  {
    if (!this.buttons.isEmpty())
    {
      // index must lie within the vector's range, or Vector.remove throws.
      this.buttons.remove(index);
      if (this.buttons.size() < 3)
        this.width3 = Math.max(0, this.width3 - 224);
      else
        this.width3 = 672;
      this.height3 = this.buttons.size() / 3 * 40 + 40;
    }
  }

  @Override
  public void paint(BitmapGraphics g)
  {
    Enumeration elements = this.buttons.elements();
    for (int i = 0; elements.hasMoreElements(); i++)
    {
      ActionButton button = (ActionButton)elements.nextElement();
      // Button i sits i % 3 cells left of getRight() and i / 3 rows above getBottom(); for
      // example, i = 4 is 224 left and 40 up.
      button.position(getRight() - i % 3 * 224, getBottom() - i / 3 * 40, 40);
      button.paint(g);
    }
  }

  @Override
  public void pointerPressed(int x, int y)
  {
    Enumeration elements = this.buttons.elements();
    while (elements.hasMoreElements())
    {
      ActionButton button = (ActionButton)elements.nextElement();
      if (button.contains(x, y))
      {
        button.push(true);
        return;
      }
    }
  }

  @Override
  public void pointerReleased(int x, int y)
  {
    Enumeration elements = this.buttons.elements();
    while (elements.hasMoreElements())
    {
      ActionButton button = (ActionButton)elements.nextElement();
      if ((button.pressed) && (button.contains(x, y)))
        button.action();
      // Clearing every button cancels a press that is released off its button.
      button.push(false);
    }
  }

  public void addButton(ActionButton button)
  {
    this.buttons.addElement(button);
    this.width3 = Math.min(672, this.buttons.size() * 224);
    this.height3 = this.buttons.size() / 3 * 40 + 40;
  }

  @Override
  public void onLoaded()
  {
    Enumeration elements = this.buttons.elements();
    while (elements.hasMoreElements())
      ((ActionButton)elements.nextElement()).onLoaded();
    // Empties the list after forwarding onLoaded but leaves width3 and height3 as they were,
    // unlike removeAll.
    this.buttons.removeAllElements();
  }

  public void removeAll()
  {
    this.buttons.removeAllElements();
    this.width3 = 0;
    this.height3 = 0;
  }
}
