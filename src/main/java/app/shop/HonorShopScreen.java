/*
 * Builds an honor-point shop screen: on construction it asks the server for the shop list, and
 * when the reply arrives it parses each record into a Unit, files most items under one of five
 * categories and every item in an all-items list, sorts each list, and fills the category tabs,
 * item grid and honor balance. Tapping a category tab rebuilds the paged grid from that category's
 * list. Tapping an item opens a purchase dialog whose handler sends a buy request and, on success,
 * subtracts the cost from the shared ShopData balance. ScrollAdapter pages the grid, and paint
 * marks the screen finished once the data has loaded.
 */
package app.shop;

import HD.connect.PropShellConnect;
import HD.screen.connect.PropAmountsConnect;
import HD.screen.connect.Screen;
import HD.screen.connect.ScreenEventConnect;

import app.digits.DecimalNumber;
import app.digits.SymbolDisplay;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.iteminfo.connect.ItemInfoDetailRequest;
import app.loading.GameMain;
import app.prop.ui.CountLabel;
import app.prop.ui.PurchaseDialog;
import app.resources.ResourceHelper;
import app.ui.paged.PagedListScreen;
import app.ui.paged.PagedView;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.ImageCache;
import game.ui.UiHelper;
import game.unit.Unit;
import game.unit.UnitData;
import game.ScreenManager;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalList;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoScreen;
import ui.pager.SelectableItem;
import ui.widget.HonorLabel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import netPack.NetReply;

/**
 * Owns the widgets and the ShopData; the inner classes reach back through HonorShopScreen.this, so
 * they only work as members of a live screen.
 */
public class HonorShopScreen extends Widget implements Screen {
  /**
   * Set by paint once shopData reports loaded, returned by finish, and never cleared.
   */
  public boolean finished;
  public GameImage titleImage;
  public CategoryBar categoryBar;
  public PropListPanel propList;
  public HonorPointsPanel honorPanel;
  public ScrollAdapter scrollAdapter;
  public ShopData shopData;
  
  public HonorShopScreen(ScreenEventConnect connect, int x, int y, int width, int height, int anchor)
  {
    this.posX = x;
    this.posY = y;
    this.width3 = width;
    this.height3 = height;
    this.anchor = anchor;
    
    // categoryBar and propList exist before ShopData is built, because ShopData's constructor
    // sends the request whose reply later calls applyData on them.
    this.titleImage = loadImage("screen_title_honorshop_larger.png", 5);
    this.categoryBar = new CategoryBar(260, 272);
    this.propList = new PropListPanel();
    this.scrollAdapter = new ScrollAdapter(this.propList);
    this.shopData = new ShopData();
  }
  
  public boolean finish() {
    return this.finished;
  }
  
  public void paint(BitmapGraphics graphics)
  {
    graphics.drawImageAnchored(this.titleImage, getLeft() + 128, getTop() + 54, 3);
    
    this.categoryBar.position(getLeft(), getTop() + 112, 20);
    this.categoryBar.paint(graphics);
    
    this.propList.position(this.categoryBar.getRight() + 8, getTop() + 112, 20);
    this.propList.paint(graphics);
    // honorPanel stays null until applyData builds it, so no balance is drawn before the reply.
    if (this.honorPanel != null) {
      this.honorPanel.position(getLeft() + 288, getTop() + 96, 36);
      this.honorPanel.paint(graphics);
    }
    this.scrollAdapter.position(this.categoryBar.getMiddleX() - 8, this.categoryBar.getBottom() + 8, 17);
    this.scrollAdapter.paint(graphics);
    
    // finished turns true on the first frame painted after the reply set loaded, so finish()
    // reports true only once data has arrived.
    if ((!this.finished) && (this.shopData != null) && (this.shopData.loaded)) {
      this.finished = true;
    }
  }
  
