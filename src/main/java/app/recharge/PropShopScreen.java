/*
 * Shows a shop screen of props fetched from the server: a tab panel on the left, a paged grid of
 * prop cells with prices and countdowns, and a scroll bar that pages the grid. Constructing the
 * screen creates a PropListCache whose constructor sends the list request. Its PropListReply
 * parses each record into a PropEntry, then sortAndShowProps orders the lists by database id and
 * runs the selected tab's action, which turns entries into PropCell items for PropGrid. Tapping a
 * cell opens a PurchaseDialog backed by PropBuyer, which registers BuyReply before sending the buy
 * packet. A successful BuyReply only stores its result in pendingDialog; the next paint hands it
 * on and clears it.
 */
package app.recharge;

import HD.connect.PropShellConnect;
import HD.screen.connect.PropAmountsConnect;
import HD.screen.connect.Screen;
import HD.screen.connect.ScreenEventConnect;

import app.digits.DecimalNumber;
import app.digits.DecimalRollNumber;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.iteminfo.connect.ItemInfoCheckRequest;
import app.lobby.MainScene;
import app.loading.GameMain;
import app.network.ServerEntry;
import app.prop.ui.CountLabel;
import app.prop.ui.PurchaseDialog;
import app.resources.ResourceHelper;
import app.ui.paged.PagedListScreen;
import app.ui.paged.PagedView;
import app.util.TextUtil;
import battle2.BattleScene;
import game.effect2.TipManager;
import game.ui.RichText;
import game.ui.UiHelper;
import game.ui.UiTextUtil;
import game.unit.Unit;
import game.unit.UnitData;
import session.RoomInfo;
import game.ScreenManager;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalList;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoScreen;
import ui.pager.SelectableItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import netPack.NetReply;

import ysj.main.GameActivity;

public class PropShopScreen extends Widget implements Screen {
   public ServerEntry pendingDialog;
   /**
    * Becomes true in paint once listCache.loaded is set, and finish reports it; it is never reset
    * to false.
    */
   public boolean done;
   public GameImage titleImage;
   public TabPanel tabs;
   public PropGrid propGrid;
   public ScrollBar scrollBar;
   public PropListCache listCache;

   public PropShopScreen(ScreenEventConnect back, int x, int y, int width, int height, int align) {
      this.posX = x;
      this.posY = y;
      this.width3 = width;
      this.height3 = height;
      this.anchor = align;
      this.titleImage = this.loadImage("screen_title_secret_larger.png", 5);
      // The tabs are built first because the grid's x position is taken from tabs.getRight().
      this.tabs = new TabPanel(this.getLeft(), this.getTop() + 112, 260, 272, 20);
      this.propGrid = new PropGrid(this.tabs.getRight(), this.getTop() + 112, 20);
      this.scrollBar = new ScrollBar(this.propGrid);
      // Created last because its constructor sends the list request, and the reply handler reaches
      // into tabs and propGrid through sortAndShowProps, so both must already exist.
      this.listCache = new PropListCache();
   }

   @Override
   public void onLoaded() {
      if(this.tabs != null) {
         this.tabs.onLoaded();
      }

      if(this.propGrid != null) {
         this.propGrid.onLoaded();
      }

   }

   @Override
   public boolean finish() {
      return this.done;
   }

   @Override
   public void paint(BitmapGraphics g) {
      g.drawImageAnchored(this.titleImage, this.getLeft() + 128, this.getTop() + 54, 3);
      this.tabs.paint(g);
      this.propGrid.paint(g);
      // The scroll bar is re-placed every frame, 8 px left of the tab panel's middle and 8 px
      // below its bottom, so it follows the panel if the panel moves.
      this.scrollBar.position(this.tabs.getMiddleX() - 8, this.tabs.getBottom() + 8, 17);
      this.scrollBar.paint(g);
      if(!this.done && this.listCache != null && this.listCache.loaded) {
         this.done = true;
      }

      // Forwarded here rather than in BuyReply, then nulled, so each successful purchase result is
      // passed to GameActivity.game.onConnect once.
      if(this.pendingDialog != null) {
         GameActivity.game.onConnect(this.pendingDialog, GameActivity.instance);
         this.pendingDialog = null;
      }

   }

