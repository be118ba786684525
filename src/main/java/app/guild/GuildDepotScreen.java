/*
 * Hosts the guild depot: a labelled panel, a bottom function bar and one swappable content screen
 * that fills the panel's area. The bar reports taps to DepotEventHandler, which clears the current
 * content and replaces it with a GuildWarehouseScreen, DepotScreen or GuildDepotScreen2. Each
 * switch calls reload to show a loading animation. While it shows, all pointer input is ignored,
 * and onUpdate drops it once the content's finish returns true. The constructor opens content
 * right away, since onPaint and the pointer handlers use screen without a null check.
 */
package app.guild;

import HD.screen.connect.Screen;
import HD.screen.connect.ScreenEventConnect;
import HD.screen.guild.GuildDepotFunctionBarEventConnect;

import game.sound.SoundEffects;

import game.effect2.LoadingAnimation;
import game.ui.UiHelper;
import guild.depot.ui.GuildDepotFunctionBar;
import game.Screen2;
import game.ScreenManager;
import ui.bottombar.BottomPanel;
import ui.panel.LabelPanel;
import app.graphics.BitmapGraphics;
import app.loading.GameMain;

import java.io.IOException;

public class GuildDepotScreen
  extends Screen2
  implements ScreenEventConnect
{
  /**
   * Returned by getCode.
   */
  public int code;
  public Screen screen;
  /**
   * Non-null while loading. It blocks input and is cleared in onUpdate.
   */
  public LoadingAnimation popup;
  public LabelPanel depotPanel;
  public BottomPanel functionBar;
  public DepotEventHandler eventHandler;
  
  /**
   * The handler is wired into the bar before extractEvent is called directly. Because screen is
   * still null, that call builds the first GuildWarehouseScreen, and the popup assigned afterwards
   * replaces the one reload created.
   */
  public GuildDepotScreen(int code)
  {
    this.code = code;
    this.depotPanel = new LabelPanel();
    this.eventHandler = new DepotEventHandler();
    GuildDepotFunctionBar bar = new GuildDepotFunctionBar();
    this.functionBar = new BottomPanel(bar);
    bar.functionBar = this.eventHandler;
    bar.selectIndex(0);
    
    this.eventHandler.extractEvent();
    
    this.popup = new LoadingAnimation();
  }
  
  @Override
  public void onPaint(BitmapGraphics g)
  {
    UiHelper.drawDimBackground(g);
    
    this.depotPanel.paint(g);
    
    // The bar is repositioned every frame, at the panel's middle x and 14 pixels above its bottom.
    this.functionBar.position(this.depotPanel.getMiddleX(), this.depotPanel.getBottom() - 14, 33);
    
    this.functionBar.paint(g);
    
    // The content is painted over the panel and bar, and the loading popup last so it covers
    // everything.
    this.screen.paint(g);
    if (this.popup != null) {
      this.popup.paint(g);
    }
  }
  
  @Override
  public void onPointerPressed(int x, int y)
  {
    if (this.popup == null)
    {
      // Presses on the bar go only to its buttons; all other presses go to the content screen.
      if (this.functionBar.contains(x, y))
      {
        if (this.functionBar.buttons.contains(x, y)) {
          this.functionBar.buttons.pointerPressed(x, y);
        }
      }
      else
      {
        this.screen.pointerPressed(x, y);
      }
    }
  }
  
  @Override
  public void onUpdate()
  {
    if ((this.popup != null) && 
      (this.screen.finish())) {
      this.popup = null;
    }
  }
  
  @Override
  public int getCode()
  {
    return this.code;
  }
  
  @Override
  public void reload()
  {
    if (this.popup == null) {
      this.popup = new LoadingAnimation();
    }
  }
  
  @Override
  public void onPointerReleased(int x, int y)
  {
    if (this.popup == null)
    {
      this.screen.pointerReleased(x, y);
      // Releases go to both the content and the bar buttons, so whichever took the press can
      // finish it.
      this.functionBar.buttons.pointerReleased(x, y);
    }
  }
  
  @Override
  public void onPointerDragged(int px, int py)
  {
    if (this.popup == null) {
      this.screen.pointerDragged(px, py);
    }
  }
  
  public class DepotEventHandler
    implements GuildDepotFunctionBarEventConnect
  {
    public boolean storageRequested;
    
    public DepotEventHandler() {}
    
    @Override
    public void extractEvent()
    {
      SoundEffects.play((byte)4, 1);
      // Rebuilds only when the content is not already a GuildWarehouseScreen, so tapping the
      // active tab just plays the sound.
      if (!(GuildDepotScreen.this.screen instanceof GuildWarehouseScreen))
      {
        GuildDepotScreen.this.reload();
        if (GuildDepotScreen.this.screen != null)
        {
          GuildDepotScreen.this.screen.clear();
          GuildDepotScreen.this.screen = null;
        }
        GuildDepotScreen.this.screen = new GuildWarehouseScreen(GuildDepotScreen.this, GuildDepotScreen.this.depotPanel.getLeft(), GuildDepotScreen.this.depotPanel.getTop(), GuildDepotScreen.this.depotPanel.width3, GuildDepotScreen.this.depotPanel.height3, 20);
      }
    }
    
    @Override
    public void storageEvent()
    {
      // the first call comes from setup and plays no sound
      if (!this.storageRequested) {
        this.storageRequested = true;
      } else {
        SoundEffects.play((byte)4, 1);
      }
      // Before building a DepotScreen it sends command -84. An IOException is printed and the
      // switch still goes ahead.
      if (!(GuildDepotScreen.this.screen instanceof DepotScreen))
      {
        try
        {
          GameMain.engineBridge.sendCommand((byte)-84);
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
        GuildDepotScreen.this.reload();
        if (GuildDepotScreen.this.screen != null)
        {
          GuildDepotScreen.this.screen.clear();
          GuildDepotScreen.this.screen = null;
        }
        GuildDepotScreen.this.screen = new DepotScreen(GuildDepotScreen.this, GuildDepotScreen.this.depotPanel.getLeft(), GuildDepotScreen.this.depotPanel.getTop(), GuildDepotScreen.this.depotPanel.width3, GuildDepotScreen.this.depotPanel.height3, 20);
      }
    }
    
    @Override
    public void treasuryEvent()
    {
      SoundEffects.play((byte)4, 1);
      // The same switch pattern, here for GuildDepotScreen2: reload, clear the old content, then
      // build the new one over the panel's bounds.
      if (!(GuildDepotScreen.this.screen instanceof GuildDepotScreen2))
      {
        GuildDepotScreen.this.reload();
        if (GuildDepotScreen.this.screen != null)
        {
          GuildDepotScreen.this.screen.clear();
          GuildDepotScreen.this.screen = null;
        }
        GuildDepotScreen.this.screen = new GuildDepotScreen2(GuildDepotScreen.this, GuildDepotScreen.this.depotPanel.getLeft(), GuildDepotScreen.this.depotPanel.getTop(), GuildDepotScreen.this.depotPanel.width3, GuildDepotScreen.this.depotPanel.height3, 20);
      }
    }
    
    @Override
    public void exitEvent()
    {
      try
      {
        SoundEffects.play((byte)3, 1);
        // Removes this screen, sends command -84, then calls onLoaded on the panel and bar, clears
        // the content and nulls all three. Any exception stops the sequence and is printed.
        ScreenManager.removeScreen(GuildDepotScreen.this);
        
        try
        {
          GameMain.engineBridge.sendCommand((byte)-84);
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
        if (GuildDepotScreen.this.depotPanel != null)
        {
          GuildDepotScreen.this.depotPanel.onLoaded();
          GuildDepotScreen.this.depotPanel = null;
        }
        if (GuildDepotScreen.this.functionBar != null)
        {
          GuildDepotScreen.this.functionBar.onLoaded();
          GuildDepotScreen.this.functionBar = null;
        }
        if (GuildDepotScreen.this.screen != null)
        {
          GuildDepotScreen.this.screen.clear();
          GuildDepotScreen.this.screen = null;
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
}
