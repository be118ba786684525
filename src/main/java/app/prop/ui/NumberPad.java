/*
 * A keypad widget of twelve keys in a three-column grid under a digit display, collecting up to
 * nine decimal digits in input. Each NumberKey edits the enclosing pad's input and display when it
 * fires; the clear key resets the input, and the confirm key hands control to the subclass's
 * onConfirm. The pad routes pointer presses and releases to the keys and positions every key on
 * each paint. Subclasses supply the title image and the confirm handling.
 */
package app.prop.ui;

import ui.button.ActionButton;
import app.digits.HexDigitDisplay;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import app.util.TextUtil;
import game.sound.SoundEffects;

public abstract class NumberPad extends Widget
{
  public StringBuffer input;
  /**
   * Each code names both a key's image file (code + ".png") and the branch its action takes; the
   * array order is also the grid order, three per row.
   */
  public final String[] codes = { "code_1", "code_2", "code_3", "code_4", "code_5", "code_6", "code_7", "code_8", "code_9", "code_c", "code_0", "code_confirm" };
  public NumberKey[] keys;
  public TransformedImageItem divider;
  public GameImage title;
  public HexDigitDisplay display;

  public NumberPad()
  {
    this.keys = new NumberKey[this.codes.length];
    for (int i = 0; i < this.keys.length; i++)
      this.keys[i] = new NumberKey(this.codes[i]);
    this.divider = new TransformedImageItem(loadImage("line.png", 44));
    // Called from the superclass constructor, so a subclass's createTitle runs before the subclass's
    // own fields are initialized.
    this.title = createTitle();
    // The display must exist before resetInput, which writes to it.
    this.display = new HexDigitDisplay();
    resetInput();
    // The fixed width of 288 equals three steps of 96, the column step used in paint.
    setBounds(posX, posY, 288, 304, anchor);
  }

  @Override
  public void onLoaded()
  {
    for (int i = 0; i < this.keys.length; i++)
      this.keys[i].onLoaded();
    if (this.display != null)
      this.display.onLoaded();
  }

  // Resets the input to "0".
  public void resetInput()
  {
    this.input = new StringBuffer();
    this.input.append("0");
    this.display.setText(this.input.toString());
  }

  @Override
  public void paint(BitmapGraphics g)
  {
    this.display.position(getRight() - 16, getTop() + 4, 24);
    this.display.paint(g);
    this.divider.position(getMiddleX(), this.display.getBottom() + 4, 3);
    this.divider.paint(g);
    for (int i = 0; i < this.keys.length; i++)
    {
      NumberKey key = this.keys[i];
      // The base argument works out to getMiddleX() - 96, with a step of 96.
      int x = TextUtil.cyclicOffset(i, 3, 96, getMiddleX() - 144 + 48);
      // Rows start 38 below the divider.
      int top = this.divider.getBottom() + 4 + 34;
      // Rows are 68 apart. For example, key 10 ("code_0") is in row 3, 204 below top.
      key.position(x, i / 3 * 68 + top, 3);
      this.keys[i].paint(g);
    }
    if (this.title != null)
      g.drawImageAnchored(this.title, getLeft() + 16, this.display.getMiddleY(), 6);
  }

  @Override
  public void pointerPressed(int x, int y)
  {
    for (int i = 0; i < this.keys.length; i++)
    {
      if (this.keys[i].contains(x, y))
      {
        // Only the first key under the pointer is marked.
        this.keys[i].pressed = true;
        return;
      }
    }
  }

  @Override
  public void pointerReleased(int x, int y)
  {
    for (int i = 0; i < this.keys.length; i++)
    {
      if ((this.keys[i].pressed) && (this.keys[i].contains(x, y)))
        this.keys[i].action();
      // Every key is cleared, so a press released elsewhere fires nothing.
      this.keys[i].pressed = false;
    }
  }

  public abstract void onConfirm();

  public abstract GameImage createTitle();

  public class NumberKey extends ActionButton
  {
    public String code;
    public GameImage icon;

    public NumberKey(String code)
    {
      this.code = code;
      this.icon = loadImage(code + ".png", 44);
      setBounds(super.posX, super.posY, this.icon.width, this.icon.height, super.anchor);
    }

    @Override
    public void action()
    {
      SoundEffects.play((byte)4, 1);
      NumberPad pad = NumberPad.this;
      // At most nine digits; a leading zero is replaced by the first digit.
      if (pad.input.length() < 9)
      {
        // This check also runs for the clear and confirm keys, so an input of "0" is emptied
        // before they act. Nine digits never exceed int range (999999999 < 2147483647), so
        // parseInt cannot overflow here.
        if (Integer.parseInt(pad.input.toString()) <= 0)
          pad.input = new StringBuffer();
        if (this.code.equals("code_1"))
        {
          pad.input.append(1);
          pad.display.setText(pad.input.toString());
        }
        else if (this.code.equals("code_2"))
        {
          pad.input.append(2);
          pad.display.setText(pad.input.toString());
        }
        else if (this.code.equals("code_3"))
        {
          pad.input.append(3);
          pad.display.setText(pad.input.toString());
        }
        else if (this.code.equals("code_4"))
        {
          pad.input.append(4);
          pad.display.setText(pad.input.toString());
        }
        else if (this.code.equals("code_5"))
        {
          pad.input.append(5);
          pad.display.setText(pad.input.toString());
        }
        else if (this.code.equals("code_6"))
        {
          pad.input.append(6);
          pad.display.setText(pad.input.toString());
        }
        else if (this.code.equals("code_7"))
        {
          pad.input.append(7);
          pad.display.setText(pad.input.toString());
        }
        else if (this.code.equals("code_8"))
        {
          pad.input.append(8);
          pad.display.setText(pad.input.toString());
        }
        else if (this.code.equals("code_9"))
        {
          pad.input.append(9);
          pad.display.setText(pad.input.toString());
        }
        else if (this.code.equals("code_0"))
        {
          pad.input.append(0);
          pad.display.setText(pad.input.toString());
        }
      }
      // Clear and confirm still work when the input is full, because they sit outside the length
      // check.
      if (this.code.equals("code_c"))
      {
        pad.resetInput();
      }
      else if (this.code.equals("code_confirm"))
      {
        // Restores "0" when the zero check above emptied it, for example when confirming at "0".
        if (pad.input.length() == 0)
          pad.input.append("0");
        pad.onConfirm();
      }
    }

    @Override
    public void paint(BitmapGraphics g)
    {
      // A pressed key's icon is drawn one pixel down and to the right.
      if (this.pressed)
        g.drawImageAnchored(this.icon, getMiddleX() + 1, getMiddleY() + 1, 3);
      else
        g.drawImageAnchored(this.icon, getMiddleX(), getMiddleY(), 3);
    }
  }
}