   @Override
   public void pointerDragged(int x, int y) {
      this.tabs.pointerDragged(x, y);
      this.propGrid.pageGrid.pointerDragged(x, y);
   }

   @Override
   public void pointerPressed(int x, int y) {
      // Only the first region that contains the point gets the press, with the scroll bar tested
      // first.
      if(this.scrollBar.contains(x, y)) {
         this.scrollBar.pointerPressed(x, y);
      } else if(this.tabs.contains(x, y)) {
         this.tabs.pointerPressed(x, y);
      } else if(this.propGrid.contains(x, y)) {
         this.propGrid.pageGrid.pointerPressed(x, y);
      }

   }

   @Override
   public void pointerReleased(int x, int y) {
      // Releases go to all three areas whatever the position, so a gesture that began in one area
      // still ends there when the finger lifts elsewhere.
      this.scrollBar.pointerReleased(x, y);
      this.tabs.pointerReleased(x, y);
      this.propGrid.pageGrid.pointerReleased(x, y);
   }

   /**
    * Called by PropListReply after parsing. Each cached Vector is replaced by a sorted copy, tab 0
    * gets the parsed prop count, and the selected tab's action rebuilds the grid from the sorted
    * list.
    */
   public static void sortAndShowProps(PropShopScreen screen, PropListCache cache) {
      for(int i = 0; i < cache.propLists.length; ++i) {
         Vector list = cache.propLists[i];
         Vector result = new Vector();
         if(!list.isEmpty()) {
            result.addElement(list.firstElement());
         }

         // insertion sort by prop id, the position found by binary search
         for(int j = 1; j < list.size(); ++j) {
            Unit prop = ((PropEntry)list.elementAt(j)).prop;
            boolean put = false;
            int low = 0;
            int high = result.size() - 1;
            int insertPos = 0;

            while(low <= high) {
               // Addition binds tighter than the shift, so this is (low + high) / 2.
               insertPos = low + high >> 1;
               int com = prop.databaseId;
               int id2 = ((PropEntry)result.elementAt(insertPos)).prop.databaseId;
               // put records the last comparison. Example: inserting id 7 into [5, 9] first
               // compares with 5 (low becomes 1), then with 9 (high becomes 0, put true), so it is
               // inserted at 1, giving [5, 7, 9].
               if(com < id2) {
                  high = insertPos - 1;
                  put = true;
               } else {
                  low = insertPos + 1;
                  put = false;
               }
            }

            // An equal id always moves low past the match, so a duplicate is placed after the
            // existing entries and the server's order is kept among equal ids.
            if(put) {
               result.insertElementAt(list.elementAt(j), insertPos);
            } else {
               result.insertElementAt(list.elementAt(j), insertPos + 1);
            }
         }

         cache.propLists[i] = result;
      }

      ((TabButton)screen.tabs.getChild(0)).setCount(cache.propCount, 0);
      // Only on the first load is the last tab selected; a tab the user already picked keeps its
      // selection and is simply refreshed by action.
      if(screen.tabs.selectedTab == null) {
         screen.tabs.selectedTab = (TabButton)screen.tabs.lastChild();
         screen.tabs.selectedTab.setSelected2(true);
      }

      screen.tabs.selectedTab.action();
   }

   public class PropGrid extends PagedListScreen {
      @Override
      public int pageSize() {
         // Fourteen cells per page; ScrollBar reads the page count and index from this grid.
         return 14;
      }

      public PropGrid(int x, int y, int align) {
         super(x, y, 680, 328, align);
      }

