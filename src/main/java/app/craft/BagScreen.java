/*
 * Shows the player's bag inside a parent screen. A tab list sits on the left, a paged item grid on
 * its right, a scroll bar pages that grid, and a tray holds the sort and expand buttons. Each
 * BagDataLoader registers a reply task and requests the bag contents. paint polls that task, and
 * on arrival sets finished, which the parent reads through finish(); it may also start a newcomer
 * guide. Sorting, expanding or equipping clears finished, asks the parent to reload and creates a
 * new loader, so the same cycle runs again.
 */
package app.craft;

import HD.connect.EventConnect;
import HD.connect.PropShellConnect;
import HD.screen.connect.PropFunctionConnect;
import HD.screen.connect.Screen;
import HD.screen.connect.ScreenEventConnect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.prop.ui.ButtonTray;
import app.prop.ui.CountLabel;
import app.prop.ui.ItemTabPanel;
import ui.prop.PropCell;
import app.prop.ui.PropMenuScreen;
import app.reward.ShopPanel;
import app.resources.ResourceHelper;
import app.career.ui.RuneMenu;
import app.ui.paged.PagedListScreen;
import app.ui.paged.PagedView;
import game.effect2.TipManager;
import game.newhand.NewHandState;
import game.net.reply.ItemListReply;
import game.sound.SoundEffects;
import game.ui.UiHelper;
import game.unit.Unit;
import newhand.bag.BagGuideScene;
import newhand.elixir.ElixirGuideScene;
import newhand.state.NewHandProgress;
import game.Screen2;
import game.ScreenManager;
import ui.button.state.SwitchButton;
import ui.frame.Widget;
import game.unit.UnitData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import netPack.NetReply;

public class BagScreen extends Widget implements Screen {

	/**
	 * Tab list; the index of a tab picks which bucket of the loaded item list fills rightList, and
	 * its right edge sets rightList's x.
	 */
	public PropTabList leftList;

	public PropListView rightList;

	/**
	 * Set by paint once the current loader's data has arrived, and cleared each time a new load
	 * starts, so finish() reports whether the latest request is done.
	 */
	public boolean finished;

	/**
	 * Gets reload() on every refetch; EquipFunctionConnect also casts it to Screen2 to remove it,
	 * so it must be a Screen2 there.
	 */
	public ScreenEventConnect parent;
	public ButtonTray actionBar;
	/**
	 * Replaced by a fresh loader on every refetch; paint only watches the current one.
	 */
	public BagDataLoader bagData;

	/**
	 * leftList must be built before rightList because rightList is placed at leftList.getRight().
	 * Creating the BagDataLoader last sends the bag request during construction.
	 */
	public BagScreen(ScreenEventConnect parent, int x, int y, int width, int height, int mode) {
		posX = x;
		posY = y;
		this.width3 = width;
		this.height3 = height;
		anchor = mode;
		this.parent = parent;
		title = loadImage("screen_title_prop_larger.png", 5);
		leftList = new PropTabList(getLeft(), getTop() + 112, 260, 272, 20);
		rightList = new PropListView(leftList.getRight(), getTop() + 112, 20);
		scrollBar = new ListScrollBar(rightList);
		actionBar = new ButtonTray();
		actionBar.addButton(new SortBagButton());
		actionBar.addButton(new ExpandBagButton());
		bagData = new BagDataLoader();
	}

	public void onLoaded() {
		if (leftList != null) {
			leftList.onLoaded();
		}
		if (rightList != null) {
			rightList.onLoaded();
		}
		if (actionBar != null) {
			actionBar.onLoaded();
		}
	}

	public ListScrollBar scrollBar;
	public GameImage title;

	public boolean finish() {
		return finished;
	}

