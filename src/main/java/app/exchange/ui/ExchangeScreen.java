/*
 * Lists exchange listings by category, eight per page, and opens a detail screen for the one
 * chosen. When feature 8 is locked, only the title and a notice are shown and every pointer
 * handler returns at once. Otherwise a tab choice or page turn sets ListLoader's category and page
 * and sends a request; ListReply, registered on the engine bridge, rebuilds the ItemGrid cells
 * from the reply and sets done, which finish reports to the screen system. The same handler takes
 * purchase replies from ExchangeDetailScreen and reloads the current page after a successful buy.
 */
package app.exchange.ui;

import HD.screen.connect.Screen;
import HD.screen.connect.ScreenEventConnect;
import HD.screen.exchange.inferface.ExchangeCargoEventConnect;

import app.feature.FeatureUnlock;
import app.feature.TitleBanner;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.iteminfo.connect.ItemInfoPlace;
import app.loading.GameMain;
import app.prop.ui.ButtonTray;
import app.prop.ui.CountLabel;
import app.reward.InsufficientFundsScreen;
import app.resources.ResourceHelper;
import app.ui.paged.PagedView;
import app.util.TextUtil;
import exchange.data.ExchangeItemInfo;
import exchange.ui.CargoItem;
import game.data.BaseInfoTable;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.UiHelper;
import game.unit.Unit;
import game.ScreenManager;
import ui.button.state.SwitchButton;
import ui.frame.VerticalList;
import ui.frame.Widget;
import ui.input.InputDialog;
import ui.iteminfo.ItemInfoScreen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import netPack.NetReply;

import ysj.main.GameActivity;

