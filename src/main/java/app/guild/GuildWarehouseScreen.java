/*
 * Shows a guild's warehouse as six category tabs beside a paged grid of item cells, loads its
 * contents from the server and lets the player withdraw several items at once. Creating a
 * WarehouseData sends the list request; its reply parses each item into a Unit, files it under one
 * category index and under index 5 for all items, then fillTabs sorts every category by id, sets
 * the tab counts and rebuilds the grid through the selected tab's action. Tapping a cell either
 * opens a GuildBuildPanel or, in multi-select mode, toggles it in the ChoiceSelector held in
 * selection. Withdrawing sends one packet per selected cell and WithdrawReply counts the answers
 * down. restart discards the data and requests it again after withdraw replies, shop purchases and
 * closed build panels, while paint sets finished once data is loaded and finish reports it.
 */
package app.guild;

import HD.connect.EventConnect;
import HD.connect.MultipleChoiceConnect;
import HD.connect.PropShellConnect;
import HD.screen.connect.Screen;
import HD.screen.connect.ScreenEventConnect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.prop.ui.ButtonTray;
import app.prop.ui.CountLabel;
import app.reward.ShopPanel;
import app.ui.paged.PagedListScreen;
import app.ui.paged.PagedView;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.ChoiceSelector;
import game.ui.UiHelper;
import game.unit.Unit;
import game.unit.UnitData;
import game.ScreenManager;
import ui.button.state.SwitchButton;
import ui.frame.VerticalList;
import ui.frame.Widget;
import ui.prop.PropCell;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import netPack.NetReply;

/**
 * Pointer input is routed by hand to the child widgets, and the tray, expand button and scroll bar
 * are given their positions on every paint rather than at construction.
 */
public class GuildWarehouseScreen extends Widget implements Screen {

  /**
   * Owner link; its getCode value is the int sent with every list and withdraw request, and reload
   * is called on each restart.
   */
  public ScreenEventConnect screenConnect;
  
  public GameImage titleImage;
  
  public CategoryTabBar tabBar;
  
  public ItemListView itemList;

  public ScrollBarView scrollBar;
  
  public ButtonTray actionBar;
  
  public MultiSelectButton multiSelectButton;
  
  public WithdrawButton withdrawButton;
  
  /**
   * Non-null exactly while multi-select mode is on; item taps, the withdraw button and the count
   * label all test it.
   */
  public ChoiceSelector selection;
  
  /**
   * Drawn and tapped only while non-null; a press only marks it pressed, and its action fires on
   * release if the release is still inside it.
   */
  public ExpandCapacityButton expandButton;
  
  /**
   * Set by paint once warehouseData.loaded is true and cleared by restart.
   */
  public boolean finished;
  
  public WithdrawReply withdrawReply;
  
  public WarehouseData warehouseData;
  
  public GuildWarehouseScreen(ScreenEventConnect owner, int x, int y, int width, int height, int anchor) {
    this.posX = x;
    this.posY = y;
    this.width3 = width;
    this.height3 = height;
    this.anchor = anchor;
    screenConnect = owner;
    titleImage = loadImage("screen_title_depot_larger.png", 5);
    // The item list is placed to the right of the tab bar, so the tab bar must be built first.
    tabBar = new CategoryTabBar(getLeft(), getTop() + 112, 260, 272, 20);
    itemList = new ItemListView(tabBar.getRight(), getTop() + 104, 20);
    actionBar = new ButtonTray();
    // MultiSelectButton's constructor also creates withdrawReply; selection is still null here, so
    // its label starts as the multi-select text. withdrawButton is created but joins the tray only
    // when multi-select starts.
    multiSelectButton = new MultiSelectButton();
    withdrawButton = new WithdrawButton();
    actionBar.addButton(multiSelectButton);
    scrollBar = new ScrollBarView(itemList);
    // Built last: its constructor sends the list request at once and reads screenConnect, and its
    // reply fills tabBar and itemList, so those must already exist.
    warehouseData = new WarehouseData();
  }
  
