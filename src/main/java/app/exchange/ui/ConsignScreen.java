/*
 * Shows the player's own consignments and the goods they can consign, and runs the server exchange
 * that lists items, puts them up and takes them down. When feature 8 is unlocked, the constructor
 * builds a goods panel with four category tabs and a grid of current consignments. PriceSync then
 * sends command 41 and ExchangeState sends packet 46; their replies fill the goods categories and
 * the consignment grid. Picking a good requests its details, and the reply opens CargoUpPanel;
 * tapping a listed item opens CargoDownPanel. The owner reads finished through finish(); it turns
 * true once both lists have loaded, or at once when the feature is locked.
 */
package app.exchange.ui;

import HD.connect.PropShellConnect;
import HD.screen.connect.Screen;
import HD.screen.connect.ScreenEventConnect;

import app.feature.FeatureUnlock;
import app.feature.TitleBanner;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.prop.ui.SelectableItemPanel;
import app.reward.InsufficientFundsScreen;
import app.resources.ResourceHelper;
import app.ui.paged.PropSlot;
import app.ui.paged.PropView;
import ui.button.ActionButton;
import exchange.data.ExchangeDataParser;
import exchange.data.ExchangeDataTable;
import exchange.data.ExchangeItemInfo;
import exchange.ui.PropItem;
import game.data.PropTable;
import game.effect2.TipManager;
import game.net.reply.ItemListReply;
import game.sound.SoundEffects;
import game.ui.UiHelper;
import game.unit.Unit;
import netPack.NetReply;
import game.GameCanvas;
import game.ScreenManager;
import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class ConsignScreen extends Widget implements Screen
{
    /**
     * Owner callbacks; reset() calls reload() on it so the owner's loading gate goes up again
     * while the lists reload.
     */
    public ScreenEventConnect eventConnect;
    public GameImage title;
    public ExchangeDataTable dataTable;
    public GoodsPanel goodsPanel;
    public ConsignList consignList;
    public PriceSync priceSync;
    public ExchangeState exchangeState;
    /**
     * Set only when the feature is locked. Every paint and pointer method checks it to take the
     * banner path, because in that case the panels and network state are never created.
     */
    public TitleBanner message;
    public boolean finished;
    
    /**
     * The panels and dataTable are built before PriceSync and ExchangeState because those
     * constructors send requests whose replies write into goodsPanel, consignList and dataTable.
     */
    public ConsignScreen(final ScreenEventConnect eventConnect, final int left, final int top, final int width, final int height, final int middle) {
        posX = left;
        posY = top;
        width3 = width;
        height3 = height;
        anchor = middle;
        this.eventConnect = eventConnect;
        title = loadImage("screen_title_consign_larger.png", 5);
        if (FeatureUnlock.isUnlocked(8)) {
            dataTable = new ExchangeDataTable();
            goodsPanel = new GoodsPanel(273 + 63, 350 - 14);
            consignList = new ConsignList(400 + 176, 340 + 0);
            priceSync = new PriceSync();
            exchangeState = new ExchangeState();
        }
        else {
            message = new TitleBanner("\u8be5\u529f\u80fd\u5c1a\u672a\u5f00\u542f\uff01", FeatureUnlock.levelRequirement(8));
            finished = true;
        }
    }
    
    /**
     * Discards loaded data and starts over. It clears finished so the owner blocks input until new
     * replies arrive, empties the four categories and the grid, and builds a new PriceSync and
     * ExchangeState, whose constructors resend both requests. Only the unlocked path can reach
     * this, since the panels are null when the feature is locked.
     */
    public void reset() {
        finished = false;
        eventConnect.reload();
        // The arrays are replaced, not cleared. The old slots stay in orderButton until the next
        // price reply calls selectTab and rebuilds it.
        goodsPanel.categories = new Vector[4];
        for (int i = 0; i < goodsPanel.categories.length; ++i) {
            goodsPanel.categories[i] = new Vector<Unit>();
        }
        consignList.cellGrid.children2.removeAllElements();
        priceSync = new PriceSync();
        // The new ExchangeReply is registered under the same key 46, so later packet 46 replies go
        // to this state and its empty pendingItems.
        exchangeState = new ExchangeState();
    }
    
    @Override
    public boolean finish() {
        return finished;
    }
    
    @Override
    public void paint(final BitmapGraphics g) {
        g.drawImageAnchored(title, getLeft() + 128, getTop() + 54, 3);
        if (message == null) {
            // The panels are repositioned, 16 pixels in from the right and left edges, on every
            // paint, so layout follows any change to the screen's bounds.
            goodsPanel.position(getRight() - 16, getTop() + 108, 24);
            goodsPanel.paint(g);
            consignList.position(getLeft() + 16, getTop() + 106, 20);
            consignList.paint(g);
            // Loading ends once both the consignment list and the goods prices have arrived
            if (!finished && exchangeState != null && exchangeState.loaded && priceSync != null && priceSync.listener.loaded) {
                finished = true;
            }
        }
        else {
            message.position(getMiddleX(), getMiddleY(), 3);
            message.paint(g);
        }
    }
    
    @Override
    public void pointerDragged(final int x, final int y) {
        if (message != null) {
            return;
        }
        // Drags go to the goods grid, not to the whole goods panel, so the tabs never see drags.
        goodsPanel.orderButton.pointerDragged(x, y);
        consignList.pointerDragged(x, y);
    }
    
    @Override
    public void pointerPressed(final int x, final int y) {
        if (message != null) {
            return;
        }
        // A press goes to at most one panel, and the goods panel is checked first. Releases go to
        // both panels so each can clear its own pressed state.
        if (goodsPanel.contains(x, y)) {
            goodsPanel.pointerPressed(x, y);
        }
        else if (consignList.contains(x, y)) {
            consignList.pointerPressed(x, y);
        }
    }
    
    @Override
    public void pointerReleased(final int x, final int y) {
        if (message != null) {
            return;
        }
        goodsPanel.pointerReleased(x, y);
        consignList.pointerReleased(x, y);
    }
    
    /**
     * Holds the consignment list and the item being put up for one load cycle; reset() replaces
     * the whole object.
     */
    public class ExchangeState
    {
        /**
         * Set by OrderButton.onItemSelected before the sub-opcode 2 request. The case 2 reply
         * fills in its remaining fields.
         */
        public ExchangeItemInfo selectedItem;
        /**
         * Set after the case 3 reply has filled the grid; paint needs it, together with the price
         * listener's flag, before setting finished.
         */
        public boolean loaded;
        public Vector<ExchangeItemInfo> pendingItems;
        
        public ExchangeState() {
            this.pendingItems = new Vector<ExchangeItemInfo>();
            final NetReply exchangeReply = new ExchangeReply();
            // The handler is registered before the request goes out, so it is in place when the
            // packet 46 reply is dispatched.
            GameMain.engineBridge.handlers.put(exchangeReply.getKey(), exchangeReply);
            try {
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final DataOutputStream dataOutputStream = new PrefixedDataOutput(byteArrayOutputStream);
                // Sub-opcode 3 requests the player's own consignments; the reply is handled by
                // case 3 of readData.
                dataOutputStream.writeByte(3);
                try {
                    GameMain.engineBridge.sendPacket((byte)46, byteArrayOutputStream.toByteArray());
                    byteArrayOutputStream.close();
                    dataOutputStream.close();
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
        
        public class ExchangeReply implements NetReply
        {
            @Override
            public String getKey() {
                return String.valueOf(46);
            }
            
            @Override
            public void readData(final ByteArrayInputStream byteArrayInputStream) {
                try {
                    final DataInputStream dataInputStream = new PrefixedDataInput(byteArrayInputStream);
                    switch (dataInputStream.readByte()) {
                        // List of own consignments
                        case 3: {
                            // Each record holds, in order: int amount, byte mode, int cost, short
                            // type, int capacity, byte rarity, int unitX, long expireTime, one
                            // ignored byte and byte currencyType.
                            final int count = dataInputStream.readInt();
                            for (int i = 0; i < count; ++i) {
                                final int amount = dataInputStream.readInt();
                                final byte mode = dataInputStream.readByte();
                                final int cost = dataInputStream.readInt();
                                final short type = dataInputStream.readShort();
                                final int capacity = dataInputStream.readInt();
                                final byte rarity = dataInputStream.readByte();
                                final int unitX = dataInputStream.readInt();
                                final long expireTime = dataInputStream.readLong();
                                // This byte is read only to keep the later fields aligned; its
                                // value is never used.
                                dataInputStream.readByte();
                                final byte currencyType = dataInputStream.readByte();
                                final ExchangeItemInfo exchangeItemInfo = new ExchangeItemInfo();
                                exchangeItemInfo.amount = amount;
                                exchangeItemInfo.expireTime = expireTime;
                                exchangeItemInfo.currencyType = currencyType;
                                // The unit is looked up in PropTable by the record's mode and
                                // cost. The record's type, capacity, mapped rarity and unitX then
                                // overwrite its fields.
                                final Unit propInfo = PropTable.getInstance().getPropInfo(mode, cost);
                                propInfo.unitId = type;
                                propInfo.xpValue = capacity;
                                // Rarity codes are mapped to category indices, e.g. 4 becomes 2.
                                propInfo.colorG = ExchangeController.toCategoryIndex(rarity);
                                propInfo.posX = unitX;
                                exchangeItemInfo.image = propInfo;
                                pendingItems.add(exchangeItemInfo);
                            }
                            final ConsignList consignList = ConsignScreen.this.consignList;
                            // Adds a PropItem for every entry in pendingItems, including any added
                            // by an earlier case 3 reply to this same state.
                            for (int i = 0; i < pendingItems.size(); ++i) {
                                final ExchangeItemInfo exchangeItemInfo = pendingItems.elementAt(i);
                                final PropItem propItem = new PropItem(exchangeItemInfo);
                                consignList.cellGrid.addChild(propItem);
                            }
                            loaded = true;
                            break;
                        }
                        // Consignment details of the selected item
                        case 2: {
                            // A non-zero result means the item cannot be sold there. A tip is
                            // shown and no more fields are read.
                            final byte result = dataInputStream.readByte();
                            if (result != 0) {
                                TipManager.getInstance().showTip(null, "\u8be5\u7269\u54c1\u4e0d\u53ef\u5728\u4ea4\u6613\u6240\u4e2d\u552e\u5356");
                                break;
                            }
                            // selectedItem must already be set by OrderButton.onItemSelected. If
                            // it is null, the NullPointerException is caught below, and the
                            // loading indicator is still closed.
                            selectedItem.currencyType = dataInputStream.readByte();
                            selectedItem.quantity = dataInputStream.readInt();
                            selectedItem.image.colorG = ExchangeController.toCategoryIndex(dataInputStream.readByte());
                            // The values are length-prefixed: an int count, then that many ints. A
                            // count of 3 reads three ints; a count of 0 gives an empty array.
                            final int valueCount = dataInputStream.readInt();
                            final int[] values = new int[valueCount];
                            for (int j = 0; j < valueCount; ++j) {
                                values[j] = dataInputStream.readInt();
                            }
                            selectedItem.values = values;
                            ScreenManager.pushScreen(new CargoUpPanel(selectedItem));
                            break;
                        }
                        // Result of taking a consignment down
                        case 4: {
                            // Zero means success. reset() then reloads both lists, so the removed
                            // item drops out of the grid.
                            if (dataInputStream.readByte() != 0) {
                                TipManager.getInstance().showTip(null, "\u64cd\u4f5c\u5931\u8d25");
                                break;
                            }
                            reset();
                            TipManager.getInstance().showTip(null, "\u5546\u54c1\u4e0b\u67b6\u6210\u529f");
                            break;
                        }
                        // Result of putting a consignment up
                        case 1: {
                            // Result codes: 0 is success and resets this screen and
                            // ResourceHelper's state; 1 and 6 show different tips; 4 and 5 open
                            // InsufficientFundsScreen with argument 0 or 1. Any other code shows
                            // nothing.
                            switch (dataInputStream.readByte()) {
                                case 0: {
                                    reset();
                                    ResourceHelper.resetState();
                                    TipManager.getInstance().showTip(null, "\u5546\u54c1\u9884\u7ea6\u4e0a\u67b6\u6210\u529f");
                                    break;
                                }
                                case 1: {
                                    TipManager.getInstance().showTip(null, "\u5546\u54c1\u4e0a\u67b6\u5931\u8d25");
                                    break;
                                }
                                case 6: {
                                    TipManager.getInstance().showTip(null, "\u5546\u54c1\u4fe1\u606f\u9519\u8bef");
                                    break;
                                }
                                case 4: {
                                    ScreenManager.pushScreen(new InsufficientFundsScreen(0));
                                    break;
                                }
                                case 5: {
                                    ScreenManager.pushScreen(new InsufficientFundsScreen(1));
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    dataInputStream.close();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Placed after the catch so the loading indicator closes even when parsing fails.
                UiHelper.closeLoading();
            }
        }
    }
    
    /**
     * Requests the goods that can be consigned with command 41; the listener it registers sorts
     * the reply into the four goods categories.
     */
    public class PriceSync
    {
        public PriceListener listener;
        
        public PriceSync() {
            listener = new PriceListener();
            GameMain.engineBridge.registerReply(listener);
            try {
                GameMain.engineBridge.sendCommand((byte)41);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
        public class PriceListener extends ItemListReply
        {
            @Override
            public void onLoaded() {
                // Only bucket 5 of the item list reply is read.
                final Vector<Unit> units = buckets[5];
                for (int i = 0; i < units.size(); ++i) {
                    final Unit unit = units.elementAt(i);
                    final ExchangeDataTable dataTable = ConsignScreen.this.dataTable;
                    byte mode = unit.mode;
                    int cost = unit.cost;
                    // Units are matched to the exchange table by a "mode|cost" key, so mode 2 and
                    // cost 15 give "2|15". A unit is added only if it has an entry, is not active,
                    // and has a cargoType from 0 to 3; the rest are dropped.
                    String key = mode + "|" + cost;
                    if (dataTable.entries.containsKey(key)) {
                        if (!unit.isActive()) {
                            final ExchangeDataTable dataTable2 = ConsignScreen.this.dataTable;
                            byte mode2 = unit.mode;
                            int cost2 = unit.cost;
                            String s1 = mode2 + "|" + cost2;
                            final ExchangeDataParser exchangeDataParser = dataTable2.entries.get(s1);
                            if (exchangeDataParser != null) {
                                // The unit's fields are overwritten from the table: unitId takes
                                // specialParam and colorG takes the currency type.
                                unit.unitId = exchangeDataParser.specialParam;
                                unit.colorG = (byte)exchangeDataParser.currencyType;
                                final GoodsPanel goodsPanel = ConsignScreen.this.goodsPanel;
                                final int cargoType = exchangeDataParser.cargoType;
                                // Guards the category index; a cargoType of 4 or -1 is skipped.
                                if (cargoType >= 0 && cargoType <= goodsPanel.categories.length - 1) {
                                    goodsPanel.categories[cargoType].add(unit);
                                }
                            }
                        }
                    }
                }
                // Reselecting the current tab rebuilds the goods grid from the newly filled
                // categories. It is also the first call that applies each tab's on and off images.
                goodsPanel.selectTab(goodsPanel.selectedTab);
            }
        }
    }
    
    public class ConsignList extends Widget
    {
        /**
         * The cell that is pressed and not yet released or dragged away. A release opens a panel
         * only when it lands on this same cell.
         */
        public PropItem selectedCell;
        public ConsignCloseButton cellGrid;
        
        public ConsignList(final int width, final int height) {
            super();
            // posX, posY, anchor, width3 and height3 here are this list's own inherited Widget
            // fields, not the screen's, because inherited members hide those of the enclosing
            // class.
            setBounds(posX, posY, width, height, anchor);
            cellGrid = new ConsignCloseButton(width3, height3);
        }
        
        @Override
        public void paint(final BitmapGraphics g) {
            cellGrid.position(getMiddleX(), getTop(), 17);
            cellGrid.paint(g);
            if (cellGrid.isEmpty()) {
                g.setFont(UiHelper.font18Plain);
                g.setColor(10066329);
                // The text is raised by half the font height so that it sits centred on the grid's
                // middle.
                g.drawString("\u60a8\u8fd8\u6ca1\u6709\u59d4\u6258\u7684\u8d27\u7269", cellGrid.getMiddleX(), cellGrid.getMiddleY() - (UiHelper.font18Plain.height >> 1), 17);
                // Restores the default font for whatever is drawn next.
                g.setFont(GameCanvas.font);
            }
        }
        
        @Override
        public void pointerDragged(final int x, final int y) {
            cellGrid.pointerDragged(x, y);
            // Once a drag passes the grid's threshold the press is cancelled, so scrolling does
            // not open an item on release.
            if (cellGrid.isBeyondDragThreshold(y) && selectedCell != null) {
                selectedCell.pressed = false;
                selectedCell = null;
            }
        }
        
        @Override
        public void pointerPressed(final int x, final int y) {
            if (cellGrid.contains(x, y)) {
                cellGrid.pointerPressed(x, y);
                // findChildAt serves as the hit test and returns the cell under the point.
                // The cast holds because only PropItem cells are ever added to this grid.
                final PropItem propItem = (PropItem)cellGrid.findChildAt(x, y);
                if (propItem != null) {
                    selectedCell = propItem;
                    selectedCell.pressed = true;
                }
            }
        }
        
        @Override
        public void pointerReleased(final int x, final int y) {
            cellGrid.pointerReleased(x, y);
            final PropItem propItem = (PropItem)cellGrid.findChildAt(x, y);
            if (propItem != null && propItem == selectedCell) {
                propItem.pressed = false;
                // A cell with no cargo opens nothing.
                if (propItem.cargo != null) {
                    ScreenManager.pushScreen(new CargoDownPanel(propItem.cargo));
                }
            }
            // The selection is cleared after every release, whether or not a panel opened.
            if (selectedCell != null) {
                selectedCell.pressed = false;
                selectedCell = null;
            }
        }
        
        /**
         * Its onItemSelected is empty because ConsignList's own press and release handlers open
         * the cells.
         */
        public class ConsignCloseButton extends SelectableItemPanel
        {
            public ConsignCloseButton(final int width, final int height) {
                super(width, height);
            }
            
            @Override
            public void onItemSelected(final PropShellConnect item) {
            }
        }
    }
    
    public class GoodsPanel extends Widget
    {
        public ShapeWidget background;
        /**
         * Four unit lists indexed by cargoType, matching the tabs by index; PriceListener fills
         * them and reset() replaces them.
         */
        public Vector<Unit>[] categories;
        public CategoryTab[] tabs;
        public CategoryTab selectedTab;
        public OrderButton orderButton;
        
        public GoodsPanel(final int width, final int height) {
            super();
            setBounds(posX, posY, width, height, anchor);
            categories = new Vector[4];
            for (int i = 0; i < categories.length; ++i) {
                categories[i] = new Vector<Unit>();
            }
            background = new ShapeWidget(width3, height3, 1281509172);
            (tabs = new CategoryTab[4])[0] = new CategoryTab(loadImage("ui_word_exchange_cargo_material_on.png", 5), loadImage("ui_word_exchange_cargo_material_off.png", 5));
            tabs[1] = new CategoryTab(loadImage("ui_word_exchange_cargo_consumables_on.png", 5), loadImage("ui_word_exchange_cargo_consumables_off.png", 5));
            tabs[2] = new CategoryTab(loadImage("ui_word_exchange_cargo_formula_on.png", 5), loadImage("ui_word_exchange_cargo_formula_off.png", 5));
            tabs[3] = new CategoryTab(loadImage("ui_word_exchange_cargo_special_on.png", 5), loadImage("ui_word_exchange_cargo_special_off.png", 5));
            // tabs[0] is the default, but no tab's select() runs until selectTab is first called.
            selectedTab = tabs[0];
            orderButton = new OrderButton(width3 - 16, height3 - 44);
        }
        
        /**
         * Marks only the given tab as selected and rebuilds the grid through its action().
         * selectedTab is set before action() runs because action() looks it up to choose the
         * category. A tab not in tabs deselects every tab and rebuilds nothing.
         */
        public final void selectTab(final CategoryTab categoryTab) {
            for (int i = 0; i < tabs.length; ++i) {
                if (tabs[i] == categoryTab) {
                    selectedTab = categoryTab;
                    categoryTab.select(true);
                    categoryTab.action();
                }
                else {
                    tabs[i].select(false);
                }
            }
        }
        
        @Override
        public void paint(final BitmapGraphics g) {
            background.position(getLeft(), getTop(), 20);
            background.paint(g);
            for (int i = 0; i < tabs.length; ++i) {
                // Tabs are spaced 84 pixels apart, starting 42 in, so tab 2 sits at left + 210.
                tabs[i].position(getLeft() + 42 + i * 84, getTop(), 17);
                tabs[i].paint(g);
            }
            orderButton.position(getMiddleX() + 5, getBottom() - 4, 33);
            orderButton.paint(g);
        }
        
        @Override
        public void pointerDragged(final int x, final int y) {
            orderButton.pointerDragged(x, y);
        }
        
        @Override
        public void pointerPressed(final int x, final int y) {
            // A press on the grid goes to it; otherwise the first tab under the point is marked
            // pressed.
            if (!orderButton.contains(x, y)) {
                for (int i = 0; i < tabs.length; ++i) {
                    if (tabs[i].contains(x, y)) {
                        tabs[i].pressed = true;
                        break;
                    }
                }
            }
            else {
                orderButton.pointerPressed(x, y);
            }
        }
        
        @Override
        public void pointerReleased(final int x, final int y) {
            orderButton.pointerReleased(x, y);
            for (int i = 0; i < tabs.length; ++i) {
                // A tab switches only if it was pressed, the release lands on it, and it is not
                // already selected. Every tab's pressed flag is then cleared.
                if (tabs[i].pressed && tabs[i].contains(x, y) && !tabs[i].tabSelected) {
                    selectTab(tabs[i]);
                }
                tabs[i].pressed = false;
            }
        }
        
        /**
         * Grid of consignable goods for the current tab; choosing one starts the put-up request.
         */
        public class OrderButton extends SelectableItemPanel
        {
            public OrderButton(final int width, final int height) {
                super(width, height);
                columnGap = 14;
                rowGap = 10;
            }
            
            @Override
            public void onItemSelected(final PropShellConnect item) {
                SoundEffects.play(SoundEffects.SFX_OPEN, 1);
                if (item.getProp() != null) {
                    final ExchangeState exchangeState = ConsignScreen.this.exchangeState;
                    final Unit prop = item.getProp();
                    (exchangeState.selectedItem = new ExchangeItemInfo()).image = prop;
                    // ExchangeReply.readData closes this indicator once the reply arrives.
                    UiHelper.showLoading();
                    try {
                        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        final DataOutputStream dataOutputStream = new PrefixedDataOutput(byteArrayOutputStream);
                        // Sub-opcode 2 carries the item's levelValue as an int and is answered by
                        // case 2 of readData.
                        dataOutputStream.writeByte(2);
                        dataOutputStream.writeInt(prop.levelValue);
                        try {
                            GameMain.engineBridge.sendPacket((byte)46, byteArrayOutputStream.toByteArray());
                            byteArrayOutputStream.close();
                            dataOutputStream.close();
                        }
                        catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                    catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                }
            }
        }
        
        public class CategoryTab extends ActionButton
        {
            public GameImage selectedImage;
            public GameImage unselectedImage;
            public GameImage currentImage;
            public TransformedImageItem onButton;
            public TransformedImageItem offButton;
            public TransformedImageItem currentButton;
            public boolean tabSelected;
            
            public CategoryTab(final GameImage selectedImage, final GameImage unselectedImage) {
                super();
                this.selectedImage = selectedImage;
                this.unselectedImage = unselectedImage;
                // The label starts in its selected image and the button in its on image until
                // select() is called.
                currentImage = selectedImage;
                onButton = new TransformedImageItem(loadImage("ui_button_on.png", 5));
                offButton = new TransformedImageItem(loadImage("ui_button_off.png", 5));
                currentButton = onButton;
                // The tab takes its size from the on-button image.
                setBounds(posX, posY, currentButton.width3, currentButton.height3, anchor);
            }
            
            public void select(final boolean tabSelected) {
                this.tabSelected = tabSelected;
                currentButton = (tabSelected ? onButton : offButton);
                currentImage = (this.tabSelected ? selectedImage : unselectedImage);
            }
            
            /**
             * Rebuilds the goods grid with one PropSlot per unit in the selected category. The
             * index search falls back to 0 when selectedTab is null or not in tabs.
             */
            @Override
            public void action() {
                int selectedCategory = 0;
                search: {
                    if (selectedTab != null) {
                        for (int i = 0; i < tabs.length; ++i) {
                            if (tabs[i] == selectedTab) {
                                selectedCategory = i;
                                break search;
                            }
                        }
                    }
                    selectedCategory = 0;
                }
                orderButton.children2.removeAllElements();
                final Vector<Unit> units = categories[selectedCategory];
                for (int j = 0; j < units.size(); ++j) {
                    final Unit unit = units.elementAt(j);
                    final PropSlot propSlot = new PropSlot();
                    propSlot.propView = new PropView(unit);
                    orderButton.addChild(propSlot);
                }
            }
            
            @Override
            public void paint(final BitmapGraphics g) {
                currentButton.position(getMiddleX(), getMiddleY(), 3);
                currentButton.paint(g);
                // The label image is drawn centred over the button image.
                g.drawImageAnchored(currentImage, currentButton.getMiddleX(), currentButton.getMiddleY(), 3);
            }
        }
    }
}
