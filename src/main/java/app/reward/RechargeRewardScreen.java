/*
 * Shows a list of cumulative recharge rewards over a dimmed background. The constructor creates a
 * RewardLoader, which parses reward definitions from a bundled text file into RewardEntry objects.
 * The loader then registers a RewardNetReply and sends a request; the reply sets each entry's
 * progress, fills the list panel and sets loaded. Until a frame is painted with loaded set, a
 * loading animation is drawn and all pointer input is ignored. The panel holds a scrollable column
 * of reward rows and two buttons: one closes the screen, the other replaces it with a
 * PurchaseScreen.
 */
package app.reward;

import javax.microedition.lcdui.Graphics;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import netPack.NetReply;
import app.digits.PercentTimeNumber;
import app.digits.PlainNumber;
import app.digits.SymbolDisplay;
import app.digits.TextDisplay;
import app.game.RoleSprite;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.loading.GameMain;
import app.net.SocketClient;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import app.recharge.PurchaseScreen;
import app.sprite2.ProgressBar;
import app.util.TextUtil;
import game.effect2.LoadingAnimation;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;
import ui.pager.SelectableItem;

public class RechargeRewardScreen extends Screen2 {
	public RewardListPanel rewardList = new RewardListPanel();
	/**
	 * Non-null while waiting for data; every pointer handler returns early while it exists, and
	 * onPaint drops it once loaded is true.
	 */
	public LoadingAnimation popup = new LoadingAnimation();
	/**
	 * Set by the reply handler, or when registering or sending the request throws; read only in
	 * onPaint.
	 */
	public boolean loaded;

	public RechargeRewardScreen() {
		// The loader does all its work in its constructor, so the instance is not kept; the reply
		// handler reaches its rewards through its enclosing reference.
		new RewardLoader();
	}

	@Override
	public void onPaint(BitmapGraphics g) {
		UiHelper.drawDimBackground(g);
		rewardList.paint(g);
		// The popup is released on the first paint after loading, so input stays blocked until
		// that frame.
		if (popup != null) {
			if (loaded) {
				popup = null;
			}
		}
		if (popup != null) {
			popup.paint(g);
		}
	}

	@Override
	public void onPointerPressed(int x, int y) {
		if (popup != null) {
			return;
		}
		if (rewardList.contains(x, y)) {
			rewardList.pointerPressed(x, y);
			return;
		}
	}

	@Override
	public void onPointerReleased(int x, int y) {
		if (popup != null) {
			return;
		}
		rewardList.pointerReleased(x, y);
	}

	@Override
	public void onRemoved() {
		// Forwards onLoaded down through the list item to its scroll panel when the screen is
		// removed.
		if (rewardList != null) {
			rewardList.onLoaded();
		}
	}

	@Override
	public void onPointerDragged(int x, int y) {
		if (popup != null) {
			return;
		}
		rewardList.pointerDragged(x, y);
	}

	public class RechargeButton extends FrameButton {
		@Override
		public GameImage createIcon() {
			return loadImage("word_recharge.png", 7);
		}

		@Override
		public void action() {
			SoundEffects.play((byte) 4, 1);
			// Removes this screen first, then pushes a PurchaseScreen in its place.
			ScreenManager.removeScreen(RechargeRewardScreen.this);
			ScreenManager.pushScreen(new PurchaseScreen(0));
		}
	}

	public class RewardListPanel extends ItemPanel {
		public RewardListItem listItem;

		public RewardListPanel() {
			// The position and height come from the screen height; for a 720-pixel screen this
			// passes 360 and 648.
			super(8, GameCanvas.screenHeight >> 1, 480, GameCanvas.screenHeight
					- 72, 6);
			// The list item is stored here and also set as footerWidget, and it is 64 pixels
			// narrower and 92 pixels shorter than the panel.
			footerWidget=listItem = new RewardListItem(this.width3 - 64, this.height3 - 92);

			RichText richTitle = new RichText(UiHelper.font28Style3, "● 累积充值奖励");
			richTitle.baseColor = 0xffffff;
			sideButton = richTitle;
			super.addButton(new CloseButton());
			super.addButton(new RechargeButton());
		}

