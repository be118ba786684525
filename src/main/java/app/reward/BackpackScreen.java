/*
 * Displays a temporary backpack of items in a dimmed, centred panel and lets the player use them
 * one at a time or in a batch. Tapping a slot outside batch mode opens an item info screen whose
 * use button sends packet 126 with the item's levelValue, and UseItemReply handles the answer.
 * Batch mode shares the selection and dirty fields across the buttons, the grid and onPaint. The
 * include button sets dirty, each paint then sends one request for the first selected item, and
 * each successful reply sets dirty again until the selection is empty.
 */
package app.reward;

import game.effect2.TipManager;
import app.ui.paged.PropSlot;
import app.ui.paged.PropView;
import ui.button.ActionButton;
import game.net.reply.ItemListReply;
import game.ui.ChoiceSelector;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.Unit;
import app.craft.FunctionBarPanel;
import ui.iteminfo.ItemInfoScreen;
import app.iteminfo.connect.ItemInfoInspectRequest;
import app.recharge.PurchaseScreen;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.GridScrollPanel;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import app.util.TextUtil;
import app.loading.GameMain;
import netPack.NetReply;
import game.sound.SoundEffects;
import app.sprite2.ProgressBar;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;

/**
 * Temporary Backpack Interface
 */
public class BackpackScreen extends Screen2 {
	
	/**
	 * Panel built in the constructor; onPaint skips all drawing while it is null.
	 */
	public BackpackPanel page;
	/**
	 * Shared with the panel's ItemList; the use reply removes used entries from it, and once it
	 * becomes empty the screen removes itself.
	 */
	public Vector items;
	/**
	 * Non-null only in batch mode: created by BatchButton with every grid slot as a choice, and
	 * set back to null by clearSelection.
	 */
	public ChoiceSelector selection;
	/**
	 * Pending batch use: set by IncludeButton and by each successful UseItemReply while in batch
	 * mode, and consumed by the next onPaint.
	 */
	public boolean dirty;
	
	/**
	 * The panel builds one slot per element at construction, so later removals must update both
	 * the Vector and the grid, as UseItemReply does.
	 */
	public BackpackScreen(Vector items) {
		this.items = items;
		page = new BackpackPanel(items);
	}
	
