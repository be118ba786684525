/*
 * Lobby screen that builds the background, status bar, top bar, gear and ring animations and the
 * start button, then drives them each frame. On its first update it pushes either the
 * resource-update screen or the startup screen, handing over its animators and the shared session.
 * Each update also starts the server connection once, steps the animations and the slide-in
 * movement of the bars and button list, and runs the BeginModule list. Pointer events are sent to
 * the top bar, the item buttons, the modules and the start button, and none of them are handled
 * while paused is set.
 */
package app.lobby;

import A.begin.module.BeginModule;
import A.begin.upBar.UpBarConnect;
import app.menu.ProgressHolder;
import app.menu.WidgetList;
import ui.scene.GearScreen;
import ui.scene.RotatingRing;
import ui.scene.SplashScene;
import ui.status.StatusPanel;
import app.resources.BaseButton;
import app.network.ConnectTask;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.RotatingImage;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.button.ActionButton;
import app.screen.AgeNoticeScreen;
import game.ui.ImageCache;
import lib.draw.filter.ColorFilter;
import app.loading.GameMain;
import app.loading.NetworkListener;
import app.render.PlayerPainter;
import session.GameSession;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ysj.main.GameActivity;

import java.io.IOException;
import java.util.Vector;

public class MainScene extends Screen2 {
  /**
   * Shared by every MainScene and handed to the screens it pushes, so it outlives a single
   * instance.
   */
  public static GameSession session;
  public SplashScene background;
  public ProgressHolder upBar;
  public StatusPanel progressBar;
  public WidgetList itemList;
  public boolean modulesVisible = true;
  public AlphaSprite overlay;
  public static boolean paused;
  public RotatingRing animator;
  public GearScreen glowAnimator;
  public static String statusText = "";
  public static String errorText = "";
  public static Vector messages;
  public Vector modules;
  public boolean loaded;
  public static boolean introShown;
  public ActionButton startButton;
  public static boolean dataReady;
  public static boolean lowResolution;
  public RoleCreateScreen inputState;
  public static String serverHost;
  public static String serverPort;
  public static String channelName;
  public static String appId;
  public boolean waiting;
  public BeginModule beginModule;

  public class StartButton extends ActionButton {
    public TransformedImageItem normalImage;
    public TransformedImageItem pressedImage;

    @Override
    public void action() {
      ScreenManager.pushScreen(new AgeNoticeScreen());
    }

    @Override
    public void paint(BitmapGraphics g) {
      if(this.pressed) {
        if(this.pressedImage != null) {
          this.pressedImage.position(this.getMiddleX(), this.getMiddleY(), 3);
          this.pressedImage.paint(g);
        }
      } else if(this.normalImage != null) {
        this.normalImage.position(this.getMiddleX(), this.getMiddleY(), 3);
        this.normalImage.paint(g);
      }

    }

    /**
     * If the image fails to load, both images stay null and paint draws nothing, because it checks
     * each image for null.
     */
    public StartButton() {
      try {
        GameImage normal = new GameImage("/res/8+bs.png");
        this.normalImage = new TransformedImageItem(normal, 0, 0, 20);
        // pressed state is the same image shrunk to 95%
        GameImage shrunk = GameImage.scaled(normal, (int)((float)normal.width * 0.95F), (int)((float)normal.height * 0.95F));
        this.pressedImage = new TransformedImageItem(shrunk, 0, 0, 20);
        this.setBounds(this.posX, this.posY, this.normalImage.width3, this.normalImage.height3, this.anchor);
      } catch (IOException e) {
        e.printStackTrace();
      }

    }
  }

  /**
   * The message list must exist before resetState runs, since resetState clears it.
   */
  public MainScene() {
    session = new GameSession();
    messages = new Vector();
    this.resetState();
    this.loadAssets();
  }

  /**
   * Unlike the no-argument constructor, this one keeps an existing session and only creates one
   * when none exists.
   */
  public MainScene(GameImage image) {
    if(session == null) {
      session = new GameSession();
    }

    if(image != null) {
      this.overlay = new AlphaSprite(image);
    }

    messages = new Vector();
    this.resetState();
    this.loadAssets();
  }

