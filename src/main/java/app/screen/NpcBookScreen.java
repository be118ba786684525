/*
 * Shows a paged list of map NPCs and, on a second tab, a server-supplied collection list, and lets
 * the player tap an entry to request a teleport. Map NPCs come from the bundled npcdata.dat file,
 * grouped by map id, and the list whose map id equals BattleScene.gameData.originX is shown; the
 * collection list arrives through NpcListReply after a request under command 0x23. Both lists are
 * sorted by NpcOrderComparator and passed to NpcListPanel.setEntries, which rebuilds the visible
 * page of NpcCell rows from the static currentPage. While overlay is non-null the screen ignores
 * pointer input; showLoading sets it, and loadNpcs, readData or a failed send clear it. Tapping a
 * cell either sends the teleport at once or first pushes a TeleportPrompt confirmation screen.
 */
package app.screen;

import HD.connect.EventConnect;

import game.data.PropTable;
import game.unit.Unit;
import game.effect2.LoadingAnimation;
import ui.pager.SelectableItem;
import app.prop.ui.ItemPanel;
import game.ui.RichText;
import game.ui.UiHelper;
import ui.button.ActionButton;
import ui.tiles.TiledBar;
import app.ui.paged.PagedView;
import battle2.BattleScene;
import battle2.StageNames;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalList;
import ui.frame.Widget;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.loading.GameMain;
import app.net.SocketClient;
import app.sprite2.ProgressBar;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.util.TextUtil;

import netPack.NetReply;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

public class NpcBookScreen extends Screen2 {

	/**
	 * Loading animation drawn over everything; while it is non-null the three pointer handlers
	 * return before forwarding anything.
	 */
	public LoadingAnimation overlay;

	/**
	 * Entries from npcdata.dat keyed by the decimal string of their map id, kept in this instance
	 * so later loads reuse them. Type 0 entries are never added, but their map key can still be
	 * created with an empty list.
	 */
	public Hashtable<String, ArrayList<NpcEntry>> npcsByMap;

	/**
	 * Static, so the page index survives closing the screen and switching tabs. setEntries resets
	 * it only when it starts past the end of the new list.
	 */
	public static int currentPage;