  /**
   * Drag and release go to every part whatever the position, so a gesture that leaves the area it
   * started in still ends there; presses go only to the first area that contains the point.
   */
  public void pointerDragged(int x, int y)
  {
    this.categoryBar.pointerDragged(x, y);
    this.propList.pageGrid.pointerDragged(x, y);
  }
  
  public void pointerPressed(int x, int y)
  {
    // Checked in this order, so where areas overlap the scroll control wins, then the tabs, then
    // the grid.
    if (this.scrollAdapter.contains(x, y)) {
      this.scrollAdapter.pointerPressed(x, y);
    } else if (this.categoryBar.contains(x, y)) {
      this.categoryBar.pointerPressed(x, y);
    } else if (this.propList.contains(x, y)) {
      this.propList.pageGrid.pointerPressed(x, y);
    }
  }
  
  public void pointerReleased(int x, int y)
  {
    this.scrollAdapter.pointerReleased(x, y);
    this.categoryBar.pointerReleased(x, y);
    this.propList.pageGrid.pointerReleased(x, y);
  }
  
  public void onLoaded() {
    if (this.categoryBar != null) {
      this.categoryBar.onLoaded();
    }
    if (this.propList != null) {
      this.propList.onLoaded();
    }
  }
  
  /**
   * Called from the shop reply once parsing ends: sorts each category list, writes the counts into
   * the six tabs, selects the all-items tab when none is selected, refills the grid through the
   * selected tab's action and builds the balance panel. It expects six category vectors and six
   * tab children.
   */
  public static void applyData(HonorShopScreen screen, ShopData data)
  {
    // Sort every category by id using binary insertion
    for (int i = 0; i < data.categories.length; i++) {
      Vector items = data.categories[i];
      Vector sorted = new Vector();
      if (!items.isEmpty()) {
        // The first element seeds the sorted list, so the loop starts at index 1; an empty
        // category stays empty.
        sorted.addElement(items.firstElement());
      }
      for (int j = 1; j < items.size(); j++)
      {
        Unit unit = (Unit)items.elementAt(j);
        boolean inserted = false;
        int low = 0;int high = sorted.size() - 1;
        int mid = 0;
        // The flag records the direction of the last comparison: if the search last moved left the
        // element goes at mid, otherwise at mid+1. Example: sorted ids 3,7 and new id 5: mid 0, 5
        // is not below 3 so low becomes 1; mid 1, 5 is below 7 so high becomes 0 and the flag is
        // true; inserting at 1 gives 3,5,7. Equal ids land after existing ones, keeping arrival
        // order.
        while (low <= high)
        {
          // This parses as (low + high) >> 1, since + binds tighter than the shift.
          mid = low + high >> 1;
          Unit midValue = (Unit)sorted.elementAt(mid);
          
          if (unit.databaseId < midValue.databaseId) {
            high = mid - 1;
            inserted = true;
          } else {
            low = mid + 1;
            inserted = false;
          }
        }
        if (inserted) {
          sorted.insertElementAt(items.elementAt(j), mid);
        } else {
          sorted.insertElementAt(items.elementAt(j), mid + 1);
        }
      }
      data.categories[i] = sorted;
    }
    ((CategoryTab)screen.categoryBar.getChild(0)).setCount(data.categories[0].size(), 0);
    ((CategoryTab)screen.categoryBar.getChild(1)).setCount(data.categories[1].size(), 0);
    ((CategoryTab)screen.categoryBar.getChild(2)).setCount(data.categories[2].size(), 0);
    ((CategoryTab)screen.categoryBar.getChild(3)).setCount(data.categories[3].size(), 0);
    ((CategoryTab)screen.categoryBar.getChild(4)).setCount(data.categories[4].size(), 0);
    ((CategoryTab)screen.categoryBar.getChild(5)).setCount(data.count, 0);
    // Tabs 0 to 4 received their category sizes and the last tab received data.count, the number
    // of records announced; on a first load no tab is selected yet, so the last tab is chosen.
    if (screen.categoryBar.selectedTab == null) {
      screen.categoryBar.selectedTab = ((CategoryTab)screen.categoryBar.lastChild());
      screen.categoryBar.selectedTab.setSelected2(true);
    }
    // action rebuilds the grid from the selected category, which now holds the sorted list.
    screen.categoryBar.selectedTab.action();
    // A fresh panel is built on each call; the purchase reply later updates its text in place.
    screen.honorPanel = screen.new HonorPointsPanel(data.honorPoints);
  }
  