	@Override
	public void onPaint(BitmapGraphics g) {
		if (page == null) return;
		UiHelper.drawDimBackground(g);
		// Centres the panel on the screen every frame; screenWidth >> 1 is half the width, e.g.
		// 480 gives 240.
		page.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		page.paint(g);
		
		// batch mode: use the selected items one after another
		if (dirty && selection != null) {
			// Cleared before sending so that only one request goes out per include press or
			// successful reply; the reply sets it again to move on to the next item.
			dirty = false;
			// An empty selection means every selected item has been used, so batch mode ends.
			if (!selection.selected.isEmpty()) {
				UiHelper.showLoading();
				// Only the first selected slot is sent; the others wait for later frames, one per
				// successful reply.
				PropSlot selectedItem = (PropSlot) selection.selected.firstElement();
				NetReply reply = new UseItemReply(selectedItem);
				// The reply is registered under key "126" before the packet is sent, so the answer
				// to packet 126 reaches this handler.
				GameMain.engineBridge.handlers.put(reply.getKey(), reply);
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					DataOutputStream dos = new PrefixedDataOutput(out);
					// The payload is a single int taken from getProp().levelValue.
					dos.writeInt(selectedItem.getProp().levelValue);
					byte[] result = out.toByteArray();
					dos.close();
					out.close();
					// Same packet layout as UseItemButton.action: opcode 126 with a four-byte int
					// payload.
					GameMain.engineBridge.sendPacket((byte) 126, result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				clearSelection();
			}
		}
	}
	
	@Override
	public void onPointerPressed(int x, int y) {
		if (page.contains(x, y)) {
			page.pointerPressed(x, y);
		}
	}
	
	@Override
	public void onPointerReleased(int x, int y) {
		page.pointerReleased(x, y);
	}
	
	/**
	 * Leaves batch mode: deselects all items and restores the normal buttons
	 */
	public final void clearSelection() {
		if (selection != null) {
			// Removes every slot now in the grid from the selector before dropping it, mirroring
			// how BatchButton added them.
			for (int i = 0; i < page.itemList3.grid.childCount(); i ++) {
				selection.removeChoice((PropSlot)page.itemList3.grid.getChild(i));
			}
			// A null selection is what returns the grid, onPaint and IncludeButton to normal mode.
			selection = null;
			// clearButtons runs before the four normal buttons are added back, in the same order
			// the constructor uses.
			page.clearButtons();
			page.addButton(page.giveUpButton);
			page.addButton(page.packButton);
			page.addButton(page.batchButton);
			page.addButton(page.rechargeButton);
			// Drops the capacity label that CapacityLabel placed there in batch mode.
			page.bottomLeftWidget = null;
		}
	}
	
	@Override
	public void onRemoved() {
		if (page != null) {
			page.onLoaded();
		}
	}
	
	@Override
	public void onPointerDragged(int x, int y) {
		page.pointerDragged(x, y);
	}
	
	/**
	 * Server reply to the use-item request
	 */
	public class UseItemReply implements NetReply {
		
		/**
		 * Slot whose item was sent; on success it is removed from the item list, the grid and the
		 * selection.
		 */
		public PropSlot item;
		
		public UseItemReply(PropSlot item) {
			this.item = item;
		}
		
		@Override
		public String getKey() {
			// Matches the opcode 126 used when sending and the key removed at the end of readData.
			return String.valueOf(126);
		}

		@Override
		public void readData(ByteArrayInputStream bais) {
			// Closes the loading indicator that the sender opened, whatever the result byte is.
			UiHelper.closeLoading();
			try {
				DataInputStream in = new PrefixedDataInput(bais);
				// One result byte: 0 means the item was used, while 1 and 2 show tips (backpack
				// full, item does not exist); any other value shows nothing.
				byte result = in.readByte();
				switch (result) {
				case 0:
					SoundEffects.play((byte) 6, 1);
					// The item object is removed from the Vector and its slot from the grid's
					// children, so both stay in step.
					items.remove(item.getProp());
					GridScrollPanel itemPanel = page.itemList3.grid;
					if (!itemPanel.children2.isEmpty()) {
						itemPanel.children2.removeElement(item);
					}
					if (selection != null) {
						selection.deselect(item);
						// Marks the next batch use as pending, so the next onPaint sends the
						// following selected item or ends batch mode.
						dirty = true;
					}
					// Using the last item closes the screen.
					if (items.isEmpty()) {
						ScreenManager.removeScreen(BackpackScreen.this);
					}
					break;
				case 1:
					TipManager.getInstance().showTip(null, "你的背包满了，快去扩充背包吧！");
					break;
				case 2:
					TipManager.getInstance().showTip(null, "该道具不存在");
					break;
				}
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Unregisters itself even when reading failed, so each later request needs a fresh
			// registration, as both senders do.
			GameMain.engineBridge.handlers.remove(String.valueOf(126));
		}
	}
	
	public class UseItemButton extends FrameButton {
		
		public PropSlot item;
		
		/**
		 * Created by the grid for one slot and passed to ItemInfoScreen as its only command.
		 */
		public UseItemButton(PropSlot item) {
			this.item = item;
		}
		@Override
		public void action() {
			SoundEffects.play((byte) 4, 1);
			
			UiHelper.showLoading();
			
			//的到服务器回复道具的时候执行的方法
			NetReply reply = new UseItemReply(item);
			// Same request as the batch path in onPaint, but for this single slot and preceded by
			// a click sound.
			GameMain.engineBridge.handlers.put(reply.getKey(), reply);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				DataOutputStream dos = new PrefixedDataOutput(out);
				dos.writeInt(item.getProp().levelValue);
				byte[] result = out.toByteArray();			
				dos.close();
				out.close();
				//发送使用道具的请求。request
				GameMain.engineBridge.sendPacket((byte) 126, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		@Override
		public GameImage createIcon() {
			return loadImage("word_include.png", 7);
		}
	}
	
	/**
	 * Shows the remaining backpack capacity once the item list reply arrives
	 */
	public class CapacityLabel extends ItemListReply {
		@Override
		public void onLoaded() {
			UiHelper.closeLoading();
			// Remaining capacity reads "剩余背包：" followed by itemCount/mode; e.g. 12 and 50 give
			// "剩余背包：12/50".
			RichText capacityText = new RichText(UiHelper.font18Plain, TextUtil.newBuilderFrom("剩余背包：")
					.append(itemCount).append("/").append(mode).toString());
			capacityText.baseColor = 0xFFFFFF;
			// Stays in the panel's bottom-left until clearSelection sets it back to null.
			page.bottomLeftWidget = capacityText;
		}
	}
	
	public class BackpackPanel extends ItemPanel {
		public ItemList itemList3;
		public ActionButton rechargeButton;
		public ActionButton giveUpButton;
		public ActionButton packButton;
		public ActionButton batchButton;
		public ActionButton includeButton;
		public ActionButton cancelButton;
		
		public BackpackPanel(Vector items) {
			super(440);
			// List width is the panel width minus 24 pixels on each side (24 << 1 = 48), and its
			// height is 304.
			this.itemList3 = new ItemList(items, this.width3 - (24 << 1), 304);
			this.sideButton = new FullBagNotice();
			this.footerWidget = this.itemList3;
			this.setInfoWidget(new HintBar());
			this.rechargeButton = this.new RechargeButton();
			this.giveUpButton = this.new GiveUpButton();
			this.packButton = this.new PackButton();
			this.batchButton = this.new BatchButton();
			this.includeButton = this.new IncludeButton();
			this.cancelButton = this.new CancelButton();
			// clearButtons runs before the buttons are added. clearSelection keeps the same order
			// when it restores them.
			this.clearButtons();
			this.addButton(giveUpButton);
			this.addButton(packButton);
			this.addButton(batchButton);
			this.addButton(rechargeButton);
		}
		
		public class FullBagNotice extends Widget {
			public TransformedImageItem thumbtack;
			public RichText noticeText;
			
			public FullBagNotice() {
				this.thumbtack = new TransformedImageItem(loadImage("thumbtack.png", 6));
				this.noticeText = new RichText(UiHelper.font28Style3, "背包满了！");
				this.noticeText.baseColor = 0xFFFFFF;
				// Width fits the thumbtack, a 16-pixel gap and the text; height follows the text
				// alone.
				this.setBounds(this.posX, this.posY, thumbtack.width3 + 16 + noticeText.width3, noticeText.height3, this.anchor);
			}
			
			@Override
			public void paint(BitmapGraphics g) {
				// Thumbtack sits at the left edge 4 pixels below the middle line, and the text is
				// placed from the right edge, leaving the 16-pixel gap between them.
				this.thumbtack.position(this.getLeft(), this.getMiddleY() + 4, 36);
				this.thumbtack.paint(g);
				this.noticeText.position(this.getRight(), this.getMiddleY(), 10);
				this.noticeText.paint(g);
			}
		}
		
		public class HintBar extends Widget {
			public RichText hintText;
			public RichText titleText;
			public RichText tailText;
			
			public HintBar() {
				this.hintText = new RichText(UiHelper.font16Plain, "请及时处理");
				this.hintText.baseColor = 0xFFFFFF;
				
				this.titleText = new RichText(Font.getFont(1, 18), "“临时背包”");
				this.titleText.baseColor = 0xFFFFFF;
				this.tailText = new RichText(UiHelper.font16Plain, "中的物品！");
				this.tailText.baseColor = 0xFFFFFF;
				// Width is the sum of the three text widths, so the pieces fit in one row with no
				// gap.
				this.setBounds(this.posX, this.posY, hintText.width3 + titleText.width3 + tailText.width3, hintText.height3,
						this.anchor);
			}
			
			@Override
			public void paint(BitmapGraphics g) {
				this.hintText.position(this.getLeft(), this.getMiddleY(), 6);
				this.hintText.paint(g);
				// Each piece starts at the right edge of the previous one and shares its middle
				// line.
				this.titleText.position(this.hintText.getRight(), this.hintText.getMiddleY(), 6);
				this.titleText.paint(g);
				this.tailText.position(this.titleText.getRight(), this.titleText.getMiddleY(), 6);
				this.tailText.paint(g);
			}
		}
		
		public class RechargeButton extends FrameButton {
			@Override
			public void action() {
				SoundEffects.play((byte) 4, 1);
				ScreenManager.pushScreen(new PurchaseScreen(0));
			}
			
			@Override
			public GameImage createIcon() {
				return loadImage("word_recharge.png", 7);
			}
		}
		
		public class GiveUpButton extends FrameButton {
			@Override
			public void action() {
				try {
					// Sends command 34 and then closes the screen; if sending throws, the screen
					// stays open.
					GameMain.engineBridge.sendCommand((byte) 34);
					SoundEffects.play((byte) 3, 1);
					ScreenManager.removeScreen(BackpackScreen.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public GameImage createIcon() {
				return loadImage("word_giveup.png", 7);
			}
		}
		
		public class PackButton extends FrameButton {
			
			@Override
			public void action() {
				SoundEffects.play((byte) 4, 1);
				ScreenManager.pushScreen(new FunctionBarPanel());
			}
			
			@Override
			public GameImage createIcon() {
				return loadImage("word_pack.png", 7);
			}
		}
		
		public class BatchButton extends FrameButton {
			
			@Override
			public void action() {
				SoundEffects.play((byte) 4, 1);
				// Pressing batch again while already in batch mode does nothing but play the
				// sound.
				if (selection == null) {
					selection = new ChoiceSelector();
					// Every slot present in the grid becomes a selectable choice.
					for (int i = 0; i < page.itemList3.grid.childCount(); i++) {
						selection.addChoice((PropSlot) page.itemList3.grid.getChild(i));
					}
					// Swaps the four normal buttons for cancel and include; clearSelection
					// restores them.
					page.clearButtons();
					page.addButton(cancelButton);
					page.addButton(includeButton);
					try {
						UiHelper.showLoading();
						// Registers the capacity handler before sending command 41, whose reply
						// fills in the label.
						NetReply reply = new CapacityLabel();
						GameMain.engineBridge.handlers.put(reply.getKey(), reply);
						GameMain.engineBridge.sendCommand((byte) 41);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public GameImage createIcon() {
				return loadImage("word_batch.png", 7);
			}
		}
		
		public class IncludeButton extends FrameButton {
			
			@Override
			public void action() {
				SoundEffects.play((byte) 4, 1);
				// Outside batch mode the press only plays the sound.
				if (selection != null) {
					dirty = true;
				}
			}
			
			@Override
			public GameImage createIcon() {
				return loadImage("word_include.png", 7);
			}
		}
		
		public class CancelButton extends FrameButton {
			@Override
			public void action() {
				SoundEffects.play((byte) 4, 1);
				// Leaves batch mode without using anything; a request already sent still gets its
				// reply, which then finds no selection and does not set dirty.
				clearSelection();
			}
			
			@Override
			public GameImage createIcon() {
				return loadImage("word_cancel.png", 7);
			}
		}
		
		public class ItemList extends Widget {
			public ItemGrid grid;
			
			public ItemList(Vector items, int width, int height) {
				// The grid is 16 pixels narrower than the list and just as tall.
				this.grid = this.new ItemGrid(width - 16, height);
				for (int i = 0; i < items.size(); i++) {
					// One slot per element of items, in the same order; each element is cast to
					// Unit for its view.
					PropSlot slot = new PropSlot();
					PropView view = new PropView((Unit) (items.elementAt(i)));
					view.showStars = true;
					view.setValue(true);
					view.showCount = true;
					slot.propView = view;
					grid.addChild(slot);
				}
				this.setBounds(this.posX, this.posY, width, height, this.anchor);
			}
			
			@Override
			public void paint(BitmapGraphics g) {
				this.grid.position(this.getMiddleX(), this.getBottom(), 33);
				this.grid.paint(g);
			}
			
			@Override
			public void pointerDragged(int x, int y) {
				grid.pointerDragged(x, y);
			}
			
			@Override
			public void pointerPressed(int x, int y) {
				if (grid.contains(x, y)) {
					grid.pointerPressed(x, y);
				}
			}
			
			@Override
			public void pointerReleased(int x, int y) {
				grid.pointerReleased(x, y);
			}
			
			public class ItemGrid extends GridScrollPanel {
				public PropSlot selected;
				public ProgressBar detailPanel;
				
				public ItemGrid(int width, int height) {
					super(width, height);
					this.columnGap = 8;
					this.rowGap = 12;
					// Bar length is six sevenths of the grid height, e.g. 304 gives 260 after
					// integer division.
					this.detailPanel = new ProgressBar(this.height3 * 6 / 7);
				}
				
				@Override
				public void paint(BitmapGraphics g) {
					super.paint(g);
					// Drawn only when the grid has children, since layout reads the first child's
					// top.
					if (!isEmpty()) {
						this.detailPanel.position(this.getRight(), this.getMiddleY(), 3);
						this.detailPanel.layout(this.getTop(), this.getFirstChild().getTop(), this.getContentHeight(),
								this.height3, this.getScrollOffset());
						this.detailPanel.paint(g);
					}
				}
				
				@Override
				public void pointerDragged(int x, int y) {
					super.pointerDragged(x, y);
					// A drag past the threshold cancels the pending tap, so releasing neither
					// opens nor toggles the slot.
					if (this.isBeyondDragThreshold(y)) {
						if (selected != null) {
							selected.pressed = false;
							selected = null;
						}
					}
					if (this.dragging) {
						this.detailPanel.start();
					}
				}

				@Override
				public void pointerPressed(int x, int y) {
					super.pointerPressed(x, y);
					// The touched slot is remembered and shown pressed; findChildAt can return
					// null, which leaves no pending tap.
					if (this.dragging) {
						this.selected = (PropSlot) this.findChildAt(x, y);
						if (this.selected != null) {
							this.selected.pressed = true;
						}
					}
				}

				@Override
				public void pointerReleased(int x, int y) {
					super.pointerReleased(x, y);
					// A tap counts only if the slot is still pressed and the release lands inside
					// it.
					if (selected != null && selected.pressed && selected.contains(x, y)) {
						SoundEffects.play((byte) 4, 1);
						selected.pressed = false;						
						// Batch mode toggles the slot in the selection instead of opening its
						// details.
						if (selection != null) {
							if (selected.hasSelected()) {
								selection.deselect(selected);
							} else {
								selection.select(selected);
							}
						} else {
							// Outside batch mode, the details screen is requested by the item's
							// levelValue and gets a single use button for this slot.
							ActionButton[] commands = { new UseItemButton(selected) };
							ScreenManager.pushScreen(new ItemInfoScreen(new ItemInfoInspectRequest(selected.getProp().levelValue), commands));
						}
						// Cleared so the next press starts fresh.
						selected = null;
					}
				}
			}
		}
	}
}
