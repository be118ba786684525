/*
 * Runs a lottery board: a ring of sixteen prize slots around a draw button, filled and driven by
 * replies whose type is 84. The constructor registers ReplyHandler under that key and requests the
 * free-draw state and the slot contents, and every later reply passes through
 * ReplyHandler.readData, which fills the slots, updates the ticket counter and buttons, and turns
 * draw results into screens. A single draw becomes a WheelSpinner that walks the shared cursor
 * around the ring to the server's target, while several draws go through PickCountDialog and
 * DrawingDialog to a ResultDialog grid. The handler and those screens communicate only through the
 * panel's public fields, read on each paint, and clearItems is the common refresh path after any
 * prize or purchase.
 */
package app.hud;

import HD.connect.EventConnect;
import HD.connect.PropShellConnect;

import app.game.RoleNameplate;
import game.net.reply.ItemListReply;
import game.effect.BlockFlashEffect;
import effect.starfield.WaveText;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import game.ui.UiTextUtil;
import game.unit.Unit;
import ui.pager.SelectableItem;
import game.effect2.TipManager;
import app.prop.ui.AmountSelector;
import app.prop.ui.Divider;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import app.prop.ui.SelectableItemPanel;
import app.reward.RunGamePanel;
import app.reward.ShopPanel;
import ui.dialog.MessageDialog;
import ui.button.ActionButton;
import app.digits.HexDigitDisplay;
import app.digits.NarrowDigitDisplay;
import app.digits.NarrowXDigitDisplay;
import app.digits.SymbolDisplay;
import app.digits.XDigitDisplay;
import ui.level.Level4Item;
import ui.widget.PropIcon;
import app.ui.paged.PropSlot;
import app.ui.paged.PropView;
import app.loading.GameMain;
import app.util.TextUtil;
import app.resources.ResourceHelper;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.GridScrollPanel;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import game.sound.SoundEffects;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import netPack.NetReply;

/**
 * The panel paints the board and routes presses only to the draw button; its public fields are
 * written by ReplyHandler and by the inner screens.
 */
public class LotteryPanel extends Widget {
	/**
	 * Set from the first single-draw result until the prize dialog is dismissed; while it is set,
	 * the panel hides its own marker and a grass landing triggers an automatic redraw.
	 */
	public WheelSpinner wheel;
	/**
	 * False until the first slot-content reply arrives; before that only the empty slots are
	 * painted.
	 */
	public boolean active;
	/**
	 * Optional RunGamePanel whose enabled flag is turned off while the count dialog or the results
	 * are open and turned back on when they close; every use checks it for null.
	 */
	public RunGamePanel loader;
	public int drawCount;
	/**
	 * Raw count from the latest slot-content reply; the draw logic reads TicketCounter.ticketCount
	 * instead, which purchase and free-draw replies also change.
	 */
	public int ticketCount;
	/**
	 * Hand-off with DrawingDialog: the handler appends multi-draw results to pendingItems and then
	 * sets resultReady, which the dialog polls on each paint.
	 */
	public boolean resultReady;
	public Vector pendingItems;
	// slot index shown at each board cell, -1 for the empty middle cells
	public final byte[][] boardLayout;
	/**
	 * Ring index 0 to 15 of the slot the marker sits on; WheelSpinner advances it and wraps 15
	 * back to 0.
	 */
	public int cursor;
	/**
	 * -1 when idle; set after a grass slot finishes flashing so the next slot-content reply draws
	 * again. Only whether it differs from -1 is read.
	 */
	public int stopIndex;
	public ItemPanel parentPanel;
	/**
	 * Slot widgets decoded from the latest reply, in ring order; emptied before each refresh so
	 * element i maps to slots[i].
	 */
	public Vector slotItems;
	public BlockSlot[] slots;
	public DrawButton drawButton;
	public TicketCounter ticketCounter;
	/**
	 * One flash effect reused for every highlighted slot, repositioned before each paint.
	 */
	public BlockFlashEffect marker;
	/**
	 * Only one of these two buttons is placed on the parent panel at a time, chosen by the
	 * free-draw count in the opcode 10 and 11 replies.
	 */
	public FreeDrawButton freeButton;
	public BuyGemButton buyButton;