  /**
   * Paged grid of PropCell items, 14 per page; when a cell reports a press through onConnect, a
   * purchase dialog is pushed for that cell's Unit.
   */
  public class PropListPanel extends PagedListScreen
  {
    public PropListPanel()
    {
      super(0, 0, 680, 328, 20);
    }
    
    public int pageSize() {
      return 14;
    }
    
    public void onConnect(PropShellConnect connect)
    {
      Unit unit = connect.getProp();
      PurchaseDialog dialog = new PurchaseDialog(unit, HonorShopScreen.this.getMiddleX(), HonorShopScreen.this.getMiddleY(), 3);
      // The dialog's currency comes from colorG, which the shop reply fills with the quality byte
      // read after the mode-specific fields.
      dialog.setCurrency(unit.colorG);
      // The handler is bound to this one Unit, so whatever amount the dialog passes is sent for
      // it.
      dialog.amountsConnect = new PurchaseHandler(unit);
      ScreenManager.pushScreen(dialog);
    }
  }
  
  /**
   * Scrolling list of six CategoryTab children whose index matches the ShopData category slot;
   * selectedTab is the one whose list fills the grid.
   */
  public class CategoryBar extends VerticalList {
    public CategoryTab selectedTab;
    
    public CategoryBar(int width, int height) {
      super(0, 0, width, height, 20);
      
      // Tab order fixes the category index: tabs 0 to 4 match categories 0 to 4 and the last tab
      // shows the all-items list.
      String[] titles = { "武器", "防具", "消耗品", "材料", "特殊", "全部" };
      Font font = Font.getFont(1, 22);
      
      addChild(new CategoryTab(font, titles[0], 0));
      addChild(new CategoryTab(font, titles[1], 1));
      addChild(new CategoryTab(font, titles[2], 2));
      addChild(new CategoryTab(font, titles[3], 3));
      addChild(new CategoryTab(font, titles[4], 4));
      addChild(new CategoryTab(font, titles[5], 5));
    }
    
    public void pointerDragged(int x, int y)
    {
      this.content.pointerDragged(x, y);
      // Once past the threshold the gesture counts as a scroll, so the pressed tab loses its
      // pressed flag.
      if (this.content.isBeyondDragThreshold(y)) {
        for (int i = 0; i < this.content.children3.size(); i++) {
          ((CategoryTab)this.content.children3.elementAt(i)).pressed = false;
        }
      }
    }
    
    public void pointerPressed(int x, int y)
    {
      this.content.pointerPressed(x, y);
      // A tab is marked pressed only when the content took the press as the start of a gesture;
      // release requires this flag, so a tap that began elsewhere can't switch tabs.
      if (this.content.dragging) {
        CategoryTab tab = (CategoryTab)this.content.findChildAt(x, y);
        if (tab != null) {
          tab.pressed = true;
        }
      }
    }
    
