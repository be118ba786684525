/*
 * Runs the selling side of a shop: it asks the server for the player's items, shows them by tab in
 * a paged grid with each stack's sale total, and sends sell requests. A tap with no selection mode
 * opens a quantity dialog whose AmountSelector sends one request for that item. The multi-select
 * and select-all buttons create the shared `selection`, and the sell button then hands the chosen
 * cells to SellingOverlay, which sends one request per item on a background thread while
 * SellResultReply counts the replies down. `shopData` is replaced after each completed sale, and
 * `finished` stays false until the new list has loaded.
 */
package app.shop.bar;

import HD.connect.EventConnect;
import HD.connect.PropShellConnect;
import HD.screen.connect.PropAmountsConnect;
import HD.screen.connect.Screen;

import app.resources.ResourceHelper;
import battle2.BattleScene;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import app.screen.PanelScreen;
import ui.iteminfo.ItemInfoScreen;
import app.iteminfo.connect.ItemInfoInspectRequest;
import app.prop.ui.ButtonTray;
import app.prop.ui.CountLabel;
import app.prop.ui.ItemTabPanel;
import app.prop.ui.PurchaseDialog;
import ui.prop.PropCell;
import effect.starfield.WaveText;
import game.effect2.TipManager;
import game.unit.Unit;
import game.net.reply.ItemListReply;
import ui.pager.SelectableItem;
import game.ui.ChoiceSelector;
import game.ui.RichText;
import game.ui.UiHelper;
import app.ui.widget.HitArea;
import ui.button.state.SwitchButton;
import app.digits.DecimalNumber;
import app.ui.paged.PagedListScreen;
import app.ui.paged.PagedView;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import netPack.NetReply;
import app.sprite2.GameReset;
import game.sound.SoundEffects;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

public class SellScreen extends Widget implements Screen
{
	// Restores the default button tray and clears the sell count
	public static void resetSelectionMode(SellScreen screen){
		screen.screenManager.removeAll();

		screen.multiSelectButton.label.setText("多选");
		screen.screenManager.addButton(screen.multiSelectButton);

		screen.selectAllButton.label.setText("全选");
		screen.screenManager.addButton(screen.selectAllButton);

		screen.sellButton.updateCount(0);
	}

	/**
	 * Supplies `shopType` for every sell packet and is told to reload after a successful sale.
	 */
	public ShopScreen2 shopSession;
	public ItemListPanel itemList;
	public ItemGrid itemGrid;
	public ScrollBarWrapper scrollBar;
	/**
	 * Replaced with a new instance after each successful sale, which sends a fresh list request;
	 * readers must not cache the old one.
	 */
	public ShopData shopData;
	public ButtonTray screenManager;

	public MultiSelectButton multiSelectButton;
	public SelectAllButton selectAllButton;
	public SellButton sellButton;

	/**
	 * Null means single-item mode, where a tap opens the quantity dialog; non-null means cells are
	 * toggled into this selector instead.
	 */
	public ChoiceSelector selection;

	public SellScreen(ShopScreen2 session, int x, int y, int width, int height, int anchorPoint) {
		super();
		this.posX = x;
		this.posY = y;
		this.width3 = width;
		this.height3 = height;
		this.anchor = anchorPoint;
		this.shopSession = session;
		// The tab list sits 112 pixels below the top, and the grid starts at the list's right edge
		// at the same height.
		this.titleImage = this.loadImage("screen_title_shop_larger.png", 5);
		ItemListPanel list = this.itemList = new ItemListPanel(this.getLeft(), this.getTop() + 112, 260, 272, 20);
		ItemGrid grid = this.itemGrid = new ItemGrid(list.getRight(), this.getTop() + 112, 20);
		this.scrollBar = new ScrollBarWrapper(grid);
		this.shopData = new ShopData();
		this.screenManager = new ButtonTray();
		// The buttons are built before `sellingOverlay`, and each button constructor assigns
		// `sellReply`, so the field ends up holding the instance made by the select-all button.
		this.multiSelectButton = new MultiSelectButton();
		this.selectAllButton = new SelectAllButton();
		this.sellButton = new SellButton();

		// Only the two mode buttons start in the tray; the sell button is added when a selection
		// mode begins.
		screenManager.addButton(multiSelectButton);
		screenManager.addButton(selectAllButton);

		sellingOverlay = new SellingOverlay();
	}

