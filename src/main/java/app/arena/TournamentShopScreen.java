/*
 * Builds a tournament shop screen that fetches its item list from the server and lets the player
 * buy items from it. Creating the screen creates a ShopData, which registers a ShopListReply under
 * key "109" and sends request byte 0 on packet 109. When the reply arrives, readData parses each
 * entry into a Unit, files it into one of buckets 0-4 and always into bucket 5, then calls
 * populate. populate sets the tab counts, picks a tab and fills PropGrid with PropCells. Tapping a
 * cell opens a PurchaseDialog whose PropBuyHandler sends a buy packet on the same id and registers
 * a BuyReply, which updates coins and shows a tip. paint sets finished once shopData.loaded is
 * true, and finish() reports that flag.
 */
package app.arena;

import HD.connect.PropShellConnect;
import HD.screen.connect.PropAmountsConnect;
import HD.screen.connect.Screen;

import app.iteminfo.connect.ItemInfoUnlockRequest;
import app.prop.ui.CountLabel;
import app.prop.ui.PurchaseDialog;
import app.digits.DecimalNumber;
import app.digits.SpacedNumber;
import app.digits.SymbolDisplay;
import app.ui.paged.PagedListScreen;
import app.ui.paged.PagedView;
import app.ui.widget.HitArea;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.loading.GameMain;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.resources.ResourceHelper;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.UiHelper;
import game.unit.Unit;
import game.unit.UnitData;
import game.ScreenManager;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalList;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoScreen;
import ui.pager.SelectableItem;
import ui.widget.PointLabel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import netPack.NetReply;

/**
 * Root widget of the shop. pointDisplay and rankDisplay stay null until populate runs, which is
 * why paint checks them before drawing.
 */
public class TournamentShopScreen extends Widget implements Screen {
	public GameImage titleImage;
	public CategoryBar categoryBar;
	public PropGrid propGrid;
	public ItemScrollList scrollList;
	public boolean finished;
	public ShopData shopData;
	public PointDisplay pointDisplay;
	public RankDisplay rankDisplay;

	/**
	 * The layout values come from the caller and parent is not stored. Because ShopData is created
	 * here, the list request is sent during construction, so its reply can arrive at any time
	 * afterwards.
	 */
	public TournamentShopScreen(EventMenu parent, int x, int y, int width, int height, int anchor) {
		this.posX = x;
		this.posY = y;
		this.width3 = width;
		this.height3 = height;
		this.anchor = anchor;

		this.titleImage = loadImage("screen_title_tournamentshop_larger.png", 5);
		this.categoryBar = new CategoryBar(260, 272);
		this.propGrid = new PropGrid();
		// The scroll list is wired to the same PropGrid instance, so its page buttons move that
		// grid's pages.
		this.scrollList = new ItemScrollList(this.propGrid);
		ShopData shopData = new ShopData();
		this.shopData = shopData;
	}

	/**
	 * Called from ShopListReply.readData after parsing. Tabs 0-4 show the sizes of buckets 0-4,
	 * and tab 5 shows entryCount. If the reply's status byte was not 0, every count is 0, the last
	 * tab is selected, the grid is emptied and both displays show 0.
	 */
	public static void populate(TournamentShopScreen screen, ShopData shopData) {
		VerticalList tabBar = screen.categoryBar;
		((CategoryTab)tabBar.getChild(0)).setCount(shopData.buckets[0].size(), 0);
		((CategoryTab)tabBar.getChild(1)).setCount(shopData.buckets[1].size(), 0);
		((CategoryTab)tabBar.getChild(2)).setCount(shopData.buckets[2].size(), 0);
		((CategoryTab)tabBar.getChild(3)).setCount(shopData.buckets[3].size(), 0);
		((CategoryTab)tabBar.getChild(4)).setCount(shopData.buckets[4].size(), 0);
		((CategoryTab)tabBar.getChild(5)).setCount(shopData.entryCount, 0);

		// On the first load no tab is selected yet, so the last tab (bucket 5) becomes the
		// default. On any later call the earlier selection is kept and its action rebuilds the
		// grid from the new data.
		if (screen.categoryBar.selectedTab == null) {
			CategoryBar categoryBar = screen.categoryBar;
			categoryBar.selectedTab = (CategoryTab)categoryBar.lastChild();
			categoryBar.selectedTab.setSelected2(true);
		}
		screen.categoryBar.selectedTab.action();

		// screen.new is needed because PointDisplay is an inner class. The displays are rebuilt
		// from the values parsed at this moment, and later purchases change the text through
		// value.setText.
		PointDisplay pointDisplay = screen.new PointDisplay(shopData.coins);
		screen.pointDisplay = pointDisplay;

		RankDisplay rankDisplay = screen.new RankDisplay(shopData.rankPoints);
		screen.rankDisplay = rankDisplay;
		rankDisplay.value.setText(String.valueOf(shopData.rankPoints));
	}

