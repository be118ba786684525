/*
 * Shows a team's battle records three at a time and lets the player page through them or open one
 * record's details. The constructor calls init, which builds the WarFrame and requests the page at
 * offset. requestRecords and requestDetail each register a RecordReply under the key "186" and
 * send a packet of that type; RecordReply.readData decodes the answer, commits pendingOffset to
 * offset and passes the BattleRecords to RecordContentPanel.setRecords, which wraps each one in a
 * RecordItem. Pointer events travel from the screen to the frame and on to the list, its paging
 * arrows, each row's detail button and the team panel.
 */
package game.team;

import HD.connect.EventConnect;
import app.character.ui.CardFigure;
import app.game.RoleWidget;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.prop.ui.ItemPanel;
import app.util.TextUtil;
import game.effect2.TipManager;
import game.mail.PlayerStats;
import game.sound.SoundEffects;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import game.ui.UiTextUtil;
import netPack.NetReply;
import game.GameCanvas;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.pager.SelectableItem;
import ui.tiles.TiledBox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

public class WarScreen extends RoleWidget {
	/**
	 * Absolute index of the first record on the current page. It is set when a reply with
	 * records arrives for the offset that requestRecords sent.
	 */
	public int offset;
	/**
	 * Offset of the page request in flight. It is copied to offset only when the reply brings at
	 * least one record, so an empty or failed page leaves the current page and offset unchanged.
	 */
	private int pendingOffset;
	public WarFrame frame;
	/**
	 * Records of the last page received; replaced as a whole on each non-empty reply.
	 */
	public Vector records;
	/**
	 * May be null: then no team-name title or banner team is set, and the base requestRecords
	 * sends nothing.
	 */
	public TeamData team;

	@Override
	public void onPaint(BitmapGraphics g) {
		// Recentred on every paint from the current screen size.
		frame.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		frame.paint(g);
	}

	@Override
	public void onPointerPressed(int x, int y) {
		frame.pointerPressed(x, y);
	}

	/**
	 * Outer 800x480 panel holding the record content. Its back action leaves for the battle screen
	 * and clears UiHelper.savedData, which a successful detail reply sets to this screen.
	 */
	public class WarFrame extends ItemPanel {
		public RecordContentPanel content;

		public WarFrame() {
			super(800, 480);

			footerWidget = content = new RecordContentPanel();

			setEventConnect(new EventConnect() {

				@Override
				public void action() {
					ScreenManager.removeScreen(WarScreen.this);
					ScreenManager.pushScreen(new BattleScreen());
					UiHelper.savedData = null;
				}
			});

			// Built during init, so the constructor has already assigned team when this check
			// runs.
			if (team != null) {
				RichText t = new RichText(UiHelper.font28Style3, TextUtil.appendStrings(
						TextUtil.newBuilderFrom(" \u00b7 "), team.teamName,
						"的战斗记录"));
				t.baseColor = 0xffffff;
				sideButton = t;
			}

		}
	}

	/**
	 * Splits the 784x384 content area into the 520-wide record list at the top-left and the banner
	 * at the bottom-right corner.
	 */
	public class RecordContentPanel extends Widget {
		public RecordListPanel recordList;
		public BannerPanel banner;

		public RecordContentPanel() {
			setBounds(posX, posY, 784, 384, anchor);
			recordList = new RecordListPanel();
			banner = new BannerPanel();

			if (team != null) {
				banner.vsLabel.setTeam(team);
			}
		}

		/**
		 * Reads the outer offset to give each row its absolute index, so RecordReply must set
		 * offset before calling this. With offset 3, the three rows get indices 3, 4 and 5, which
		 * requestDetail sends back.
		 */
		public void setRecords(Vector r) {
			RecordListPanel rp = recordList;
			// Old rows are dropped first, so a page never mixes records from two replies.
			rp.records.removeAllElements();

			for (int i = 0; i < r.size(); i++) {
				final BattleRecord e = (BattleRecord) r.elementAt(i);
				RecordItem ri = new RecordItem(e, offset + i);
				rp.records.add(ri);
			}

			if (team != null) {
				banner.vsLabel.setTeam(team);
			}

		}