      @Override
      public void onConnect(PropShellConnect cell) {
         final Unit prop = cell.getProp();
         final PurchaseDialog purchaseDialog = new PurchaseDialog(prop, PropShopScreen.this.getMiddleX(), PropShopScreen.this.getMiddleY(), 3);
         int amount = prop.xpValue;
         PurchaseDialog.AmountPanel panel = purchaseDialog.amountPanel;
         int amount1 = amount;
         // xpValue holds the per-purchase quantity parsed from the list. For a value of 5 the
         // label becomes the coloured name followed by "  x5"; for 1 or less the dialog's own name
         // label is left unchanged.
         if(amount > 1) {
            StringBuilder sb = TextUtil.newStringBuilder('\u00a4');
            Unit col = panel.itemData;
            String itemname = sb.append(ResourceHelper.getColorHexByQuality(col.mode, col.rank2)).append(panel.itemData.name).toString();
            // The name is wrapped between the quality colour code and an "ffffff" colour code,
            // both introduced by the same marker character, so text after the name is drawn in
            // that colour.
            itemname = new StringBuilder().append(itemname).append("\u00a4").append("ffffff").toString();
            panel.nameLabel.setText(new StringBuilder().append(itemname).append("  x").append(amount1).toString());
         }

         purchaseDialog.setCurrency((byte)2);
         // PropBuyer receives the dialog's callbacks: detailed opens the item info and action
         // sends the purchase.
         purchaseDialog.amountsConnect = new PropBuyer(prop);
         ScreenManager.pushScreen(purchaseDialog);
      }
   }

   public class TabButton extends CountLabel {
      public int tabIndex;

      public TabButton(Font font, String label, int tabIndex) {
         super(font, label);
         this.tabIndex = tabIndex;
      }

      /**
       * Rebuilds the whole grid from propLists[tabIndex]: old items are cleared, and each entry
       * gets a new PropCell with its card, price labels and optional countdown.
       */
      public void action() {
         PropShopScreen.this.propGrid.items.removeAllElements();
         Vector entries = PropShopScreen.this.listCache.propLists[this.tabIndex];
         Vector cells = new Vector();
         int i = 0;

         while(i < entries.size()) {
            PropShopScreen.PropEntry row = (PropShopScreen.PropEntry)entries.elementAt(i);
            PropShopScreen.PropCell cell = PropShopScreen.this.new PropCell();
            cell.entry = row;
            cell.card.bindProp(row.prop);
            PropShopScreen.PropCell.PropCellDetail detail = cell.detail;
            int price = row.price;
            // The parser stores the listed price in prop.posX and in entry.price; a second,
            // struck-through price label is created only when row.price differs from it.
            int originalPrice = row.prop.posX;
            int fraction;
            if(detail == null) {
               throw null;
            }

            // prices are in cents, shown as yuan with two decimals
            detail.priceLabel = new DecimalNumber(new StringBuilder().append(price / 100).append(".").append((fraction = price % 100) > 9?String.valueOf(fraction):TextUtil.concatInt("0", fraction)).toString());
            if(price != originalPrice) {
               detail.subPriceLabel = new DecimalRollNumber(new StringBuilder().append(originalPrice / 100).append(".").append((fraction = originalPrice % 100) > 9?String.valueOf(fraction):TextUtil.concatInt("0", fraction)).toString());
            }

            // The detail width is sized to fit the coin icon, a 4 px gap and the price text, so
            // that PropCellDetail.paint can put the icon at the left edge and the price at the
            // right edge.
            detail.setBounds(detail.posX, detail.posY, detail.coinIcon.width3 + 4 + detail.priceLabel.width3, detail.height3, detail.anchor);
            long remainingTime = row.remainingTime;
            // Only a positive remaining time gets a countdown label; countdownStart is taken now
            // so paint can subtract the time elapsed since the grid was built.
            if(remainingTime > 0L) {
               cell.countdownLabel = new RichText(UiHelper.font12Plain, UiTextUtil.formatDaysHoursMinutes(remainingTime));
               cell.countdownLabel.baseColor = 16776960;
               cell.countdownStart = System.currentTimeMillis();
            }

            cells.addElement(cell);
            ++i;
         }

         PropShopScreen.this.propGrid.setItems(cells);
      }
   }

   public class TabPanel extends VerticalList {
      public TabButton selectedTab;