	@Override
	public boolean finish() {
		return this.finished;
	}

	@Override
	public void paint(BitmapGraphics g) {
		// Each child is positioned again on every frame before it is painted, so the layout
		// follows the screen's current position. The grid sits 8 px right of the category bar, and
		// the scroll list sits 8 px below it, centred under the bar.
		g.drawImageAnchored(this.titleImage, this.getLeft() + 128, this.getTop() + 54, 3);

		CategoryBar categoryBar = this.categoryBar;
		categoryBar.position(this.getLeft(), this.getTop() + 112, 20);
		categoryBar.paint(g);

		PropGrid propGrid = this.propGrid;
		propGrid.position(this.categoryBar.getRight() + 8, this.getTop() + 112, 20);
		propGrid.paint(g);

		if (this.pointDisplay != null) {
			PointDisplay pointDisplay = this.pointDisplay;
			pointDisplay.position(this.getLeft() + 288, this.getTop() + 80, 6);
			pointDisplay.paint(g);
		}

		if (this.rankDisplay != null) {
			RankDisplay rankDisplay = this.rankDisplay;
			rankDisplay.position(this.getLeft() + 480, this.getTop() + 80, 6);
			rankDisplay.paint(g);
		}

		PagedView scrollList = this.scrollList;
		scrollList.position(this.categoryBar.getMiddleX() - 8, this.categoryBar.getBottom() + 8, 17);
		scrollList.paint(g);

		// finished turns true on the first frame after the list reply sets loaded, and nothing
		// here resets it, so finish() stays true from then on.
		if (!this.finished) {
			ShopData shopData = this.shopData;
			if (shopData != null && shopData.loaded) {
				this.finished = true;
			}
		}
	}

	@Override
	public void pointerDragged(int pointerX, int pointerY) {
		PagedView scrollList = this.scrollList;
		if (scrollList == null) {
			throw null;
		}
		// Drags go to both the category bar and the grid's pageGrid no matter where the pointer
		// is, while the scroll list gets no drag events.
		this.categoryBar.pointerDragged(pointerX, pointerY);
		this.propGrid.pageGrid.pointerDragged(pointerX, pointerY);
	}

	@Override
	public void pointerPressed(int pointerX, int pointerY) {
		// Each press reaches one target, checked in this order, so the scroll list takes presses
		// wherever it overlaps the bar or the grid.
		if (this.scrollList.contains(pointerX, pointerY)) {
			this.scrollList.pointerPressed(pointerX, pointerY);
		} else if (this.categoryBar.contains(pointerX, pointerY)) {
			this.categoryBar.pointerPressed(pointerX, pointerY);
		} else if (this.propGrid.contains(pointerX, pointerY)) {
			this.propGrid.pageGrid.pointerPressed(pointerX, pointerY);
		}
	}

	@Override
	public void pointerReleased(int pressX, int pressY) {
		// Releases go to all three targets so each can clear its own pressed state, even when the
		// pointer has moved off it.
		PagedView scrollList = this.scrollList;
		scrollList.pointerReleased(pressX, pressY);
		this.categoryBar.pointerReleased(pressX, pressY);
		this.propGrid.pageGrid.pointerReleased(pressX, pressY);
	}

	@Override
	public void onLoaded() {
		CategoryBar categoryBar = this.categoryBar;
		if (categoryBar != null) {
			categoryBar.onLoaded();
		}
		PropGrid propGrid = this.propGrid;
		if (propGrid != null) {
			propGrid.onLoaded();
		}
	}
	