  @Override
  public void onPaint(BitmapGraphics g) {
    this.background.paint(g);
    this.glowAnimator.paint(g);
    this.progressBar.bar.paint(g);
    // The top bar is drawn only once its flag has been raised above zero.
    if(this.upBar.flag > 0) {
      this.upBar.progressBar.paint(g);
    }

    // The button is placed again every frame, so it stays near the bottom-right corner whatever
    // the screen size.
    this.startButton.position(GameCanvas.screenWidth - 16, GameCanvas.screenHeight - 12, 40);
    this.startButton.paint(g);
    if(this.modulesVisible) {
      for(int i = 0; i < this.modules.size(); ++i) {
        ((BeginModule)this.modules.elementAt(i)).paint(g);
      }

      for(int i = 0; i < this.itemList.items.size(); ++i) {
        ((BaseButton)this.itemList.items.elementAt(i)).paint(g);
      }
    }

    int line;
    g.setColor(16711680);

    // Each message gets its own 35-pixel row starting at y 50, so the third message is drawn at y
    // 120.
    for(line = 0; line < messages.size(); ++line) {
      g.drawString((String)messages.elementAt(line), 100, line * 35 + 50, 20);
    }

    // The overlay is drawn last so that it covers everything else.
    if(this.overlay != null) {
      this.overlay.paint(g);
    }

    g.setColor(16711680);
  }

  @Override
  public void onPointerPressed(int x, int y) {
    if(!paused) {
      if(this.upBar.progressBar.contains(x, y)) {
        this.upBar.progressBar.pointerPressed(x, y);
      }

      // A press only marks the button; its action happens on release.
      for(int i = 0; i < this.itemList.items.size(); ++i) {
        BaseButton item = (BaseButton)this.itemList.items.elementAt(i);
        if(item.contains(x, y)) {
          item.pressed = true;
        }
      }

      // Modules get every press and do their own hit testing.
      for(int i = 0; i < this.modules.size(); ++i) {
        ((BeginModule)this.modules.elementAt(i)).pointerPressed(x, y);
      }

      if(this.startButton.contains(x, y)) {
        this.startButton.push(true);
      }

    }
  }