		@Override
		public void paint(BitmapGraphics g) {
			recordList.position(getLeft(), getTop(), 20);
			recordList.paint(g);

			banner.position(getRight(), getBottom(), 40);
			banner.paint(g);
		}

		@Override
		public void pointerDragged(int x, int y) {
			recordList.pointerDragged(x, y);
			// Drags reach the team panel as releases, the same way BannerPanel forwards them.
			banner.vsLabel.pointerReleased(x, y);
		}

		@Override
		public void pointerPressed(int x, int y) {
			recordList.pointerPressed(x, y);
			banner.vsLabel.pointerPressed(x, y);
		}

		@Override
		public void pointerReleased(int x, int y) {
			recordList.pointerReleased(x, y);
			banner.vsLabel.pointerReleased(x, y);
		}
	}

	/**
	 * Lays out the received records in rows 112 px apart, with the paging arrows below; three rows
	 * take 336 of the 384 px height.
	 */
	public class RecordListPanel extends Widget {
		public Vector records;
		public ActionButton prevButton;
		public ActionButton nextButton;
		public RichText emptyLabel;

		public RecordListPanel() {
			setBounds(posX, posY, 520, 384, anchor);
			records = new Vector();
			prevButton = new PrevButton();
			nextButton = new NextButton();

			emptyLabel = new RichText(UiHelper.font16Plain, "暂无任何战斗记录");
			emptyLabel.baseColor = 0xc0c0c0;
		}

		@Override
		public void paint(BitmapGraphics g) {
			// With no records, only the empty-state label is drawn and the paging arrows are
			// skipped.
			if (records.isEmpty()) {
				emptyLabel.position(getMiddleX(), getMiddleY(), 3);
				emptyLabel.paint(g);
				return;
			}

			int i, y;
			for (i = 0, y = getTop(); i < records.size(); i++) {
				RecordItem ri = (RecordItem) records.elementAt(i);
				ri.position(getLeft(), y, 20);
				ri.paint(g);

				y += 112;
			}

			prevButton.position(getMiddleX() - 16, getBottom(), 40);
			prevButton.paint(g);

			nextButton.position(getMiddleX() + 16, getBottom(), 36);
			nextButton.paint(g);
		}

		@Override
		public void pointerPressed(int x, int y) {
			// The arrows take precedence; a press on neither arrow is offered to every record row.
			if (prevButton.contains(x, y)) {
				prevButton.push(true);
			} else if (nextButton.contains(x, y)) {
				nextButton.push(true);
			} else {
				for (int i = 0; i < records.size(); i++) {
					RecordItem ri = (RecordItem) records.elementAt(i);
					ri.pointerPressed(x, y);
				}
			}
		}

		@Override
		public void pointerReleased(int x, int y) {
			// An arrow acts only when the press began on it and the release is still inside it;
			// both arrows are reset afterwards, whatever was hit.
			if (prevButton.pressed && prevButton.contains(x, y)) {
				prevButton.action();
			} else if (nextButton.pressed && nextButton.contains(x, y)) {
				nextButton.action();
			} else {
				for (int i = 0; i < records.size(); i++) {
					RecordItem ri = (RecordItem) records.elementAt(i);
					ri.pointerReleased(x, y);
				}
			}
			prevButton.push(false);
			nextButton.push(false);
		}

		/**
		 * Steps back one page of three and clamps at zero: from offset 2 the request is for 0, and
		 * at offset 0 nothing is sent.
		 */
		public class PrevButton extends ActionButton {
			public TransformedImageItem icon;

			public PrevButton() {

				try {

					GameImage bg = loadImage("arrowbtn.png", 5);

					GameImage img = GameMain.createBitmapImage(bg.width,
							bg.height);
					BitmapGraphics g = img.onLoaded();
					// Copies the shared arrow image into a fresh bitmap with transform 2;
					// NextButton uses 8 on the same image, so the two icons differ.
					GameCanvas.flipper.drawImage(g, bg, 0, 0, 2);

					icon = new TransformedImageItem(img, 0, 0, 20);

				} catch (Exception e) {
					e.printStackTrace();
				}

				setBounds(posX, posY, icon.width3, icon.height3, anchor);
			}

