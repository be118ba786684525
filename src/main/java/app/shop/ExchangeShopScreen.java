/*
 * Runs an exchange-shop screen. ExchangeData registers ExchangeReply and requests the list on
 * opcode -20. The reply parses each entry into a ShopEntry, files it into one of five category
 * vectors and the sixth all-entries vector, then refreshCategories updates the tab counts and
 * rebuilds ItemList from the selected tab. The screen routes touches to the scroll bar, the
 * category bar or the item grid, and tapping a cell opens an ItemInfoScreen whose BuyButton sends
 * an exchange request that the same reply handler answers. CurrencyCounter separately requests an
 * item list and sums three totals into CurrencyBar.
 */
package app.shop;

import HD.connect.PropShellConnect;
import HD.screen.connect.Screen;
import HD.screen.connect.ScreenEventConnect;

import app.prop.ui.CountLabel;
import app.resources.ResourceHelper;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.loading.GameMain;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.ui.paged.PagedListScreen;
import app.ui.paged.PagedView;
import app.digits.SymbolDisplay;
import app.iteminfo.connect.ItemInfoLookup;
import app.ui.widget.HitArea;
import game.effect2.TipManager;
import game.net.reply.ItemListReply;
import game.sound.SoundEffects;
import game.ui.ImageCache;
import game.ui.UiHelper;
import game.unit.Unit;
import game.unit.UnitData;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalList;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoScreen;
import ui.pager.SelectableItem;
import ui.prop.PropCell;
import ui.status.widget.ToggleButton;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import netPack.NetReply;

public class ExchangeShopScreen extends Widget implements Screen {

    public boolean finished;
    /**
     * Keyed by the decimal string of an icon id and holding 24x24 scaled icons, shared by every
     * ShopEntry of this screen so repeated ids reuse one GameImage; nothing shown removes entries.
     */
    public Hashtable imageCache = new Hashtable();

    public GameImage titleImage;

    public CategoryBar categoryBar;
    public ItemList itemList;
    public ScrollBarAdapter scrollBar;
    public CurrencyBar currencyBar;

    public ExchangeData exchangeData;

    /**
     * Expects the category bar to hold six CategoryTab children in bucket order. Tabs 0 to 4 show
     * their bucket sizes. Tab 5 shows count, which after a full parse equals the size of bucket 5.
     * With 3 weapons and 2 materials the tabs read 3, 0, 0, 2, 0 and 5.
     */
    public static void refreshCategories(
            ExchangeShopScreen exchangeShopScreen, ExchangeData exchangeData) {
        VerticalList types = exchangeShopScreen.categoryBar;
        ((CategoryTab) types.getChild(0)).setCount(exchangeData.buckets[0].size(), 0);
        ((CategoryTab) types.getChild(1)).setCount(exchangeData.buckets[1].size(), 0);
        ((CategoryTab) types.getChild(2)).setCount(exchangeData.buckets[2].size(), 0);
        ((CategoryTab) types.getChild(3)).setCount(exchangeData.buckets[3].size(), 0);
        ((CategoryTab) types.getChild(4)).setCount(exchangeData.buckets[4].size(), 0);
        ((CategoryTab) types.getChild(5)).setCount(exchangeData.count, 0);
        CategoryBar bar = exchangeShopScreen.categoryBar;
        // On the first refresh no tab is selected yet, so the last child (the all-entries tab,
        // index 5) becomes the default.
        if (bar.selectedTab == null) {
            bar.selectedTab = (CategoryTab) bar.lastChild();
            bar.selectedTab.setSelected2(true);
        }
        // Called even when a tab was already selected, so the visible list is rebuilt from the
        // freshly parsed buckets.
        bar.selectedTab.action();
    }

