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
  public Unit playerInfo;
  public ShapeWidget panel;
  public PropFunctionConnect refresher;
  /**
   * Set by a press outside the panel. The dialog closes only if the release is outside as well.
   */
  public boolean outside;

  public SplitDialog(Unit paramUnit, int paramInt1, int paramInt2, int paramInt3)
  {
    this.playerInfo = paramUnit;
    this.panel = new ShapeWidget(240, 128, 0);
    this.panel.posX = paramInt1;
    this.panel.posY = paramInt2;
    this.panel.anchor = paramInt3;
    this.freeButton = new FreeSplitButton();
    this.batchButton = new BatchSplitButton();
  }

  @Override
  public void onPaint(BitmapGraphics paramBitmapGraphics)
  {
    // The two buttons sit 4 pixels either side of the panel's middle.
    this.freeButton.position(this.panel.getMiddleX(), this.panel.getMiddleY() - 4, 33);
    this.freeButton.paint(paramBitmapGraphics);
    this.batchButton.position(this.panel.getMiddleX(), this.panel.getMiddleY() + 4, 17);
    this.batchButton.paint(paramBitmapGraphics);
  }

  @Override
  public void onPointerPressed(int paramInt1, int paramInt2)
  {
    if (this.panel.collideWish(paramInt1, paramInt2))
    {
      if (this.freeButton.collideWish(paramInt1, paramInt2))
        this.freeButton.pressed = true;
      else if (this.batchButton.collideWish(paramInt1, paramInt2))
        this.batchButton.pressed = true;
    }
    else
    {
      this.outside = true;
    }
  }

  @Override
  public void onPointerReleased(int paramInt1, int paramInt2)
  {
    // A tap outside the panel closes the dialog.
    if ((this.outside) && (!this.panel.collideWish(paramInt1, paramInt2)))
    {
      ScreenManager.removeScreen(this);
      return;
    }
    // A button acts only if the press started on it and the release ends on it. Both flags are
    // cleared afterwards.
    if ((this.freeButton.pressed) && (this.freeButton.collideWish(paramInt1, paramInt2)))
      this.freeButton.action();
    else if ((this.batchButton.pressed) && (this.batchButton.collideWish(paramInt1, paramInt2)))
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
      this.content = new WaitingScreen();
      ConfirmDialog local1 = new ConfirmDialog(SplitDialog.this.playerInfo)
      {
        @Override
        public void onCancel()
        {
          ScreenManager.removeScreen(BatchSplitScreen.this);
        }

        @Override
        public void onConfirm()
        {
          // The reply is registered under key "54" before the first packet goes out, so the first
          // response finds it. The waiting screen stays until the reply removes it.
          ScreenManager.removeScreen(BatchSplitScreen.this);
          SocketClient localSocketClient = GameMain.engineBridge;
          // limit is the unit's capacity and amount is the per-split number entered.
          NetReply localBatchSplitReply = new BatchSplitReply(SplitDialog.this.playerInfo.xpValue, getValue());
          localSocketClient.handlers.put(localBatchSplitReply.getKey(), localBatchSplitReply);
          ScreenManager.pushScreen(BatchSplitScreen.this.content);
          BatchSplitScreen.sendBatchSplit(BatchSplitScreen.this, getValue());
        }
      };
      this.dialog = local1;
      RichText localRichText = new RichText(UiHelper.font20Style3, "请输入每份拆分的数量");
      local1.badge = localRichText;
      localRichText.baseColor = 16777215;
    }

    /**
     * Packet 54 carries the unit's count as an int and the amount as a short. writeShort sends
     * only the low 16 bits.
     */
    public static void sendBatchSplit(BatchSplitScreen paramBatchSplitScreen, int paramInt)
    {
      try
      {
        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream localDataOutputStream = new PrefixedDataOutput(localByteArrayOutputStream);
        localDataOutputStream.writeInt(paramBatchSplitScreen.owner().playerInfo.levelValue);
        localDataOutputStream.writeShort(paramInt);
        try
        {
          byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
          GameMain.engineBridge.sendPacket((byte)54, arrayOfByte);
          localByteArrayOutputStream.close();
          localDataOutputStream.close();
        }
        catch (IOException localIOException)
        {
          // On an error the reply is unregistered and the waiting screen is closed.
          localIOException.printStackTrace();
          GameMain.engineBridge.handlers.remove(String.valueOf(54));
          ScreenManager.removeScreen(paramBatchSplitScreen.content);
        }
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }

    @Override
    public void onPointerPressed(int paramInt1, int paramInt2)
    {
      // A press reaches the content only inside both the dialog and its content. Releases and
      // drags are always forwarded, so a press always gets its release.
      if (this.dialog.collideWish(paramInt1, paramInt2))
      {
        if (this.dialog.content.collideWish(paramInt1, paramInt2))
          this.dialog.content.pointerPressed(paramInt1, paramInt2);
      }
    }

    @Override
    public void onPointerReleased(int paramInt1, int paramInt2)
    {
      this.dialog.content.pointerReleased(paramInt1, paramInt2);
    }

    @Override
    public void onPaint(BitmapGraphics paramBitmapGraphics)
    {
      this.dialog.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      this.dialog.paint(paramBitmapGraphics);
    }

    @Override
    public void onPointerDragged(int paramInt1, int paramInt2)
    {
      this.dialog.content.selector.pointerDragged(paramInt1, paramInt2);
    }

    private SplitDialog owner()
    {
      return SplitDialog.this;
    }

    public class BatchSplitReply
      implements NetReply
    {
      public int limit;
      public int amount;

      public BatchSplitReply(int paramInt1, int paramInt2)
      {
        this.limit = paramInt1;
        this.amount = paramInt2;
      }

      @Override
      public String getKey()
      {
        // This matches the packet type sent, so the server's response to packet 54 is routed here.
        // FreeSplitReply uses the same key.
        return String.valueOf(54);
      }

      @Override
      public void readData(ByteArrayInputStream paramByteArrayInputStream)
      {
        try
        {
          DataInputStream localDataInputStream = new PrefixedDataInput(paramByteArrayInputStream);
          // A non-zero code means the server accepted the split.
          int i = localDataInputStream.readInt();
          GameActivity.log("code:" + i + " limit:" + this.limit + " amount:" + this.amount);
          // Keeps sending the next split while the server accepts it.
          if (i != 0)
          {
            // limit and amount are not changed here. So while limit exceeds amount, the repeat
            // ends only when a reply carries code 0.
            if (this.limit - this.amount > 0)
            {
              // This blocks the thread delivering the reply for 50 ms before the next send.
              Thread.sleep(50L);
              BatchSplitScreen.sendBatchSplit(BatchSplitScreen.this, this.amount);
            }
            else
            {
              // On finishing, the view is refreshed and this reply is unregistered. The waiting
              // screen is closed.
              if (SplitDialog.this.refresher != null)
                SplitDialog.this.refresher.refresh();
              SocketClient localSocketClient = GameMain.engineBridge;
              String str = getKey();
              localSocketClient.handlers.remove(str);
              ScreenManager.removeScreen(BatchSplitScreen.this.content);
            }
          }
          else
          {
            if (SplitDialog.this.refresher != null)
              SplitDialog.this.refresher.refresh();
            SocketClient localSocketClient = GameMain.engineBridge;
            String str = getKey();
            localSocketClient.handlers.remove(str);
            ScreenManager.removeScreen(BatchSplitScreen.this.content);
          }
          localDataInputStream.close();
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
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
        WaveText localWaveText = new WaveText(UiHelper.font24Plain, "玩命拆分中...", 16777215);
        this.label = localWaveText;
        localWaveText.animating = true;
      }

      @Override
      public void onPaint(BitmapGraphics paramBitmapGraphics)
      {
        this.frame.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        this.frame.paint(paramBitmapGraphics);
        this.label.position(this.frame.getMiddleX(), this.frame.getMiddleY(), 3);
        this.label.paint(paramBitmapGraphics);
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
          SocketClient localSocketClient = GameMain.engineBridge;
          NetReply localFreeSplitReply = new FreeSplitReply();
          // Registered before the send so the response is not missed.
          localSocketClient.handlers.put(localFreeSplitReply.getKey(), localFreeSplitReply);
          ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
          DataOutputStream localDataOutputStream = new PrefixedDataOutput(localByteArrayOutputStream);
          localDataOutputStream.writeInt(SplitDialog.this.playerInfo.levelValue);
          localDataOutputStream.writeShort(getValue());
          try
          {
            byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
            GameMain.engineBridge.sendPacket((byte)54, arrayOfByte);
            localByteArrayOutputStream.close();
            localDataOutputStream.close();
          }
          catch (IOException localIOException)
          {
            localIOException.printStackTrace();
            localSocketClient.handlers.remove(localFreeSplitReply.getKey());
            UiHelper.closeLoading();
          }
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
        }
      }
    };

    @Override
    public void onPaint(BitmapGraphics paramBitmapGraphics)
    {
      this.dialog.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      this.dialog.paint(paramBitmapGraphics);
    }

    @Override
    public void onPointerPressed(int paramInt1, int paramInt2)
    {
      if (this.dialog.collideWish(paramInt1, paramInt2))
      {
        if (this.dialog.content.collideWish(paramInt1, paramInt2))
          this.dialog.content.pointerPressed(paramInt1, paramInt2);
      }
    }

    @Override
    public void onPointerReleased(int paramInt1, int paramInt2)
    {
      this.dialog.content.pointerReleased(paramInt1, paramInt2);
    }

    @Override
    public void onPointerDragged(int paramInt1, int paramInt2)
    {
      this.dialog.content.selector.pointerDragged(paramInt1, paramInt2);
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
      public void readData(ByteArrayInputStream paramByteArrayInputStream)
      {
        SocketClient localSocketClient = GameMain.engineBridge;
        String str = String.valueOf(54);
        // Unregisters itself before parsing, so only one response is handled even if parsing
        // fails.
        localSocketClient.handlers.remove(str);
        try
        {
          DataInputStream localDataInputStream = new PrefixedDataInput(paramByteArrayInputStream);
          // A non-zero code means success: sound plus refresh. Zero shows the failure tip.
          if (localDataInputStream.readInt() != 0)
          {
            SoundEffects.play((byte)6, 1);
            if (SplitDialog.this.refresher != null)
              SplitDialog.this.refresher.refresh();
          }
          else
          {
            TipManager.getInstance().showTip(null, "拆分失败");
          }
          localDataInputStream.close();
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
        }
        // Outside the try, so the loading indicator closes even when reading throws.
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
      // This dialog is removed before the next screen is pushed. The inner screens still read
      // playerInfo and refresher through SplitDialog.this.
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