      /**
       * Holds a single tab with index 0, so action always reads propLists[0], the only list the
       * cache creates.
       */
      public TabPanel(int x, int y, int width, int height, int align) {
         super(x, y, width, height, align);
         String[] labels = new String[]{"\u5168\u90e8"};
         Font labelFont = Font.getFont(1, 22);
         TabButton allTab = PropShopScreen.this.new TabButton(labelFont, labels[0], 0);
         super.addChild(allTab);
      }

      @Override
      public void pointerDragged(int x, int y) {
         this.content.pointerDragged(x, y);
         // Once the drag passes the threshold, the release will not count as a tap, so the
         // pressed tab's highlight is cleared.
         if(this.content.isBeyondDragThreshold(y)) {
            for(int i = 0, n = this.content.children3.size(); i < n; ++i) ((TabButton)this.content.children3.elementAt(i)).pressed = false;
         }

      }

      @Override
      public void pointerPressed(int x, int y) {
         this.content.pointerPressed(x, y);
         // The pressed highlight is set only when content.dragging is true after the press has
         // been passed on, and only on the tab under the point.
         if(this.content.dragging) {
            SelectableItem item = (TabButton)this.content.findChildAt(x, y);
            if(item != null) {
               item.pressed = true;
            }
         }

      }

      @Override
      public void pointerReleased(int x, int y) {
         this.content.pointerReleased(x, y);
         this.movementFlag = true;
         // A release counts as a tap only when the drag stayed within the threshold and the tab
         // under the point is still marked pressed.
         if(!this.content.isBeyondDragThreshold(y)) {
            TabButton pressed = (TabButton)this.content.findChildAt(x, y);
            // Tapping the tab that is already selected does nothing, so the grid is not rebuilt
            // and keeps its page.
            if(pressed != null && pressed.pressed && this.selectedTab != pressed) {
               if(this.selectedTab != null) {
                  this.selectedTab.pressed = false;
                  this.selectedTab.setSelected2(false);
               }

               pressed.setSelected2(true);
               this.selectedTab = pressed;
               this.selectedTab.action();
            }
         }

         Vector children = this.content.children3;
         int i = 0;

         // Every tab's pressed flag is cleared after each release, tap or not, so no highlight is
         // left for the next gesture.
         for(int count = children.size(); i < count; ++i) {
            ((TabButton)children.elementAt(i)).pressed = false;
         }

      }
   }

   /**
    * One parsed shop record: the prop, its price in cents, and the remaining time read last from
    * the record. A value of 0 or less means the cell shows no countdown.
    */
   public class PropEntry {
      public Unit prop;
      public int price;
      public long remainingTime;
   }

   /**
    * Grid item that wraps a ui.prop.PropCell card and passes the pager's press and choice calls
    * through to it, with a price detail and an optional countdown drawn below the card.
    */
   public class PropCell extends SelectableItem implements PropShellConnect {
      public RichText countdownLabel;
      public PropShopScreen.PropEntry entry;
      public long countdownStart;
      public ui.prop.PropCell card = new ui.prop.PropCell();
      public PropShopScreen.PropCell.PropCellDetail detail;

      @Override
      public void push(boolean val) {
         this.card.push(val);
      }

      @Override
      public boolean ispush() {
         return this.card.pressed;
      }

      @Override
      public void choiceInit() {
         this.card.choiceInit();
      }

      @Override
      public void choiceClear() {
         this.card.choice = null;
      }

      @Override
      public boolean hasSelected() {
         return this.card.hasSelected();
      }

      @Override
      public void select(boolean selected) {
         if(this.card.choice != null) {
            this.card.choice.checked = selected;
         }

      }

      public PropCell() {
         this.detail = this.new PropCellDetail();
         // Height is the card height, an 8 px gap and the 32 px detail height; width follows the
         // card.
         this.setBounds(this.posX, this.posY, this.card.width3, this.card.height3 + 8 + this.detail.height3, this.anchor);
      }

