/*
 * Shows the bank's storage screen: a category tab panel, a paged item grid with a page button, and
 * a button tray for organizing the bag and for multi-select deposit. A StorageLoader registers an
 * ItemListReply and sends a list request; when the list loads, the tabs get counts and a default
 * tab, and selecting a tab fills the grid with PropCells from the matching bucket. Tapping a cell
 * either opens a PropMenuScreen offering equip and store, or, in multi-select mode, toggles the
 * cell in a shared ChoiceSelector for a batch deposit. Each action writes a packet through
 * GameMain.engineBridge and handles the answer in a NetReply looked up by a string key; most
 * answers call reloadData, which starts a new StorageLoader and clears finished until a later
 * paint sees the new list loaded.
 */
package app.bank.storage;

import HD.connect.MultipleChoiceConnect;
import HD.connect.PropShellConnect;
import HD.screen.connect.PropFunctionConnect;
import HD.screen.connect.Screen;

import app.loading.GameMain;
import app.career.ui.RuneMenu;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.prop.ui.ButtonTray;
import app.prop.ui.CountLabel;
import app.prop.ui.IconButton;
import app.prop.ui.ItemTabPanel;
import app.prop.ui.PropMenuScreen;
import app.resources.ResourceHelper;
import app.ui.paged.PagedListScreen;
import app.ui.paged.PagedView;
import game.effect2.TipManager;
import game.net.reply.ItemListReply;
import game.sound.SoundEffects;
import game.ui.ChoiceSelector;
import game.ui.UiHelper;
import game.unit.Unit;
import game.unit.UnitData;
import game.ScreenManager;
import ui.button.state.SwitchButton;
import ui.frame.Widget;
import ui.prop.PropCell;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Vector;

import netPack.NetReply;

public class BankStorageScreen extends Widget implements Screen {

	/**
	 * Menu action that stores one item into the bank; it keeps the Unit it was built with so the
	 * packet can carry that item's levelValue.
	 */
	public class StoreItemAction extends IconButton {
		public Unit item;

		public StoreItemAction(Unit prop) {
			item = prop;
		}

		public GameImage createIcon() {
			return loadImage("function_icon_storage.png", 5);
		}