	/**
	 * listPanel must exist before loadNpcs, since loadNpcs hands the sorted list to it or clears
	 * its view. After loading, one packet with command byte 0xCC is sent carrying a byte 1 and a
	 * short 0x55; errors are only printed.
	 */
	public NpcBookScreen() {
		listPanel = new NpcListPanel();
		loadNpcs();

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrefixedDataOutput buffer = new PrefixedDataOutput(baos);
			buffer.writeByte(1);
			buffer.writeShort(0x55);
			try {
				byte[] message = baos.toByteArray();
				GameMain.engineBridge.sendPacket((byte) 0xCC, message);
				baos.close();
				buffer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs synchronously, so the overlay it sets is cleared again before it returns. The file is
	 * parsed only when the current map key is missing from npcsByMap, and then the whole file is
	 * read, filling lists for every map id it names. A read error is printed and entries added
	 * before it stay in the table.
	 */
	public final void loadNpcs() {
		showLoading();
		if (npcsByMap == null) {
			npcsByMap = new Hashtable<String, ArrayList<NpcEntry>>();
		}
		String mapKey = String.valueOf(BattleScene.gameData.originX);
		if (!npcsByMap.containsKey(mapKey)) {
			try {
				InputStream in = GameMain.openInputFile("npcdata.dat");
				DataInputStream dataInputStream = new PrefixedDataInput(in);
				int length = dataInputStream.readInt();
				for (int j = 0; j < length; j++) {
					int npcId = dataInputStream.readInt();
					String name = dataInputStream.readUTF();
					int mapId = dataInputStream.readInt();
					byte type = dataInputStream.readByte();
					short x = dataInputStream.readShort();
					short y = dataInputStream.readShort();
					NpcEntry entry = new NpcEntry();
					// level is the sort key within a type; file entries use their npc id, so rows
					// of equal type sort by id.
					entry.level = npcId;
					entry.npcId = npcId;
					entry.mapId = mapId;
					// source 1 marks a file entry; sendTeleport and the cell tap handler branch on
					// it.
					entry.source = 1;
					String key = String.valueOf(mapId);
					if (!npcsByMap.containsKey(key)) {
						npcsByMap.put(key, new ArrayList());
					}

					List npcs = npcsByMap.get(key);
					entry.type = type;
					entry.name = name;
					entry.x = x;
					entry.y = y;
					// entries of type 0 are not listed
					if (entry.type != 0) {
						npcs.add(entry);
					}
				}

				dataInputStream.close();
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// With no list for this map, the rows, entries and pager are cleared so NpcListView.paint
		// shows emptyLabel and draws no pager.
		List npcs = npcsByMap.get(mapKey);
		if (npcs != null) {
			Collections.sort(npcs, new NpcOrderComparator());
			listPanel.setEntries(npcs);
		} else {
			listPanel.list.cellList.content.removeAllChildren();
			listPanel.list.entries = null;
			listPanel.list.pager = null;
		}

		overlay = null;
	}

	public NpcListPanel listPanel = null;

	public void showLoading() {
		overlay = new LoadingAnimation();
	}

	@Override
	public void onPaint(BitmapGraphics g) {
		UiHelper.drawDimBackground(g);
		listPanel.paint(g);
		if (overlay != null) {
			overlay.paint(g);
		}
	}

	@Override
	public void onPointerPressed(int x, int y) {
		if (overlay != null) {
			return;
		}
		// Presses reach the panel only inside its bounds, while releases and drags below are
		// forwarded anywhere so a gesture that leaves the panel still ends.
		if (listPanel.contains(x, y)) {
			listPanel.pointerPressed(x, y);
		}
	}

	@Override
	public void onPointerReleased(int x, int y) {
		if (overlay != null) {
			return;
		}
		listPanel.pointerReleased(x, y);
	}

	@Override
	public void onPointerDragged(int x, int y) {
		if (overlay != null) {
			return;
		}
		listPanel.pointerDragged(x, y);
	}

	public class NpcListPanel extends ItemPanel
	{
		public NpcListView list;

		/**
		 * The list view becomes the panel's footerWidget and the title text its sideButton; the
		 * close action registered through setEventConnect removes the whole book screen from
		 * ScreenManager.
		 */
		public NpcListPanel()
		{
			super(8, GameCanvas.screenHeight / 2, 480, GameCanvas.screenHeight - 48, 6);
			footerWidget = list = new NpcListView(width3 - 64, height3 - 80);

			RichText label = new RichText(UiHelper.font28Style3, "\u25cf \u5730\u56fe\u4fe1\u606f\u4e00\u89c8");
			label.baseColor = 0xffffff;
			sideButton = label;
			
			super.setEventConnect(new EventConnect() {

				@Override
				public void action() {
					ScreenManager.removeScreen(NpcBookScreen.this);
				}

			});
		}

		/**
		 * currentPage is reset only when its first row index would be past the end: page 2 at 6
		 * rows per page starts at index 12, so a list of 10 entries resets it to 0 while 13
		 * entries keep page 2. Rows are rebuilt before a fresh pager is created over the new list.
		 */
		public void setEntries(List npcs) {
			list.entries = npcs;
			if (currentPage * list.columns >= npcs.size()) {
				currentPage = 0;
			}
			list.refresh();
			list.pager = list.new NpcPager();
		}

		public class NpcListView extends Widget
		{
			public GameImage cellImage;

			public NpcCellList cellList;

			public RichText emptyLabel;

			public NpcTabBar header;

			public NpcPager pager;

			/**
			 * Number of rows that fit on one page, computed in the constructor.
			 */
			public int columns;

			/**
			 * The list currently shown; null after loadNpcs finds no list for the map.
			 */
			public List entries;

			public NpcListView(int defaultWidth, int defaultHeight)
			{
				setBounds(posX, posY, defaultWidth, defaultHeight, anchor);
				cellImage = new TiledBar(loadImage("rect3.png", 5), width3).image;
				header = new NpcTabBar();
				// Rows per page is the height left under the header and a 4 px gap, divided by the
				// cell image height: 400 px with a 60 px header and 56 px cells gives (400 - 64) /
				// 56 = 6.
				columns = (defaultHeight - header.height3 - 4) / cellImage.height;
				cellList = new NpcCellList(defaultWidth, defaultHeight - (header.height3 + 4));
				emptyLabel = new RichText(UiHelper.font16Plain, "\u6682\u65e0\u53ef\u7528\u4fe1\u606f");
				emptyLabel.baseColor = 0xc0c0c0;
			}

			public class NpcPager extends PagedView
			{
				@Override
				public int onUpdate()
				{
					// Page count is the ceiling of entries / columns: 13 entries at 6 per page
					// give 2 + 1 = 3 pages, 12 give exactly 2, and an empty list gives 0.
					return (entries.size() / columns) + (entries.size() % columns == 0 ? 0 : 1);
				}

				@Override
				public void onPrevious()
				{
					if (((currentPage + 1) * columns) < entries.size())
					{
						currentPage++;
					}
					else
					{
						currentPage = 0;
					}
					NpcListView.this.refresh();
				}

				@Override
				public void onNext()
				{
					if (currentPage > 0)
					{
						currentPage--;
					}
					else
					{
						currentPage = (entries.size() - 1) / columns;
					}
					NpcListView.this.refresh();
				}

				public NpcPager()
				{
					super(240);
					setScale2(0.7f, 0.7f);
				}

				@Override
				public int getCurrentPage()
				{
					// Reads the shared static, so every pager created by setEntries reports the
					// same page.
					return currentPage;
				}
			}

			public void refresh()
			{
				// Rows are rebuilt from scratch on each page change; the first index is
				// currentPage * columns and the exclusive end comes from TextUtil.clampedOffset
				// over the page, page size and list size. It reads entries directly, so it must
				// run only after entries is set.
				cellList.content.removeAllChildren();
				for (int i = currentPage * columns, upTo = TextUtil.clampedOffset(currentPage, columns, entries.size(), columns, currentPage * columns); i < upTo; i++)
				{
					NpcEntry entry = (NpcEntry) entries.get(i);
					cellList.addChild(new NpcCell(cellImage, entry));
				}
			}

			@Override
			public void paint(BitmapGraphics g)
			{
				header.position(getLeft(), getTop(), 20);
				header.paint(g);
				// pager is null until setEntries runs and after an empty load, so no pager is
				// drawn then.
				if (pager != null)
				{
					pager.position(getRight(), header.getMiddleY(), 10);
					pager.paint(g);
				}

				cellList.position(getMiddleX(), header.getBottom() + 8, 17);
				if (cellList.isEmpty())
				{
					emptyLabel.position(cellList.getMiddleX(), cellList.getMiddleY(), 3);
					emptyLabel.paint(g);
				}
				else
				{
					cellList.paint(g);
				}
			}

			@Override
			public void pointerPressed(int x, int y)
			{
				// A press goes to one child only, checked as header, rows, then pager, so where
				// bounds overlap the earlier one wins.
				if (header.contains(x, y))
				{
					header.pointerPressed(x, y);
				}
				else if (cellList.contains(x, y))
				{
					cellList.pointerPressed(x, y);
				}
				else if (pager != null && pager.contains(x, y))
				{
					pager.pointerPressed(x, y);
				}
			}

			@Override
			public void pointerDragged(int x, int y)
			{
				// Drags and releases reach every child regardless of position, so each can end its
				// own press state.
				cellList.pointerDragged(x, y);
				header.pointerDragged(x, y);
			}

			@Override
			public void pointerReleased(int x, int y)
			{
				cellList.pointerReleased(x, y);
				header.pointerReleased(x, y);
				if (pager != null)
				{
					pager.pointerReleased(x, y);
				}
			}

			public class NpcCellList extends VerticalList
			{
				/**
				 * A field initializer runs after the VerticalList constructor returns, so height3
				 * here is what that constructor set; the bar is six sevenths of it.
				 */
				public ProgressBar scrollBar = new ProgressBar((height3 * 6) / 7);

				/**
				 * Last cell that took a press; release clears only its pressed flag, not this
				 * reference.
				 */
				public NpcCell selectedCell;

				public NpcCellList(int defaultWidth, int defaultHeight)
				{
					super(defaultWidth, defaultHeight);
				}

				@Override
				public void pointerReleased(int x, int y)
				{
					content.pointerReleased(x, y);
					movementFlag = true;
					// Only a release that stayed within the drag threshold counts as a tap, and
					// only on the cell that was pressed and is still marked pressed.
					if (!content.isBeyondDragThreshold(y))
					{
						if (selectedCell != null)
						{
							if (selectedCell.pressed && selectedCell.contains(x, y))
							{
								if (selectedCell.npc != null)
								{
									// A file entry on the map matching originX, when originX is
									// not 2 and the entry's type equals flagN, is teleported to at
									// once with no confirmation; every other entry, including all
									// collection entries, opens a TeleportPrompt first.
									if (selectedCell.npc.mapId == BattleScene.gameData.originX && BattleScene.gameData.originX != 2 && (selectedCell.npc.type == BattleScene.gameData.flagN) && selectedCell.npc.source == 1)
									{
										TeleportPrompt title = new TeleportPrompt(selectedCell.npc);
										title.sendTeleport();
									}
									else
									{
										TeleportPrompt title = new TeleportPrompt(selectedCell.npc);
										ScreenManager.pushScreen(title);
									}
								}
							}
							// The pressed flag is cleared after any tap, hit or miss, so the row
							// stops drawing shifted.
							selectedCell.pressed = false;
						}
					}
				}

				@Override
				public void pointerPressed(int x, int y)
				{
					content.pointerPressed(x, y);
					// A cell is marked only when content reports dragging after taking the press;
					// the cast holds because refresh adds only NpcCell children.
					if (content.dragging)
					{
						NpcCell cell = (NpcCell) (content.findChildAt(x, y));
						if (cell != null)
						{
							cell.pressed = true;
							selectedCell = cell;
						}
					}
				}

				@Override
				public void pointerDragged(int x, int y)
				{
					content.pointerDragged(x, y);
					// Once the drag passes the threshold the marked cell is unpressed, so the
					// later release is not treated as a tap.
					if (content.isBeyondDragThreshold(y))
					{
						if (selectedCell != null)
						{
							selectedCell.pressed = false;
						}
					}
					if (content.dragging)
					{
						scrollBar.start();
					}
				}

				@Override
				public void paint(BitmapGraphics g)
				{
					super.paint(g);
					// The scroll bar is laid out from getFirstChild, so it is skipped when there
					// are no rows.
					if (!isEmpty())
					{
						scrollBar.position(getRight() + 8, getMiddleY(), 6);
						scrollBar.layout(getTop(), getFirstChild().getTop(), content.contentHeight, height3, getScrollOffset());
						scrollBar.paint(g);
					}
				}

			}
		}
	}

	public class NpcCell extends SelectableItem {
		public TransformedImageItem avatar;

		public RichText nameLabel;

		public NpcEntry npc;

		public RichText levelLabel;

		public TransformedImageItem mapIcon;

		/**
		 * One row: the cell image as background, an optional icon, the name, and a label holding
		 * the StageNames name for the entry's type followed by its coordinates in parentheses.
		 * Icons are scaled to 60 percent with integer division, so a 50 x 41 image becomes 30 x
		 * 24.
		 */
		public NpcCell(GameImage patch, NpcEntry entry) {
			npc = entry;
			avatar = new TransformedImageItem(patch, 0, 0, 20);
			if (entry.icon != null) {
				mapIcon = new TransformedImageItem(GameImage.scaled(entry.icon, entry.icon.width * 60 / 100, entry.icon.height * 60 / 100), 0, 0, 20);
			}
			nameLabel = new RichText(UiHelper.font20Style3, entry.name);
			nameLabel.baseColor = 0xf5f5f5;
			nameLabel.textColor = 0x858585;
			nameLabel.effectMode = 3;
			String inmap = StageNames.getName(entry.type);
			levelLabel = new RichText(UiHelper.font18Plain, TextUtil.appendIntString(new StringBuilder().append(inmap).append(" (").append(entry.x).append(", "), entry.y, ")"));
			levelLabel.baseColor = 0xffffff;
			setBounds(posX, posY, patch.width, patch.height + 1, anchor);
		}

		@Override
		public void paint(BitmapGraphics g) {
			// A pressed row draws its background 1 px right and down, so it appears shifted while
			// held.
			if (pressed) {
				avatar.position(getMiddleX() + 1, getMiddleY() + 1, 3);
			} else {
				avatar.position(getMiddleX(), getMiddleY(), 3);
			}
			avatar.paint(g);
			if (mapIcon != null) {
				mapIcon.position(avatar.getLeft() + 16, avatar.getMiddleY() - 2, 6);
				mapIcon.paint(g);
				// With an icon the name starts 40 px further right (56 instead of 16) to leave
				// room for it; the coordinate label sits at the same spot either way.
				nameLabel.position(avatar.getLeft() + 56, avatar.getMiddleY() - 1, 6);
				nameLabel.paint(g);
				levelLabel.position(avatar.getRight() - 216, avatar.getMiddleY() - 1, 6);
				levelLabel.paint(g);
			} else {
				nameLabel.position(avatar.getLeft() + 16, avatar.getMiddleY() - 1, 6);
				nameLabel.paint(g);
				levelLabel.position(avatar.getRight() - 216, avatar.getMiddleY() - 1, 6);
				levelLabel.paint(g);
			}
		}

	}

	/**
	 * Row data for both lists. source is 1 for entries from npcdata.dat and 2 for entries from
	 * NpcListReply; only the latter get an icon, and level holds the npc id or the prop id
	 * respectively, which NpcOrderComparator uses as the tie-break within a type.
	 */
	public class NpcEntry {

		public int npcId;

		public int mapId;

		public String name;

		public int type;

		public int level;

		public short x;

		public short y;

		public GameImage icon;

		public byte source;
	}

	/**
	 * Registered under key "35", the decimal form of 0x23, both for the collection request and for
	 * teleport requests.
	 */
	public class NpcListReply implements NetReply {
		public NpcListReply() {
		}

		@Override
		public String getKey() {
			return String.valueOf(0x23);
		}

		@Override
		public void readData(ByteArrayInputStream bais) {
			// The handler unregisters itself before parsing, so each registration handles a single
			// reply and the next request must register a new instance.
			GameMain.engineBridge.handlers.remove(getKey());
			try {
				DataInputStream dataInputStream = new PrefixedDataInput(bais);
				// 0: collection list; 1, 2: reply to a teleport request
				byte type = dataInputStream.readByte();
				switch (type) {
					case 0:
						NpcEntry npcEntry;
						// Case 0 appends to collectionEntries, which the collection tab creates
						// before sending; each entry takes its name and icon from the PropTable
						// lookup by category and prop id, with updateImage run before unit.image
						// is read.
						int count = dataInputStream.readInt();
						for (int i = 0; i < count; i++) {
							npcEntry = new NpcEntry();
							npcEntry.npcId = dataInputStream.readInt();
							npcEntry.type = dataInputStream.readByte();
							npcEntry.x = dataInputStream.readShort();
							npcEntry.y = dataInputStream.readShort();
							byte category = dataInputStream.readByte();
							byte propId = dataInputStream.readByte();
							Unit unit = PropTable.getInstance().getPropInfo(category, propId);
							unit.updateImage();
							npcEntry.level = propId;
							npcEntry.icon = unit.image;
							npcEntry.name = unit.name;
							npcEntry.source = 2;
							collectionEntries.add(npcEntry);
						}
						Collections.sort(collectionEntries, new NpcOrderComparator());
						listPanel.setEntries(collectionEntries);
						break;
					case 1 :
					case 2:
						// For replies 1 and 2, a following byte of 1 opens the shop prompt; any
						// other value does nothing.
						if (dataInputStream.readByte() == 1) {
							UiHelper.showShopPrompt("\u65f6\u7a7a\u6c34\u6676");
						}
						break;
				}
				dataInputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The overlay is cleared whatever the reply type and after a parse error too, so input
			// resumes.
			overlay = null;
		}
	}

	/**
	 * Null until the collection tab first requests it, and set back to null after a failed send so
	 * the next tap retries.
	 */
	public ArrayList<NpcEntry> collectionEntries;

	/**
	 * false means the NPC tab is active, which is the starting state.
	 */
	public boolean showingCollection;

	public class NpcTabBar extends Widget
	{
		public TabButton npcTab;

		public TabButton collectionTab;

		public TransformedImageItem backButton;

		/**
		 * Sized to the back button image; both tabs are drawn around its centre in paint.
		 */
		public NpcTabBar()
		{
			backButton = new TransformedImageItem(loadImage("ui_button_back1.png", 5));
			npcTab = new TabButton(loadImage("ui_word_npc_on.png", 5), loadImage("ui_word_npc_off.png", 5));
			npcTab.selected = true;
			npcTab.onAction = new EventConnect() {

				@Override
				public void action() {
					// Tapping the active tab does nothing; switching back calls loadNpcs, which
					// reuses npcsByMap unless the map key is missing.
					if (showingCollection) {
						showingCollection = false;
						npcTab.selected = true;
						collectionTab.selected = false;
						loadNpcs();
					}

				}
			};
			collectionTab = new TabButton(loadImage("ui_word_collection_on.png", 5), loadImage("ui_word_collection_off.png", 5));
			collectionTab.onAction = new EventConnect() {

				@Override
				public void action() {
					if (!showingCollection) {
						showingCollection = true;
						npcTab.selected = false;
						collectionTab.selected = true;
						// The list is requested until a request is sent, then reused for the life of this screen.
						// It is created before the request so the reply has a list to append to.
						if (collectionEntries == null) {
							NpcBookScreen.this.showLoading();
							collectionEntries = new ArrayList<NpcEntry>();
							try {
								SocketClient client = GameMain.engineBridge;
								NetReply reply = new NpcListReply();
								client.handlers.put(reply.getKey(), reply);
								GameMain.engineBridge.sendByteValue((byte) 0x23, (byte) 0x0);
							} catch (Exception e) {
								e.printStackTrace();
								collectionEntries = null;
								NpcBookScreen.this.overlay = null;
							}
						} else {
							// Later switches show the stored list without a new request.
							listPanel.setEntries(collectionEntries);
						}
					}

				}
			};
			setBounds(posX, posY, backButton.width3, backButton.height3, anchor);
		}

		@Override
		public void paint(BitmapGraphics g)
		{
			backButton.position(getMiddleX(), getMiddleY(), 3);
			backButton.paint(g);
			npcTab.position(backButton.getMiddleX(), backButton.getMiddleY(), 10);
			npcTab.paint(g);
			collectionTab.position(backButton.getMiddleX(), backButton.getMiddleY(), 6);
			collectionTab.paint(g);
		}

		@Override
		public void pointerPressed(int x, int y)
		{
			if (npcTab.contains(x, y))
			{
				npcTab.pressed = true;
			}
			else if (collectionTab.contains(x, y))
			{
				collectionTab.pressed = true;
			}
		}

		@Override
		public void pointerReleased(int x, int y)
		{
			// A tab fires only when press and release both land on it; both pressed flags are
			// cleared after every release.
			if (npcTab.pressed && npcTab.contains(x, y))
			{
				npcTab.action();
			}
			else if (collectionTab.pressed && collectionTab.contains(x, y))
			{
				collectionTab.action();
			}
			collectionTab.pressed = false;
			npcTab.pressed = false;
		}

		public class TabButton extends ActionButton
		{
			public TransformedImageItem onImage;

			public TransformedImageItem onIcon;

			public TransformedImageItem offImage;

			public TransformedImageItem offIcon;

			public boolean selected;

			public EventConnect onAction;

			/**
			 * onPatch and offPatch are the icons; the frame swaps between the shared on and off
			 * button images by selected, and bounds come from the on frame.
			 */
			public TabButton(GameImage onPatch, GameImage offPatch)
			{
				onImage = new TransformedImageItem(loadImage("ui_button_on1.png", 5));
				offImage = new TransformedImageItem(loadImage("ui_button_off1.png", 5));
				onIcon = new TransformedImageItem(onPatch, 0, 0, 20);
				offIcon = new TransformedImageItem(offPatch, 0, 0, 20);
				setBounds(posX, posY, onImage.width3, onImage.height3, anchor);
			}

			@Override
			public void paint(BitmapGraphics g)
			{
				if (selected)
				{
					onImage.position(getMiddleX(), getMiddleY(), 3);
					onImage.paint(g);
					onIcon.position(getMiddleX(), getMiddleY() + 2, 3);
					onIcon.paint(g);
				}
				else
				{
					offImage.position(getMiddleX(), getMiddleY(), 3);
					offImage.paint(g);
					offIcon.position(getMiddleX(), getMiddleY() + 2, 3);
					offIcon.paint(g);
				}
			}

			@Override
			public void action()
			{
				// Does nothing until onAction is assigned, as NpcTabBar does right after
				// construction.
				if (onAction != null)
				{
					onAction.action();
				}
			}
		}
	}

	public class NpcOrderComparator implements Comparator
	{
		public NpcOrderComparator()
		{
			super();
		}

		@Override
		public int compare(Object object, Object other) {
			NpcEntry order1 = (NpcEntry) object;
			NpcEntry order2 = (NpcEntry) other;
			int type1 = order1.type;
			int type2 = order2.type;
			if (type1 > type2) {
				return 1;
			}
			if (type1 == type2) {
				int level1 = order1.level;
				int level2 = order2.level;
				if (level1 > level2) {
					return 1;
				}
				if (level1 == level2) {
					return 0;
				}
				if (level1 < level2) {
					return -1;
				}
			}
			return -1;
		}
	}

	public class TeleportPrompt extends PanelScreen {
		public NpcEntry npc;

		/**
		 * Centers the prompt on the screen; confirm removes the prompt and then sends, cancel only
		 * removes it.
		 */
		public TeleportPrompt(NpcEntry entry) {
			super.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			npc = entry;
		}

		@Override
		public void cancel() {
			ScreenManager.removeScreen(this);
		}

		@Override
		public void confirm() {
			ScreenManager.removeScreen(this);
			sendTeleport();
		}

		/**
		 * Also called directly from the cell tap handler for entries needing no confirmation. The
		 * packet is a type byte chosen by source followed by the npc id as an int, sent under
		 * 0x23; any failure clears the overlay so input is not left blocked.
		 */
		public void sendTeleport() {
			try {
				NpcBookScreen.this.showLoading();
				SocketClient client = GameMain.engineBridge;
				// The handler is registered before the packet is sent. The overlay shown here
				// blocks all input on the book screen until NpcListReply.readData clears it or the
				// send fails.
				NetReply reply = new NpcListReply();
				client.handlers.put(reply.getKey(), reply);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				PrefixedDataOutput buffer = new PrefixedDataOutput(baos);
				// request type: 2 for map NPCs, 1 for collection entries
				switch (npc.source) {
					case 1:
						buffer.writeByte(2);
						break;
					case 2:
						buffer.writeByte(1);
						break;
				}
				buffer.writeInt(npc.npcId);
				try {
					byte[] message = baos.toByteArray();
					GameMain.engineBridge.sendPacket((byte) 0x23, message);
					baos.close();
					buffer.close();
				} catch (IOException e) {
					e.printStackTrace();
					NpcBookScreen.this.overlay = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				NpcBookScreen.this.overlay = null;
			}
		}

		@Override
		public String getMessage() {
			return "\u4e0d\u540c\u533a\u57df\u4f20\u9001\u5c06\u6d88\u8017\u00a4ba55d8\u65f6\u7a7a\u6c34\u6676\u00a4ffffff\uff08\u7279\u6743\u7528\u6237\u4e0d\u6d88\u8017\uff09$\u662f\u5426\u8fdb\u884c\u4f20\u9001\u5417\uff1f";
		}
	}
}
