/*
 * Shows a guild building's guards as a scrolling list beside a character side panel, and runs four
 * request and reply exchanges over packet channel 232. Building the panel starts a
 * GuardListLoader. Its reply creates one GuardItem per guard and sets loaded, and onPaint then
 * drops the overlay that blocks input. Tapping a portrait sends subcommand 14 and passes the
 * returned stats to the side menu. The reborn button sends 15, whose reply opens RebornConfirm
 * with the cost, and confirming sends 16. Success there, or a countdown reaching zero, calls
 * refresh, which clears the list and starts a new loader.
 */
package app.guild;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import netPack.NetReply;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.game.RoleSprite;
import app.loading.GameMain;
import app.resources.ResourceHelper;
import app.util.TextUtil;
import app.screen.PanelScreen;
import app.reward.InsufficientFundsScreen;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import app.digits.SymbolDisplay;
import app.character.ui.CharacterPanel;
import game.effect2.TipManager;
import game.effect2.LoadingAnimation;
import game.mail.ItemAttribute;
import game.mail.PlayerStats;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import guild.depot.ui.TimedWidget;
import game.Screen2;
import game.ScreenManager;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;
import ui.level.Level6Item;
import ui.pager.SelectableItem;
import ui.tiles.TiledBox;

/**
 * buildingId is written into every outgoing request from this screen and its inner classes, so it
 * must be set before any of them is built.
 */
public class GuardPanel extends Screen2 {
	public GuardListPanel guardList;
	public CharacterPanel sideMenu;
	/**
	 * While this is non-null a list load is pending: it is painted over everything and every
	 * pointer handler returns early.
	 */
	public LoadingAnimation overlay;
	public GuardListLoader loader;
	public int buildingId;

	/**
	 * Close button installed in the list panel's frame; its action removes the whole GuardPanel
	 * screen through finish.
	 */
	public class CloseAction extends FrameButton {
		public GameImage createIcon() {
			return this.loadImage("word_close.png", 7);
		}

		public void action() {
			SoundEffects.play((byte) 3, 1);
			GuardPanel.this.finish();
		}
	}

	/**
	 * One list row drawn over the shared tiled background. countdown and actionButton stay null
	 * unless populate gives them, and paint and pointer handling test them for null to choose
	 * between the timer and the wait text.
	 */
	public class GuardItem extends SelectableItem {
		public TimedWidget info;
		public TransformedImageItem portrait;
		public TransformedImageItem lastTimeText;
		public TransformedImageItem waitText;
		public TransformedImageItem shadow;
		public RoleSprite icon;
		public RichText nameText;
		public RichText levelText;
		public Level6Item infoText;
		public RebornAction actionButton;
		public SymbolDisplay countdown;
		/**
		 * Wall-clock time of the previous countdown update; populate seeds it, so the first frame
		 * subtracts only the time since the row was built.
		 */
		public long lastTick;

		public GuardItem(GameImage image, TimedWidget timedWidget, int width) {
			// Height 72 matches the height of the tiled background image that GuardRow builds for
			// its rows.
			this.setBounds(this.posX, this.posY, width,
					72, this.anchor);
			this.info = timedWidget;
			this.portrait = new TransformedImageItem(image, 0, 0, 20);
			this.icon = new RoleSprite(timedWidget.getMinValue(),
					timedWidget.getCurrentValue(), timedWidget.getMaxValue());
			this.icon.faded = this.info.quality == 3;
			this.shadow = new TransformedImageItem(
					this.loadImage("shadow.png", 5));
			this.nameText = new RichText(UiHelper.font18Plain,
					timedWidget.name);
			this.nameText.baseColor = 0xFFFFFF;
			this.levelText = new RichText(UiHelper.font18Plain,
					ResourceHelper.getProfessionName(timedWidget.type));
			this.levelText.baseColor = ResourceHelper
					.getColorById(timedWidget.type);
			this.infoText = new Level6Item();
			this.infoText.setValue(String.valueOf(timedWidget.rank));
			this.waitText = new TransformedImageItem(
					this.loadImage("word_waitforreborn.png", 7));
			this.lastTimeText = new TransformedImageItem(
					this.loadImage("word_rebornlasttime.png", 7));
		}

