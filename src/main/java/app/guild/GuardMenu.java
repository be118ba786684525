/*
 * Shows the guild's defence functions as a screen: a panel at the screen centre with a title
 * strip, a grid of three icon buttons and a return button. Each icon button plays a click sound
 * and pushes another screen built from the guildId given to the constructor. The return button
 * removes this screen. Pointer events pass from the screen into the panel, and the grid widget
 * hit-tests its own buttons, pushing one on press and firing its action on release.
 */
package app.guild;

import app.prop.ui.FrameButton;
import app.prop.ui.IconButton;
import app.prop.ui.ItemPanel;
import app.util.TextUtil;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.Widget;

import java.util.Vector;

public class GuardMenu extends Screen2
{
  public GuardPanel panel;
  /**
   * Guild id passed on to every screen this menu opens; the inner buttons read it through the
   * enclosing instance when they are tapped, not when they are built.
   */
  public int guildId;

  public GuardMenu(int guildId)
  {
    this.guildId = guildId;
    this.panel = new GuardPanel(192);
    this.panel.setEventConnect(new GuardReturnButton());
  }

  @Override
  public void onPaint(BitmapGraphics g)
  {
    this.panel.paint(g);
  }

  @Override
  public void onPointerPressed(int x, int y)
  {
    // Presses are forwarded only when they land on the panel, but release and drag below are
    // forwarded unconditionally, so the panel also sees the end of a gesture that has left its
    // area.
    if (this.panel.contains(x, y))
      this.panel.pointerPressed(x, y);
  }

  @Override
  public void onPointerReleased(int x, int y)
  {
    this.panel.pointerReleased(x, y);
  }

  @Override
  public void onPointerDragged(int x, int y)
  {
    this.panel.pointerDragged(x, y);
  }

  public class AllocateButton extends IconButton
  {
    public AllocateButton()
    {
    }

    @Override
    public GameImage createIcon()
    {
      return loadImage("function_icon_allocate.png", 5);
    }

    @Override
    public void action()
    {
      SoundEffects.play((byte)4, 1);
      ScreenManager.pushScreen(new GuildPanel2(GuardMenu.this.guildId));
    }
  }

  public class GuardPanel extends ItemPanel
  {
    public GuardPanel(int panelHeight)
    {
      // The panel is placed at half the screen width and half the screen height; its height comes
      // from the caller, 192 for this menu.
      super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, panelHeight, 3);
      this.sideButton = new GuardTitle();
      this.footerWidget = new GuardList();
    }

    public class GuardList extends Widget
    {
      public Vector functions;

      public GuardList()
      {
        this.functions = new Vector();
        this.functions.addElement(new AllocateButton());
        this.functions.addElement(new GuardTeamButton());
        this.functions.addElement(new InjuriesButton());
        // five icons per row, 80 px per row
        int i = 80 * (this.functions.size() % 5 == 0 ? this.functions.size() / 5 : 1 + this.functions.size() / 5);
        // Keeps the widget's current position and anchor and sets only the size: 600 wide and 16
        // px less than the row total, which is 64 for three buttons.
        setBounds(this.posX, this.posY, 600, i - 16, this.anchor);
      }

      @Override
      public void paint(BitmapGraphics g)
      {
        for (int i = 0; i < this.functions.size(); i++)
        {
          Widget button = (ActionButton)this.functions.elementAt(i);
          // The column comes from TextUtil.cyclicOffset, using the index, a count of 5 and a 120
          // px spacing from the left edge. The row is i / 5, so the sixth button (i = 5) starts a
          // row 80 px lower.
          int x = TextUtil.cyclicOffset(i, 5, 120, getLeft());
          int y = getTop();
          // Buttons get their on-screen position here, during paint, and not in the constructor,
          // so they are placed only once the widget has been painted.
          button.position(x, y + i / 5 * 80, 20);
          button.paint(g);
        }
      }

      @Override
      public void pointerPressed(int x, int y)
      {
        for (int i = 0; i < this.functions.size(); i++)
        {
          ActionButton button = (ActionButton)this.functions.elementAt(i);
          // Only the first button under the pointer is pushed; the loop stops there.
          if (button.contains(x, y))
          {
            button.push(true);
            break;
          }
        }
      }

      @Override
      public void pointerReleased(int x, int y)
      {
        for (int i = 0; i < this.functions.size(); i++)
        {
          ActionButton button = (ActionButton)this.functions.elementAt(i);
          // The action fires for whichever button is under the release point. Every button is then
          // un-pushed, whether it was hit or not, so no button stays in the pushed state.
          if (button.contains(x, y))
            button.action();
          button.push(false);
        }
      }
    }

    public class GuardTitle extends Widget
    {
      public RichText title;

      public GuardTitle()
      {
        this.title = new RichText(UiHelper.font28Plain, " ● 公会布防功能列表");
        // 16777215 is 0xFFFFFF, white text.
        this.title.baseColor = 16777215;
        setBounds(this.posX, this.posY, 240, 32, this.anchor);
      }

      @Override
      public void paint(BitmapGraphics g)
      {
        // Draws the title at the widget's left edge and vertical middle.
        this.title.position(getLeft(), getMiddleY(), 6);
        this.title.paint(g);
      }
    }
  }

  public class GuardReturnButton extends FrameButton
  {
    public GuardReturnButton()
    {
    }

    @Override
    public GameImage createIcon()
    {
      return loadImage("word_return.png", 7);
    }

    @Override
    public void action()
    {
      SoundEffects.play((byte)3, 1);
      // Removes the enclosing GuardMenu through the outer reference, not the button itself.
      ScreenManager.removeScreen(GuardMenu.this);
    }
  }

  public class GuardTeamButton extends IconButton
  {
    public GuardTeamButton()
    {
    }

    @Override
    public GameImage createIcon()
    {
      return loadImage("function_icon_guarderteam.png", 5);
    }

    @Override
    public void action()
    {
      SoundEffects.play((byte)4, 1);
      ScreenManager.pushScreen(new GuildTeamScreen(GuardMenu.this.guildId));
    }
  }

  public class InjuriesButton extends IconButton
  {
    public InjuriesButton()
    {
    }

    @Override
    public GameImage createIcon()
    {
      return loadImage("function_icon_injuries.png", 5);
    }

    @Override
    public void action()
    {
      SoundEffects.play((byte)4, 1);
      // the injured guards to revive: app.guild.GuardPanel (the inner GuardPanel is this menu's)
      ScreenManager.pushScreen(new app.guild.GuardPanel(GuardMenu.this.guildId));
    }
  }
}
