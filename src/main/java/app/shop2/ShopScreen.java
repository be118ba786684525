/*
 * A modal shop screen that asks the engine bridge for an item list and coin balance, then shows
 * the items three per page with a buy button on each. The constructor registers PurchaseReply
 * under key "15" and sends request byte 0 on channel 15. While `load` is set, all pointer input is
 * ignored; a kind-0 reply fills ItemListPane through setItems and clears `load`. A buy button
 * opens ConfirmBuyDialog, which sends kind 1 with the item's propCode. The kind-1 reply then
 * updates the balance, shows a tip or pushes InsufficientFundsScreen. onRemoved unregisters the
 * handler.
 */
package app.shop2;

import HD.connect.EventConnect;

import app.reward.InsufficientFundsScreen;
import app.screen.PanelScreen;
import app.prop.ui.ItemPanel;
import app.loading.GameMain;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.util.TextUtil;
import app.digits.SymbolDisplay;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.ui.paged.PagedView;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import game.Screen2;
import game.GameCanvas;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

import netPack.NetReply;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class ShopScreen extends Screen2 {

	public LoadingAnimation load;
	public ShopScreen.ShopPanel panel;

	/**
	 * Recentres the panel on the screen midpoint every frame and draws the loading animation last,
	 * so it sits on top.
	 */
	public void onPaint(BitmapGraphics graphics) {
		UiHelper.drawDimBackground(graphics);
		this.panel.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		this.panel.paint(graphics);
		if(this.load != null) {
			this.load.paint(graphics);
		}

	}

	/**
	 * Removes the same key PurchaseReply.getKey returns, so replies arriving after the screen
	 * closes are no longer routed to it.
	 */
	public void onRemoved() {
		GameMain.engineBridge.handlers.remove(String.valueOf(15));
	}

	/**
	 * Releases and drags are forwarded even outside the panel, so a press that wanders off still
	 * gets its matching release; presses only count inside the panel.
	 */
	public void onPointerReleased(int x, int y) {
		if(this.load != null) {
			return;
		}else {
			this.panel.pointerReleased(x, y);
			return;
		}
	}

	public void onPointerPressed(int x, int y) {
		if(this.load != null) {
			return;
		}else {
			if(this.panel.contains(x, y)) {
				this.panel.pointerPressed(x, y);
			}

			return;
		}
	}

	public void onPointerDragged(int x, int y) {
		if(this.load != null) {
			return;
		}else {
			this.panel.pointerDragged(x, y);
			return;
		}
	}

	public class ShopPanel extends ItemPanel {
		public ItemListPane itemList5;

		/**
		 * The close action removes the whole ShopScreen, not just this panel.
		 */
		public ShopPanel() {
			super(800, 520);
			this.mainBox.lineImage = loadImage("line8.png", 5);
			this.setEventConnect(new EventConnect() {
				@Override
				public void action() {
					ScreenManager.removeScreen(ShopScreen.this);
				}
			});
			this.itemList5 = new ItemListPane();
			this.sideButton = new ShopTitle();
			this.footerWidget = itemList5;
		}

		public class ShopTitle extends Widget {
			public RichText title;

			public ShopTitle() {
				this.title = new RichText(UiHelper.font28Style3, "\u25cf  \u65f6\u88c5\u5546\u57ce");
				this.title.baseColor = 16449520;
				this.setBounds(this.posX, this.posY, this.title.width3, this.title.height3, this.anchor);
			}

			public void paint(BitmapGraphics graphics) {
				this.title.position(this.getMiddleX(), this.getMiddleY(), 3);
				this.title.paint(graphics);
			}
		}

		public class ItemListPane extends Widget {
			public CoinCounter countLabel;
			public PagedScroller scroller;
			public Vector<ShopScreen.ExchangeItemRow> rows;
			public Vector<PropData> items;
			public int page;

			public ItemListPane() {
				// Sized 64 narrower and 104 shorter than the enclosing ShopPanel.
				this.setBounds(this.posX, this.posY, ShopPanel.this.width3 - 64, ShopPanel.this.height3 - 104, this.anchor);
				this.rows = new Vector();
				this.scroller = new PagedScroller();
				this.countLabel = new CoinCounter();
			}

			/**
			 * Builds rows only for the first page without clearing `rows`; `page` is not reset
			 * here. With 7 items, rows are made for indices 0 to 2.
			 */
			public void setItems(Vector<PropData> list, int balance) {
				this.items = list;

				// only the first page of three is shown initially
				for(int index = 0; index < Math.min(3, this.items.size()); ++index) {
					this.rows.add(new ShopScreen.ExchangeItemRow(this.items.elementAt(index)));
				}

				this.countLabel.label = new SymbolDisplay(String.valueOf(balance));
			}

			public void paint(BitmapGraphics graphics) {
				this.scroller.position(this.getRight(), this.getBottom(), 40);
				this.scroller.paint(graphics);
				this.countLabel.position(this.getLeft(), this.getBottom(), 36);
				this.countLabel.paint(graphics);

				for(int index = 0; index < this.rows.size(); ++index) {
					ShopScreen.ExchangeItemRow row = (ShopScreen.ExchangeItemRow)this.rows.elementAt(index);
					// Rows are laid out left to right in 248-pixel steps from the pane's left
					// edge.
					row.position(index * 248 + this.getLeft(), this.getTop(), 20);
					row.paint(graphics);
				}

			}

			public void pointerDragged(int x, int y) {
				this.scroller.pointerDragged(x, y);
				for(int index = 0; index < this.rows.size(); ++index) {
					this.rows.elementAt(index).pointerDragged(x, y);
				}

			}

			/**
			 * The scroller takes the press when it contains the point; otherwise every row sees it
			 * and hit-tests its own button.
			 */
			public void pointerPressed(int x, int y) {
				if(this.scroller.contains(x, y)) {
					this.scroller.pointerPressed(x, y);
				}else {
					int index = 0;

					while(index < this.rows.size()) {
						this.rows.elementAt(index).pointerPressed(x, y);
						++index;
					}
				}

			}

			public void pointerReleased(int x, int y) {
				this.scroller.pointerReleased(x, y);
				for(int index = 0; index < this.rows.size(); ++index) {
					this.rows.elementAt(index).pointerReleased(x, y);
				}

			}

			public class PagedScroller extends PagedView {
				public PagedScroller() {
					super(208);
					this.setScale2(0.75f, 0.75f);
				}

				/**
				 * The page index lives on the pane, so onNext and onPrevious change what the
				 * scroller reports.
				 */
				public int getCurrentPage() {
					return ItemListPane.this.page;
				}

				// number of pages, three items per page
				public int onUpdate() {
					// Rounds the item count up to whole pages: 7 items give 7/3+1 = 3 pages and 6
					// items give 2. A null or empty list still reports 1.
					if(ItemListPane.this.items != null && !ItemListPane.this.items.isEmpty()) {
						return Math.max(1, ItemListPane.this.items.size() % 3 == 0?ItemListPane.this.items.size() / 3:ItemListPane.this.items.size() / 3 + 1);
					}

					return 1;
				}

				// next page, wrapping to the first
				public void onNext() {
					ItemListPane pane = ItemListPane.this;
					int firstPage = 0;
					// Moves forward only if the next page would start before the end of the list.
					// With 7 items on page 2, 9 is not less than 7, so it wraps to page 0.
					if((pane.page + 1) * 3 < pane.items.size()) {
						++pane.page;
					}else {
						pane.page = firstPage;
					}

					// Rows are rebuilt from scratch for the new page, from index page*3 up to the
					// end value TextUtil.clampedOffset returns.
					pane.rows.removeAllElements();
					int start = pane.page * 3;
					int size = pane.items.size();
					int end = TextUtil.clampedOffset(pane.page, 3, size, 3, start);
					int index = start;
					while(index < end) {
						pane.rows.add(ShopScreen.this.new ExchangeItemRow(pane.items.elementAt(index)));
						++index;
					}

				}

				// previous page, wrapping to the last
				public void onPrevious() {
					ItemListPane pane = ItemListPane.this;
					int previous;
					if(pane.page > 0) {
						previous = pane.page - 1;
						pane.page = previous;
					}else {
						// Wraps to the last page. With 7 items, (7-1)/3 = 2; an empty list gives
						// (0-1)/3, which Java truncates to 0.
						pane.page = (pane.items.size() - 1) / 3;
					}

					pane.rows.removeAllElements();
					int start = pane.page * 3;
					int size = pane.items.size();
					int end = TextUtil.clampedOffset(pane.page, 3, size, 3, start);
					for(int index = start; index < end; ++index) {
						pane.rows.add(ShopScreen.this.new ExchangeItemRow(pane.items.elementAt(index)));
					}

				}
			}

			public class CoinCounter extends Widget {
				public SymbolDisplay label;
				public TransformedImageItem icon;

				public CoinCounter() {
					this.icon = new TransformedImageItem(GameImage.scaled(loadImage("374.png", 2), 24, 24), 0, 0, 20);
					// A fixed 240-pixel-wide strip, as tall as the 24x24 coin icon.
					this.setBounds(this.posX, this.posY, 240, this.icon.height3, this.anchor);
				}

				public void paint(BitmapGraphics graphics) {
					this.icon.position(this.getLeft(), this.getMiddleY(), 6);
					this.icon.paint(graphics);
					// The label stays null until setItems or a successful purchase reply assigns
					// it, so only the icon shows before that.
					if(this.label != null) {
						this.label.position(this.icon.getRight(), this.icon.getMiddleY(), 6);
						this.label.paint(graphics);
					}

				}
			}
		}
	}

	public class PurchaseReply implements NetReply {
		public String getKey() {
			return String.valueOf(15);
		}

		/**
		 * Fields must be read in the order the server writes them, since the stream is consumed
		 * sequentially. Unknown kinds and results read nothing further.
		 */
		public void readData(ByteArrayInputStream stream) {
			try {
				PrefixedDataInput input = new PrefixedDataInput(stream);
				byte kind = input.readByte();
				switch(kind) {
					// item list and balance
					case 0: {
						Vector<PropData> list = new Vector();
						// An int count comes first, then that many PropData records, each parsed
						// straight from the stream, and then the int balance.
						int count = input.readInt();
						int index;
						for(index = 0; index < count; ++index) {
							list.add(new PropData(input, (byte)0));
						}

						int balance = input.readInt();
						ShopScreen.this.panel.itemList5.setItems(list, balance);
						// Clearing `load` stops the loading animation and re-enables pointer
						// input.
						ShopScreen.this.load = null;
						break;
					}
					// purchase result
					case 1: {
						byte result = input.readByte();
						switch(result) {
							// Result 0 carries the new balance, which replaces the counter label;
							// result 1 only shows a tip and result 2 pushes
							// InsufficientFundsScreen.
							case 0: {
								int remaining = input.readInt();
								ShopScreen.this.panel.itemList5.countLabel.label = new SymbolDisplay(String.valueOf(remaining));
								TipManager.getInstance().showTip(null, "\u8d2d\u4e70\u6210\u529f");
								break;
							}
							case 1: {
								TipManager.getInstance().showTip(null, "\u952e\u503c\u9519\u8bef");
								break;
							}
							case 2: {
								ScreenManager.pushScreen(new InsufficientFundsScreen(2));
								break;
							}
						}
						break;
					}
				}

				input.close();
			}catch(Exception e) {
				e.printStackTrace();
			}

		}
	}

	public class ExchangeItemRow extends Widget {
		public FusionWindow itemPanel;
		public ActionButton buyButton;

		public ExchangeItemRow(PropData item) {
			super();
			this.itemPanel = new FusionWindow(item);
			this.buyButton = new BuyButton(item);
			// The extra 48 pixels below the item panel make room for the buy button anchored at
			// the row's bottom edge.
			this.setBounds(this.posX, this.posY, this.itemPanel.width3, this.itemPanel.height3 + 48, this.anchor);
		}

		public void paint(BitmapGraphics graphics) {
			this.itemPanel.position(this.getMiddleX(), this.getTop(), 17);
			this.itemPanel.paint(graphics);
			this.buyButton.position(this.getMiddleX(), this.getBottom(), 33);
			this.buyButton.paint(graphics);
		}

		public void pointerDragged(int x, int y) {
			this.itemPanel.detailPanel.pointerDragged(x, y);
		}

		/**
		 * The detail panel always receives the press; the button is only marked pressed when the
		 * point is inside it.
		 */
		public void pointerPressed(int x, int y) {
			this.itemPanel.detailPanel.pointerPressed(x, y);
			if(this.buyButton.contains(x, y)) {
				this.buyButton.push(true);
			}

		}

		public void pointerReleased(int x, int y) {
			// Only the detail panel's suitSwitch and list get the release, not the detail panel
			// itself.
			this.itemPanel.detailPanel.suitSwitch.pointerReleased(x, y);
			this.itemPanel.detailPanel.list.pointerReleased(x, y);
			// The purchase starts only if the press began on the button and the release is still
			// inside it. push(false) runs afterwards in every case, so dragging off cancels.
			if(this.buyButton.pressed && this.buyButton.contains(x, y)) {
				this.buyButton.action();
			}

			this.buyButton.push(false);
		}

		public class BuyButton extends ActionButton {
			public PropData item;
			public TransformedImageItem frame;
			public GameImage frameLight;
			public TransformedImageItem buyIcon;
			public TransformedImageItem coinIcon;
			public SymbolDisplay priceLabel;

			public BuyButton(PropData item) {
				super();
				this.item = item;
				this.frame = new TransformedImageItem(this.loadImage("frame_button2.png", 5));
				this.frameLight = this.loadImage("frame_button2_light.png", 5);
				this.buyIcon = new TransformedImageItem(this.loadImage("word_buy.png", 7));
				// The icon file name comes from item.attackBonus, and the price text from
				// item.defenseBonus; ConfirmBuyDialog quotes the same defenseBonus in its message.
				GameImage scaledIcon = GameImage.scaled(this.loadImage(item.attackBonus + ".png", 2), 24, 24);
				this.coinIcon = new TransformedImageItem(scaledIcon, 0, 0, 20);
				this.priceLabel = new SymbolDisplay(String.valueOf(item.defenseBonus));
				// The button's hit area is 24 pixels smaller than the frame image in each
				// dimension.
				this.setBounds(this.posX, this.posY, this.frame.width3 - 24, this.frame.height3 - 24, this.anchor);
			}

			public void action() {
				SoundEffects.play((byte)4, 1);
				ScreenManager.pushScreen(new ConfirmBuyDialog(this.item));
			}

			public void paint(BitmapGraphics graphics) {
				// When pressed, the frame shifts one pixel right and down and the light image is
				// drawn at its centre before the frame. The icons follow the frame because they
				// are placed relative to it.
				if(this.pressed) {
					this.frame.position(this.getMiddleX() + 1, this.getMiddleY() + 1, 3);
					graphics.drawImageAnchored(this.frameLight, this.frame.getMiddleX(), this.frame.getMiddleY(), 3);
				}else {
					this.frame.position(this.getMiddleX(), this.getMiddleY(), 3);
				}

				this.frame.paint(graphics);
				this.buyIcon.position(this.frame.getRight() - 40, this.frame.getMiddleY(), 10);
				this.buyIcon.paint(graphics);
				this.coinIcon.position(this.frame.getLeft() + 24, this.frame.getMiddleY(), 6);
				this.coinIcon.paint(graphics);
				this.priceLabel.position(this.coinIcon.getRight(), this.coinIcon.getMiddleY(), 6);
				this.priceLabel.paint(graphics);
			}
		}
	}

	public class ConfirmBuyDialog extends PanelScreen {
		public PropData item;

		public ConfirmBuyDialog(PropData item) {
			this.item = item;
			super.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		}

		public String getMessage() {
			// Joins the item's propName and its defenseBonus amount between fixed text segments
			// and inline markers into one message.
			return TextUtil.concatToBuffer("\u83b7\u53d6\u300e", "\u00A4FF6103").append(this.item.propName)
					.append("\u00A4ffffff").append("\u300f\u9700\u6d88\u8017").append(this.item.defenseBonus)
					.append("\u4e2a").append("\u00A4A020F0").append("[\u65f6\u88c5\u5151\u6362\u5238]")
					.append("\u00A4ffffff").append("\uff0c\u662f\u5426\u8d2d\u4e70\uff1f").toString();
		}

		public void confirm() {
			// Closes the dialog before sending, so it disappears even if building or sending the
			// packet throws.
			ScreenManager.removeScreen(this);
			int code = this.item.propCode;
			try {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				DataOutputStream output = new PrefixedDataOutput(buffer);
				// Request kind 1 followed by the int propCode; the server answers with a kind-1
				// reply that PurchaseReply handles.
				output.writeByte(1);
				output.writeInt(code);
				try {
					byte[] data = buffer.toByteArray();
					GameMain.engineBridge.sendPacket(((byte)15), data);
					buffer.close();
					output.close();
				}catch(IOException e) {
					e.printStackTrace();
				}
			}catch(Exception e) {
				e.printStackTrace();
			}

		}

		public void cancel() {
			ScreenManager.removeScreen(this);
		}
	}

	public ShopScreen() {
		super();
		// The panel must exist before the handler is registered, because a reply writes into
		// panel.itemList5.
		this.panel = new ShopPanel();
		this.load = new LoadingAnimation();
		NetReply reply = new PurchaseReply();
		// The handler is registered before the request goes out, so the kind-0 reply has somewhere
		// to land.
		GameMain.engineBridge.handlers.put(reply.getKey(), reply);
		try {
			GameMain.engineBridge.sendByteValue(((byte)15), ((byte)0));
		}catch(Exception e) {
			e.printStackTrace();
			// If sending fails, an empty list and a cleared `load` leave the screen usable, and
			// the pager reports one page.
			this.panel.itemList5.items = new Vector();
			this.load = null;
		}

	}
}