		/**
		 * Formats a millisecond duration as HH:MM:SS, leaving out the hours when they are zero.
		 */
		public final String formatTime(long millis) {
			// Only whole seconds are kept. 3,725,000 ms gives 3725 s, which splits into 1 h, 2 min
			// and 5 s and formats as 01:02:05. 125,000 ms has zero hours and gives 02:05.
			long seconds = millis / 1000L;
			// Anything under one second, including a negative time once the countdown passes zero,
			// returns the fixed three-part zero string.
			if (seconds <= 0L) {
				return "00:00:00";
			}

			StringBuffer sb = new StringBuffer();
			int hours = (int) (seconds / 3600) % 24;
			int mins = (int) (seconds / 60) % 60;
			int secs = (int) (seconds % 60);

			if (hours > 0) {
				sb.append((hours < 10 ? TextUtil.concatInt("0", hours) : hours) + ":");
			}
			sb.append((mins < 10 ? TextUtil.concatInt("0", mins) : mins) + ":");
			sb.append(secs < 10 ? TextUtil.concatInt("0", secs) : secs);

			return sb.toString();
		}

		public void paint(BitmapGraphics g) {
			// The one-pixel shift while pressed makes the portrait look pushed in.
			if (this.pressed) {
				this.portrait.position(this.getLeft() + 1,
						this.getMiddleY() + 1, 6);
			} else {
				this.portrait.position(this.getLeft(), this.getMiddleY(), 6);
			}
			this.portrait.paint(g);
			if (this.actionButton != null) {
				this.actionButton.position(this.getRight(),
						this.getMiddleY() - 4, 10);
				this.actionButton.drawFrame(g, this.actionButton.getMiddleX(),
						this.actionButton.getMiddleY(), 3);
			}
			// Every later element is placed from the portrait's edges, so the portrait must be
			// positioned first. The shadow is painted before the sprite so the sprite sits on top
			// of it.
			this.icon.position(this.portrait.getLeft() + 56,
					this.portrait.getMiddleY(), 3);
			this.shadow.position(this.icon.getMiddleX(),
					this.icon.getBottom() - 4, 3);
			this.shadow.paint(g);
			this.icon.paint(g);
			this.nameText.position(this.portrait.getLeft() + 96,
					this.portrait.getMiddleY() - 6, 36);
			this.nameText.paint(g);
			this.levelText.position(this.nameText.getLeft(),
					this.portrait.getMiddleY() + 6, 20);
			this.levelText.paint(g);
			this.infoText.position(this.portrait.getLeft() + 208,
					this.nameText.getMiddleY(), 6);
			this.infoText.paint(g);
			if (this.countdown != null) {
				this.lastTimeText.position(this.portrait.getRight() - 64,
						this.nameText.getMiddleY() + 2, 10);
				this.lastTimeText.paint(g);
				// The value is formatted before this frame's elapsed time is subtracted, so the
				// display trails info.time by one frame.
				this.countdown.setTextAt(String.valueOf(formatTime(this.info.time)), this.portrait.getRight() - 16,
						this.levelText.getBottom(), 40);
				this.countdown.paint(g);
				// count the remaining time down by the time elapsed since the last frame
				this.info.time -= System.currentTimeMillis() - this.lastTick;
				// info.time is the same object that GuardRow.paint checks, so this per-frame
				// decrement is what finally triggers refresh.
				this.lastTick = System.currentTimeMillis();
			} else {
				this.waitText.position(this.portrait.getRight() - 16,
						this.levelText.getBottom(), 40);
				this.waitText.paint(g);
			}
		}