	/**
	 * A grid cell that wraps a ui.prop.PropCell. Its PropShellConnect methods hand off to the
	 * wrapped cell, which lets PropGrid.onConnect reach the Unit. The height set here is the cell
	 * height plus 8 plus the label height, which matches the layout used when there is no badge.
	 */
	public class PropCell extends SelectableItem implements PropShellConnect {
		public ui.prop.PropCell cell;
		public PointLabel pointLabel;
		public RankBadge badge;

		public PropCell() {
			this.cell = new ui.prop.PropCell();
			PointLabel pointLabel = new PointLabel(0);
			this.pointLabel = pointLabel;
			pointLabel.numberText = new DecimalNumber();

			this.setBounds(this.posX, this.posY, this.cell.width3, this.cell.height3 + 8 + this.pointLabel.height3, this.anchor);
		}

		@Override
		public void paint(BitmapGraphics g) {
			cell.position(getMiddleX(), getTop(), 17);
			cell.paint(g);

			// With a badge, the badge sits 4 px below the cell and the price label sits directly
			// under the badge. Without one, the label sits 8 px below the cell.
			if (badge != null) {
				badge.position(cell.getMiddleX(), cell.getBottom() + 4, 17);
				badge.paint(g);
				pointLabel.position(badge.getMiddleX(), badge.getBottom(), 17);
				pointLabel.paint(g);
			} else {
				pointLabel.position(cell.getMiddleX(), cell.getBottom() + 8, 17);
				pointLabel.paint(g);
			}
		}

		@Override
		public void choiceClear() {
			this.cell.choice = null;
		}

		@Override
		public void choiceInit() {
			cell.choiceInit();
		}

		@Override
		public Unit getProp() {
			return this.cell.prop;
		}

		@Override
		public boolean hasSelected() {
			return cell.hasSelected();
		}

		@Override
		public boolean ispush() {
			return cell.pressed;
		}

		@Override
		public void push(boolean pushed) {
			cell.push(pushed);
		}

		@Override
		public void select(boolean select) {
			// The choice is null after choiceClear, and in that case select does nothing.
			HitArea hitArea = this.cell.choice;
			if (hitArea != null) {
				hitArea.checked = select;
			}
		}
		
		/**
		 * Shows the rank icon followed by the number from entry.extra. Its width is icon width + 4
		 * + number width, and its height is fixed at 24. It is only created when extra > 0.
		 */
		public class RankBadge extends SelectableItem {
			public TransformedImageItem icon;
			public SpacedNumber number;
	
			public RankBadge(int rank) {
				this.icon = new TransformedImageItem(loadImage("word_eg_rank.png", 7));
	
				this.number = new SpacedNumber(String.valueOf(rank));
				this.setBounds(this.posX, this.posY, this.icon.width3 + 4 + this.number.width3, 24, this.anchor);
			}
	
			@Override
			public void paint(BitmapGraphics g) {
				// The icon is anchored to the left edge and the number to the right edge, both
				// centred vertically.
				icon.position(getLeft(), getMiddleY(), 6);
				icon.paint(g);
				number.position(getRight(), getMiddleY(), 10);
				number.paint(g);
			}
		}
	}

	/**
	 * PurchaseDialog callback for one Unit. action sends the buy request and detailed opens the
	 * item info screen.
	 */
	public class PropBuyHandler implements PropAmountsConnect {
		public Unit unit;

		public PropBuyHandler(Unit prop) {
			this.unit = prop;
		}

