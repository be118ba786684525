/*
 * Shows a guild depot's items as category tabs beside a paged grid of item cells, with sort,
 * multi-select and deposit buttons. On construction and on every reset, PreviewLoader registers an
 * ItemListReply and sends command 41. When that list arrives, its buckets fill the tab counts, and
 * choosing a tab turns that bucket's units into PropCells for the grid. Sort, store, equip and
 * bulk deposit each register a NetReply with GameMain.engineBridge before sending; the reply reads
 * a result code, shows a tip or reloads, and then unregisters itself. The selection field is the
 * mode switch: null means a tap opens an item menu, and non-null means taps toggle cells for a
 * bulk deposit.
 */
package app.guild;

import HD.connect.PropShellConnect;
import HD.screen.connect.PropFunctionConnect;
import HD.screen.connect.Screen;
import HD.screen.connect.ScreenEventConnect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import app.loading.GameMain;
import app.resources.ResourceHelper;
import ui.frame.Widget;
import game.effect2.TipManager;
import game.unit.Unit;
import game.unit.UnitData;
import game.net.reply.ItemListReply;
import game.ui.ChoiceSelector;
import game.ui.UiHelper;
import app.career.ui.RuneMenu;
import app.prop.ui.ButtonTray;
import app.prop.ui.CountLabel;
import app.prop.ui.IconButton;
import app.prop.ui.ItemTabPanel;
import app.prop.ui.PropMenuScreen;
import ui.prop.PropCell;
import ui.button.state.SwitchButton;
import app.ui.paged.PagedListScreen;
import app.ui.paged.PagedView;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.net.SocketClient;
import netPack.NetReply;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.sound.SoundEffects;
import game.Screen2;
import game.ScreenManager;

public class DepotScreen extends Widget implements Screen {

	public GroupTab tabBar;
	public GameImage titleIcon;
	public ItemGrid itemGrid;
	public ScrollWrapper scrollBar;
	/**
	 * Set by paint once the preview list has loaded and read back by finish; reset clears it
	 * again.
	 */
	public boolean closed;
	/**
	 * Replaced on every reset; its task holds the latest item list, whose buckets GroupTab reads
	 * by tab index.
	 */
	public PreviewLoader previewLoader;
	public ScreenEventConnect eventHandler;

	public ButtonTray buttons;
	public MultiSelectButton multiSelectButton;
	/**
	 * Null outside multi-select mode; ItemGrid.onConnect and DepositButton.action branch on it,
	 * and MultiSelectButton both creates it and clears it.
	 */
	public ChoiceSelector selection;
	/**
	 * Built once, but it sits in the button tray only while multi-select is on.
	 */
	public DepotScreen.DepositButton depositButton;
	/**
	 * Created by the MultiSelectButton constructor and shared by every bulk deposit; its remaining
	 * count tracks the replies still owed.
	 */
	public DepositReply depositReply;

	public DepotScreen(ScreenEventConnect eventListener, int left, int top, int right,
			int down, int anchor) {
		this.posX = left;
		this.posY = top;
		this.width3 = right;
		this.height3 = down;
		this.anchor = anchor;
		this.eventHandler = eventListener;
		this.titleIcon = this.loadImage("screen_title_depot_larger.png", 5);
		// The grid is placed against the tab bar's right edge, so the tab bar has to be built
		// first; the scroll wrapper then pages the grid.
		this.tabBar = new DepotScreen.GroupTab(this.getLeft(), this.getTop() + 112, 260, 272,
				20);
		this.itemGrid = new DepotScreen.ItemGrid(this.tabBar.getRight(),
				this.getTop() + 112, 20);
		this.scrollBar = new DepotScreen.ScrollWrapper(this.itemGrid);
		this.previewLoader = new DepotScreen.PreviewLoader();
		// MultiSelectButton is built before depositButton, and its constructor creates
		// depositReply; depositButton joins the tray only when multi-select begins.
		this.buttons = new ButtonTray();
		this.buttons.addButton(new DepotScreen.SortButton());
		this.multiSelectButton = new MultiSelectButton();
		this.depositButton = new DepotScreen.DepositButton();
		this.buttons.addButton(this.multiSelectButton);
	}

	/**
	 * Reloads through the event handler and requests a fresh item list; closed stays false until
	 * paint sees the new list loaded.
	 */
	public void reset() {
		this.closed = false;
		this.eventHandler.reload();
		this.previewLoader = new DepotScreen.PreviewLoader();
	}