public class ExchangeScreen
  extends Widget
  implements Screen
{
  /**
   * False while a page request is pending and true once a list reply has rebuilt the grid; finish
   * returns it.
   */
  public boolean done;
  public ScreenEventConnect listener;
  public GameImage titleImage;
  public PagePager pager;
  public ListLoader listLoader;
  public TabBar tabs;
  public ItemGrid itemGrid;
  public ButtonTray toolbar;
  public TitleBanner unavailableNotice;
  /**
   * Tab order fixes the category byte sent with each request: the tab at index i asks for category
   * i.
   */
  public final String[] tabNames = { "材料", "消耗品", "配方", "特殊" };

  public ExchangeScreen(ScreenEventConnect exchangeControll, int x, int y, int w, int h, int anchor) {
    this.posX = x;
    this.posY = y;
    this.width3 = w;
    this.height3 = h;
    this.anchor = anchor;
    this.listener = exchangeControll;
    this.titleImage = loadImage("screen_title_auction_larger.png", 5);
    // Order matters here: listLoader must exist before TabBar, because TabBar's constructor
    // selects the first tab and so calls requestPage.
    if (FeatureUnlock.isUnlocked(8)) {
      this.listLoader = new ListLoader();
      this.toolbar = new ButtonTray();
      this.toolbar.addButton(new SearchButton());
      this.tabs = new TabBar(256, 240);
      this.itemGrid = new ItemGrid(680, 340);
      this.pager = new PagePager();
    } else {
      // Only the notice is created on this path and the other widgets stay null; each pointer
      // handler and paint test unavailableNotice first, so those null widgets are never touched.
      this.unavailableNotice = new TitleBanner("该功能尚未开启！", FeatureUnlock.levelRequirement(8));
    }
  }

  @Override
  public boolean finish() {
    return this.done;
  }

  @Override
  public void paint(BitmapGraphics g) {
    g.drawImageAnchored(this.titleImage, getLeft() + 128, getTop() + 54, 3);
    if (this.unavailableNotice != null) {
      this.unavailableNotice.position(getMiddleX(), getMiddleY(), 3);
      this.unavailableNotice.paint(g);
    } else {
      this.toolbar.position(getRight() - 16, getTop() + 96, 40);
      this.toolbar.paint(g);

      this.tabs.position(getLeft(), getTop() + 104, 20);
      this.tabs.paint(g);

      this.itemGrid.position(getRight() - 16, getTop() + 104, 24);
      this.itemGrid.paint(g);

      this.pager.position(getLeft() + 124, getBottom() - 128, 33);
      this.pager.paint(g);
    }
  }

  @Override
  public void pointerPressed(int x, int y) {
    if (this.unavailableNotice != null) {
      return;
    }
    // The first region that holds the point takes the press, checked in the order toolbar, grid,
    // tabs, pager.
    if (this.toolbar.contains(x, y)) {
      this.toolbar.pointerPressed(x, y);
    } else if (this.itemGrid.contains(x, y)) {
      this.itemGrid.pointerPressed(x, y);
    } else if (this.tabs.contains(x, y)) {
      this.tabs.pointerPressed(x, y);
    } else if (this.pager.contains(x, y)) {
      this.pager.pointerPressed(x, y);
    }
  }

  @Override
  public void pointerDragged(int x, int y) {
    if (this.unavailableNotice != null) {
      return;
    }

    this.itemGrid.pointerDragged(x, y);
    this.tabs.pointerDragged(x, y);
  }

  @Override
  public void pointerReleased(int x, int y) {
    if (this.unavailableNotice != null) {
      return;
    }

    // Releases go to all four parts wherever the press landed, so each part's release handler also
    // sees releases that began elsewhere.
    this.toolbar.pointerReleased(x, y);
    this.itemGrid.pointerReleased(x, y);
    this.tabs.pointerReleased(x, y);
    this.pager.pointerReleased(x, y);
  }

  public class SearchButton extends SwitchButton {
    public SearchButton() {
      this.label.setText("搜索");
    }

    @Override
    public void action() {
      // The entered text is passed to SearchInputListener.
      new InputDialog("请输入关键字", 16, new SearchInputListener(this));
    }
  }

  public class TabBar extends Widget {
    public VerticalList tabRow;
    public ExchangeScreen.TabButton selectedTab;

    public TabBar(int w, int h) {
      setBounds(this.posX, this.posY, w, h, this.anchor);
      this.tabRow = new VerticalList(w, h);
      for (int i = 0; i < ExchangeScreen.this.tabNames.length; i++) {
        this.tabRow.addChild(new ExchangeScreen.TabButton(i));
      }
      // Select the first tab right away so that its page gets loaded.
      if (!this.tabRow.isEmpty()) {
        this.selectedTab = (ExchangeScreen.TabButton)this.tabRow.getFirstChild();
        this.selectedTab.action();
      }
    }

    @Override
    public void paint(BitmapGraphics g) {
      this.tabRow.position(getLeft(), getTop(), 20);
      this.tabRow.paint(g);
    }

    @Override
    public void pointerDragged(int x, int y) {
      this.tabRow.pointerDragged(x, y);
    }

    @Override
    public void pointerPressed(int x, int y) {
      if (!this.tabRow.contains(x, y)) {
        return;
      }

      // A press only marks the tab under the point; the selection waits for the release.
      this.tabRow.pointerPressed(x, y);
      int count = this.tabRow.contentHeight();
      for (int i = 0; i < count; i++) {
        ExchangeScreen.TabButton tab = (ExchangeScreen.TabButton)this.tabRow.getChild(i);
        if (tab.contains(x, y)) {
          tab.pressed = true;
          break;
        }
      }
    }

    @Override
    public void pointerReleased(int x, int y) {
      this.tabRow.pointerReleased(x, y);
      int count = this.tabRow.contentHeight();

      int i;

      // A tab is selected only if it was pressed and the release is still on it; releasing on the
      // tab that is already selected sends no new request.
      for (i = 0; i < count; i++) {
        ExchangeScreen.TabButton tab = (ExchangeScreen.TabButton)this.tabRow.getChild(i);
        if (tab.pressed && tab.contains(x, y)) {
          if (this.selectedTab != tab) {
            this.selectedTab = tab;
            tab.action();
          }  break;
        }
      }
      // Then every pressed flag is cleared and every tab but the selected one is drawn unselected,
      // so only the selected tab can keep its selected look.
      for (i = 0; i < count; i++) {
        ExchangeScreen.TabButton tab = (ExchangeScreen.TabButton)this.tabRow.getChild(i);
        tab.pressed = false;
        if (tab != this.selectedTab) {
          tab.setSelected2(false);
        }
      }
    }
  }

  public class TabButton
    extends CountLabel {
    public int index;

    public TabButton(int i) {
      super(UiHelper.font22Plain, ExchangeScreen.this.tabNames[i]);
      this.index = i;
    }

    /**
     * Changing category always starts again at page 0 and sends a new request.
     */
    public void action() {
      SoundEffects.play((byte)4, 1);
      setSelected2(true);
      ExchangeScreen.this.listLoader.category = (byte)this.index;
      ExchangeScreen.this.listLoader.currentPage = 0;
      ExchangeScreen.this.listLoader.requestPage();
    }
  }

  public class ItemGrid
    extends Widget
  {
    public Vector<CargoItem> cells;

    public ItemGrid(int w, int h) {
      setBounds(this.posX, this.posY, w, h, this.anchor);
      this.cells = new Vector<>();
    }

    @Override
    public void paint(BitmapGraphics g) {
      // Two cells per row.
      for (int i = 0; i < this.cells.size(); i++) {
        CargoItem cargo = this.cells.elementAt(i);
        // Cells fill two columns: the row is i / 2 and rows are 87 apart, so cell 5 goes in row 2,
        // 174 below the grid's top, with its column offset from TextUtil.cyclicOffset.
        cargo.position(TextUtil.cyclicOffset(i, 2, 336, getLeft()), getTop() + i / 2 * 87, 20);
        cargo.paint(g);
      }
    }

    @Override
    public void pointerPressed(int x, int y) {
      // Every cell gets every press and release, not only the cell under the point.
      for (int i = 0; i < this.cells.size(); i++) {
        this.cells.elementAt(i).pointerPressed(x, y);
      }
    }

    @Override
    public void pointerReleased(int x, int y) {
      for (int i = 0; i < this.cells.size(); i++) {
        this.cells.elementAt(i).pointerReleased(x, y);
      }
    }
  }

  public class ListLoader {
    public byte category;
    public int currentPage;
    public int totalCount;

    // Eight listings per page, at least one page.
    public int getPageCount() {
      // This is the ceiling of totalCount / 8: 16 gives 2, 17 gives 3, and 0 or a negative count
      // gives 1.
      return (this.totalCount <= 0) ? 1 : ((this.totalCount % 8 != 0) ? (this.totalCount / 8 + 1) : (this.totalCount / 8));
    }

    public ListLoader() {
      // Registers the reply handler under the key "46", which matches ListReply.getKey and the
      // packet type that both list and buy requests use.
      GameMain.engineBridge.handlers.put("46", new ListReply());
    }

    public final void requestPage() {
      // Calls the screen listener's reload and clears done before sending, so finish reports false
      // until the list reply arrives.
      ExchangeScreen.this.listener.reload();
      ExchangeScreen.this.done = false;
      try {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream o = new PrefixedDataOutput(bo);
        // Payload: sub-command 0, the category byte, the start offset currentPage * 8 and a page
        // size of 8; for example, page 2 asks for listings 16 to 23.
        o.writeByte(0);
        o.writeByte(this.category);
        o.writeInt(this.currentPage * 8);
        o.writeInt(8);
        try {
          byte[] data = bo.toByteArray();
          GameMain.engineBridge.sendPacket((byte)46, data);
          bo.close();
          o.close();
        }
        catch (IOException e) {
          e.printStackTrace();
        }

      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    public class ListReply
      implements NetReply
    {
      @Override
      public String getKey() {
        return String.valueOf((byte)46);
      }

      @Override
      public void readData(ByteArrayInputStream io) {
        try {
          DataInputStream in = new PrefixedDataInput(io);
          // The first byte gives the reply kind, 0 for a list page and 5 for a purchase, and the
          // second byte is a status where 0 means success.
          byte f1 = in.readByte();
          switch (f1)
          { default:
              break;

            case 0: {
              byte f2 = in.readByte();
              switch (f2)
              { default:
                  break;

                case 1:
                  TipManager.getInstance().showTip(null, "获取信息失败");
                  break;

                case 0: {
                  // The total count drives getPageCount, and the next int is the number of entries
                  // in this page.
                  ExchangeScreen.ListLoader.this.totalCount = in.readInt();
                  Vector<ExchangeItemInfo> items = new Vector<>();
                  int total = in.readInt();
                  for (int i = 0; i < total; i++) {
                    // Each entry is read field by field in wire order; the int after the two
                    // shorts is read and discarded so the stream stays aligned.
                    byte c = in.readByte();
                    short p1 = in.readShort();
                    short p2 = in.readShort();
                    GameActivity.log(">>    " + c + "," + p1 + "," + p2);
                    in.readInt();
                    byte cargoType = in.readByte();
                    byte currency = in.readByte();
                    int amount = in.readInt();
                    int invest = in.readInt();
                    int rate = in.readInt();
                    ExchangeItemInfo info = new ExchangeItemInfo();
                    // If the base info table has no entry, info.image stays null, and
                    // CargoListener shows a tip for that cell instead of opening the detail
                    // screen.
                    Unit o = BaseInfoTable.instance.getBaseInfo(c, p1, p2);
                    if (o != null) {
                      // colorG picks the detail screen's currency icon, posX becomes the price it
                      // multiplies by the quantity, and xpValue is shown in its selling row and
                      // caps the keypad.
                      o.colorG = ExchangeController.toCategoryIndex(cargoType);
                      o.posX = amount;
                      o.xpValue = invest;
                    }
                    info.rate = rate;
                    info.image = o;
                    info.currencyType = currency;
                    items.add(info);
                  }
                  ItemGrid grid = ExchangeScreen.this.itemGrid;
                  byte category = ExchangeScreen.ListLoader.this.category;
                  // Old cells are dropped only after the whole reply has been parsed, so a read
                  // error leaves the previous page on screen.
                  grid.cells.removeAllElements();
                  for (int i = 0; i < items.size(); i++) {
                    ExchangeItemInfo info = items.elementAt(i);
                    CargoItem cargo = new CargoItem(info, 320);
                    cargo.listener = ExchangeScreen.this.new CargoListener();
                    grid.cells.add(cargo);
                  }
                  ExchangeScreen.this.done = true;
                  break;
                }
              }
              break;
            }

            case 5: {
              byte f2 = in.readByte();
              switch (f2)
              { default:
                  break;

                // Statuses 4 and 5 open the insufficient funds screen with argument 0 and 1;
                // statuses 1 and 2 show failure tips, and other values do nothing.
                case 5:
                  ScreenManager.pushScreen(new InsufficientFundsScreen(1));
                  break;

                case 4:
                  ScreenManager.pushScreen(new InsufficientFundsScreen(0));
                  break;

                case 2:
                  TipManager.getInstance().showTip(null, "商品剩余数量不足，购买失败");
                  break;

                case 1:
                  TipManager.getInstance().showTip(null, "购买失败");
                  break;

                case 0:
                  // A successful buy asks for the current page again so the listing's new values
                  // are shown, and resets ResourceHelper state.
                  ExchangeScreen.this.listener.reload();
                  ExchangeScreen.this.done = false;
                  ExchangeScreen.ListLoader.this.requestPage();
                  ResourceHelper.resetState();
                  TipManager.getInstance().showTip(null, "购买成功");
                  break;
              }  break;
            }
          }
          in.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
        // The loading indicator is closed after every reply, including unknown kinds and parse
        // failures.
        UiHelper.closeLoading();
      }
    }
  }

  public class CargoListener
    implements ExchangeCargoEventConnect {
    @Override
    public void action(ExchangeItemInfo info) {
      // The detail screen opens only for listings whose Unit was found and whose xpValue is above
      // zero; ExchangeDetailScreen's constructor needs that Unit.
      if (info.image != null && info.image.xpValue > 0) {
        ScreenManager.pushScreen(new ExchangeDetailScreen(info));
      } else {
        TipManager.getInstance().showTip(null, "该商品暂无人出售");
      }
    }

    @Override
    public void checkProp(Unit composer) {
      // Opens the item info screen from the Unit's mode, cost and unitId, the same lookup the
      // detail screen's header uses.
      ScreenManager.pushScreen(new ItemInfoScreen(new ItemInfoPlace(composer.mode, composer.cost, composer.unitId)));
    }
  }

  public class PagePager
    extends PagedView
  {
    public PagePager() {
      super(200);
    }

    @Override
    public int getCurrentPage() {
      return ExchangeScreen.this.listLoader.currentPage;
    }

    @Override
    public int onUpdate() {
      return ExchangeScreen.this.listLoader.getPageCount();
    }

    // Next page, wrapping to the first.
    @Override
    public void onNext() {
      ExchangeScreen.ListLoader loader = ExchangeScreen.this.listLoader;
      if (loader.currentPage < loader.getPageCount()-1) {
        loader.currentPage++;
      } else {
        loader.currentPage = 0;
      }
      // Each turn, wraps included, sends a new request; for example, with 3 pages, next from page
      // 2 asks for page 0 at offset 0.
      loader.requestPage();
    }

    // Previous page, wrapping to the last.
    @Override
    public void onPrevious() {
      ExchangeScreen.ListLoader loader = ExchangeScreen.this.listLoader;
      if (loader.currentPage > 0) {
        loader.currentPage--;
      } else {
        // When totalCount is 0 the page count is 1, so this lands on page 0 again.
        loader.currentPage = loader.getPageCount()-1;
      }
      loader.requestPage();
    }
  }
}