  /**
   * 刷新布局
   */
  public static void fillTabs(GuildWarehouseScreen gws, WarehouseData wd) {
    // 每个分类按 id 二分插入排序
    for (int i = 0; i < wd.categories.length; ++i) {
      // Rebuilds the category into a new vector v kept sorted by databaseId; the first element
      // seeds v and every later one is placed by binary search. An empty category stays empty.
      Vector base = wd.categories[i];
      Vector v = new Vector();
      if (!base.isEmpty()) {
        v.addElement(base.firstElement());
      }
      for (int j = 1 ; j < base.size(); ++j) {
        Unit prop = (Unit)base.elementAt(j);
        int high = v.size() - 1;
        int low = 0;
        // Records whether the last probe moved left: if so the item goes in at finalIndex,
        // otherwise just after it.
        boolean shouldInsert = false;
        int finalIndex = 0;
        while (low <= high) {
          // `low + high >> 1` parses as `(low + high) >> 1`, because `+` binds tighter than `>>`, so
          // this is the midpoint. When ids are equal the search moves right, so an item with a
          // duplicate id is placed after the ones already present and arrival order is kept.
          // Example: with ids [2,5,8] and a new 6, the probe at 5 moves right and the probe at 8
          // moves left, so the 6 goes in at index 2.
          finalIndex = low + high >> 1;
          Unit probe = (Unit)v.elementAt(finalIndex);
          if (prop.databaseId < probe.databaseId) {
            high = finalIndex - 1;
            shouldInsert = true;
            continue;
          }
          low = finalIndex + 1;
          shouldInsert = false;
        }
        if (shouldInsert) {
          v.insertElementAt(base.elementAt(j), finalIndex);
        } else {
          v.insertElementAt(base.elementAt(j), finalIndex + 1);
        }
      }
      // Replaces the category, so index 5, the all-items list, ends up sorted by id too.
      wd.categories[i] = v;
    }
    // Tabs 0 to 4 show only their item count; tab 5 shows the parsed itemCount against capacity.
    // This relies on the six tabs having been added in category order.
    CategoryTab ct = (CategoryTab)gws.tabBar.getChild(0);
    ct.setCount(wd.categories[0].size(), 0);
    ct = (CategoryTab)gws.tabBar.getChild(1);
    ct.setCount(wd.categories[1].size(), 0);
    ct = (CategoryTab)gws.tabBar.getChild(2);
    ct.setCount(wd.categories[2].size(), 0);
    ct = (CategoryTab)gws.tabBar.getChild(3);
    ct.setCount(wd.categories[3].size(), 0);
    ct = (CategoryTab)gws.tabBar.getChild(4);
    ct.setCount(wd.categories[4].size(), 0);
    ct = (CategoryTab)gws.tabBar.getChild(5);
    ct.setCount(wd.itemCount, wd.capacity);
    
    // On the first load no tab is chosen yet, so the last tab, all items, is selected.
    if (gws.tabBar.selectedTab == null) {
      gws.tabBar.selectedTab = (CategoryTab)gws.tabBar.lastChild();
      gws.tabBar.selectedTab.setSelected2(true);
    }
    // Runs the tab's action even when a tab was already selected, so after a restart the grid
    // shows the new data for the tab the player had open.
    gws.tabBar.selectedTab.action();
  }
  
  public boolean finish() {
    return finished;
  }

  public void paint(BitmapGraphics g) {
    g.drawImageAnchored(titleImage, getLeft() + 128, getTop() + 54, 3);
    tabBar.paint(g);
    itemList.paint(g);
    // Positioned on every frame just before painting; the tray's buttons change as multi-select is
    // switched on and off.
    actionBar.position(getRight() - 16, getTop() + 96, 40);
    actionBar.paint(g);
    if (expandButton != null) {
      expandButton.position(getRight() - 16, getTop() + 60, 40);
      expandButton.paint(g);
    }
    scrollBar.position(tabBar.getMiddleX() - 8, tabBar.getBottom() + 8, 17);
    scrollBar.paint(g);
    // loaded is set after any parsed reply status, error statuses included, so the screen reports
    // finished even when only an error tip was shown.
    if (!finished && warehouseData != null && warehouseData.loaded) {
      finished = true;
    }
  }
  
  public void pointerDragged(int x, int y) {
    tabBar.pointerDragged(x, y);
    itemList.pageGrid.pointerDragged(x, y);
  }
  