	public GameImage titleImage;

	@Override
	public void onLoaded() {
		Widget list = this.itemList;
		if (list != null) {
			list.onLoaded();
		}

		Widget grid = this.itemGrid;
		if (grid != null) {
			grid.onLoaded();
		}

		Widget tray = this.screenManager;
		if (tray != null) {
			tray.onLoaded();
		}
	}

	@Override
	public void paint(BitmapGraphics bitmap) {
		bitmap.drawImageAnchored(this.titleImage, this.getLeft() + 128, this.getTop() + 54, 3);

		// The tray is repositioned on every paint against the screen's right edge, so it follows
		// any move of the screen.
		screenManager.position(this.getRight()-16, this.getTop()+96, 20<<1 | 8);
		screenManager.paint(bitmap);

		this.itemList.paint(bitmap);
		this.itemGrid.paint(bitmap);

		this.scrollBar.position(this.itemList.getMiddleX() - 8, this.itemList.getBottom() + 8, 17);
		this.scrollBar.paint(bitmap);

		// Once the server list has loaded, `finished` latches true, and `finish()` reports it; a
		// successful sale sets it back to false until the replacement ShopData loads.
		if (!this.finished && this.shopData != null && this.shopData.loader.loaded) {
			this.finished = true;
		}
	}

	public boolean finished;

	@Override
	public void pointerDragged(int x, int y) {
		// Drags go to both the tab list and the grid's page grid, regardless of where the pointer
		// is.
		if (scrollBar == null) {
			throw null;
		}
		this.itemList.pointerDragged(x, y);
		this.itemGrid.pageGrid.pointerDragged(x, y);
	}

	@Override
	public void pointerReleased(int x, int y) {
		// Releases go to every child so that whichever one took the press can end it.
		this.scrollBar.pointerReleased(x, y);
		this.itemList.pointerReleased(x, y);
		this.itemGrid.pageGrid.pointerReleased(x, y);
		screenManager.pointerReleased(x, y);
	}

	@Override
	public void pointerPressed(int x, int y) {
		// Presses go only to the first child containing the point, checked in the order scroll
		// bar, tab list, grid, button tray.
		if (this.scrollBar.contains(x, y)) {
			this.scrollBar.pointerPressed(x, y);
		} else if (this.itemList.contains(x, y)) {
			this.itemList.pointerPressed(x, y);
		} else if (this.itemGrid.contains(x, y)) {
			this.itemGrid.pageGrid.pointerPressed(x, y);
		} else if (screenManager.contains(x, y)) {
			screenManager.pointerPressed(x, y);
		}
	}

	@Override
	public boolean finish() {
		return this.finished;
	}

	public class ItemListPanel extends ItemTabPanel {
		/**
		 * Tab strip whose tabs map by index to the loader's item buckets.
		 */
		public ItemListPanel(int x, int y, int width, int height, int anchorPoint) {
			super(x, y, width, height, anchorPoint);
		}