      @Override
      public void paint(BitmapGraphics g) {
         this.card.position(this.getMiddleX(), this.getTop(), 17);
         this.card.paint(g);
         this.detail.position(this.card.getMiddleX(), this.card.getBottom() + 8, 17);
         this.detail.paint(g);
         if(this.countdownLabel != null) {
            // Treats remainingTime as milliseconds, since it is reduced by currentTimeMillis
            // differences. Example: 90000 remaining with 30000 elapsed shows 60000.
            long elapsed = System.currentTimeMillis() - this.countdownStart;
            elapsed = this.entry.remainingTime - elapsed;
            this.countdownLabel.setText(UiTextUtil.formatDaysHoursMinutes(elapsed));
            this.countdownLabel.position(this.detail.getMiddleX(), this.detail.getBottom(), 17);
            this.countdownLabel.paint(g);
            // The label is painted one last time with a value of zero or below and then dropped,
            // so later frames skip this block.
            if(elapsed <= 0L) {
               this.countdownLabel = null;
            }
         }

      }

      @Override
      public Unit getProp() {
         return this.card.prop;
      }

      /**
       * Price strip under the card; nothing is drawn until action has set priceLabel.
       */
      public class PropCellDetail extends Widget {
         public DecimalRollNumber subPriceLabel;
         public DecimalNumber priceLabel;
         public TransformedImageItem coinIcon = new TransformedImageItem(loadImage("rmb.png", 8));

         public PropCellDetail() {
            // Starts with zero width and 32 px height; the width is set by TabButton.action once
            // the labels exist.
            this.setBounds(this.posX, this.posY, 0, 32, this.anchor);
         }

         @Override
         public void paint(BitmapGraphics g) {
            if(this.priceLabel != null) {
               this.coinIcon.position(this.getLeft(), this.getMiddleY(), 6);
               this.coinIcon.paint(g);
               // With two prices, the current price sits at the bottom right and the original
               // price at the top right, crossed by a line.
               if(this.subPriceLabel != null) {
                  this.priceLabel.position(this.getRight(), this.getBottom(), 40);
                  this.priceLabel.paint(g);
                  this.subPriceLabel.position(this.getRight(), this.getTop(), 24);
                  this.subPriceLabel.paint(g);
                  // strike through the original price
                  g.setColor(13421772);
                  // The line reaches 4 px past each end of the original price label and slopes
                  // from 2 px above its middle to 2 px below it.
                  g.drawLine(this.subPriceLabel.getLeft() - 4, this.subPriceLabel.getMiddleY() - 2, this.subPriceLabel.getRight() + 4, this.subPriceLabel.getMiddleY() + 2);
               } else {
                  this.priceLabel.position(this.getRight(), this.getMiddleY(), 10);
                  this.priceLabel.paint(g);
               }
            }

         }
      }
   }

   /**
    * Dialog callbacks for one prop. Purchases are identified by prop.levelValue, which holds the
    * first int of the list record.
    */
   public class PropBuyer implements PropAmountsConnect {
      public Unit prop;

      public PropBuyer(Unit prop) {
         this.prop = prop;
      }

      @Override
      public void detailed(Unit prop) {
         ScreenManager.pushScreen(new ItemInfoScreen(new ItemInfoCheckRequest(prop.levelValue)));
      }

      @Override
      public void action(int count) {
         try {
            // The reply handler is registered before the packet is sent, so the reply cannot
            // arrive before a handler exists to take it.
            UiHelper.showLoading();
            NetReply purchase = new BuyReply();
            GameMain.engineBridge.handlers.put(purchase.getKey(), purchase);
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream dos = new PrefixedDataOutput(bo);
            if(GameActivity.game == null) {
               throw null;
            }

            // Packet body: a one-character string, the prop's id int, a byte 1 and a short 0. The
            // order must match what the server expects for this request.
            dos.writeUTF(String.valueOf((char)98));
            dos.writeInt(this.prop.levelValue);
            dos.writeByte(1);
            if(GameActivity.game == null) {
               throw null;
            }

            dos.writeShort(0);

            try {
               byte[] output = bo.toByteArray();
               GameMain.engineBridge.sendPacket((byte)-8, output);
               bo.close();
               dos.close();
            } catch (IOException e) {
               e.printStackTrace();
               UiHelper.closeLoading();
            }
         } catch (Exception e) {
            e.printStackTrace();
            UiHelper.closeLoading();
         }

      }