			@Override
			public void action() {
				SoundEffects.play((byte) 4, 1);

				// Reads the committed offset, not pendingOffset, so repeated presses before a
				// reply arrives request the same page.
				int offsetNew = offset;

				if (offsetNew > 0) {
					offsetNew -= 3;
					requestRecords(Math.max(0, offsetNew));
				}

			}

			@Override
			public void paint(BitmapGraphics g) {
				if (pressed) {
					// While pressed, the icon shifts 2 px up; the next arrow shifts down instead.
					icon.position(getLeft(), getTop() - 2, 20);
				} else {
					icon.position(getLeft(), getTop(), 20);
				}

				icon.paint(g);
			}

		}

		public class NextButton extends ActionButton {
			public TransformedImageItem icon;

			public NextButton() {

				try {

					GameImage bg = loadImage("arrowbtn.png", 5);

					GameImage img = GameMain.createBitmapImage(bg.width,
							bg.height);
					BitmapGraphics g = img.onLoaded();
					GameCanvas.flipper.drawImage(g, bg, 0, 0, 8);

					icon = new TransformedImageItem(img, 0, 0, 20);

				} catch (Exception e) {
					e.printStackTrace();
				}

				setBounds(posX, posY, icon.width3, icon.height3, anchor);
			}

			@Override
			public void action() {
				SoundEffects.play((byte) 4, 1);

				// There is no upper bound here; an empty reply only shows a tip and keeps the
				// current page.
				requestRecords(offset + 3);

			}

			@Override
			public void paint(BitmapGraphics g) {
				if (pressed) {
					icon.position(getLeft(), getTop() + 2, 20);
				} else {
					icon.position(getLeft(), getTop(), 20);
				}
				icon.paint(g);
			}

		}
	}

	/**
	 * One 520x112 row built from a BattleRecord: the date and season type on top, leader and team
	 * names, the two card strips on either side of a vs label, result words and a detail button.
	 */
	public class RecordItem extends SelectableItem {
		public TransformedImageItem line;
		public VsLabel vs;
		public RichText leftName;
		public RichText leftScore;
		public RichText rightScore;
		public RichText leftResult;
		public RichText rightResult;
		public RichText typeLabel;
		public LevelStrip leftStrip, rightStrip;
		public BitmapGraphics rightCanvas;
		public GameImage rightImage;
		public ShapeWidget shade;
		/**
		 * Absolute record index (page offset plus row number), sent by the detail button.
		 */
		public int index;
		public DetailButton detailButton;

		public RecordItem(BattleRecord r, int index) {
			setBounds(posX, posY, 520, 112, anchor);

			this.index = index;
			shade = new ShapeWidget(width3, 48, 0x33000000);

			line = new TransformedImageItem(loadImage("line11.png", 5));

			leftStrip = new LevelStrip();

			for (int i = 0; i < r.attackers.size(); i++) {
				PlayerStats as = (PlayerStats) r.attackers.elementAt(i);
				leftStrip.addCard(as);
			}

			rightStrip = new LevelStrip();

			for (int i = 0; i < r.defenders.size(); i++) {
				PlayerStats as = (PlayerStats) r.defenders.elementAt(i);
				rightStrip.addCard(as);
			}

			// Off-screen buffer with 24 px of margin on every side of the right strip; for
			// example, three cards give a 138x64 strip and a 186x112 buffer.
			rightImage = GameMain.createBitmapImage(rightStrip.width3 + 48,
					rightStrip.height3 + 48);
			rightCanvas = rightImage.onLoaded();

			vs = new VsLabel();

			leftName = new RichText(UiHelper.font14Style3,
					UiTextUtil.formatDateTime(r.time));
			leftName.baseColor = 0xffffff;

			typeLabel = new RichText(UiHelper.font14Style3,
					TextUtil.newBuilderFrom("赛事类型：\u00a40505ff")
							.append(r.seasonType == 1 ? "周赛" : "日赛").toString());
			typeLabel.baseColor = 0xffffff;

			leftScore = new RichText(UiHelper.font14Style3, r.leftLeader + "<¤aff301"
					+ r.leftTeam + "¤ffffff>");
			leftScore.baseColor = 0xffffff;

			rightScore = new RichText(UiHelper.font14Style3, r.rightLeader + "<¤aff301"
					+ r.rightTeam + "¤ffffff>");
			rightScore.baseColor = 0xffffff;

			detailButton = new DetailButton();

			// Result 1 makes the left side the winner, 2 the right side, and any other value is a
			// draw for both.
			switch (r.result) {
			case 1:
				leftResult = new RichText(UiHelper.font12Style3, "胜利");
				leftResult.baseColor = 0xffff00;

				rightResult = new RichText(UiHelper.font12Style3, "败北");
				rightResult.baseColor = 0xff0000;

				break;

			case 2:
				leftResult = new RichText(UiHelper.font12Style3, "败北");
				leftResult.baseColor = 0xff0000;

				rightResult = new RichText(UiHelper.font12Style3, "胜利");
				rightResult.baseColor = 0xffff00;
				break;

			default:
				leftResult = new RichText(UiHelper.font12Style3, "平局");
				leftResult.baseColor = 0xffffff;

				rightResult = new RichText(UiHelper.font12Style3, "平局");
				rightResult.baseColor = 0xffffff;
			}

		}