		@Override // ItemTabPanel
		public void addTab(CountLabel countLabel) {
			if (multiSelectButton != null) {
				multiSelectButton.cancelMultiSelect();
			} else if (selectAllButton != null) {
				selectAllButton.cancelSelectAll();
			}
			if (!itemGrid.isEmpty()){
				itemGrid.getFirstItem();
			}
			// The grid is emptied and rebuilt from scratch for the tab's bucket.
			itemGrid.items.removeAllElements();
			ItemListReply loader = SellScreen.this.shopData.loader;
			// The tab's position among the panel's children selects the bucket, so the tab order
			// must match the bucket order.
			int tabIndex = this.content.children3.indexOf(countLabel);
			Vector<Unit> propList = loader.buckets[tabIndex];
			Vector<PropShellConnect> cells = new Vector();
			for (int i = 0; i < propList.size(); i++) {
				Unit prop = propList.elementAt(i);
				ItemCell cell = new ItemCell();
				cell.propCell.bindProp(prop);
				// The unit price comes from the prop's `posY`, and the total shown is that price
				// times the stack size in `xpValue`.
				int price = prop.posY;

				// A tenth is added while the buff state is active, except for buff 99
				if (BattleScene.gameData.reportBuffer.isActive() && BattleScene.gameData.reportBuffer.level != 99){
					// Integer division drops the remainder: a price of 250 becomes 275, while a
					// price of 9 stays 9.
					price += (int)price/10;
				}
				ItemCell.PriceLabel label = cell.priceLabel;
				int total = price*prop.xpValue;
				if (label == null) {
					throw null;
				}
				// Example: a unit price of 275 with `xpValue` 3 shows 825. The label width is set
				// to the icon width plus a 4-pixel gap plus the number's width, so the label can
				// be centred under the cell.
				DecimalNumber number = label.priceNumber = new DecimalNumber(String.valueOf(total));
				label.setBounds(label.posX, label.posY,
						label.moneyIcon.width + 4 + number.width3, label.height3, label.anchor);
				cells.addElement(cell);
			}
			itemGrid.setItems(cells);
		}
	}

	public class ItemGrid extends PagedListScreen {
		public ItemGrid(int x, int y, int anchorPoint) {
			super(x, y, 680, 328, anchorPoint);
		}

		@Override // PagedListScreen
		public int pageSize() {
			// Fourteen cells per page; the scroll bar's page count depends on this.
			return 14;
		}

		@Override // PagedListScreen
		public void onConnect(PropShellConnect cell) {
			// With no selection mode, a tap opens a quantity dialog for that item instead of
			// toggling it.
			if (selection == null) {
				PurchaseDialog purchase = new PurchaseDialog(cell.getProp(), SellScreen.this.getMiddleX(), SellScreen.this.getMiddleY(), 3);
				// Price mode 1 is set for this selling dialog, whose prompt asks for the quantity
				// to sell.
				purchase.priceMode = 1;
				if (purchase.quantityBar == null) {
					throw null;
				}
				RichText prompt = new RichText(UiHelper.font28Style3, " ● 输入出售数量");
				purchase.quantityBar.labelText = prompt;
				prompt.baseColor = 0xffffff;
				// The quantity bar is widened to fit its icon plus the new prompt text, with 16
				// pixels of padding.
				purchase.quantityBar.setBounds(purchase.quantityBar.posX, purchase.quantityBar.posY,
						purchase.quantityBar.iconImage.width + prompt.width3 + 16,
						purchase.quantityBar.iconImage.height, purchase.quantityBar.anchor);
				if (purchase.amountPanel == null) {
					throw null;
				}
				// The slider runs from 1 to the whole stack (`xpValue`), so zero can't be chosen
				// and no more than is owned can be sold.
				purchase.amountPanel.slider.setMinAmount(1);
				purchase.amountPanel.slider.setMaxAmount(purchase.amountPanel.itemData.xpValue);
				purchase.amountPanel.maxAmount = purchase.amountPanel.itemData.xpValue;
				// The item's `levelValue` is the id written into the sell packet and the key into
				// `loadedItems`.
				purchase.amountsConnect = new AmountSelector(cell.getProp().levelValue);
				ScreenManager.pushScreen(purchase);
			} else {
				if (cell.hasSelected()) {
					selection.deselect(cell);
				} else {
					selection.select(cell);
				}
				// The sell button's count follows the selector's size after each toggle.
				sellButton.updateCount(selection.selected.size());
			}
		}
	}