		public void pointerPressed(int x, int y) {
			// A press on the portrait takes precedence over the button, so only one pressed flag
			// is set per touch.
			if (this.portrait.contains(x, y)) {
				this.pressed = true;
			} else if (this.actionButton != null
					&& this.actionButton.contains(x, y)) {
				this.actionButton.pressed = true;
			}
		}

		public void pointerReleased(int x, int y) {
			// A portrait tap counts only when both the press and the release fall inside it; it
			// then requests this guard's details by id.
			if (this.pressed && this.portrait.contains(x, y)) {
				GuardPanel.this.requestGuardInfo(this.info.id);
			} else if (this.actionButton != null) {
				if (this.actionButton.pressed
						&& this.actionButton.contains(x, y)) {
					this.actionButton.action();
				}
				// The button's pressed flag is cleared on every release that does not complete a
				// portrait tap, whether or not the action fired.
				this.actionButton.pressed = false;
			}
			this.pressed = false;
		}

		public class RebornAction extends FrameButton {
			public GameImage createIcon() {
				return this.loadImage("word_reborn.png", 7);
			}

			public void action() {
				SoundEffects.play((byte) 4, 1);
				UiHelper.showLoading();
				try {
					// The reply handler keeps this row's widget so the confirmation dialog can
					// show the guard's name and colour. The request itself carries only subcommand
					// 15 and the building id.
					NetReply reply = new RebornRequestReply(
							GuardItem.this.info);
					// The handler is registered before the packet is sent, under the key 232 that
					// every reply class here uses, and each reply removes that key when it is
					// read.
					GameMain.engineBridge.handlers.put(reply.getKey(), reply);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream out = new PrefixedDataOutput(baos);
					out.writeByte(15);
					out.writeInt(GuardPanel.this.buildingId);
					// The bytes are copied out of the buffer before the streams are closed.
					byte[] bytes = baos.toByteArray();
					baos.close();
					out.close();
					GameMain.engineBridge.sendPacket((byte) 232, bytes);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public class GuardListPanel extends ItemPanel {
		public GuardListView listView;

		public GuardListPanel() {
			// A 612 by 480 panel; the list view below takes its size from these dimensions.
			super(612, 480);
			this.setEventConnect(new CloseAction());
			this.sideButton = new TransformedImageItem(
					this.loadImage("word_title_guarderrebornlis.png", 7));
			// The view is kept in listView so populate and refresh can reach its rows, and it is
			// also installed as the panel's footer widget.
			this.footerWidget = this.listView = new GuardListView();
		}

		/**
		 * Appends one GuardItem per TimedWidget in the order the server sent them. It never
		 * removes rows; refresh empties the list before a reload.
		 */
		public void populate(Vector guards) {
			GuardListView.GuardRow list = this.listView.rows;
			for (int i = 0; i < guards.size(); ++i) {
				TimedWidget timedWidget = (TimedWidget) guards.elementAt(i);
				// Every row shares the single tiled image built in GuardRow and takes the row
				// container's full width.
				GuardItem item = new GuardItem(list.icon, timedWidget,
						list.width3);
				// Only items added while detail.isEmpty() is true get a countdown and a reborn
				// button. The rest show the wait text in paint instead.
				if (list.detail.isEmpty()) {
					item.countdown = new SymbolDisplay(String.valueOf(item.formatTime(item.info.time)), 0, 0, 20);
					item.lastTick = System.currentTimeMillis();
					item.actionButton = item.new RebornAction();
				}
				list.detail.addChild(item);
			}
		}

		public class GuardListView extends Widget {
			public GuardRow rows;

			public GuardListView() {
				// The view is 24 pixels narrower and 96 pixels shorter than the panel, and the row
				// container built next fills exactly this size.
				this.setBounds(this.posX, this.posY,
						GuardListPanel.this.width3 - 24,
						GuardListPanel.this.height3 - 96,
						this.anchor);
				this.rows = new GuardRow(this.width3, this.height3);
			}

			public class GuardRow extends Widget {
				public VerticalScrollPanel detail;
				public GameImage icon;

				public GuardRow(int width, int height) {
					this.setBounds(this.posX, this.posY,
							width, height, this.anchor);
					// The scroll area fills the row container, with an 8-pixel gap between stacked
					// rows.
					this.detail = new VerticalScrollPanel(this.width3, this.height3);
					this.detail.gap = 8;
					// One background image, 96 pixels narrower than the scroll area and 72 high,
					// is built once here and reused by every GuardItem.
					this.icon = new TiledBox(
							this.loadImage("r.png", 5),
							this.detail.width3 - 96, 72).image;
				}

				public void paint(BitmapGraphics g) {
					this.detail.position(this.getMiddleX(), this.getMiddleY(), 3);
					this.detail.paint(g);
					if (!this.detail.isEmpty()) {
						// When detail.isEmpty() is false, the item returned by getFirstChild() is
						// checked every frame. Once its time is zero or below, the whole list is
						// reloaded through refresh().
						GuardItem item = (GuardItem) this.detail.getFirstChild();
						// refresh empties detail, so this check stops firing until the reloaded
						// list arrives and a new first row exists.
						if (item.info.time <= 0L) {
							GuardPanel.this.refresh();
						}
					}
				}

				public void pointerPressed(int x, int y) {
					// Presses are forwarded only inside the scroll area. Releases and drags are
					// always forwarded, so a gesture that leaves the area still finishes.
					if (this.detail.contains(x, y)) {
						this.detail.pointerPressed(x, y);
					}
				}

				public void pointerReleased(int x, int y) {
					this.detail.pointerReleased(x, y);
				}

				public void pointerDragged(int x, int y) {
					this.detail.pointerDragged(x, y);
				}
			}

			public void paint(BitmapGraphics g) {
				this.rows.position(this.getMiddleX(), this.getMiddleY(), 3);
				this.rows.paint(g);
			}

			public void pointerPressed(int x, int y) {
				if (this.rows.contains(x, y) && this.rows.detail.contains(x, y)) {
					this.rows.detail.pointerPressed(x, y);
				}
			}

			public void pointerReleased(int x, int y) {
				this.rows.detail.pointerReleased(x, y);
			}

			public void pointerDragged(int x, int y) {
				this.rows.detail.pointerDragged(x, y);
			}
		}
	}

	/**
	 * sideMenu and guardList are built before the loader sends its request, because the list reply
	 * fills guardList.
	 */
	public GuardPanel(final int buildingId) {
		this.buildingId = buildingId;
		this.overlay = new LoadingAnimation();
		this.sideMenu = new CharacterPanel();
		this.guardList = new GuardListPanel();
		this.loader = new GuardListLoader();
	}

	public void onPaint(BitmapGraphics g) {
		this.sideMenu.position(game.GameCanvas.screenWidth - 8,
				game.GameCanvas.screenHeight >> 1, 10);
		this.sideMenu.paint(g);
		this.guardList.position(8, game.GameCanvas.screenHeight >> 1, 6);
		this.guardList.paint(g);
		if (this.overlay != null) {
			this.overlay.paint(g);
		}
		// loaded is set for every list reply read without an exception, error results included, so
		// an error still releases input. The overlay is painted once more on the frame where
		// loaded is first seen.
		if (this.overlay != null && this.loader != null && this.loader.loaded) {
			this.overlay = null;
		}
	}

	public void onPointerPressed(int x, int y) {
		if (this.overlay != null) {
			return;
		}
		// The side menu is tested first, so it wins where the two areas overlap.
		if (this.sideMenu.contains(x, y)) {
			this.sideMenu.pointerPressed(x, y);
		} else if (this.guardList.contains(x, y)) {
			this.guardList.pointerPressed(x, y);
		}
	}

	public void onPointerReleased(int x, int y) {
		if (this.overlay != null) {
			return;
		}
		// Releases and drags go to both children whatever the position, so each can clear its own
		// pressed state.
		this.sideMenu.pointerReleased(x, y);
		this.guardList.pointerReleased(x, y);
	}

	public void onPointerDragged(int x, int y) {
		if (this.overlay != null) {
			return;
		}
		this.sideMenu.pointerDragged(x, y);
		this.guardList.pointerDragged(x, y);
	}

	/**
	 * Subcommand 14 carries the building id and then the guard id. The reply closes the loading
	 * indicator opened here and passes the parsed stats to the side menu.
	 */
	private void requestGuardInfo(int guardTemplateId) {
		UiHelper.showLoading();
		try {
			NetReply reply = new GuardInfoReply();
			GameMain.engineBridge.handlers.put(reply.getKey(), reply);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream out = new PrefixedDataOutput(baos);
			out.writeByte(14);
			out.writeInt(this.buildingId);
			out.writeInt(guardTemplateId);
			byte[] bytes = baos.toByteArray();
			baos.close();
			out.close();
			GameMain.engineBridge.sendPacket((byte) 232, bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void finish() {
		ScreenManager.removeScreen(this);
	}

	public void onRemoved() {
		if (this.sideMenu != null) {
			this.sideMenu.onLoaded();
		}
		if (this.guardList != null) {
			this.guardList.onLoaded();
		}
	}

	/**
	 * The overlay is replaced first, so input stays blocked until the new list arrives. The new
	 * loader's constructor sends the list request at once.
	 */
	public void refresh() {
		this.overlay = new LoadingAnimation();
		this.loader = this.new GuardListLoader();
		// Clearing the rows also removes the countdown row, which stops GuardRow.paint from
		// calling refresh on every frame.
		this.guardList.listView.rows.detail.removeAllChildren();
		// The side menu is handed null stats, so no earlier guard's details stay tied to the old
		// list.
		this.sideMenu.onBattleInfo((PlayerStats) null);
	}

	/**
	 * Sends the list request, subcommand 13, from its constructor, so creating one is what starts
	 * a load. guards collects the reply's widgets, and loaded turns true once a reply is read.
	 */
	public class GuardListLoader {
		public boolean loaded;
		public Vector guards;

		public GuardListLoader() {
			this.guards = new Vector();
			try {
				NetReply reply = new GuardListReply();
				GameMain.engineBridge.handlers.put(reply.getKey(), reply);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream out = new PrefixedDataOutput(baos);
				out.writeByte(13);
				out.writeInt(GuardPanel.this.buildingId);
				byte[] bytes = baos.toByteArray();
				baos.close();
				out.close();
				GameMain.engineBridge.sendPacket((byte) 232, bytes);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public class GuardListReply implements NetReply {
			public String getKey() {
				return String.valueOf(232);
			}

			/**
			 * On success the layout after the type and result bytes is an int count, then for each
			 * guard an int id, UTF name, profession byte, UTF owner name, a byte-counted list of
			 * ints, a rank byte and a long remaining time in the milliseconds that formatTime and
			 * the countdown use.
			 */
			public void readData(final ByteArrayInputStream bais) {
				GameMain.engineBridge.handlers.remove(String.valueOf(232));
				try {
					final DataInputStream in = new PrefixedDataInput(bais);
					final byte packetType = in.readByte();
					final byte result = in.readByte();
					if (packetType == 13) {
						switch (result) {
						case 0: {
							final int count = in.readInt();
							for (int i = 0; i < count; ++i) {
								final TimedWidget timedWidget = new TimedWidget();
								timedWidget.id = in.readInt();
								timedWidget.name = in.readUTF();
								timedWidget.type = in.readByte();
								timedWidget.ownerName = in.readUTF();

								// The count is a signed byte, so at most 127 values can be read
								// here.
								final byte appearanceFieldCount = in.readByte();
								final int[] appearanceData = new int[appearanceFieldCount];
								for (int j = 0; j < appearanceFieldCount; ++j) {
									appearanceData[j] = in.readInt();
								}
								timedWidget.values = appearanceData;

								// Masking reads the rank as 0 to 255 instead of as a signed byte.
								timedWidget.rank = in.readByte() & 0xff;

								timedWidget.time = in.readLong();
								GuardListLoader.this.guards.addElement(timedWidget);
							}
							// populate runs only on success. The other listed results show a fixed
							// tip, and any other result shows nothing; in both cases the list is
							// left as it was.
							GuardPanel.this.guardList.populate(GuardListLoader.this.guards);
							break;
						}
						case 1: {
							TipManager.getInstance().showTip(null, "没有公会建筑");
							break;
						}
						case 2: {
							TipManager.getInstance().showTip(null, "建筑物没有该功能");
							break;
						}
						case 3: {
							TipManager.getInstance().showTip(null, "不是自己公会的建筑");
							break;
						}
						case 4: {
							TipManager.getInstance().showTip(null, "没有公会");
							break;
						}
						}
					}
					in.close();
					GuardListLoader.this.loaded = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public class GuardInfoReply implements NetReply {
		public String getKey() {
			return String.valueOf(232);
		}

		/**
		 * Fields are read strictly in wire order, so reading one field at the wrong width would
		 * shift every field after it.
		 */
		public void readData(final ByteArrayInputStream bais) {
			UiHelper.closeLoading();
			GameMain.engineBridge.handlers.remove(String.valueOf(232));
			try {
				final DataInputStream in = new PrefixedDataInput(bais);
				final byte packetType = in.readByte();
				final byte result = in.readByte();
				if (packetType == 14) {
					switch (result) {
					case 0: { // 0: Success
						final TimedWidget timedWidget = new TimedWidget();
						timedWidget.id = in.readInt();
						timedWidget.ownerName = in.readUTF();
						in.readUTF(); // skipped value
						timedWidget.time = in.readLong();
						timedWidget.maxHp = in.readInt();
						// selected is true only for maxHp 10000 through 14999: 12000 gives true,
						// 15000 gives false.
						timedWidget.selected = timedWidget.maxHp >= 10000
								&& timedWidget.maxHp < 15000;
						timedWidget.name = in.readUTF();

						final byte appearanceFieldCount = in.readByte();
						final int[] appearanceData = new int[appearanceFieldCount];
						for (int j = 0; j < appearanceFieldCount; ++j) {
							appearanceData[j] = in.readInt();
						}
						timedWidget.values = appearanceData;

						timedWidget.strength = in.readShort();
						timedWidget.agility = in.readShort();
						timedWidget.vitality = in.readShort();
						timedWidget.intellect = in.readShort();
						timedWidget.dexterity = in.readShort();
						timedWidget.wisdom = in.readShort();

						timedWidget.title = in.readUTF();
						// The profession arrives as a name string and is mapped to the numeric id
						// that getColorById and getProfessionName take.
						timedWidget.type = ResourceHelper.professionNameToId(in.readUTF());
						timedWidget.quality = in.readByte();
						timedWidget.rank = in.readByte();
						timedWidget.weight = in.readInt();
						timedWidget.volume = in.readInt();

						timedWidget.attack = in.readShort();
						timedWidget.defense = in.readShort();
						timedWidget.baseStrength = in.readShort();
						timedWidget.baseAgility = in.readShort();
						timedWidget.baseIntellect = in.readShort();
						timedWidget.baseVitality = in.readShort();
						timedWidget.baseSpirit = in.readShort();
						timedWidget.baseLuck = in.readShort();
						timedWidget.hpBonus = in.readShort();
						timedWidget.mpBonus = in.readShort();
						timedWidget.dodgeBonus = in.readShort();

						// These nine arrive as ints but are stored as shorts, so only their low 16
						// bits are kept.
						timedWidget.critBonus = (short) in.readInt();
						timedWidget.fireRes = (short) in.readInt();
						timedWidget.waterRes = (short) in.readInt();
						timedWidget.windRes = (short) in.readInt();
						timedWidget.earthRes = (short) in.readInt();
						timedWidget.holyRes = (short) in.readInt();
						timedWidget.darkRes = (short) in.readInt();
						timedWidget.poisonRes = (short) in.readInt();
						timedWidget.stunRes = (short) in.readInt();

						// Skill entries are byte-counted; each gets weight 1 and is appended to
						// the widget's skills list in wire order.
						final byte itemCount = in.readByte();
						for (int i = 0; i < itemCount; ++i) {
							final ItemAttribute item = new ItemAttribute();
							item.id = in.readShort();
							item.value = in.readUTF();
							item.kind = in.readByte();
							item.cost = in.readShort();
							item.rank = in.readByte();
							item.weight = 1;
							timedWidget.skills.addElement(item);
						}

						timedWidget.baseArmor = in.readShort();
						timedWidget.baseResist = in.readShort();
						timedWidget.baseCrit = in.readShort();
						timedWidget.baseDodge = in.readShort();
						timedWidget.baseSpeed = in.readShort();
						timedWidget.baseHit = in.readShort();

						timedWidget.level = in.readByte();
						timedWidget.reqLevel = in.readInt();
						timedWidget.reqStrength = in.readInt();
						timedWidget.reqAgility = in.readInt();
						timedWidget.reqIntellect = in.readInt();

						// The parsed widget goes straight to the side panel; the list row's own
						// widget is not updated.
						GuardPanel.this.sideMenu.onBattleInfo(timedWidget);
						break;
					}
					case 1: {
						TipManager.getInstance().showTip(null, "没有公会建筑");
						break;
					}
					case 2: {
						TipManager.getInstance().showTip(null, "建筑物没有该功能");
						break;
					}
					case 3: {
						TipManager.getInstance().showTip(null, "不是自己公会的建筑");
						break;
					}
					case 4: {
						TipManager.getInstance().showTip(null, "您还没有公会");
						break;
					}
					case 5: {
						TipManager.getInstance().showTip(null, "佣兵对象不存在");
						break;
					}
					// Covers every result code above 5 as well as negative ones.
					default: {
						TipManager.getInstance().showTip(null, "查看守卫信息发生未知错误");
						break;
					}
					}
				}
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Holds the widget of the row whose reborn button was pressed, for the dialog opened on
	 * success.
	 */
	public class RebornRequestReply implements NetReply {
		public TimedWidget info;

		public RebornRequestReply(final TimedWidget info) {
			this.info = info;
		}

		public String getKey() {
			return String.valueOf(232);
		}

		public void readData(final ByteArrayInputStream bais) {
			UiHelper.closeLoading();
			GameMain.engineBridge.handlers.remove(String.valueOf(232));
			try {
				final DataInputStream in = new PrefixedDataInput(bais);
				final byte packetType = in.readByte();
				final byte result = in.readByte();
				if (packetType == 15) {
					switch (result) {
					case 0: { // 0: Success, show reborn confirmation dialog with reborn cost
						final int cost = in.readInt();
						// The dialog is pushed on top while GuardPanel stays underneath. The cost
						// read here becomes the dialog's gold field.
						ScreenManager.pushScreen(GuardPanel.this.new RebornConfirm(this.info, cost));
						break;
					}
					case 1: {
						TipManager.getInstance().showTip(null, "没有公会建筑");
						break;
					}
					case 2: {
						TipManager.getInstance().showTip(null, "建筑物没有该功能");
						break;
					}
					case 3: {
						TipManager.getInstance().showTip(null, "不是自己公会的建筑");
						break;
					}
					case 4: {
						TipManager.getInstance().showTip(null, "您还没有公会");
						break;
					}
					case 5: {
						TipManager.getInstance().showTip(null, "没有需要复活的佣兵");
						break;
					}
					default: {
						TipManager.getInstance().showTip(null, "未知错误");
						break;
					}
					}
				}
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class RebornConfirm extends PanelScreen {
		public TimedWidget info;
		public int gold;

		public RebornConfirm(final TimedWidget info, final int gold) {
			this.info = info;
			this.gold = gold;
			super.layoutFirstAt(game.GameCanvas.screenWidth >> 1,
					game.GameCanvas.screenHeight >> 1, 3);
		}

		/**
		 * Builds rich text in which '¤' followed by six hex digits switches colour: the guard's
		 * name in its profession colour, the cost in 6666cc, and the surrounding text in white.
		 */
		public String getMessage() {
			final StringBuffer sb = new StringBuffer();
			sb.append("复活守卫『");
			sb.append('¤'); // Change color
			sb.append(ResourceHelper.getHexColorById(this.info.type));
			TextUtil.appendAll(sb, this.info.name, '¤', "ffffff", "』需『");
			sb.append('¤');
			sb.append("6666cc");
			// For a cost of 50 this appends 50 directly followed by the currency word.
			sb.append(this.gold + "宝石");
			sb.append('¤');
			sb.append("ffffff");
			sb.append("』，确定复活吗？");
			return sb.toString();
		}

		public void cancel() {
			ScreenManager.removeScreen(this);
		}

		public void confirm() {
			// The dialog is removed before the loading indicator is shown and subcommand 16 is
			// sent with only the building id.
			ScreenManager.removeScreen(this);
			UiHelper.showLoading();
			try {
				NetReply reply = new RebornReply();
				GameMain.engineBridge.handlers.put(reply.getKey(), reply);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream out = new PrefixedDataOutput(baos);
				out.writeByte(16);
				out.writeInt(GuardPanel.this.buildingId);
				byte[] bytes = baos.toByteArray();
				baos.close();
				out.close();
				GameMain.engineBridge.sendPacket((byte) 232, bytes);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public class RebornReply implements NetReply {
			public String getKey() {
				return String.valueOf(232);
			}

			public void readData(final ByteArrayInputStream bais) {
				UiHelper.closeLoading();
				GameMain.engineBridge.handlers.remove(String.valueOf(232));
				try {
					final DataInputStream in = new PrefixedDataInput(bais);
					final byte packetType = in.readByte();
					final byte result = in.readByte();
					if (packetType == 16) {
						switch (result) {
						case 0: { // 0: Success, show success message and refresh the guard list
							SoundEffects.play((byte) 6, 1);
							TipManager.getInstance().showTip(null, "复活守卫成功!");
							// A successful rebirth reloads the whole list, which also gives the
							// new first row its countdown and button.
							GuardPanel.this.refresh();
							break;
						}
						case 1: {
							TipManager.getInstance().showTip(null, "没有公会建筑");
							break;
						}
						case 2: {
							TipManager.getInstance().showTip(null, "建筑物没有该功能");
							break;
						}
						case 3: {
							TipManager.getInstance().showTip(null, "不是自己公会的建筑");
							break;
						}
						case 4: {
							TipManager.getInstance().showTip(null, "您还没有公会");
							break;
						}
						case 5: {
							TipManager.getInstance().showTip(null, "没有需要复活的佣兵");
							break;
						}
						case 6: {
							// Result 6 opens the insufficient-funds screen instead of showing a
							// tip.
							ScreenManager.pushScreen(new InsufficientFundsScreen(1));
							break;
						}
						default: {
							TipManager.getInstance().showTip(null, "复活佣兵发生未知错误");
							break;
						}
						}
					}
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
