/*
 * Builds the in-game mall: six category tabs, a paged grid of items for sale with 14 items per
 * page, a page control, and a refresh button. Creating a ShopListData registers ListReply and
 * requests the list. ListReply sorts each record into category vectors and calls populateLists,
 * which sorts them, updates the tab counts and runs the selected tab's action to fill the grid
 * with ShopItemCell entries. Tapping a cell opens a PurchaseDialog whose BuyHandler sends the
 * purchase, and BuyReply reports the outcome. Every network reply is matched through
 * GameMain.engineBridge.handlers by its string key, so each handler must be registered before its
 * request is sent.
 */
package app.craft;

import HD.connect.PropShellConnect;
import HD.screen.connect.PropAmountsConnect;
import HD.screen.connect.Screen;
import HD.screen.connect.ScreenEventConnect;

import app.digits.DecimalNumber;
import app.digits.DecimalRollNumber;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.iteminfo.connect.ItemInfoTradeRequest;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.net.SocketClient;
import app.prop.ui.ButtonTray;
import app.prop.ui.CountLabel;
import app.prop.ui.PurchaseDialog;
import app.resources.ResourceHelper;
import app.screen.PanelScreen;
import app.ui.paged.PagedListScreen;
import app.ui.paged.PagedView;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.Unit;
import game.unit.UnitData;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalList;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoScreen;
import ui.pager.SelectableItem;
import ui.prop.PropCell;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import netPack.NetReply;

/**
 * Screen widget that owns the tabs, the item grid, the page control and the refresh tray, and
 * forwards painting and pointer events to them.
 */
public class MallScreen extends Widget implements Screen {
   public CategoryTabs tabs;
   public PropButton propList;
   public ButtonTray menu;
   public ScrollBarAdapter sidePanel;
   public ScreenEventConnect eventListener;
   public ShopListData shopData;
   public GameImage titleImage;
   /**
    * Set by paint once shopData has loaded and returned by finish(). A confirmed refresh clears it
    * again.
    */
   public boolean finished;

   /**
    * The tabs are built first because the grid is placed at the tabs' right edge, and the page
    * control wraps the grid. Creating ShopListData and RefreshButton each sends a request, so both
    * replies arrive only after the constructor returns.
    */
   public MallScreen(ScreenEventConnect eventConnect, int x, int y, int width, int height, int anchor) {
      this.posX = x;
      this.posY = y;
      this.width3 = width;
      this.height3 = height;
      this.anchor = anchor;
      this.eventListener = eventConnect;
      this.titleImage = loadImage("screen_title_mall_larger.png", 5);
      CategoryTabs newTabs = new CategoryTabs(this.getLeft(), this.getTop() + 112, 260, 272, 20);
      this.tabs = newTabs;
      PropButton newPropList = new PropButton(newTabs.getRight(), this.getTop() + 112, 20);
      this.propList = newPropList;
      ScrollBarAdapter newSidePanel = new ScrollBarAdapter(newPropList);
      this.sidePanel = newSidePanel;
      this.shopData = new MallScreen.ShopListData();
      ButtonTray newMenu = new ButtonTray();
      this.menu = newMenu;
      newMenu.addButton(new MallScreen.RefreshButton());
   }

   @Override
   public boolean finish() {
      return this.finished;
   }

