/*
 * A popup panel offering two split modes, where each button closes the popup and opens a
 * confirm-dialog screen. Free split sends one request with packet id 54 and waits under a loading
 * indicator for a FreeSplitReply. Batch split shows a waiting screen and, through BatchSplitReply,
 * sends the same request again after each accepted reply until a stop condition is met, then calls
 * refresher. Both reply handlers are registered under the key "54" before sending and are removed
 * when finished or when the send fails.
 */
package app.prop.ui;

import HD.screen.connect.PropFunctionConnect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import netPack.NetReply;

import ysj.main.GameActivity;

import effect.starfield.WaveText;
import game.effect2.TipManager;
import game.unit.Unit;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import ui.button.state.SwitchButton;
import app.graphics.BitmapGraphics;
import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.net.SocketClient;
import game.sound.SoundEffects;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;

public class SplitDialog extends Screen2
{
  public FreeSplitButton freeButton;
  public BatchSplitButton batchButton;
  /**
   * Its levelValue leads every split request.
   */
  public Unit playerInfo;
  public ShapeWidget panel;
  /**
   * Optional; it is called after a split succeeds or a batch ends, when it is not null.
   */
  public PropFunctionConnect refresher;
  /**
   * Records that the press began outside the panel; closing needs both the press and the release
   * to be outside it.
   */
  public boolean outside;

  public SplitDialog(Unit unit, int x, int y, int anchor)
  {
    this.playerInfo = unit;
    this.panel = new ShapeWidget(240, 128, 0);
    this.panel.posX = x;
    this.panel.posY = y;
    this.panel.anchor = anchor;
    this.freeButton = new FreeSplitButton();
    this.batchButton = new BatchSplitButton();
  }

  @Override
  public void onPaint(BitmapGraphics g)
  {
    // The free button is positioned from a point 4 above the panel's middle, and the batch button
    // from a point 4 below it.
    this.freeButton.position(this.panel.getMiddleX(), this.panel.getMiddleY() - 4, 33);
    this.freeButton.paint(g);
    this.batchButton.position(this.panel.getMiddleX(), this.panel.getMiddleY() + 4, 17);
    this.batchButton.paint(g);
  }

  @Override
  public void onPointerPressed(int x, int y)
  {
    if (this.panel.contains(x, y))
    {
      // Only one button can be marked; a press on the panel but off both buttons marks none.
      if (this.freeButton.contains(x, y))
        this.freeButton.pressed = true;
      else if (this.batchButton.contains(x, y))
        this.batchButton.pressed = true;
    }
    else
    {
      this.outside = true;
    }
  }

  @Override
  public void onPointerReleased(int x, int y)
  {
    // A tap outside the panel closes the dialog.
    if ((this.outside) && (!this.panel.contains(x, y)))
    {
      ScreenManager.removeScreen(this);
      return;
    }
    // Also reached when the press was outside but the release is inside the panel; in that case no
    // button is pressed, and only the flags are reset.
    if ((this.freeButton.pressed) && (this.freeButton.contains(x, y)))
      this.freeButton.action();
    else if ((this.batchButton.pressed) && (this.batchButton.contains(x, y)))
      this.batchButton.action();
    this.freeButton.pressed = false;
    this.batchButton.pressed = false;
    this.outside = false;
  }

  public class BatchSplitScreen extends Screen2
  {
    public ConfirmDialog dialog;
    public Screen2 content;

    public BatchSplitScreen()
    {
      // The waiting screen is built once here and shared with the reply and the send-error path,
      // which remove it.
      this.content = new WaitingScreen();
      ConfirmDialog confirmDialog = new ConfirmDialog(SplitDialog.this.playerInfo)
      {
        @Override
        public void onCancel()
        {
          ScreenManager.removeScreen(BatchSplitScreen.this);
        }

        @Override
        public void onConfirm()
        {
          // The reply is registered and the waiting screen pushed before the first request goes
          // out, so the handler is in place when the reply arrives.
          ScreenManager.removeScreen(BatchSplitScreen.this);
          // limit is the unit's xpValue, and amount is the chosen per-split value from getValue().
          NetReply reply = new BatchSplitReply(SplitDialog.this.playerInfo.xpValue, getValue());
          GameMain.engineBridge.handlers.put(reply.getKey(), reply);
          ScreenManager.pushScreen(BatchSplitScreen.this.content);
          BatchSplitScreen.sendBatchSplit(BatchSplitScreen.this, getValue());
        }
      };
      this.dialog = confirmDialog;
      RichText hint = new RichText(UiHelper.font20Style3, "请输入每份拆分的数量");
      confirmDialog.badge = hint;
      hint.baseColor = 16777215;
    }