  /**
   * Only the first widget whose area holds the point gets the press, checked in this order, so
   * where areas overlap the scroll bar wins over the tab bar.
   */
  public void pointerPressed(int x, int y) {
    if (scrollBar.contains(x, y)) {
      scrollBar.pointerPressed(x, y);
    } else if (tabBar.contains(x, y)) {
      tabBar.pointerPressed(x, y);
    } else if (itemList.contains(x, y)) {
      itemList.pageGrid.pointerPressed(x, y);
    } else if (actionBar.contains(x, y)) {
      actionBar.pointerPressed(x, y);
    } else if (expandButton != null && expandButton.contains(x, y)) {
      expandButton.pressed = true;
    }
  }
  
  /**
   * Every widget gets the release whatever was pressed, so each can clear its own pressed or drag
   * state.
   */
  public void pointerReleased(int x, int y) {
    scrollBar.pointerReleased(x, y);
    tabBar.pointerReleased(x, y);
    itemList.pageGrid.pointerReleased(x, y);
    actionBar.pointerReleased(x, y);
    if (expandButton != null) {
      if (expandButton.pressed && expandButton.contains(x, y)) {
        expandButton.action();
      }
      expandButton.pressed = false;
    }
  }
  
  public class CategoryTab extends CountLabel {
    
    /**
     * Selects which entry of warehouseData.categories this tab shows.
     */
    public int index;
    
    public CategoryTab(Font font, String msg, int index) {
      super(font, msg);
      this.index = index;
    }

    public void action() {
      // Multi-select is cancelled first, while itemList still holds the old cells, because
      // cancelSelection walks those cells to remove them from the selector.
      if (multiSelectButton != null) {
        multiSelectButton.cancelSelection();
      }
      itemList.items.removeAllElements();
      Vector v = warehouseData.categories[index];
      // A fresh PropCell is built for every Unit, so the grid reflects the category vector as it
      // is at the time of the call.
      Vector itemVector = new Vector();
      for (int i = 0; i < v.size(); ++i) {
        Unit prop = (Unit)v.elementAt(i);
        PropCell cell = new PropCell();
        cell.bindProp(prop);
        itemVector.addElement(cell);
      }
      itemList.setItems(itemVector);
    }
  }
  
  public class CategoryTabBar extends VerticalList {
    
    public CategoryTab selectedTab;
    
    public CategoryTabBar(int x, int y, int width, int height, int cellHeight) {
      super(x, y, width, height, cellHeight);
      // Label order matches the category indices filled by WarehouseDataReply: weapons 0, armor 1,
      // consumables 2, materials 3, special 4, all 5.
      String[] labels = new String[] {"武器", "防具", "消耗品", "材料", "特殊", "全部"};
      Font defaultFont = Font.getFont(1, 22);
      super.addChild(new CategoryTab(defaultFont, labels[0], 0));
      super.addChild(new CategoryTab(defaultFont, labels[1], 1));
      super.addChild(new CategoryTab(defaultFont, labels[2], 2));
      super.addChild(new CategoryTab(defaultFont, labels[3], 3));
      super.addChild(new CategoryTab(defaultFont, labels[4], 4));
      super.addChild(new CategoryTab(defaultFont, labels[5], 5));
    }

    public void pointerDragged(int x, int y) {
      content.pointerDragged(x, y);
      // Once a drag passes the threshold the pressed tab loses its pressed state, so the release
      // will not count as a tap.
      if (content.isBeyondDragThreshold(y)) {
        for (int i = 0, n = content.children3.size(); i < n; i++) {
          ((CategoryTab)content.children3.elementAt(i)).pressed = false;
        }
      }
    }

    public void pointerPressed(int px, int py) {
      content.pointerPressed(px, py);
      // A tab is marked pressed only if the content reports a drag in progress after the press;
      // pointerReleased acts only on a pressed tab.
      if (content.dragging) {
        CategoryTab tab = (CategoryTab)content.findChildAt(px, py);
        if (tab != null) {
          tab.pressed = true;
        }
      }
    }

