/*
 * Shows a shop of items grouped into six category tabs and buys them over the network. Building
 * the screen creates a ShopData, which registers a reply handler and asks the server for the
 * listing. The reply fills six Vectors, loadShopData sorts them and refreshes the tab counts, and
 * the selected CategoryTab copies its Vector into PropGrid as PropItemSlots. Tapping a slot opens
 * a PurchaseDialog whose BuyConnect sends a purchase request; its BuyReply shows the result and
 * lowers the local balance. finish() reports true once a frame has been painted after the listing
 * arrived.
 */
package app.tower.reward;

import HD.connect.PropShellConnect;
import HD.screen.connect.PropAmountsConnect;
import HD.screen.connect.Screen;

import app.digits.DecimalNumber;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.iteminfo.connect.ItemInfoCode23;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.prop.ui.CountLabel;
import app.prop.ui.PurchaseDialog;
import app.resources.ResourceHelper;
import app.ui.paged.PagedListScreen;
import app.ui.paged.PagedView;
import app.ui.widget.HitArea;

import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.UiHelper;
import game.unit.Unit;
import game.unit.UnitData;

import game.ScreenManager;
import ui.frame.VerticalList;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoScreen;
import ui.pager.SelectableItem;
import ui.prop.PropCell;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import netPack.NetReply;

/**
 * Owns the category bar, item grid and scroll bar, lays them out itself in paint, and routes
 * pointer events to them by hand.
 */
public class ShopScreen extends Widget implements Screen {
	public GameImage titleIcon;
	public ItemScrollBar scrollBar;
	public CategoryBar categoryBar;
	public PropGrid propGrid;
	/**
	 * Set during paint once shopData.loaded is seen, and read by TowerPanel through finish() to
	 * drop its loading animation.
	 */
	public boolean finished;
	public ShopData shopData;

	/**
	 * Purchase callback given to a PurchaseDialog for one item; the dialog calls action with the
	 * chosen amount, or detailed to open the item's info screen.
	 */
	public class BuyConnect implements PropAmountsConnect {
		public Unit prop;

		public BuyConnect(Unit prop2) {
			prop = prop2;
		}

		/**
		 * Handles the server's answer to a purchase. It registers under the same key as
		 * ShopDataReply, and the first byte (6 here, 5 for the listing) is what tells the two
		 * answers apart.
		 */
		public class BuyReply implements NetReply {
			public int amount;
			public Unit prop;

			public BuyReply(Unit prop2, int amount2) {
				prop = prop2;
				amount = amount2;
			}

			@Override
			public String getKey() {
				return String.valueOf(94);
			}

			@Override
			public void readData(ByteArrayInputStream inData) {
				try {
					// Closed before parsing, so the loading indicator goes away even when the
					// reply is malformed or of another type.
					UiHelper.closeLoading();
					DataInputStream in = new PrefixedDataInput(inData);
					byte replyType = in.readByte();
					// Other reply types are ignored, apart from closing the stream and dropping
					// the handler.
					if (replyType == 6) {
						byte result = in.readByte();
						String tip = null;
						// Codes 1 to 3 each pick a fixed message, and code 2 also plays its own
						// sound; any other code leaves tip null, so no tip is shown.
						switch (result) {
						case 0:
							SoundEffects.play((byte) 6,
									1);
							ResourceHelper.resetState();
							// On success the local balance drops by the displayed price (posX) times the amount.
							shopData.money -= prop.posX * amount;
							// The tip switches colour inline: each marker character is followed by
							// a six-digit hex colour, so it runs white, then the item's quality
							// colour for its name, then white again before the amount.
							StringBuffer sb = new StringBuffer().append(
									"\u83b7\u5f97").append('\u00a4')
									.append("ffffff").append("\u300e").append('\u00a4');
							sb.append(ResourceHelper.getColorHexByQuality(
									prop.mode, prop.rank2));
							sb.append(prop.name);
							sb.append('\u00a4').append("ffffff")
									.append("\u300f\u00d7").append(amount);
							tip = sb.toString();
							break;
						case 1:
							tip = "\u952e\u503c\u9519\u8bef";
							break;
						case 2:
							SoundEffects.play((byte) 0,
									1);
							tip = "\u4f60\u7684\u79ef\u5206\u4e0d\u8db3";
							break;
						case 3:
							tip = "\u4f60\u7684\u80cc\u5305\u6ee1\u4e86";

							break;
						}
						if (tip != null) {
							TipManager.getInstance().showTip(null, tip);
						}
					}
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Outside the try, so the handler is dropped even when parsing throws.
				GameMain.engineBridge.handlers.remove(getKey());
			}

		}

