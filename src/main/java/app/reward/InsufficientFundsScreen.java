/*
 * Shows a modal prompt telling the player they cannot afford something and offering a recharge.
 * costType picks both the message and, when recharge is pressed, the purchase screen: 2 opens
 * PurchaseScreen(2), while -1, 0 and 1 open PurchaseScreen(0). Any other value leaves the message
 * empty and makes recharge only close the prompt. The panel is built once, centred on the screen
 * size at construction, and is not re-laid out afterwards.
 */
package app.reward;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.ShapeWidget;
import ui.frame.Widget;
import app.recharge.PurchaseScreen;
import app.prop.ui.Divider;
import app.prop.ui.FrameButton;
import ui.button.ActionButton;
import game.ui.RichText;
import game.ui.UiHelper;
import game.sound.SoundEffects;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;

public class InsufficientFundsScreen
  extends Screen2
{
  public int costType;
  public InsufficientFundsPanel panel;
  
  public InsufficientFundsScreen(int costType)
  {
    this.costType = costType;
    this.panel = new InsufficientFundsPanel(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
  }
  
  @Override
  public void onPaint(BitmapGraphics g)
  {
    UiHelper.drawDimBackground(g);
    this.panel.paint(g);
  }
  
  @Override
  public void onPointerPressed(int x, int y)
  {
    // Presses outside the panel are ignored, but releases are always forwarded so a pressed button
    // gets reset wherever the pointer lifts.
    if (this.panel.contains(x, y)) {
      this.panel.pointerPressed(x, y);
    }
  }
  
  @Override
  public void onPointerReleased(int x, int y)
  {
    this.panel.pointerReleased(x, y);
  }
  
  public class InsufficientFundsPanel
    extends Widget
  {
    public Divider frame;
    public ActionButton rechargeButton;
    public ActionButton closeButton;
    public RichText message;
    public ShapeWidget divider;
    
    public InsufficientFundsPanel(int x, int y, int anchor)
    {
      // The 168-high frame sets the panel size. The buttons sit 8 px above its bottom and 16 px
      // either side of its centre, with anchors 40 and 36 placing them on opposite sides of that
      // point.
      this.frame = new Divider(168);
      this.frame.posX = x;
      this.frame.posY = y;
      this.frame.anchor = anchor;
      
      this.rechargeButton = new RechargeButton(this.frame.getMiddleX() - 16, this.frame.getBottom() - 8, 40);
      
      this.closeButton = new CloseButton(this.frame.getMiddleX() + 16, this.frame.getBottom() - 8, 36);
      
      // The panel copies the frame's size and position so contains() and getTop() match what is
      // drawn.
      this.width3 = this.frame.width3;
      this.height3 = this.frame.height3;
      this.posX = x;
      this.posY = y;
      this.anchor = anchor;
      
      String text = "";
      switch (InsufficientFundsScreen.this.costType)
      {
      case -1: 
        text = "您的钱不够哦，充值即刻获取！";
        break;
      case 0: 
        text = "您的¤FFD700金币¤FFFFFF不足，充值即刻获取金币！";
        break;
      case 1: 
        text = "您的¤6666CC宝石¤FFFFFF不足，充值即刻获取宝石！";
        break;
      case 2: 
        text = "您的¤FF6103时装券¤FFFFFF不足，是否前往获取？";
        break;
      }
      // The buttons must exist before this line because getContentTop reads rechargeButton. The
      // text is inset width/16 and wraps at 14/16 of the width, so a 320-wide panel gives a 20 px
      // inset and 280 px of text.
      this.message = new RichText(UiHelper.font22Plain, text, getLeft() + (this.width3 >> 4), getContentTop() + 8, this.width3 * 14 / 16, 6, 4);
      this.message.baseColor = 16777215;
      this.message.getMiddleY();
      
      // The backing strip is 24 px taller than the message, for example 64 for a 40-high message,
      // and is centred on the same point.
      int stripHeight = this.message.height3 + 24;
      
      this.divider = new ShapeWidget(this.frame.width3, stripHeight, -452984832);
    }
    
    @Override
    public void onLoaded()
    {
      if (this.frame != null) {
        this.frame.onLoaded();
      }
      if (this.rechargeButton != null) {
        this.rechargeButton.onLoaded();
      }
      if (this.closeButton != null) {
        this.closeButton.onLoaded();
      }
    }
    
    // vertical centre of the area above the buttons
    public int getContentTop()
    {
      // Subtraction binds tighter than >>, so this is the midpoint between the panel top and the
      // recharge button top: a top of 100 and a button top of 260 give 180.
      return getTop() + (this.rechargeButton.getTop() - getTop() >> 1);
    }
    
    @Override
    public void paint(BitmapGraphics g)
    {
      this.frame.paint(g);
      this.rechargeButton.paint(g);
      this.closeButton.paint(g);
      if (this.divider != null)
      {
        this.divider.position(this.frame.getMiddleX(), getContentTop(), 3);
        this.divider.paint(g);
      }
      // The message is painted last so it sits over the translucent strip.
      this.message.paint(g);
    }
    
    @Override
    public void pointerPressed(int x, int y)
    {
      // Only one button can be armed per press, and recharge is tested first if the two overlap.
      if (this.rechargeButton.contains(x, y)) {
        this.rechargeButton.push(true);
      } else if (this.closeButton.contains(x, y)) {
        this.closeButton.push(true);
      }
    }
    
    @Override
    public void pointerReleased(int x, int y)
    {
      if ((this.rechargeButton.pressed) && (this.rechargeButton.contains(x, y))) {
        this.rechargeButton.action();
      } else if ((this.closeButton.pressed) && (this.closeButton.contains(x, y))) {
        this.closeButton.action();
      }
      // Both buttons are disarmed after every release, whether or not one fired.
      this.rechargeButton.push(false);
      this.closeButton.push(false);
    }
    
    public class CloseButton
      extends FrameButton
    {
      public CloseButton(int x, int y, int anchor)
      {
        this.posX = x;
        this.posY = y;
        this.anchor = anchor;
      }
      
      @Override
      public void action()
      {
        SoundEffects.play((byte)3, 1);
        ScreenManager.removeScreen(InsufficientFundsScreen.this);
      }
      
      @Override
      public GameImage createIcon()
      {
        return InsufficientFundsScreen.InsufficientFundsPanel.this.loadImage("word_close.png", 7);
      }
    }
    
    public class RechargeButton
      extends FrameButton
    {
      public RechargeButton(int x, int y, int anchor)
      {
        this.posX = x;
        this.posY = y;
        this.anchor = anchor;
      }
      
      @Override
      public void action()
      {
        SoundEffects.play((byte)4, 1);
        // The prompt is removed before any purchase screen is pushed, so it does not stay
        // underneath it.
        ScreenManager.removeScreen(InsufficientFundsScreen.this);
        switch (InsufficientFundsScreen.this.costType)
        {
        case 2: 
          ScreenManager.pushScreen(new PurchaseScreen(2));
          break;
        case -1: 
        case 0: 
        case 1: 
          ScreenManager.pushScreen(new PurchaseScreen(0));
          break;
        }
      }
      
      @Override
      public GameImage createIcon()
      {
        return InsufficientFundsScreen.InsufficientFundsPanel.this.loadImage("word_recharge.png", 7);
      }
    }
  }
}