    /**
     * categoryBar and itemList are built before exchangeData, whose constructor sends the list
     * request, because the reply handler reads both widgets through refreshCategories and
     * CategoryTab.action.
     */
    public ExchangeShopScreen(ScreenEventConnect screenEventConnect, int x, int y,
                              int width, int height, int anchor) {
        this.posX = x;
        this.posY = y;
        this.width3 = width;
        this.height3 = height;
        this.anchor = anchor;
        this.titleImage = loadImage("screen_title_exchangeshop_larger.png", 5);

        this.categoryBar = new CategoryBar(260, 272);
        this.itemList = new ItemList();
        // The scroll bar reads and turns pages of itemList, so its page display follows whatever
        // the selected tab loaded.
        this.scrollBar = new ScrollBarAdapter(itemList);
        this.currencyBar = new CurrencyBar();
        this.exchangeData = new ExchangeData();
        // Not stored: its constructor puts it into the bridge's handler table and sends its own
        // request, and the updated totals arrive through onLoaded.
        new CurrencyCounter();
    }

    @Override
    public boolean finish() {
        return finished;
    }

    @Override
    public void paint(BitmapGraphics g) {
        g.drawImageAnchored(titleImage, getLeft() + 128, getTop() + 54, 3);

        categoryBar.position(getLeft(), getTop() + 112, 20);
        categoryBar.paint(g);

        // The item list's x depends on categoryBar.getRight(), so the category bar must be
        // positioned first in each frame.
        itemList.position(categoryBar.getRight() + 8, getTop() + 112, 20);
        itemList.paint(g);

        Widget bar = currencyBar;
        if (bar != null) {
            bar.position(getLeft() + 288, getTop() + 96, 36);
            currencyBar.paint(g);
        }

        // scroll bar directly under category bar
        scrollBar.position(categoryBar.getMiddleX() - 8, categoryBar.getBottom() + 8, 17);
        scrollBar.paint(g);

        // Latches once: the first frame after the list is parsed, or after the request failed to
        // send and loaded was forced true, sets finished, and finish() keeps reporting it.
        if (!finished) {
            ExchangeData data = exchangeData;
            if (data != null && data.loaded) {
                finished = true;
            }
        }
    }

    @Override
    public void pointerDragged(int x, int y) {
        categoryBar.pointerDragged(x, y);
        itemList.pageGrid.pointerDragged(x, y);
    }

