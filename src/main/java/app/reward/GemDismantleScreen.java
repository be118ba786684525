/*
 * Runs a two-step gem dismantling flow over the shared socket client. The screen registers
 * ItemListLoader and sends command 41; when the list arrives, the loader fills the prop grid and
 * clears popup, which until then blocks all input. Picking an item opens an info screen whose
 * unload button swaps this screen for DismantlePanel. That panel requests the item's slots with
 * packet 75 and sends the dismantle request as packet 124 for the chosen slot. Each reply handler
 * is stored in client.handlers under the string form of its packet byte, so getKey must match the
 * byte that was sent.
 */
package app.reward;

import HD.connect.EventConnect;
import HD.connect.PropShellConnect;

import app.resources.ResourceHelper;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoScreen;
import app.iteminfo.connect.ItemInfoInspectRequest;
import ui.status.widget.ToggleButton;
import app.prop.ui.IconButton;
import app.prop.ui.ItemPanel;
import app.prop.ui.SelectableItemPanel;
import ui.prop.PropCell;
import app.character.ui.DescribePanel;
import describe.attr.GemSlotProp;
import app.ui.widget.HitArea;
import ui.button.ActionButton;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.unit.Unit;
import game.unit.UnitData;
import game.net.reply.ItemListReply;
import ui.pager.SelectableItem;
import game.ui.RichText;
import game.ui.UiHelper;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import netPack.NetReply;
import app.net.SocketClient;
import game.sound.SoundEffects;
import app.sprite2.ProgressBar;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Screen listing the player's items for gem dismantling. The list arrives asynchronously, and
 * until it does or the request fails, popup stays non-null and all pointer input is dropped.
 */
