/*
 * Shows a bank's stored items in six category tabs over a paged list, and drives the network
 * exchanges that load, tidy and withdraw them. Creating a StockData registers a reply handler and
 * sends a request carrying owner.index; the parsed reply fills the category vectors, and
 * applyStock sorts each one by databaseId, updates the tab counts and runs the selected tab's
 * action, which rebuilds the list cells. The selection field holds the shared mode: when it is
 * null, tapping an item opens a ShopDialog, and when it is set, taps toggle items for a batch
 * withdrawal that WithdrawReply counts down. Closing that dialog, confirming an expansion, and the
 * tidy and withdraw replies all end in resetScreen, which clears finished and builds a new
 * StockData so the stock is fetched again.
 */
package app.bank.storage;

import HD.connect.EventConnect;
import HD.connect.MultipleChoiceConnect;
import HD.connect.PropShellConnect;
import HD.screen.connect.Screen;

import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.net.SocketClient;
import app.prop.ui.ButtonTray;
import app.prop.ui.CountLabel;
import app.prop.ui.ShopDialog;
import app.reward.ShopPanel;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import battle2.BattleScene;
import game.battle2.SceneController;
import game.data.PropTable;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.ChoiceSelector;
import game.ui.UiHelper;
import game.unit.Unit;
import game.unit.UnitData;
import netPack.NetReply;
import game.ScreenManager;
import ui.button.state.SwitchButton;
import ui.frame.VerticalList;
import ui.frame.Widget;
import ui.pager.SelectableItem;
import ui.prop.PropCell;
import app.ui.paged.PagedListScreen;
import app.ui.paged.PagedView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public class WarehouseScreen extends Widget implements Screen
{
    /**
     * Supplies index, the value written first in every request this screen sends, and reload(),
     * which resetScreen calls.
     */
    public BankScreen owner;
    public GameImage titleImage;
    public CategoryBar tabs;
    public ItemListView itemList;
    public ScrollBarWidget scrollBar;
    public ButtonTray menu;
    /**
     * Non-null only while multi-select mode is on: MultiSelectButton.action creates it and
     * endSelection clears it. ItemListView and WithdrawButton branch on it.
     */
    public ChoiceSelector selection;
    public MultiSelectButton multiSelectButton;
    public WithdrawButton withdrawButton;
    /**
     * Set only during multi-select mode. The expand button is then taken out of the tray and drawn
     * on its own by paint, and endSelection puts a new one back in the tray.
     */
    public ExpandCapacityButton expandButton;
    /**
     * Created by the MultiSelectButton constructor rather than here. It is registered only while
     * multi-select mode is on.
     */
    public WithdrawReply withdrawReply;
    /**
     * Returned by finish(). paint sets it once stockData.loaded is true, and resetScreen clears
     * it.
     */
    public boolean finished;
    /**
     * Replaced on every reset. Its constructor sends the stock request, so a new instance also
     * means a new round trip to the server.
     */
    public StockData stockData;
    
    public WarehouseScreen(BankScreen screen, final int x, final int y, final int width3, final int height3, final int anchor) {
        this.posX = x;
        this.posY = y;
        this.width3 = width3;
        this.height3 = height3;
        this.anchor = anchor;
        this.owner = screen;
        // The top of the screen area is derived from posY and anchor, so both must be set before
        // the children below are placed by getTop() and getLeft().
        this.titleImage = this.loadImage("screen_title_bank_larger.png", 5);
        this.tabs = new CategoryBar(this.getLeft(), this.getTop() + 104, 260, 272, 20);
        // The list is placed against the tab bar's right edge, so the tab bar has to be built
        // first.
        this.itemList = new ItemListView(this.tabs.getRight(), this.getTop() + 104, 20);
        this.scrollBar = new ScrollBarWidget(this.itemList);
        (this.menu = new ButtonTray()).addButton(new ExpandCapacityButton());
        this.menu.addButton(new TidyButton());
        this.multiSelectButton = new MultiSelectButton();
        // Kept out of the tray until multi-select mode starts. MultiSelectButton.action appends it
        // and endSelection removes it.
        this.withdrawButton = new WithdrawButton();
        this.menu.addButton(this.multiSelectButton);
        // Created last because the StockData constructor reads owner.index and sends the request
        // at once. Moving this above the owner assignment would fail with a null owner.
        this.stockData = new StockData();
    }
    
    /**
     * Called from StockReply.readData once every item has been filed. It sorts each category,
     * refreshes the six tab counts and rebuilds the visible list.
     */
    public static void applyStock(final WarehouseScreen warehouseScreen, final StockData stockData) {
        // Read before the sort loop. The loop replaces the category vectors but leaves itemCount
        // unchanged.
        final int itemCount = stockData.itemCount;
        for (int i = 0; i < stockData.categories.length; ++i) {
            final Vector items = stockData.categories[i];
            // A new sorted vector is built per category. A Unit can be in both a specific category
            // and the all-items vector at index 5, and each vector is sorted on its own.
            final Vector sorted = new Vector();
            if (!items.isEmpty()) {
                sorted.addElement(items.firstElement());
            }
            // binary insertion by id
            for (int j = 1; j < items.size(); ++j) {
                final Unit unit = (Unit)items.elementAt(j);
                int low = 0;
                int high = sorted.size() - 1;
                int mid = 0;
                boolean before = false;
                while (low <= high) {
                    // Shift binds looser than addition here, so this reads as (low + high) / 2 for
                    // the non-negative indexes used.
                    mid = low + high >> 1;
                    final int id = ((Unit)sorted.elementAt(mid)).databaseId;
                    if (unit.databaseId < id) {
                        high = mid - 1;
                        before = true;
                    }
                    else {
                        low = mid + 1;
                        before = false;
                    }
                }
                // before records the outcome of the last comparison only. If the new id was
                // smaller, it goes at mid; otherwise it goes just after mid.
                if (before) {
                    sorted.insertElementAt(items.elementAt(j), mid);
                }
                else {
                    sorted.insertElementAt(items.elementAt(j), mid + 1);
                }
            }
            stockData.categories[i] = sorted;
        }
        final CategoryBar tabs = warehouseScreen.tabs;
        ((CategoryButton)tabs.getChild(0)).setCount(stockData.categories[0].size(), 0);
        ((CategoryButton)tabs.getChild(1)).setCount(stockData.categories[1].size(), 0);
        ((CategoryButton)tabs.getChild(2)).setCount(stockData.categories[2].size(), 0);
        ((CategoryButton)tabs.getChild(3)).setCount(stockData.categories[3].size(), 0);
        ((CategoryButton)tabs.getChild(4)).setCount(stockData.categories[4].size(), 0);
        ((CategoryButton)tabs.getChild(5)).setCount(itemCount, stockData.slotCount);
        // On the first load no tab is chosen yet, so the last child is selected. That is the sixth
        // button added by CategoryBar, whose action shows categories[5].
        if (tabs.selectedTab == null) {
            (tabs.selectedTab = (CategoryButton)tabs.lastChild()).setSelected2(true);
        }
        // Runs on every load, not only the first, so a reset refreshes whichever tab was open. It
        // also ends multi-select mode through CategoryButton.action.
        tabs.selectedTab.action();
    }
    
    @Override
    public boolean finish() {
        return this.finished;
    }
    
    @Override
    public void paint(final BitmapGraphics graphics) {
        // The title is drawn first and the other widgets on top of it. The menu, expand button and
        // scroll bar are repositioned on every frame instead of once in the constructor.
        graphics.drawImageAnchored(this.titleImage, this.getLeft() + 128, this.getTop() + 54, 3);
        this.tabs.paint(graphics);
        this.itemList.paint(graphics);
        this.menu.position(this.getRight() - 16, this.getTop() + 96, 40);
        this.menu.paint(graphics);
        if (this.expandButton != null) {
            this.expandButton.position(this.getRight() - 16, this.getTop() + 60, 40);
            this.expandButton.paint(graphics);
        }
        this.scrollBar.position(this.tabs.getMiddleX() - 8, this.tabs.getBottom() + 8, 17);
        this.scrollBar.paint(graphics);
        // The screen reports itself finished on the first frame painted after the stock reply has
        // been parsed. A failed parse leaves loaded false, so finish() keeps returning false.
        if (!this.finished && this.stockData != null && this.stockData.loaded) {
            this.finished = true;
        }
    }
    
    @Override
    public void pointerDragged(final int x, final int y) {
        // Drags go to the scroll bar, tabs and page grid with no hit test, so each one must ignore
        // drags it did not start.
        this.scrollBar.pointerDragged(x, y);
        this.tabs.pointerDragged(x, y);
        this.itemList.pageGrid.pointerDragged(x, y);
    }
    
    @Override
    public void pointerPressed(final int x, final int y) {
        // A press goes only to the first region that contains it, checked in this order. A point
        // where two regions overlap goes to the earlier one.
        if (this.scrollBar.contains(x, y)) {
            this.scrollBar.pointerPressed(x, y);
        }
        else if (this.tabs.contains(x, y)) {
            this.tabs.pointerPressed(x, y);
        }
        else if (this.itemList.contains(x, y)) {
            this.itemList.pageGrid.pointerPressed(x, y);
        }
        else if (this.menu.contains(x, y)) {
            this.menu.pointerPressed(x, y);
        }
        else if (this.expandButton != null && this.expandButton.contains(x, y)) {
            // The standalone expand button only records the press here. pointerReleased fires its
            // action only if the release also lands inside it.
            this.expandButton.pressed = true;
        }
    }
    
    @Override
    public void pointerReleased(final int x, final int y) {
        // Releases go to every child without a hit test, so each one can end a press or drag that
        // began anywhere.
        this.scrollBar.pointerReleased(x, y);
        this.tabs.pointerReleased(x, y);
        this.itemList.pageGrid.pointerReleased(x, y);
        this.menu.pointerReleased(x, y);
        if (this.expandButton != null) {
            if (this.expandButton.pressed && this.expandButton.contains(x, y)) {
                this.expandButton.action();
            }
            // The flag is cleared on every release, so a later release cannot fire the action
            // without a new press.
            this.expandButton.pressed = false;
        }
    }
    
    /**
     * Shared by the dialog close listener, the expansion confirmation, the tidy reply and the
     * withdraw reply. Clearing finished first makes finish() report false until the new StockData
     * has loaded.
     */
    public static void resetScreen(final WarehouseScreen warehouseScreen) {
        warehouseScreen.finished = false;
        warehouseScreen.owner.reload();
        // The StockData constructor sends the request right away. The old StockData's categories
        // stay on the tabs until the new reply calls applyStock.
        warehouseScreen.stockData = warehouseScreen.new StockData();
    }
    
    @Override
    public void onLoaded() {
        // Each child is checked for null before it is notified.
        if (this.tabs != null) {
            this.tabs.onLoaded();
        }
        if (this.itemList != null) {
            this.itemList.onLoaded();
        }
        if (this.menu != null) {
            this.menu.onLoaded();
        }
    }
    
    /**
     * A 680 by 328 paged list of PropCell items. Taps on a cell arrive in onConnect.
     */
    public class ItemListView extends PagedListScreen
    {
        public ItemListView(final int x, final int y, final int anchor) {
            super(x, y, 680, 328, anchor);
        }

        /**
         * In multi-select mode a tap toggles the cell's selection and shows the new count on the
         * withdraw button. Otherwise it opens a ShopDialog for that prop.
         */
        @Override
        public void onConnect(final PropShellConnect propShellConnect) {
            final WarehouseScreen screen = WarehouseScreen.this;
            if (screen.selection != null) {
                if (propShellConnect.hasSelected()) {
                    screen.selection.deselect(propShellConnect);
                }
                else {
                    screen.selection.select(propShellConnect);
                }
                screen.withdrawButton.updateLabel(screen.selection.selected.size());
            }
            else {
                final ShopDialog shopDialog = new ShopDialog(screen.owner.index, propShellConnect.getProp(), WarehouseScreen.this.getMiddleX(), WarehouseScreen.this.getMiddleY(), 3);
                // When the dialog closes, the screen resets, so any change made in the dialog
                // shows up after the stock is fetched again.
                shopDialog.closeListener = WarehouseScreen.this.new ResetListener();
                ScreenManager.pushScreen(shopDialog);
            }
        }
    }
    
    /**
     * A scrollable vertical list of six CategoryButtons whose positions match the category indexes
     * 0 to 5 in StockData. selectedTab holds the one that is highlighted.
     */
    public class CategoryBar extends VerticalList
    {
        public CategoryButton selectedTab;
        
        public CategoryBar(final int x, final int y, final int width, final int height, final int anchor) {
            super(x, y, width, height, anchor);
            final String[] titles = { "\u6b66\u5668", "\u9632\u5177", "\u6d88\u8017\u54c1", "\u6750\u6599", "\u7279\u6b8a", "\u5168\u90e8" };
            // The six titles passed below are in tab order. Each button's index argument is the
            // StockData.categories slot it shows.
            final Font font = Font.getFont(1, 22);
            super.addChild(new CategoryButton(font, titles[0], 0));
            super.addChild(new CategoryButton(font, titles[1], 1));
            super.addChild(new CategoryButton(font, titles[2], 2));
            super.addChild(new CategoryButton(font, titles[3], 3));
            super.addChild(new CategoryButton(font, titles[4], 4));
            super.addChild(new CategoryButton(font, titles[5], 5));
        }
        
        @Override
        public void pointerDragged(final int x, final int y) {
            this.content.pointerDragged(x, y);
            // Once the drag passes the threshold, the pressed tab loses its pressed state, so a
            // scroll ends without switching tabs.
            if (this.content.isBeyondDragThreshold(y)) {
                for (int size = this.content.children3.size(), i = 0; i < size; ++i) {
                    ((CategoryButton)this.content.children3.elementAt(i)).pressed = false;
                }
            }
        }
        
        @Override
        public void pointerPressed(final int x, final int y) {
            this.content.pointerPressed(x, y);
            // A button is marked pressed only when the content reports dragging after the press.
            // pointerReleased switches tabs only for a button marked here.
            if (this.content.dragging) {
                final SelectableItem itemAt = (CategoryButton)this.content.findChildAt(x, y);
                if (itemAt != null) {
                    itemAt.pressed = true;
                }
            }
        }
        
        @Override
        public void pointerReleased(final int x, final int y) {
            this.content.pointerReleased(x, y);
            // Set on every release before the tab check, whether or not a tab changes.
            this.movementFlag = true;
            if (!this.content.isBeyondDragThreshold(y)) {
                final CategoryButton categoryButton = (CategoryButton)this.content.findChildAt(x, y);
                // Three conditions must hold: the release falls on a button, that button was
                // marked pressed, and it differs from the current tab. Releasing on the tab
                // already open does not rebuild the list.
                if (categoryButton != null && categoryButton.pressed && this.selectedTab != categoryButton) {
                    if (this.selectedTab != null) {
                        this.selectedTab.pressed = false;
                        this.selectedTab.setSelected2(false);
                    }
                    categoryButton.setSelected2(true);
                    final CategoryButton selectedTab = categoryButton;
                    this.selectedTab = selectedTab;
                    selectedTab.action();
                }
            }
            // Every pressed flag is cleared after each release, so no tab stays pressed into the
            // next gesture.
            final Vector children3 = this.content.children3;
            for (int size = children3.size(), i = 0; i < size; ++i) {
                ((CategoryButton)children3.elementAt(i)).pressed = false;
            }
        }
    }
    
    /**
     * A labelled count shown in the tab bar. Its action swaps the list contents to one StockData
     * category.
     */
    public class CategoryButton extends CountLabel
    {
        public int categoryIndex;
        
        public CategoryButton(final Font font, final String s, final int categoryIndex) {
            super(font, s);
            this.categoryIndex = categoryIndex;
        }
        
        /**
         * Ends multi-select mode before the list cells are replaced. The selector still holds the
         * old cells, and endSelection removes them using the list's current items, which are the
         * old ones at this point.
         */
        public void action() {
            final MultiSelectButton multiSelectButton = WarehouseScreen.this.multiSelectButton;
            if (multiSelectButton != null) {
                multiSelectButton.endSelection();
            }
            WarehouseScreen.this.itemList.items.removeAllElements();
            // Reads whichever StockData the screen holds at the moment. After a reset this is the
            // new one, and it stays empty until its reply arrives.
            final Vector props = WarehouseScreen.this.stockData.categories[this.categoryIndex];
            final Vector<PropCell> cells = new Vector<PropCell>();
            for (int i = 0; i < props.size(); ++i) {
                final Unit prop = (Unit)props.elementAt(i);
                // A new PropCell is bound to each Unit, so selection state does not survive a tab
                // switch.
                final PropCell propCell = new PropCell();
                propCell.bindProp(prop);
                cells.addElement(propCell);
            }
            WarehouseScreen.this.itemList.setItems(cells);
        }
    }
    
    /**
     * Switches multi-select mode on and off. It also swaps the tray layout and registers or
     * unregisters the withdraw reply handler.
     */
    public class MultiSelectButton extends SwitchButton
    {
        public MultiSelectButton() {
            String label;
            // The outer selection field is still null while the outer constructor runs, so the
            // first label is the one used at construction.
            if (WarehouseScreen.this.selection == null) {
                label = "\u591a\u9009";
            }
            else {
                label = "\u5355\u9009";
            }
            this.label.setText(label);
            // Creates the withdraw handler as a side effect of construction, so withdrawReply is
            // non-null as soon as the outer constructor has built this button.
            WarehouseScreen.this.withdrawReply = WarehouseScreen.this.new WithdrawReply();
        }
        
        @Override
        public void action() {
            SoundEffects.play((byte)4, 1);
            final WarehouseScreen screen = WarehouseScreen.this;
            // A toggle: if the mode is on, it is turned off; otherwise the lines below turn it on.
            if (screen.selection != null) {
                this.endSelection();
            }
            else if (screen.selection == null) {
                screen.selection = new ChoiceSelector();
                // Only the cells in the list right now are registered as choices. A tab switch
                // ends the mode first, so the choices never come from two tabs.
                for (int i = 0; i < screen.itemList.itemCount(); ++i) {
                    screen.selection.addChoice((PropCell)screen.itemList.getItem(i));
                }
                this.label.setText("\u53d6\u6d88\u591a\u9009");
                screen.menu.addButton(screen.withdrawButton);
                // Removes the tray's first button, which is the expand button because of the order
                // built in the outer constructor. The expand button is then kept as a separate
                // widget that paint draws above the tray.
                screen.menu.removeButtonAt(0);
                screen.expandButton = screen.new ExpandCapacityButton();
                // The withdraw handler is registered only while this mode is on. endSelection
                // removes it by the same key.
                GameMain.engineBridge.registerReply(screen.withdrawReply);
            }
        }
        
        /**
         * Does nothing when the mode is already off, so CategoryButton.action and WithdrawReply
         * can call it whatever the state.
         */
        public void endSelection() {
            final WarehouseScreen screen = WarehouseScreen.this;
            if (screen.selection != null) {
                this.label.setText("\u591a\u9009");
                // Resets the withdraw label to its plain text before the button leaves the tray,
                // so it shows no stale count when it returns.
                screen.withdrawButton.updateLabel(0);
                screen.menu.removeButton(screen.withdrawButton);
                // Unregisters each cell from the selector before the selector is dropped.
                for (int i = 0; i < screen.itemList.itemCount(); ++i) {
                    screen.selection.removeChoice((PropCell)screen.itemList.getItem(i));
                }
                screen.selection = null;
                // A new ExpandCapacityButton goes back in at index 0, putting the tray back in the
                // order built by the outer constructor.
                screen.menu.insertButton(screen.new ExpandCapacityButton(), 0);
                screen.expandButton = null;
                final SocketClient engineBridge = GameMain.engineBridge;
                engineBridge.handlers.remove(screen.withdrawReply.getKey());
            }
        }
    }
    
    /**
     * Sends one withdrawal request per selected cell. The label shows the current selection count.
     */
    public class WithdrawButton extends SwitchButton
    {
        public WithdrawButton() {
            this.label.setText("\u63d0\u53d6");
        }
        
        @Override
        public void action() {
            SoundEffects.play((byte)4, 1);
            final WarehouseScreen screen = WarehouseScreen.this;
            // Works only in multi-select mode with the reply handler in place. An empty selection
            // sends nothing and shows no loading indicator.
            if (screen.withdrawReply != null && screen.selection != null) {
                final Vector<MultipleChoiceConnect> selected = screen.selection.selected;
                if (selected.size() > 0) {
                    UiHelper.showLoading();
                    // Set before any packet is sent. WithdrawReply counts it down by one per
                    // successful reply and finishes when it reaches zero.
                    screen.withdrawReply.remaining = selected.size();
                    for (int i = 0; i < selected.size(); ++i) {
                        final PropCell propCell = (PropCell)selected.elementAt(i);
                        try {
                            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // Each request is two ints: the bank index, then the prop's
                            // levelValue, which StockReply fills from the int read right after
                            // each item's id.
                            final DataOutputStream prefixedDataOutput = new PrefixedDataOutput(baos);
                            prefixedDataOutput.writeInt(screen.owner.index);
                            prefixedDataOutput.writeInt(propCell.prop.levelValue);
                            final byte[] data = baos.toByteArray();
                            baos.close();
                            prefixedDataOutput.close();
                            GameMain.engineBridge.sendPacket((byte)(-86), data);
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
        
        /**
         * Zero or a negative count shows the plain label. For example, 3 shows the plain label
         * followed by (3).
         */
        public void updateLabel(final int i) {
            if (i <= 0) {
                this.label.setText("\u63d0\u53d6");
            }
            else {
                final String text = "\u63d0\u53d6(" + i + ")";
                this.label.setText(text);
            }
        }
    }
    
    /**
     * Opens the purchase panel for capacity. It can sit in the tray or stand alone on the screen
     * during multi-select mode.
     */
    public class ExpandCapacityButton extends SwitchButton
    {
        public ExpandCapacityButton() {
            this.label.setText("\u6269\u5c55\u5bb9\u91cf");
        }
        
        @Override
        public void action() {
            SoundEffects.play((byte)4, 1);
            // The argument 5 is passed to ShopPanel unchanged. The listener below handles a
            // completed purchase.
            final ShopPanel shopPanel = new ShopPanel(5);
            shopPanel.purchaseListener = new ExpandConfirmListener();
            ScreenManager.pushScreen(shopPanel);
        }
        
        /**
         * Runs when the purchase panel reports a purchase. It resets the screen so the new slot
         * count is fetched from the server.
         */
        public class ExpandConfirmListener implements EventConnect
        {
            public ExpandConfirmListener() {
            }
            
            @Override
            public void action() {
                WarehouseScreen.resetScreen(WarehouseScreen.this);
            }
        }
    }
    
    /**
     * Page indicator and controls for the item list. Its page data is read from the target on each
     * call instead of being cached.
     */
    public class ScrollBarWidget extends PagedView
    {
        public PagedListScreen target;
        
        public ScrollBarWidget(final PagedListScreen target) {
            super(200);
            this.target = target;
        }
        
        @Override
        public int getCurrentPage() {
            // With no target it reports page 0 of a single page, and onNext and onPrevious do
            // nothing.
            if (this.target == null) {
                return 0;
            }
            return this.target.pageIndex;
        }
        
        @Override
        public int onUpdate() {
            if (this.target == null) {
                return 1;
            }
            return this.target.pageCount();
        }
        
        /**
         * onNext moves to the next page and onPrevious to the previous one.
         */
        @Override
        public void onNext() {
            if (this.target == null) {
                return;
            }
            this.target.nextPage();
        }
        
        @Override
        public void onPrevious() {
            if (this.target == null) {
                return;
            }
            this.target.previousPage();
        }
    }
    
    /**
     * One load of the bank's stock. Its constructor sends the request, and StockReply fills the
     * fields. categories 0 to 4 match the first five tabs, and index 5 holds every item for the
     * last tab.
     */
    public class StockData
    {
        public int coins;
        public int slotCount;
        public int itemCount;
        public Vector[] categories;
        /**
         * Set only after parsing and applyStock both succeed. paint reads it to decide when the
         * screen is finished.
         */
        public boolean loaded;

        public StockData() {
            this.categories = new Vector[6];
            int i = 0;
            // Every vector exists before the request goes out, so a tab can be shown while this
            // StockData is still empty.
            while (i < this.categories.length) {
                this.categories[i] = new Vector();
                ++i;
            }
            try {
                GameMain.engineBridge.sendCommand((byte)(-84));
                final SocketClient engineBridge = GameMain.engineBridge;
                final StockReply stockReply = this.new StockReply();
                // The handler is added before the request packet is sent, so it is already
                // registered when the reply arrives. Its key 168 is the unsigned value of the byte
                // -88 sent below.
                engineBridge.handlers.put(stockReply.getKey(), stockReply);
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                final DataOutputStream prefixedDataOutput = new PrefixedDataOutput(baos);
                prefixedDataOutput.writeInt(WarehouseScreen.this.owner.index);
                final byte[] data = baos.toByteArray();
                baos.close();
                prefixedDataOutput.close();
                GameMain.engineBridge.sendPacket((byte)(-88), data);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
        public class StockReply implements NetReply
        {
            public String getKey() {
                return String.valueOf(168);
            }

            @Override
            public void readData(final ByteArrayInputStream stream) {
                // Before parsing, the shared battle state gets dialogReceived set, and a
                // registered player's skills are refreshed.
                final game.battle2.BattleScene gameData = BattleScene.gameData;
                if (gameData != null) {
                    final BankScreen bank = WarehouseScreen.this.owner;
                    if (bank != null) {
                        final int index = bank.index;
                        gameData.dialogReceived = true;
                        if (gameData.battle != null) {
                            final Hashtable registered = SceneController.playersById;
                            // The view is refreshed only when one is registered under this bank's
                            // index. dialogReceived is set whenever gameData exists, with or
                            // without an owner.
                            if (registered != null && registered.containsKey(String.valueOf(index))) {
                                gameData.battle.getPlayer(String.valueOf(index)).refreshSkill();
                            }
                        }
                    }
                    else {
                        gameData.dialogReceived = true;
                    }
                }
                // The loading indicator is closed before parsing, so a parse failure does not
                // leave it showing.
                UiHelper.closeLoading();
                final DataInputStream input = new PrefixedDataInput(stream);
                try {
                    StockData.this.coins = input.readInt();
                    // Both counts are read as unsigned bytes, so each is in the range 0 to 255.
                    // itemCount sets how many item records follow.
                    StockData.this.slotCount = (input.readByte() & 0xFF);
                    StockData.this.itemCount = (input.readByte() & 0xFF);
                    for (int i = 0; i < StockData.this.itemCount; ++i) {
                        // Fields are read in a fixed order that the sender must match exactly. One
                        // field out of place misaligns every later read, and the exception then
                        // skips applyStock.
                        final int id = input.readByte() & 0xFF;
                        final int count = input.readInt();
                        final String label = input.readUTF();
                        final byte mode = input.readByte();
                        final short capacity = input.readShort();
                        final int spriteId = input.readInt();
                        final byte bonus = input.readByte();
                        final byte penalty = input.readByte();
                        final int maxLevel = input.readByte() & 0xFF;
                        final byte slot = input.readByte();
                        final String ownerName = input.readUTF();
                        final String name = input.readUTF();
                        final short posY = input.readShort();
                        // the mode picks the category tab; mode 7 carries extra stats
                        final Unit unit;
                        // Modes 1, 2 and 33 go to category 2, modes 3 and 9 to category 3, mode 7
                        // by its kind byte, and any other mode to category 4.
                        if (mode == 1 || mode == 2 || mode == 33) {
                            unit = new Unit();
                            StockData.this.categories[2].addElement(unit);
                        }
                        else if (mode == 3 || mode == 9) {
                            unit = new Unit();
                            StockData.this.categories[3].addElement(unit);
                        }
                        else if (mode == 7) {
                            // Mode 7 records carry fourteen more shorts, framed by two bytes
                            // before them and a kind byte after, read right after the common
                            // fields.
                            final UnitData unitData = new UnitData();
                            unit = unitData;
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
                            // Kinds 1 to 9 file the unit under category 0 and kinds 10 to 23 under
                            // category 1. Any other kind puts it in no specific category, so it
                            // shows only in the all-items tab.
                            switch (unitData.kind = input.readByte()) {
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9: {
                                    StockData.this.categories[0].addElement(unit);
                                    break;
                                }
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
                                case 23: {
                                    StockData.this.categories[1].addElement(unit);
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        else {
                            unit = new Unit();
                            StockData.this.categories[4].addElement(unit);
                        }
                        unit.databaseId = id;
                        unit.levelValue = count;
                        // name is assigned twice: first the label and then the later string. The
                        // label is still used below as the lookup key when the later string is
                        // empty.
                        unit.name = label;
                        unit.mode = mode;
                        unit.xpValue = capacity;
                        unit.spriteOffset = spriteId;
                        unit.colorR = bonus;
                        unit.rank2 = penalty;
                        unit.maxLevel = maxLevel;
                        unit.slot = slot;
                        unit.description = ownerName;
                        unit.name = name;
                        unit.posY = posY;
                        unit.updateImage();
                        // An empty or null name falls back to the name of the PropTable entry
                        // stored under the label. If there is no entry, the unit keeps the empty
                        // value set above.
                        if (name != null && !name.equals("")) {
                            unit.name = name;
                        }
                        else {
                            final Unit byName = PropTable.getInstance().byName.get(label);
                            Unit template = null;
                            if (byName != null) {
                                template = new Unit(byName);
                            }
                            if (template != null) {
                                unit.name = template.name;
                            }
                        }
                        // Every parsed item is added to the all-items vector, whatever its
                        // category.
                        StockData.this.categories[5].addElement(unit);
                    }
                    input.close();
                    // The categories are sorted and shown before loaded is set, so when paint sees
                    // loaded the tabs already hold this data.
                    WarehouseScreen.applyStock(WarehouseScreen.this, StockData.this);
                    StockData.this.loaded = true;
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Removal sits outside the try, so the one-shot handler is dropped even when
                // parsing fails.
                GameMain.engineBridge.handlers.remove(this.getKey());
            }
        }
    }
    
    public class TidyButton extends SwitchButton
    {
        public TidyButton() {
            this.label.setText("\u6574\u7406\u94f6\u884c");
        }
        
        /**
         * Registers a one-shot reply handler and then asks the server to tidy the bank. The
         * loading indicator stays up until the reply comes.
         */
        @Override
        public void action() {
            SoundEffects.play((byte)4, 1);
            UiHelper.showLoading();
            try {
                final SocketClient engineBridge = GameMain.engineBridge;
                final TidyReply tidyReply = this.new TidyReply();
                // Registered before sending, like the stock request. Key 242 is the unsigned value
                // of the byte -14 sent below.
                engineBridge.handlers.put(tidyReply.getKey(), tidyReply);
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                final DataOutputStream prefixedDataOutput = new PrefixedDataOutput(baos);
                prefixedDataOutput.writeInt(WarehouseScreen.this.owner.index);
                final byte[] data = baos.toByteArray();
                baos.close();
                prefixedDataOutput.close();
                GameMain.engineBridge.sendPacket((byte)(-14), data);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
        public class TidyReply implements NetReply
        {
            public String getKey() {
                return String.valueOf(242);
            }

            @Override
            public void readData(final ByteArrayInputStream stream) {
                UiHelper.closeLoading();
                try {
                    final DataInputStream input = new PrefixedDataInput(stream);
                    // Status 0 resets the screen to show the tidied stock, and status 1 shows a
                    // tip. Any other value has no visible effect.
                    switch (input.readByte()) {
                        case 0: {
                            WarehouseScreen.resetScreen(WarehouseScreen.this);
                            break;
                        }
                        case 1: {
                            TipManager.getInstance().showTip(null, "\u60a8\u7684\u64cd\u4f5c\u592a\u5feb\u4e86\uff0c\u4f11\u606f\u4e00\u4e0b\u5427");
                            break;
                        }
                    }
                    input.close();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The handler is removed whatever the status or exception, so each press registers
                // a new one.
                GameMain.engineBridge.handlers.remove(this.getKey());
            }
        }
    }
    
    /**
     * Stays registered for the whole multi-select mode and handles one reply per request sent by
     * WithdrawButton. remaining holds how many replies are still expected.
     */
    public class WithdrawReply implements NetReply
    {
        public int remaining;

        @Override
        public void readData(final ByteArrayInputStream stream) {
            try {
                final DataInputStream input = new PrefixedDataInput(stream);
                final byte result = input.readByte();
                // A nonzero result abandons the whole batch at once: the screen resets, the mode
                // ends and a tip appears, whatever replies are still to come.
                if (result != 0) {
                    UiHelper.closeLoading();
                    WarehouseScreen.resetScreen(WarehouseScreen.this);
                    WarehouseScreen.this.multiSelectButton.endSelection();
                    TipManager.getInstance().showTip(null, "\u60a8\u7684\u80cc\u5305\u6ee1\u4e86");
                }
                else {
                    UiHelper.closeLoading();
                    // Example: three cells selected sets remaining to 3. Successful replies take
                    // it to 2, 1 and then 0, and only the third reply plays the sound, resets the
                    // screen and ends the mode.
                    if (--this.remaining <= 0) {
                        SoundEffects.play((byte)6, 1);
                        WarehouseScreen.resetScreen(WarehouseScreen.this);
                        TipManager.getInstance().showTip(null, "\u63d0\u53d6\u6210\u529f");
                        WarehouseScreen.this.multiSelectButton.endSelection();
                    }
                }
                input.close();
            }
            catch (Exception ex) {
                ex.printStackTrace();
                UiHelper.closeLoading();
                // A malformed reply is treated like a failure: the screen resets and multi-select
                // mode ends.
                WarehouseScreen.resetScreen(WarehouseScreen.this);
                WarehouseScreen.this.multiSelectButton.endSelection();
            }
        }

        public String getKey()
        {
            // 170 is the unsigned value of the byte -86 that WithdrawButton sends.
            // MultiSelectButton registers and removes the handler under this key.
            return String.valueOf(170);
        }
    }
    
    /**
     * Used as the ShopDialog close listener, so the stock is fetched again after the dialog
     * closes.
     */
    public class ResetListener implements EventConnect
    {
        public ResetListener() {
        }
        
        @Override
        public void action() {
            WarehouseScreen.resetScreen(WarehouseScreen.this);
        }
    }
}