		public void action() {

			SoundEffects.play(SoundEffects.SFX_OPEN, 1);
			ScreenManager.pushScreen(null);

			// 发送存储包
			try {
				UiHelper.showLoading();
				// The reply is put in the handler map before the packet goes out so the answer has
				// a handler when it arrives; a put under key "169" replaces any handler already
				// stored there, and DepositReply uses the same key.
				NetReply reply = new StoreItemReply();
				GameMain.engineBridge.handlers.put(reply.getKey(), reply);

				final ByteArrayOutputStream bos = new ByteArrayOutputStream();
				final PrefixedDataOutput ds = new PrefixedDataOutput(bos);
				// Payload is two ints: the bank's index, then the item's levelValue;
				// DepositAllAction writes the same layout for each selected cell.
				ds.writeInt(BankStorageScreen.this.bankData.index);
				ds.writeInt(item.levelValue);
				byte[] data = bos.toByteArray();
				bos.close();
				ds.close();
				GameMain.engineBridge.sendPacket((byte) -87, data);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public class StoreItemReply implements NetReply {
			public String getKey() {
				return String.valueOf(169);
			}

			public void readData(ByteArrayInputStream inBS) {
				UiHelper.closeLoading();
				final PrefixedDataInput in = new PrefixedDataInput(inBS);
				try {
					// A nonzero first byte means the bank is full and only a tip is shown; zero
					// reloads the storage list so the grid no longer shows the stored item.
					if (in.readByte() != 0) {
						TipManager.getInstance().showTip(null, "银行满了");
					} else {
						BankStorageScreen.this.reloadData();
						SoundEffects.play((byte) 6, 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Removing the handler after one answer makes this reply single-use; it runs
				// whether or not reading the status byte threw.
				GameMain.engineBridge.handlers.remove(this.getKey());
			}
		}

	}

	/**
	 * 装备功能的回调实现
	 */
	public class EquipCallback implements PropFunctionConnect {
		/**
		 * Callbacks that PropMenuScreen uses for the item it shows; removal and refresh both just
		 * reload the storage list.
		 */
		public void removeProp(Unit usable) {
			// 刷新仓库
			BankStorageScreen.this.reloadData();
		}

		public void closeScreen() {
			// Closing removes the owning bank screen, not just this storage view.
			ScreenManager.removeScreen(bankData);
		}

		public void equip(UnitData equipment) {
			UiHelper.showLoading();
			try {
				// Same pattern as storing: register EquipReply under key "30", then send the
				// equipment's levelValue as a single int.
				NetReply reply = new EquipReply(equipment);
				GameMain.engineBridge.handlers.put(reply.getKey(), reply);

				final ByteArrayOutputStream bos = new ByteArrayOutputStream();
				final PrefixedDataOutput ds = new PrefixedDataOutput(bos);
				ds.writeInt(equipment.levelValue);
				byte[] data = bos.toByteArray();
				bos.close();
				ds.close();
				GameMain.engineBridge.sendPacket((byte) 30, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void refresh() {
			BankStorageScreen.this.reloadData();
		}

		// 主角装备
		public class EquipReply implements NetReply {

			/**
			 * Kept so a level-too-low answer can name the item in the tip.
			 */
			public UnitData item;

			public EquipReply(UnitData item) {
				this.item = item;
			}

			public String getKey() {
				return String.valueOf(30);
			}

			public void readData(ByteArrayInputStream inBS) {
				UiHelper.closeLoading();
				try {
					PrefixedDataInput in = new PrefixedDataInput(inBS);
					byte code = in.readByte();
					// Status 0 closes the bank screen and opens RuneMenu(0); codes 1 to 7 each
					// show one fixed tip, and any other code shows nothing while the handler is
					// still removed.
					switch (code) {
					case 0:
						EquipCallback.this.closeScreen();
						try {
							// An OutOfMemoryError while building RuneMenu is caught here so the
							// code after the switch still removes the handler.
							ScreenManager.pushScreen(new RuneMenu(0));
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
						break;
					case 1:
						TipManager.getInstance().showTip(null, "装备物品不存在");
						break;
					case 2:
						TipManager.getInstance().showTip(null, "该物品不是装备");
						break;
					case 3:
						TipManager.getInstance().showTip(null, new StringBuffer().append("您等级不足，无法装备").append("\u00a4FFFFFF")
								.append("『")
								.append("\u00a4" + ResourceHelper.getColorHexByQuality(this.item.mode, this.item.level)).append(this.item.name)
								.append("\u00a4FFFFFF").append("』").toString());
						break;
					case 4:
						TipManager.getInstance().showTip(null, "装备卸载失败");
						break;
					case 5:
						TipManager.getInstance().showTip(null, "背包已满");
						break;
					case 6:
						TipManager.getInstance().showTip(null, "背包道具删除失败");
						break;
					case 7:
						TipManager.getInstance().showTip(null, "负重超过上限");
						break;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				GameMain.engineBridge.handlers.remove(this.getKey());
			}
		}// class EquipReply
	}

	/**
	 * Order matters here: itemGrid is placed to the right of categoryTabs, storeButton pages
	 * itemGrid, and the loader is created after both so the tabs it updates already exist;
	 * depositAction is built here but joins the menu only when multi-select starts.
	 */
	public BankStorageScreen(BankScreen bank, int x, int y, int w, int h, int anchor) {
		posX = x;
		posY = y;
		width3 = w;
		height3 = h;
		this.anchor = anchor;

		bankData = bank;
		titleImage = this.loadImage("screen_title_bank_larger.png", 5);

		categoryTabs = new CategoryTab(getLeft(), getTop() + 112, 260, 272, 20);
		itemGrid = new ItemGridView(categoryTabs.getRight(), getTop() + 112, 20);

		storeButton = new StorageSlotButton(itemGrid);

		loader = new StorageLoader();

		menu = new ButtonTray();
		menu.addButton(new OrganizeBagAction());

		// MultiSelectAction's constructor also creates depositReply, so that field is set only
		// from this point on.
		multiSelectAction = new MultiSelectAction();
		depositAction = new DepositAllAction();
		menu.addButton(multiSelectAction);
	}

	/**
	 * Resets finished, reloads the bank, and replaces the loader, which registers a fresh listener
	 * and sends a new list request; finished turns true again on the first paint after that list
	 * loads.
	 */
	public void reloadData() {
		finished = false;
		bankData.reload();
		loader = new StorageLoader();
	}

	public boolean finish() {
		return finished;
	}

	public void paint(BitmapGraphics g) {
		g.drawImageAnchored(titleImage, getLeft() + 128, getTop() + 54, 3);

		// Menu and page button are positioned on every paint because their spots depend on this
		// screen's right edge and on categoryTabs' bounds.
		menu.position(getRight() - 16, getTop() + 96, 40);
		this.menu.paint(g);
		categoryTabs.paint(g);

		itemGrid.paint(g);

		storeButton.position(categoryTabs.getMiddleX() - 8, categoryTabs.getBottom() + 8, 17);
		storeButton.paint(g);

		// finished follows loader.listener.loaded, so it becomes true only during painting, not
		// from the reply itself.
		if (!finished && this.loader != null && loader.listener.loaded) {
			finished = true;
		}
	}

	public void pointerDragged(int x, int y) {
		storeButton.pointerDragged(x, y);
		categoryTabs.pointerDragged(x, y);
		itemGrid.pageGrid.pointerDragged(x, y);
	}

	/**
	 * A press goes only to the first widget containing the point, checked in the order page
	 * button, tabs, grid, menu; drags and releases are passed on without a hit test so each widget
	 * can end its own gesture.
	 */
	public void pointerPressed(int x, int y) {
		if (storeButton.contains(x, y)) {
			storeButton.pointerPressed(x, y);
		} else if (categoryTabs.contains(x, y)) {
			categoryTabs.pointerPressed(x, y);
		} else if (itemGrid.contains(x, y)) {
			itemGrid.pageGrid.pointerPressed(x, y);
		} else if (menu.contains(x, y)) {
			menu.pointerPressed(x, y);
		}
	}

	public void pointerReleased(int x, int y) {
		storeButton.pointerReleased(x, y);
		categoryTabs.pointerReleased(x, y);
		itemGrid.pageGrid.pointerReleased(x, y); // 翻页
		menu.pointerReleased(x, y);

	}

	public void onPop() {
	}

	public ButtonTray menu;

	public MultiSelectAction multiSelectAction;
	public DepositAllAction depositAction;
	// 多选操作选中的对象
	public ChoiceSelector selection;

	/**
	 * Toggle for multi-select; selection is non-null exactly while the mode is on, and the other
	 * classes test it to decide how a tap behaves.
	 */
	public class MultiSelectAction extends SwitchButton {

		public MultiSelectAction() {

			String lbl = "多选";
			if (BankStorageScreen.this.selection == null)
				lbl = "多选";
			else
				lbl = "单选";

			label.setText(lbl);

			depositReply = new DepositReply();
		}

		public void action() {

			SoundEffects.play(SoundEffects.SFX_OPEN, 1);

			if (BankStorageScreen.this.selection == null) {
				if (BankStorageScreen.this.selection == null) {
					// Entering the mode adds every cell now in the grid as a choice, shows the
					// deposit button and registers depositReply so batch answers reach it.
					BankStorageScreen.this.selection = new ChoiceSelector();

					for (int i = 0; i < itemGrid.itemCount(); i++) {
						selection.addChoice((PropCell) itemGrid.getItem(i));
					}

					label.setText("取消多选");
					BankStorageScreen.this.menu.addButton(depositAction);
					GameMain.engineBridge.registerReply(depositReply);
				}
			} else {
				cancelSelection();
			}
		}

		/**
		 * Does nothing when selection is null, so tab switches and replies can call it freely;
		 * otherwise it resets the deposit label, hides the deposit button, removes each grid
		 * cell's choice and drops depositReply's key from the handler map.
		 */
		public void cancelSelection() {
			if (BankStorageScreen.this.selection != null) {
				label.setText("多选");
				depositAction.updateCountLabel(0);
				BankStorageScreen.this.menu.removeButton(depositAction);

				for (int i = 0; i < itemGrid.itemCount(); i++) {
					selection.removeChoice((PropCell) itemGrid.getItem(i));
				}
				selection = null;

				GameMain.engineBridge.handlers.remove(depositReply.getKey());
			}
		}
	}

	/**
	 * Sends one store packet per selected cell and lets DepositReply count the answers.
	 */
	public class DepositAllAction extends SwitchButton {

		public DepositAllAction() {

			label.setText("存入");
		}

		public void action() {

			SoundEffects.play(SoundEffects.SFX_OPEN, 1);

			// Returns before showing a loading indicator when multi-select is off or nothing is
			// selected.
			if (depositReply == null || selection == null)
				return;
			Vector<MultipleChoiceConnect> propCells = selection.selected;

			if (propCells.size() <= 0)
				return;
			UiHelper.showLoading();

			// pendingCount is set before any packet is sent; with three selected cells it starts
			// at 3 and DepositReply finishes on the third success.
			depositReply.pendingCount = propCells.size();

			for (int i = 0; i < propCells.size(); i++) {
				PropCell cell = (PropCell) propCells.elementAt(i);
				// 存入物品到银行
				try {
					// 发送存储包
					final ByteArrayOutputStream bos = new ByteArrayOutputStream();
					final PrefixedDataOutput ds = new PrefixedDataOutput(bos);
					ds.writeInt(bankData.index);
					ds.writeInt(cell.prop.levelValue);
					byte[] data = bos.toByteArray();
					bos.close();
					ds.close();

					GameMain.engineBridge.sendPacket((byte) -87, data);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Example: a count of 3 gives "存入(3)"; zero or a negative count gives plain "存入".
		 */
		public void updateCountLabel(int count) {

			if (count <= 0) {
				label.setText("存入");
			} else {
				StringBuffer buf = new StringBuffer();

				buf.append("存入").append('(').append(count).append(')');

				label.setText(buf.toString());
			}
		}
	}

	public DepositReply depositReply;

	/**
	 * Counts down success answers for a batch deposit; unlike the single-store reply it does not
	 * remove itself after each answer, since several answers are expected, and cancelSelection
	 * unregisters it.
	 */
	public class DepositReply implements NetReply {
		public int pendingCount;

		public String getKey() {
			return String.valueOf(169);
		}

		public void readData(ByteArrayInputStream inBS) {
			UiHelper.closeLoading();

			final PrefixedDataInput in = new PrefixedDataInput(inBS);
			try {
				// A nonzero status ends the batch at once: the list reloads and multi-select ends,
				// which also removes this reply's key, so later answers for the same batch no
				// longer reach it.
				if (in.readByte() != 0) {
					BankStorageScreen.this.reloadData();
					TipManager.getInstance().showTip(null, "银行满了");
					BankStorageScreen.this.multiSelectAction.cancelSelection();
				} else {
					UiHelper.closeLoading();
					// Tracing three items: successes take pendingCount from 3 to 2 to 1 to 0, and
					// only the last one reloads, plays the sound and shows the success tip.
					if (--pendingCount <= 0) {
						BankStorageScreen.this.reloadData();
						SoundEffects.play((byte) 6, 1);

						TipManager.getInstance().showTip(null, "存入成功");
						BankStorageScreen.this.multiSelectAction.cancelSelection();
					}
				}
			} catch (Exception e) {
				// A malformed answer also reloads and leaves multi-select so the grid and the
				// selection do not drift apart.
				e.printStackTrace();
				BankStorageScreen.this.reloadData();
				BankStorageScreen.this.multiSelectAction.cancelSelection();
			}
		}
	}

	/**
	 * Paged grid of PropCells, 680 by 328, whose tap handling depends on whether multi-select is
	 * on.
	 */
	public class ItemGridView extends PagedListScreen {


		public ItemGridView(int anchorX, int dock, int width) {
			super(anchorX, dock, 680, 328, width);
		}

		/**
		 * In multi-select a tap toggles the cell and the deposit label shows the new selected
		 * count; otherwise a PropMenuScreen centered on this screen opens with EquipCallback as
		 * its listener and a store action for the tapped item.
		 */
		public void onConnect(PropShellConnect connect) {
			if (BankStorageScreen.this.selection != null) {
				if (connect.hasSelected()) {
					BankStorageScreen.this.selection.deselect(connect);
				} else {
					BankStorageScreen.this.selection.select(connect);
				}
				depositAction.updateCountLabel(BankStorageScreen.this.selection.selected.size());

			} else {
				// 显示选项菜单
				final PropMenuScreen menu = new PropMenuScreen(connect.getProp(), BankStorageScreen.this.getMiddleX(),
						BankStorageScreen.this.getMiddleY(), 3);
				menu.propListener = new EquipCallback();
				menu.addAction(new StoreItemAction(connect.getProp()));
				ScreenManager.pushScreen(menu);
			}
		}
	};

	/**
	 * Tab panel whose addTab rebuilds the grid for the chosen tab.
	 */
	public class CategoryTab extends ItemTabPanel {
		public CategoryTab(int anchorX, int dock, int width, int panelHeight, int anchor) {
			super(anchorX, dock, width, panelHeight, anchor);
		}

		/**
		 * Leaves multi-select first so no selection refers to cells about to be dropped; the
		 * constructor assigns multiSelectAction only after categoryTabs and the loader, so it can
		 * still be null here.
		 */
		public void addTab(CountLabel tabLabel) {
			// 取消多选操作
			if (multiSelectAction != null)
				multiSelectAction.cancelSelection();

			// 刷新当前物品表格
			if (!itemGrid.isEmpty()) {
				itemGrid.getFirstItem();
			}
			itemGrid.items.removeAllElements();

			ItemListReply reply = BankStorageScreen.this.loader.listener;
			// 新页面类型
			int tabIndex = this.content.children3.indexOf(tabLabel);
			// tabLabel must be one of content's children; its position picks the matching bucket
			// from the current loader's reply, so tab order and bucket order must line up.
			Vector<Unit> items = reply.buckets[tabIndex];
			// 分配Shell
			Vector dest = new Vector();
			// Each Unit gets a new PropCell, so cells from the previous tab and any selection
			// state on them are not reused.
			for (int i = 0; i < items.size(); i++) {
				Unit prop = (Unit) items.elementAt(i);
				PropCell cell = new PropCell();
				cell.bindProp(prop);
				dest.addElement(cell);
			}
			itemGrid.setItems(dest);
		}
	}

	public BankScreen bankData;

	public boolean finished;

	/**
	 * Page control for itemGrid; with no view attached it reports page 0 of 1 and ignores next and
	 * previous.
	 */
	public class StorageSlotButton extends PagedView {

		/**
		 * 
		 * @param v
		 *            the PagedListScreen instance to control
		 */
		public StorageSlotButton(PagedListScreen v) {
			super(200);

			itemView = v;
		}

		public PagedListScreen itemView;

		public int getCurrentPage() {
			if (itemView == null) {
				return 0;
			}
			return itemView.pageIndex;
		}

		public int onUpdate() {
			if (itemView == null) {
				return 1;
			}
			return itemView.pageCount();
		}

		/**
		 * onNext moves to the next page and onPrevious to the previous one.
		 */
		public void onNext() {
			if (this.itemView == null) {
				return;
			}
			itemView.nextPage();
		}

		public void onPrevious() {
			if (this.itemView == null) {
				return;
			}
			itemView.previousPage();
		}
	};

	public CategoryTab categoryTabs;

	public StorageSlotButton storeButton;

	public ItemGridView itemGrid;

	public GameImage titleImage;

	public StorageLoader loader;

	public class StorageLoader {
		public LoadListener listener;

		public StorageLoader() {
			// The listener is registered before the request is sent so the answer already has a
			// handler.
			listener = new LoadListener();
			GameMain.engineBridge.registerReply(listener);

			// 向服务器请求物品列表
			try {
				GameMain.engineBridge.sendCommand((byte) 41);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public class LoadListener extends ItemListReply {
			/**
			 * When the list arrives, the tab counts are updated from it and the default tab is
			 * selected.
			 */
			public void onLoaded() {
				categoryTabs.updateCounts(StorageLoader.this.listener);

				categoryTabs.selectDefaultTab();
			}
		}
	}

	/**
	 * Asks the server to sort the bag; a status of 0 reloads the storage list, 1 shows a slow-down
	 * tip, and any other status shows nothing.
	 */
	public class OrganizeBagAction extends SwitchButton {
		public OrganizeBagAction() {
			label.setText("整理背包");
		}

		public void action() {

			SoundEffects.play(SoundEffects.SFX_OPEN, 1);

			// 显示Loading并请求整理背包
			UiHelper.showLoading();
			try {
				NetReply reply = new OrganizeBagReply();
				GameMain.engineBridge.handlers.put(reply.getKey(), reply);

				// 发送背包整理请求
				GameMain.engineBridge.sendCommand((byte) -28);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 背包整理的回执包处理器
		 */
		public class OrganizeBagReply implements NetReply {

			/**
			 * Like the other single-use replies, it is removed after one answer whatever the
			 * status, and it closes its stream once the status byte is read.
			 */
			public String getKey() {
				return String.valueOf(228);
			}

			public void readData(final ByteArrayInputStream inBS) {
				UiHelper.closeLoading();

				try {
					final DataInputStream in = new PrefixedDataInput(inBS);
					int done = in.readByte();
					switch (done) {

					case 0:
						// 刷新背包Screen
						BankStorageScreen.this.reloadData();
						break;

					case 1:
						TipManager.getInstance().showTip(null, "您的操作太快了，休息一下吧");
						break;
					}

					// clean up
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				GameMain.engineBridge.handlers.remove(this.getKey());
			}

		}// class OrganizeBagReply
	}
}