		@Override
		public void paint(BitmapGraphics g) {

			shade.position(getMiddleX(), getBottom(), 33);
			shade.paint(g);

			line.position(getMiddleX(), getBottom(), 33);
			line.paint(g);

			vs.position(getMiddleX(), getBottom() - 40, 3);
			vs.paint(g);

			// The strips sit at middleX - 12 and middleX + 12, one on either side of the centre.
			leftStrip.position(getMiddleX() - 12, getBottom(), 40);

			leftStrip.paint(g);

			// Offsets are 0, 0 because the left strip was drawn directly on g at its own position.
			leftStrip.paintLevels(g, 0, 0, false);

			// the right side is drawn into an off-screen image first, then copied with a transform
			rightStrip.position(rightImage.width >> 1, rightImage.height >> 1, 3);

			rightStrip.paint(rightCanvas);

			// The -24 and +24 cancel the buffer margin, so the strip's edges land at middleX + 12
			// and the row bottom; the copy uses transform 1.
			GameCanvas.flipper.drawImage(g, rightImage, getMiddleX() + 12 - 24,
					getBottom() - rightImage.height + 24, 1);

			// Labels are drawn straight on g in inverted order, so slot i shows the level of card
			// size-1-i, matching the transformed copy. The buffer offset is passed because the
			// strip's own position is in buffer coordinates.
			rightStrip.paintLevels(g, getMiddleX() + 12 - 24, getBottom()
					- rightImage.height + 24, true);

			// Cleared after each copy so the next paint starts from an empty buffer.
			rightCanvas.clear();

			leftName.position(getLeft(), getTop() + 2, 20);
			leftName.paint(g);

			typeLabel.position(getRight(), getTop() + 2, 24);
			typeLabel.paint(g);

			leftScore.position(getLeft(), getBottom() - 78, 36);
			leftScore.paint(g);

			rightScore.position(getRight(), getBottom() - 78, 40);
			rightScore.paint(g);

			leftResult.position(leftStrip.getRight() - 16, getBottom() - 76, 40);
			leftResult.paint(g);

			rightResult.position(getMiddleX() + 12 + 16, getBottom() - 76, 36);
			rightResult.paint(g);

			detailButton.position(getMiddleX(), getBottom() - 76, 33);
			detailButton.paint(g);
		}

		@Override
		public void pointerPressed(int x, int y) {
			// Only the detail button reacts; pressing elsewhere on the row does nothing.
			if (detailButton.contains(x, y)) {
				detailButton.pressed = true;
			}
		}

		@Override
		public void pointerReleased(int x, int y) {

			if (detailButton.pressed && detailButton.contains(x, y)) {
				detailButton.action();
			}

			detailButton.pressed = false;
		}

		public class DetailButton extends ScaledSprite {

			public DetailButton() {
				super(40, 24, .5f);
			}

			@Override
			public GameImage createPrimaryFrame() {
				return loadImage("frame_button1.png", 5);
			}

			@Override
			public GameImage createOverlayFrame() {
				return loadImage("frame_button1_light.png", 5);
			}

			@Override
			public GameImage createSecondaryFrame() {
				return loadImage("word_detailed.png", 7);
			}