		@Override
		public void action(int amount) {
			SoundEffects.play((byte) 4, 1);
			try {
				UiHelper.showLoading();

				NetReply reply = new BuyReply(unit, amount);
				GameMain.engineBridge.handlers.put(reply.getKey(), reply);

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DataOutputStream dos = new PrefixedDataOutput(bos);
				dos.writeByte(1);
				dos.writeInt(unit.levelValue);
				dos.writeByte(amount);
				byte[] data = bos.toByteArray();
				bos.close();
				dos.close();

				GameMain.engineBridge.sendPacket((byte) 109, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void detailed(Unit prop) {
			// levelValue identifies the item for the info request, just as it does in the buy
			// payload.
			ItemInfoScreen screen = new ItemInfoScreen(new ItemInfoUnlockRequest(prop.levelValue));
			ScreenManager.pushScreen(screen);
		}

		/**
		 * Keeps the unit and amount so the reply can work out the spend and build the success tip.
		 */
		public class BuyReply implements NetReply {
			public Unit unit;
			public int amount;

			public BuyReply(Unit prop, int amount) {
				this.unit = prop;
				this.amount = amount;
			}

			@Override
			public String getKey() {
				return String.valueOf(109);
			}

			@Override
			public void readData(ByteArrayInputStream stream) {
				try {
					UiHelper.closeLoading();
					DataInputStream dis = new PrefixedDataInput(stream);
					if (dis.readByte() == 1) {
						switch (dis.readByte()) {
							case 0:
								SoundEffects.play((byte) 6, 1);
								ResourceHelper.resetState();
								// Subtracts the unit price times the amount and refreshes the point
								// text. The widget bounds are not recomputed here.
								TournamentShopScreen.this.shopData.coins -= this.unit.posX * this.amount;
								// For example, with coins 500, posX 50 and amount 3, the balance
								// becomes 350 and "350" is shown.
								TournamentShopScreen.this.pointDisplay.value.setText(String.valueOf(TournamentShopScreen.this.shopData.coins));
							
								// The text uses '¤' followed by a hex colour as inline markup:
								// white, then the quality colour from mode and rank2 around the
								// item name, then white again, ending with × and the amount.
								TipManager.getInstance().showTip(null, new StringBuffer().append("获得").append('¤').append("ffffff").append("『").append('¤').append(ResourceHelper.getColorHexByQuality(this.unit.mode, this.unit.rank2)).append(this.unit.name).append('¤').append("ffffff").append("』×").append(this.amount).toString());
								break;
							case 1:
								TipManager.getInstance().showTip(null, "键值错误");
								break;
							case 2:
								SoundEffects.play((byte) 0, 1);
								TipManager.getInstance().showTip(null, "你的角斗点不足");
								break;
							case 3:
								TipManager.getInstance().showTip(null, "你的背包满了");
								break;
							case 4:
								TipManager.getInstance().showTip(null, "您的Rank点数未达购买要求");
						}
					}
					dis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				GameMain.engineBridge.handlers.remove(this.getKey());
			}
		}
	}

	/**
	 * A tab label with a count. bucket is the index into shopData.buckets whose entries the tab
	 * shows.
	 */
	public class CategoryTab extends CountLabel {
		public int bucket;

		public CategoryTab(Font font, String label, int bucket) {
			super(font, label);
			this.bucket = bucket;
		}

		/**
		 * Rebuilds the grid from this tab's bucket. It makes a new PropCell for each entry, adds a
		 * RankBadge when extra > 0, and sets the price label from unit.posX. The label is then
		 * resized to icon width + 4 + number width with height 24. Each call creates new cells, so
		 * no cell state, such as a selection, carries over from the previous list.
		 */
		public void action() {
			TournamentShopScreen.this.propGrid.items.removeAllElements();
			Vector entryVector = TournamentShopScreen.this.shopData.buckets[this.bucket];
			Vector cellVector = new Vector();
			for (int i = 0; i < entryVector.size(); i++) {
				TournamentShopScreen.ShopEntry entry = (TournamentShopScreen.ShopEntry)entryVector.elementAt(i);
				PropCell menuButton = new PropCell();
				menuButton.cell.bindProp(entry.unit);
				if (entry.extra > 0) {
					menuButton.badge = menuButton.new RankBadge(entry.extra);
				}

				PointLabel pointLabel = menuButton.pointLabel;
				pointLabel.numberText.setText(String.valueOf(entry.unit.posX));
				pointLabel.setBounds(pointLabel.posX, pointLabel.posY, pointLabel.icon.width3 + 4 + pointLabel.numberText.width3, 24, pointLabel.anchor);

				cellVector.addElement(menuButton);
			}
			TournamentShopScreen.this.propGrid.setItems(cellVector);
		}
	}

	/**
	 * A vertical list of six tabs whose bucket indices follow the label order 0-5. The last tab
	 * uses bucket 5, which receives every entry. selectedTab is the tab whose bucket currently
	 * fills the grid.
	 */
	public class CategoryBar extends VerticalList {
		public CategoryTab selectedTab;

		public CategoryBar(int width, int height) {
			super(0, 0, width, height, 20);
			String[] labels = new String[] { "武器", "防具", "消耗品", "材料", "特殊", "全部" };

			Font font = Font.getFont(1, 22);
			super.addChild(new CategoryTab(font, labels[0], 0));
			super.addChild(new CategoryTab(font, labels[1], 1));
			super.addChild(new CategoryTab(font, labels[2], 2));
			super.addChild(new CategoryTab(font, labels[3], 3));
			super.addChild(new CategoryTab(font, labels[4], 4));
			super.addChild(new CategoryTab(font, labels[5], 5));
		}

		@Override
		public void pointerDragged(int pointerX, int pointerY) {
			this.content.pointerDragged(pointerX, pointerY);
			// Moving past the drag threshold un-presses the pressed tab, so a scroll is not taken
			// as a tap.
			if (this.content.isBeyondDragThreshold(pointerY)) {
				for (int i = 0, n = this.content.children3.size(); i < n; ++i) {
					((CategoryTab)this.content.children3.elementAt(i)).pressed = false;
				}
			}
		}

		@Override
		public void pointerPressed(int pointerX, int pointerY) {
			// A tab is only marked pressed when the content reports dragging after the press.
			// pointerReleased needs that flag before it switches tabs.
			this.content.pointerPressed(pointerX, pointerY);
			if (this.content.dragging) {
				CategoryTab pressedTab = (CategoryTab)this.content.findChildAt(pointerX, pointerY);
				if (pressedTab != null) {
					pressedTab.pressed = true;
				}
			}
		}

		@Override
		public void pointerReleased(int pointerX, int pointerY) {
			this.content.pointerReleased(pointerX, pointerY);
			this.movementFlag = true;

			CategoryTab target;
			// Example: pressing tab 2 and releasing on it without passing the threshold selects
			// tab 2 and rebuilds the grid. Releasing on tab 3 instead changes nothing, because tab
			// 3 was never pressed. Tapping the tab that is already selected also does nothing.
			if (!this.content.isBeyondDragThreshold(pointerY) && (target = (CategoryTab)this.content.findChildAt(pointerX, pointerY)) != null) {
				if (target.pressed) {
					if (this.selectedTab != target) {
						if (this.selectedTab != null) {
							this.selectedTab.pressed = false;
							this.selectedTab.setSelected2(false);
						}
						target.setSelected2(true);
						this.selectedTab = target;
						target.action();
					}
				}
			}

			// Every pressed flag is cleared at the end of each release, so a press never carries
			// over into the next gesture.
			Vector children = this.content.children3;
			for (int i = 0, n = children.size(); i < n; ++i) {
				((CategoryTab)children.elementAt(i)).pressed = false;
			}
		}
	}

	/**
	 * A page control that reads and moves PropGrid's paging. With a null list it reports page 0 of
	 * 1 pages and ignores next and previous.
	 */
	public class ItemScrollList extends PagedView {
		public PagedListScreen list;

		public ItemScrollList(PagedListScreen list) {
			super(200);
			this.list = list;
		}

		@Override
		public int getCurrentPage() {
			if (this.list == null) {
				return 0;
			}
			PagedListScreen page = this.list;
			return page.pageIndex;
		}

		@Override
		public int onUpdate() {
			if (this.list == null) {
				return 1;
			}
			PagedListScreen page = this.list;
			return page.pageCount();
		}

		@Override
		public void onNext() {
			if (this.list == null) {
				return;
			}
			PagedListScreen page = this.list;
			page.nextPage();
		}

		@Override
		public void onPrevious() {
			if (this.list == null) {
				return;
			}
			PagedListScreen page = this.list;
			page.previousPage();
		}
	}

	/**
	 * A paged grid of 680x328 that holds 14 cells per page. onConnect receives a PropShellConnect,
	 * such as a PropCell, and opens a purchase dialog centred on the shop screen.
	 */
	public class PropGrid extends PagedListScreen {
		public PropGrid() {
			super(0, 0, 680, 328, 20);
		}

		@Override
		public void onConnect(PropShellConnect cellConnect) {
			Unit prop = cellConnect.getProp();

			PurchaseDialog screen = new PurchaseDialog(prop, TournamentShopScreen.this.getMiddleX(), TournamentShopScreen.this.getMiddleY(), 3);
			// colorG holds the byte that the list reply reads right after the kind-specific block
			// of each entry.
			screen.setCurrency(prop.colorG);

			screen.amountsConnect = new PropBuyHandler(prop);
			ScreenManager.pushScreen(screen);
		}
		
		@Override
		public int pageSize() {
			return 14;
		}
	}

	/**
	 * The icon is on the left and the value is right-aligned. The width is icon width + 8 + value
	 * width, and the bounds are fixed from the initial text when the display is constructed.
	 */
	public class PointDisplay extends Widget {
		public TransformedImageItem icon = new TransformedImageItem(loadImage("icon_point.png", 6));
		public SymbolDisplay value;

		public PointDisplay(int pointAmount) {
			this.value = new SymbolDisplay(String.valueOf(pointAmount));
			this.setBounds(this.posX, this.posY, this.icon.width3 + 8 + this.value.width3, this.icon.height3, this.anchor);
		}

		@Override
		public void paint(BitmapGraphics g) {
			icon.position(getLeft(), getMiddleY(), 6);
			icon.paint(g);
			value.position(getRight(), getMiddleY(), 10);
			value.paint(g);
		}
	}

	/**
	 * Uses the same layout as PointDisplay, with the rank icon and rankPoints as its value.
	 */
	public class RankDisplay extends Widget {
		public TransformedImageItem icon = new TransformedImageItem(loadImage("eg_word_t_rank.png", 7));
		public SymbolDisplay value;

		public RankDisplay(int pointAmount) {
			this.value = new SymbolDisplay(String.valueOf(pointAmount));
			this.setBounds(this.posX, this.posY, this.icon.width3 + 8 + this.value.width3, this.icon.height3, this.anchor);
		}

		@Override
		public void paint(BitmapGraphics g) {
			icon.position(getLeft(), getMiddleY(), 6);
			icon.paint(g);
			value.position(getRight(), getMiddleY(), 10);
			value.paint(g);
		}
	}

	/**
	 * Holds the parsed list and the two balances, and sending the list request is part of its
	 * construction. loaded is set once a status-0 list has been parsed, and again after populate
	 * returns.
	 */
	public class ShopData {
		public int entryCount;

		// One bucket per category tab; the last one holds every entry.
		public Vector[] buckets;
		public int coins;
		public int rankPoints;
		public boolean loaded;

		public ShopData() {
			// readData fills indices 0-4 by item kind, and every entry also goes to index 5.
			this.buckets = new Vector[6];

			for (int i = 0; i < this.buckets.length; i++) {
				this.buckets[i] = new Vector();
			}

			try {
				NetReply reply;
				// The handler is registered before the request is sent. Any exception is only
				// printed.
				GameMain.engineBridge.handlers.put((reply = new ShopListReply()).getKey(), reply);
				GameMain.engineBridge.sendByteValue((byte)109, (byte)0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public class ShopListReply implements NetReply {
			@Override
			public String getKey() {
				return String.valueOf(109);
			}

			@Override
			public void readData(ByteArrayInputStream stream) {
				try {
					DataInputStream dis = new PrefixedDataInput(stream);
					if (dis.readByte() == 0) {
						// & 255 reads the count as unsigned, allowing up to 255 entries, so a byte
						// of -1 gives 255.
						TournamentShopScreen.ShopData.this.entryCount = dis.readByte() & 255;
						for (int i = 0; i < TournamentShopScreen.ShopData.this.entryCount; i++) {
							int count = dis.readInt();
							String label = dis.readUTF();
							String name = dis.readUTF();
							byte kind = dis.readByte();
							dis.readByte();
							dis.readInt();
							short level = (short)(dis.readShort());
							int spriteId = dis.readInt();
							byte bonus = dis.readByte();
							byte penalty = dis.readByte();
							dis.readShort();
							// maxLevel is also masked to 0-255.
							int maxLevel = dis.readByte() & 255;
							byte slot = dis.readByte();
							String ownerName = dis.readUTF();
							dis.readByte();
							ShopEntry entry = new ShopEntry();

							// The item kind decides the category bucket.
							switch (kind) {
								// Kinds 1, 2 and 33 go to bucket 2, and kinds 3 and 9 go to bucket
								// 3. Kind 7 carries an extra stat block and goes to bucket 0 or 1
								// by its own sub-kind. Every other kind goes to bucket 4.
								case 1:
								case 2:
								case 33:
									entry.unit = new Unit();
									TournamentShopScreen.ShopData.this.buckets[2].addElement(entry);
									break;
								case 3:
								case 9:
									entry.unit = new Unit();
									TournamentShopScreen.ShopData.this.buckets[3].addElement(entry);
									break;
								case 7:
									// The kind-7 block is three bytes and sixteen shorts, 35 bytes
									// in total, read in this exact order before the common tail.
									UnitData shopUnitData = new UnitData();
									entry.unit = shopUnitData;
									shopUnitData.team = dis.readByte();
									shopUnitData.rank = dis.readByte();
									shopUnitData.hp = (short)(dis.readShort());
									shopUnitData.maxHp = (short)(dis.readShort());
									shopUnitData.attack = (short)(dis.readShort());
									shopUnitData.defense = (short)(dis.readShort());
									shopUnitData.speed = (short)(dis.readShort());
									shopUnitData.range = (short)(dis.readShort());
									shopUnitData.cost2 = (short)(dis.readShort());
									shopUnitData.cooldown = (short)(dis.readShort());
									shopUnitData.radius = (short)(dis.readShort());
									shopUnitData.width = (short)(dis.readShort());
									shopUnitData.height = (short)(dis.readShort());
									shopUnitData.offsetX = (short)(dis.readShort());
									shopUnitData.offsetY = (short)(dis.readShort());
									shopUnitData.spawnDelay = (short)(dis.readShort());
									shopUnitData.kind = dis.readByte();
									shopUnitData.damage = (short)(dis.readShort());
									shopUnitData.healing = (short)(dis.readShort());

									// Sub-kinds 1-9 go to bucket 0 and 10-23 go to bucket 1. Any
									// other sub-kind is added to no category bucket and only
									// appears under the last tab.
									switch (shopUnitData.kind) {
										case 1:
										case 2:
										case 3:
										case 4:
										case 5:
										case 6:
										case 7:
										case 8:
										case 9:
											TournamentShopScreen.ShopData.this.buckets[0].addElement(entry);
											break;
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
										case 23:
											TournamentShopScreen.ShopData.this.buckets[1].addElement(entry);
									}
									break;
								default:
									entry.unit = new Unit();
									TournamentShopScreen.ShopData.this.buckets[4].addElement(entry);
									break;
							}

							byte rarity = dis.readByte();
							int cost;
							cost = dis.readInt();

							int owner = (int)(dis.readShort());
							if (entry.unit == null) {
								entry.unit = new Unit();
							}
							Unit prop = entry.unit;
							// The first int becomes levelValue, which buy and info requests use to
							// identify the item. The price goes to posX, which cells display and
							// purchases use for the coin deduction.
							prop.levelValue = count;
							prop.name = label;
							prop.mode = kind;
							// The level is masked to 0-255, so a short of 300 becomes 44.
							prop.level = level & 255;
							prop.spriteOffset = spriteId;
							prop.colorR = bonus;
							prop.rank2 = penalty;
							prop.maxLevel = maxLevel;
							prop.posX = cost;
							prop.intro = name;
							prop.colorG = rarity;
							prop.slot = slot;
							prop.description = ownerName;
							prop.updateImage();
							// An extra greater than 0 makes CategoryTab.action add a RankBadge
							// showing this number.
							entry.extra = owner;

							// Every entry is also added here, so after a full parse the size of
							// bucket 5 equals entryCount.
							TournamentShopScreen.ShopData.this.buckets[5].addElement(entry);
						}
						TournamentShopScreen.ShopData.this.coins = dis.readInt();
						TournamentShopScreen.ShopData.this.rankPoints = dis.readShort();
						TournamentShopScreen.this.shopData.loaded = true;
					}

					dis.close();
					// populate runs even when the status byte was not 0, so the tabs and grid are
					// still built from whatever the buckets hold.
					TournamentShopScreen.populate(TournamentShopScreen.this, TournamentShopScreen.ShopData.this);
					TournamentShopScreen.ShopData.this.loaded = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				GameMain.engineBridge.handlers.remove(this.getKey());
			}
		}

	}

	/**
	 * Pairs a Unit with extra, the number shown on its RankBadge. readData replaces the default
	 * Unit for kind 7 and leaves the constructor's Unit in place only when no branch assigns one.
	 */
	public class ShopEntry {
		public Unit unit;
		public int extra;

		public ShopEntry() {
			unit = new Unit();
		}

	}

}
