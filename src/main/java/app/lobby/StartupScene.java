/*
 * Drives the startup title screen: it paints the backdrop, a blinking tap prompt or, until the
 * room is loaded, a wait indicator, plus a progress bar and status panel, and fades out an
 * optional popup. onUpdate sends one request once the session is connected, advances the prompt's
 * blink states and steps a two-state sequence. After a tap has hidden the prompt and the
 * backdrop's alpha is below 100, it opens the server list module; at alpha 0 it shows the session
 * ring and status bar.
 */
package app.lobby;

import A.begin.module.BeginModule;
import app.server.list.ServerListModule;
import app.io.PrefixedDataOutput;
import game.Screen2;
import game.GameCanvas;
import game.ScreenManager;
import ui.scene.GearScreen;
import ui.scene.RotatingRing;
import ui.status.StatusPanel;
import session.GameSession;
import ysj.main.GameActivity;
import app.graphics.BitmapGraphics;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class StartupScene extends Screen2
{
  public byte state;
  public boolean requested;
  public MainScene game;
  public RotatingRing session;
  public GearScreen world;
  public StatusPanel hud;
  public AlphaSprite popup;
  public GameSession connection;
  public ProgressBar topBar;
  public AnyKeyPrompt banner;
  public FindServerButton waitScreen;

  public StartupScene(MainScene game, RotatingRing session, GearScreen world, StatusPanel hud, AlphaSprite popup, GameSession connection)
  {
    this.game = game;
    this.session = session;
    this.world = world;
    this.hud = hud;
    this.popup = popup;
    this.connection = connection;
    this.topBar = new ProgressBar();
    this.banner = new AnyKeyPrompt();
    // The prompt sits 9 px above the progress bar: a 480 px screen, a 40 px bar and a 30 px image
    // give posY 401.
    this.banner.posY = (GameCanvas.screenHeight - this.topBar.barHeight - 9 - this.banner.image.height);
    this.waitScreen = new FindServerButton();
  }

  @Override
  public void onPaint(BitmapGraphics g) {
    this.world.paint(g);

    if (this.connection.room.loaded)
      this.banner.paint(g);
    else {
      this.waitScreen.paint(g);
    }
    this.topBar.paint(g);
    this.hud.paint(g);
    if (this.popup != null) {
      this.popup.visible = false;
      this.popup.drawWithAlpha(g);
    }
  }

  @Override
  public void onKeyReleased(int key) {
    GameActivity.addMessage("first module keyReleased");
  }

  @Override
  public void onKeyPressed(int key) {
    GameActivity.addMessage("first module keypressed");
  }

  @Override
  public void onPointerPressed(int x, int y) {
    // Taps count only once the popup is absent or fully faded and the room is loaded; they set the
    // backdrop state and switch the prompt to the fast blink with delay 1.
    if ((this.popup == null) || (this.popup.alpha <= 0)) {
      if (this.connection.room.loaded) {
        this.world.state = 1;
        this.banner.delay = 1;
        this.banner.state = 1;
      }
    }
  }

  @Override
  public void onUpdate() {
    if ((this.connection != null) && (this.connection.connected) && (!this.requested)) {
      // requested makes the request go out once, on the first update that finds the connection up.
      this.requested = true;
      try
      {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new PrefixedDataOutput(bos);
        dos.writeShort(98);
        byte[] data = bos.toByteArray();
        bos.close();
        dos.close();
        this.connection.net.sendPacket((byte)11, data);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // Blinks the prompt; after a tap it blinks faster, then hides once it has toggled 7 times.
    switch (this.banner.state) {
    case 0:
      this.banner.offset = ((byte)(this.banner.offset + 1));
      if (this.banner.offset > this.banner.delay) {
        this.banner.visible = (!this.banner.visible);
        this.banner.offset = 0;
      }

      break;
    case 1:
      this.banner.offset = ((byte)(this.banner.offset + 1));
      // With delay 1 the prompt toggles every second update, since offset must exceed 1 first.
      if (this.banner.offset > this.banner.delay) {
        this.banner.visible = (!this.banner.visible);
        this.banner.offset = 0;
        this.banner.speed = ((byte)(this.banner.speed + 1));
      }
      if (this.banner.speed >= 7) {
        this.banner.visible = false;
        this.banner.state = 2;
      }
    }

    if (this.popup != null) {
      // The popup fades by 6 alpha units per update and is clamped at 0: from 100 it reaches 0 on
      // the 17th update.
      this.popup.alpha -= 6;
      if (this.popup.alpha < 0) this.popup.alpha = 0;
    }
    switch (this.state) {
    case 0:
      // State 0 waits for both the hidden prompt and a backdrop alpha under 100, then enters the
      // server list once and moves to state 1.
      if ((this.world.alpha < 100) && (this.banner.state == 2)) {
        BeginModule module = new ServerListModule(this.game);
        module.moveX(GameCanvas.screenWidth);
        module.enter(null);
        this.game.upBar.progressBar.setY(-115);
        this.game.upBar.flag = 1;
        this.game.itemList.update();
        this.state = 1;
        ScreenManager.pushScreen(null);
      }
      break;
    case 1:
      if ((this.world.alpha <= 0) && (this.banner.state == 2)) {
        this.session.visible = true;
        this.hud.bar.visible = true;
      }
      break;
    }
  }
}