   /**
    * Sorts each of the six category vectors in place, sets the count shown on each tab, and runs
    * the selected tab's action so the grid shows the new data. If no tab is selected yet, the last
    * tab (index 5, which holds every item) is selected.
    */
   public static void populateLists(MallScreen screen, MallScreen.ShopListData info) {
      int listIndex = 0;

      // sort every category by id with a binary insertion sort
      while(listIndex < info.itemLists.length) {
         Vector source = info.itemLists[listIndex];
         Vector sorted = new Vector();
         if (!source.isEmpty()) {
            sorted.addElement(source.firstElement());
         }

         // The first element is copied before the loop, so insertion starts at index 1. An empty
         // source leaves sorted empty and the loop does not run.
         int itemIndex = 1;

         while(itemIndex < source.size()) {
            Unit prop = ((MallScreen.ShopItem)source.elementAt(itemIndex)).prop;
            int high = sorted.size() - 1;
            int low = 0;
            boolean insertBefore = false;
            int middle = 0;

            // Binary search for the insertion point. Equal ids go to the right branch, so items
            // with the same id keep their arrival order. Example: inserting 5 into [3, 7].
            // middle=0, 5<3 is false, low=1. middle=1, 5<7 is true, high=0 and insertBefore is
            // set. Insert at middle=1, giving [3, 5, 7].
            while(low <= high) {
               middle = low + high >> 1;
               Unit other = ((MallScreen.ShopItem)sorted.elementAt(middle)).prop;
               if (prop.levelValue < other.levelValue) {
                  high = middle - 1;
                  insertBefore = true;
               } else {
                  low = middle + 1;
                  insertBefore = false;
               }
            }

            // After the loop, middle is the last probed slot. insertBefore tells whether the new
            // item goes in that slot or just after it.
            if (insertBefore) {
               sorted.insertElementAt(source.elementAt(itemIndex), middle);
            } else {
               sorted.insertElementAt(source.elementAt(itemIndex), middle + 1);
            }

            ++itemIndex;
         }

         info.itemLists[listIndex] = sorted;
         ++listIndex;
      }

      // Tabs 0 to 4 show their own vector sizes. Tab 5 shows count, the number of records read
      // from the reply. Every record is also added to vector 5, so the two numbers match.
      VerticalList tabList = screen.tabs;
      ((MallScreen.CategoryTab)tabList.getChild(0)).setCount(info.itemLists[0].size(), 0);
      ((MallScreen.CategoryTab)tabList.getChild(1)).setCount(info.itemLists[1].size(), 0);
      ((MallScreen.CategoryTab)tabList.getChild(2)).setCount(info.itemLists[2].size(), 0);
      ((MallScreen.CategoryTab)tabList.getChild(3)).setCount(info.itemLists[3].size(), 0);
      ((MallScreen.CategoryTab)tabList.getChild(4)).setCount(info.itemLists[4].size(), 0);
      ((MallScreen.CategoryTab)tabList.getChild(5)).setCount(info.count, 0);
      CategoryTabs categoryTabs = screen.tabs;
      if (categoryTabs.selectedTab == null) {
         categoryTabs.selectedTab = (MallScreen.CategoryTab)categoryTabs.lastChild();
         categoryTabs.selectedTab.setSelected2(true);
      }

      // Runs on every load, so after a refresh the grid is rebuilt for whichever tab the player
      // had open.
      categoryTabs.selectedTab.action();
   }

   @Override
   public void paint(BitmapGraphics graphics) {
      // Anchor 3 centres the title image on the given point.
      graphics.drawImageAnchored(this.titleImage, this.getLeft() + 128, this.getTop() + 54, 3);
      this.tabs.paint(graphics);
      this.propList.paint(graphics);
      // The refresh tray is drawn only while tab 0 or tab 1 is selected. pointerPressed uses the
      // same condition, so a hidden tray cannot be pressed.
      if (this.tabs.getSelectedIndex() == 0 || this.tabs.getSelectedIndex() == 1) {
         this.menu.position(this.getRight() - 16, this.getTop() + 96, 40);
         this.menu.paint(graphics);
      }

      this.sidePanel.position(this.tabs.getMiddleX() - 8, this.tabs.getBottom() + 8, 17);
      this.sidePanel.paint(graphics);
      // finished turns true on the first paint after the list reply has been parsed.
      if (!this.finished && this.shopData != null && this.shopData.loaded) {
         this.finished = true;
      }

   }

   @Override
   public void pointerDragged(int x, int y) {
      // The grid's drag goes to its pageGrid, not to the grid widget itself.
      this.tabs.pointerDragged(x, y);
      this.propList.pageGrid.pointerDragged(x, y);
   }

   @Override
   public void pointerPressed(int x, int y) {
      // Only the first area that contains the point gets the press, tested in this order: page
      // control, tabs, grid, tray.
      if (this.sidePanel.contains(x, y)) {
         this.sidePanel.pointerPressed(x, y);
      } else if (this.tabs.contains(x, y)) {
         this.tabs.pointerPressed(x, y);
      } else if (this.propList.contains(x, y)) {
         this.propList.pageGrid.pointerPressed(x, y);
      } else if (this.menu.contains(x, y) && (this.tabs.getSelectedIndex() == 0 || this.tabs.getSelectedIndex() == 1)) {
         this.menu.pointerPressed(x, y);
      }

   }

   @Override
   public void pointerReleased(int x, int y) {
      // Release goes to every child, even those not under the pointer, so each one can clear its
      // own pressed state.
      this.sidePanel.pointerReleased(x, y);
      this.tabs.pointerReleased(x, y);
      this.propList.pageGrid.pointerReleased(x, y);
      this.menu.pointerReleased(x, y);
   }

   @Override
   public void onLoaded() {
      if (this.tabs != null) {
         this.tabs.onLoaded();
      }

      if (this.propList != null) {
         this.propList.onLoaded();
      }

   }

   /**
    * Purchase callback attached to a PurchaseDialog for a single item.
    */
   public class BuyHandler implements PropAmountsConnect {
      public Unit prop;