    public void pointerReleased(int px, int py) {
      content.pointerReleased(px, py);
      movementFlag = true;
      // A release after a drag past the threshold selects nothing, and a tap on the tab already
      // selected does nothing either.
      if (!content.isBeyondDragThreshold(py)) {
        CategoryTab tab = (CategoryTab)content.findChildAt(px, py);
        if (tab != null && tab.pressed) {
          if (selectedTab != tab) {
            if (selectedTab != null) {
              selectedTab.pressed = false;
              selectedTab.setSelected2(false);
            }
            tab.setSelected2(true);
            selectedTab = tab;
            tab.action();
          }
        }
      }
      // Pressed flags are cleared after every release, so a press cannot carry over into the next
      // gesture.
      Vector v = content.children3;
      int count = v.size();
      for (int i = 0; i < count; i++) {
        CategoryTab tab = (CategoryTab)v.elementAt(i);
        tab.pressed = false;
      }
    }
  }
  
  public class ItemListView extends PagedListScreen {
    
    public ItemListView(int x, int y, int cellHeight) {
      super(x, y, 680, 328, cellHeight);
    }

    /**
     * In multi-select mode a tap toggles the cell in selection and the withdraw label shows the
     * new count; otherwise it opens a GuildBuildPanel for the item, and closing that panel
     * restarts this screen through RefreshAction.
     */
    public void onConnect(PropShellConnect view) {
      if (selection != null) {
        if (view.hasSelected()) {
          selection.deselect(view);
        } else {
          selection.select(view);
        }
        withdrawButton.setCountLabel(selection.selected.size());
      } else {
        GuildBuildPanel buildPanel = new GuildBuildPanel(screenConnect.getCode(), view.getProp(), GuildWarehouseScreen.this.getMiddleX(), GuildWarehouseScreen.this.getMiddleY(), 3);
        buildPanel.closeListener = new RefreshAction();
        ScreenManager.pushScreen(buildPanel);
      }
    }
  }
  
  /**
   * Adapts the paged list to the page-indicator widget; with no list it reports page 0 of 1 page
   * and ignores next and previous.
   */
  public class ScrollBarView extends PagedView {
    
    public PagedListScreen list;
    
    public ScrollBarView(PagedListScreen list) {
      super(200);
      this.list = list;
    }

    public int getCurrentPage() {
      if (list == null) {
        return 0;
      }
      return list.pageIndex;
    }
    
    public int onUpdate() {
      if (list == null) {
        return 1;
      }
      return list.pageCount();
    }

    public void onNext() {
      if (list == null) {
        return;
      }
      list.nextPage();
    }

    public void onPrevious() {
      if (list == null) {
        return;
      }
      list.previousPage();
    }
  }
    
  public void onLoaded() {
    if (tabBar != null) {
      tabBar.onLoaded();
    }
    if (itemList != null) {
      itemList.onLoaded();
    }
    if (actionBar != null) {
      actionBar.onLoaded();
    }
  }
  
  /**
   * One load of the warehouse: categories holds six vectors indexed like the tabs, and each
   * restart replaces the whole object, so items never carry over between loads.
   */
  public class WarehouseData {
    
    public int guildId;
    
    public int itemCount;
    
    public int capacity;
    
    public Vector[] categories;
    
    public boolean loaded;
    