    public void pointerReleased(int x, int y)
    {
      this.content.pointerReleased(x, y);
      
      this.movementFlag = true;
      // Only a short movement counts as a tap; it switches tabs only if the tab under the pointer
      // was pressed and differs from the current one, clearing the old tab's state first.
      if (!this.content.isBeyondDragThreshold(y)) {
        CategoryTab tab = (CategoryTab)this.content.findChildAt(x, y);
        if ((tab != null) && (tab.pressed) && 
          (this.selectedTab != tab)) {
          if (this.selectedTab != null) {
            this.selectedTab.pressed = false;
            this.selectedTab.setSelected2(false);
          }
          tab.setSelected2(true);
          this.selectedTab = tab;
          tab.action();
        }
      }
      
      // Pressed flags are cleared on every release, tap or scroll, so no tab keeps a stale press.
      Vector vector = this.content.children3;
      int j = vector.size();
      for (int i = 0; i < j; i++) {
        ((CategoryTab)vector.elementAt(i)).pressed = false;
      }
    }
  }
  
  /**
   * Labelled count badge that, when activated, replaces the grid's contents with cells for its
   * category.
   */
  public class CategoryTab extends CountLabel { public int categoryIndex;
    public CategoryTab(Font font, String str, int index)
    {
      super(font, str);
      this.categoryIndex = index;
    }
    
    public void action() {
      HonorShopScreen.this.propList.items.removeAllElements();
      Vector categoryItems = HonorShopScreen.this.shopData.categories[this.categoryIndex];
      // Each Unit gets a new PropCell; the number under it is posX, which the shop reply fills
      // with the record's trailing int value.
      Vector children = new Vector();
      for (int i = 0; i < categoryItems.size(); i++) {
        Unit item = (Unit)categoryItems.elementAt(i);
        HonorShopScreen.PropCell cell = HonorShopScreen.this.new PropCell();
        cell.propView.bindProp(item);
        HonorLabel amountView = cell.amountView;
        amountView.numberText.setText(String.valueOf(item.posX));
        // Width is icon width plus 4 plus the text width, recomputed because the text just
        // changed; height is fixed at 24.
        amountView.setBounds(amountView.posX, amountView.posY, amountView.icon.width3 + 4 + amountView.numberText.width3, 24, amountView.anchor);
        children.addElement(cell);
      }
      HonorShopScreen.this.propList.setItems(children);
    }
  }
  

  /**
   * Shows the honor icon and balance; width is icon width plus 8 plus number width, so the number,
   * drawn against the right edge, leaves a gap of 8 after the icon.
   */
  public class HonorPointsPanel extends Widget
  {
    public TransformedImageItem honorIcon = new TransformedImageItem(ImageCache.acquireImage("icon_honor.png", 6));
    public SymbolDisplay honorValue;
    public HonorPointsPanel(int points) {
      this.honorValue = new SymbolDisplay(String.valueOf(points));
      setBounds(this.posX, this.posY, this.honorIcon.width3 + 8 + this.honorValue.width3, this.honorIcon.height3, this.anchor);
    }
    
    public void paint(BitmapGraphics graphics)
    {
      this.honorIcon.position(getLeft(), getMiddleY(), 6);
      this.honorIcon.paint(graphics);
      this.honorValue.position(getRight(), getMiddleY(), 10);
      this.honorValue.paint(graphics);
    }
  }
  

  /**
   * Grid cell pairing the item view with its value label; selection and press calls go to the
   * inner item view, and getProp lets PropListPanel.onConnect find the Unit.
   */
  public class PropCell
    extends SelectableItem
    implements PropShellConnect
  {
    public ui.prop.PropCell propView;
    
    public HonorLabel amountView;
    
    public PropCell()
    {
      this.propView = new ui.prop.PropCell();
      this.amountView = new HonorLabel(0);
      this.amountView.numberText = new DecimalNumber();
      // Height is item height plus 8 plus label height, matching the gap of 8 that paint leaves
      // under the item.
      setBounds(this.posX, this.posY, this.propView.width3, this.propView.height3 + 8 + this.amountView.height3, this.anchor);
    }
    
    public void paint(BitmapGraphics graphics)
    {
      this.propView.position(getMiddleX(), getTop(), 17);
      this.propView.paint(graphics);
      this.amountView.position(this.propView.getMiddleX(), this.propView.getBottom() + 8, 17);
      this.amountView.paint(graphics);
    }
    
    public void choiceInit() {
      this.propView.choiceInit();
    }
    
    public void choiceClear() {
      this.propView.choice = null;
    }
    
    public boolean hasSelected() {
      return this.propView.hasSelected();
    }
    
    public boolean ispush() {
      return this.propView.pressed;
    }
    
    /**
     * checked changes only while propView.choice is set; choiceClear sets it back to null.
     */
    public void select(boolean selected) {
      if (this.propView.choice != null) {
        this.propView.choice.checked = selected;
      }
    }
    
    public void push(boolean pr)
    {
      this.propView.push(pr);
    }
    
    public Unit getProp() {
      return this.propView.prop;
    }
  }
  