	public LotteryPanel(final ItemPanel parent) {
		super();
		this.boardLayout = new byte[][] {
			{ 15, 0, 1, 2, 3, 4, 5 },
			{ 14, -1, -1, -1, -1, -1, 6 },
			{ 13, 12, 11, 10, 9, 8, 7 }
		};
		// The marker starts on ring index 14, the left cell of the middle row.
		this.cursor = 14;
		this.stopIndex = -1;
		this.parentPanel = parent;
		this.slotItems = new Vector();
		// Seven 70-pixel columns by three rows makes a 490 by 210 board, placed 96 pixels below
		// the parent's top.
		this.setBounds(parent.getMiddleX(), parent.getTop() + 96, this.boardLayout[0].length * 70, this.boardLayout.length * 70, 17);
		final int rows = this.boardLayout.length;
		final int columns = this.boardLayout[0].length;
		final int[][][] cellCenters = new int[rows][columns][];
		byte row = 0;
		while(row < this.boardLayout.length) {
			byte column = 0;
			while(column < this.boardLayout[row].length) {
				// Centre of each 70-pixel cell; column 2, row 1 gives left + 175 and top + 105.
				cellCenters[row][column] = new int[] { this.getLeft() + 35 + column * 70, this.getTop() + 35 + row * 70, 3 };
				++column;
			}
			++row;
		}
		// only the border cells of the board hold slots
		this.slots = new BlockSlot[this.boardLayout.length * this.boardLayout[0].length - (this.boardLayout[0].length - 2) * (this.boardLayout.length - 2)];
		byte cellRow = 0;
		while(cellRow < this.boardLayout.length) {
			byte cellColumn = 0;
			while(cellColumn < this.boardLayout[cellRow].length) {
				if(this.boardLayout[cellRow][cellColumn] != -1) {
					// Each slot is stored at its ring index, not in row order, so slots runs
					// clockwise: 0 to 5 along the top, 6 on the right, 7 to 13 right to left along
					// the bottom, 14 on the left and 15 at the top-left corner.
					this.slots[this.boardLayout[cellRow][cellColumn]] = new BlockSlot(cellCenters[cellRow][cellColumn][0], cellCenters[cellRow][cellColumn][1], 3);
				}
				++cellColumn;
			}
			++cellRow;
		}
		this.drawButton = new DrawButton(this.getMiddleX(), this.getMiddleY() + 12, 3);
		this.ticketCounter = new TicketCounter(this.getRight() - 68, this.getTop() + 70, 24);
		(this.marker = new BlockFlashEffect()).position(this.slots[this.cursor].getMiddleX(), this.slots[this.cursor].getMiddleY(), 3);
		this.freeButton = new FreeDrawButton();
		this.buyButton = new BuyGemButton();
		final NetReply reply = new ReplyHandler();
		// Registered before any request is sent so the first replies find it; its key is the
		// string "84", the same type byte the panel's own requests use.
		GameMain.engineBridge.handlers.put(reply.getKey(), reply);
		UiHelper.showLoading();
		try {
			// Requests the free-draw state; the opcode 10 reply then decides whether the free
			// button or the buy button is shown.
			GameMain.engineBridge.sendByteValue((byte) 84, (byte) 10);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		// Also requests the slot contents; the opcode 9 reply fills the board and sets active.
		this.clearItems();
	}

	/**
	 * Post-increments the panel's cursor and returns the old value; the callers ignore the result
	 * and handle the wrap to 0 themselves.
	 */
	public static int nextCursor(final LotteryPanel panel) {
		return panel.cursor++;
	}

	/**
	 * Single-ticket draw. The request goes out only when exactly one ticket is held, and the
	 * counter drops to zero locally before any reply arrives; with any other count only the tip is
	 * shown. DrawButton sends counts above one to PickCountDialog instead.
	 */
	public final void spendTicketAndDraw() {
		if(this.ticketCounter.ticketCount == 1) {
			this.sendDrawRequest(this.ticketCounter.ticketCount);
			this.ticketCounter.setTicketCount(this.ticketCounter.ticketCount - 1);
		}
		else {
			TipManager.getInstance().showTip(null, "\u60a8\u7684\u62bd\u5956\u5238\u4e0d\u8db3\u54e6\uff01");
		}
	}

	/**
	 * Refresh path used after prizes, purchases and results. slotItems must be emptied first
	 * because the opcode 9 reply appends to it and copies element i into slots[i]; leftovers would
	 * push the new items past the 16 slots.
	 */
	public void clearItems() {
		this.slotItems.removeAllElements();
		try {
			GameMain.engineBridge.sendByteValue((byte) 84, (byte) 9);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends opcode 16 followed by the number of draws as an int. The loading indicator is closed
	 * here only when sending fails; otherwise readData closes it after handling the reply.
	 */
	public final void sendDrawRequest(final int count) {
		try {
			UiHelper.showLoading();
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			final DataOutputStream output = new PrefixedDataOutput(bytes);
			output.writeByte(16);
			output.writeInt(count);
			try {
				final byte[] packet = bytes.toByteArray();
				GameMain.engineBridge.sendPacket((byte) 84, packet);
				bytes.close();
				output.close();
			}
			catch(IOException e) {
				e.printStackTrace();
				UiHelper.closeLoading();
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			UiHelper.closeLoading();
		}
	}

	@Override
	public void paint(final BitmapGraphics graphics) {
		int index;
		for(index = 0; index < this.slots.length; ++index) {
			this.slots[index].paint(graphics);
		}
		if(this.active) {
			this.drawButton.paint(graphics);
			this.ticketCounter.paint(graphics);
			if(this.wheel == null) {
				this.marker.paint(graphics);
			}
		}
	}

	@Override
	public void pointerPressed(final int x, final int y) {
		// A press only arms the button; the release must land inside it as well.
		if(this.drawButton.contains(x, y)) {
			this.drawButton.pressed = true;
		}
	}

	@Override
	public void pointerReleased(final int x, final int y) {
		if(this.drawButton.pressed && this.drawButton.contains(x, y)) {
			this.drawButton.action();
			this.drawButton.pressed = false;
		}
		else {
			this.drawButton.pressed = false;
		}
	}

	/**
	 * Outcome of a single draw, held by WheelSpinner until the cursor lands: onLoaded supplies the
	 * prize dialog's text and event runs right after that dialog is created.
	 */
	public interface RewardItem {
		String onLoaded();

		void event();
	}

	/**
	 * Confirmation screen pushed by the opcode 13 reply, carrying the ticket price.
	 */
	public class BuyConfirmDialog extends Screen2 {
		public RoleNameplate dialog;

		public BuyConfirmDialog(final int price) {
			super();
			// A ¤ followed by six hex digits switches the text colour, as readData's item case
			// builds it from getColorHexByQuality; the price is set in one colour and ffffff
			// follows it.
			final StringBuffer text = TextUtil.newStringBuffer("\u8d2d\u4e70\u4e00\u5f20\u62bd\u5956\u5238\u9700").append("\u00a46666cc\u5b9d\u77f3 x" + price + "\u00a4ffffff").append("\uff0c\u786e\u5b9a\u8fd9\u6837\u505a\u5417\uff1f");
			this.dialog = new RoleNameplate(text.toString(), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3) {
				@Override
				public void onCancel() {
					ScreenManager.pushScreen(null);
				}

				@Override
				public void onConfirm() {
					// The dialog removes itself before sending, so it takes no further input; the
					// purchase request uses type 107 rather than 84.
					ScreenManager.removeScreen(BuyConfirmDialog.this);
					try {
						UiHelper.showLoading();
						GameMain.engineBridge.sendByteValue((byte) 107, (byte) 4);
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
			};
		}

		@Override
		public void onPaint(final BitmapGraphics graphics) {
			this.dialog.paint(graphics);
		}

		@Override
		public void onPointerPressed(final int x, final int y) {
			if(this.dialog.contains(x, y)) {
				this.dialog.pointerPressed(x, y);
			}
		}

		@Override
		public void onPointerReleased(final int x, final int y) {
			// Releases are forwarded without a hit test, unlike presses.
			this.dialog.pointerReleased(x, y);
		}
	}

	/**
	 * Placed instead of FreeDrawButton when the reply reports no free draws. It opens a ShopPanel
	 * built with 9 whose listener refreshes the board.
	 */
	public class BuyGemButton extends FrameButton {
		@Override
		public void action() {
			SoundEffects.play((byte) 4, 1);
			final ShopPanel shop = new ShopPanel(9);
			shop.purchaseListener = new BuyGemListener();
			ScreenManager.pushScreen(shop);
		}

		@Override
		public GameImage createIcon() {
			return this.loadImage("word_buy.png", 7);
		}

		public class BuyGemListener implements EventConnect {
			@Override
			public void action() {
				LotteryPanel.this.clearItems();
			}
		}
	}

	/**
	 * countLabel doubles as the state flag: it stays null until a reply reports free draws, and
	 * while it is null the button opens a ShopPanel built with 1 instead of claiming a draw.
	 */
	public class FreeDrawButton extends FrameButton {
		public RichText countLabel;
		public TransformedImageItem roundTip;

		public FreeDrawButton() {
			super();
			this.roundTip = new TransformedImageItem(this.loadImage("roundtip.png", 5));
		}

		@Override
		public void action() {
			SoundEffects.play((byte) 4, 1);
			if(this.countLabel == null) {
				final ShopPanel shop = new ShopPanel(1);
				shop.purchaseListener = new FreeDrawListener();
				ScreenManager.pushScreen(shop);
			}
			else {
				try {
					UiHelper.showLoading();
					// Claims a free draw; the opcode 11 reply brings the new ticket count and the
					// remaining free count.
					GameMain.engineBridge.sendByteValue((byte) 84, (byte) 11);
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public GameImage createIcon() {
			return this.loadImage("word_free.png", 7);
		}

		@Override
		public void paint(final BitmapGraphics graphics) {
			this.drawFrame(graphics, this.getMiddleX(), this.getMiddleY(), 3);
			if(this.countLabel != null) {
				// The badge sits at the button's top-right corner, 8 pixels in, with the count
				// centred on it one pixel low.
				this.roundTip.position(this.getRight() - 8, this.getTop(), 10);
				this.roundTip.paint(graphics);
				this.countLabel.position(this.roundTip.getMiddleX(), this.roundTip.getMiddleY() + 1, 3);
				this.countLabel.paint(graphics);
			}
		}

		public class FreeDrawListener implements EventConnect {
			@Override
			public void action() {
				LotteryPanel.this.clearItems();
			}
		}
	}

	public class DrawButton extends ActionButton {
		public GameImage drawIcon;
		public GameImage onImage;
		public GameImage offImage;

		public DrawButton(final int x, final int y, final int anchor) {
			super();
			this.drawIcon = this.loadImage("lucky_draw.png", 6);
			this.onImage = this.loadImage("black_button_on.png", 5);
			this.offImage = this.loadImage("black_button_off.png", 5);
			// Bounds come from the on-image; the off-image and the icon are drawn centred on the
			// same point, the icon 2 pixels higher.
			final int width = this.onImage.width;
			final int height = this.onImage.height;
			this.posX = x;
			this.posY = y;
			this.width3 = width;
			this.height3 = height;
			this.anchor = anchor;
		}

		@Override
		public void action() {
			SoundEffects.play((byte) 4, 1);
			// With more than one ticket the player picks a count, and the loader stays disabled
			// until that dialog or the results close. One or zero tickets go to
			// spendTicketAndDraw, which draws once or shows a tip.
			if(LotteryPanel.this.ticketCounter.ticketCount > 1) {
				if(LotteryPanel.this.loader != null) {
					LotteryPanel.this.loader.enabled = false;
				}
				ScreenManager.pushScreen(LotteryPanel.this.new PickCountDialog());
			}
			else {
				LotteryPanel.this.spendTicketAndDraw();
			}
		}

		@Override
		public void paint(final BitmapGraphics graphics) {
			if(this.pressed) {
				graphics.drawImageAnchored(this.offImage, this.getMiddleX(), this.getMiddleY(), 3);
			}
			else {
				graphics.drawImageAnchored(this.onImage, this.getMiddleX(), this.getMiddleY(), 3);
			}
			graphics.drawImageAnchored(this.drawIcon, this.getMiddleX(), this.getMiddleY() - 2, 3);
		}
	}

	public class TicketCounter extends Widget {
		public GameImage ticketBackground;
		public GameImage ticketIcon;
		public RichText ticketLabel;
		public int ticketCount;

		public TicketCounter(final int x, final int y, final int anchor) {
			this.ticketBackground = this.loadImage("strip6.png", 5);
			this.ticketIcon = this.loadImage("480.png", 2);
			(this.ticketLabel = new RichText(UiHelper.font18Plain, "\u62bd\u5956\u5238  x0")).baseColor = 16777215;
			final int width = this.ticketBackground.width;
			final int height = this.ticketBackground.height;
			this.posX = x;
			this.posY = y;
			this.width3 = width;
			this.height3 = height;
			this.anchor = anchor;
		}

		/**
		 * Always use this method so the label text and the count read by the draw logic stay in
		 * step.
		 */
		public void setTicketCount(final int count) {
			this.ticketLabel.setText("\u62bd\u5956\u5238  x" + count);
			this.ticketCount = count;
		}

		@Override
		public void paint(final BitmapGraphics graphics) {
			graphics.drawImageAnchored(this.ticketBackground, this.getMiddleX(), this.getMiddleY(), 3);
			// The label is right-aligned 10 pixels inside the strip and the icon is placed 8
			// pixels left of where the label begins, so it follows the text as the number widens.
			this.ticketLabel.position(this.getRight() - 10, this.getMiddleY(), 10);
			this.ticketLabel.paint(graphics);
			graphics.drawImageAnchored(this.ticketIcon, this.ticketLabel.getLeft() - 8, this.ticketLabel.getMiddleY(), 10);
		}

		@Override
		public void onLoaded() {
		}
	}

	/**
	 * One ring cell. Its child is the prize widget assigned from slotItems by the opcode 9 reply
	 * and is re-centred on every paint, so prize widgets need no position of their own.
	 */
	public class BlockSlot extends Widget {
		public Widget child;
		public GameImage blockImage;

		public BlockSlot(final int x, final int y, final int anchor) {
			super();
			this.blockImage = this.loadImage("block.png", 5);
			final int width = this.blockImage.width;
			final int height = this.blockImage.height;
			this.posX = x;
			this.posY = y;
			this.width3 = width;
			this.height3 = height;
			this.anchor = anchor;
		}

		@Override
		public void onLoaded() {
			if(this.child != null) {
				this.child.onLoaded();
			}
		}

		@Override
		public void paint(final BitmapGraphics graphics) {
			graphics.drawImageAnchored(this.blockImage, this.getMiddleX(), this.getMiddleY(), 3);
			if(this.child != null) {
				this.child.position(this.getMiddleX(), this.getMiddleY(), 3);
				this.child.paint(graphics);
			}
		}
	}

	/**
	 * Screen that animates a single draw: each onPaint call is one frame that paints the marker
	 * and advances a state machine moving the panel's cursor until it stops on targetIndex.
	 * setItem reuses the same instance for follow-up draws until the prize dialog clears
	 * LotteryPanel.wheel.
	 */
	public class WheelSpinner extends Screen2 {
		/**
		 * Frames to wait between steps in states 1 and 3, a countdown of full-speed frames in
		 * state 2, and a frame counter toward 40 in state 4.
		 */
		public int speed;
		public int tick;
		/**
		 * Chooses which half of the ring flashes in state 4: even indices when true, odd ones when
		 * false.
		 */
		public boolean highlight;
		public RewardItem prize;
		/**
		 * Number of slowing steps; state 2 hands over to state 3 when the forward distance to the
		 * target equals it.
		 */
		public int totalSteps;
		public int targetIndex;
		public PrizeDialog popup;
		// -1 idle, 1 speeding up, 2 full speed, 3 slowing down, 0 landed on target, 4 flashing every other slot
		public byte state;

		public WheelSpinner(final RewardItem reward, final int startIndex, final int target) {
			super();
			this.state = -1;
			this.setItem(reward, startIndex, target);
		}

		/**
		 * Restarts the spin from startIndex; callers pass the current cursor, so the marker
		 * carries on from where it stands.
		 */
		public final void setItem(final RewardItem reward, final int startIndex, final int target) {
			this.prize = reward;
			this.state = 1;
			this.speed = 8;
			this.tick = 0;
			// Drawn at random for each spin, so the slow-down starts a varying distance before the
			// target.
			this.totalSteps = UiTextUtil.randomInRange(5, 3);
			this.targetIndex = target;
			LotteryPanel.this.cursor = startIndex;
		}

		@Override
		public void onPointerPressed(final int x, final int y) {
			if(this.popup != null && this.popup.contains(x, y)) {
				this.popup.pointerPressed(x, y);
			}
		}

		@Override
		public void onPointerReleased(final int x, final int y) {
			if(this.popup != null) {
				this.popup.pointerReleased(x, y);
			}
		}

		@Override
		public void onRemoved() {
			if(this.popup != null) {
				this.popup.onLoaded();
			}
		}

		@Override
		public void onPaint(final BitmapGraphics graphics) {
			// State 4 flashes the even and the odd slots in turn; every other state marks only the
			// cursor slot.
			if(this.state == 4) {
				if(this.highlight) {
					byte i = 0;
					while(i < LotteryPanel.this.slots.length) {
						LotteryPanel.this.marker.position(LotteryPanel.this.slots[i].getMiddleX(), LotteryPanel.this.slots[i].getMiddleY(), 3);
						LotteryPanel.this.marker.paint(graphics);
						i += 2;
					}
				}
				else {
					for(byte i = 1; i < LotteryPanel.this.slots.length; i += 2) {
						LotteryPanel.this.marker.position(LotteryPanel.this.slots[i].getMiddleX(), LotteryPanel.this.slots[i].getMiddleY(), 3);
						LotteryPanel.this.marker.paint(graphics);
					}
				}
			}
			else {
				LotteryPanel.this.marker.position(LotteryPanel.this.slots[LotteryPanel.this.cursor].getMiddleX(), LotteryPanel.this.slots[LotteryPanel.this.cursor].getMiddleY(), 3);
				LotteryPanel.this.marker.paint(graphics);
			}
			if(this.popup != null) {
				this.popup.paint(graphics);
			}
			switch(this.state) {
			case 0:
				// Pause on the target: tick arrives as 1 after state 3's final increment, so three
				// frames pass and the outcome is resolved on the fourth.
				if(this.tick < 4) {
					++this.tick;
				}
				else if(LotteryPanel.this.slots[LotteryPanel.this.cursor].child instanceof GrassSlot) {
					this.speed = 0;
					this.tick = 0;
					this.state = 4;
					SoundEffects.play((byte) 8, 1);
				}
				else {
					// Otherwise the prize dialog is created, the board is refreshed and the
					// reward's event runs; the spinner goes idle while the popup stays until
					// dismissed.
					this.popup = new PrizeDialog(this.prize.onLoaded(), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
					LotteryPanel.this.clearItems();
					this.prize.event();
					this.state = -1;
				}
				break;
			case 1:
				// Speeding up: speed halves after each step, 8, 4, 2, 1, 0. From tick 0 the steps
				// come after 9, 4, 2, 1 and 1 frames, and the step taken at speed 0 picks a random
				// full-speed duration and moves to state 2.
				if(this.tick >= this.speed) {
					SoundEffects.play((byte) 11, 1);
					this.tick = 0;
					// Steps forward and wraps from 15 to 0; states 2 and 3 repeat this pattern.
					if(LotteryPanel.this.cursor < LotteryPanel.this.slots.length - 1) {
						LotteryPanel.nextCursor(LotteryPanel.this);
					}
					else {
						LotteryPanel.this.cursor = 0;
					}
					if(this.speed == 0) {
						this.tick = 0;
						this.speed = UiTextUtil.randomInRange(32, 16);
						this.state = 2;
					}
					else {
						this.speed >>= 1;
					}
				}
				++this.tick;
				break;
			case 2:
				// Full speed: one step every frame while speed counts down; once speed reaches
				// zero it stays there and each step checks the remaining distance.
				SoundEffects.play((byte) 11, 1);
				if(LotteryPanel.this.cursor < LotteryPanel.this.slots.length - 1) {
					LotteryPanel.nextCursor(LotteryPanel.this);
				}
				else {
					LotteryPanel.this.cursor = 0;
				}
				if(this.speed == 0) {
					// steps left until the cursor reaches the target slot
					final int distance = ((LotteryPanel.this.cursor > this.targetIndex) ? (LotteryPanel.this.slots.length - LotteryPanel.this.cursor + this.targetIndex) : (this.targetIndex - LotteryPanel.this.cursor));
					// Worked: with target 3 and totalSteps 7 the slow-down begins when the cursor
					// reaches 12, since 16 - 12 + 3 = 7; a cursor of 2 would give 1, and one on
					// the target gives 0.
					if(distance == this.totalSteps) {
						this.state = 3;
					}
				}
				else {
					--this.speed;
				}
				break;
			case 3:
				// Slowing down: arriving with speed 0 and tick 1, the first step is immediate,
				// then speed grows 2, 3, 4, 6, 9, 13 and the gap between steps equals it. Starting
				// at distance totalSteps, the cursor needs that many steps to reach the target.
				if(this.tick >= this.speed) {
					SoundEffects.play((byte) 11, 1);
					this.tick = 0;
					if(LotteryPanel.this.cursor < LotteryPanel.this.slots.length - 1) {
						LotteryPanel.nextCursor(LotteryPanel.this);
					}
					else {
						LotteryPanel.this.cursor = 0;
					}
					// Landing resets tick for the pause in state 0; speed is still updated below,
					// though state 0 does not read it.
					if(LotteryPanel.this.cursor == this.targetIndex) {
						this.tick = 0;
						this.state = 0;
					}
					this.speed = Math.max(2, this.speed * 3 / 2);
				}
				++this.tick;
				break;
			case 4:
				// Flashing lasts 40 frames counted in speed from 0; highlight flips on the fourth
				// frame and then every third frame.
				if(this.speed < 40) {
					++this.speed;
					if(this.tick > 2) {
						this.tick = 0;
						this.highlight ^= true;
					}
					++this.tick;
				}
				else {
					// The flash ends without a prize: the board is refreshed and stopIndex flags
					// the next opcode 9 reply, which, with wheel still set, calls
					// spendTicketAndDraw for another spin.
					this.state = -1;
					final int landed = LotteryPanel.this.cursor;
					LotteryPanel.this.clearItems();
					LotteryPanel.this.stopIndex = landed;
				}
				break;
			}
		}

		/**
		 * Dismissing this dialog ends the spin session: clearing LotteryPanel.wheel makes the next
		 * single draw build a fresh spinner and lets the panel paint its marker again.
		 */
		public class PrizeDialog extends MessageDialog {

			public PrizeDialog(final String text, final int x, final int y, final int anchor) {
				super(text, x, y, anchor);
			}

			@Override
			public void action() {
				ScreenManager.pushScreen(null);
				LotteryPanel.this.wheel = null;
			}
		}
	}

	/**
	 * Cell for a no-prize outcome; WheelSpinner recognises it by type to start the flash and the
	 * redraw.
	 */
	public class GrassSlot extends Widget {
		public GameImage grassImage;
		public GameImage luckImage;

		public GrassSlot() {
			super();
			this.grassImage = this.loadImage("grass.png", 6);
			this.luckImage = this.loadImage("luck.png", 6);
			// setBounds here only fixes the size from the two images; the position is set by
			// BlockSlot.paint on every frame.
			this.setBounds(this.posX, this.posY, this.grassImage.width, this.grassImage.height + this.luckImage.height, this.anchor);
		}

		@Override
		public void paint(final BitmapGraphics graphics) {
			graphics.drawImageAnchored(this.grassImage, this.getMiddleX(), this.getTop(), 17);
			graphics.drawImageAnchored(this.luckImage, this.getMiddleX() + 4, this.getBottom() + 4, 33);
		}
	}

	public class MoneySlot extends Widget {
		public GameImage coinImage;
		public NarrowDigitDisplay amountText;

		public MoneySlot(final int amount) {
			this.coinImage = this.loadImage("icon_money.png", 6);
			this.amountText = new NarrowDigitDisplay(String.valueOf(amount));
			// Height is the coin image plus the digits plus a 4-pixel gap; the coin hangs from the
			// top and the digits sit on the bottom edge.
			this.setBounds(this.posX, this.posY, this.coinImage.width, this.coinImage.height + this.amountText.height3 + 4, this.anchor);
		}

		@Override
		public void paint(final BitmapGraphics graphics) {
			graphics.drawImageAnchored(this.coinImage, this.getMiddleX(), this.getTop(), 17);
			this.amountText.position(this.getMiddleX(), this.getBottom(), 33);
			this.amountText.paint(graphics);
		}
	}

	public class GemSlot extends Widget {
		public GameImage gemImage;
		public NarrowXDigitDisplay amountText;

		public GemSlot(final int amount) {
			this.gemImage = this.loadImage("icon_gem.png", 6);
			this.amountText = new NarrowXDigitDisplay(TextUtil.concatInt("x", amount));
			this.setBounds(this.posX, this.posY, this.gemImage.width, this.gemImage.height + this.amountText.height3 + 4, this.anchor);
		}

		@Override
		public void paint(final BitmapGraphics graphics) {
			graphics.drawImageAnchored(this.gemImage, this.getMiddleX(), this.getTop(), 17);
			this.amountText.position(this.getMiddleX(), this.getBottom(), 33);
			this.amountText.paint(graphics);
		}
	}

	public class RedPotionSlot extends Widget {
		public GameImage potionImage;
		public XDigitDisplay amountText;

		public RedPotionSlot(final int amount) {
			this.potionImage = this.loadImage("red_potion.png", 6);
			this.amountText = new XDigitDisplay(TextUtil.concatInt("x", amount));
			// 8 pixels are added around the image so the amount, placed at the bottom-right
			// corner, falls in that margin.
			this.setBounds(this.posX, this.posY, this.potionImage.width + 8, this.potionImage.height + 8, this.anchor);
		}

		@Override
		public void paint(final BitmapGraphics graphics) {
			graphics.drawImageAnchored(this.potionImage, this.getMiddleX(), this.getMiddleY(), 3);
			this.amountText.position(this.getRight(), this.getBottom(), 40);
			this.amountText.paint(graphics);
		}
	}

	public class BluePotionSlot extends Widget {
		public GameImage potionImage;
		public XDigitDisplay amountText;

		public BluePotionSlot(final int amount) {
			this.potionImage = this.loadImage("blue_potion.png", 6);
			this.amountText = new XDigitDisplay(TextUtil.concatInt("x", amount));
			this.setBounds(this.posX, this.posY, this.potionImage.width + 8, this.potionImage.height + 8, this.anchor);
		}

		@Override
		public void paint(final BitmapGraphics graphics) {
			graphics.drawImageAnchored(this.potionImage, this.getMiddleX(), this.getMiddleY(), 3);
			this.amountText.position(this.getRight(), this.getBottom(), 40);
			this.amountText.paint(graphics);
		}
	}

	public class BagSlot extends Widget {
		public GameImage bagImage;
		public Level4Item bagCount;
		public RichText label;

		public BagSlot(final int count) {
			super();
			this.bagImage = this.loadImage("bag.png", 6);
			(this.bagCount = new Level4Item()).setValue(String.valueOf(count));
			(this.label = new RichText(UiHelper.font14Plain, "\u6750\u6599\u888b")).baseColor = 16777215;
			// Fixed 64 by 64 cell with the bag centred and the label 4 pixels above the bottom
			// edge.
			this.setBounds(this.posX, this.posY, 64, 64, this.anchor);
		}

		@Override
		public void paint(final BitmapGraphics graphics) {
			graphics.drawImageAnchored(this.bagImage, this.getMiddleX(), this.getMiddleY(), 3);
			this.label.position(this.getMiddleX(), this.getBottom() - 4, 33);
			this.label.paint(graphics);
		}
	}

	public class BoxSlot extends Widget {
		public GameImage boxImage;

		public BoxSlot(final int level) {
			super();
			// Levels 1 to 4 pick the wood, copper, silver or gold image; any other level leaves
			// boxImage null, so the setBounds below throws a NullPointerException.
			switch(level) {
			case 1:
				this.boxImage = this.loadImage("box_wood.png", 6);
				break;
			case 2:
				this.boxImage = this.loadImage("box_copper.png", 6);
				break;
			case 3:
				this.boxImage = this.loadImage("box_silver.png", 6);
				break;
			case 4:
				this.boxImage = this.loadImage("box_gold.png", 6);
				break;
			}
			this.setBounds(this.posX, this.posY, this.boxImage.width, this.boxImage.height, this.anchor);
		}

		@Override
		public void paint(final BitmapGraphics graphics) {
			graphics.drawImageAnchored(this.boxImage, this.getMiddleX(), this.getMiddleY(), 3);
		}
	}

	public class PropSlot extends Widget {
		public PropIcon itemIcon;
		public RichText nameLabel;
		public TransformedImageItem countBadge;
		public SymbolDisplay countText;

		public PropSlot(final Unit unit) {
			super();
			this.itemIcon = new PropIcon(unit);
			// Names narrower than 10 display units get font14Plain and longer ones font12Plain;
			// the colour comes from mode and rank2.
			if(UiTextUtil.countDisplayWidth(unit.name) < 10) {
				this.nameLabel = new RichText(UiHelper.font14Plain, unit.name);
			}
			else {
				this.nameLabel = new RichText(UiHelper.font12Plain, unit.name);
			}
			this.nameLabel.baseColor = ResourceHelper.getColorByQuality(unit.mode, unit.rank2);
			// xpValue holds the third byte of the item record, the amount the single-draw text
			// shows; the badge exists only above 1, and paint tests countText for it.
			if(unit.xpValue > 1) {
				this.countBadge = new TransformedImageItem(this.loadImage("rect10.png", 5));
				this.countText = new SymbolDisplay(String.valueOf(unit.xpValue));
			}
			this.setBounds(this.posX, this.posY, 64, 64, this.anchor);
		}

		@Override
		public void paint(final BitmapGraphics graphics) {
			this.itemIcon.position(this.getMiddleX(), this.getMiddleY(), 3);
			this.itemIcon.paint(graphics);
			this.nameLabel.position(this.getMiddleX(), this.getBottom() - 4, 33);
			this.nameLabel.paint(graphics);
			if(this.countText != null) {
				this.countBadge.position(this.getRight(), this.getBottom() - 20, 40);
				this.countBadge.paint(graphics);
				this.countText.position(this.countBadge.getMiddleX(), this.countBadge.getMiddleY(), 3);
				this.countText.paint(graphics);
			}
		}
	}

	public class ResultDialog extends Screen2 {
		public ItemPanel panel;

		public ResultDialog(final Vector items) {
			super();
			// nine results per row
			final int rows = items.size() % 9 == 0 ? (items.size() / 9) : (items.size() / 9 + 1);
			// Worked: 10 results make 2 rows and a 2 × 80 + 96 = 256 panel with a 144 grid; 50
			// results make 6 rows, 576 capped at 560, so the grid scrolls. No results give 96,
			// with the grid held at its 80 minimum.
			final int panelHeight = Math.min(rows * 80 + 96, 560);
			this.panel = new ItemPanel(panelHeight);
			final RichText title = new RichText(UiHelper.font28Style3, " \u25cf \u62bd\u5956\u7ed3\u679c");
			title.baseColor = 16777215;
			this.panel.sideButton = title;
			final GridScrollPanel grid = new SelectableItemPanel(this.panel.width3 - 64, Math.max(80, panelHeight - 112)) {
				@Override
				public void onItemSelected(final PropShellConnect connect) {
				}
			};
			byte i = 0;
			while(i < items.size()) {
				// Each element is cast to SelectableItem; readData only adds PropPrize cells and
				// app.ui.paged.PropSlot cells, both stored through a SelectableItem variable.
				grid.addChild((SelectableItem) items.elementAt(i));
				++i;
			}
			this.panel.footerWidget = grid;
			// Closing re-enables the loader that DrawButton disabled, removes the dialog and
			// refreshes the board.
			this.panel.setEventConnect(new EventConnect() {
				@Override
				public void action() {
					SoundEffects.play((byte) 4, 1);
					if(LotteryPanel.this.loader != null) {
						LotteryPanel.this.loader.enabled = true;
					}
					ScreenManager.removeScreen(ResultDialog.this);
					LotteryPanel.this.clearItems();
					ResourceHelper.resetState();
				}
			});
		}

		@Override
		public void onPaint(final BitmapGraphics graphics) {
			this.panel.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			this.panel.paint(graphics);
		}

		@Override
		public void onPointerPressed(final int x, final int y) {
			if(this.panel.contains(x, y)) {
				this.panel.pointerPressed(x, y);
			}
		}

		@Override
		public void onPointerReleased(final int x, final int y) {
			this.panel.pointerReleased(x, y);
		}

		@Override
		public void onPointerDragged(final int x, final int y) {
			this.panel.pointerDragged(x, y);
		}
	}

	/**
	 * Shown while the item list loads: command 41 is sent with EmptyPopup registered, and onPaint
	 * polls loader.loaded each frame instead of reacting in a callback.
	 */
	public class PickCountDialog extends Screen2 {
		public int count;
		public Divider panel;
		public RichText title;
		public WaveText loading;
		public HexDigitDisplay hint;
		public AmountSelector countSlider;
		public ActionButton confirmButton;
		public ActionButton cancelButton;
		public EmptyPopup loader;

		public PickCountDialog() {
			super();
			this.panel = new Divider(184);
			(this.title = new RichText(UiHelper.font24Plain, "\u9009\u62e9\u9700\u8981\u62bd\u5956\u7684\u6b21\u6570")).baseColor = 16777215;
			this.loading = new WaveText(UiHelper.font24Plain, "\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u540e...", 16777215);
			this.hint = new HexDigitDisplay();
			this.confirmButton = new ConfirmButton();
			this.cancelButton = new CancelButton();
			this.loader = new EmptyPopup();
			try {
				GameMain.engineBridge.registerReply(this.loader);
				GameMain.engineBridge.sendCommand((byte) 41);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPaint(final BitmapGraphics graphics) {
			this.panel.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			this.panel.paint(graphics);
			if(this.loading != null) {
				this.loading.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
				this.loading.paint(graphics);
			}
			else if(this.countSlider != null) {
				this.title.position(this.panel.getLeft() + 48, this.panel.getTop() + 24, 20);
				this.title.paint(graphics);
				this.countSlider.position(this.panel.getMiddleX(), this.panel.getMiddleY() + 8, 17);
				this.countSlider.paint(graphics);
				this.hint.setTextAt(this.countSlider.amount + "/" + this.count, this.countSlider.getMiddleX() + 96, this.countSlider.getTop() + 8, 40);
				this.hint.paint(graphics);
				this.cancelButton.position(this.panel.getRight() - 24, this.title.getMiddleY(), 10);
				this.cancelButton.paint(graphics);
				this.confirmButton.position(this.cancelButton.getLeft(), this.cancelButton.getMiddleY(), 10);
				this.confirmButton.paint(graphics);
			}
			if(this.loader != null && this.loader.loaded) {
				this.loading = null;
				// draws are limited by free bag space and by the tickets held
				this.count = Math.min(this.loader.mode - this.loader.itemCount, LotteryPanel.this.ticketCounter.ticketCount);
				// Worked: mode 40, itemCount 35 and 8 tickets give min(5, 8) = 5, so the slider is
				// built with 2 and 5 and the hint shows amount/5. A result of 1 or less closes the
				// dialog with a tip.
				if(this.count > 1) {
					this.countSlider = new AmountSelector(2, this.count);
				}
				else {
					if(LotteryPanel.this.loader != null) {
						LotteryPanel.this.loader.enabled = true;
					}
					ScreenManager.removeScreen(this);
					ScreenManager.pushScreen(null);
					ScreenManager.pushScreen(null);
					ScreenManager.pushScreen(null);
					TipManager.getInstance().showTip(null, "\u60a8\u7684\u80cc\u5305\u6ee1\u4e86\uff0c\u8bf7\u5148\u6e05\u7406\u80cc\u5305");
				}
				// Cleared so the result is applied once; with loading also null, the slider branch
				// draws from the next frame.
				this.loader = null;
			}
		}

		@Override
		public void onPointerPressed(final int x, final int y) {
			if(this.countSlider != null && this.countSlider.contains(x, y)) {
				this.countSlider.pointerPressed(x, y);
			}
			else if(this.confirmButton.contains(x, y)) {
				this.confirmButton.push(true);
			}
			else if(this.cancelButton.contains(x, y)) {
				this.cancelButton.push(true);
			}
		}

		@Override
		public void onPointerReleased(final int x, final int y) {
			if(this.countSlider != null) {
				this.countSlider.pointerReleased(x, y);
			}
			if(this.confirmButton.pressed && this.confirmButton.contains(x, y)) {
				this.confirmButton.action();
			}
			else if(this.cancelButton.pressed && this.cancelButton.contains(x, y)) {
				this.cancelButton.action();
			}
			// Both buttons are disarmed after every release, so a press dragged off either one
			// does nothing.
			this.confirmButton.push(false);
			this.cancelButton.push(false);
		}

		@Override
		public void onPointerDragged(final int x, final int y) {
			if(this.countSlider != null) {
				this.countSlider.pointerDragged(x, y);
			}
		}

		/**
		 * Its onLoaded does nothing; the dialog reads loaded, mode and itemCount from it directly.
		 */
		public class EmptyPopup extends ItemListReply {
			@Override
			public void onLoaded() {
			}
		}

		public class CancelButton extends FrameButton {
			@Override
			public void action() {
				SoundEffects.play((byte) 4, 1);
				if(LotteryPanel.this.loader != null) {
					LotteryPanel.this.loader.enabled = true;
				}
				ScreenManager.removeScreen(PickCountDialog.this);
			}

			@Override
			public GameImage createIcon() {
				return ImageCache.acquireImage("word_cancel.png", 7);
			}
		}

		public class ConfirmButton extends FrameButton {
			@Override
			public void action() {
				SoundEffects.play((byte) 4, 1);
				ScreenManager.removeScreen(PickCountDialog.this);
				// DrawingDialog sends the multi-draw request from its constructor with the chosen
				// amount.
				ScreenManager.pushScreen(LotteryPanel.this.new DrawingDialog(PickCountDialog.this.countSlider.amount));
			}

			@Override
			public GameImage createIcon() {
				return ImageCache.acquireImage("word_confirm.png", 7);
			}
		}
	}

	/**
	 * Result-grid cell built from up to two widgets, an icon centred on the block background and
	 * an amount along its bottom; the PropShellConnect methods do nothing and getProp returns
	 * null.
	 */
	public class PropPrize extends SelectableItem implements PropShellConnect {
		public Widget firstChild;
		public TransformedImageItem background;
		public Widget secondChild;

		public PropPrize(final Widget first, final Widget second) {
			super();
			this.firstChild = first;
			this.background = new TransformedImageItem(this.loadImage("block.png", 5));
			this.secondChild = second;
			this.setBounds(this.posX, this.posY, this.background.width3, this.background.height3, this.anchor);
		}

		@Override
		public void paint(final BitmapGraphics graphics) {
			// The background shifts one pixel right and down while pressed, and both children
			// follow because they are positioned from it.
			if(this.pressed) {
				this.background.position(this.getMiddleX() + 1, this.getMiddleY() + 1, 3);
			}
			else {
				this.background.position(this.getMiddleX(), this.getMiddleY(), 3);
			}
			this.background.paint(graphics);
			if(this.firstChild != null) {
				this.firstChild.position(this.background.getMiddleX(), this.background.getMiddleY(), 3);
				this.firstChild.paint(graphics);
			}
			if(this.secondChild != null) {
				this.secondChild.position(this.background.getMiddleX(), this.background.getBottom() - 4, 33);
				this.secondChild.paint(graphics);
			}
		}

		@Override
		public void choiceInit() {
		}

		@Override
		public void choiceClear() {
		}

		@Override
		public boolean hasSelected() {
			return false;
		}

		@Override
		public void select(final boolean selected) {
		}

		@Override
		public Unit getProp() {
			return null;
		}
	}

	/**
	 * Used for prizes that need no follow-up; event is empty.
	 */
	public class MessageReward implements RewardItem {
		public String text;

		public MessageReward(final String text) {
			this.text = text;
		}

		@Override
		public String onLoaded() {
			return this.text;
		}

		@Override
		public void event() {
		}
	}

	/**
	 * Used for type 2 and 3 prizes, the ones the board shows as money and gems; event calls
	 * ResourceHelper.resetState after the prize dialog is created.
	 */
	public class TextReward implements RewardItem {
		public String text;

		public TextReward(final String text) {
			super();
			this.text = text;
		}

		@Override
		public String onLoaded() {
			return this.text;
		}

		@Override
		public void event() {
			ResourceHelper.resetState();
		}
	}

	public class DrawingDialog extends Screen2 {
		public Divider spinner;
		public WaveText label;

		public DrawingDialog(final int count) {
			super();
			this.spinner = new Divider(120);
			(this.label = new WaveText(UiHelper.font30Plain, "\u62bd\u5956\u4e2d...", 16777215)).animating = true;
			// The shared result state is reset before the request goes out, so the poll below
			// waits for this batch and earlier results cannot leak in.
			LotteryPanel.this.pendingItems = new Vector();
			LotteryPanel.this.resultReady = false;
			LotteryPanel.this.sendDrawRequest(count);
		}

		@Override
		public void onPaint(final BitmapGraphics graphics) {
			this.spinner.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			this.spinner.paint(graphics);
			this.label.position(this.spinner.getMiddleX(), this.spinner.getMiddleY(), 3);
			this.label.paint(graphics);
			// Polled each frame; the opcode 16 reply sets resultReady, including on its failure
			// path, and the dialog then gives way to the result grid.
			if(LotteryPanel.this.resultReady) {
				ScreenManager.removeScreen(this);
				ScreenManager.pushScreen(LotteryPanel.this.new ResultDialog(LotteryPanel.this.pendingItems));
			}
		}
	}

	/**
	 * Decodes every reply of type 84. The first byte is an opcode, and each case reads its fields
	 * strictly in stream order, so a read of the wrong size shifts every later field; exceptions
	 * are only logged.
	 */
	public class ReplyHandler implements NetReply {
		@Override
		public String getKey() {
			return String.valueOf(84);
		}

		@Override
		public void readData(final ByteArrayInputStream input) {
			try {
				final DataInputStream data = new PrefixedDataInput(input);
				final byte opcode = data.readByte();
				switch(opcode) {
				case 9: {
					// Slot contents: a count, then for each slot a type byte and its payload.
					// Types 1 to 5 and 7 carry one int, 6 carries nothing and 8 a full item
					// record; an unknown type reads no payload.
					final byte slotCount = data.readByte();
					for(int index = 0; index < slotCount; ++index) {
						switch(data.readByte()) {
						case 1: {
							LotteryPanel.this.slotItems.addElement(LotteryPanel.this.new BoxSlot(data.readInt()));
							break;
						}
						case 2: {
							LotteryPanel.this.slotItems.addElement(LotteryPanel.this.new MoneySlot(data.readInt()));
							break;
						}
						case 3: {
							LotteryPanel.this.slotItems.addElement(LotteryPanel.this.new GemSlot(data.readInt()));
							break;
						}
						case 4: {
							LotteryPanel.this.slotItems.addElement(LotteryPanel.this.new RedPotionSlot(data.readInt()));
							break;
						}
						case 5: {
							LotteryPanel.this.slotItems.addElement(LotteryPanel.this.new BluePotionSlot(data.readInt()));
							break;
						}
						case 6: {
							LotteryPanel.this.slotItems.addElement(LotteryPanel.this.new GrassSlot());
							break;
						}
						case 7: {
							LotteryPanel.this.slotItems.addElement(LotteryPanel.this.new BagSlot(data.readInt()));
							break;
						}
						case 8: {
							// Item record: mode, cost, unsigned amount byte, sprite offset int,
							// name, unsigned max level byte, then rank; both opcode 16 paths read
							// the same order.
							final Unit unit = new Unit();
							unit.mode = data.readByte();
							unit.cost = data.readByte();
							unit.xpValue = (data.readByte() & 0xFF);
							unit.spriteOffset = data.readInt();
							unit.name = data.readUTF();
							unit.maxLevel = (data.readByte() & 0xFF);
							unit.rank2 = data.readByte();
							unit.updateImage();
							LotteryPanel.this.slotItems.addElement(LotteryPanel.this.new PropSlot(unit));
							break;
						}
						default:
							break;
						}
					}
					// The two counts follow the slot list, so they can only be read after every
					// slot payload.
					LotteryPanel.this.drawCount = data.readInt();
					LotteryPanel.this.ticketCount = data.readInt();
					data.close();
					final int size = LotteryPanel.this.slotItems.size();
					// Copies items into ring order. More than 16 items run past slots and throw
					// into the catch; with fewer, the later slots keep their previous child.
					for(int index = 0; index < size; ++index) {
						LotteryPanel.this.slots[index].child = (Widget) LotteryPanel.this.slotItems.elementAt(index);
					}
					LotteryPanel.this.ticketCounter.setTicketCount(LotteryPanel.this.ticketCount);
					// Redraw after a grass landing: stopIndex marks it and wheel shows the spin
					// session is still open. The counter is updated just before, so
					// spendTicketAndDraw checks the fresh count.
					if(LotteryPanel.this.stopIndex != -1 && LotteryPanel.this.wheel != null) {
						LotteryPanel.this.stopIndex = -1;
						LotteryPanel.this.spendTicketAndDraw();
					}
					// Lets paint show the button, counter and marker from now on.
					LotteryPanel.this.active = true;
					break;
				}
				case 10: {
					// Free-draw count: freeButton is removed before being added so it is not added
					// twice, and the count label created here makes FreeDrawButton claim rather
					// than open the shop.
					final byte freeCount = data.readByte();
					if(freeCount > 0) {
						LotteryPanel.this.parentPanel.removeItem(LotteryPanel.this.freeButton);
						LotteryPanel.this.parentPanel.addButton(LotteryPanel.this.freeButton);
						final FreeDrawButton button = LotteryPanel.this.freeButton;
						button.countLabel = new RichText(UiHelper.font14Plain, String.valueOf(freeCount));
						button.countLabel.baseColor = 16777215;
					}
					else {
						LotteryPanel.this.parentPanel.removeItem(LotteryPanel.this.freeButton);
						LotteryPanel.this.parentPanel.addButton(LotteryPanel.this.buyButton);
					}
					break;
				}
				case 11: {
					// Reply to claiming a free draw: status 0 carries the new ticket count and the
					// remaining free draws, handled as in opcode 10; any other status shows a tip.
					final byte status = data.readByte();
					if(status == 0) {
						LotteryPanel.this.ticketCounter.setTicketCount(data.readInt());
						final byte freeCount = data.readByte();
						if(freeCount > 0) {
							LotteryPanel.this.parentPanel.removeItem(LotteryPanel.this.freeButton);
							LotteryPanel.this.parentPanel.addButton(LotteryPanel.this.freeButton);
							final FreeDrawButton button = LotteryPanel.this.freeButton;
							button.countLabel = new RichText(UiHelper.font14Plain, String.valueOf(freeCount));
							button.countLabel.baseColor = 16777215;
						}
						else {
							LotteryPanel.this.parentPanel.removeItem(LotteryPanel.this.freeButton);
							LotteryPanel.this.parentPanel.addButton(LotteryPanel.this.buyButton);
						}
					}
					else {
						TipManager.getInstance().showTip(null, "\u60a8\u4eca\u5929\u5df2\u7ecf\u9886\u8fc7\u4e86\u54e6\uff01");
					}
					break;
				}
				case 13: {
					UiHelper.closeLoading();
					// Ticket price for the purchase dialog; the loading indicator from the request
					// is closed first.
					final int price = data.readInt();
					ScreenManager.pushScreen(LotteryPanel.this.new BuyConfirmDialog(price));
					break;
				}
				case 14: {
					UiHelper.closeLoading();
					LotteryPanel.this.clearItems();
					ResourceHelper.resetState();
					break;
				}
				case 15: {
					UiHelper.closeLoading();
					final byte status = data.readByte();
					// Purchase result: status 0 brings the new ticket count.
					if(status == 0) {
						TipManager.getInstance().showTip(null, "\u8d2d\u4e70\u6210\u529f");
						LotteryPanel.this.ticketCounter.setTicketCount(data.readInt());
						ResourceHelper.resetState();
					}
					else {
						TipManager.getInstance().showTip(null, "\u8d2d\u4e70\u5931\u8d25");
					}
					break;
				}
				case 16: {
					// Single and multi-draw results share opcode 16. A nonzero first byte is a
					// failure; resultReady is still set so DrawingDialog moves on, to an empty
					// grid.
					if(data.readByte() != 0) {
						TipManager.getInstance().showTip(null, "\u62bd\u5956\u51fa\u73b0\u672a\u77e5\u9519\u8bef\uff0c\u8bf7\u8054\u7cfbGM");
						LotteryPanel.this.resultReady = true;
					}
					else {
						final int resultCount = data.readInt();
						// More than one result fills the result grid; one or none goes to the
						// wheel.
						if(resultCount > 1) {
							for(int index = 0; index < resultCount; ++index) {
								final byte status = data.readByte();
								// Status 1 or 2 shows a tip and stops reading the list; other
								// nonzero statuses move on to the next entry without reading more.
								if(status != 0) {
									if(status == 1) {
										TipManager.getInstance().showTip(null, "\u62bd\u5956\u51fa\u73b0\u672a\u77e5\u9519\u8bef\uff0c\u8bf7\u8054\u7cfbGM");
										break;
									}
									if(status == 2) {
										TipManager.getInstance().showTip(null, "\u60a8\u7684\u62bd\u5956\u5238\u4e0d\u8db3\u54e6\uff01");
										break;
									}
								}
								else {
									// Slot index, discarded because the grid does not place
									// results on the ring.
									data.readByte();
									SelectableItem prize;
									switch(data.readByte()) {
									case 1:
									case 6:
										// Types 1 and 6 add no cell, so the grid can hold fewer
										// cells than draws.
										prize = null;
										break;
									case 2: {
										final int amount = data.readInt();
										final TransformedImageItem icon = new TransformedImageItem(LotteryPanel.this.loadImage("icon_money.png", 6));
										final NarrowDigitDisplay amountText = new NarrowDigitDisplay(String.valueOf(amount));
										prize = LotteryPanel.this.new PropPrize(icon, amountText);
										break;
									}
									case 3: {
										final int amount = data.readInt();
										final TransformedImageItem icon = new TransformedImageItem(LotteryPanel.this.loadImage("icon_gem.png", 6));
										final NarrowDigitDisplay amountText = new NarrowDigitDisplay(String.valueOf(amount));
										prize = LotteryPanel.this.new PropPrize(icon, amountText);
										break;
									}
									case 4: {
										final int amount = data.readInt();
										final TransformedImageItem icon = new TransformedImageItem(LotteryPanel.this.loadImage("red_potion.png", 6));
										final NarrowDigitDisplay amountText = new NarrowDigitDisplay(String.valueOf(amount));
										prize = LotteryPanel.this.new PropPrize(icon, amountText);
										break;
									}
									case 5: {
										final int amount = data.readInt();
										final TransformedImageItem icon = new TransformedImageItem(LotteryPanel.this.loadImage("blue_potion.png", 6));
										final NarrowDigitDisplay amountText = new NarrowDigitDisplay(String.valueOf(amount));
										prize = LotteryPanel.this.new PropPrize(icon, amountText);
										break;
									}
									case 7:
									case 8: {
										final Unit unit = new Unit();
										unit.mode = data.readByte();
										unit.cost = data.readByte();
										unit.xpValue = (data.readByte() & 0xFF);
										unit.spriteOffset = data.readInt();
										unit.name = data.readUTF();
										unit.maxLevel = (data.readByte() & 0xFF);
										unit.rank2 = data.readByte();
										unit.updateImage();
										// Fully qualified because the inner PropSlot class shadows
										// the imported app.ui.paged.PropSlot inside this class.
										final app.ui.paged.PropSlot cell = new app.ui.paged.PropSlot();
										prize = cell;
										final PropView view = new PropView(unit);
										view.setValue(true);
										cell.propView = view;
										break;
									}
									default:
										// Unknown types still add a blank cell and read no
										// payload.
										prize = LotteryPanel.this.new PropPrize(null, null);
										break;
									}
									if(prize != null) {
										LotteryPanel.this.pendingItems.addElement(prize);
									}
								}
							}
							// Set after the loop, also when it stopped early on a status tip.
							LotteryPanel.this.resultReady = true;
						}
						else {
							final byte status = data.readByte();
							if(status != 0) {
								if(status == 1) {
									TipManager.getInstance().showTip(null, "\u62bd\u5956\u51fa\u73b0\u672a\u77e5\u9519\u8bef\uff0c\u8bf7\u8054\u7cfbGM");
									// This break leaves the opcode 16 case rather than a loop; the
									// close after the switch still runs.
									break;
								}
								if(status == 2) {
									TipManager.getInstance().showTip(null, "\u60a8\u7684\u62bd\u5956\u5238\u4e0d\u8db3\u54e6\uff01");
									break;
								}
							}
							else {
								// Ring index, 0 to 15, where the wheel must stop.
								final byte targetIndex = data.readByte();
								RewardItem reward = null;
								switch(data.readByte()) {
								case 1: {
									// Every field must be read, because the stream is read
									// strictly in order and skipped bytes would shift what
									// follows; the closing text is the prize shown.
									data.readShort();
									data.readShort();
									data.readByte();
									data.readInt();
									reward = LotteryPanel.this.new MessageReward(data.readUTF());
									break;
								}
								case 2: {
									// Types 2 and 3 append the amount after a colour code and use
									// TextReward; the other types use MessageReward.
									final String text = "\u83b7\u5f97 \u00a4ffd700\u91d1\u5e01 x" + data.readInt();
									reward = LotteryPanel.this.new TextReward(text);
									break;
								}
								case 3: {
									final String text = "\u83b7\u5f97 \u00a46666cc\u5b9d\u77f3 x" + data.readInt();
									reward = LotteryPanel.this.new TextReward(text);
									break;
								}
								case 4: {
									final String text = "\u83b7\u5f97 \u00a4ff4500\u751f\u547d\u7cbe\u534e x" + data.readInt();
									reward = LotteryPanel.this.new MessageReward(text);
									break;
								}
								case 5: {
									final String text = "\u83b7\u5f97 \u00a41e90ff\u9b54\u529b\u7cbe\u534e x" + data.readInt();
									reward = LotteryPanel.this.new MessageReward(text);
									break;
								}
								case 6: {
									reward = LotteryPanel.this.new MessageReward("\u5565\u90fd\u6ca1");
									break;
								}
								case 7: {
									final String text = "\u83b7\u5f97 \u00a4ffffff" + data.readUTF() + " x1";
									reward = LotteryPanel.this.new MessageReward(text);
									break;
								}
								case 8: {
									// Reads the item record's seven fields in order, keeping mode,
									// the amount byte, the name and the final byte, which with
									// mode picks the name's colour.
									final byte itemMode = data.readByte();
									data.readByte();
									final int amount = data.readByte() & 0xFF;
									data.readInt();
									final String name = data.readUTF();
									data.readByte();
									final String text = "\u83b7\u5f97 \u00a4" + ResourceHelper.getColorHexByQuality(itemMode, data.readByte()) + name + "\u00a4ffffff x" + amount;
									reward = LotteryPanel.this.new MessageReward(text);
									break;
								}
								default: {
									reward = LotteryPanel.this.new MessageReward("\u5565\u90fd\u6ca1");
									break;
								}
								}
								// The first result creates and pushes a spinner from the current
								// cursor; later results, such as the redraw after a grass slot,
								// restart the open one through setItem.
								if(LotteryPanel.this.wheel == null) {
									LotteryPanel.this.wheel = LotteryPanel.this.new WheelSpinner(reward, LotteryPanel.this.cursor, targetIndex);
									ScreenManager.pushScreen(LotteryPanel.this.wheel);
								}
								else {
									LotteryPanel.this.wheel.setItem(reward, LotteryPanel.this.cursor, targetIndex);
								}
							}
						}
					}
					data.close();
					break;
				}
				default:
					break;
				}
				data.close();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			// Runs after every reply, handled or failed, closing the indicator opened by the
			// request.
			UiHelper.closeLoading();
		}
	}
}