		/**
		 * Sends byte 6, the item's levelValue, then the amount as one byte, so amounts above 255
		 * go out as their low eight bits (300 becomes 44). The reply handler is registered before
		 * sending so that an early answer still finds it.
		 */
		@Override
		public void action(int amount) {
			SoundEffects.play((byte) 4, 1);
			try {
				UiHelper.showLoading();
				BuyReply reply = new BuyReply(prop, amount);
				GameMain.engineBridge.handlers.put(reply.getKey(), reply);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DataOutputStream out = new PrefixedDataOutput(bos);
				out.writeByte(6);
				out.writeInt(prop.levelValue);
				out.writeByte(amount);
				try {
					byte[] data = bos.toByteArray();
					GameMain.engineBridge.sendPacket((byte) 94, data);
					bos.close();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Opens the info screen keyed by the same levelValue that purchase requests send.
		 */
		@Override
		public void detailed(Unit prop2) {
			ScreenManager.pushScreen(new ItemInfoScreen(new ItemInfoCode23(prop2.levelValue)));
		}

	}

	/**
	 * Grid cell pairing a PropCell with a price label below it; selection and press state live in
	 * the PropCell and are forwarded to it.
	 */
	public class PropItemSlot extends SelectableItem implements
			PropShellConnect {
		public PropCell itemView = new PropCell();
		public DecimalNumber priceLabel = new DecimalNumber("0",
				0, 0, 20);

		public PropItemSlot() {
			super();
			// itemView and priceLabel already exist here because field initializers run right
			// after super(). The height covers the cell, the 8-pixel gap and the label, which is
			// the same layout paint uses.
			setBounds(posX, posY, itemView.width3,
					itemView.height3 + 8 + priceLabel.height3, anchor);

		}

		@Override
		public Unit getProp() {
			return itemView.prop;
		}

		@Override
		public void paint(BitmapGraphics g) {
			// Positions are recomputed every paint from the slot's current bounds, so the grid can
			// move slots between frames.
			itemView.position(getMiddleX(), getTop(), 17);
			itemView.paint(g);
			priceLabel.position(itemView.getMiddleX(), itemView.getBottom() + 8, 17);
			priceLabel.paint(g);
		}

		@Override
		public void choiceClear() {
			itemView.choice = null;
		}

		@Override
		public void choiceInit() {
			itemView.choiceInit();
		}

		@Override
		public boolean hasSelected() {
			return itemView.hasSelected();
		}

		@Override
		public void select(boolean selected) {
			// choiceClear nulls choice, so select does nothing until choiceInit runs again.
			HitArea choice = itemView.choice;
			if (choice != null) {
				choice.checked=selected;
			}
		}

		@Override
		public boolean ispush() {
			return itemView.pressed;
		}

		@Override
		public void push(boolean pressed) {
			itemView.push(pressed);
		}

	}

	/**
	 * Fixed 680 by 328 list that shows 14 slots per page.
	 */
	public class PropGrid extends PagedListScreen {

		public PropGrid() {
			super(0, 0, 680, 328, 20);
		}

		@Override
		public int pageSize() {
			return 14;
		}

		@Override
		public void onConnect(PropShellConnect itemShell) {
			// The dialog is centred on the shop, takes the item's colorG byte as its currency, and
			// gets a fresh BuyConnect bound to this Unit.
			Unit prop = itemShell.getProp();
			PurchaseDialog alert = new PurchaseDialog(prop,
					ShopScreen.this.getMiddleX(), ShopScreen.this.getMiddleY(),
					3);
			alert.setCurrency(prop.colorG);
			alert.amountsConnect = new BuyConnect(prop);
			ScreenManager.pushScreen(alert);
		}

	}

	/**
	 * Page indicator and arrows driven by a PagedListScreen; onUpdate supplies the page count, and
	 * with no source it shows page 0 of 1 and ignores the arrows.
	 */
	public class ItemScrollBar extends PagedView {
		public PagedListScreen source;

		public ItemScrollBar(PagedListScreen pagingView) {
			super(200);
			this.source = pagingView;
		}

		@Override
		public int getCurrentPage() {
			if (source == null) {
				return 0;
			}
			return source.pageIndex;
		}

		@Override
		public int onUpdate() {
			if (source == null) {
				return 1;
			}
			return source.pageCount();
		}


		/**
		 * onNext moves to the next page and onPrevious to the previous one.
		 */
		@Override
		public void onNext() {
			if (source == null) {
				return;
			}
			source.nextPage();
		}



		@Override
		public void onPrevious() {
			if (source == null) {
				return;
			}
			source.previousPage();
		}
	}

	/**
	 * Scrollable column of the six CategoryTabs. A tab becomes selected only by a tap that is
	 * pressed and released without passing the drag threshold.
	 */
	public class CategoryBar extends VerticalList {
		public CategoryTab selectedTab;

		public CategoryBar(int width, int height) {
			super(0, 0, width, height, 20);
			// Order matters: each tab's index, 0 to 5, picks the matching ShopData slot, and
			// loadShopData sets counts by child position.
			String[] tabNames = { "\u6b66\u5668", "\u9632\u5177",
					"\u6d88\u8017\u54c1",
					"\u6750\u6599",
					"\u7279\u6b8a", "\u5168\u90e8" };
			Font font = Font.getFont(1,
					22);
			super.addChild(
					new CategoryTab(font, tabNames[0], 0));
			super.addChild(new CategoryTab(font,
					tabNames[1], 1));
			super.addChild(new CategoryTab(font,
					tabNames[2], 2));
			super.addChild(new CategoryTab(font,
					tabNames[3], 3));
			super.addChild(new CategoryTab(font,
					tabNames[4], 4));
			super.addChild(new CategoryTab(font,
					tabNames[5], 5));

		}

		@Override
		public void pointerPressed(int x, int y) {
			content.pointerPressed(x, y);
			// A tab is marked pressed only when the content treats the press as the start of a
			// gesture; release requires this flag.
			if (content.dragging) {
				CategoryTab tab = (CategoryTab) content.findChildAt(
						x, y);
				if (tab != null) {
					tab.pressed = true;
				}
			}
		}

		@Override
		public void pointerReleased(int x, int y) {
			content.pointerReleased(x, y);
			movementFlag = true;
			if (!content.isBeyondDragThreshold(y)) {
				CategoryTab tab = (CategoryTab) content.findChildAt(
						x, y);
				if (tab != null && tab.pressed) {
					// Tapping the tab that is already selected does nothing, so the grid is not
					// rebuilt.
					if (selectedTab != tab) {
						if (selectedTab != null) {
							selectedTab.pressed = false;
							selectedTab.setSelected2(false);
						}
						tab.setSelected2(true);
						this.selectedTab = tab;
						tab.action();
					}
				}
			}

			// Every press flag is cleared on release, whether or not a tab was selected.
			Vector children3 = content.children3;
			for (int i = 0, n = children3.size(); i < n; i++) {
				CategoryTab child = (CategoryTab) children3.elementAt(i);
				child.pressed = false;
			}
		}

		@Override
		public void pointerDragged(int x, int y) {
			content.pointerDragged(x, y);
			// 拖动取消tab状态
			if (content.isBeyondDragThreshold(y)) {
				for (int i = 0, n = content.children3.size(); i < n; i++) {
					((CategoryTab) content.children3.elementAt(i)).pressed = false;
				}
			}
		}
	}

	/**
	 * Holds the listing. Slots 0 to 4 are the category Vectors and slot 5 receives every item;
	 * these match CategoryBar's tab indexes.
	 */
	public class ShopData {
		public Vector[] slots = new Vector[6];
		public boolean loaded;
		/**
		 * Balance read after the last listing entry. A successful purchase lowers it locally by
		 * price times amount, so posX 120 bought 3 times takes 360 off.
		 */
		public int money;
		/**
		 * Entry count from the reply header, read unsigned (0 to 255); the last tab shows this
		 * value.
		 */
		public int itemCount;

		public class ShopDataReply implements NetReply {

			@Override
			public String getKey() {
				return String.valueOf(94);
			}

			@Override
			public void readData(ByteArrayInputStream inData) {
				try {
					DataInputStream in = new PrefixedDataInput(
							inData);
					byte replyType = in.readByte();
					// Type 5 is the listing. Each entry is read field by field in a fixed order,
					// so any change to the server layout must be mirrored here; one missed read
					// shifts every later field.
					if (replyType == 5) {
						// Masked to 0 to 255, so a header byte of -1 means 255 entries.
						itemCount = (in.readByte() & 0xff);
						for (int i = 0; i < itemCount; i++) {
							int count = in.readInt();
							String className = in.readUTF();
							String label = in.readUTF();
							byte mode = in.readByte();
							int lv = in.readByte() & 0xff;
							int resId = in.readInt();
							short bodyId = in.readShort();
							int imageId = in.readInt();
							byte color = in.readByte();
							byte levelId = in.readByte();
							// Discarded values are still read to keep the stream aligned with the
							// next field.
							in.readShort();
							int mapId = in.readByte() & 0xff;
							byte classId = in.readByte();
							String clanName = in.readUTF();
							in.readByte();
							Unit prop;
							// Mode picks the Unit type and slot. Mode 7 becomes a UnitData with
							// extra stats and goes to slot 0 for kinds 1 to 9 or slot 1 for kinds
							// 10 to 23; any other kind reaches only slot 5. Modes 1, 2 and 33 go
							// to slot 2, modes 3 and 9 to slot 3, and all others to slot 4.
							switch (mode) {
							case 7:
								prop = new UnitData();
								((UnitData) prop).team = in.readByte();
								((UnitData) prop).rank = in.readByte();
								((UnitData) prop).hp = in.readShort();
								((UnitData) prop).maxHp = in.readShort();
								((UnitData) prop).attack = in.readShort();
								((UnitData) prop).defense = in.readShort();
								((UnitData) prop).speed = in.readShort();
								((UnitData) prop).range = in.readShort();
								((UnitData) prop).cost2 = in.readShort();
								((UnitData) prop).cooldown = in.readShort();
								((UnitData) prop).radius = in.readShort();
								((UnitData) prop).width = in.readShort();
								((UnitData) prop).height = in.readShort();
								((UnitData) prop).offsetX = in.readShort();
								((UnitData) prop).offsetY = in.readShort();
								((UnitData) prop).spawnDelay = in.readShort();
								((UnitData) prop).kind = in.readByte();
								((UnitData) prop).damage = in.readShort();
								((UnitData) prop).healing = in.readShort();
								switch (((UnitData) prop).kind) {
								case 1:
									slots[0].addElement(prop);
									break;
								case 2:
									slots[0].addElement(prop);
									break;
								case 3:
									slots[0].addElement(prop);
									break;
								case 4:
									slots[0].addElement(prop);
									break;
								case 5:
									slots[0].addElement(prop);
									break;
								case 6:
									slots[0].addElement(prop);
									break;
								case 7:
									slots[0].addElement(prop);
									break;
								case 8:
									slots[0].addElement(prop);
									break;
								case 9:
									slots[0].addElement(prop);
									break;
								case 10:
									slots[1].addElement(prop);
									break;
								case 11:
									slots[1].addElement(prop);
									break;
								case 12:
									slots[1].addElement(prop);
									break;
								case 13:
									slots[1].addElement(prop);
									break;
								case 14:
									slots[1].addElement(prop);
									break;
								case 15:
									slots[1].addElement(prop);
									break;
								case 16:
									slots[1].addElement(prop);
									break;
								case 17:
									slots[1].addElement(prop);
									break;
								case 18:
									slots[1].addElement(prop);
									break;
								case 19:
									slots[1].addElement(prop);
									break;
								case 20:
									slots[1].addElement(prop);
									break;
								case 21:
									slots[1].addElement(prop);
									break;
								case 22:
									slots[1].addElement(prop);
									break;
								case 23:
									slots[1].addElement(prop);
									break;
								}
								break;
							case 1:
							case 2:
							case 33:
								prop = new Unit();
								slots[2].addElement(prop);
								break;
							case 3:
							case 9:
								prop = new Unit();
								slots[3].addElement(prop);
								break;
							default:
								prop = new Unit();
								slots[4].addElement(prop);
								break;
							}
							// These two fields follow the mode-specific block. The byte goes to
							// colorG, which the purchase dialog uses as its currency; the int goes
							// to posX, which the grid shows as the price and the purchase
							// multiplies by the amount.
							int price = in.readByte();
							int duration = in.readInt();
							prop.intro = label;
							prop.name = className;
							prop.mode = mode;
							prop.cost = lv;
							prop.unitId = resId;
							// Only the low eight bits of bodyId are kept, so 0x0123 gives 35.
							prop.xpValue = bodyId & 0xff;
							prop.spriteOffset = imageId;
							prop.colorR = color;
							prop.posX = duration;
							prop.description = clanName;
							prop.colorG = (byte) price;
							prop.rank2 = levelId;
							prop.maxLevel = mapId;
							prop.slot = classId;
							// levelValue keeps the entry's first int, which purchase requests and
							// the info screen send back.
							prop.levelValue = count;
							prop.updateImage();
							// Each entry also lands in slot 5 after its category slot, so slot 5
							// holds entries in wire order until they are sorted.
							slots[5].addElement(prop);
							
						}
						money = in.readInt();
						shopData.loaded = true;
					}
					in.close();
				
				// Runs whatever the reply type, re-sorting the slots and refreshing the tabs and
				// the grid from what they hold.
				loadShopData(ShopScreen.this, ShopData.this);
				ShopData.this.loaded = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Dropped even after an error, so each ShopData requests the listing only once.
				GameMain.engineBridge.handlers.remove(getKey());
				
			}
		}

		/**
		 * Slots are created before the request goes out, so the reply always finds all six
		 * Vectors. The handler is registered before sending so that an early reply is caught.
		 */
		public ShopData() {
			for (int i = 0; i < slots.length; i++) {
				slots[i] = new Vector();
			}
			try {
				ShopDataReply reply = new ShopDataReply();
				GameMain.engineBridge.handlers.put(reply.getKey(),
						reply);
				GameMain.engineBridge.sendByteValue((byte) 94,
						(byte) 5);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Building ShopData here sends the listing request at once, so the grid stays empty until the
	 * reply arrives.
	 */
	public ShopScreen(TowerPanel owner, int x, int y, int width,
			int height, int anchor) {
		posX = x;
		posY = y;
		this.width3 = width;
		this.height3 = height;
		this.anchor = anchor;
		titleIcon = loadImage("screen_title_shop_larger.png", 5);
		categoryBar = new CategoryBar(260, 272);
		propGrid = new PropGrid();
		scrollBar = new ItemScrollBar(propGrid);
		shopData = new ShopData();
	}

	/**
	 * Tab label whose categoryIndex selects one ShopData slot.
	 */
	public class CategoryTab extends CountLabel {
		public int categoryIndex;

		public CategoryTab(Font font, String label, int categoryIndex) {
			super(font, label);
			this.categoryIndex = categoryIndex;
		}

		/**
		 * Rebuilds the grid from scratch: it clears the items, wraps each Unit of the slot in a
		 * new PropItemSlot priced from posX, and hands the list to setItems. An empty slot gives
		 * an empty grid.
		 */
		public void action() {
			propGrid.items.removeAllElements();
			Vector source = shopData.slots[categoryIndex];
			Vector choices = new Vector();
			for (int i = 0; i < source.size(); i++) {
				Unit prop = (Unit) source.elementAt(i);
				PropItemSlot slot = new PropItemSlot();
				slot.itemView.bindProp(prop);
				slot.priceLabel.setText(String.valueOf(prop.posX));
				choices.addElement(slot);
			}
			propGrid.setItems(choices);

		}

	}

	@Override
	public boolean finish() {
		return finished;
	}

	/**
	 * Layout is relative to the shop's own bounds: title at (128, 54) from the top-left, category
	 * bar 112 below the top, grid 8 pixels right of the bar, and scroll bar 8 below the bar.
	 */
	@Override
	public void paint(BitmapGraphics g) {
		g.drawImageAnchored(titleIcon, this.getLeft() + 128, this.getTop() + 54, 3);
		categoryBar.position(getLeft(), getTop() + 112, 20);
		categoryBar.paint(g);
		propGrid.position(categoryBar.getRight() + 8, getTop() + 112,20);
		propGrid.paint(g);
		scrollBar.position(categoryBar.getMiddleX()-8, categoryBar.getBottom()+8, 17);
		scrollBar.paint(g);
		// loaded is set by the reply, but finished flips only here, so the panel's animation stays
		// until a frame with the data has been drawn.
		if (!finished && this.shopData != null) {
			if (this.shopData.loaded) {
				finished = true;
			}
		}
	}

	@Override
	public void pointerDragged(int x, int y) {
		categoryBar.pointerDragged(x, y);
		propGrid.pageGrid.pointerDragged(x, y);
	}

	/**
	 * A press goes only to the first of scroll bar, category bar or grid that contains it.
	 */
	@Override
	public void pointerPressed(int x, int y) {
		if (scrollBar.contains(x, y)) {
			scrollBar.pointerPressed(x, y);
		} else {
			if (categoryBar.contains(x, y)) {
				categoryBar.pointerPressed(x, y);
			} else {
				if (propGrid.contains(x, y)) {
					propGrid.pageGrid.pointerPressed(x, y);
				}
			}
		}

	}

	/**
	 * Release goes to all three regardless of position, so each can end a gesture that began
	 * inside it.
	 */
	@Override
	public void pointerReleased(int x, int y) {
		scrollBar.pointerReleased(x,y);
		categoryBar.pointerReleased(x, y);
		propGrid.pageGrid.pointerReleased(x, y);
	}

	@Override
	public void onLoaded() {
		if (categoryBar != null) {
			categoryBar.onLoaded();
		}
		if (propGrid != null) {
			propGrid.onLoaded();
		}
	}

	/**
	 * Binary insertion sort of each slot by databaseId, ascending. Equal ids go after existing
	 * ones, so ties keep wire order. For sorted [3, 7] and a new 5: ip 0 moves lo to 1, then ip 1
	 * sets insert and hi 0, so 5 goes in at index 1. A new 9 ends with insert false at ip 1 and
	 * goes in at index 2.
	 */
	public static void loadShopData(ShopScreen shop, ShopData shopData2) {
		for (int i = 0; i < shopData2.slots.length; i++) {
			Vector unsorted = shopData2.slots[i];
			Vector sorted = new Vector();
			if (!unsorted.isEmpty()) {
				sorted.addElement(unsorted.firstElement());
			}
			for (int j = 1; j < unsorted.size(); j++) {
				Unit prop = (Unit) unsorted.elementAt(j);
				int lo = 0;
				int hi = sorted.size() - 1;
				boolean insert = false;
				int ip = 0;
				while (lo <= hi) {
					ip = (lo + hi) >> 1;
					Unit e = (Unit) sorted.elementAt(ip);
					if (prop.databaseId < e.databaseId) {
						insert = true;
						hi = ip - 1;
					} else {
						insert = false;
						lo = ip + 1;
					}
				}
				sorted.insertElementAt((insert ? unsorted.elementAt(j) : unsorted.elementAt(j)), (insert ? ip : ip + 1));
			}
			// Each slot is replaced by a new Vector, so anything still holding the old one does
			// not see the sorted order.
			shopData2.slots[i] = sorted;
		}
		VerticalList container = shop.categoryBar;

		((CategoryTab) container.getChild(0)).setCount(shopData2.slots[0].size(), 0);
		((CategoryTab) container.getChild(1)).setCount(shopData2.slots[1].size(), 0);
		((CategoryTab) container.getChild(2)).setCount(shopData2.slots[2].size(), 0);
		((CategoryTab) container.getChild(3)).setCount(shopData2.slots[3].size(), 0);
		((CategoryTab) container.getChild(4)).setCount(shopData2.slots[4].size(), 0);
		((CategoryTab) container.getChild(5)).setCount(shopData2.itemCount, 0);

		// With no tab chosen yet, the last tab (index 5) is selected. Its action then fills the
		// grid, and an existing selection is simply refreshed.
		if (shop.categoryBar.selectedTab == null) {
			shop.categoryBar.selectedTab = (CategoryTab) shop.categoryBar
					.lastChild();
			shop.categoryBar.selectedTab.setSelected2(true);
		}
		shop.categoryBar.selectedTab.action();
	}

}