		/**
		 * Rebuilds all rows: each entry but the last becomes an UnfinishedRewardPanel using the
		 * table row at its own index, and the last becomes a FinishedRewardPanel. The vector must
		 * be non-empty because lastElement is taken.
		 */
		public void setRewards(Vector rewards) {
			this.listItem.detail.removeAllChildren();

			int[][] datas = {
					{ 6, 8, 6 },
					{ 7, 6, 2 },
					{ 6, 3, 5 },
					{ 1, 1, 3 },
					{ 7, 5, 7 } };

			// For three entries, i takes the values 0 and 1, giving the rows {6,8,6} and {7,6,2},
			// and entry 2 goes to the finished panel below.
			for (int i = 0; i < rewards.size() - 1; i++) {
				RewardEntry e = (RewardEntry) rewards.elementAt(i);
				this.listItem.detail.addChild(new UnfinishedRewardPanel(e,
						datas[i][0], datas[i][1], datas[i][2],
						i != rewards.size() - 1));
			}

			// Four triples, one for each sprite of the finished panel.
			datas = new int[][] { { 2, 3, 2 },
					{ 8, 5, 8 },
					{ 5, 8, 7 },
					{ 6, 2, 1 } };
			RewardEntry e = (RewardEntry) rewards.lastElement();
			// The last row is built without a divider line.
			this.listItem.detail.addChild(new FinishedRewardPanel(e, datas, false));
		}

		public class RewardListItem extends Widget {
			public RewardProgressBar detail;

			public RewardListItem(int w, int h) {
				// Keeps the current position and anchor and sets only the size.
				setBounds(this.posX, this.posY, w, h, this.anchor);
				this.detail = new RewardProgressBar(w, h - 8);
			}

			@Override
			public void onLoaded() {
				if (detail != null) {
					detail.onLoaded();
				}
			}

			@Override
			public void paint(BitmapGraphics g) {
				// The scroll panel is re-centred in this item on every paint, so it follows any
				// move of the item.
				this.detail.position(getMiddleX(), getMiddleY(),
						Graphics.HCENTER | Graphics.VCENTER);
				this.detail.paint(g);
			}

			@Override
			public void pointerPressed(int x, int y) {
				// Only a press lands inside the panel is forwarded, while release and drag always
				// are, so a drag that leaves the panel still ends there.
				if (this.detail.contains(x, y)) {
					this.detail.pointerPressed(x, y);
					return;
				}
			}

			@Override
			public void pointerReleased(int x, int y) {
				this.detail.pointerReleased(x, y);
			}

			@Override
			public void pointerDragged(int x, int y) {
				this.detail.pointerDragged(x, y);
			}

			public class RewardProgressBar extends VerticalScrollPanel {
				public ProgressBar progressBar;

				public RewardProgressBar(int w, int h) {
					super(w, h);
					gap = 8;
					// The scroll indicator is 24 pixels shorter than the panel.
					progressBar = new ProgressBar(this.height3 - 24);
				}

				@Override
				public void paint(BitmapGraphics g) {
					super.paint(g);
					// The bar measures from the first child, so it is skipped while the list is
					// empty.
					if (!isEmpty()) {
						progressBar
								.position(
										getRight() + 8,
										getMiddleY(),
										Graphics.VCENTER
												| Graphics.LEFT);
						progressBar.layout(getTop(), getFirstChild().getTop(),
								this.contentHeight, this.height3, getScrollOffset());
						progressBar.paint(g);
					}
				}

				@Override
				public void pointerDragged(int x, int y) {
					super.pointerDragged(x, y);
					// Every drag restarts the bar after the panel has scrolled.
					this.progressBar.start();
				}
			}
		}

		public class CloseButton extends FrameButton {

			@Override
			public GameImage createIcon() {
				return loadImage("word_close.png", 7);
			}

			@Override
			public void action() {
				SoundEffects.play((byte) 3, 1);
				ScreenManager.removeScreen(RechargeRewardScreen.this);
			}
		}
	}

	/**
	 * content, rarity and total come from the data file; progress is set only from the server
	 * reply and is capped at total.
	 */
	public class RewardEntry {
		public String content;

		public int rarity;

		public int progress;

		public int total;

		public RewardEntry() {

		}
	}

	// 加载充值奖励数据
	public class RewardLoader {
		public Vector rewards;