	/**
	 * One grid cell that pairs the item's icon cell with its price label and passes selection
	 * calls through to the icon cell's hit area.
	 */
	public class ItemCell extends SelectableItem implements PropShellConnect {
		public PropCell propCell = new PropCell();
		public PriceLabel priceLabel = new PriceLabel();

		public ItemCell() {
			super();
			// The cell's height is the icon height plus an 8-pixel gap plus the price label's
			// height.
			this.setBounds(this.posX, this.posY, this.propCell.width3,
					this.propCell.height3 + 8 + this.priceLabel.height3, this.anchor);
		}

		@Override
		public void onLoaded() {
			Widget cell = this.propCell;

			if (cell != null) {
				cell.onLoaded();
			}

			Widget label = this.priceLabel;

			if (label != null) {
				label.onLoaded();
			}
		}

		@Override
		public void paint(BitmapGraphics g) {
			this.propCell.position(this.getMiddleX(), this.getTop(), 17);
			this.propCell.paint(g);
			this.priceLabel.position(this.propCell.getMiddleX(), this.propCell.getBottom() + 8, 17);
			this.priceLabel.paint(g);
		}

		@Override
		public void push(boolean pressed) {
			propCell.push(pressed);
		}

		@Override
		public void choiceClear() {
			propCell.choice = null;
		}

		@Override
		public void choiceInit() {
			propCell.choiceInit();
		}

		@Override
		public void select(boolean s) {
			// The hit area may be null, for example after `choiceClear()`, and then the call does
			// nothing.
			HitArea choice = this.propCell.choice;
			if (choice != null) {
				choice.checked = s;
			}
		}

		@Override
		public boolean hasSelected() {
			return this.propCell.hasSelected();
		}

		@Override
		public boolean ispush() {
			return this.propCell.pressed;
		}

		@Override
		public Unit getProp() {
			return this.propCell.prop;
		}

		public class PriceLabel extends Widget {
			public DecimalNumber priceNumber;
			public GameImage moneyIcon;

			public PriceLabel() {
				super();
				this.moneyIcon = loadImage("icon_money.png", 6);
				// Width starts at zero and is set once `priceNumber` is assigned in `addTab`;
				// height is fixed at 24.
				this.setBounds(this.posX, this.posY, 0, 24, this.anchor);
			}

			@Override // Widget
			public void onLoaded() {
				Widget number = this.priceNumber;

				if (number != null) {
					number.onLoaded();
				}
			}

			@Override // Widget
			public void paint(BitmapGraphics g) {
				// Nothing is drawn until a price has been set.
				if (this.priceNumber != null) {
					g.drawImageAnchored(this.moneyIcon, this.getLeft(), this.getMiddleY(), 6);
					this.priceNumber.position(this.getRight(), this.getMiddleY(), 10);
					this.priceNumber.paint(g);
				}
			}
		}
	}

	/**
	 * Adapts the item grid to the page-indicator widget, reading the page index and count from the
	 * grid.
	 */
	public class ScrollBarWrapper extends PagedView {
		public PagedListScreen grid;

		public ScrollBarWrapper(PagedListScreen pagedListScreen) {
			super(200);
			this.grid = pagedListScreen;
		}

		@Override // PagedView
		public int getCurrentPage() {
			// With no grid, it reports page 0 of 1 and ignores paging.
			PagedListScreen grid = this.grid;
			if (grid == null) {
				return 0;
			} else {
				return grid.pageIndex;
			}
		}

		@Override // PagedView
		public int onUpdate() {
			PagedListScreen grid = this.grid;
			if (grid == null) {
				return 1;
			} else {
				return grid.pageCount();
			}
		}

		@Override // PagedView
		public void onPrevious() {
			PagedListScreen grid = this.grid;
			if (grid == null) {
				return;
			} else {
				grid.nextPage();
			}
		}

		@Override // PagedView
		public void onNext() {
			PagedListScreen grid = this.grid;
			if (grid == null) {
				return;
			} else {
				grid.previousPage();
			}
		}
	}