	@Override
	public boolean finish() {
		return this.closed;
	}

	@Override
	public void paint(BitmapGraphics graphics) {
		graphics.drawImageAnchored(this.titleIcon, this.getLeft() + 128,
				this.getTop() + 54, 3);
		// Buttons and scroll bar are repositioned on every paint, relative to the screen and the
		// tab bar, before they are drawn.
		this.buttons.position(this.getRight() - 16, this.getTop() + 96, 40);
		this.buttons.paint(graphics);
		this.tabBar.paint(graphics);
		this.itemGrid.paint(graphics);
		this.scrollBar.position(this.tabBar.getMiddleX() - 8, this.tabBar.getBottom() + 8,
				17);
		this.scrollBar.paint(graphics);
		// finish turns true from the first paint after the current item list reply has been marked
		// loaded.
		if (!this.closed && this.previewLoader != null
				&& this.previewLoader.task.loaded) {
			this.closed = true;
		}

	}

	@Override
	public void onLoaded() {
	}

	@Override
	public void pointerDragged(int x, int y) {
		this.scrollBar.pointerDragged(x, y);
		this.tabBar.pointerDragged(x, y);
		this.itemGrid.pageGrid.pointerDragged(x, y);
	}

	@Override
	public void pointerPressed(int x, int y) {
		// Only the first region hit, tested in this order, receives the press, while drags and
		// releases go to every area.
		if (this.scrollBar.contains(x, y)) {
			this.scrollBar.pointerPressed(x, y);
		} else if (this.tabBar.contains(x, y)) {
			this.tabBar.pointerPressed(x, y);
		} else if (this.itemGrid.contains(x, y)) {
			this.itemGrid.pageGrid.pointerPressed(x, y);
		} else if (this.buttons.contains(x, y)) {
			this.buttons.pointerPressed(x, y);
		}

	}

	@Override
	public void pointerReleased(int x, int y) {
		this.scrollBar.pointerReleased(x, y);
		this.tabBar.pointerReleased(x, y);
		this.itemGrid.pageGrid.pointerReleased(x, y);
		this.buttons.pointerReleased(x, y);
	}

	public class SortButton extends SwitchButton {

		public SortButton() {
			this.label.setText("整理背包");
		}

		@Override
		public void action() {
			SoundEffects.play((byte) 4, 1);
			UiHelper.showLoading();
			try {
				// The handler is registered under 228 before the command goes out, so an early
				// answer still finds it; on a send failure it is removed and the loading overlay
				// closed.
				SocketClient client = GameMain.engineBridge;
				NetReply reply = new DepotScreen.SortButton.SortReply();
				client.handlers.put(reply.getKey(), reply);
				GameMain.engineBridge.sendCommand((byte) -28);
			} catch (Exception e) {
				e.printStackTrace();
				UiHelper.closeLoading();
				GameMain.engineBridge.handlers.remove(String.valueOf(228));
			}

		}

		public class SortReply implements NetReply {
			@Override
			public String getKey() {
				// unsigned form of the command byte -28
				return String.valueOf(228);
			}

			@Override
			public void readData(ByteArrayInputStream stream) {
				UiHelper.closeLoading();

				try {
					DataInputStream dataInput = new PrefixedDataInput(stream);
					// 0 reloads the list and 1 shows a too-fast tip; any other code only closes
					// the loading overlay.
					switch (dataInput.readByte()) {
					case 0:
						DepotScreen.this.reset();
						break;
					case 1:
						TipManager.getInstance().showTip(null,
								"您的操作太快了，休息一下吧");
					}

					dataInput.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Removed after every reply, so each press of the button registers a fresh
				// handler.
				SocketClient client = GameMain.engineBridge;
				String key = String.valueOf(228);
				client.handlers.remove(key);
			}
		}
	}

	public class PreviewLoader {
		public DepotScreen.PreviewLoader.PreviewTask task;

