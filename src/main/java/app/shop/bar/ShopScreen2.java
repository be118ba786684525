/*
 * Hosts the shop screen: a framed panel, a bottom function bar, and one content screen that is
 * either a buy view or a sell view. The function bar's listener swaps the content screen. A
 * loading overlay is drawn over everything and blocks all pointer input until the current content
 * screen's finish() returns true. The frame must exist before any content screen is built, because
 * each content screen takes its bounds from the frame.
 */
package app.shop.bar;

import HD.screen.connect.Screen;
import HD.screen.shop.ShopFunctionBarEventConnect;

import app.graphics.BitmapGraphics;
import app.loading.GameMain;
import game.effect2.LoadingAnimation;
import game.sound.SoundEffects;
import game.ui.UiHelper;
import shop.bar.ShopBar;
import game.ScreenManager;
import game.Screen2;
import ui.bottombar.BottomPanel;
import ui.panel.LabelPanel;

import java.io.IOException;

public class ShopScreen2 extends Screen2
{
  public LabelPanel frame;
  public BottomPanel functionBar;
  public FunctionBarListener barListener;

  public int shopType;
  public Screen screen;
  public LoadingAnimation overlay;

  /**
   * The order matters: the frame is built before buyEvent runs, because buyEvent reads the frame's
   * bounds. The listener is attached to the bar before the bar is wrapped. buyEvent then creates
   * the initial buy screen while screen is still null.
   */
  public ShopScreen2(int type) {
    this.shopType = type;
    this.frame = new LabelPanel();
    this.barListener = new FunctionBarListener();
    ShopBar bar = new ShopBar();
    bar.listener = this.barListener;
    bar.selectIndex(0);
    this.functionBar = new BottomPanel(bar);
    this.barListener.buyEvent();
    this.overlay = new LoadingAnimation();
  }

  @Override
  public void onRemoved() {
    if (this.frame != null) {
      this.frame.onLoaded();
    }

    if (this.functionBar != null) {
      this.functionBar.onLoaded();
    }

    if (this.screen != null)
      this.screen.clear();
  }

  @Override
  public void onPaint(BitmapGraphics g)
  {
    UiHelper.drawDimBackground(g);

    this.frame.paint(g);
    // The bar is repositioned on every paint, so it follows the frame's current middle and bottom,
    // 14 pixels above the bottom edge.
    this.functionBar.position(this.frame.getMiddleX(), this.frame.getBottom() - 14, 33);
    this.functionBar.paint(g);

    this.screen.paint(g);
    if (this.overlay != null)
      this.overlay.paint(g);
  }

  @Override
  public void onUpdate()
  {
    // The overlay is dropped only after the content screen reports it has finished, and from then
    // on input is accepted.
    if ((this.overlay != null) && (this.screen.finish()))
      this.overlay = null;
  }

  public void reload()
  {
    if (this.overlay == null)
      this.overlay = new LoadingAnimation();
  }

  @Override
  public void onPointerPressed(int x, int y)
  {
    if (this.overlay == null)
    {
      // A press inside the bar's area but outside its buttons goes nowhere; it is never forwarded
      // to the content screen.
      if (this.functionBar.contains(x, y)) {
        if (this.functionBar.buttons.contains(x, y)) {
          this.functionBar.buttons.pointerPressed(x, y);
        }
      } else {
        this.screen.pointerPressed(x, y);
      }
    }
  }

  @Override
  public void onPointerDragged(int x, int y) {
    if (this.overlay == null)
      this.screen.pointerDragged(x, y);
  }

  @Override
  public void onPointerReleased(int x, int y) {
    if (this.overlay == null) {
      // Releases go to both targets, so the bar's buttons and the content screen both see the end
      // of a press.
      this.screen.pointerReleased(x, y);
      this.functionBar.buttons.pointerReleased(x, y);
    }
  }

  public class FunctionBarListener
    implements ShopFunctionBarEventConnect
  {
    // The first buyEvent call comes from the constructor and plays no sound
    public boolean bought = false;

    public FunctionBarListener() {
    }

    @Override
    public void exitEvent() {
      try {
        SoundEffects.play((byte)3, 1);
        ScreenManager.pushScreen(null);
        GameMain.engineBridge.sendCommand((byte)63);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }

    @Override
    public void buyEvent() {
      // On the first call, from the constructor, the sound is skipped and the flag is set. Every
      // later call plays the sound.
      if (!this.bought)
        this.bought = true;
      else {
        SoundEffects.play((byte)4, 1);
      }if (!(ShopScreen2.this.screen instanceof ShopScreen)) {
        try {
          GameMain.engineBridge.sendCommand((byte)63);
        } catch (IOException e) {
          e.printStackTrace();
        }
        ShopScreen2.this.reload();
        // The old content screen is cleared before it is replaced, so its resources are released
        // before the new screen is built.
        if (ShopScreen2.this.screen != null) {
          ShopScreen2.this.screen.clear();
          ShopScreen2.this.screen = null;
        }
        ShopScreen2.this.screen = new ShopScreen(ShopScreen2.this, ShopScreen2.this.frame.getLeft(), ShopScreen2.this.frame.getTop(), ShopScreen2.this.frame.width3, ShopScreen2.this.frame.height3, 20);
      }
    }

    @Override
    public void sellEvent()
    {
      // Unlike buyEvent, this always plays the sound, even when the sell view is already showing
      // and nothing changes.
      SoundEffects.play((byte)4, 1);
      if (!(ShopScreen2.this.screen instanceof SellScreen)) {
        ShopScreen2.this.reload();
        if (ShopScreen2.this.screen != null) {
          ShopScreen2.this.screen.clear();
          ShopScreen2.this.screen = null;
        }
        ShopScreen2.this.screen = new SellScreen(ShopScreen2.this, ShopScreen2.this.frame.getLeft(), ShopScreen2.this.frame.getTop(), ShopScreen2.this.frame.width3, ShopScreen2.this.frame.height3, 20);
      }
    }
  }
}