		public RewardLoader() {
			Vector v = new Vector();
			InputStream in = null;
			BufferedReader r = null;
			try {
				in = GameMain.openInputFile("rechargereward.dat");
				r = new BufferedReader(new InputStreamReader(in));
				Vector lines = new Vector();
				String line;
				while ((line = r.readLine()) != null) {
					line = line.trim();
					if (!line.equals("")) {
						if (line.charAt(0) == '#') {
							// The first header has no block before it, so only a non-empty block
							// is parsed.
							if (!lines.isEmpty()) {
								RewardEntry entry = parseReward(lines);
								v.addElement(entry);
							}
							lines.removeAllElements();
							lines.addElement(line);
						} else if (line.charAt(0) == ';') {
							continue;
						} else {
							lines.addElement(line);
						}
					}
				}
				// Flushes the final block, which no later header closes; for example '#a', '内容=x',
				// '#b', '稀有度=3' yields two entries.
				if (!lines.isEmpty()) {
					RewardEntry entry = parseReward(lines);
					v.addElement(entry);
				}
			} catch (Exception e) {
				// A read or parse error is only printed, and entries parsed before it stay in v.
				e.printStackTrace();
			} finally {
				try {
					// Closing the reader also closes the stream it wraps, so the raw stream is
					// closed directly only if the reader was never created.
					if (r != null) {
						r.close();
					} else if (in != null) {
						in.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			rewards = v;

			// 向服务器索要数据
			try {
				SocketClient client = GameMain.engineBridge;
				NetReply reply = new RewardNetReply();
				// The handler is registered under its key before the request is sent.
				client.handlers.put(reply.getKey(), reply);
				GameMain.engineBridge.sendByteValue((byte) -23, (byte) 0);
			} catch (Exception e) {
				e.printStackTrace();
				// On failure loaded is still set, so the popup goes away and the list stays empty.
				loaded = true;
			}
		}

		public class RewardNetReply implements NetReply {
			@Override
			public String getKey() {
				return String.valueOf(233);
			}

			@Override
			public void readData(ByteArrayInputStream is) {
				// The handler removes itself first, so it handles a single reply even if parsing
				// then fails.
				GameMain.engineBridge.handlers
						.remove(String
								.valueOf(233));
				try {
					DataInputStream in = new PrefixedDataInput(is);
					// A leading zero byte is followed by one progress int shared by all entries
					// and capped per entry; progress 150 with totals 100 and 300 gives 100 and
					// 150. Any other status leaves the list empty.
					if (in.readByte() == 0) {
						int progress = in.readInt();
						for (int i = 0; i < rewards.size(); i++) {
							RewardEntry e = (RewardEntry) rewards.elementAt(i);
							e.progress = Math.min(progress, e.total);
						}
						rewardList.setRewards(rewards);
					}
					in.close();
				}

				catch (Exception e) {
					e.printStackTrace();
				}
				// Reached after success, a non-zero status or an exception alike.
				loaded = true;
			}
		}

		/**
		 * Each line is tested against the three key prefixes in order, and the text after the
		 * first match becomes the value. The header line and unmatched lines are ignored, and
		 * missing keys keep the defaults. '完成度=300' sets total, not progress. A non-numeric value
		 * throws, which stops the whole file read.
		 */
		public final RewardEntry parseReward(Vector line) {
			String[] params = { "内容=", "稀有度=", "完成度=", };

			RewardEntry e = new RewardEntry();
			for (int i = 0; i < line.size(); i++) {
				String s = (String) line.elementAt(i);
				if (s.indexOf(params[0]) != -1) {
					int p = s.indexOf(params[0]);
					e.content = s.substring(p + params[0].length());
				} else if (s.indexOf(params[1]) != -1) {
					int p = s.indexOf(params[1]);
					e.rarity = Integer.parseInt(s.substring(p
							+ params[1].length()));
				} else if (s.indexOf(params[2]) != -1) {
					int p = s.indexOf(params[2]);
					e.total = Integer
							.parseInt(s.substring(p + params[2].length()));
				}
			}

			return e;
		}

	}

	public class UnfinishedRewardPanel extends SelectableItem {
		public RoleSprite slot;

		public TransformedImageItem finishedBadge;

		public RewardTitleRow[] titleRows;

		public TransformedImageItem gemIcon;

		public TransformedImageItem lineIcon;

		public UnfinishedRewardPanel(RewardEntry e, int a, int b, int c,
				boolean line) {
			this.slot = new RoleSprite(a, b, c);
			// Also true when both values are zero.
			if (e.progress >= e.total) {
				this.finishedBadge = new TransformedImageItem(
						loadImage("word_hasfinish.png", 7));
			}
			this.titleRows = new RewardTitleRow[3];
			RichText text = new RichText(UiHelper.font18Plain, e.content);
			text.baseColor = 0xffffff;
			this.titleRows[0] = new RewardTitleRow(
					loadImage("word_title_context.png", 7), text);
			this.titleRows[1] = new RewardTitleRow(
					loadImage("word_title_rare.png", 7), new RareStarsIcon(
							e.rarity));
			this.titleRows[2] = new RewardTitleRow(loadImage(
					"word_title_completion.png", 7), new CompletionBadge(
					e.progress, e.total));
			this.gemIcon = new TransformedImageItem(
					loadImage("icon_gem.png", 6));
			if (line) {
				this.lineIcon = new TransformedImageItem(
						loadImage("line2.png", 5));
			}
			// Every row has a fixed size of 400 by 96.
			setBounds(posX, posY, 400, 96, this.anchor);
		}

		@Override
		public void paint(BitmapGraphics g) {
			if (lineIcon != null) {
				this.lineIcon.position(getMiddleX(), getBottom(),
						Graphics.HCENTER | Graphics.BOTTOM);
				this.lineIcon.paint(g);
			}
			this.slot.position(getLeft() + 32, this.getMiddleY(),
					Graphics.VCENTER | Graphics.HCENTER);
			this.slot.paint(g);
			if (this.finishedBadge != null) {
				this.finishedBadge.position(slot.getMiddleX(),
						slot.getBottom() + 4, Graphics.TOP
								| Graphics.HCENTER);
				this.finishedBadge.paint(g);
			}
			for (int i = 0; i < this.titleRows.length; i++) {
				// Rows sit 28 pixels apart starting 16 below the top, at y offsets 16, 44 and 72.
				this.titleRows[i].position(getLeft() + 80, getTop() + 16 + 28
						* i, Graphics.TOP | Graphics.LEFT);
				this.titleRows[i].paint(g);
			}
			// The gem icon sits 8 pixels right of the completion row.
			this.gemIcon.position(this.titleRows[2].getRight() + 8,
					this.titleRows[2].getMiddleY(),
					Graphics.LEFT | Graphics.VCENTER);
			this.gemIcon.paint(g);
		}
	}

	/**
	 * Same row layout as UnfinishedRewardPanel, but it draws four sprites in a cluster and needs a
	 * table with at least four triples.
	 */
	public class FinishedRewardPanel extends SelectableItem {

		public RoleSprite[] slots = new RoleSprite[4];

		public TransformedImageItem finishedBadge;

		public RewardTitleRow[] titleRows;

		public TransformedImageItem gemIcon;

		public TransformedImageItem lineIcon;

		public FinishedRewardPanel(RewardEntry e, int[][] a, boolean line) {
			for (int i = 0; i < slots.length; i++) {
				this.slots[i] = new RoleSprite(a[i][0], a[i][1], a[i][2]);
			}
			if (e.progress >= e.total) {
				this.finishedBadge = new TransformedImageItem(
						loadImage("word_hasfinish.png", 7));
			}
			this.titleRows = new RewardTitleRow[3];
			RichText text1 = new RichText(UiHelper.font18Plain, e.content);
			text1.baseColor = 0xffffff;
			this.titleRows[0] = new RewardTitleRow(
					loadImage("word_title_context.png", 7), text1);
			this.titleRows[1] = new RewardTitleRow(
					loadImage("word_title_rare.png", 7), new RareStarsIcon(
							e.rarity));
			this.titleRows[2] = new RewardTitleRow(loadImage(
					"word_title_completion.png", 7), new CompletionBadge(
					e.progress, e.total));
			this.gemIcon = new TransformedImageItem(
					loadImage("icon_gem.png", 6));
			if (line) {
				this.lineIcon = new TransformedImageItem(
						loadImage("line2.png", 5));
			}
			setBounds(posX, posY, 400, 96, this.anchor);
		}

		@Override
		public void paint(BitmapGraphics g) {
			if (lineIcon != null) {
				this.lineIcon.position(getMiddleX(), getBottom(),
						Graphics.HCENTER | Graphics.BOTTOM);
				this.lineIcon.paint(g);
			}
			// Draw order sets the overlap: slot 3 goes up 16, slots 1 and 2 go up 8 at right and
			// left, and slot 0 is drawn last at the centre, on top.
			this.slots[3].position(getLeft() + 32, this.getMiddleY() - 16,
					Graphics.VCENTER | Graphics.HCENTER);
			this.slots[3].paint(g);
			this.slots[1].position(getLeft() + 48, this.getMiddleY() - 8,
					Graphics.VCENTER | Graphics.HCENTER);
			this.slots[1].paint(g);
			this.slots[2].position(getLeft() + 16, this.getMiddleY() - 8,
					Graphics.VCENTER | Graphics.HCENTER);
			this.slots[2].paint(g);

			this.slots[0].position(getLeft() + 32, this.getMiddleY(),
					Graphics.VCENTER | Graphics.HCENTER);
			this.slots[0].paint(g);
			if (this.finishedBadge != null) {
				// The badge hangs 4 pixels below the front sprite, slot 0.
				this.finishedBadge.position(slots[0].getMiddleX(),
						slots[0].getBottom() + 4, Graphics.TOP
								| Graphics.HCENTER);
				this.finishedBadge.paint(g);
			}

			for (int i = 0; i < this.titleRows.length; i++) {
				this.titleRows[i].position(getLeft() + 80, getTop() + 16 + 28
						* i, Graphics.TOP | Graphics.LEFT);
				this.titleRows[i].paint(g);
			}
			this.gemIcon.position(this.titleRows[2].getRight() + 8,
					this.titleRows[2].getMiddleY(),
					Graphics.LEFT | Graphics.VCENTER);
			this.gemIcon.paint(g);
		}
	}

	public class RewardTitleRow extends Widget {
		public TransformedImageItem title;

		public Widget content;

		public RewardTitleRow(GameImage i, Widget c) {
			content = c;
			title = new TransformedImageItem(i, 0, 0, 20);
			// The width is the content width plus the title width plus an 8-pixel gap, and the
			// height comes from the title alone.
			setBounds(posX, posY, content.getWidth()
					+ title.width3 + 8, title.height3, this.anchor);
		}

		@Override
		public void paint(BitmapGraphics g) {
			this.title.position(getLeft(), getMiddleY(),
					Graphics.VCENTER | Graphics.LEFT);
			this.title.paint(g);
			if (content != null) {
				this.content.position(this.title.getRight() + 8,
						this.title.getMiddleY() + 1, Graphics.LEFT
								| Graphics.VCENTER);
				this.content.paint(g);
			}
		}
	}

	public class CompletionBadge extends Widget {
		public TextDisplay leftIcon;

		public SymbolDisplay rightIcon;

		public CompletionBadge(int progress, int total) {
			// Progress below total uses a PercentTimeNumber, otherwise a PlainNumber; progress 40
			// with total 100 shows "40" followed by the text built from "/" and 100.
			if (progress < total) {
				this.leftIcon = new PercentTimeNumber(String.valueOf(progress));
			} else {
				this.leftIcon = new PlainNumber(String.valueOf(progress));
			}
			this.rightIcon = new SymbolDisplay(TextUtil.concatInt("/", total));
			// The width is both parts side by side, and the height comes from the left part.
			setBounds(posX, posY, this.leftIcon.width3 + this.rightIcon.width3, this.leftIcon.height3, this.anchor);
		}

		@Override
		public void paint(BitmapGraphics g) {
			this.leftIcon.position(getLeft(), getMiddleY(),
					Graphics.VCENTER | Graphics.LEFT);
			this.leftIcon.paint(g);
			// The right part is right-aligned to the widget edge, so with the summed width the two
			// parts meet without a gap.
			this.rightIcon.position(getRight(), getMiddleY(),
					Graphics.RIGHT | Graphics.VCENTER);
			this.rightIcon.paint(g);
		}
	}

	public class RareStarsIcon extends Widget {
		public int starCount;

		public GameImage starIcon;

		public RareStarsIcon(int count) {
			this.starCount = count;
			this.starIcon = loadImage("icon_star.png", 6);
			// The width grows with the count, so three stars 20 pixels wide give 60 and a zero
			// count gives zero width.
			setBounds(posX, posY, starIcon.width * count, starIcon.height, this.anchor);
		}

		@Override
		public void paint(BitmapGraphics g) {
			for (int i = 0; i < starCount; i++) {
				// Stars are drawn left to right, each one star width after the last.
				g.drawImageAnchored(this.starIcon, getLeft() + starIcon.width * i,
						getMiddleY(), Graphics.LEFT
								| Graphics.VCENTER);
			}
		}
	}
}