	/**
	 * The tray and scroll bar positions are recomputed on every frame before they are drawn. The
	 * load check after painting runs only until finished is set, so the guide can start at most
	 * once per load.
	 */
	public void paint(BitmapGraphics g) {
		
		g.drawImageAnchored(title, getLeft() + 128, getTop() + 54, 3);
		actionBar.position(getRight() - 16, getTop() + 96, 40);
		actionBar.paint(g);
		leftList.paint(g);
		rightList.paint(g);
		scrollBar.position(leftList.getMiddleX() - 8, leftList.getBottom() + 8, 17);
		scrollBar.paint(g);
		if (finished) {
			return;
		}
		if (bagData != null) {
			if (bagData.task.loaded) {
				finished = true;
				// start the newcomer guide once the bag contents have arrived
				if (NewHandState.isActive() && NewHandState.isBlocked((byte) 1)) {
					// Only guide steps 1 and 3 start a scene; any other step still leaves finished
					// set.
					switch (NewHandProgress.step) {
					case 1: {
						NewHandProgress.begin(new ElixirGuideScene(this));
						
						break;
					}
					case 3: {
						NewHandProgress.begin(new BagGuideScene());
						break;
					}
					}
				}
			}
		}

	}

	/**
	 * Drags go to the scroll bar, the tabs and the grid without hit testing; the action tray never
	 * gets drags.
	 */
	public void pointerDragged(int x, int y) {
		scrollBar.pointerDragged(x, y);
		leftList.pointerDragged(x, y);
		rightList.pageGrid.pointerDragged(x, y);
	}

	/**
	 * Hit tests run in order and the first match wins, so the scroll bar takes presses before
	 * either list.
	 */
	public void pointerPressed(int x, int y) {
		if (scrollBar.contains(x, y)) {
			scrollBar.pointerPressed(x, y);
		} else if (leftList.contains(x, y)) {
			leftList.pointerPressed(x, y);
		} else if (rightList.contains(x, y)) {
			rightList.pageGrid.pointerPressed(x, y);
		} else if (actionBar.contains(x, y)) {
			actionBar.pointerPressed(x, y);
		}
	}

	/**
	 * Releases go to every child without hit testing, so a press can end outside the widget it
	 * started in.
	 */
	public void pointerReleased(int x, int y) {
		scrollBar.pointerReleased(x, y);
		leftList.pointerReleased(x, y);
		rightList.pageGrid.pointerReleased(x, y);
		actionBar.pointerReleased(x, y);
	}

	/**
	 * getCurrentPage reports the current page, onUpdate the page count (1 with no target), onNext
	 * moves forward and onPrevious moves back.
	 */
	public class ListScrollBar extends PagedView {
		public PagedListScreen target;

		public ListScrollBar(PagedListScreen target) {
			super(200);
			this.target = target;
		}

		public int getCurrentPage() {
			if (target == null) {
				return 0;
			}
			return target.pageIndex;
		}

		public int onUpdate() {
			if (target == null) {
				return 1;
			}
			return target.pageCount();
		}

		public void onNext() {
			if (target == null) {
				return;
			}
			target.nextPage();
		}

		public void onPrevious() {
			if (target == null) {
				return;
			}
			target.previousPage();
		}
	}

	public class SortBagButton extends SwitchButton {

		public SortBagButton() {
			label.setText("\u6574\u7406\u80cc\u5305");
		}