  @Override
  public void onUpdate() {
    if(session != null) {
      if(!this.waiting) {
        // Setting running before calling connect stops later frames from starting a second
        // connection while the first is still under way.
        if(!session.connected && 0L < System.currentTimeMillis() && !session.running) {
          session.running = true;
          ConnectTask config = GameActivity.game;
          // Non-production builds always use the fixed host and port. Production reads the host
          // and port from row serverIndex of the server table. The gateway setting overrides both.
          String host = !config.production ? "dev.server.example" : config.servers[ConnectTask.serverIndex][0];
          String port = !config.production ? "14999" : config.servers[ConnectTask.serverIndex][1];
          // The gateway value is split at its last colon, so for "h:p" the host is "h" and the
          // port is "p".
          if (ConnectTask.gateway != null) {
            host = ConnectTask.gateway.substring(0, ConnectTask.gateway.lastIndexOf(':'));
            port = ConnectTask.gateway.substring(ConnectTask.gateway.lastIndexOf(':') + 1);
          }
          session.net.connect(host, port);
        }
      } else {
        this.waiting = true;
      }
    }

    // This runs once per instance; introShown is static, so the resource-update screen appears
    // only the first time and later instances push the startup screen.
    if(!this.loaded) {
      this.loaded = true;
      if(introShown) {
        ScreenManager.pushScreen(
            new StartupScene(this, this.animator, this.glowAnimator, this.progressBar, this.overlay, session));
      } else {
        introShown = true;
        ScreenManager.pushScreen(
            new ResourceUpdateScreen(this, this.animator, this.glowAnimator, this.progressBar, this.overlay, session));
      }
    }

    // ring rotation with alpha fade between 110 and 170 degrees
    RotatingRing ring = this.animator;
    // The angle moves by stepSize only when offset goes past speed. With speed 0 that happens
    // every frame, with speed 1 every second frame, so the ring turns twice as fast between 70 and
    // 110 degrees. Past 360 the angle resets to 0.
    if(++ring.offset > ring.speed) {
      ring.offset = 0;
      if((ring.angle += ring.stepSize) > 360) {
        ring.angle = 0;
      }
    }
    if(ring.angle >= 70 && ring.angle <= 110) {
      ring.speed = 0;
    } else {
      ring.speed = 1;
    }
    // Alpha changes by 20 per frame and is clamped to 0..255; a full fade-in from 0 takes 13
    // frames, because 13 × 20 = 260 is clamped to 255.
    if(ring.angle >= 110 && ring.angle <= 170) {
      if((ring.alpha += 20) > 255) {
        ring.alpha = 255;
      }
    } else if((ring.alpha -= 20) < 0) {
      ring.alpha = 0;
    }
    ring.updatePositions();

    GearScreen gear = this.glowAnimator;
    // In state 1 the gear fades by 30 per frame; once alpha drops below zero it is set to 0 and
    // the state moves to 2, which stops the fade.
    if(gear.state == 1 && (gear.alpha -= 30) < 0) {
      gear.alpha = 0;
      gear.state = 2;
    }
    // The two gears turn in opposite directions, one degree per frame, each wrapping within
    // 0..360.
    if(++gear.gear1Angle > 360) {
      gear.gear1Angle = 0;
    }
    if(--gear.gear2Angle < 0) {
      gear.gear2Angle = 360;
    }

    // slide the top bar down into view
    if(this.upBar.flag == 1) {
      // A bar at y -25 goes to -15, then to -5. The next step would give +5, so it snaps to 0 and
      // the flag becomes 2, which stops the slide.
      if(this.upBar.progressBar.getPositionY() + 10 < 0) {
        UpBarConnect bar = this.upBar.progressBar;
        bar.setY(bar.getPositionY() + 10);
      } else {
        this.upBar.progressBar.setY(0);
        this.upBar.flag = 2;
      }
    }
    // The top bar runs every frame whether or not it is sliding.
    this.upBar.progressBar.run();

    // slide the status bar up from the bottom edge
    if(this.progressBar.mode == 1) {
      Widget bar = this.progressBar.bar;
      // The bar rises 6 pixels per frame until its bottom meets the screen edge. With a 480 screen
      // and a 60-high bar it stops at 420, and mode becomes 2.
      int nextY = bar.posY - 6;
      int minY = GameCanvas.screenHeight - bar.height3;
      if(nextY > minY) {
        bar.posY = nextY;
      } else {
        bar.posY = minY;
        this.progressBar.mode = 2;
      }
    }

    // offsetY grows by spacing each frame while it is still negative. When it reaches 0 it is
    // clamped there, every button is moved one last time and running is cleared.
    if(this.itemList.running == 1) {
      int nextOffset = this.itemList.offsetY + this.itemList.spacing;
      if(nextOffset < 0) {
        this.itemList.offsetY = nextOffset;
        for(int i = 0; i < this.itemList.items.size(); ++i) {
          ((BaseButton)this.itemList.items.elementAt(i)).placeAt(0, this.itemList.offsetY);
        }
      } else {
        this.itemList.offsetY = 0;
        for(int i = 0; i < this.itemList.items.size(); ++i) {
          ((BaseButton)this.itemList.items.elementAt(i)).placeAt(0, this.itemList.offsetY);
        }
        this.itemList.running = 0;
      }
    }

    // Modules run after all the animations, once per frame.
    for(int i = 0; i < this.modules.size(); ++i) {
      ((BeginModule)this.modules.elementAt(i)).run();
    }

  }