      /**
       * Handles the purchase answer under key 248 and removes itself after one reply.
       */
      public class BuyReply implements NetReply {
         @Override
         public String getKey() {
            return String.valueOf(248);
         }

         @Override
         public void readData(ByteArrayInputStream input) {
            // Closed first, so the loading indicator goes away for every result code and even if
            // parsing throws.
            UiHelper.closeLoading();

            try {
               PrefixedDataInput dis = new PrefixedDataInput(input);
               byte result = dis.readByte();
               switch(result) {
               case 0:
                  ServerEntry dialog = new ServerEntry();
                  RoomInfo serverInfo = (RoomInfo)UiHelper.cache.get(MainScene.serverHost);
                  // On success the fields that come before the string array are read only to
                  // advance the stream; their values are not kept.
                  dis.readUTF();
                  dis.readUTF();
                  dis.readInt();
                  dis.readByte();
                  dis.readUTF();
                  dis.readByte();
                  dis.readByte();
                  dis.readInt();
                  // The array length is sent as an int ahead of the strings, and each string is
                  // read in order into dialog.parts.
                  dialog.parts = new String[dis.readInt()];

                  for(int i = 0; i < dialog.parts.length; ++i) {
                     dialog.parts[i] = dis.readUTF();
                  }

                  // Only stored here; PropShopScreen.paint passes it to
                  // GameActivity.game.onConnect on the next frame.
                  PropShopScreen.this.pendingDialog = dialog;
                  break;
               case 1:
                  TipManager.getInstance().showTip(null, "\u64cd\u4f5c\u5931\u8d25");
                  break;
               case 2:
                  TipManager.getInstance().showTip(null, "\u5546\u54c1\u7f16\u53f7\u9519\u8bef");
                  break;
               case 3:
                  TipManager.getInstance().showTip(null, "\u5145\u503c\u529f\u80fd\u6682\u672a\u5f00\u653e");
                  break;
               default:
                  TipManager.getInstance().showTip(null, "\u672a\u77e5\u9519\u8bef");
               }

               dis.close();
            } catch (Exception e) {
               e.printStackTrace();
            }

            // Removed after the try block, so the handler is removed whether parsing succeeded or
            // failed.
            GameMain.engineBridge.handlers.remove(this.getKey());
         }
      }
   }

   /**
    * Page control driven by a PagedListScreen. Without a list it reports page 0 of 1 and ignores
    * next and previous.
    */
   public class ScrollBar extends PagedView {
      public PagedListScreen pagedList;

      public ScrollBar(PagedListScreen pagedList) {
         super(200);
         this.pagedList = pagedList;
      }

      @Override
      public int getCurrentPage() {
         return this.pagedList == null?0:this.pagedList.pageIndex;
      }

      @Override
      public int onUpdate() {
         return this.pagedList == null?1:this.pagedList.pageCount();
      }

      /**
       * onNext moves to the next page and onPrevious to the previous one.
       */
      @Override
      public void onNext() {
         if(this.pagedList != null) {
            this.pagedList.nextPage();
         }

      }

      @Override
      public void onPrevious() {
         if(this.pagedList != null) {
            this.pagedList.previousPage();
         }

      }
   }

   /**
    * Holds the parsed shop lists (one Vector, the one tab 0 shows), the count sent by the server,
    * and loaded, which PropShopScreen.paint watches to set done.
    */
   public class PropListCache {
      public int propCount;
      public boolean loaded;
      public Vector[] propLists = new Vector[1];