		public PreviewLoader() {
			this.task = new DepotScreen.PreviewLoader.PreviewTask();
			// Registered before command 41 is sent, for the same reason as the sort reply; a send
			// failure is only printed.
			GameMain.engineBridge.registerReply(this.task);

			try {
				GameMain.engineBridge.sendCommand((byte) 41);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		public class PreviewTask extends ItemListReply {
			public PreviewTask() {
			}

			@Override
			public void onLoaded() {
				// Tab counts come from the loaded buckets first, then the default tab is selected.
				DepotScreen.this.tabBar.updateCounts(PreviewLoader.this.task);
				DepotScreen.this.tabBar.selectDefaultTab();
			}
		}
	}

	public class GroupTab extends ItemTabPanel {

		public GroupTab(int left, int top, int right, int down, int boxes) {
			super(left, top, right, down, boxes);
		}

		/**
		 * Fills the grid from the bucket at this tab's position among the panel's children, so tab
		 * order must match bucket order; a tab missing from content.children3 gives index -1.
		 * Multi-select is left first because the selection refers to the cells about to be
		 * replaced. Example: the third tab reads buckets[2], and each Unit in it becomes one bound
		 * PropCell.
		 */
		@Override
		public void addTab(CountLabel tab) {
			if (DepotScreen.this.multiSelectButton != null) {
				DepotScreen.this.multiSelectButton.exitMultiSelect();
			}

			if (!DepotScreen.this.itemGrid.isEmpty()) {
				DepotScreen.this.itemGrid.getFirstItem();
			}

			DepotScreen.this.itemGrid.items.removeAllElements();
			ItemListReply reply = DepotScreen.this.previewLoader.task;
			int index = this.content.children3.indexOf(tab);
			Vector items = reply.buckets[index];
			Vector cells = new Vector();

			for (int i = 0; i < items.size(); ++i) {
				Unit u = (Unit) items.elementAt(i);
				PropCell cell = new PropCell();
				cell.bindProp(u);
				cells.addElement(cell);
			}

			DepotScreen.this.itemGrid.setItems(cells);
		}
	}

	public class ScrollWrapper extends PagedView {

		public PagedListScreen wrappedBar;

		public ScrollWrapper(PagedListScreen pListScreen) {
			super(200);
			this.wrappedBar = pListScreen;
		}

		/**
		 * With no wrapped list the bar reports page 0 of 1 page.
		 */
		@Override
		public int getCurrentPage() {
			return this.wrappedBar == null ? 0 : this.wrappedBar.pageIndex;
		}

		@Override
		public int onUpdate() {
			return this.wrappedBar == null ? 1 : this.wrappedBar.pageCount();
		}

		/**
		 * onNext moves the grid forward a page and onPrevious moves it back.
		 */
		@Override
		public void onNext() {
			if (this.wrappedBar != null) {
				this.wrappedBar.nextPage();
			}

		}

		@Override
		public void onPrevious() {
			if (this.wrappedBar != null) {
				this.wrappedBar.previousPage();
			}

		}
	}

	public class ItemGrid extends PagedListScreen {

		public ItemGrid(int left, int top, int margin) {
			super(left, top, 680, 328, margin);
		}

		/**
		 * In multi-select mode a tap toggles the cell in the selection and refreshes the deposit
		 * label with the new count. Otherwise it opens an item menu centred on the screen,
		 * offering equip through EquipCallback and a single store action.
		 */
		@Override
		public void onConnect(PropShellConnect connect) {
			if (DepotScreen.this.selection != null) {
				if (connect.hasSelected()) {
					DepotScreen.this.selection.deselect(connect);
				} else {
					DepotScreen.this.selection.select(connect);
				}

				DepotScreen.this.depositButton
						.updateCount(DepotScreen.this.selection.selected.size());
			} else {
				PropMenuScreen propMenu = new PropMenuScreen(connect.getProp(),
						DepotScreen.this.getMiddleX(),
						DepotScreen.this.getMiddleY(), 3);
				propMenu.propListener = new DepotScreen.EquipCallback();
				propMenu.addAction(new DepotScreen.StoreAction(connect.getProp()));
				ScreenManager.pushScreen(propMenu);
			}

		}
	}

	public class StoreAction extends IconButton {

		public Unit target;

		public StoreAction(Unit target) {
			this.target = target;
		}

		/**
		 * Sends one store request for the target as command -75: byte 14, the event handler's
		 * code, then the unit's levelValue. This is the same body DepositButton sends for each
		 * cell, and the reply handler is registered before sending.
		 */
		@Override
		public void action() {
			SoundEffects.play((byte) 4, 1);
			ScreenManager.pushScreen(null);

			try {
				UiHelper.showLoading();
				SocketClient client = GameMain.engineBridge;
				NetReply reply = new DepotScreen.StoreAction.StoreReply();
				client.handlers.put(reply.getKey(), reply);
				ByteArrayOutputStream packet = new ByteArrayOutputStream();
				DataOutputStream dataOutput = new PrefixedDataOutput(packet);
				dataOutput.writeByte(14);
				dataOutput.writeInt(DepotScreen.this.eventHandler.getCode());
				dataOutput.writeInt(this.target.levelValue);
				byte[] data = packet.toByteArray();
				packet.close();
				dataOutput.close();
				GameMain.engineBridge.sendPacket((byte) -75, data);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public GameImage createIcon() {
			return loadImage("function_icon_storage.png", 5);
		}

		/**
		 * Uses the same key 181 as DepositReply.
		 */
		public class StoreReply implements NetReply {

			@Override
			public void readData(ByteArrayInputStream stream) {
				UiHelper.closeLoading();
				DataInputStream dataInput = new PrefixedDataInput(stream);

				try {
					// The first byte is skipped; the second is the result code.
					dataInput.readByte();
					switch (dataInput.readByte()) {
					// 0 reloads and plays a sound; 9 also reloads and leaves multi-select; every
					// other code only shows its tip.
					case 0:
						DepotScreen.this.reset();
						SoundEffects.play((byte) 6, 1);
						break;
					case 1:
						TipManager.getInstance().showTip(null,
								"没有公会建筑");
						break;
					case 2:
						TipManager.getInstance().showTip(null,
								"建筑物没有该功能");
						break;
					case 3:
						TipManager.getInstance().showTip(null,
								"不是自己公会的建筑");
						break;
					case 4:
						TipManager.getInstance().showTip(null,
								"您还没有公会");
						break;
					case 5:
						TipManager.getInstance().showTip(null,
								"道具信息错误");
						break;
					case 6:
						TipManager.getInstance().showTip(null,
								"仓库已满");
						break;
					case 7:
						TipManager.getInstance().showTip(null,
								"存入失败");
						break;
					case 8:
						TipManager.getInstance().showTip(null,
								"您的权限不足");
						break;
					case 9:
						DepotScreen.this.reset();
						DepotScreen.this.multiSelectButton.exitMultiSelect();
						TipManager.getInstance().showTip(null,
								"不能存入绑定物品");
						break;
					default:
						TipManager.getInstance().showTip(null,
								"存入发生未知错误");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Removed after any reply, including one that failed to parse.
				SocketClient client = GameMain.engineBridge;
				String commandString = String.valueOf(181);
				client.handlers.remove(commandString);
			}

			@Override
			public String getKey() {
				// unsigned form of the command byte -75
				return String.valueOf(181);
			}
		}
	}

	/**
	 * Menu callback: removing or refreshing a prop reloads the depot. Closing removes the event
	 * handler's screen, which must be a Screen2 for the cast to succeed.
	 */
	public class EquipCallback implements PropFunctionConnect {

		@Override
		public void removeProp(Unit prop) {
			DepotScreen.this.reset();
		}

		@Override
		public void refresh() {
			DepotScreen.this.reset();
		}

		@Override
		public void closeScreen() {
			ScreenManager.removeScreen((Screen2) DepotScreen.this.eventHandler);
		}

		/**
		 * Sends the unit's levelValue as command 30, with EquipReply registered under 30 first; 30
		 * is positive, so its key needs no unsigned conversion.
		 */
		@Override
		public void equip(UnitData prop) {
			UiHelper.showLoading();

			try {
				SocketClient client = GameMain.engineBridge;
				NetReply reply = new DepotScreen.EquipCallback.EquipReply(prop);
				client.handlers.put(reply.getKey(), reply);
				ByteArrayOutputStream team = new ByteArrayOutputStream();
				DataOutputStream dataOutput = new PrefixedDataOutput(team);
				dataOutput.writeInt(prop.levelValue);
				byte[] data = team.toByteArray();
				team.close();
				dataOutput.close();
				GameMain.engineBridge.sendPacket((byte) 30, data);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		public class EquipReply implements NetReply {

			public UnitData equipProp;

			public EquipReply(UnitData equipProp) {
				this.equipProp = equipProp;
			}

			@Override
			public void readData(ByteArrayInputStream stream) {
				UiHelper.closeLoading();

				try {
					DataInputStream input = new PrefixedDataInput(stream);
					switch (input.readByte()) {
					case 0:
						// Success closes the depot screen and then opens RuneMenu; if building the
						// menu runs out of memory, the error is printed and the depot stays
						// closed.
						EquipCallback.this.closeScreen();

						try {
							ScreenManager.pushScreen(new RuneMenu((byte) 0));
						} catch (OutOfMemoryError error) {
							error.printStackTrace();
						}
						break;
					case 1:
						TipManager.getInstance().showTip(null,
								"装备物品不存在");
						break;
					case 2:
						TipManager.getInstance().showTip(null,
								"该物品不是装备");
						break;
					case 3:
						// Builds the level-too-low message followed by the item name in brackets.
						// Each ¤ marker followed by a hex code switches the text colour: white
						// around the brackets, and ResourceHelper's quality colour for the name.
						StringBuffer buffer = new StringBuffer();
						buffer.append("您等级不足，无法装备").append("¤FFFFFF")
								.append("『")
								.append("¤"
										+ ResourceHelper.getColorHexByQuality(
												this.equipProp.mode,
												this.equipProp.level))
								.append(this.equipProp.name)
								.append("¤FFFFFF").append("』");
						TipManager.getInstance().showTip(null,
								buffer.toString());
						break;
					case 4:
						TipManager.getInstance().showTip(null,
								"装备卸载失败");
						break;
					case 5:
						TipManager.getInstance().showTip(null,
								"背包已满");
						break;
					case 6:
						TipManager.getInstance().showTip(null,
								"背包道具删除失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Removed after every reply; codes with no case only close the loading overlay.
				SocketClient client = GameMain.engineBridge;
				String key = String.valueOf(30);
				client.handlers.remove(key);
			}

			@Override
			public String getKey() {
				return String.valueOf(30);
			}
		}
	}

	public class DepositButton extends SwitchButton {

		public DepositButton() {
			this.label.setText("存入");
		}

		/**
		 * Zero or a negative count shows the plain label; a count of 3 shows 存入(3).
		 */
		public void updateCount(int count) {
			if (count <= 0) {
				this.label.setText("存入");
			} else {
				String info = "存入(" + count + ")";
				this.label.setText(info);
			}

		}

		@Override
		public void action() {
			SoundEffects.play((byte) 4, 1);
			// Needs both a live selection and the shared depositReply; with nothing selected,
			// nothing is sent.
			if (DepotScreen.this.depositReply != null
					&& DepotScreen.this.selection != null) {
				Vector items = DepotScreen.this.selection.selected;
				if (items.size() > 0) {
					UiHelper.showLoading();
					// remaining is set to the full count before any packet goes out, and the
					// single depositReply answers every packet, counting down once per reply.
					// Example: three selected cells send three packets and need three success
					// replies.
					DepotScreen.this.depositReply.remaining = items.size();

					for (int i = 0; i < items.size(); ++i) {
						PropCell cell = (PropCell) items.elementAt(i);

						try {
							ByteArrayOutputStream packet = new ByteArrayOutputStream();
							DataOutputStream dataOutput = new PrefixedDataOutput(packet);
							dataOutput.writeByte(14);
							dataOutput.writeInt(DepotScreen.this.eventHandler
									.getCode());
							dataOutput.writeInt(cell.prop.levelValue);
							byte[] bytes = packet.toByteArray();
							packet.close();
							dataOutput.close();
							GameMain.engineBridge.sendPacket((byte) -75, bytes);
						} catch (Exception e) {
							e.printStackTrace();
							if (--DepotScreen.this.depositReply.remaining <= 0) {
								UiHelper.closeLoading();
								DepotScreen.this.reset();
								DepotScreen.this.multiSelectButton.exitMultiSelect();
							}
						}
					}
				}

			}
		}
	}

	public class MultiSelectButton extends SwitchButton {

		public MultiSelectButton() {
			// Runs inside the DepotScreen constructor while selection is still null, so the label
			// starts as 多选.
			String text = DepotScreen.this.selection == null ? "多选" : "单选";
			this.label.setText(text);
			DepotScreen.this.depositReply = new DepotScreen.DepositReply();
		}

		@Override
		public void action() {
			SoundEffects.play((byte) 4, 1);
			// Entering builds a selector over every cell now in the grid, shows the deposit button
			// and registers depositReply; a second press while in the mode leaves it.
			if (DepotScreen.this.selection == null) {
				if (DepotScreen.this.selection == null) {
					DepotScreen.this.selection = new ChoiceSelector();

					for (int i = 0; i < DepotScreen.this.itemGrid.itemCount(); ++i) {
						DepotScreen.this.selection.addChoice((PropCell) DepotScreen.this.itemGrid
								.getItem(i));
					}

					this.label.setText("取消多选");
					DepotScreen.this.buttons
							.addButton(DepotScreen.this.depositButton);
					GameMain.engineBridge
							.registerReply(DepotScreen.this.depositReply);
				}
			} else {
				this.exitMultiSelect();
			}

		}

		/**
		 * Does nothing outside multi-select, so repeated calls are harmless. Choices are removed
		 * from each grid cell before selection is cleared, and the deposit handler is unregistered
		 * by its key.
		 */
		public void exitMultiSelect() {
			if (DepotScreen.this.selection != null) {
				this.label.setText("多选");
				DepotScreen.this.depositButton.updateCount(0);
				DepotScreen.this.buttons
						.removeButton(DepotScreen.this.depositButton);

				for (int i = 0; i < DepotScreen.this.itemGrid.itemCount(); ++i) {
					DepotScreen.this.selection
							.removeChoice((PropCell) DepotScreen.this.itemGrid
									.getItem(i));
				}

				DepotScreen.this.selection = null;
				SocketClient client = GameMain.engineBridge;
				String key = DepotScreen.this.depositReply.getKey();
				client.handlers.remove(key);
			}

		}
	}

	public class DepositReply implements NetReply {

		/**
		 * Set by DepositButton to the number of packets sent and decremented per success or failed
		 * send; reaching zero ends the batch.
		 */
		public int remaining;

		@Override
		public void readData(ByteArrayInputStream stream) {
			// The loading overlay is closed on every reply, not only the last one.
			UiHelper.closeLoading();
			DataInputStream dataInput = new PrefixedDataInput(stream);

			try {
				// The first byte is skipped and the second is the result code, as in StoreReply.
				dataInput.readByte();
				switch (dataInput.readByte()) {
				// Success finishes the batch only once remaining reaches zero; then it reloads,
				// plays a sound, shows 存入成功 and leaves multi-select.
				case 0:
					UiHelper.closeLoading();
					--this.remaining;
					if (this.remaining <= 0) {
						DepotScreen.this.reset();
						SoundEffects.play((byte) 6, 1);
						TipManager.getInstance().showTip(null,
								"存入成功");
						DepotScreen.this.multiSelectButton.exitMultiSelect();
					}
					break;
				// Any failure code reloads and leaves multi-select at once, whatever replies are
				// still outstanding, then shows the matching tip.
				case 1:
					DepotScreen.this.reset();
					DepotScreen.this.multiSelectButton.exitMultiSelect();
					TipManager.getInstance().showTip(null,
							"没有公会建筑");
					break;
				case 2:
					DepotScreen.this.reset();
					DepotScreen.this.multiSelectButton.exitMultiSelect();
					TipManager.getInstance().showTip(null,
							"建筑物没有该功能");
					break;
				case 3:
					DepotScreen.this.reset();
					DepotScreen.this.multiSelectButton.exitMultiSelect();
					TipManager.getInstance().showTip(null,
							"不是自己公会的建筑");
					break;
				case 4:
					DepotScreen.this.reset();
					DepotScreen.this.multiSelectButton.exitMultiSelect();
					TipManager.getInstance().showTip(null,
							"您还没有公会");
					break;
				case 5:
					DepotScreen.this.reset();
					DepotScreen.this.multiSelectButton.exitMultiSelect();
					TipManager.getInstance().showTip(null,
							"道具信息错误");
					break;
				case 6:
					DepotScreen.this.reset();
					DepotScreen.this.multiSelectButton.exitMultiSelect();
					TipManager.getInstance().showTip(null,
							"仓库已满");
					break;
				case 7:
					DepotScreen.this.reset();
					DepotScreen.this.multiSelectButton.exitMultiSelect();
					TipManager.getInstance().showTip(null,
							"存入失败");
					break;
				case 8:
					DepotScreen.this.reset();
					DepotScreen.this.multiSelectButton.exitMultiSelect();
					TipManager.getInstance().showTip(null,
							"您的权限不足");
					break;
				case 9:
					DepotScreen.this.reset();
					DepotScreen.this.multiSelectButton.exitMultiSelect();
					TipManager.getInstance().showTip(null,
							"不能存入绑定物品");
					break;
				default:
					DepotScreen.this.reset();
					DepotScreen.this.multiSelectButton.exitMultiSelect();
					TipManager.getInstance().showTip(null,
							"存入发生未知错误");
				}
			} catch (Exception e) {
				// A reply that cannot be read also ends the batch.
				e.printStackTrace();
				DepotScreen.this.reset();
				DepotScreen.this.multiSelectButton.exitMultiSelect();
			}

		}

		@Override
		public String getKey() {
			// unsigned form of the command byte -75
			return String.valueOf(181);
		}
	}
}