public class GemDismantleScreen
  extends Screen2
{
  /**
   * Runs from onRemoved, which also fires when UnloadButton replaces this screen with
   * DismantlePanel, and again from DismantleResultReply after a successful dismantle.
   */
  public EventConnect callback;
  /**
   * Sent as the first int of the dismantle packet, and used again when DismantleWindow reopens a
   * fresh list screen.
   */
  public int itemId;
  public GemDismantleWindow mainPanel;
  /**
   * Non-null while waiting for the item list: painted over the window, and every pointer handler
   * returns early. Cleared by ItemListLoader.onLoaded or when the request cannot be sent.
   */
  public LoadingAnimation popup;
  
  public GemDismantleScreen(int itemId)
  {
    this.itemId = itemId;
    this.mainPanel = new GemDismantleWindow();
    this.popup = new LoadingAnimation();
    try
    {
      // register the reply handler before requesting the item list
      SocketClient client = GameMain.engineBridge;
      NetReply reply = new ItemListLoader();
      client.handlers.put(reply.getKey(), reply);
      // The command carries no payload. If registering or sending throws, popup is cleared so the
      // screen does not stay locked forever with an empty list.
      GameMain.engineBridge.sendCommand((byte)41);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      this.popup = null;
    }
  }
  
  @Override
  public void onPaint(BitmapGraphics g)
  {
    // Re-centred on every frame, so a change in screen size is picked up; halving with >> 1 turns
    // an 800-wide screen into x = 400.
    this.mainPanel.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
    this.mainPanel.paint(g);
    // Drawn after the window so the loading overlay sits on top of it.
    if (this.popup != null) {
      this.popup.paint(g);
    }
  }
  
  @Override
  public void onPointerPressed(int x, int y)
  {
    if (this.popup != null) {
      return;
    }
    this.mainPanel.pointerPressed(x, y);
  }
  
  @Override
  public void onPointerReleased(int x, int y)
  {
    if (this.popup != null) {
      return;
    }
    this.mainPanel.pointerReleased(x, y);
  }
  
  @Override
  public void onRemoved()
  {
    if (this.callback != null) {
      this.callback.action();
    }
  }
  
  @Override
  public void onPointerDragged(int x, int y)
  {
    if (this.popup != null) {
      return;
    }
    this.mainPanel.pointerDragged(x, y);
  }
  
  /**
   * One row per gem slot. A null nameLabel marks an empty slot, and DismantleButton relies on that
   * to refuse the request.
   */
  public class GemSlotView
    extends SelectableItem
  {
    public RichText nameLabel;
    public int slotIndex;
    public RichText slotLabel;
    public RichText emptyLabel;
    public HitArea gemIcon;
    
    /**
     * slotIndex is the row's position in the slot vector and is sent as a byte in the dismantle
     * packet; the row height is fixed at 24 to match the icon.
     */
    public GemSlotView(int width, int slotIndex)
    {
      this.slotIndex = slotIndex;
      this.slotLabel = new RichText(UiHelper.font18Plain, "插槽：");
      this.slotLabel.baseColor = 13408767;
      
      this.emptyLabel = new RichText(UiHelper.font18Plain, "（未镶嵌）");
      this.emptyLabel.baseColor = 13408767;
      
      this.gemIcon = new HitArea(24, 24);
      // Only the size is set here; the position is assigned on each paint by the owning grid.
      setBounds(this.posX, this.posY, width, 24, this.anchor);
    }
    
    @Override
    public void paint(BitmapGraphics g)
    {
      // A filled slot shows only its attribute text; an empty slot shows the slot caption on the
      // left and the empty marker 32 px in from the right.
      if (this.nameLabel != null)
      {
        this.nameLabel.position(getLeft(), getMiddleY(), 6);
        this.nameLabel.paint(g);
      }
      else
      {
        this.slotLabel.position(getLeft(), getMiddleY(), 6);
        this.slotLabel.paint(g);
        
        this.emptyLabel.position(getRight() - 32, getMiddleY(), 10);
        this.emptyLabel.paint(g);
      }
      // The icon sits on the row's right edge, and its checked flag is the visible selection
      // marker kept by DismantleSlotsPanel.
      this.gemIcon.position(getRight(), getMiddleY(), 10);
      this.gemIcon.paint(g);
    }
  }
  
  /**
   * Second step: shows one item's gem slots and sends the dismantle request for the selected slot.
   * Input stays blocked until the item info reply, or a failed request, clears popup.
   */
  public class DismantlePanel
    extends Screen2
  {
    public DescribePanel itemView;
    public Unit item;
    public DismantleWindow mainPanel;
    public LoadingAnimation popup;
    
    /**
     * Sends packet 75 with a leading byte 1 and the item's levelValue. ItemInfoReply later builds
     * the description and the slot rows.
     */
    public DismantlePanel(Unit item)
    {
      this.item = item;
      this.mainPanel = new DismantleWindow();
      this.popup = new LoadingAnimation();
      try
      {
        SocketClient client = GameMain.engineBridge;
        NetReply reply = new ItemInfoReply();
        client.handlers.put(reply.getKey(), reply);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        
        DataOutputStream out = new PrefixedDataOutput(bytes);
        // ItemInfoReply parses the body only when the reply's first byte is 1, the same value
        // written here.
        out.writeByte(1);
        out.writeInt(item.levelValue);
        try
        {
          byte[] data = bytes.toByteArray();
          GameMain.engineBridge.sendPacket((byte)75, data);
          bytes.close();
          out.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
          // Clearing popup on failure unblocks input, since no reply will arrive to clear it.
          this.popup = null;
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
        this.popup = null;
      }
    }
    
    @Override
    public void onPaint(BitmapGraphics g)
    {
      this.mainPanel.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      this.mainPanel.paint(g);
      if (this.popup != null) {
        this.popup.paint(g);
      }
    }
    
    @Override
    public void onPointerPressed(int x, int y)
    {
      if (this.popup != null) {
        return;
      }
      this.mainPanel.pointerPressed(x, y);
    }
    
    @Override
    public void onPointerReleased(int x, int y)
    {
      if (this.popup != null) {
        return;
      }
      this.mainPanel.pointerReleased(x, y);
    }
    
    @Override
    public void onPointerDragged(int x, int y)
    {
      if (this.popup != null) {
        return;
      }
      this.mainPanel.pointerDragged(x, y);
    }
    
    public class ItemInfoReply
      implements NetReply
    {
      public ItemInfoReply() {}
      
      @Override
      public String getKey()
      {
        return String.valueOf(75);
      }
      
      @Override
      public void readData(ByteArrayInputStream stream)
      {
        // one-shot reply: unregister before parsing
        SocketClient client = GameMain.engineBridge;
        String key = String.valueOf(75);
        client.handlers.remove(key);
        try
        {
          PrefixedDataInput in = new PrefixedDataInput(stream);
          
          // The body is read only when the first byte is 1. A second byte of 1 shows an error tip
          // and 0 parses the item. Any other value parses nothing, but popup is still cleared
          // below.
          byte code = in.readByte();
          if (code == 1)
          {
            code = in.readByte();
            switch (code)
            {
            case 1: 
              TipManager.getInstance().showTip(null, "物品信息错误");
              break;
            case 0: 
              // The default font is switched to 16 pt only while the panel is built (304 wide),
              // then set back to 18 pt for later DescribePanel instances.
              DescribePanel.defaultFont = UiHelper.font16Plain;
              GemDismantleScreen.DismantlePanel.this.itemView = new DescribePanel(in, 304);
              GemDismantleScreen.DismantlePanel.this.itemView.hidden = true;
              DescribePanel.defaultFont = UiHelper.font18Plain;
              // Each element of type6Items is cast to GemSlotProp inside loadSlots, one row per
              // element.
              GemDismantleScreen.DismantlePanel.this.mainPanel.slotsPanel.loadSlots(GemDismantleScreen.DismantlePanel.this.itemView.type6Items);
            }
          }
          in.close();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        // Runs on every path, including parse exceptions, so input is always unblocked once any
        // reply for key 75 is handled.
        GemDismantleScreen.DismantlePanel.this.popup = null;
      }
    }
    
    /**
     * Lays out the item description on the left and the slot grid on the right, with a scroll bar,
     * hint image and dismantle button. It owns the current slot selection.
     */
    public class DismantleSlotsPanel
      extends Widget
    {
      public GemDismantleScreen.GemSlotView selectedSlot;
      public TransformedImageItem headerIcon;
      public TransformedImageItem hintIcon;
      public VerticalScrollPanel slotGrid;
      public ProgressBar progressBar;
      public DismantleButton dismantleButton;
      
      public DismantleSlotsPanel(int width, int height)
      {
        setBounds(this.posX, this.posY, width, height, this.anchor);
        GameImage lineImage = loadImage("line7.png", 5);
        
        GameImage rotated = new GameImage(GameImage.rotateBitmap(lineImage.pixels, 90.0F));
        this.headerIcon = new TransformedImageItem(rotated, 0, 0, 20);
        
        this.hintIcon = new TransformedImageItem(loadImage("line6.png", 5));
        // The grid takes half the panel width minus 16 and the height minus 96; a 336-wide panel
        // gives 336 / 2 - 16 = 152.
        this.slotGrid = new VerticalScrollPanel(this.width3 / 2 - 16, this.height3 - 96);
        
        this.slotGrid.gap = 4;
        // The scroll bar is 5/7 of the grid height, so a 210-high grid gets a 150 bar.
        this.progressBar = new ProgressBar(this.slotGrid.height3 * 5 / 7);
        this.dismantleButton = new DismantleButton();
      }
      
      /**
       * Rows are added in vector order, so loop index i becomes the slotIndex sent to the server.
       * Only the first entry of gemSlots is shown: [0][0] is passed to getAttributeName and [0][1]
       * is the value.
       */
      public void loadSlots(Vector slotProps)
      {
        for (int i = 0; i < slotProps.size(); i++)
        {
          GemSlotProp slotProp = (GemSlotProp)slotProps.elementAt(i);
          GemDismantleScreen.GemSlotView row = new GemDismantleScreen.GemSlotView(this.slotGrid.width3, i);
          if (slotProp.gemSlots != null)
          {
            // slot holds a gem: show its attribute bonus instead of the empty label
            int attribute = slotProp.gemSlots[0][0];
            int value = slotProp.gemSlots[0][1];
            String suffix = "";
            // Attribute 9 or 10 gets a percent suffix, so attribute 9 with value 5 shows the name
            // plus "+5%".
            if ((attribute == 9) || (attribute == 10)) {
              suffix = "%";
            }
            // Attribute 36 is written with a minus sign and never gets the suffix.
            if (attribute == 36) {
              row.nameLabel = new RichText(UiHelper.font18Plain, String.valueOf(ResourceHelper.getAttributeName(attribute)) + "-" + value);
            } else {
              row.nameLabel = new RichText(UiHelper.font18Plain, String.valueOf(ResourceHelper.getAttributeName(attribute)) + "+" + value + suffix);
            }
            RichText label = row.nameLabel;
            label.effectMode = 3;
            label.baseColor = 13408767;
            label.textColor = 0;
          }
          this.slotGrid.addChild(row);
        }
        // The child returned by getFirstChild() becomes the initial selection and is highlighted.
        this.selectedSlot = ((GemDismantleScreen.GemSlotView)this.slotGrid.getFirstChild());
        
        this.selectedSlot.gemIcon.checked = true;
      }
      
      @Override
      public void paint(BitmapGraphics g)
      {
        if (GemDismantleScreen.DismantlePanel.this.itemView != null)
        {
          GemDismantleScreen.DismantlePanel.this.itemView.position(getLeft() + 8, getMiddleY(), 6);
          GemDismantleScreen.DismantlePanel.this.itemView.paint(g);
        }
        this.headerIcon.position(getMiddleX(), getBottom(), 33);
        this.headerIcon.paint(g);
        this.slotGrid.position(getRight(), getTop(), 24);
        this.slotGrid.paint(g);
        // The scroll indicator is laid out and drawn only when isEmpty() is false.
        if (!this.slotGrid.isEmpty())
        {
          this.progressBar.position(this.slotGrid.getRight(), this.slotGrid.getMiddleY(), 3);
          
          int gridTop = this.slotGrid.getTop();
          int firstRowTop = this.slotGrid.getFirstChild().getTop();
          // The bar is given the grid top, the first row's top, the total content height, the
          // visible height and the scroll offset, so it can size and place its thumb.
          this.progressBar.layout(gridTop, firstRowTop, this.slotGrid.contentHeight, this.slotGrid.height3, this.slotGrid.getScrollOffset());
          
          this.progressBar.paint(g);
        }
        this.hintIcon.position(this.slotGrid.getMiddleX(), getBottom() - 80, 3);
        this.hintIcon.paint(g);
        
        this.dismantleButton.position(this.hintIcon.getMiddleX(), this.hintIcon.getBottom() + 8, 17);
        this.dismantleButton.paint(g);
      }
      
      @Override
      public void pointerDragged(int x, int y)
      {
        if (GemDismantleScreen.DismantlePanel.this.itemView != null) {
          GemDismantleScreen.DismantlePanel.this.itemView.pointerDragged(x, y);
        }
        this.slotGrid.pointerDragged(x, y);
        // The scroll bar is started only while the grid reports an active drag.
        if (this.slotGrid.dragging) {
          this.progressBar.start();
        }
      }
      
      @Override
      public void pointerPressed(int x, int y)
      {
        // A press goes to exactly one target, checked in order: the description list, then the
        // button, then the grid. Only the first row under the point is marked pressed.
        if ((GemDismantleScreen.DismantlePanel.this.itemView != null) && (GemDismantleScreen.DismantlePanel.this.itemView.contains(x, y)))
        {
          GemDismantleScreen.DismantlePanel.this.itemView.list.pointerPressed(x, y);
        }
        else if (this.dismantleButton.contains(x, y))
        {
          this.dismantleButton.pressed = true;
        }
        else
        {
          this.slotGrid.pointerPressed(x, y);
          for (int i = 0; i < this.slotGrid.childCount(); i++)
          {
            GemDismantleScreen.GemSlotView row = (GemDismantleScreen.GemSlotView)this.slotGrid.getChild(i);
            if (row.contains(x, y))
            {
              row.pressed = true;
              break;
            }
          }
        }
      }
      
      @Override
      public void pointerReleased(int x, int y)
      {
        // Releases always reach the description list and the grid, so a drag that started in
        // either one can end anywhere.
        if (GemDismantleScreen.DismantlePanel.this.itemView != null) {
          GemDismantleScreen.DismantlePanel.this.itemView.list.pointerReleased(x, y);
        }
        this.slotGrid.pointerReleased(x, y);
        // The button fires only when it was pressed and the release lands inside it; its pressed
        // flag is reset either way.
        if ((this.dismantleButton.pressed) && (this.dismantleButton.contains(x, y))) {
          this.dismantleButton.action();
        }
        this.dismantleButton.pressed = false;
        for (int i = 0; i < this.slotGrid.childCount(); i++)
        {
          GemDismantleScreen.GemSlotView row = (GemDismantleScreen.GemSlotView)this.slotGrid.getChild(i);
          // The selection moves only when the same row got both press and release. Every icon is
          // unchecked first, so just the new row shows as checked.
          if ((row.pressed) && (row.contains(x, y)))
          {
            for (int j = 0; j < this.slotGrid.childCount(); j++)
            {
              GemDismantleScreen.GemSlotView other = (GemDismantleScreen.GemSlotView)this.slotGrid.getChild(j);
              other.gemIcon.checked = false;
            }
            this.selectedSlot = row;
            
            this.selectedSlot.gemIcon.checked = true;
          }
          row.pressed = false;
        }
      }
      
      /**
       * Handles the result for key 124. The first byte must be 11, then a status byte: 0 removes
       * this panel and runs the outer callback, 1 to 5 each show a specific tip, and anything else
       * shows a generic one.
       */
      public class DismantleResultReply
        implements NetReply
      {
        public DismantleResultReply() {}
        
        @Override
        public String getKey()
        {
          return String.valueOf(124);
        }
        
        @Override
        public void readData(ByteArrayInputStream stream)
        {
          try
          {
            DataInputStream in = new PrefixedDataInput(stream);
            
            byte code = in.readByte();
            if (code == 11)
            {
              code = in.readByte();
              switch (code)
              {
              case 0: 
                ScreenManager.removeScreen(GemDismantleScreen.DismantlePanel.this);
                if (GemDismantleScreen.this.callback != null) {
                  GemDismantleScreen.this.callback.action();
                }
                TipManager.getInstance().showTip(null, "拆卸成功！！！");
                break;
              case 1: 
                TipManager.getInstance().showTip(null, "道具不存在");
                break;
              case 2: 
                TipManager.getInstance().showTip(null, "道具不是装备类型");
                break;
              case 3: 
                TipManager.getInstance().showTip(null, "您的背包已满");
                break;
              case 4: 
                TipManager.getInstance().showTip(null, "没有解石锤");
                break;
              case 5: 
                TipManager.getInstance().showTip(null, "拆卸的孔洞索引不正确");
                break;
              default: 
                TipManager.getInstance().showTip(null, "未知错误");
              }
            }
            in.close();
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
          // The loading indicator opened by DismantleButton is closed on every path, including
          // malformed replies.
          UiHelper.closeLoading();
        }
      }
      
      public class DismantleButton
        extends IconButton
      {
        public DismantleButton() {}
        
        @Override
        public void action()
        {
          SoundEffects.play((byte)4, 1);
          
          GemDismantleScreen.GemSlotView selected = GemDismantleScreen.DismantlePanel.DismantleSlotsPanel.this.selectedSlot;
          if (selected == null) {
            return;
          }
          // only a slot holding a gem can be dismantled
          boolean hasGem = selected.nameLabel != null;
          // A loading indicator is shown before sending. Either the result reply closes it, or the
          // catch blocks close it when the send fails.
          if (hasGem)
          {
            UiHelper.showLoading();
            try
            {
              SocketClient client = GameMain.engineBridge;
              NetReply reply = new DismantleResultReply();
              client.handlers.put(reply.getKey(), reply);
              
              ByteArrayOutputStream bytes = new ByteArrayOutputStream();
              
              DataOutputStream out = new PrefixedDataOutput(bytes);
              // The payload is byte 11, int itemId, int item levelValue, then the slot index as a
              // byte; writeByte keeps only the low 8 bits of the index.
              out.writeByte(11);
              out.writeInt(GemDismantleScreen.this.itemId);
              out.writeInt(GemDismantleScreen.DismantlePanel.this.item.levelValue);
              out.writeByte(GemDismantleScreen.DismantlePanel.DismantleSlotsPanel.this.selectedSlot.slotIndex);
              try
              {
                byte[] data = bytes.toByteArray();
                GameMain.engineBridge.sendPacket((byte)124, data);
                bytes.close();
                out.close();
              }
              catch (IOException e)
              {
                e.printStackTrace();
                UiHelper.closeLoading();
              }
            }
            catch (IOException e)
            {
              e.printStackTrace();
              UiHelper.closeLoading();
            }
          }
          else
          {
            TipManager.getInstance().showTip(null, "该位置没有宝石可拆卸");
          }
        }
        
        @Override
        public GameImage createIcon()
        {
          return loadImage("function_icon_dismantle.png", 5);
        }
      }
    }
    
    /**
     * The item-level window for the second step; its close action returns to a newly built list
     * screen.
     */
    public class DismantleWindow
      extends ItemPanel
    {
      public GemDismantleScreen.DismantlePanel.DismantleSlotsPanel slotsPanel;
      
      public DismantleWindow()
      {
        super(400);
        setEventConnect(new EventConnect()
        {
          @Override
          public void action()
          {
            ScreenManager.removeScreen(GemDismantleScreen.DismantlePanel.this);
            // The new screen sends command 41 again, so the list reflects any gems removed here.
            ScreenManager.pushScreen(new GemDismantleScreen(GemDismantleScreen.this.itemId));
          }
        });
        RichText title = new RichText(UiHelper.font28Style3, " ● 原石拆卸");
        title.baseColor = 16777215;
        this.sideButton = title;
        // The same object is both the footer and slotsPanel; ItemInfoReply reaches it through
        // slotsPanel to load the rows.
        this.footerWidget = (this.slotsPanel = new DismantleSlotsPanel(this.width3 - 64, this.height3 - 96));
      }
    }
  }
  
  /**
   * Runs once ItemListReply has parsed the list into buckets. Units from buckets[0] and then
   * buckets[1] are appended in order, each cast to UnitData and wrapped in a PropCell.
   */
  public class ItemListLoader
    extends ItemListReply
  {
    public ItemListLoader() {}
    
    @Override
    public void onLoaded()
    {
      Vector<Unit> firstBucket = this.buckets[0];
      Vector<Unit> secondBucket = this.buckets[1];
      for (int i = 0; i < firstBucket.size(); i++)
      {
        UnitData unit = (UnitData)firstBucket.elementAt(i);
        PropCell cell = new PropCell();
        cell.bindProp(unit);
        GemDismantleScreen.this.mainPanel.contentPanel.propPanel.addChild(cell);
      }
      for (int j = 0; j < secondBucket.size(); j++)
      {
        UnitData unit = (UnitData)secondBucket.elementAt(j);
        PropCell cell = new PropCell();
        cell.bindProp(unit);
        GemDismantleScreen.this.mainPanel.contentPanel.propPanel.addChild(cell);
      }
      // Clearing popup lets pointer input reach the filled grid.
      GemDismantleScreen.this.popup = null;
    }
  }
  
  public class GemDismantleWindow
    extends ItemPanel
  {
    public GemDismantleScreen.GemDismantleWindow.DismantleContent contentPanel;
    
    public GemDismantleWindow()
    {
      super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 360, 3);
      setEventConnect(new EventConnect()
      {
        @Override
        public void action()
        {
          // Removing the screen triggers onRemoved, which runs callback.
          ScreenManager.removeScreen(GemDismantleScreen.this);
        }
      });
      RichText title = new RichText(UiHelper.font28Style3, " ● 原石拆卸");
      title.baseColor = 16777215;
      this.sideButton = title;
      this.footerWidget = (this.contentPanel = new DismantleContent(this.width3 - 64, this.height3 - 96));
    }
    
    public class PropSlotPanel
      extends SelectableItemPanel
    {
      public PropSlotPanel(int width, int height)
      {
        super(width, height);
        this.columnGap = 8;
        this.rowGap = 24;
      }
      
      /**
       * Empty cells are ignored. Otherwise an info screen is opened for the prop's levelValue,
       * with an unload button as its only action.
       */
      @Override
      public void onItemSelected(PropShellConnect shell)
      {
        if (shell.getProp() == null) {
          return;
        }
        ActionButton[] buttons = {new UnloadButton(shell.getProp())};
        ItemInfoScreen infoScreen = new ItemInfoScreen(new ItemInfoInspectRequest(shell.getProp().levelValue), buttons);
        ScreenManager.pushScreen(infoScreen);
      }
      
      public class UnloadButton
        extends ToggleButton
      {
        public Unit item;
        
        public UnloadButton(Unit item)
        {
          this.item = item;
        }
        
        @Override
        public void action()
        {
          SoundEffects.play((byte)4, 1);
          // The new panel is created inside this screen instance, so it keeps using this itemId
          // and callback. Removing the list screen afterwards runs onRemoved.
          ScreenManager.pushScreen(new DismantlePanel(this.item));
          ScreenManager.removeScreen(GemDismantleScreen.this);
        }
        
        @Override
        public GameImage createLabel()
        {
          return loadImage("button_word_unload.png", 5);
        }
      }
    }
    
    /**
     * Fills the window footer, centres the prop grid inside it on each paint, and passes all
     * pointer events straight to the grid.
     */
    public class DismantleContent
      extends Widget
    {
      public GemDismantleScreen.GemDismantleWindow.PropSlotPanel propPanel;
      
      public DismantleContent(int width, int height)
      {
        setBounds(this.posX, this.posY, width, height, this.anchor);
        this.propPanel = new PropSlotPanel(width, height);
      }
      
      @Override
      public void paint(BitmapGraphics g)
      {
        this.propPanel.position(getMiddleX(), getMiddleY(), 3);
        this.propPanel.paint(g);
      }
      
      @Override
      public void pointerDragged(int x, int y)
      {
        this.propPanel.pointerDragged(x, y);
      }
      
      @Override
      public void pointerPressed(int x, int y)
      {
        this.propPanel.pointerPressed(x, y);
      }
      
      @Override
      public void pointerReleased(int x, int y)
      {
        this.propPanel.pointerReleased(x, y);
      }
    }
  }
}
