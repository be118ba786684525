/*
 * Queue screen shown while waiting to log in. It registers a reply handler on the shared client,
 * sends a poll command once a second and puts the returned position in a label with animated dots
 * after it. Removing the screen unregisters the handler. The close button closes the client and
 * removes the screen.
 */
package app2;

import app.io.PrefixedDataInput;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.prop.ui.Divider;
import app.prop.ui.FrameButton;
import game.ui.RichText;
import game.ui.UiHelper;
import app.loading.GameMain;
import app.net.SocketClient;
import netPack.NetReply;
import game.sound.SoundEffects;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class QueueScene extends Screen2 {
  /**
   * Starts at zero, so the first update sends a poll straight away.
   */
  public long lastSendTime;
  public RichText queueLabel;
  public String dots = "";
  public RichText hintLabel;
  public int hintWidth;
  public Divider entries = new Divider(160);
  public CloseButton closeButton = new CloseButton();
  public int dotCount;
  public int frameCounter;

  /**
   * Handles the server's queue reply and turns the zero-based position into a one-based number: a
   * reply of 0 is shown as 1.
   */
  public class QueueReply implements NetReply {

    @Override
    public String getKey() {
      // This key must match the command byte sent in onUpdate and the handler key removed in
      // onRemoved.
      return String.valueOf(2);
    }

    @Override
    public void readData(ByteArrayInputStream stream) {
      try {
        PrefixedDataInput input = new PrefixedDataInput(stream);
        int position = input.readShort() + 1;
        if(queueLabel != null) {
          queueLabel.setText("当前排队位置第 \u00a4ff0000" + position + "\u00a4ffffff \u4f4d，正在登录中");
        }
      } catch (IOException e) {
        e.printStackTrace();
      }

    }
  }

  /**
   * The handler is put on the client at construction time, so the client must already exist when
   * this screen is created.
   */
  public QueueScene() {
    this.queueLabel = new RichText(UiHelper.font24Plain, "");
    this.queueLabel.baseColor = 16777215;
    this.hintLabel = new RichText(UiHelper.font24Plain, "···");
    this.hintWidth = this.hintLabel.width3;
    this.hintLabel.baseColor = 16777215;
    SocketClient client = GameMain.engineBridge;
    NetReply reply = new QueueReply();
    // The handler is registered on the shared client, and onRemoved removes it again under the
    // same key.
    client.handlers.put(reply.getKey(), reply);
  }

  @Override
  public void onPaint(BitmapGraphics g) {
    this.entries.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
    this.entries.paint(g);
    int centerOffset = (this.entries.width3 - (this.queueLabel.width3 + this.hintWidth)) / 2;
    // The label is shifted left by half the width of the full three-dot hint, which leaves room
    // for the dots drawn to its right.
    this.queueLabel.position(this.entries.getMiddleX() - this.hintWidth / 2, this.entries.getMiddleY() - 20, 3);
    this.queueLabel.paint(g);
    g.setFont(UiHelper.font24Plain);
    g.setColor(16777215);
    g.drawString(this.dots, this.queueLabel.getRight() + 4, this.queueLabel.getBottom(), 36);
    g.setFont(GameCanvas.font);
    this.closeButton.position(
        this.entries.getMiddleX(), this.entries.getBottom() - 10, 33);
    FrameButton button = this.closeButton;
    button.drawFrame(
        g, button.getMiddleX(), button.getMiddleY(), 3);
  }

  @Override
  public void onRemoved() {
    SocketClient client = GameMain.engineBridge;
    if(client != null) {
      client.handlers.remove(String.valueOf(2));
    }
    if(this.entries != null) {
      this.entries.onLoaded();
    }

  }

  @Override
  public void onUpdate() {
    // poll the queue position once per second
    if(System.currentTimeMillis() - this.lastSendTime > 1000L) {
      this.lastSendTime = System.currentTimeMillis();

      try {
        GameMain.engineBridge.sendCommand((byte)2);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    // Every six frames dotCount steps up. After reaching 3 it is set to -1, so the next step
    // yields 0 and an empty string, giving the cycle 1, 2, 3, 0.
    if(this.frameCounter++ % 6 == 0) {
      ++this.dotCount;
      this.dots = "";

      for(int i = 0; i < this.dotCount; ++i) {
        this.dots = new StringBuilder().append(this.dots).append("·").toString();
      }

      if(this.dotCount >= 3) {
        this.dotCount = -1;
      }
    }

  }

  /**
   * A press only marks the close button; closing happens on release.
   */
  @Override
  public void onPointerPressed(int x, int y) {
    if(this.closeButton.contains(x, y)) {
      this.closeButton.pressed = true;
    }

  }

  @Override
  public void onPointerReleased(int x, int y) {
    if(this.closeButton.pressed && this.closeButton.contains(x, y)) {
      this.closeButton.action();
    }

    // The pressed flag is cleared after every release, so a press released outside the button does
    // nothing.
    this.closeButton.pressed = false;
  }

  /**
   * Closing plays a sound effect, closes the shared client and removes this queue screen from the
   * screen manager.
   */
  public class CloseButton extends FrameButton {
    @Override
    public void action() {
      SoundEffects.play((byte)3, 1);
      GameMain.engineBridge.close();
      ScreenManager.removeScreen(QueueScene.this);
    }

    @Override
    public GameImage createIcon() {
      return this.loadImage("word_close.png", 7);
    }
  }
}
