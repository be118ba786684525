/*
 * Hosts one of three panels (recharge, mall or prop shop) inside a framed area above a bottom
 * function bar, with a loading overlay drawn on top. The constructor selects a bar button and
 * opens the matching panel through the inner listener. The listener swaps panels by clearing the
 * old one and building the new one at the area's bounds. While the overlay exists, press, drag and
 * release events are dropped. Each switch brings back the overlay through reload(), and onUpdate
 * removes it once the current panel's finish() returns true.
 */
package app.recharge;

import HD.screen.connect.Screen;
import HD.screen.connect.ScreenEventConnect;
import HD.screen.recharge.RechargeFunctionBarEventConnect;

import app.craft.BagScreen;
import app.craft.MallScreen;
import app.graphics.BitmapGraphics;
import app.screen.functionbar.FunctionBarMenu;
import game.effect2.LoadingAnimation;
import game.sound.SoundEffects;
import game.ui.UiHelper;
import game.ScreenManager;
import game.Screen2;
import ui.bottombar.BottomPanel;
import ui.panel.LabelPanel;

import ysj.main.GameActivity;

/**
 * 充值/商城画面
 */
public class PurchaseScreen extends Screen2 implements ScreenEventConnect
{
  /** 功能栏 */
  public BottomPanel functionBar;
  /** 面板 */
  public Screen screen;
  /** 区域 */
  public LabelPanel area = new LabelPanel();
  /** 功能栏事件 */
  public FunctionBarListener listener = new FunctionBarListener();
  /** 进入动画 */
  public LoadingAnimation overlay;
  /** 开始标志 */
  public boolean started;

  public PurchaseScreen(int index)
  {
    // 创建工具栏
    FunctionBarMenu buttons = new FunctionBarMenu();
    // The listener is attached before the bar is wrapped, so that button presses reach the
    // panel-switching handlers below.
    buttons.rechargeFunctionBar = listener;
    buttons.selectIndex(index);
    functionBar = new BottomPanel(buttons);
    // 初始画面
    switch(index)
    {
    // Index 0 opens recharge, 1 the mall and 2 the prop shop; any other index opens no panel.
    case 0:
      listener.rechargeEvent();
      break;
    case 1:
      listener.mallEvent();
      break;
    case 2:
      listener.rmbEvent();
      break;
    }
    // 加载效果
    overlay = new LoadingAnimation();
  }

  /**
   * Each handler does nothing more when the requested panel type is already shown, so tapping the
   * active tab again does not rebuild it.
   */
  public class FunctionBarListener implements RechargeFunctionBarEventConnect
  {
    /** 首次打开标志,首次打开不播放音效 */
    public boolean rechargeOpened;

    @Override
    public void rechargeEvent()
    {
      // Only the first recharge open (the constructor's call with index 0) is silent; later opens
      // play sound effect 4, as the other tabs always do.
      if(!rechargeOpened)
      {
        rechargeOpened = true;
      }
      else
      {
        SoundEffects.play((byte) 4, 1);
      }
      // 之前不是,置换为充值
      if(!(screen instanceof RechargeScreen2))
      {
        // Bringing back the overlay blocks input until the new panel reports finish() in onUpdate.
        reload();
        // 置空
        if(screen != null)
        {
          // The old panel is cleared and dropped before its replacement is built.
          screen.clear();
          screen = null;
        }
        // 加载充值
        screen = new RechargeScreen2(area.getLeft(), area.getTop(), area.width3, area.height3, 20);
      }
    }

    @Override
    public void exitEvent()
    {
      SoundEffects.play((byte) 3, 1);
      ScreenManager.pushScreen(null);
    }

    @Override
    public void mallEvent()
    {
      SoundEffects.play((byte) 4, 1);
      // 之前不是
      if(!(screen instanceof MallScreen))
      {
        reload();
        // 置空
        if(screen != null)
        {
          screen.clear();
          screen = null;
        }
        // 加载商城
        screen = new MallScreen(PurchaseScreen.this, area.getLeft(), area.getTop(), area.width3, area.height3, 20);
      }
    }

    @Override
    public void rmbEvent()
    {
      SoundEffects.play((byte) 4, 1);
      // 之前不是
      if(!(screen instanceof PropShopScreen))
      {
        reload();
        // 置空
        if(screen != null)
        {
          screen.clear();
          screen = null;
        }
        // 加载rmb画面
        screen = new PropShopScreen(PurchaseScreen.this, area.getLeft(), area.getTop(), area.width3, area.height3, 20);
      }
    }
  }

  /**
   * On removal the current panel is cleared, but the screen field still refers to it.
   */
  @Override
  public void onRemoved()
  {
    if(area != null)
    {
      area.onLoaded();
    }
    if(functionBar != null)
    {
      functionBar.onLoaded();
    }
    if(screen != null)
    {
      screen.clear();
    }
  }

  @Override
  public int getCode()
  {
    return 0;
  }

  @Override
  public void reload()
  {
    // A switch made while an overlay is already running keeps that overlay instead of starting a
    // new one.
    if(overlay == null)
    {
      overlay = new LoadingAnimation();
    }
  }

  @Override
  public void onPaint(BitmapGraphics g)
  {
    // 背景遮罩
    UiHelper.drawDimBackground(g);
    // 背景
    area.paint(g);
    // 功能栏
    functionBar.position(area.getMiddleX(), area.getBottom() - 14, 33);
    // The bar is positioned every frame, centred on the area's middle x and 14 units above its
    // bottom, so it follows the area's current bounds.
    functionBar.paint(g);
    // 交给最前面的画面
    screen.paint(g);
    // 进入动画
    if(overlay != null)
    {
      overlay.paint(g);
    }
  }

  @Override
  public void onPointerPressed(int x, int y)
  {
    // 如果在动画中
    if(overlay != null)
    {// 拒收事件
    }
    else if(functionBar.contains(x, y))
    {
      // A press inside the bar but outside its buttons is swallowed and never reaches the panel.
      if(functionBar.buttons.contains(x, y))
      {
        functionBar.buttons.pointerPressed(x, y);
      }
    }
    else
    {
      screen.pointerPressed(x, y);
    }
  }

  @Override
  public void onPointerReleased(int x, int y)
  {
    // 如果在动画中
    if(overlay != null)
    {// 拒收事件
    }
    else
    {
      // A release goes to both the panel and the bar buttons with no hit test, unlike presses,
      // which go to only one of them.
      screen.pointerReleased(x, y);
      functionBar.buttons.pointerReleased(x, y);
    }
  }

  @Override
  public void onPointerDragged(int x, int y)
  {
    // 如果在动画中
    if(overlay != null)
    {// 拒收事件
    }
    else
    {
      screen.pointerDragged(x, y);
    }
  }

  @Override
  public void onUpdate()
  {
    // The started flag makes this block run on the first update only.
    if(!started)
    {
      started = true;
      if(GameActivity.game != null)
      {
        GameActivity activity = GameActivity.instance;
      }
    }
    // 等待进入场景中
    if(overlay != null)
    {
      // 面板加载完毕
      if(screen.finish())
      {
        // Clearing the overlay is what re-enables the pointer handlers.
        overlay = null;
      }
    }
  }
}