			@Override
			public void action() {
				// Opens this record's details by sending the row's absolute index.
				requestDetail(index);
			}

		}

	}

	public class VsLabel extends Widget {
		public RichText left;

		public VsLabel() {
			left = new RichText(UiHelper.font22Style3, "vs");
			left.effectMode = 4;
			left.baseColor = 0xffff00;
			left.textColor = 0xf0f0f0;

			setBounds(posX, posY, left.width3, left.height3, anchor);
		}

		@Override
		public void paint(BitmapGraphics g) {
			left.position(getMiddleX(), getMiddleY(), 3);
			left.paint(g);
		}

	}

	/**
	 * Row of CardFigures, one per PlayerStats, spaced 50 px apart. The bounds grow with each card
	 * added: for three cards the width is 3 × 50 - 12 = 138, and the height stays at 64.
	 */
	public class LevelStrip extends Widget {
		public Vector items;
		public TransformedImageItem frameIcon;

		public LevelStrip() {
			items = new Vector();

			GameImage img = ImageCache.acquireImage("r.png", 5);

			TiledBox tb = new TiledBox(img, 52, 72);

			frameIcon = new TransformedImageItem(tb.image);
		}

		public void addCard(PlayerStats role) {
			CardFigure card = new CardFigure();
			card.setData(role);
			items.add(card);

			int w, h;

			w = items.size() * 50 - 12;
			h = 64;

			setBounds(posX, posY, w, h, anchor);

		}

		@Override
		public void paint(BitmapGraphics g) {
			for (int i = 0; i < items.size(); i++) {
				CardFigure card = (CardFigure) items.elementAt(i);

				// Each card sits 20 + 50·i px from the strip's left edge, with the tiled frame
				// drawn behind it 4 px above the card's bottom.
				card.position(getLeft() + 20 + i * 50, getBottom(), 33);

				frameIcon.position(card.getMiddleX(), card.getBottom() - 4, 33);
				frameIcon.paint(g);

				card.paint(g);
			}
		}

		/**
		 * left and top shift the labels when the strip was painted into another surface; labels
		 * sit 60 px above the strip bottom and 4 px in from each slot.
		 */
		public void paintLevels(BitmapGraphics g, int left, int top,
				boolean invert) {
			for (int i = 0; i < items.size(); i++) {

				int real = invert ? (items.size() - i - 1) : i;

				CardFigure card = (CardFigure) items.elementAt(real);

				UiTextUtil.drawFontShadowText(
						g,
						UiHelper.font12Plain,
						TextUtil.newBuilderFrom("Lv.").append(((PlayerStats) card.data).level)
								.toString(), getLeft() + left + 4 + i * 50,
						getBottom() + top - 60, 36, 0xffffff, 0xcccccc);
			}
		}
	}

	/**
	 * 256x384 tiled background with the TeamPanel at its top centre; drags are handed to the team
	 * panel as releases.
	 */
	public class BannerPanel extends Widget {
		public TransformedImageItem banner;
		public TeamPanel vsLabel;

		public BannerPanel() {
			TiledBox tb = new TiledBox(ImageCache.acquireImage("rect12.png", 5),
					256, 384);

			banner = new TransformedImageItem(tb.image);

			vsLabel = new TeamPanel();

			setBounds(posX, posY, banner.width3, banner.height3, anchor);
		}

		@Override
		public void paint(BitmapGraphics g) {
			banner.position(getLeft(), getTop(), 20);
			banner.paint(g);

			vsLabel.position(banner.getMiddleX(), banner.getTop() + 8, 17);
			vsLabel.paint(g);
		}

		@Override
		public void pointerDragged(int x, int y) {
			vsLabel.pointerReleased(x, y);
		}

		@Override
		public void pointerPressed(int x, int y) {
			vsLabel.pointerPressed(x, y);
		}

		@Override
		public void pointerReleased(int x, int y) {
			vsLabel.pointerReleased(x, y);
		}
	}

	/**
	 * One-shot handler for packet type 186: each request registers a fresh instance under the key
	 * "186", and readData removes it before decoding.
	 */
	public class RecordReply implements NetReply {

		public RecordReply() {

		}

		@Override
		public String getKey() {
			return String.valueOf(186);
		}