		/**
		 * The reply handler is put in the bridge's handler table before the command is sent, so an
		 * early answer finds it.
		 */
		public void action() {
			SoundEffects.play((byte) 4, 1);
			UiHelper.showLoading();
			try {
				NetReply sortBagReply = new SortBagReply();
				GameMain.engineBridge.handlers.put(sortBagReply.getKey(), sortBagReply);
				GameMain.engineBridge.sendCommand((byte) -28);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public class SortBagReply implements NetReply {

			// 228 is the unsigned value of the command byte -28
			public String getKey() {
				return String.valueOf(228);
			}

			/**
			 * The loading overlay closes before the status is read. Status 0 restarts the load
			 * cycle: finished is cleared, the grid page refreshed, the parent reloaded and a new
			 * loader sent. Status 1 shows a tip, and any other value does nothing. The handler is
			 * removed after the try block, so that also happens when parsing throws an Exception.
			 */
			public void readData(ByteArrayInputStream bin) {
				UiHelper.closeLoading();
				try {
					DataInputStream input = new PrefixedDataInput(bin);
					switch (input.readByte()) {
					case 0: {
						finished = false;
						rightList.refreshPage();
						parent.reload();
						bagData = new BagDataLoader();
						break;
					}
					case 1: {
						TipManager.getInstance().showTip(null,
								"\u60a8\u7684\u64cd\u4f5c\u592a\u5feb\u4e86\uff0c\u4f11\u606f\u4e00\u4e0b\u5427");
						break;
					}
					}
					input.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				GameMain.engineBridge.handlers.remove(getKey());
			}
		}
	}

	public class ExpandBagButton extends SwitchButton {

		public ExpandBagButton() {
			label.setText("\u6269\u5145\u80cc\u5305");
		}

		/**
		 * The bag is refetched only when the shop panel fires ExpandBagConnect, not when the panel
		 * opens.
		 */
		public void action() {
			SoundEffects.play((byte) 4, 1);
			ShopPanel vipRecharge = new ShopPanel(0);
			vipRecharge.purchaseListener = new ExpandBagConnect();
			ScreenManager.pushScreen(vipRecharge);
		}

		public class ExpandBagConnect implements EventConnect {

			/**
			 * Resets resource state first, then runs the same restart as a successful sort.
			 */
			public void action() {
				ResourceHelper.resetState();
				finished = false;
				parent.reload();
				bagData = new BagDataLoader();
			}
		}
	}

	/**
	 * Listener given to each item menu that onConnect opens; it carries out equip requests and bag
	 * refreshes.
	 */
	public class EquipFunctionConnect implements PropFunctionConnect {

		public void closeScreen() {
			ScreenManager.removeScreen((Screen2) parent);
		}

		/**
		 * Sends item.levelValue as one int through a prefixed stream as packet 30. An EquipReply
		 * holding the item is registered first under key "30", so its failure text can name the
		 * item.
		 */
		public void equip(UnitData item) {
			UiHelper.showLoading();
			try {
				NetReply equipReply = new EquipReply(item);
				GameMain.engineBridge.handlers.put(equipReply.getKey(), equipReply);
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				DataOutputStream output = new PrefixedDataOutput(bout);
				output.writeInt(item.levelValue);
				byte[] buffer = bout.toByteArray();
				bout.close();
				output.close();
				GameMain.engineBridge.sendPacket((byte) 30, buffer);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Same restart as after a sort, with resource state reset at the end; removeProp ignores
		 * its argument and just calls this.
		 */
		public void refresh() {
			finished = false;
			parent.reload();
			bagData = new BagDataLoader();
			ResourceHelper.resetState();

		}

		public void removeProp(Unit item) {
			refresh();
		}

		public class EquipReply implements NetReply {

			public UnitData item;

			public EquipReply(UnitData prop) {
				this.item = prop;
			}

			public String getKey() {
				return String.valueOf(30);
			}

			/**
			 * Status 0 removes the parent screen and pushes RuneMenu(0). An OutOfMemoryError while
			 * building that menu is caught and printed instead of propagating. Statuses 1 to 7
			 * each show a fixed tip, and other values show nothing. Status 3 also adds the item
			 * name, colour-coded from mode and rank2 and followed by a reset to FFFFFF.
			 */
			public void readData(ByteArrayInputStream bin) {
				UiHelper.closeLoading();
				try {
					DataInputStream input = new PrefixedDataInput(bin);
					switch (input.readByte()) {
					case 0: {
						closeScreen();
						try {
							ScreenManager.pushScreen(new RuneMenu(0));
						} catch (OutOfMemoryError error) {
							error.printStackTrace();
						}
						break;
					}
					case 1: {
						TipManager.getInstance().showTip(null, "\u88c5\u5907\u7269\u54c1\u4e0d\u5b58\u5728");
						break;
					}
					case 2: {
						TipManager.getInstance().showTip(null, "\u8be5\u7269\u54c1\u4e0d\u662f\u88c5\u5907");
						break;
					}
					case 3: {
						StringBuffer strBuffer = new StringBuffer();
						strBuffer.append("\u60a8\u7b49\u7ea7\u4e0d\u8db3\uff0c\u65e0\u6cd5\u88c5\u5907\u300e").append(
								"\u00a4" + ResourceHelper.getColorHexByQuality(item.mode, item.rank2)).append(item.name);
						strBuffer.append("\u00a4FFFFFF").append("\u300f");
						TipManager.getInstance().showTip(null, strBuffer.toString());
						break;
					}
					case 4: {
						TipManager.getInstance().showTip(null, "\u88c5\u5907\u5378\u8f7d\u5931\u8d25");
						break;
					}
					case 5: {
						TipManager.getInstance().showTip(null, "\u80cc\u5305\u5df2\u6ee1");
						break;
					}
					case 6: {
						TipManager.getInstance().showTip(null, "\u80cc\u5305\u9053\u5177\u5220\u9664\u5931\u8d25");
						break;
					}
					case 7: {
						TipManager.getInstance().showTip(null, "\u8d1f\u91cd\u8d85\u8fc7\u4e0a\u9650");
						break;
					}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				GameMain.engineBridge.handlers.remove(getKey());
			}
		}

	}

	/**
	 * Each loader owns a new task, registers it with the bridge and then sends command 41, so a
	 * reply is never matched to an older loader's task.
	 */
	public class BagDataLoader {
		public BagDataTask task;

		public BagDataLoader() {
			task = new BagDataTask();
			GameMain.engineBridge.registerReply(task);
			try {
				GameMain.engineBridge.sendCommand((byte) 41);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public class BagDataTask extends ItemListReply {

			/**
			 * Refreshes the tab counts from this task and selects the default tab; loader.task is
			 * this same object.
			 */
			public void onLoaded() {
				BagDataLoader loader = BagDataLoader.this;
				loader.getOuterScreen().leftList.updateCounts(loader.task);
				loader.getOuterScreen().leftList.selectDefaultTab();
			}
		}

		final BagScreen getOuterScreen() {
			return BagScreen.this;
		}
	}

	public class PropTabList extends ItemTabPanel {

		public PropTabList(int x, int y, int width, int height, int anchor) {
			super(x, y, width, height, anchor);
		}

		/**
		 * Empties the grid, then builds one PropCell per Unit, in bucket order, from the bucket at
		 * the tab's index in the current task. The tab must already be in this list, and bagData's
		 * task must hold buckets.
		 */
		public void addTab(CountLabel tab) {
			rightList.items.removeAllElements();
			ItemListReply data = bagData.task;
			int tab_index = this.indexOf(tab);
			Vector<Unit> propList = data.buckets[tab_index];
			Vector<PropCell> items = new Vector<>();
			for (int i = 0; i < propList.size(); i++) {
				Unit prop = propList.elementAt(i);
				PropCell view = new PropCell();
				view.bindProp(prop);
				items.addElement(view);
			}
			rightList.setItems(items);
		}
	}

	public class PropListView extends PagedListScreen {

		public PropListView(int x, int y, int anchor) {
			super(x, y, 680, 328, anchor);
		}

		/**
		 * Opens an item menu centred on this bag screen, with a new EquipFunctionConnect as its
		 * listener.
		 */
		public void onConnect(PropShellConnect prop) {
			PropMenuScreen menu = new PropMenuScreen(prop.getProp(), BagScreen.this.getMiddleX(),
					BagScreen.this.getMiddleY(), 3);
			menu.propListener = new EquipFunctionConnect();
			ScreenManager.pushScreen(menu);
		}

	}
}