    /**
     * Writes the owner's levelValue as an int and amount as a short, the same layout the free
     * split uses; writeShort keeps only the low 16 bits of amount.
     */
    public static void sendBatchSplit(BatchSplitScreen screen, int amount)
    {
      try
      {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new PrefixedDataOutput(baos);
        dos.writeInt(screen.owner().playerInfo.levelValue);
        dos.writeShort(amount);
        try
        {
          GameMain.engineBridge.sendPacket((byte)54, baos.toByteArray());
          // The streams are closed only after a successful send.
          baos.close();
          dos.close();
        }
        catch (IOException e)
        {
          // On an error the reply is unregistered and the waiting screen is closed.
          e.printStackTrace();
          GameMain.engineBridge.handlers.remove(String.valueOf(54));
          ScreenManager.removeScreen(screen.content);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    @Override
    public void onPointerPressed(int x, int y)
    {
      // Presses reach the dialog content only when they are inside both the dialog and the
      // content; releases and drags are passed on wherever they happen.
      if (this.dialog.contains(x, y))
      {
        if (this.dialog.content.contains(x, y))
          this.dialog.content.pointerPressed(x, y);
      }
    }

    @Override
    public void onPointerReleased(int x, int y)
    {
      this.dialog.content.pointerReleased(x, y);
    }

    @Override
    public void onPaint(BitmapGraphics g)
    {
      // Centred on the screen at every paint; >> 1 halves each dimension.
      this.dialog.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      this.dialog.paint(g);
    }

    @Override
    public void onPointerDragged(int x, int y)
    {
      this.dialog.content.selector.pointerDragged(x, y);
    }

    private SplitDialog owner()
    {
      return SplitDialog.this;
    }

    public class BatchSplitReply
      implements NetReply
    {
      /**
       * Both values are fixed at construction and never changed here, so limit - amount gives the
       * same result on every reply.
       */
      public int limit;
      public int amount;

      public BatchSplitReply(int limit, int amount)
      {
        this.limit = limit;
        this.amount = amount;
      }

      @Override
      public String getKey()
      {
        return String.valueOf(54);
      }

      @Override
      public void readData(ByteArrayInputStream stream)
      {
        try
        {
          DataInputStream input = new PrefixedDataInput(stream);
          int code = input.readInt();
          GameActivity.log("code:" + code + " limit:" + this.limit + " amount:" + this.amount);
          // Keeps sending the next split while the server accepts it.
          if (code != 0)
          {
            if (this.limit - this.amount > 0)
            {
              // The pause blocks the thread running readData for 50 ms before the next send.
              Thread.sleep(50L);
              BatchSplitScreen.sendBatchSplit(BatchSplitScreen.this, this.amount);
            }
            else
            {
              if (SplitDialog.this.refresher != null)
                SplitDialog.this.refresher.refresh();
              // The handler stays registered between sends so that each accepted reply comes back
              // here; it is removed only when the batch ends.
              GameMain.engineBridge.handlers.remove(getKey());
              ScreenManager.removeScreen(BatchSplitScreen.this.content);
            }
          }
          else
          {
            if (SplitDialog.this.refresher != null)
              SplitDialog.this.refresher.refresh();
            GameMain.engineBridge.handlers.remove(getKey());
            ScreenManager.removeScreen(BatchSplitScreen.this.content);
          }
          input.close();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }

    /**
     * Shown for the whole batch. BatchSplitReply or a failed send removes it.
     */
    public class WaitingScreen extends Screen2
    {
      public TransformedImageItem frame;
      public WaveText label;

      public WaitingScreen()
      {
        this.frame = new TransformedImageItem(ImageCache.acquireImage("frame2.png", 36));
        WaveText text = new WaveText(UiHelper.font24Plain, "玩命拆分中...", 16777215);
        this.label = text;
        text.animating = true;
      }

      @Override
      public void onPaint(BitmapGraphics g)
      {
        // The frame and label are centred on the screen at every paint.
        this.frame.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        this.frame.paint(g);
        this.label.position(this.frame.getMiddleX(), this.frame.getMiddleY(), 3);
        this.label.paint(g);
      }
    }
  }

  public class FreeSplitScreen extends Screen2
  {
    public ConfirmDialog dialog = new ConfirmDialog(SplitDialog.this.playerInfo)
    {
      @Override
      public void onCancel()
      {
        ScreenManager.removeScreen(FreeSplitScreen.this);
      }

      @Override
      public void onConfirm()
      {
        // The confirm screen is closed before the request. The loading indicator stays until
        // FreeSplitReply or a failed send closes it.
        ScreenManager.removeScreen(FreeSplitScreen.this);
        try
        {
          UiHelper.showLoading();
          SocketClient client = GameMain.engineBridge;
          NetReply reply = new FreeSplitReply();
          // Registered before the packet is sent, so the reply has a handler.
          client.handlers.put(reply.getKey(), reply);
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          DataOutputStream dos = new PrefixedDataOutput(baos);
          dos.writeInt(SplitDialog.this.playerInfo.levelValue);
          // The packet body is levelValue as an int, then the chosen value as a short (low 16 bits
          // only).
          dos.writeShort(getValue());
          try
          {
            GameMain.engineBridge.sendPacket((byte)54, baos.toByteArray());
            baos.close();
            dos.close();
          }
          catch (IOException e)
          {
            e.printStackTrace();
            // A failed send undoes both the registration and the loading indicator.
            client.handlers.remove(reply.getKey());
            UiHelper.closeLoading();
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    };

    @Override
    public void onPaint(BitmapGraphics g)
    {
      this.dialog.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      this.dialog.paint(g);
    }

    @Override
    public void onPointerPressed(int x, int y)
    {
      // As in the batch screen, presses reach the content only inside it, while releases and drags
      // always reach it.
      if (this.dialog.contains(x, y))
      {
        if (this.dialog.content.contains(x, y))
          this.dialog.content.pointerPressed(x, y);
      }
    }

    @Override
    public void onPointerReleased(int x, int y)
    {
      this.dialog.content.pointerReleased(x, y);
    }

    @Override
    public void onPointerDragged(int x, int y)
    {
      this.dialog.content.selector.pointerDragged(x, y);
    }

    public class FreeSplitReply
      implements NetReply
    {
      public FreeSplitReply()
      {
      }

      @Override
      public String getKey()
      {
        return String.valueOf(54);
      }

      @Override
      public void readData(ByteArrayInputStream stream)
      {
        // Unregistered first, so a single reply ends the free split whatever it carries.
        GameMain.engineBridge.handlers.remove(String.valueOf(54));
        try
        {
          DataInputStream input = new PrefixedDataInput(stream);
          // A non-zero int means success, which plays a sound and runs refresher; zero shows a
          // failure tip.
          if (input.readInt() != 0)
          {
            SoundEffects.play((byte)6, 1);
            if (SplitDialog.this.refresher != null)
              SplitDialog.this.refresher.refresh();
          }
          else
          {
            TipManager.getInstance().showTip(null, "拆分失败");
          }
          input.close();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        // Placed outside the try, so the loading indicator closes even when reading fails.
        UiHelper.closeLoading();
      }
    }
  }

  public class BatchSplitButton extends SwitchButton
  {
    public BatchSplitButton()
    {
      super.label.setText("批量拆分");
    }

    @Override
    public void action()
    {
      SoundEffects.play((byte)4, 1);
      // The popup is removed before its screen is pushed.
      ScreenManager.removeScreen(SplitDialog.this);
      ScreenManager.pushScreen(new BatchSplitScreen());
    }
  }

  public class FreeSplitButton extends SwitchButton
  {
    public FreeSplitButton()
    {
      super.label.setText("自由拆分");
    }

    @Override
    public void action()
    {
      SoundEffects.play((byte)4, 1);
      ScreenManager.removeScreen(SplitDialog.this);
      ScreenManager.pushScreen(new FreeSplitScreen());
    }
  }
}