      public BuyHandler(Unit prop) {
         this.prop = prop;
      }

      /**
       * Registers BuyReply under key "227" before sending, so the reply finds its handler. The
       * payload is the item's id (levelValue) as an int, followed by the amount written with
       * writeByte.
       */
      @Override
      public void action(int amount) {
         try {
            SocketClient client = GameMain.engineBridge;
            MallScreen.BuyHandler.BuyReply reply = new BuyReply(this.prop, amount);
            client.handlers.put(reply.getKey(), reply);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            PrefixedDataOutput output = new PrefixedDataOutput(byteStream);
            output.writeInt(this.prop.levelValue);
            output.writeByte(amount);
            byte[] data = byteStream.toByteArray();
            output.close();
            byteStream.close();

            // Sent after the streams are closed. The byte array was taken from the stream before
            // closing.
            GameMain.engineBridge.sendPacket((byte)-29, data);
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

      @Override
      public void detailed(Unit prop) {
         // Opens the item-info screen, looked up by the same id that the purchase packet sends.
         ScreenManager.pushScreen(new ItemInfoScreen(new ItemInfoTradeRequest(prop.levelValue)));
      }

      /**
       * Handles the server's answer to one purchase. It keeps the item and amount so the success
       * message can name them.
       */
      public class BuyReply implements NetReply {
         public Unit prop;
         public int amount;

         public BuyReply(Unit prop, int amount) {
            this.prop = prop;
            this.amount = amount;
         }

         @Override
         public String getKey() {
            return String.valueOf(227);
         }

         @Override
         public void readData(ByteArrayInputStream stream) {
            try {
               UiHelper.closeLoading();
               PrefixedDataInput input = new PrefixedDataInput(stream);
               // The first byte is a status code, and each code shows its own tip. Code 0 also
               // plays a sound, resets resource state and builds a coloured message. A code
               // outside 0 to 9 shows nothing.
               switch(input.readByte()) {
                  case 0:
                     SoundEffects.play((byte)6, 1);
                     ResourceHelper.resetState();
                     StringBuffer buffer = (new StringBuffer()).append("\u83b7\u5f97").append('\u00a4')
                           .append("ffffff").append("\u300e").append('\u00a4')
                           .append(ResourceHelper.getColorHexByQuality(this.prop.mode, this.prop.rank2))
                           .append(this.prop.name).append('\u00a4')
                           .append("ffffff").append("\u300f\u00d7").append(this.amount);
                     TipManager.getInstance().showTip(null, buffer.toString());
                     break;
                  case 1:
                     TipManager.getInstance().showTip(null, "\u76ee\u6807\u4eba\u7269\u4e0d\u5b58\u5728");
                     break;
                  case 2:
                     SoundEffects.play((byte)0, 1);
                     TipManager.getInstance().showTip(null, "\u4e1c\u897f\u585e\u4e0d\u4e0b\u5566\uff0c\u8bb0\u5f97\u53ca\u65f6\u6269\u5145\u80cc\u5305\u54df\uff01");
                     break;
                  case 3:
                     SoundEffects.play((byte)0, 1);
                     TipManager.getInstance().showTip(null, "\u60a8\u7684\u91d1\u94b1\u4e0d\u8db3");
                     break;
                  case 4:
                     TipManager.getInstance().showTip(null, "\u8ddd\u79bb\u592a\u8fdc");
                     break;
                  case 5:
                     TipManager.getInstance().showTip(null, "\u65e0\u5546\u5e97\u529f\u80fd");
                     break;
                  case 6:
                     TipManager.getInstance().showTip(null, "\u5546\u54c1\u4e0d\u5b58\u5728");
                     break;
                  case 7:
                     TipManager.getInstance().showTip(null, "\u6570\u91cf\u9519\u8bef");
                     break;
                  case 8:
                     TipManager.getInstance().showTip(null, "\u6dfb\u52a0\u9053\u5177\u5931\u8d25");
                     break;
                  case 9:
                     SoundEffects.play((byte)0, 1);
                     TipManager.getInstance().showTip(null, "\u60a8\u7684\u5b9d\u77f3\u4e0d\u591f\u4e86\uff0c\u5145\u503c\u9001\u5b9d\u77f3\u54e6\uff01");
               }

               // The handler is removed only after the status has been handled. Any exception
               // skips the removal.
               input.close();

               SocketClient client = GameMain.engineBridge;
               String key = String.valueOf(227);
               client.handlers.remove(key);
            } catch (Exception e) {
               e.printStackTrace();
            }

         }
      }
   }

   /**
    * Tab label that shows a count. categoryIndex selects which of ShopListData's six vectors the
    * tab shows.
    */
   public class CategoryTab extends CountLabel {
      public int categoryIndex;

      public CategoryTab(Font font, String text, int categoryIndex) {
         super(font, text);
         this.categoryIndex = categoryIndex;
      }

      /**
       * Rebuilds the grid from this tab's vector. It builds one cell per ShopItem, binds the
       * item's Unit to the cell's PropCell and sets the price labels.
       */
      public void action() {
         MallScreen.this.propList.items.removeAllElements();
         Vector items = MallScreen.this.shopData.itemLists[this.categoryIndex];
         Vector cells = new Vector();
         int index = 0;

         while(index < items.size()) {
            MallScreen.ShopItem shopItem = (MallScreen.ShopItem)items.elementAt(index);
            MallScreen.ShopItemCell cell = MallScreen.this.new ShopItemCell();
            cell.detailPanel.bindProp(shopItem.prop);
            MallScreen.ShopItemCell.ItemCellContent content = cell.cellContent;
            int price = shopItem.price;
            // prop.posX holds the price from the record. shopItem.price may have been overwritten
            // by the reply's price table. When the two differ, the record price is shown struck
            // through above the current price.
            int originalPrice = shopItem.prop.posX;

            content.priceLabel = new DecimalNumber(String.valueOf(price));
            if (price != originalPrice) {
               content.originalPrice = new DecimalRollNumber(String.valueOf(originalPrice));
            }

            // Width is gem icon + 4 px gap + price label. For example, a 24 px icon and a 30 px
            // label give 58 px. Height and anchor stay unchanged.
            content.setBounds(content.posX, content.posY, content.gemIcon.width3 + 4 + content.priceLabel.width3, content.height3, content.anchor);
            cells.addElement(cell);
            ++index;
         }

         // setItems receives a new vector each time, and the old items were cleared above.
         MallScreen.this.propList.setItems(cells);
      }
   }

   /**
    * Vertical list of the six category tabs. It tracks the selected tab and the pressed flag used
    * for tap detection.
    */
   public class CategoryTabs extends VerticalList {
      public CategoryTab selectedTab;

      public CategoryTabs(int x, int y, int width, int height, int anchor) {
         super(x, y, width, height, anchor);
         // The title order must match the vector indices 0 to 5 used by ListReply and
         // populateLists. The last title belongs to the all-items vector.
         String[] titles = new String[]{"\u6b66\u5668", "\u9632\u5177", "\u6d88\u8017\u54c1", "\u6750\u6599", "\u7279\u6b8a", "\u5168\u90e8"};
         Font font = Font.getFont(1, 22);
         super.addChild(MallScreen.this.new CategoryTab(font, titles[0], 0));
         super.addChild(MallScreen.this.new CategoryTab(font, titles[1], 1));
         super.addChild(MallScreen.this.new CategoryTab(font, titles[2], 2));
         super.addChild(MallScreen.this.new CategoryTab(font, titles[3], 3));
         super.addChild(MallScreen.this.new CategoryTab(font, titles[4], 4));
         super.addChild(MallScreen.this.new CategoryTab(font, titles[5], 5));
      }

      /**
       * Returns the selected tab's position in the list, which is the index that paint and
       * pointerPressed compare with 0 and 1.
       */
      public int getSelectedIndex() {
         return this.indexOf(this.selectedTab);
      }

      @Override
      public void pointerDragged(int x, int y) {
         this.content.pointerDragged(x, y);
         // Once the drag passes the threshold, every pressed flag is cleared, so the following
         // release does not select a tab.
         if (this.content.isBeyondDragThreshold(y)) {
            for (int i = 0, n = this.content.children3.size(); i < n; ++i) {
               ((MallScreen.CategoryTab)this.content.children3.elementAt(i)).pressed = false;
            }
         }

      }

      @Override
      public void pointerPressed(int x, int y) {
         this.content.pointerPressed(x, y);
         // A tab is marked pressed only when the content reports dragging after the press.
         if (this.content.dragging) {
            SelectableItem pressedItem = (MallScreen.CategoryTab)this.content.findChildAt(x, y);
            if (pressedItem != null) {
               pressedItem.pressed = true;
            }
         }

      }

      @Override
      public void pointerReleased(int x, int y) {
         this.content.pointerReleased(x, y);
         super.movementFlag = true;
         // A release counts as a tap only when the finger stayed within the drag threshold, the
         // tab under it was pressed, and that tab is not already selected. The old tab is
         // deselected before the new one runs its action.
         if (!this.content.isBeyondDragThreshold(y)) {
            MallScreen.CategoryTab releasedTab = (MallScreen.CategoryTab)this.content.findChildAt(x, y);
            if (releasedTab != null && releasedTab.pressed && this.selectedTab != releasedTab) {
               if (this.selectedTab != null) {
                  this.selectedTab.pressed = false;
                  this.selectedTab.setSelected2(false);
               }

               releasedTab.setSelected2(true);
               this.selectedTab = releasedTab;
               releasedTab.action();
            }
         }

         // Pressed flags are cleared on every release, whether or not a tab was selected.
         Vector children = this.content.children3;
         int size = children.size();

         int index;
         for(index = 0; index < size; ++index) {
            ((MallScreen.CategoryTab)children.elementAt(index)).pressed = false;
         }

      }
   }

   /**
    * The 680×328 item grid. Tapping a cell reaches onConnect with the cell as its
    * PropShellConnect.
    */
   public class PropButton extends PagedListScreen {
      public PropButton(int x, int y, int anchor) {
         super(x, y, 680, 328, anchor);
      }

      @Override
      public int pageSize() {
         // Fourteen cells per page. The page control uses this size to work out the page count.
         return 14;
      }

      @Override
      public void onConnect(PropShellConnect connect) {
         Unit prop = connect.getProp();
         // The dialog is centred on the mall with anchor 3 and currency type 1. Its amount
         // callback sends the purchase through BuyHandler.
         PurchaseDialog dialog = new PurchaseDialog(prop, MallScreen.this.getMiddleX(), MallScreen.this.getMiddleY(), 3);
         dialog.setCurrency((byte)1);
         dialog.amountsConnect = MallScreen.this.new BuyHandler(prop);
         ScreenManager.pushScreen(dialog);
      }
   }

   /**
    * Tray button that shows the refresh cost and asks for confirmation before refreshing.
    */
   public class RefreshButton extends ActionButton {
      public GameImage normalImage = this.loadImage("black_button_on.png", 5);
      public GameImage pressedImage = this.loadImage("black_button_off.png", 5);
      public RichText costLabel;
      public RichText refreshLabel;
      public GameImage gemImage;
      public int cost;

      public RefreshButton() {
         this.gemImage = this.loadImage("icon_gem.png", 6);
         this.refreshLabel = new RichText(UiHelper.font20Plain, "刷新");
         this.refreshLabel.baseColor = 16777215;
         // Sized from the unpressed image. The cost label and gem icon are drawn past its right
         // edge, outside these bounds.
         this.setBounds(this.posX, this.posY, this.normalImage.width, this.normalImage.height, this.anchor);

         // Registers RefreshReply under key "144" and asks for the refresh cost (sub-command 2).
         // The handler is never removed here, so the same instance also receives the reply to the
         // later refresh request (sub-command 3).
         try {
            SocketClient client = GameMain.engineBridge;
            MallScreen.RefreshButton.RefreshReply reply = this.new RefreshReply();
            client.handlers.put(reply.getKey(), reply);
            GameMain.engineBridge.sendByteValue((byte)-112, (byte)2);
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

      @Override
      public boolean contains(int x, int y) {
         // The hit box reaches 8 px above and below the button. Its edges are exclusive.
         return x > this.getLeft() && x < this.getRight() && y > this.getTop() - 8 && y < this.getBottom() + 8;
      }

      @Override
      public void action() {
         SoundEffects.play((byte)4, 1);
         // The confirmation shows the cost as last received. It stays 0 until the cost reply
         // arrives.
         ScreenManager.pushScreen(new MallScreen.RefreshButton.RefreshConfirm(this.cost));
      }

      @Override
      public void paint(BitmapGraphics graphics) {
         if (this.pressed) {
            graphics.drawImageAnchored(this.pressedImage, this.getMiddleX(), this.getMiddleY(), 3);
         } else {
            graphics.drawImageAnchored(this.normalImage, this.getMiddleX(), this.getMiddleY(), 3);
         }

         this.refreshLabel.position(this.getMiddleX(), this.getMiddleY(), 3);
         this.refreshLabel.paint(graphics);
         // The cost and gem icon are drawn only after the cost reply has created costLabel with a
         // cost above zero.
         if (this.costLabel != null && this.cost > 0) {
            this.costLabel.position(this.refreshLabel.getRight() + 8, this.getMiddleY(), 6);
            this.costLabel.paint(graphics);
            graphics.drawImageAnchored(this.gemImage, this.costLabel.getRight() + 2, this.costLabel.getMiddleY(), 6);
         }

      }

      /**
       * Confirmation panel for a paid refresh. It is placed at the centre of the mall.
       */
      public class RefreshConfirm extends PanelScreen {
         public int gemCost;

         public RefreshConfirm(int gemCost) {
            this.gemCost = gemCost;
            this.layoutFirstAt(MallScreen.this.getMiddleX(), MallScreen.this.getMiddleY(), 3);
         }

         @Override
         public void cancel() {
            ScreenManager.removeScreen(this);
         }

         /**
          * Closes the panel, shows the loading indicator and sends sub-command 3. RefreshReply
          * closes the indicator when the answer arrives.
          */
         @Override
         public void confirm() {
            ScreenManager.removeScreen(this);
            UiHelper.showLoading();

            try {
               GameMain.engineBridge.sendByteValue((byte)-112, (byte)3);
            } catch (Exception e) {
               e.printStackTrace();
            }

         }

         @Override
         public String getMessage() {
            return (new StringBuffer()).append("\u5237\u65b0\u5217\u8868\uff0c\u9700\u300e").append('\u00a4')
                  .append("6666cc").append(this.gemCost + "\u5b9d\u77f3").append('\u00a4').append("ffffff")
                  .append("\u300f\uff0c\u786e\u5b9a\u8fd9\u6837\u505a\u5417\uff1f").toString();
         }
      }

      public class RefreshReply implements NetReply {
         @Override
         public String getKey() {
            return String.valueOf(144);
         }

         /**
          * Reads a sub-command byte. Reply 2 carries the refresh cost as an int. Reply 3 carries a
          * result byte: 0 means the refresh succeeded and 1 shows a tip.
          */
         @Override
         public void readData(ByteArrayInputStream stream) {
            UiHelper.closeLoading();

            try {
               PrefixedDataInput input = new PrefixedDataInput(stream);
               switch(input.readByte()) {
                  case 2:
                     RefreshButton.this.cost = input.readInt();
                     RefreshButton.this.costLabel = new RichText(UiHelper.font20Plain, String.valueOf(RefreshButton.this.cost));
                     RefreshButton.this.costLabel.baseColor = 16777215;
                     break;
                  case 3:
                     switch(input.readByte()) {
                        case 0:
                           SoundEffects.play((byte)6, 1);
                           // On success, the grid is emptied, the listener is told to reload, and
                           // a new ShopListData is created, which sends a new list request.
                           // finished is reset so the next load marks the screen done again.
                           MallScreen screen = MallScreen.this;
                           screen.propList.items.removeAllElements();
                           screen.eventListener.reload();
                           screen.finished = false;
                           screen.shopData = screen.new ShopListData();
                           ResourceHelper.resetState();
                           // The selected tab's action runs against the new, still-empty vectors,
                           // so the grid stays empty until populateLists runs it again with the
                           // fresh data.
                           int selectedIndex = MallScreen.this.tabs.getSelectedIndex();
                           if (selectedIndex != -1) {
                              CategoryTabs categoryTabs = MallScreen.this.tabs;

                              if (selectedIndex >= 0 && selectedIndex <= categoryTabs.contentHeight() - 1) {
                                 if (categoryTabs.selectedTab == null) {
                                    categoryTabs.selectedTab = (MallScreen.CategoryTab)(Widget)categoryTabs.content.children3.elementAt(selectedIndex);
                                    categoryTabs.selectedTab.setSelected2(true);
                                 }

                                 categoryTabs.selectedTab.action();
                              }
                           }
                           break;
                        case 1:
                           TipManager.getInstance().showTip(null, "您的宝石不足，充值就能获得宝石哦！");
                     }
                     break;
               }

               input.close();
            } catch (Exception e) {
               e.printStackTrace();
            }

         }
      }
   }

   /**
    * Connects the page control to the item grid. It reads the current page and page count and
    * turns the previous and next buttons into grid page changes.
    */
   public class ScrollBarAdapter extends PagedView {
      public PagedListScreen target;

      public ScrollBarAdapter(PagedListScreen target) {
         super(200);
         this.target = target;
      }

      /**
       * The page control reads the grid's current page from getCurrentPage and the page count from
       * onUpdate. It shows 1 page when there is no target.
       */
      @Override
      public int getCurrentPage() {
         return this.target == null ? 0 : this.target.pageIndex;
      }

      @Override
      public int onUpdate() {
         return this.target == null ? 1 : this.target.pageCount();
      }

      /**
       * onNext moves to the next page and onPrevious to the previous one.
       */
      @Override
      public void onNext() {
         if (this.target != null) {
            this.target.nextPage();
         }
      }

      @Override
      public void onPrevious() {
         if (this.target != null) {
            this.target.previousPage();
         }
      }
   }

   /**
    * One listed item. price starts as the record price and may be replaced by the reply's price
    * table.
    */
   public class ShopItem {
      public Unit prop;
      public int price;
   }

   /**
    * Grid cell that shows a PropCell above a price row. Selection and press state are handled by
    * the PropCell.
    */
   public class ShopItemCell extends SelectableItem implements PropShellConnect {
      public PropCell detailPanel;
      public MallScreen.ShopItemCell.ItemCellContent cellContent;

      public ShopItemCell() {
         this.detailPanel = new PropCell();
         this.cellContent = new ItemCellContent();
         // Height = PropCell height + 8 px gap + price row height (32). For example, a 100 px
         // PropCell gives 140.
         this.setBounds(this.posX, this.posY, this.detailPanel.width3, this.detailPanel.height3 + 8 + this.cellContent.height3, this.anchor);
      }

      @Override
      public void choiceClear() {
         this.detailPanel.choice = null;
      }

      @Override
      public void choiceInit() {
         this.detailPanel.choiceInit();
      }

      @Override
      public Unit getProp() {
         return this.detailPanel.prop;
      }

      @Override
      public boolean hasSelected() {
         return this.detailPanel.hasSelected();
      }

      @Override
      public boolean ispush() {
         return this.detailPanel.pressed;
      }

      @Override
      public void paint(BitmapGraphics graphics) {
         // Anchor 17 places each part at the top centre. The price row starts 8 px below the
         // PropCell, matching the gap used for the height.
         this.detailPanel.position(this.getMiddleX(), this.getTop(), 17);
         this.detailPanel.paint(graphics);
         this.cellContent.position(this.detailPanel.getMiddleX(), this.detailPanel.getBottom() + 8, 17);
         this.cellContent.paint(graphics);
      }

      @Override
      public void push(boolean pushed) {
         this.detailPanel.push(pushed);
      }

      @Override
      public void select(boolean selected) {
         // Only a PropCell that has a choice marker can show selection. Otherwise the call does
         // nothing.
         if (this.detailPanel.choice != null) {
            this.detailPanel.choice.checked = selected;
         }

      }

      /**
       * Price row that shows a gem icon on the left and the price right-aligned. It has zero width
       * until CategoryTab.action sets its bounds.
       */
      public class ItemCellContent extends Widget {
         public DecimalRollNumber originalPrice;
         public DecimalNumber priceLabel;
         public TransformedImageItem gemIcon = new TransformedImageItem(loadImage("icon_gem.png", 6));

         public ItemCellContent() {
            this.setBounds(this.posX, this.posY, 0, 32, this.anchor);
         }

         @Override
         public void paint(BitmapGraphics graphics) {
            // Nothing is drawn until action has set priceLabel.
            if (this.priceLabel != null) {
               this.gemIcon.position(this.getLeft(), this.getMiddleY(), 6);
               this.gemIcon.paint(graphics);
               if (this.originalPrice != null) {
                  this.priceLabel.position(this.getRight(), this.getBottom(), 40);
                  this.priceLabel.paint(graphics);
                  this.originalPrice.position(this.getRight(), this.getTop(), 24);
                  this.originalPrice.paint(graphics);
                  graphics.setColor(13421772);
                  graphics.drawLine(this.originalPrice.getLeft() - 4, this.originalPrice.getMiddleY() - 2, this.originalPrice.getRight() + 4, this.originalPrice.getMiddleY() + 2);
               } else {
                  this.priceLabel.position(this.getRight(), this.getMiddleY(), 10);
                  this.priceLabel.paint(graphics);
               }
            }

         }
      }
   }

   /**
    * Holds one load of mall data: six category vectors, the record count and a loaded flag.
    * Creating one registers ListReply under key "226" and sends the list command.
    */
   public class ShopListData {
      public int count;
      public boolean loaded;
      /**
       * Indices 0 to 4 are the single categories and index 5 holds every item, matching the tab
       * order.
       */
      public Vector[] itemLists = new Vector[6];

      public ShopListData() {
         int index = 0;

         while(index < this.itemLists.length) {
            this.itemLists[index] = new Vector();
            ++index;
         }

         try {
            SocketClient client = GameMain.engineBridge;
            MallScreen.ShopListData.ListReply reply = this.new ListReply();
            client.handlers.put(reply.getKey(), reply);
            GameMain.engineBridge.sendCommand((byte)-30);
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

      public class ListReply implements NetReply {
         @Override
         public String getKey() {
            return String.valueOf(226);
         }

         /**
          * Removes the handler before parsing, so a later reply needs a new ShopListData. The
          * reply starts with a string that is read and dropped, then a byte count, then the
          * records, then a price table.
          */
         @Override
         public void readData(ByteArrayInputStream stream) {
            SocketClient client = GameMain.engineBridge;
            String key = String.valueOf(226);
            client.handlers.remove(key);

            try {
               Hashtable itemsById = new Hashtable();
               PrefixedDataInput input = new PrefixedDataInput(stream);
               input.readUTF();
               ShopListData.this.count = input.readByte();

               // The fields must be read in wire order. Mode 7 records carry an extra block of
               // stats, which is read inside the switch so the next record starts at the right
               // byte.
               for(int index = 0; index < ShopListData.this.count; ++index) {
                  int id = input.readInt();
                  String label = input.readUTF();
                  byte mode = input.readByte();
                  short level = input.readShort();
                  int image = input.readInt();
                  byte bonus = input.readByte();
                  byte penalty = input.readByte();
                  int maxLevel = input.readByte() & 255;
                  byte slot = input.readByte();
                  String ownerName = input.readUTF();
                  short posX = input.readShort();
                  String name = input.readUTF();
                  MallScreen.ShopItem item = MallScreen.this.new ShopItem();
                  item.price = posX;
                  // The category comes from mode. Modes 1, 2 and 33 go to vector 2, and modes 3
                  // and 9 go to vector 3. Mode 7 goes to vector 0 for kinds 1 to 9, vector 1 for
                  // kinds 10 to 23, and to no single category otherwise. Any other mode goes to
                  // vector 4.
                  switch(mode) {
                     case 1:
                     case 2:
                        item.prop = new Unit();
                        ShopListData.this.itemLists[2].addElement(item);
                        break;
                     case 3:
                     case 9:
                        item.prop = new Unit();
                        ShopListData.this.itemLists[3].addElement(item);
                        break;
                     case 7:
                        UnitData unitData = new UnitData();
                        item.prop = unitData;
                        unitData.team = input.readByte();
                        unitData.rank = input.readByte();
                        unitData.hp = input.readShort();
                        unitData.maxHp = input.readShort();
                        unitData.attack = input.readShort();
                        unitData.defense = input.readShort();
                        unitData.speed = input.readShort();
                        unitData.range = input.readShort();
                        unitData.cost2 = input.readShort();
                        unitData.cooldown = input.readShort();
                        unitData.radius = input.readShort();
                        unitData.width = input.readShort();
                        unitData.height = input.readShort();
                        unitData.offsetX = input.readShort();
                        unitData.offsetY = input.readShort();
                        unitData.spawnDelay = input.readShort();
                        unitData.kind = input.readByte();
                        switch(unitData.kind) {
                           case 1:
                           case 2:
                           case 3:
                           case 4:
                           case 5:
                           case 6:
                           case 7:
                           case 8:
                           case 9:
                              ShopListData.this.itemLists[0].addElement(item);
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
                              ShopListData.this.itemLists[1].addElement(item);
                        }
                        break;
                     case 33:
                        item.prop = new Unit();
                        ShopListData.this.itemLists[2].addElement(item);
                        break;
                     default:
                        item.prop = new Unit();
                        ShopListData.this.itemLists[4].addElement(item);
                  }

                  // Every branch assigns prop, so each record gets its common fields and is added
                  // to vector 5. It is also stored by its id as a string for the price table.
                  if (item.prop != null) {
                     item.prop.levelValue = id;
                     item.prop.name = label;
                     item.prop.mode = mode;
                     // level is stored as 0 to 255, using the short's low byte.
                     item.prop.level = level & 255;
                     item.prop.spriteOffset = image;
                     item.prop.colorR = bonus;
                     item.prop.rank2 = penalty;
                     item.prop.maxLevel = maxLevel;
                     item.prop.slot = slot;
                     item.prop.description = ownerName;
                     item.prop.posX = posX;
                     item.prop.intro = name;
                     ShopListData.this.itemLists[5].addElement(item);
                     itemsById.put(String.valueOf(id), item);
                  }
               }

               // Each entry is an id followed by a price and overrides the matching item's price.
               // Ids not in this reply are ignored, and for a repeated id the last entry wins.
               int priceCount = input.readInt();

               for(int i = 0; i < priceCount; ++i) {
                  int itemCount = input.readInt();
                  int price = input.readInt();
                  MallScreen.ShopItem sItem = (MallScreen.ShopItem)itemsById.get(String.valueOf(itemCount));
                  if (sItem != null) {
                     sItem.price = price;
                  }
               }

               input.close();
               // Sorting and filling the grid happen before loaded is set, so paint marks the
               // screen finished only after the grid holds data.
               MallScreen.populateLists(MallScreen.this, ShopListData.this);
               ShopListData.this.loaded = true;
            } catch (Exception e) {
               e.printStackTrace();
            }

         }
      }
   }
}