    @Override
    public void pointerPressed(int x, int y) {
        // A press goes to at most one child, checked in this order, so the scroll bar wins where
        // its bounds overlap the category bar.
        if (scrollBar.contains(x, y)) {
            scrollBar.pointerPressed(x, y);
        } else if (categoryBar.contains(x, y)) {
            categoryBar.pointerPressed(x, y);
        } else if (itemList.contains(x, y)) {
            itemList.pageGrid.pointerPressed(x, y);
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        // Releases go to all three children regardless of position, so each can clear its own
        // pressed or drag state even when the pointer left its bounds.
        scrollBar.pointerReleased(x, y);
        categoryBar.pointerReleased(x, y);
        itemList.pageGrid.pointerReleased(x, y);
    }

    @Override
    public void onLoaded() {
        Widget bar = categoryBar;
        if (bar != null) {
            bar.onLoaded();
        }
        bar = itemList;
        if (bar != null) {
            bar.onLoaded();
        }
    }

    public class BuyButton extends ToggleButton {

        /**
         * The entry's unit. Its levelValue was filled from the first int of the entry in the list
         * reply and identifies the item in the request.
         */
        public Unit prop;

        public BuyButton(Unit prop) {
            this.prop = prop;
        }

        @Override
        public void action() {
            // The loading indicator shown here is normally closed by ExchangeReply.readData when
            // the reply arrives. The catch blocks close it only when building or sending the
            // packet throws.
            SoundEffects.play((byte) 4, 1);
            try {
                UiHelper.showLoading();
                ByteArrayOutputStream bas = new ByteArrayOutputStream();
                DataOutputStream dos = new PrefixedDataOutput(bas);
                // The list request sends byte 0 on the same opcode -20, and ExchangeReply branches
                // on a leading 0 or 1 in the reply.
                dos.writeByte(1);
                dos.writeInt(prop.levelValue);
                try {
                    byte[] data = bas.toByteArray();
                    GameMain.engineBridge.sendPacket((byte) -20, data);
                    bas.close();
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

        @Override
        public GameImage createLabel() {
            return loadImage("button_word_buy.png", 5);
        }
    }

    public class ScrollBarAdapter extends PagedView {

        public PagedListScreen target;

        /**
         * onNext moves to the next page and onPrevious to the previous; with no target the bar
         * reports page 0 of 1 and ignores both.
         */
        public ScrollBarAdapter(PagedListScreen screen) {
            super(200);
            target = screen;
        }

        @Override
        public int getCurrentPage() {
            // With no target the bar reports page 0 and a page count of 1, and onNext and
            // onPrevious do nothing.
            PagedListScreen panel = target;
            if (panel == null) {
                return 0;
            }
            return panel.pageIndex;
        }

        @Override
        public int onUpdate() {
            PagedListScreen panel = target;
            if (panel == null) {
                return 1;
            }
            return panel.pageCount();
        }

        @Override
        public void onNext() {
            PagedListScreen panel = target;
            if (panel == null) {
                return;
            }
            panel.nextPage();
        }

        @Override
        public void onPrevious() {
            PagedListScreen panel = target;
            if (panel == null) {
                return;
            }
            panel.previousPage();
        }
    }

    public class CategoryBar extends VerticalList {

        public CategoryTab selectedTab;

        /**
         * Tab order 0 to 5 must match the bucket indexes in ExchangeData, because each tab's
         * categoryIndex selects its bucket and refreshCategories addresses tabs by child position.
         */
        public CategoryBar(int width, int height) {
            super(0, 0, width, height, 20);
            String[] labels = {
                    "武器", "防具", "消耗品", "材料", "特殊", "全部"
            };
            Font font = Font.getFont(1, 22);
            super.addChild(new CategoryTab(font, labels[0], 0));
            super.addChild(new CategoryTab(font, labels[1], 1));
            super.addChild(new CategoryTab(font, labels[2], 2));
            super.addChild(new CategoryTab(font, labels[3], 3));
            super.addChild(new CategoryTab(font, labels[4], 4));
            super.addChild(new CategoryTab(font, labels[5], 5));
        }

        @Override
        public void pointerDragged(int x, int y) {
            content.pointerDragged(x, y);
            // Once the drag passes the threshold the pressed tab loses its pressed state, so the
            // gesture counts as a scroll rather than a tap.
            boolean beyond = content.isBeyondDragThreshold(y);
            // Once the drag passes the threshold, the pressed flag is cleared on every tab, so the
            // release that follows cannot select one.
            if (beyond) {
                for (int i = 0; i < content.children3.size(); i++) {
                    ((CategoryTab) content.children3.elementAt(i)).pressed = false;
                }
            }
        }

        @Override
        public void pointerPressed(int x, int y) {
            content.pointerPressed(x, y);
            VerticalScrollPanel scroll = content;
            // A tab is marked pressed only when the panel is in its dragging state after the
            // press. pointerReleased selects a tab only if it is still marked pressed.
            if (!scroll.dragging) {
                return;
            }
            SelectableItem item = (CategoryTab) scroll.findChildAt(x, y);
            if (item != null) {
                item.pressed = true;
            }
        }

        @Override
        public void pointerReleased(int x, int y) {
            content.pointerReleased(x, y);
            movementFlag = true;
            // A release counts as a tap only within the drag threshold and over a tab that kept
            // its pressed flag.
            if (!content.isBeyondDragThreshold(y)) {
                CategoryTab item = (CategoryTab) content.findChildAt(x, y);
                if (item != null && item.pressed) {
                    CategoryTab tab = selectedTab;
                    // Tapping the already selected tab changes nothing and does not rebuild the
                    // list. Otherwise the old tab is deselected before the new one is selected and
                    // loaded.
                    if (tab != item) {
                        if (tab != null) {
                            tab.pressed = false;
                            tab.setSelected2(false);
                        }
                        item.setSelected2(true);
                        selectedTab = item;
                        item.action();
                    }
                }
            }

            // Every tab's pressed flag is reset after each release, whether or not a selection
            // happened, so no press state carries into the next gesture.
            java.util.Vector children = content.children3;
            int count = children.size();
            for (int i = 0; i < count; i++) {
                CategoryTab item = (CategoryTab) children.elementAt(i);
                item.pressed = false;
            }
        }
    }

    public class CategoryTab extends CountLabel {

        public int categoryIndex;

        public CategoryTab(Font font, String text, int categoryIndex) {
            super(font, text);
            this.categoryIndex = categoryIndex;
        }

        /**
         * Builds a new ItemCell for every ShopEntry in this tab's bucket and hands the vector to
         * the list, after emptying the old items. Index 5 therefore shows every entry, and each
         * call allocates fresh cells.
         */
        public void action() {
            itemList.items.removeAllElements();
            java.util.Vector propList = exchangeData.buckets[categoryIndex];
            java.util.Vector items = new java.util.Vector();
            for (int i = 0; i < propList.size(); i++) {
                ShopEntry entry = (ShopEntry) propList.elementAt(i);
                items.addElement(new ItemCell(entry));
            }
            itemList.setItems(items);
        }
    }

    public class ItemList extends PagedListScreen {

        public ItemList() {
            super(0, 0, 680, 328, 20);
        }

        @Override
        public void onConnect(PropShellConnect cell) {
            if (cell.getProp() != null) {
                ActionButton[] buttons = new ActionButton[1];
                buttons[0] = new BuyButton(cell.getProp());
                ScreenManager.pushScreen(new ItemInfoScreen(
                        new ItemInfoLookup(cell.getProp().levelValue),
                        buttons));
            }
        }

        @Override
        public int pageSize() {
            // Fixed at 14 cells per page, independent of how many entries the bucket holds.
            return 14;
        }
    }

    public class CurrencyBar extends Widget {

        public TransformedImageItem currencyOneIcon;
        public SymbolDisplay currencyOneValue;
        public TransformedImageItem currencyTwoIcon;
        public SymbolDisplay currencyTwoValue;
        public TransformedImageItem currencyThreeIcon;
        public SymbolDisplay currencyThreeValue;

        /**
         * Each currency icon is scaled to 24x24 and each value starts as "0" until
         * CurrencyCounter.onLoaded sets the totals. The bar's height is taken from the first icon.
         */
        public CurrencyBar() {
            GameImage oneIcon = GameImage.scaled(ImageCache.acquireImage("464.png", 2), 24, 24);
            currencyOneIcon = new TransformedImageItem(oneIcon, 0, 0, 20);
            currencyOneValue = new SymbolDisplay("0", 0, 0, 20);

            GameImage twoIcon = GameImage.scaled(ImageCache.acquireImage("463.png", 2), 24, 24);
            currencyTwoIcon = new TransformedImageItem(twoIcon, 0, 0, 20);
            currencyTwoValue = new SymbolDisplay("0", 0, 0, 20);

            GameImage threeIcon = GameImage.scaled(ImageCache.acquireImage("510.png", 2), 24, 24);
            currencyThreeIcon = new TransformedImageItem(threeIcon, 0, 0, 20);
            currencyThreeValue = new SymbolDisplay("0", 0, 0, 20);

            setBounds(posX, posY, 256, currencyOneIcon.height3, anchor);
        }

        @Override
        public void paint(BitmapGraphics graphics) {
            // The three icon and value pairs start at 0, 128 and 256 pixels from the bar's left
            // edge. Each value sits 8 pixels right of its icon, and all share the bar's vertical
            // middle.
            currencyOneIcon.position(getLeft(), getMiddleY(), 6);
            currencyOneIcon.paint(graphics);
            currencyOneValue.position(currencyOneIcon.getRight() + 8, getMiddleY(), 6);
            currencyOneValue.paint(graphics);

            currencyTwoIcon.position(getLeft() + 128, getMiddleY(), 6);
            currencyTwoIcon.paint(graphics);
            currencyTwoValue.position(currencyTwoIcon.getRight() + 8, getMiddleY(), 6);
            currencyTwoValue.paint(graphics);

            currencyThreeIcon.position(getLeft() + 256, getMiddleY(), 6);
            currencyThreeIcon.paint(graphics);
            currencyThreeValue.position(currencyThreeIcon.getRight() + 8, getMiddleY(), 6);
            currencyThreeValue.paint(graphics);
        }
    }

    /**
     * Wraps a PropCell for the unit and delegates selection, press and unit access to it. The
     * price icon and amount are drawn below the cell.
     */
    public class ItemCell extends Widget implements PropShellConnect {

        public PropCell detail;
        public TransformedImageItem priceLabel;
        public SymbolDisplay amountLabel;

        public ItemCell(ShopEntry entry) {
            detail = new PropCell();
            detail.bindProp(entry.prop);
            priceLabel = new TransformedImageItem(entry.icon);
            amountLabel = new SymbolDisplay(String.valueOf(entry.amount));
            PropCell cell = detail;
            // The height adds the price row and an 8-pixel gap to the cell's own height, so the
            // label row fits inside the widget's bounds.
            setBounds(this.posX, this.posY, cell.width3, cell.height3 + priceLabel.height3 + 8, this.anchor);
        }

        @Override
        public void choiceClear() {
            detail.choice = null;
        }

        @Override
        public void choiceInit() {
            detail.choiceInit();
        }

        @Override
        public Unit getProp() {
            return detail.prop;
        }

        @Override
        public boolean hasSelected() {
            return detail.hasSelected();
        }

        @Override
        public boolean ispush() {
            return detail.pressed;
        }

        @Override
        public void paint(BitmapGraphics graphics) {
            detail.position(getMiddleX(), getTop(), 17);
            detail.paint(graphics);
            // The price icon is placed half the label width left of the cell's centre and the
            // amount half the width right of it. With a 24-pixel icon and a 30-pixel amount,
            // labelWidth is 58 and the offsets are -29 and +29.
            int labelWidth = priceLabel.width3 + amountLabel.width3 + 4;
            priceLabel.position(detail.getMiddleX() - (labelWidth >> 1),
                    getBottom(), 36);
            priceLabel.paint(graphics);
            amountLabel.position(detail.getMiddleX() + (labelWidth >> 1),
                    priceLabel.getMiddleY(), 10);
            amountLabel.paint(graphics);
        }

        @Override
        public void push(boolean pressed) {
            detail.push(pressed);
        }

        @Override
        public void select(boolean selected) {
            // After choiceClear has set choice to null, select is a no-op until choiceInit runs
            // again.
            HitArea choice = detail.choice;
            if (choice != null) {
                choice.checked = selected;
            }
        }
    }

    /**
     * Starts with a placeholder unit that readData replaces with the parsed one. The icon and
     * amount come from the last two ints of each entry in the list reply.
     */
    public class ShopEntry {

        public GameImage icon;
        public int amount;
        public Unit prop = new Unit();

        /**
         * Loads and scales an icon only on the first use of an id. Later entries with the same id
         * get the cached GameImage.
         */
        public void setIcon(int id) {
            GameImage image;
            String cacheKey = String.valueOf(id);
            if (ExchangeShopScreen.this.imageCache.containsKey(cacheKey)) {
                image = (GameImage) ExchangeShopScreen.this.imageCache.get(cacheKey);
            } else {
                image = GameImage.scaled(ResourceHelper.loadZodiacIcon(id), 24, 24);
                ExchangeShopScreen.this.imageCache.put(String.valueOf(id), image);
            }
            this.icon = image;
        }
    }

    public class ExchangeData {

        /**
         * Indexes 0 to 4 are the category buckets and index 5 holds every parsed entry. All six
         * are created empty in the constructor, so readers never meet a null vector before the
         * reply arrives.
         */
        public Vector[] buckets = new Vector[6];
        public boolean loaded;
        /**
         * Set from the entry-count byte of the list reply and shown on the all-entries tab.
         */
        public int count;

        public ExchangeData() {
            for (int i = 0; i < buckets.length; i++) {
                buckets[i] = new Vector();
            }
            try {
                NetReply reply = new ExchangeReply();
                // The handler is registered before the request goes out, so the reply finds a
                // handler under its key when it comes back.
                GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                GameMain.engineBridge.sendByteValue((byte) -20, (byte) 0);
            } catch (Exception e) {
                e.printStackTrace();
                // If registering or sending throws, loaded is forced true so paint still sets
                // finished, and the buckets stay empty.
                loaded = true;
            }
        }

        public class ExchangeReply implements NetReply {

            public ExchangeReply() {
            }

            @Override
            public String getKey() {
                // The bridge's handler table is keyed by this string, and the constructor
                // registers the reply under it.
                return String.valueOf(236);
            }

            /**
             * The first byte selects the reply type: 0 is the shop list and 1 is an exchange
             * result. Other values are consumed and ignored. Any exception stops parsing, leaving
             * entries already filed in their buckets, with loaded unset and no refresh.
             */
            @Override
            public void readData(ByteArrayInputStream ba) {
                try {
                    DataInputStream dis = new PrefixedDataInput(ba);
                    byte response = dis.readByte();
                    switch (response) {
                        case 0:
                            // Read unsigned, so a count byte of 0xC8 gives 200 entries rather than
                            // -56.
                            int categoryCount = ExchangeData.this.count = dis.readByte() & 0xff;
                            for (int cat = 0; cat < categoryCount; cat++) {
                                ShopEntry entry = new ShopEntry();
                                Unit unit;
                                // These fields are read in this fixed order for every entry before
                                // the mode-specific block, and all stay in locals until the unit
                                // exists.
                                int count = dis.readInt();
                                String label = dis.readUTF();
                                String name = dis.readUTF();
                                byte mode = dis.readByte();
                                int cost = dis.readByte() & 0xff;
                                int type = dis.readInt();
                                short capacity = dis.readShort();
                                int spriteId = dis.readInt();
                                byte bonus = dis.readByte();
                                byte penalty = dis.readByte();
                                dis.readShort(); // unused field
                                int maxLevel = dis.readByte() & 0xff;
                                byte slot = dis.readByte();
                                String ownerName = dis.readUTF();
                                byte active = dis.readByte();
                                // The mode picks both the unit class and the category bucket. Mode
                                // 7 reads extra stats from the stream, so its block must be
                                // consumed before the common icon and amount ints that follow.
                                switch (mode) {
                                    case 1: // consumables
                                    case 2:
                                        unit = new Unit();
                                        entry.prop = unit;
                                        ExchangeData.this.buckets[2].addElement(entry);
                                        break;
                                    case 3: // materials
                                        unit = new Unit();
                                        entry.prop = unit;
                                        ExchangeData.this.buckets[3].addElement(entry);
                                        break;
                                    case 7: // weapons and armour, split by kind
                                        UnitData ud = new UnitData();
                                        unit = ud;
                                        // Only mode 7 carries this stat block. Reading it for any
                                        // other mode would shift every later field of the stream.
                                        ud.team = dis.readByte();
                                        ud.rank = dis.readByte();
                                        ud.hp = dis.readShort();
                                        ud.maxHp = dis.readShort();
                                        ud.attack = dis.readShort();
                                        ud.defense = dis.readShort();
                                        ud.speed = dis.readShort();
                                        ud.range = dis.readShort();
                                        ud.cost2 = dis.readShort();
                                        ud.cooldown = dis.readShort();
                                        ud.radius = dis.readShort();
                                        ud.width = dis.readShort();
                                        ud.height = dis.readShort();
                                        ud.offsetX = dis.readShort();
                                        ud.offsetY = dis.readShort();
                                        ud.spawnDelay = dis.readShort();
                                        ud.kind = dis.readByte();
                                        ud.damage = dis.readShort();
                                        ud.healing = dis.readShort();
                                        // The kind value, read last in the stat block, decides the
                                        // bucket. Kinds 1 to 9 go to bucket 0 and kinds 10 to 23
                                        // to bucket 1. For example, kind 12 lands in bucket 1, and
                                        // kind 30 lands in no category bucket.
                                        switch (ud.kind) {
                                            case 1:
                                            case 2:
                                            case 3:
                                            case 4:
                                            case 5:
                                            case 6:
                                            case 7:
                                            case 8:
                                            case 9:
                                                entry.prop = unit;
                                                ExchangeData.this.buckets[0].addElement(entry);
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
                                                entry.prop = unit;
                                                ExchangeData.this.buckets[1].addElement(entry);
                                                break;
                                            default:
                                                // other kinds are listed only under all
                                                break;
                                        }
                                        break;
                                    case 9:
                                        unit = new Unit();
                                        entry.prop = unit;
                                        ExchangeData.this.buckets[3].addElement(entry);
                                        break;
                                    case 33:
                                        unit = new Unit();
                                        entry.prop = unit;
                                        ExchangeData.this.buckets[2].addElement(entry);
                                        break;
                                    default:
                                        // any other mode goes to the special category
                                        unit = new Unit();
                                        entry.prop = unit;
                                        ExchangeData.this.buckets[4].addElement(entry);
                                        break;
                                }
                                // The common fields are copied onto whichever unit the branch
                                // created, so every mode gets the same base data.
                                unit.levelValue = count;
                                unit.name = label;
                                unit.name = name;
                                unit.mode = mode;
                                unit.cost = cost;
                                unit.unitId = type;
                                unit.xpValue = capacity;
                                unit.spriteOffset = spriteId;
                                unit.colorR = bonus;
                                unit.rank2 = penalty;
                                unit.maxLevel = maxLevel;
                                unit.slot = slot;
                                unit.description = ownerName;
                                unit.active = active;
                                // The icon id and amount are the last two ints of each entry, so
                                // reading them here keeps the stream aligned for the next entry.
                                entry.setIcon(dis.readInt());
                                entry.amount = dis.readInt();
                                entry.prop = unit;
                                // Every entry, including kinds left out of both weapon buckets, is
                                // also added here. The same ShopEntry object is therefore shared
                                // by a category bucket and the all-entries bucket. Entries are
                                // appended to the existing vectors.
                                ExchangeData.this.buckets[5].addElement(entry);
                            }
                            // loaded is set before the refresh, so the next paint marks the screen
                            // finished even if the refresh throws.
                            ExchangeData.this.loaded = true;
                            refreshCategories(ExchangeShopScreen.this, ExchangeData.this);
                            break;
                        // Shows a tip for each error code. Only success plays a sound and starts a
                        // new CurrencyCounter, so the three totals are requested again after a
                        // purchase.
                        case 1: { // exchange result
                            byte errorCode = dis.readByte();
                            switch (errorCode) {
                                case 1:
                                    TipManager.getInstance().showTip(null, "该物品不存在，请刷新列表");
                                    break;
                                case 2:
                                    TipManager.getInstance().showTip(null, "资源不足无法兑换该物品");
                                    break;
                                case 3:
                                    TipManager.getInstance().showTip(null, "您的背包满了");
                                    break;
                                case 0:
                                    SoundEffects.play((byte) 6, 1);
                                    TipManager.getInstance().showTip(null, "兑换成功！");
                                    new CurrencyCounter();
                                    break;
                                default:
                                    TipManager.getInstance().showTip(null, "未知错误");
                                    break;
                            }
                            break;
                        }
                        default:
                            // unknown response code, do nothing
                            break;
                    }
                    dis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after every reply, parsed or failed, and closes the loading indicator that
                // BuyButton opened.
                UiHelper.closeLoading();
            }
        }
    }

    /**
     * Registers itself under its inherited key and sends command 41 in the constructor. A failed
     * send is only printed, so the totals keep their previous text.
     */
    public class CurrencyCounter extends ItemListReply {

        public CurrencyCounter() {
            GameMain.engineBridge.handlers.put(getKey(), this);
            try {
                GameMain.engineBridge.sendCommand((byte) 41);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Sums xpValue over the units in the inherited buckets[4] vector that have mode 25,
         * grouped by cost 106, 105 or 146. For example, two mode-25 units with cost 106 and
         * xpValue 10 and 5 make the first display read 15. Units with other modes or costs are
         * skipped.
         */
        @Override
        public void onLoaded() {
            java.util.Vector units = buckets[4];
            int gold = 0;
            int silver = 0;
            int bronze = 0;
            for (int i = 0; i < units.size(); i++) {
                Unit unit = (Unit) units.elementAt(i);
                if (unit.mode == 25) {
                    if (unit.cost == 106) {
                        gold += unit.xpValue;
                    } else if (unit.cost == 105) {
                        silver += unit.xpValue;
                    } else if (unit.cost == 146) {
                        bronze += unit.xpValue;
                    }
                }
            }
            CurrencyBar bar = currencyBar;
            bar.currencyOneValue.setText(String.valueOf(gold));
            bar.currencyTwoValue.setText(String.valueOf(silver));
            bar.currencyThreeValue.setText(String.valueOf(bronze));
        }
    }

}