    public WarehouseData() {
      categories = new Vector[6];
      for (int i = 0; i < categories.length; ++i) {
        categories[i] = new Vector();
      }
      try {
        // Sends a command byte, registers the reply under key "181", then sends the request
        // packet: sub-command 12 followed by the owner's code.
        GameMain.engineBridge.sendCommand((byte) -84);
        NetReply reply = new WarehouseDataReply();
        GameMain.engineBridge.handlers.put(reply.getKey(), reply);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new PrefixedDataOutput(baos);
        dos.writeByte(12);
        dos.writeInt(screenConnect.getCode());
        byte[] packData = baos.toByteArray();
        baos.close();
        dos.close();
        GameMain.engineBridge.sendPacket((byte) -75, packData);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    
    public class WarehouseDataReply implements NetReply {
      
      public String getKey() {
        return String.valueOf(181);
      }

      public void readData(ByteArrayInputStream is) {
        // Unregisters itself first, so this handler reads one reply only; the loading indicator is
        // closed for every status.
        GameMain.engineBridge.handlers.remove(String.valueOf(181));
        UiHelper.closeLoading();
        try {
          DataInputStream dis = new PrefixedDataInput(is);
          // The first byte is skipped; the second is the status, where 0 carries the list and
          // every other value only shows a tip.
          dis.readByte();
          switch (dis.readByte()) {
          case 0:
            int guildId = dis.readInt();
            // Capacity and count are read as unsigned bytes, so each is 0 to 255; a byte 0xC8
            // reads as 200, not -56.
            int itemCapacity = dis.readByte() & 0xFF;
            int count = dis.readByte() & 0xFF;
            WarehouseData.this.guildId = guildId;
            // The fields are set before the loop, where a local named capacity shadows this field.
            capacity = itemCapacity;
            itemCount = count;
            for (int i = 0; i < count; ++i) {
              // Every item carries the same run of common fields, read into locals first because
              // the concrete class is known only from mode; mode 7 items then carry further fields
              // read inside the switch, so this read order must match the stream.
              Unit unit = null;
              int id = dis.readByte() & 0xFF;
              int amount = dis.readInt();
              String nick = dis.readUTF();
              String name = dis.readUTF();
              byte mode = dis.readByte();
              int cost = dis.readByte() & 0xFF;
              int type = dis.readInt();
              int capacity = dis.readShort();
              int spriteId = dis.readInt();
              byte bonus = dis.readByte();
              byte penalty = dis.readByte();
              int posY = dis.readShort();
              int maxLevel = dis.readByte() & 0xFF;
              byte slot = dis.readByte();
              String ownerName = dis.readUTF();
              byte active = dis.readByte();
              // mode picks the category: 1, 2 and 33 go to consumables, 3 and 9 to materials, 7 to
              // weapons or armor by kind, any other value to special.
              switch (mode) {
              case 1:
              case 2:
                unit = new Unit();
                categories[2].addElement(unit);
                break;
              case 3:
              case 9:
                unit = new Unit();
                categories[3].addElement(unit);
                break;
              case 33:
                unit = new Unit();
                categories[2].addElement(unit);
                break;
              case 7:
                unit = new UnitData();
                UnitData unit2 = (UnitData) unit;
                unit2.team = dis.readByte();
                unit2.rank = dis.readByte();
                unit2.hp = dis.readShort();
                unit2.maxHp = dis.readShort();
                unit2.attack = dis.readShort();
                unit2.defense = dis.readShort();
                unit2.speed = dis.readShort();
                unit2.range = dis.readShort();
                unit2.cost2 = dis.readShort();
                unit2.cooldown = dis.readShort();
                unit2.radius = dis.readShort();
                unit2.width = dis.readShort();
                unit2.height = dis.readShort();
                unit2.offsetX = dis.readShort();
                unit2.offsetY = dis.readShort();
                unit2.spawnDelay = dis.readShort();
                unit2.kind = dis.readByte();
                unit2.damage = dis.readShort();
                unit2.healing = dis.readShort();
                unit2.flag = dis.readByte();
                
                // kind 1 to 9 files the item under weapons and 10 to 23 under armor; any other
                // kind puts it in no category tab, though it still joins the all-items list below.
                switch (unit2.kind) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                  categories[0].addElement(unit);
                  break;
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                  categories[1].addElement(unit);
                  break;
                }
                break;
              default:
                unit = new Unit();
                categories[4].addElement(unit);
                break;
              }
              // The common fields are copied only now that unit exists, and updateImage runs after
              // all of them are set.
              unit.databaseId = id;
              unit.levelValue = amount;
              unit.name = nick;
              unit.intro = name;
              unit.mode = mode;
              unit.cost = cost;
              unit.unitId = type;
              unit.xpValue = capacity;
              unit.spriteOffset = spriteId;
              unit.colorR = bonus;
              unit.rank2 = penalty;
              unit.posY = posY;
              unit.maxLevel = maxLevel;
              unit.slot = slot;
              unit.description = ownerName;
              unit.active = active;
              unit.updateImage();
              // Every item is added to index 5 whatever its mode, so that tab's size equals the
              // number parsed.
              categories[5].addElement(unit);
            }
            fillTabs(GuildWarehouseScreen.this, WarehouseData.this);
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
          default:
            TipManager.getInstance().showTip(null, "查看公会仓库发生未知错误");
            break;
          }
          dis.close();
          // Set after any status, including the error tips, but skipped if reading throws.
          loaded = true;
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
  }
  
  /**
   * Clears finished, reloads the owner and builds a new WarehouseData, which sends a fresh list
   * request; the selected tab is kept, so fillTabs shows the same category once the reply comes
   * in.
   */
  public static void restart(GuildWarehouseScreen gws) {
    gws.finished = false;
    gws.screenConnect.reload();
    gws.warehouseData = gws.new WarehouseData();
  }
  
  public class RefreshAction implements EventConnect {
    
    public void action() {
      restart(GuildWarehouseScreen.this);
    }
  }
  
  public class ExpandCapacityButton extends SwitchButton {
    
    public ExpandCapacityButton() {
      label.setText("扩展容量");
    }

    public void action() {
      SoundEffects.play((byte) 4, 1);
      // Below 100 slots the shop opens with a listener that reloads after a purchase; at 100 or
      // more only a tip is shown, so 99 opens the shop and 100 gives the tip.
      if (warehouseData.capacity < 100) {
        ShopPanel shopPanel = new ShopPanel(5);
        shopPanel.purchaseListener = new ExpandCapacityAction();
        ScreenManager.pushScreen(shopPanel);
      } else {
        TipManager.getInstance().showTip(null, "银行最大容量已达上限！");
      }
    }
    
    public class ExpandCapacityAction implements EventConnect {
      
      public void action() {
        restart(GuildWarehouseScreen.this);
      }
    }
  }
  
  public class WithdrawButton extends SwitchButton {
    
    public WithdrawButton() {
      label.setText("提取");
    }
    
    public void action() {
      SoundEffects.play((byte) 4, 1);
      // Does nothing outside multi-select or with no cells chosen.
      if (withdrawReply != null && selection != null) {
        Vector<MultipleChoiceConnect> v = selection.selected;
        if (v.size() > 0) {
          UiHelper.showLoading();
          // Set to the number of requests before any is sent, so WithdrawReply can tell when the
          // last success arrives.
          withdrawReply.pendingCount = v.size();
          for (int i = 0; i < v.size(); i++) {
            PropCell cell = (PropCell)v.elementAt(i);
            try {
              ByteArrayOutputStream baos = new ByteArrayOutputStream();
              DataOutputStream dos = new PrefixedDataOutput(baos);
              // One request per cell: sub-command 15, the owner's code, then the int the list
              // reply stored in the item's levelValue.
              dos.writeByte(15);
              dos.writeInt(screenConnect.getCode());
              dos.writeInt(cell.prop.levelValue);
              byte[] packData = baos.toByteArray();
              baos.close();
              dos.close();
              GameMain.engineBridge.sendPacket((byte) -75, packData);
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }
        }
      }
    }
    
    public void setCountLabel(int selectedCount) {
      // 0 or less shows the bare label; a count of 3 shows 提取(3).
      if (selectedCount <= 0) {
        label.setText("提取");
      } else {
        String msg = "提取" + "(" + selectedCount + ")";
        label.setText(msg);
      }
    }
  }

  public class MultiSelectButton extends SwitchButton {
    
    /**
     * True when cancelSelection has put an ExpandCapacityButton at tray index 0, so action knows
     * to take it out when multi-select starts again.
     */
    private boolean expandInTray;
    
    public MultiSelectButton() {
      String text;
      if (selection == null) {
        text = "多选";
      } else {
        text = "单选";
      }
      label.setText(text);
      // The reply object lives as long as this button and is registered and unregistered as
      // multi-select starts and ends.
      withdrawReply = new WithdrawReply();
    }
    
    /**
     * Leaving multi-select resets both labels, drops the withdraw button, removes every current
     * cell from the selector, clears selection, puts an expand button first in the tray and
     * unregisters the withdraw reply.
     */
    public void cancelSelection() {
      if (selection != null) {
        label.setText("多选");
        withdrawButton.setCountLabel(0);
        actionBar.removeButton(withdrawButton);
        for (int i = 0; i < itemList.itemCount(); i++) {
          selection.removeChoice((PropCell)itemList.getItem(i));
        }
        selection = null;
        actionBar.insertButton(new ExpandCapacityButton(), 0);
        expandInTray = true;
        expandButton = null;
        // Removal is by the key "181", which the list reply also uses, so whichever handler is
        // then under that key is dropped.
        GameMain.engineBridge.handlers.remove(withdrawReply.getKey());
      }
    }
    
    public void action() {
      SoundEffects.play((byte) 4, 1);
      if (selection == null) {
        selection = new ChoiceSelector();
        // Every cell now in the grid becomes a choice; a tab switch would build new cells, but it
        // cancels multi-select first.
        for (int i = 0; i < itemList.itemCount(); i++) {
          selection.addChoice((PropCell)itemList.getItem(i));
        }
        label.setText("取消多选");
        actionBar.addButton(withdrawButton);
        if (expandInTray) {
          actionBar.removeButtonAt(0);
          expandInTray = false;
        }
        GameMain.engineBridge.registerReply(withdrawReply);
      } else {
        cancelSelection();
      }
    }
  }
  
  public class WithdrawReply implements NetReply {

    /**
     * Counts withdraw replies still expected; set by WithdrawButton before its requests go out.
     */
    public int pendingCount;
    
    public String getKey() {
      return String.valueOf(181);
    }

    /**
     * Unlike the list reply it does not unregister itself, so it can read one reply per request;
     * cancelSelection removes it.
     */
    public void readData(ByteArrayInputStream is) {
      try {
        DataInputStream dis = new PrefixedDataInput(is);
        dis.readByte();
        switch (dis.readByte()) {
        case 0:
          // Successes count down and only the last one finishes: with 3 items selected, the third
          // status-0 reply takes the count from 1 to 0, then loading closes, multi-select is
          // cancelled, the data reloads and the success tip shows.
          if (--pendingCount <= 0) {
            UiHelper.closeLoading();
            SoundEffects.play((byte) 6, 1);
            multiSelectButton.cancelSelection();
            restart(GuildWarehouseScreen.this);
            TipManager.getInstance().showTip(null, "提取成功");
          }
          break;
        // Any error status ends the batch at once, whatever is still pending: loading closes,
        // multi-select is cancelled, the data reloads and a tip names the error.
        case 1:
          UiHelper.closeLoading();
          multiSelectButton.cancelSelection();
          restart(GuildWarehouseScreen.this);
          TipManager.getInstance().showTip(null, "没有公会建筑");
          break;
        case 2:
          UiHelper.closeLoading();
          multiSelectButton.cancelSelection();
          restart(GuildWarehouseScreen.this);
          TipManager.getInstance().showTip(null, "建筑物没有该功能");
          break;
        case 3:
          UiHelper.closeLoading();
          multiSelectButton.cancelSelection();
          restart(GuildWarehouseScreen.this);
          TipManager.getInstance().showTip(null, "不是自己公会的建筑");
          break;
        case 4:
          UiHelper.closeLoading();
          multiSelectButton.cancelSelection();
          restart(GuildWarehouseScreen.this);
          TipManager.getInstance().showTip(null, "您还没有公会");
          break;
        case 5:
          UiHelper.closeLoading();
          multiSelectButton.cancelSelection();
          restart(GuildWarehouseScreen.this);
          TipManager.getInstance().showTip(null, "道具键值错误");
          break;
        case 6:
          UiHelper.closeLoading();
          multiSelectButton.cancelSelection();
          restart(GuildWarehouseScreen.this);
          TipManager.getInstance().showTip(null, "背包已满");
          break;
        case 7:
          UiHelper.closeLoading();
          multiSelectButton.cancelSelection();
          restart(GuildWarehouseScreen.this);
          TipManager.getInstance().showTip(null, "取出物品失败");
          break;
        case 8:
          UiHelper.closeLoading();
          multiSelectButton.cancelSelection();
          restart(GuildWarehouseScreen.this);
          TipManager.getInstance().showTip(null, "您的权限不足");
          break;
        default:
          UiHelper.closeLoading();
          multiSelectButton.cancelSelection();
          restart(GuildWarehouseScreen.this);
          TipManager.getInstance().showTip(null, "取出物品发生未知错误");
        }
        dis.close();
      } catch (Exception ex) {
        // A read failure gets the same cleanup as an error status, but no tip.
        ex.printStackTrace();
        UiHelper.closeLoading();
        multiSelectButton.cancelSelection();
        restart(GuildWarehouseScreen.this);
      }
    }
  }

}
