/*
 * Builds the guild function menu for the local player, choosing which icon buttons to show from
 * the permission bits in that player's member record and sizing the panel to fit them. The
 * alliance, hostile, authorize and return buttons close this menu and push another screen; the
 * first three pass on the same GuildInfo. The invite, exit and disband flows register a one-shot
 * NetReply on GameMain.engineBridge before sending a packet. Each reply removes its own handler,
 * checks the echoed sub-command, shows a tip for the status byte and closes the loading indicator.
 */
package app.guild;

import AndroidInput.InputAction;

import android.widget.EditText;

import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.net.SocketClient;
import app.prop.ui.FrameButton;
import app.prop.ui.IconButton;
import app.prop.ui.ItemPanel;
import app.screen.PanelScreen;
import app.util.TextUtil;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import battle2.BattleScene;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import guild.depot.ui.GuildInfo;
import guild.depot.ui.MemberInfo;
import netPack.NetReply;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.Widget;
import ui.input.InputDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class GuildMenu extends Screen2
{
  public FunctionPanel panel;
  /**
   * Guild data the menu was built from. The member lookup, ExitButton's leader check and the
   * screens pushed by the navigation buttons all read it.
   */
  public GuildInfo context;
  /**
   * Ordered ActionButton list, filled once in the constructor. Its order decides each button's
   * grid position, and FunctionList reads it directly.
   */
  public Vector functions;

  public GuildMenu(GuildInfo gi)
  {
    this.context = gi;
    this.functions = new Vector();
    // The member is looked up by the local player's name. If none is found the list stays empty
    // and only the title space is sized.
    MemberInfo member = (MemberInfo)gi.slots.get(BattleScene.gameData.name);
    if (member != null)
    {
      // each permission bit of the local member unlocks a function button
      if ((member.score & 0x1) == 1)
        this.functions.addElement(new InviteButton());
      if ((member.score & 0x40000000) == 1073741824)
      {
        this.functions.addElement(new AllianceButton());
        this.functions.addElement(new HostileButton());
      }
      if ((member.score & 0x10) == 16)
        this.functions.addElement(new AuthorizeButton());
      // Bit 31 is the sign bit, so the masked value is compared with -2147483648 rather than with
      // a positive constant.
      if ((member.score & 0x80000000) == -2147483648)
        this.functions.addElement(new DisbandButton());
      // Exit shows for any score except -1. A score of -1 has every bit set, so it gets invite,
      // alliance, hostile, authorize and disband but no exit: five buttons.
      if (member.score != -1)
        this.functions.addElement(new ExitButton());
    }
    // five icons per row, 80 px per row plus 80 px for the title
    int panelHeight = 80 * (this.functions.size() % 5 == 0 ? this.functions.size() / 5 : 1 + this.functions.size() / 5);
    // The += adds 80 for the title before the panel is built, so the examples above become 160 and
    // 80.
    this.panel = new FunctionPanel(panelHeight += 80);
    this.panel.setEventConnect(new ReturnButton());
  }

  @Override
  public void onPaint(BitmapGraphics g)
  {
    this.panel.paint(g);
  }

  @Override
  public void onPointerPressed(int x, int y)
  {
    // Presses must land on the panel; release and drag are passed on wherever they happen.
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

  /**
   * Static helper that the buttons and reply handlers use to take this menu off the screen stack.
   */
  public static void close(GuildMenu menu)
  {
    ScreenManager.removeScreen(menu);
  }

  public class AllianceButton extends IconButton
  {
    public AllianceButton()
    {
    }

    @Override
    public GameImage createIcon()
    {
      return loadImage("function_icon_alliance.png", 5);
    }

    @Override
    public void action()
    {
      SoundEffects.play((byte)4, 1);
      GuildMenu.close(GuildMenu.this);
      ScreenManager.pushScreen(new GuildScreen(GuildMenu.this.context));
    }
  }

  public class AuthorizeButton extends IconButton
  {
    public AuthorizeButton()
    {
    }

    @Override
    public GameImage createIcon()
    {
      return loadImage("function_icon_authorize.png", 5);
    }

    @Override
    public void action()
    {
      SoundEffects.play((byte)4, 1);
      GuildMenu.close(GuildMenu.this);
      ScreenManager.pushScreen(new GuildPanel(GuildMenu.this.context));
    }
  }

  /**
   * Handles the server's answer to a disband request. The first byte must be 3, the sub-command
   * sent by DisbandConfirm.confirm. Any other value is ignored, apart from closing the loading
   * indicator.
   */
  public class DisbandReply
    implements NetReply
  {
    public DisbandReply()
    {
    }

    @Override
    public String getKey()
    {
      // 181 is the unsigned value of the command byte -75 that DisbandConfirm sends (-75 & 0xFF =
      // 181), so the reply to that request is routed to this handler.
      return String.valueOf(181);
    }

    @Override
    public void readData(ByteArrayInputStream stream)
    {
      // Removing the handler before parsing makes it one-shot: it deals with a single reply.
      GameMain.engineBridge.handlers.remove(String.valueOf(181));
      try
      {
        PrefixedDataInput in = new PrefixedDataInput(stream);
        byte command = in.readByte();
        byte status = in.readByte();
        if (command == 3)
          switch (status)
          {
          case 0:
            GuildMenu.close(GuildMenu.this);
            // On status 0 the menu closes and GuildWindow.guildChanged is set for that window to
            // read.
            GuildWindow.guildChanged = true;
            break;
          case 1:
            TipManager.getInstance().showTip(null, "你还没有公会");
            break;
          case 2:
            TipManager.getInstance().showTip(null, "你的权限不足");
          }
        in.close();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      // Runs after the try block, so the loading indicator is closed even when parsing throws.
      UiHelper.closeLoading();
    }
  }

  public class DisbandButton extends IconButton
  {
    public DisbandButton()
    {
    }

    @Override
    public GameImage createIcon()
    {
      return loadImage("function_icon_disband.png", 5);
    }

    @Override
    public void action()
    {
      SoundEffects.play((byte)4, 1);
      // Disband needs confirmation; no packet is sent from here.
      ScreenManager.pushScreen(new DisbandConfirm());
    }

    /**
     * Yes/no dialog. The request is sent only from confirm, and cancel just dismisses.
     */
    public class DisbandConfirm extends PanelScreen
    {
      public DisbandConfirm()
      {
        super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      }

      @Override
      public String getMessage()
      {
        return "是否解散公会？";
      }

      @Override
      public void cancel()
      {
        ScreenManager.removeScreen(DisbandConfirm.this);
      }

      @Override
      public void confirm()
      {
        // The dialog is removed before sending, so it is gone even if the send throws.
        ScreenManager.removeScreen(DisbandConfirm.this);
        try
        {
          SocketClient client = GameMain.engineBridge;
          NetReply reply = new GuildMenu.DisbandReply();
          // The handler is registered before the request goes out, so a reply that arrives at once
          // already finds it.
          client.handlers.put(reply.getKey(), reply);
          // Sends command -75 (181 unsigned) with sub-command 3, the value DisbandReply checks
          // for.
          GameMain.engineBridge.sendByteValue((byte)-75, (byte)3);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
  }

  public class ExitButton extends IconButton
  {
    public ExitButton()
    {
    }

    @Override
    public GameImage createIcon()
    {
      return loadImage("function_icon_guildexit.png", 5);
    }

    @Override
    public void action()
    {
      SoundEffects.play((byte)4, 1);
      // Compares the guild's notice field with the local player's name. On a match the request is
      // refused locally with a tip, and no dialog opens.
      if (GuildMenu.this.context.notice.equals(BattleScene.gameData.name))
        TipManager.getInstance().showTip(null, "会长不能退出公会");
      else
        ScreenManager.pushScreen(new ExitConfirm());
    }

    public class ExitReply
      implements NetReply
    {
      public ExitReply()
      {
      }

      @Override
      public String getKey()
      {
        // 179 is the unsigned value of the command byte -77 that ExitConfirm sends. InviteReply
        // uses the same key, and the first byte (2 here, 0 for invites) tells the two replies
        // apart.
        return String.valueOf(179);
      }

      @Override
      public void readData(ByteArrayInputStream stream)
      {
        // One-shot, like DisbandReply: the handler is removed before parsing.
        GameMain.engineBridge.handlers.remove(String.valueOf(179));
        try
        {
          PrefixedDataInput in = new PrefixedDataInput(stream);
          byte command = in.readByte();
          byte status = in.readByte();
          if (command == 2)
          {
            switch (status)
            {
            case 0:
              // Status 0 closes the menu; statuses 1 to 4 only show a tip, and any other value
              // shows nothing.
              GuildMenu.close(GuildMenu.this);
              TipManager.getInstance().showTip(null, "退出公会成功！");
              break;
            case 1:
              TipManager.getInstance().showTip(null, "你还没有公会");
              break;
            case 2:
              TipManager.getInstance().showTip(null, "你的权限不足");
              break;
            case 3:
              TipManager.getInstance().showTip(null, "未发现该成员");
              break;
            case 4:
              TipManager.getInstance().showTip(null, "会长不能退出公会");
            }
          }
          in.close();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        // Closed outside the try block, so a malformed reply still clears the loading indicator.
        UiHelper.closeLoading();
      }
    }

    public class ExitConfirm extends PanelScreen
    {
      public ExitConfirm()
      {
        super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      }

      @Override
      public String getMessage()
      {
        return "是否退出公会？";
      }

      @Override
      public void cancel()
      {
        ScreenManager.removeScreen(ExitConfirm.this);
      }

      @Override
      public void confirm()
      {
        ScreenManager.removeScreen(ExitConfirm.this);
        try
        {
          // If building or sending the packet fails, the inner catch removes the 179 handler and
          // closes the loading indicator, so neither is left waiting for a reply.
          UiHelper.showLoading();
          try
          {
            SocketClient client = GameMain.engineBridge;
            NetReply reply = new ExitReply();
            client.handlers.put(reply.getKey(), reply);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The payload is sub-command 2 followed by the local player's own name, written with
            // writeUTF.
            DataOutputStream out = new PrefixedDataOutput(bytes);
            out.writeByte(2);
            out.writeUTF(BattleScene.gameData.name);
            byte[] data = bytes.toByteArray();
            bytes.close();
            out.close();
            // Sent as command -77, which is 179 unsigned and matches ExitReply's key.
            GameMain.engineBridge.sendPacket((byte)-77, data);
          }
          catch (Exception e)
          {
            e.printStackTrace();
            GameMain.engineBridge.handlers.remove(String.valueOf(179));
            UiHelper.closeLoading();
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
  }

  public class HostileButton extends IconButton
  {
    public HostileButton()
    {
    }

    @Override
    public GameImage createIcon()
    {
      return loadImage("function_icon_hostile.png", 5);
    }

    @Override
    public void action()
    {
      SoundEffects.play((byte)4, 1);
      GuildMenu.close(GuildMenu.this);
      ScreenManager.pushScreen(new GuildScreen2(GuildMenu.this.context));
    }
  }

  public class InviteButton extends IconButton
  {
    public InviteButton()
    {
    }

    @Override
    public GameImage createIcon()
    {
      return loadImage("function_icon_invite.png", 5);
    }

    @Override
    public void action()
    {
      SoundEffects.play((byte)4, 1);
      new InputDialog("请输入被邀请的玩家名称", 20, new InputAction()
      {
        @Override
        public void action(EditText editText)
        {
          // The input is trimmed. A null or blank name sends no request and shows no loading
          // indicator.
          String text = editText.getText().toString();
          if (text != null)
          {
            String playerName = text.trim();
            if (!playerName.equals(""))
            {
              UiHelper.showLoading();
              try
              {
                // Same pattern as exit: register InviteReply under 179, then send sub-command 0
                // and the trimmed invitee name as command -77.
                SocketClient client = GameMain.engineBridge;
                NetReply reply = new InviteReply();
                client.handlers.put(reply.getKey(), reply);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new PrefixedDataOutput(bytes);
                out.writeByte(0);
                out.writeUTF(playerName);
                byte[] data = bytes.toByteArray();
                bytes.close();
                out.close();
                GameMain.engineBridge.sendPacket((byte)-77, data);
              }
              catch (Exception e)
              {
                e.printStackTrace();
                GameMain.engineBridge.handlers.remove(String.valueOf(179));
                UiHelper.closeLoading();
              }
            }
          }
        }
      });
    }

    public class InviteReply
      implements NetReply
    {
      public InviteReply()
      {
      }

      @Override
      public String getKey()
      {
        return String.valueOf(179);
      }

      @Override
      public void readData(ByteArrayInputStream stream)
      {
        GameMain.engineBridge.handlers.remove(String.valueOf(179));
        try
        {
          PrefixedDataInput in = new PrefixedDataInput(stream);
          byte command = in.readByte();
          byte status = in.readByte();
          // Only sub-command 0 is handled. Statuses 0 to 5 each map to a tip, and any other status
          // shows a generic invite error.
          if (command == 0)
          {
            switch (status)
            {
            case 0:
              SoundEffects.play((byte)10, 1);
              TipManager.getInstance().showTip(null, "请求已发送");
              break;
            case 1:
              TipManager.getInstance().showTip(null, "你还没有公会");
              break;
            case 2:
              TipManager.getInstance().showTip(null, "你的权限不足");
              break;
            case 3:
              TipManager.getInstance().showTip(null, "对方不在线");
              break;
            case 4:
              TipManager.getInstance().showTip(null, "公会人数已达上限");
              break;
            case 5:
              TipManager.getInstance().showTip(null, "对方已经有公会");
              break;
            default:
              TipManager.getInstance().showTip(null, "公会邀请发生未知错误");
            }
          }
          in.close();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        UiHelper.closeLoading();
      }
    }
  }

  public class FunctionPanel extends ItemPanel
  {
    public FunctionPanel(int panelHeight)
    {
      super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, panelHeight, 3);
      this.sideButton = new FunctionTitle();
      // The list gets the panel's height3 minus 80, the amount the GuildMenu constructor added for
      // the title on top of the icon rows.
      this.footerWidget = new FunctionList(this.height3 - 80);
    }

    public class FunctionList extends Widget
    {
      public FunctionList(int listHeight)
      {
        setBounds(this.posX, this.posY, 600, listHeight, this.anchor);
      }

      @Override
      public void paint(BitmapGraphics g)
      {
        for (int i = 0; i < GuildMenu.this.functions.size(); i++)
        {
          Widget button = (ActionButton)GuildMenu.this.functions.elementAt(i);
          int x = TextUtil.cyclicOffset(i, 5, 120, getLeft());
          int y = getTop();
          // The row index is i / 5, so the sixth button (i = 5) sits 80 px below the top.
          // Positions are set here in paint, not when the buttons are created.
          button.position(x, y + i / 5 * 80, 20);
          button.paint(g);
        }
      }

      @Override
      public void pointerPressed(int x, int y)
      {
        for (int i = 0; i < GuildMenu.this.functions.size(); i++)
        {
          ActionButton button = (ActionButton)GuildMenu.this.functions.elementAt(i);
          // Only the first button hit is pushed.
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
        for (int i = 0; i < GuildMenu.this.functions.size(); i++)
        {
          ActionButton button = (ActionButton)GuildMenu.this.functions.elementAt(i);
          // The action fires for the button under the release point, and every button is then
          // un-pushed so none stays pressed.
          if (button.contains(x, y))
            button.action();
          button.push(false);
        }
      }
    }

    public class FunctionTitle extends Widget
    {
      public RichText title;

      public FunctionTitle()
      {
        this.title = new RichText(UiHelper.font28Plain, " ● 公会功能列表");
        // 0xFFFFFF, white text.
        this.title.baseColor = 16777215;
        setBounds(this.posX, this.posY, 240, 32, this.anchor);
      }

      @Override
      public void paint(BitmapGraphics g)
      {
        this.title.position(getLeft(), getMiddleY(), 6);
        this.title.paint(g);
      }
    }
  }

  public class ReturnButton extends FrameButton
  {
    public ReturnButton()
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
      // Return closes this menu and then opens a new GuildWindow.
      GuildMenu.close(GuildMenu.this);
      ScreenManager.pushScreen(new GuildWindow());
    }
  }
}