	public class ShopData {
		public ShopDataLoader loader;
		/**
		 * Keyed by the string form of `levelValue`, so the sell paths can look up an item by the
		 * id they send.
		 */
		public Hashtable<String, Unit> loadedItems = new Hashtable();

		public ShopData() {
			this.loader = new ShopDataLoader();
			// The loader is registered before command 41 is sent, so the reply can't arrive with
			// no handler to take it. A send failure is only printed, and the list then never
			// loads.
			GameMain.engineBridge.registerReply(this.loader);
			try {
				GameMain.engineBridge.sendCommand((byte) 41);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		public class ShopDataLoader extends ItemListReply {
			@Override // ItemListReply
			public void onLoaded() {
				// Only bucket 5 feeds the id lookup table; the tabs still read every bucket
				// through the loader.
				Vector<Unit> propBag = this.buckets[5];

				for (int i = 0; i < propBag.size(); i++) {
					Unit prop = propBag.elementAt(i);
					loadedItems.put(String.valueOf(prop.levelValue), prop);
				}
				// The tab counts are filled only after the lookup table is complete, so taps after
				// this point can find their items.
				itemList.updateCounts(loader);
				itemList.selectDefaultTab();
			}
		}
	}

	public class AmountSelector implements PropAmountsConnect {
		public int itemId;

		public AmountSelector(int itemId) {
			this.itemId = itemId;
		}

		/**
		 * `itemCount` is the quantity chosen in the dialog, from 1 up to the stack size.
		 */
		@Override
		public void action(int itemCount) {
			EventConnect onConfirmSell = new EventConnect() {
				@Override
				public void action() {
					try {
						UiHelper.showLoading();
						NetReply reply = new SellReply();
						// The one-shot handler is put under the sell key before the packet goes
						// out, so the reply has somewhere to land.
						GameMain.engineBridge.handlers.put(reply.getKey(), reply);
						ByteArrayOutputStream output = new ByteArrayOutputStream();
						DataOutputStream dataOutput = new PrefixedDataOutput(output);
						// Packet 62 body: int shop type, int item id, short count.
						dataOutput.writeInt(shopSession.shopType);
						dataOutput.writeInt(itemId);
						dataOutput.writeShort(itemCount);
						byte[] byteArray = output.toByteArray();
						output.close();
						dataOutput.close();
						GameMain.engineBridge.sendPacket((byte) 62, byteArray);
					} catch (Exception ex) {
						ex.printStackTrace();
						UiHelper.closeLoading();
						GameMain.engineBridge.handlers.remove(String.valueOf(62));
					}
				}
			};
			Unit prop = shopData.loadedItems.get(String.valueOf(this.itemId));

			// An id missing from `loadedItems` silently does nothing. An item whose `isActive()`
			// is true must pass the confirmation dialog first, which is given 0 items so that it
			// shows its single-item message.
			if (prop != null) {
				if (prop.isActive()) {
					SellConfirmDialog confirm = new SellConfirmDialog(onConfirmSell, 0);
					ScreenManager.pushScreen(confirm);
				} else {
					onConfirmSell.action();
				}
			}
		}

		@Override
		public void detailed(Unit prop) {
			ScreenManager.pushScreen(new ItemInfoScreen(new ItemInfoInspectRequest(prop.levelValue)));
		}

		public class SellReply implements NetReply {
			@Override
			public String getKey() {
				return String.valueOf(62);
			}

			@Override
			public void readData(ByteArrayInputStream bytesInputStream) {
				// The loading indicator is closed before parsing, so it goes away even if reading
				// fails.
				UiHelper.closeLoading();
				try {
					DataInputStream input = new PrefixedDataInput(bytesInputStream);
					switch (input.readByte()) {
						case 0:
							SoundEffects.play((byte) 16, 1);
							// On success, the screen is marked unfinished and a new ShopData
							// re-requests the list, so `paint` finishes again only after the
							// refreshed list loads.
							finished = false;
							shopSession.reload();
							shopData = new ShopData();
							ResourceHelper.resetState();
							break;
						case 1:
							TipManager.getInstance().showTip(null, "出售失败");
							break;
						case 2:
							TipManager.getInstance().showTip(null, "商店键值错误");
							break;
						case 3:
							TipManager.getInstance().showTip(null, "距离太远");
							break;
						case 4:
							TipManager.getInstance().showTip(null, "该店不收购物品");
							break;
						case 5:
							TipManager.getInstance().showTip(null, "道具键值错误");
					}
					input.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// The handler removes itself after any reply, matching the put made before
				// sending.
				GameMain.engineBridge.handlers.remove(this.getKey());
			}
		}

	}

	public class MultiSelectButton extends SwitchButton {
		public MultiSelectButton() {
			super();

			String text = null;

			// At construction time `selection` is still null, so the label always starts in its
			// multi-select form.
			if (selection == null){
				text = "多选";
			}else{
				text = "单选";
			}

			label.setText(text);

			sellReply = new SellResultReply();
		}

		@Override // SwitchButton
		public void action() {
			SoundEffects.play((byte)4, 1);

			if (selection == null){
				if (selection == null){
					// Entering multi-select adds every grid item as a choice with nothing
					// selected; the tray then holds only this button and the sell button, and the
					// batch handler is registered.
					selection = new ChoiceSelector();
					for (int i = 0; i < itemGrid.itemCount(); i++){
						PropShellConnect item = (PropShellConnect)itemGrid.getItem(i);
						selection.addChoice(item);
					}

					screenManager.removeAll();

					label.setText("取消多选");
					screenManager.addButton(this);
					screenManager.addButton(sellButton);
					GameMain.engineBridge.registerReply(sellReply);
				}
			}else{
				cancelMultiSelect();
			}
		}

		/**
		 * Leaves selection mode: restores the tray, detaches the grid items from the selector,
		 * nulls `selection`, and drops the batch handler.
		 */
		public void cancelMultiSelect(){
			if (selection != null){
				resetSelectionMode(SellScreen.this);
				for (int i = 0; i < itemGrid.itemCount(); i++){
					PropShellConnect item = (PropShellConnect)itemGrid.getItem(i);
					selection.removeChoice(item);
				}
				selection = null;
				GameMain.engineBridge.handlers.remove(sellReply.getKey());
			}
		}
	}

	public class SelectAllButton extends SwitchButton {
		public SelectAllButton() {
			super();

			label.setText("全选");

			sellReply = new SellResultReply();
		}

		@Override
		public void action() {
			SoundEffects.play((byte)4, 1);

			if (selection == null){
				if (selection == null){
					selection = new ChoiceSelector();
					for (int i = 0; i < itemGrid.itemCount(); i++){
						PropShellConnect item = (PropShellConnect)itemGrid.getItem(i);
						selection.addChoice(item);
						// Unlike multi-select, every item is also selected, and the sell count
						// starts at the grid's item count.
						selection.select(item);
					}

					sellButton.updateCount(itemGrid.itemCount());
					screenManager.removeAll();
					label.setText("取消多选");

					screenManager.addButton(this);
					screenManager.addButton(sellButton);
					GameMain.engineBridge.registerReply(sellReply);
				}
			}else{
				cancelSelectAll();
			}
		}

		public void cancelSelectAll(){
			if (selection != null) {
				resetSelectionMode(SellScreen.this);

				for (int i = 0; i < itemGrid.itemCount(); i++) {
					PropShellConnect item = (PropShellConnect) itemGrid.getItem(i);
					selection.removeChoice(item);
				}

				selection = null;
				GameMain.engineBridge.handlers.remove(sellReply.getKey());
			}
		}
	}

	public SellResultReply sellReply;

	public class SellResultReply implements NetReply {
		/**
		 * `volatile` so that the count written by the sender thread is visible to the thread that
		 * delivers the replies.
		 */
		public volatile int remaining;

		private void countFailure() {
			// A failed item still counts down; the batch ends when its last reply arrives.
			if (--remaining <= 0) {
				ScreenManager.removeScreen(sellingOverlay);
				sellingOverlay.toSell = null;
				sellingOverlay.started = false;
				multiSelectButton.cancelMultiSelect();
			}
		}

		@Override
		public String getKey() {
			return String.valueOf(62);
		}

		@Override
		public void readData(ByteArrayInputStream bytesInputStream) {
			try {
				DataInputStream input = new PrefixedDataInput(bytesInputStream);

				switch (input.readByte()) {
					case 0:
						// Every reply decrements the count; the batch ends only when the last
						// outstanding reply arrives.
						--remaining;

						if (remaining <= 0) {
							SoundEffects.play((byte) 16, 1);
							TipManager.getInstance().showTip(null, "出售成功");
							finished = false;
							shopSession.reload();
							shopData = new ShopData();
							ResourceHelper.resetState();
							// After a successful batch, the tray and label are reset and the
							// overlay is removed and cleared for the next batch.
							resetSelectionMode(SellScreen.this);

							ScreenManager.removeScreen(sellingOverlay);
							sellingOverlay.toSell = null;
							sellingOverlay.started = false;
						}
						break;
					case 1:
						TipManager.getInstance().showTip(null, "出售失败");
						countFailure();
						break;
					case 2:
						TipManager.getInstance().showTip(null, "商店键值错误");
						countFailure();
						break;
					case 3:
						TipManager.getInstance().showTip(null, "距离太远");
						countFailure();
						break;
					case 4:
						// Code 4 ends the whole batch at once: the overlay is closed, the count is
						// zeroed, and the handler is removed, so later replies for the batch have
						// no handler.
						ScreenManager.removeScreen(sellingOverlay);
						sellingOverlay.toSell = null;
						sellingOverlay.started = false;
						remaining = 0;
						TipManager.getInstance().showTip(null, "该店不收购物品");
						resetSelectionMode(SellScreen.this);
						GameMain.engineBridge.handlers.remove(this.getKey());
						UiHelper.closeLoading();
						break;
					case 5:
						TipManager.getInstance().showTip(null, "道具键值错误");
						countFailure();
						break;
				}
				input.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				// If parsing fails, the loading indicator and the button tray are reset, but the
				// count and the overlay are left as they were.
				UiHelper.closeLoading();
				resetSelectionMode(SellScreen.this);
			}
		}
	}

	public class SellingOverlay extends Screen2 {
		/**
		 * Guards `onUpdate` so that a batch starts one sender thread, not one per frame.
		 */
		public boolean started;
		public Vector toSell;
		public TransformedImageItem frame;
		public WaveText sellingText;

		public SellingOverlay() {
			this.frame = new TransformedImageItem(SellScreen.this.loadImage("frame2.png", 36));
			this.sellingText = new WaveText(UiHelper.font28Plain, "物品出售中…", 0xffffff);
			this.sellingText.animating = true;
		}

		@Override
		public void onPaint(BitmapGraphics g) {
			this.frame.position(SellScreen.this.getMiddleX(), SellScreen.this.getMiddleY(), 3);
			this.frame.paint(g);
			sellingText.position(this.frame.getMiddleX(), this.frame.getMiddleY(), 3);
			sellingText.paint(g);
		}

		@Override
		public void onUpdate() {
			// Runs when `toSell` has been set and no batch has started; the sell button pushes the
			// overlay and then sets `toSell`, so the next update starts the send.
			if (!this.started && this.toSell != null){
				this.started = true;
				final Vector items = this.toSell;
				// Sends one sell request per chosen item on a background thread
				new Thread() {
					@Override
					public void run() {
						try {
							// The count is set before any packet is sent, so a reply can't arrive
							// while the count is still unset.
							sellReply.remaining = items.size();
						} catch (Exception ex){
							ex.printStackTrace();

							GameReset.reportError(ex);
						}

						for (int i = 0; i < items.size(); i++) {
							PropShellConnect propShell = (PropShellConnect)items.elementAt(i);
							try {
								ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
								DataOutputStream dataOutput = new PrefixedDataOutput(byteArrayOutputStream);
								// Same packet layout as the single sale, but each chosen item's
								// whole stack (`xpValue`) is sold.
								dataOutput.writeInt(shopSession.shopType);
								dataOutput.writeInt(propShell.getProp().levelValue);
								dataOutput.writeShort(propShell.getProp().xpValue);
								byte[] bytes = byteArrayOutputStream.toByteArray();
								byteArrayOutputStream.close();
								dataOutput.close();
								GameMain.engineBridge.sendPacket((byte) 62, bytes);
							} catch (Exception ex) {
								// A failed send is only reported, and no reply will count it down.
								ex.printStackTrace();

								GameReset.reportError(ex);
							}
						}
					}
				}.start();
			}
		}
	}

	public SellingOverlay sellingOverlay;

	public class SellButton extends SwitchButton {
		@Override
		public void action() {
			SoundEffects.play((byte)4, 1);

			// Runs only while a selection mode is active and the batch handler exists, and does
			// nothing when no item is chosen.
			if (sellReply != null && selection != null ){
				final Vector chosen = selection.selected;

				if (chosen.size() >0){
					boolean hasActions = false;

					for (int i = 0; i < chosen.size(); i++){
						PropShellConnect propShell = (PropShellConnect)chosen.elementAt(i);
						// If any chosen item's entry in `loadedItems` has `isActive()` true, the
						// whole batch waits for one confirmation.
						Unit prop = (Unit)shopData.loadedItems.get(String.valueOf(propShell.getProp().levelValue));
						if (prop != null && prop.isActive()){
							hasActions = true;
							break;
						}
					}

					if (hasActions){
						EventConnect onConfirmSell = new EventConnect() {
							@Override
							public void action() {
								// The overlay is pushed before `toSell` is set; setting `toSell`
								// is what makes the overlay begin sending.
								ScreenManager.pushScreen(sellingOverlay);
								sellingOverlay.toSell = chosen;
							}
						};
						// The chosen count is passed so that more than one item selects the plural
						// message.
						SellConfirmDialog confirm = new SellConfirmDialog(onConfirmSell, chosen.size());
						ScreenManager.pushScreen(confirm);
					}else{
						ScreenManager.pushScreen(sellingOverlay);
						sellingOverlay.toSell = chosen;
					}
				}
			}
		}

		public SellButton(){
			super();
			this.label.setText("出售");
		}

		public void updateCount(int newCount){
			// A count of zero or less shows the bare label; for example, 3 gives "出售(3)" and
			// starts the button's animation.
			if (newCount <= 0){
				label.setText("出售");
			}else{
				this.animating = true;
				StringBuilder sb = new StringBuilder();
				sb.append("出售(");
				sb.append(newCount);
				sb.append(")");
				String text = sb.toString();
				label.setText(text);
			}
		}
	}

	public class SellConfirmDialog extends PanelScreen {
		public EventConnect onCancel;
		public String message;

		/**
		 * Despite its name, `onCancel` runs on confirm; cancel only closes the dialog. A
		 * `totalItems` greater than 1 picks the message for several items.
		 */
		public SellConfirmDialog(EventConnect onCancel, int totalItems) {
			this.onCancel = onCancel;
			if (totalItems > 1) {
				this.message = "欲出售物品中有绑定物品，是否继续出售？";
			} else {
				this.message = "该物品为绑定物品，是否继续出售？";
			}
			// Centred on the canvas, not on the sell screen.
			this.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		}

		@Override
		public String getMessage() {
			return this.message;
		}

		@Override
		public void confirm() {
			ScreenManager.removeScreen(this);
			if (this.onCancel != null) {
				this.onCancel.action();
			}
		}

		@Override
		public void cancel() {
			ScreenManager.removeScreen(this);
		}
	}
}
