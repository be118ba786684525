/*
 * Builds a pop-up for one guild building from a Unit: a resource row with the unit's
 * quality-coloured name and count, a footer with type, level, intro text and two action buttons,
 * and a cost row. The outer screen owns an ItemPanel, plugs the three inner widgets into it as
 * side button, footer and info widget, and forwards pointer events to it. Inner classes read outer
 * state directly: the footer and action list size themselves from panel.width3. The contribute
 * button sends buildId with the unit's levelValue and, on reply code 0, calls closeListener.
 */
package app.guild;

import HD.connect.EventConnect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.iteminfo.connect.ItemInfoSimpleRequest;
import app.digits.SymbolDisplay;
import app.loading.GameMain;
import app.prop.ui.FrameButton;
import app.prop.ui.IconButton;
import app.prop.ui.ItemPanel;
import app.resources.ResourceHelper;
import app.util.TextUtil;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.Unit;
import game.Screen2;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoScreen;
import ui.widget.PropIcon;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import netPack.NetReply;

public class GuildBuildPanel
  extends Screen2
{
  /**
   * Written as the first int of the request that ContributeAction sends.
   */
  public int buildId;
  /**
   * Invoked only when the contribute reply carries result code 0, and skipped when null.
   */
  public EventConnect closeListener;
  public ItemPanel panel;
  public ResourceBar resourceBar;
  public BuildInfoPanel infoBar;
  public BuildCostBar costBar;
  
  /**
   * The panel must be assigned before the footer is built, because BuildInfoPanel and its action
   * list read panel.width3 in their constructors.
   */
  public GuildBuildPanel(int id, Unit b, int x, int y, int w)
  {
    this.buildId = id;
    this.panel = new ItemPanel(x, y, 368, w);
    this.resourceBar = new ResourceBar(b);
    this.infoBar = new BuildInfoPanel(b);
    this.costBar = new BuildCostBar(b);
    this.panel.sideButton = this.resourceBar;
    this.panel.footerWidget = this.infoBar;
    this.panel.setInfoWidget(this.costBar);
    this.panel.addButton(new CloseAction());
  }
  
  @Override
  public void onPaint(BitmapGraphics g)
  {
    this.panel.paint(g);
  }
  
  @Override
  public void onPointerPressed(int x, int y)
  {
    // Presses outside the panel are dropped, but release and drag below are forwarded every time,
    // so a press that ends outside still reaches the panel.
    if (this.panel.contains(x, y)) {
      this.panel.pointerPressed(x, y);
    }
  }
  
  @Override
  public void onPointerReleased(int x, int y)
  {
    this.panel.pointerReleased(x, y);
  }
  
  @Override
  public void onPointerDragged(int px, int py)
  {
    this.panel.pointerDragged(px, py);
  }
  
  @Override
  public void onRemoved()
  {
    // Passes removal on to the panel by calling its onLoaded, guarded against a null panel.
    if (this.panel != null) {
      this.panel.onLoaded();
    }
  }
  
  public class CloseAction
    extends FrameButton
  {
    public CloseAction() {}
    
    @Override
    public void action()
    {
      // Plays a sound and pushes null onto ScreenManager. It changes none of this panel's fields.
      SoundEffects.play((byte)3, 1);
      
      ScreenManager.pushScreen(null);
    }
    
    @Override
    public GameImage createIcon()
    {
      return loadImage("word_close.png", 7);
    }
  }
  
  public class ResourceBar
    extends ui.frame.Widget
  {
    public PropIcon coinWidget;
    public RichText valueText;
    
    /**
     * Each '¤' in the text is followed by a hex string: first the quality colour from
     * ResourceHelper before the unit's name, then "ffffff" before " x" and xpValue.
     */
    public ResourceBar(Unit b)
    {
      this.coinWidget = new PropIcon(b);
      
      StringBuilder builder = TextUtil.newStringBuilder('¤');
      
      int quality = b.rank2;
      
      String hex = ResourceHelper.getColorHexByQuality(b.mode, quality);
      
      builder.append(hex);
      
      builder.append(b.name);
      
      builder.append('¤');
      
      builder.append("ffffff");
      
      builder.append(" x");
      
      builder.append(b.xpValue);
      
      this.valueText = new RichText(Font.getFont(3, 28), builder.toString());
      
      this.valueText.baseColor = 16777215;
      
      // The width covers icon plus text plus 8 pixels of slack. The height comes from the text
      // alone.
      setBounds(posX, posY, this.coinWidget.width3 + this.valueText.width3 + 8, this.valueText.height3, anchor);
    }
    
    @Override
    public void paint(BitmapGraphics g)
    {
      // The icon is placed at the left edge and the text at the right edge, both at the bar's
      // middle y, so the 8 pixels of slack end up between them.
      this.coinWidget.position(getLeft(), getMiddleY(), 6);
      this.coinWidget.paint(g);
      this.valueText.position(getRight(), getMiddleY(), 10);
      this.valueText.paint(g);
    }
  }
  
  public class BuildInfoPanel
    extends Widget
  {
    public TransformedImageItem nameStrip;
    public RichText levelText;
    public GuildBuildPanel.BuildInfoPanel.BuildActionList actionList;
    public GameImage divider;
    public RichText titleText;
    
    /**
     * The footer has a fixed height of 216 and the outer panel's width. The level line joins the
     * item type name for the unit's mode with maxLevel, and the intro text comes from b.intro.
     */
    public BuildInfoPanel(Unit b)
    {
      setBounds(posX, posY, GuildBuildPanel.this.panel.width3, 216, anchor);
      
      this.nameStrip = new TransformedImageItem(loadImage("name_strip.png", 5));
      
      this.levelText = new RichText(Font.getFont(1, 24), ResourceHelper.getItemTypeName(b.mode) + " · Lv" + b.maxLevel);
      this.levelText.baseColor = 16777215;
      
      this.actionList = new GuildBuildPanel.BuildInfoPanel.BuildActionList(b);
      this.divider = loadImage("line9.png", 5);
      this.titleText = new RichText(UiHelper.font22Plain, TextUtil.newBuilderFrom("").append(b.intro).toString(), 448, 20);
      this.titleText.baseColor = 16777215;
    }
    
    @Override
    public void paint(BitmapGraphics g)
    {
      this.nameStrip.position(getLeft(), getTop(), 20);
      this.nameStrip.paint(g);
      
      this.levelText.position(this.nameStrip.getLeft() + 40, this.nameStrip.getMiddleY(), 6);
      this.levelText.paint(g);
      
      // The action list is positioned at the bottom first, because the title placement below reads
      // its top.
      this.actionList.position(getMiddleX(), getBottom(), 33);
      this.actionList.paint(g);
      
      // Centres the intro text in the gap between the name strip's bottom and the action list's
      // top. With a strip bottom of 40 and a list top of 152, y is 40 + (112 >> 1) = 96.
      this.titleText.position(getMiddleX(), this.nameStrip.getBottom() + (this.actionList.getTop() - this.nameStrip.getBottom() >> 1), 3);
      this.titleText.paint(g);
      // Draws the divider twice, 22 and 62 pixels below the intro text's top, on its middle x.
      for (int i = 0; i < 2; i++) {
        g.drawImageAnchored(this.divider, this.titleText.getMiddleX(), this.titleText.getTop() + 22 + i * 40, 3);
      }
    }
    
    @Override
    public void pointerPressed(int x, int y)
    {
      // Only presses inside the action list reach it. Releases are always forwarded so a pushed
      // button can be reset.
      if (this.actionList.contains(x, y)) {
        this.actionList.pointerPressed(x, y);
      }
    }
    
    @Override
    public void pointerReleased(int x, int y)
    {
      this.actionList.pointerReleased(x, y);
    }
    
    public class BuildActionList
      extends Widget
    {
      /**
       * Holds the buttons in display order: info first, then contribute.
       */
      public Vector buttons;
      public Unit player;
      /**
       * Button that took the last press; pointerReleased acts on it.
       */
      public ActionButton selectedButton;
      
      public BuildActionList(Unit b)
      {
        setBounds(posX, posY, GuildBuildPanel.this.panel.width3, 64, anchor);
        this.player = b;
        this.buttons = new Vector();
        this.buttons.addElement(new GuildBuildPanel.BuildInfoPanel.BuildActionList.InfoAction());
        
        this.buttons.addElement(new GuildBuildPanel.BuildInfoPanel.BuildActionList.ContributeAction(b));
      }
      
      @Override
      public void paint(BitmapGraphics g)
      {
        int count = this.buttons.size();
        for (int i = 0; i < count; i++)
        {
          Widget btn = (ActionButton)this.buttons.elementAt(i);
          
          // Lays the buttons out in 120-pixel slots centred on the list. With two buttons the
          // offset is -120 + 60 + i*120, which gives middle x - 60 and middle x + 60.
          btn.position(getMiddleX() - (count * 120 >> 1) + 60 + i * 120, getMiddleY(), 3);
          
          btn.paint(g);
        }
      }
      
      @Override
      public void pointerPressed(int x, int y)
      {
        int count = this.buttons.size();
        for (int i = 0; i < count; i++)
        {
          ActionButton btn = (ActionButton)this.buttons.elementAt(i);
          // The first button hit wins and the loop stops, so overlapping buttons resolve to the
          // lower index.
          if (btn.contains(x, y))
          {
            btn.push(true);
            this.selectedButton = btn;
            return;
          }
        }
      }
      
      @Override
      public void pointerReleased(int x, int y)
      {
        if (this.selectedButton != null)
        {
          // The action fires only if the button is still pressed and the release lands inside it.
          // A press dragged off the button does nothing, and the button is un-pushed either way.
          if ((this.selectedButton.pressed) && (this.selectedButton.contains(x, y))) {
            this.selectedButton.action();
          }
          this.selectedButton.push(false);
        }
      }
      
      public class ContributeAction
        extends IconButton
      {
        /**
         * Its levelValue is sent as the second int of the contribute request.
         */
        public Unit player;
        
        public ContributeAction(Unit b)
        {
          this.player = b;
        }
        
        @Override
        public void action()
        {
          SoundEffects.play((byte)4, 1);
          
          // Pushes null onto ScreenManager and shows the loading indicator before the request is
          // built.
          ScreenManager.pushScreen(null);
          try
          {
            UiHelper.showLoading();
            
            NetReply reply = new NetReply()
            {
              @Override
              public String getKey()
              {
                // Both registration and removal use this same key, the string "181".
                return String.valueOf(181);
              }
              
              @Override
              public void readData(ByteArrayInputStream param)
              {
                // The handler unregisters itself and closes the loading indicator before parsing,
                // so both happen even if reading the reply throws.
                GameMain.engineBridge.handlers.remove(String.valueOf(181));
                
                UiHelper.closeLoading();
                try
                {
                  DataInputStream stream = new PrefixedDataInput(param);
                  
                  // skip the echoed command byte, the next byte is the result code
                  stream.readByte();
                  
                  // Code 0 calls closeListener when it is set. Codes 1 through 8 each show their
                  // own tip, and any other value shows a general error tip.
                  switch (stream.readByte())
                  {
                  case 0: 
                    if (GuildBuildPanel.this.closeListener != null) {
                      GuildBuildPanel.this.closeListener.action();
                    }
                    break;
                  case 1: 
                    TipManager.getInstance().showTip(null, "没有公会建筑");
                    
                    break;
                  case 2: 
                    TipManager.getInstance().showTip(null, "建筑物没有该功能");
                    
                    break;
                  case 3: 
                    TipManager.getInstance().showTip(null, "不是自己公会的建筑");
                    
                    break;
                  case 4: 
                    TipManager.getInstance().showTip(null, "您还没有公会");
                    
                    break;
                  case 5: 
                    TipManager.getInstance().showTip(null, "道具键值错误");
                    
                    break;
                  case 6: 
                    TipManager.getInstance().showTip(null, "背包已满");
                    
                    break;
                  case 7: 
                    TipManager.getInstance().showTip(null, "取出物品失败");
                    
                    break;
                  case 8: 
                    TipManager.getInstance().showTip(null, "您的权限不足");
                    
                    break;
                  default: 
                    TipManager.getInstance().showTip(null, "取出物品发生未知错误");
                  }
                  stream.close();
                }
                catch (Exception e)
                {
                  e.printStackTrace();
                }
              }
            };
            // register the reply handler before the request is sent
            GameMain.engineBridge.handlers.put(reply.getKey(), reply);
            
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            
            DataOutputStream stream = new PrefixedDataOutput(byteStream);
            
            // The request body is command byte 15 followed by buildId and player.levelValue as
            // ints. The bytes are copied out before the streams are closed.
            stream.writeByte(15);
            
            stream.writeInt(GuildBuildPanel.this.buildId);
            
            stream.writeInt(this.player.levelValue);
            
            byte[] data = byteStream.toByteArray();
            
            byteStream.close();
            stream.close();
            
            // Sent as packet type -75. Any exception while building or sending is printed, and the
            // handler registered above stays in place.
            GameMain.engineBridge.sendPacket((byte)-75, data);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
        
        @Override
        public GameImage createIcon()
        {
          return loadImage("function_icon_extract.png", 5);
        }
      }
      
      public class InfoAction
        extends IconButton
      {
        public InfoAction() {}
        
        @Override
        public void action()
        {
          SoundEffects.play((byte)4, 1);
          
          // Opens an item info screen for the list's player by its databaseId, laid out at the
          // outer panel's middle.
          ItemInfoScreen screen = new ItemInfoScreen(new ItemInfoSimpleRequest(GuildBuildPanel.BuildInfoPanel.BuildActionList.this.player.databaseId));
          
          screen.setLayout(GuildBuildPanel.this.panel.getMiddleX(), GuildBuildPanel.this.panel.getMiddleY(), 3);
          
          ScreenManager.pushScreen(screen);
        }
        
        @Override
        public GameImage createIcon()
        {
          return loadImage("function_icon_info.png", 5);
        }
      }
    }
  }
  
  public class BuildCostBar
    extends Widget
  {
    public GameImage priceIcon;
    public GameImage moneyIcon;
    public SymbolDisplay priceText;
    
    /**
     * The price digits are built from the unit's posY. The bar has a fixed width of 256 and the
     * height of the price label image.
     */
    public BuildCostBar(Unit b)
    {
      this.priceIcon = loadImage("word_shopprice.png", 7);
      this.moneyIcon = loadImage("icon_money.png", 6);
      
      this.priceText = new SymbolDisplay(String.valueOf(b.posY));
      
      setBounds(posX, posY, 256, this.priceIcon.height, anchor);
    }
    
    @Override
    public void onLoaded()
    {
      // Passes onLoaded on to the digit display, skipping a null one.
      if (this.priceText != null) {
        this.priceText.onLoaded();
      }
    }
    
    @Override
    public void paint(BitmapGraphics g)
    {
      g.drawImageAnchored(this.priceIcon, getLeft(), getMiddleY(), 6);
      
      this.priceText.position(getRight(), getMiddleY(), 10);
      
      this.priceText.paint(g);
      
      // The money icon is placed from the price text's final position, 2 pixels left of its left
      // edge, so it is drawn after the text has been positioned.
      g.drawImageAnchored(this.moneyIcon, this.priceText.getLeft() - 2, this.priceText.getMiddleY(), 10);
    }
  }
}