      public PropListCache() {
         for(int i = 0; i < this.propLists.length; ++i) {
            this.propLists[i] = new Vector();
         }

         try {
            NetReply reply = new PropListReply();
            // The reply handler is registered before the request byte is sent, so an early reply
            // is not lost.
            GameMain.engineBridge.handlers.put(reply.getKey(), reply);
            GameMain.engineBridge.sendByteValue((byte)83, (byte)0);
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

      public class PropListReply implements NetReply {
         @Override
         public String getKey() {
            return String.valueOf(83);
         }

         @Override
         public void readData(ByteArrayInputStream input) {
            // Removed on arrival, so only the first reply to the request is processed.
            GameMain.engineBridge.handlers.remove(String.valueOf(83));

            try {
               PrefixedDataInput dis = new PrefixedDataInput(input);
               byte result = dis.readByte();
               UnitData data;
               if(result == 0) {
                  Hashtable hash = new Hashtable();
                  // Read as a signed byte, so the count is at most 127; a negative value skips the
                  // loop and leaves the lists empty.
                  PropListCache.this.propCount = dis.readByte();
                  int i = 0;

                  // Each record is read field by field in a fixed order; reading one field too
                  // many or too few shifts every later record.
                  while(i < PropListCache.this.propCount) {
                     int count = dis.readInt();
                     String label = dis.readUTF();
                     byte mode = dis.readByte();
                     // cost1 and maxLevel are masked to 0..255, while the other byte fields stay
                     // signed.
                     int cost1 = dis.readByte() & 255;
                     byte capacity = dis.readByte();
                     int spriteId = dis.readInt();
                     byte bonus = dis.readByte();
                     byte penalty = dis.readByte();
                     int maxLevel = dis.readByte() & 255;
                     int price = dis.readInt();
                     String fields = dis.readUTF();
                     PropShopScreen.PropEntry entry = PropShopScreen.this.new PropEntry();
                     entry.price = price;
                     // Mode 7 builds a UnitData and reads 17 extra stat fields (two bytes,
                     // fourteen shorts and one byte) right after the intro string. Every other
                     // mode builds a plain Unit with no extra fields.
                     switch(mode) {
                     case 1:
                     case 2:
                     case 3:
                     case 9:
                     case 33:
                        entry.prop = new Unit();
                        break;
                     case 7:
                        data = new UnitData();
                        entry.prop = data;
                        data.team = dis.readByte();
                        data.rank = dis.readByte();
                        data.hp = dis.readShort();
                        data.maxHp = dis.readShort();
                        data.attack = dis.readShort();
                        data.defense = dis.readShort();
                        data.speed = dis.readShort();
                        data.range = dis.readShort();
                        data.cost2 = dis.readShort();
                        data.cooldown = dis.readShort();
                        data.radius = dis.readShort();
                        data.width = dis.readShort();
                        data.height = dis.readShort();
                        data.offsetX = dis.readShort();
                        data.offsetY = dis.readShort();
                        data.spawnDelay = dis.readShort();
                        data.kind = dis.readByte();
                        break;
                     default:
                        entry.prop = new Unit();
                     }

                     if(entry.prop != null) {
                        // The first int of the record becomes levelValue, the id that PropBuyer
                        // sends and uses for the item info request.
                        entry.prop.levelValue = count;
                        entry.prop.cost = cost1;
                        entry.prop.name = label;
                        entry.prop.mode = mode;
                        // The capacity byte becomes xpValue, the quantity that PropGrid.onConnect
                        // shows as "xN".
                        entry.prop.xpValue = capacity;
                        entry.prop.level = 1;
                        entry.prop.spriteOffset = spriteId;
                        entry.prop.colorR = bonus;
                        entry.prop.rank2 = penalty;
                        entry.prop.maxLevel = maxLevel;
                        // The price is kept in posX as well; TabButton.action compares entry.price
                        // against posX to decide whether to show a struck-through price.
                        entry.prop.posX = price;
                        entry.prop.intro = fields;
                        entry.price = entry.prop.posX;
                        entry.prop.updateImage();
                        PropListCache.this.propLists[0].addElement(entry);
                        hash.put(String.valueOf(count), entry);
                     }

                     // The remaining time is the last field of every record and must be read after
                     // any mode 7 stats.
                     entry.remainingTime = dis.readLong();
                     ++i;
                  }
               }

               dis.close();
               // Runs even when the result byte is not 0, so the grid is still built, from empty
               // lists.
               PropShopScreen.sortAndShowProps(PropShopScreen.this, PropListCache.this);
               // Set only after sorting succeeds; if parsing throws, loaded stays false and the
               // screen's done flag is never set.
               PropListCache.this.loaded = true;
            } catch (Exception e) {
               e.printStackTrace();
            }

         }
      }
   }
}