		@Override
		public void readData(ByteArrayInputStream is) {
			GameMain.engineBridge.handlers.remove(String.valueOf(186));

			try {
				PrefixedDataInput dis = new PrefixedDataInput(is);

				byte flag = dis.readByte();

				// 8 and 12 answer a record page request, 7 and 13 a detail request
				switch (flag) {

				case 8:
				case 12:
					// The second byte is the status: 0 means success, and other values map to
					// tips.
					flag = dis.readByte();
					switch (flag) {

					case 0:
						// Records follow the count back to back, each BattleRecord consuming
						// exactly its own fields; an exception in any record ends the loop in the
						// catch below.
						final int count = dis.readInt();

						if (count > 0) {
							final Vector v = new Vector();
							for (int i = 0; i < count; i++) {
								BattleRecord r = new BattleRecord(dis);
								v.add(r);
							}

							// offset is committed before setRecords because RecordItem indices are
							// computed from it.
							records = v;
							offset = pendingOffset;
							frame.content.setRecords(v);

						} else {
							TipManager.getInstance().showTip(null,
									"没有更多的战斗记录了");
						}
						break;

					case 1:
						TipManager.getInstance().showTip(null,
								"您还没有队伍参赛");
						break;

					default:
						TipManager.getInstance().showTip(null, "未知错误");
					}

					break;

				case 7:
				case 13:
					flag = dis.readByte();

					switch (flag) {

					case 0:
						// Status 0 stores this screen in UiHelper.savedData; the frame's back
						// action clears it again.
						UiHelper.savedData = WarScreen.this;
						break;

					case 1:
						TipManager.getInstance().showTip(null, "队伍不存在");
						break;

					case 2:
						TipManager.getInstance().showTip(null, "索引错误");
						break;

					default:
						TipManager.getInstance().showTip(null, "未知错误");
					}
					break;

				}

				dis.close();

			} catch (Exception e) {

				e.printStackTrace();
			}

			// Runs after the catch, so the loading overlay is closed for every reply, including
			// failed reads and unknown flags.
			UiHelper.closeLoading();
		}

	}

	/**
	 * init is overridable and runs here, after team is set, so a subclass's init sees team
	 * assigned while that subclass's own field initialisers have not yet run.
	 */
	public WarScreen(TeamData team) {
		this.team = team;
		init();
	}

	public void requestRecords(int offset) {
		// Without a team there is nothing to ask for: no handler, no loading overlay and no
		// packet.
		if (team == null) {
			return;
		}

		this.pendingOffset = offset;

		NetReply reply = new RecordReply();
		GameMain.engineBridge.handlers.put(reply.getKey(), reply);

		UiHelper.showLoading();

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final PrefixedDataOutput dos = new PrefixedDataOutput(baos);
			// Opcode 8 asks for the team's records from offset to offset + 3; for example, 3 and 6
			// for the second page.
			dos.writeByte(8);
			dos.writeUTF(team.tag);
			dos.writeInt(offset);
			dos.writeInt(offset + 3);

			try {
				byte[] _v = baos.toByteArray();
				// Packet type (byte)(153 + 33) is 186, the same as RecordReply's key.
				GameMain.engineBridge.sendPacket((byte) (153 + 33), _v);

				baos.close();
				dos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public void init() {
		// The frame must exist before the request, since the reply writes into frame.content.
		frame = new WarFrame();

		requestRecords(offset);
	}

	@Override
	public void onPointerDragged(int x, int y) {
		frame.pointerDragged(x, y);
	}

	/**
	 * Opcode 7 asks for one record's details by team tag and absolute index; the loading overlay
	 * shown here is closed by the reply.
	 */
	public void requestDetail(int idx) {
		UiHelper.showLoading();
		try {
			NetReply reply = new RecordReply();
			GameMain.engineBridge.handlers.put(reply.getKey(), reply);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final PrefixedDataOutput dos = new PrefixedDataOutput(baos);
			dos.writeByte(7);
			dos.writeUTF(team.tag);

			dos.writeInt(idx);

			try {
				byte[] _v = baos.toByteArray();
				GameMain.engineBridge.sendPacket((byte) (153 + 33), _v);

				baos.close();
				dos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (final Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onPointerReleased(int x, int y) {
		frame.pointerReleased(x, y);
	}

}