  /**
   * Creates the scene's widgets. The player frames are static and are built only while
   * PlayerPainter.frames is null, so later instances reuse them.
   */
  public void loadAssets() {
    GameCanvas.frameInterval = 36;
    if(PlayerPainter.frames == null) {
      GameImage round = ImageCache.acquireImage("round.png", 5);
      int[][] tints = new int[][]{new int[]{115, 232, 88}, new int[]{233, 76, 88},
          new int[]{127, -128, 40}};
      // All five frames come from the same round image, each tinted with different arguments, and
      // the sprite pivots on the centre of frame 0.
      PlayerPainter.frames = new GameImage[5];
      PlayerPainter.frames[0] = ColorFilter.tint(round, 0, 0, 0, 0);
      PlayerPainter.frames[1] =
          ColorFilter.tint(round, 0, tints[0][0], tints[0][1], tints[0][2]);
      PlayerPainter.frames[2] =
          ColorFilter.tint(round, 0, tints[1][0], tints[1][1], tints[1][2]);
      PlayerPainter.frames[3] =
          ColorFilter.tint(round, 0, tints[2][0], tints[2][1], tints[2][2]);
      PlayerPainter.frames[4] = ColorFilter.tint(round, 0);
      PlayerPainter.sprite =
          new RotatingImage(PlayerPainter.frames[0], 0, 30,
              PlayerPainter.frames[0].width >> 1,
              PlayerPainter.frames[0].height >> 1);
    }

    short screenWidth = GameCanvas.screenWidth;

    // This compares ten times width/height against 16 in integer arithmetic. 1024×768 gives 13 and
    // sets lowResolution, while 800×480 gives exactly 16 and does not; nothing here sets it back
    // to false.
    if(GameCanvas.screenWidth * 100 * 10
        / (GameCanvas.screenHeight * 100) < 16) {
      lowResolution = true;
    }

    new Vector();
    this.background = new SplashScene();
    this.upBar = new ProgressHolder();
    this.progressBar = new StatusPanel();
    this.itemList = new WidgetList();
    this.modules = new Vector();
    this.animator = new RotatingRing();
    this.glowAnimator = new GearScreen();
    this.startButton = new StartButton();
    // A placeholder is stored only when no app id was set before.
    if(appId == null) {
      appId = "YOUR_APP_ID";
    }

  }

  /**
   * Clears the messages and closes any existing shared client, removing its reply handlers so that
   * replies for the old connection are not delivered. Then it sets up a new NetworkListener and a
   * fresh RoleCreateScreen.
   */
  public void resetState() {
    messages.removeAllElements();
    dataReady = true;
    if(GameMain.engineBridge != null) {
      GameMain.engineBridge.close();
      GameMain.engineBridge.handlers.clear();
    }

    new NetworkListener();
    this.inputState = null;
    this.inputState = new RoleCreateScreen();
  }

  @Override
  public void onPointerDragged(int x, int y) {
    if(!paused) {
      // Unlike a press, the top bar gets every drag, even outside its bounds.
      this.upBar.progressBar.pointerDragged(x, y);

      for(int i = 0; i < this.itemList.items.size(); ++i) {
        BaseButton item = (BaseButton)this.itemList.items.elementAt(i);
        // Dragging off a button clears its pressed flag, so releasing elsewhere won't trigger it;
        // moving back over it does not set the flag again.
        if(!item.contains(x, y)) {
          item.pressed = false;
        }
      }

      for(int i = 0; i < this.modules.size(); ++i) {
        ((BeginModule)this.modules.elementAt(i)).pointerDragged(x, y);
      }

    }
  }

  public void removeModule(BeginModule module) {
    if(module != null) {
      // Only the first matching element is removed, and a null module is ignored.
      this.modules.removeElement(module);
    }

  }

  @Override
  public void onPointerReleased(int x, int y) {
    if(!paused) {
      if(this.upBar.progressBar.contains(x, y)) {
        System.out.println("upBarControl pointerReleased");
        this.upBar.progressBar.pointerReleased(x, y);
      }

      for(int i = 0; i < this.itemList.items.size(); ++i) {
        BaseButton item = (BaseButton)this.itemList.items.elementAt(i);
        if(item.contains(x, y)) {
          item.pointerReleased(x, y);
        }
      }

      for(int i = 0; i < this.modules.size(); ++i) {
        ((BeginModule)this.modules.elementAt(i)).pointerReleased(x, y);
      }

      // The action fires only when the press began on the button and the release also lands on it.
      if(this.startButton.pressed && this.startButton.contains(x, y)) {
        this.startButton.action();
      }

      // The pressed state is always cleared on release, whether or not the action ran.
      this.startButton.push(false);
    }

  }
}