  /**
   * Receives the dialog's purchase and detail requests for one Unit.
   */
  public class PurchaseHandler implements PropAmountsConnect {
    public Unit prop;
    
    public PurchaseHandler(Unit prop) {
      this.prop = prop;
    }
    
    public void action(int amount) {
      SoundEffects.play((byte)4, 1);
      try
      {
        // The reply handler is registered before the packet is sent, so an answer always finds it;
        // the loading indicator stays up until readData closes it.
        UiHelper.showLoading();
        
        NetReply reply = new PurchaseReply(this.prop, amount);
        GameMain.engineBridge.handlers.put(reply.getKey(), reply);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new PrefixedDataOutput(buffer);
        // Request body: sub-command 1, the value PurchaseReply checks first; the item's
        // levelValue, set by the shop reply from the record's first int; and the amount as one
        // byte, so only its low 8 bits are sent.
        out.writeByte(1);
        out.writeInt(this.prop.levelValue);
        out.writeByte(amount);
        byte[] data = buffer.toByteArray();
        buffer.close();
        out.close();
        // The byte -63 read unsigned is 193, the same value both reply classes use as their
        // handler key.
        GameMain.engineBridge.sendPacket((byte)-63, data);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    
    public void detailed(Unit u) {
      // Details are fetched by levelValue, the same id the purchase request sends.
      ScreenManager.pushScreen(new ItemInfoScreen(new ItemInfoDetailRequest(u.levelValue)));
    }
    

    public class PurchaseReply
      implements NetReply
    {
      public Unit prop;
      public int amount;
      
      public PurchaseReply(Unit prop, int amount)
      {
        this.prop = prop;
        this.amount = amount;
      }
      
      public String getKey() {
        return String.valueOf(193);
      }
      
      public void readData(ByteArrayInputStream stream) {
        try {
          // Loading is closed before parsing, so it is dismissed even when the stream fails to
          // parse.
          UiHelper.closeLoading();
          
          DataInputStream dis = new PrefixedDataInput(stream);
          // Only a first byte of 1 is handled; any other value is ignored, and the handler is
          // still removed.
          switch (dis.readByte())
          {
          case 1: 
            byte state = dis.readByte();
            switch (state)
            {
            // State 0 is success: the balance is updated locally by posX times amount, so posX 50
            // and amount 3 subtract 150.
            case 0: 
              SoundEffects.play((byte)6, 1);
              ResourceHelper.resetState();
              HonorShopScreen.this.shopData.honorPoints -= this.prop.posX * this.amount;
              HonorShopScreen.this.honorPanel.honorValue.setText(String.valueOf(HonorShopScreen.this.shopData.honorPoints));
              
              // The tip places the colour from getColorHexByQuality, chosen by mode and rank2,
              // after a '¤' marker before the item name, with "ffffff" after the other markers
              // around it.
              StringBuffer buffer = new StringBuffer().append("获得").append('¤').append("ffffff").append("『").append('¤').append(ResourceHelper.getColorHexByQuality(this.prop.mode, this.prop.rank2)).append(this.prop.name).append('¤').append("ffffff").append("』×").append(this.amount);
              TipManager.getInstance().showTip(null, buffer.toString());
              break;
            // States 1 to 3 only show a tip and leave the balance unchanged; any other state shows
            // nothing.
            case 1: 
              TipManager.getInstance().showTip(null, "键值错误");
              break;
            case 2: 
              SoundEffects.play((byte)0, 1);
              TipManager.getInstance().showTip(null, "你的荣誉点不足");
              break;
            case 3: 
              TipManager.getInstance().showTip(null, "你的背包满了");
            }
            
            break;
          }
          
          dis.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
        // Sits outside the try, so the handler is dropped even after a parse error and each
        // purchase registers its own.
        GameMain.engineBridge.handlers.remove(getKey());
      }
    }
  }
  
  /**
   * Page control that reads and moves the grid's page index; with no source it reports page 0 of 1
   * and ignores next and previous.
   */
  public class ScrollAdapter
    extends PagedView
  {
    public PagedListScreen source;
    
    public ScrollAdapter(PagedListScreen screen)
    {
      super(200);
      this.source = screen;
    }
    
    public int getCurrentPage() {
      return this.source == null ? 0 : this.source.pageIndex;
    }
    
    public int onUpdate() {
      return this.source == null ? 1 : this.source.pageCount();
    }
    
    /**
     * onNext moves forward one page and onPrevious moves back one.
     */
    public void onNext() {
      if (this.source == null) {
        return;
      }
      this.source.nextPage();
    }
    
    public void onPrevious() {
      if (this.source == null) {
        return;
      }
      this.source.previousPage();
    }
  }
  

  /**
   * Holds the parsed shop: category lists 0 to 4 by type, list 5 with all items, the announced
   * item count, the honor balance and a loaded flag; constructing it registers ShopDataReply and
   * then sends command -63 with value 0.
   */
  public class ShopData
  {
    public Vector[] categories;
    public int count;
    public boolean loaded;
    public int honorPoints;
    
    public ShopData()
    {
      // All six vectors exist before any reply, so applyData and tab actions never meet a null
      // list, even when the reply carries no items.
      this.categories = new Vector[6];
      for (int i = 0; i < this.categories.length; i++) {
        this.categories[i] = new Vector();
      }
      try {
        NetReply reply = new ShopDataReply();
        GameMain.engineBridge.handlers.put(reply.getKey(), reply);
        GameMain.engineBridge.sendByteValue((byte)-63, (byte)0);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    
    public class ShopDataReply implements NetReply {
      public ShopDataReply() {}
      
      public String getKey() {
        return String.valueOf(193);
      }
      
      public void readData(ByteArrayInputStream stream) {
        try {
          DataInputStream dataInputStream = new PrefixedDataInput(stream);
          switch (dataInputStream.readByte())
          {
          // A first byte of 0 carries the list; any other value skips parsing, yet applyData still
          // runs on the empty lists.
          case 0: 
            // count is read unsigned, so a reply holds at most 255 records.
            ShopData.this.count = (dataInputStream.readByte() & 0xFF);
            
            for (int i = 0; i < ShopData.this.count; i++)
            {
              // Fields are read in exact wire order; each read must stay, even for unused values,
              // or every later record shifts.
              Unit propBase;
              int propCount = dataInputStream.readInt();
              String propLabel = dataInputStream.readUTF();
              String propName = dataInputStream.readUTF();
              byte propMode = dataInputStream.readByte();
              int propCost = dataInputStream.readByte() & 0xFF;
              int propType = dataInputStream.readInt();
              short propRank = dataInputStream.readShort();
              int spriteId = dataInputStream.readInt();
              byte propBonus = dataInputStream.readByte();
              byte propPenalty = dataInputStream.readByte();
              // Read and discarded to stay aligned with the record layout.
              dataInputStream.readShort();
              int maxRank = dataInputStream.readByte() & 0xFF;
              byte propSlot = dataInputStream.readByte();
              String ownerName = dataInputStream.readUTF();
              dataInputStream.readByte();
              
              // Mode 7 carries extra stats; its kind decides between categories 0 and 1
              switch (propMode) {
              // Mode 7 records carry 19 extra fields; kinds 1 to 9 go to category 0, kinds 10 to
              // 23 to category 1, and any other kind to neither, though the item still joins the
              // all-items list.
              case 7: 
                UnitData unitData = new UnitData();
                unitData.team = dataInputStream.readByte();
                unitData.rank = dataInputStream.readByte();
                unitData.hp = dataInputStream.readShort();
                unitData.maxHp = dataInputStream.readShort();
                unitData.attack = dataInputStream.readShort();
                unitData.defense = dataInputStream.readShort();
                unitData.speed = dataInputStream.readShort();
                unitData.range = dataInputStream.readShort();
                unitData.cost2 = dataInputStream.readShort();
                unitData.cooldown = dataInputStream.readShort();
                unitData.radius = dataInputStream.readShort();
                unitData.width = dataInputStream.readShort();
                unitData.height = dataInputStream.readShort();
                unitData.offsetX = dataInputStream.readShort();
                unitData.offsetY = dataInputStream.readShort();
                unitData.spawnDelay = dataInputStream.readShort();
                unitData.kind = dataInputStream.readByte();
                unitData.damage = dataInputStream.readShort();
                unitData.healing = dataInputStream.readShort();
                propBase = unitData;
                
                switch (unitData.kind)
                {
                case 1: case 2: case 3: case 4: 
                case 5: case 6: case 7: case 8: 
                case 9: 
                  ShopData.this.categories[0].addElement(unitData);
                  break;
                case 10: case 11: case 12: case 13: 
                case 14: case 15: case 16: case 17: 
                case 18: case 19: case 20: case 21: 
                case 22: case 23: 
                  ShopData.this.categories[1].addElement(unitData);
                  break;
                }
                break;
              
              // Modes 1, 2 and 33 go to category 2, modes 3 and 9 to category 3, and every other
              // mode to category 4.
              case 1: case 2: case 33: 
                propBase = new Unit();
                ShopData.this.categories[2].addElement(propBase);
                break;
              
              case 3: case 9: 
                propBase = new Unit();
                ShopData.this.categories[3].addElement(propBase);
                break;
              
              default: 
                propBase = new Unit();
                ShopData.this.categories[4].addElement(propBase);
              }
              
              // These two fields follow the mode-specific block, so they can only be read after
              // the switch.
              byte quality = dataInputStream.readByte();
              int value = dataInputStream.readInt();
              propBase.levelValue = propCount;
              propBase.name = propLabel;
              propBase.mode = propMode;
              // level keeps only the low 8 bits of the short rank.
              propBase.level = (propRank & 0xFF);
              propBase.spriteOffset = spriteId;
              propBase.colorR = propBonus;
              propBase.rank2 = propPenalty;
              propBase.maxLevel = maxRank;
              propBase.posX = value;
              propBase.name = propName;
              propBase.colorG = quality;
              propBase.slot = propSlot;
              propBase.description = ownerName;
              propBase.unitId = propType;
              propBase.cost = propCost;
              
              // Every record, whatever its mode, also lands in category 5, so the last tab shows
              // all items.
              ShopData.this.categories[5].addElement(propBase);
            }
            ShopData.this.honorPoints = dataInputStream.readInt();
            HonorShopScreen.this.shopData.loaded = true;
          }
          dataInputStream.close();
          // applyData runs whatever the first byte was, and loaded ends true in either case, so
          // the screen finishes even on an empty answer.
          HonorShopScreen.applyData(HonorShopScreen.this, ShopData.this);
          ShopData.this.loaded = true;
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        // Removed even when parsing throws, since the call sits outside the try.
        GameMain.engineBridge.handlers.remove(getKey());
      }
    }
  }
}
