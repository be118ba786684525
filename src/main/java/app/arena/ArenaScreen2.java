/*
 * Builds the arena lobby screen as a tree of widgets: a stats panel, match controls, a purchase
 * dialog and a scrollable explanation page. Creating ArenaData registers two one-shot reply
 * handlers and sends their requests. Each handler parses its reply into ArenaData and increments
 * enterCount, and on the first frame after both have arrived, paint copies the parsed values into
 * the panels and sets finished. Several panels read live counters from static BattleReply fields
 * on every frame instead of keeping copies. Pointer input flows from the screen to MainPanel and
 * on to its button bar and buy panel, and a button fires only when released over the button it was
 * pressed on.
 */
package app.arena;

import HD.screen.connect.Screen;

import game.net.reply.BattleReply;
import game.effect.WordEffect;
import game.mail.BaseStats;
import app.screen.PanelScreen;
import app.hud.AttributeListPanel;
import app.hud.CombatSkillPanel;
import app.hud.CombatStatsPanel;
import app.hud.RuneStateItem;
import app.hud.RuneStatePanel;
import app.hud.StatusPanel;
import app.prop.ui.AmountSelector;
import app.prop.ui.FrameButton;
import app.prop.ui.IconButton;
import app.prop.ui.ImageCaption;
import app.prop.ui.ItemPanel;
import game.ui.RichText;
import game.ui.UiHelper;
import game.ui.UiTextUtil;
import app.ui.widget.FaceWidget;
import ui.button.ActionButton;
import app.digits.HexDigitDisplay;
import app.digits.PlainNumber;
import app.digits.SymbolDisplay;
import app.digits.TextDisplay;
import ui.tiles.TiledBox;
import battle2.BattleScene;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.net.SocketClient;
import app.resources.ResourceHelper;
import game.sound.SoundEffects;
import app.sprite2.ProgressBar;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import app.util.TextUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import netPack.NetReply;

public class ArenaScreen2 extends Widget implements Screen {
	/**
	 * Set by paint once the panels have been filled from the replies; finish() returns it, and it
	 * also stops paint from filling the panels a second time.
	 */
	public boolean finished;
	public GameImage background;
	public MainPanel mainPanel;
	/**
	 * Its text is rebuilt on every paint, but only while BattleReply.startTime is non-zero;
	 * otherwise it is neither updated nor drawn.
	 */
	public RichText waitTimeLabel;
	public ScorePanel scorePanel;
	/**
	 * Created after the panels; its constructor sends the network requests whose replies later
	 * fill it.
	 */
	public ArenaData data;

	public ArenaScreen2(final EventMenu eventMenu, final int x, final int y, final int width, final int height,
						final int anchor) {
		this.posX = x;
		this.posY = y;
		this.width3 = width;
		this.height3 = height;
		this.anchor = anchor;
		this.background = this.loadImage("screen_title_tournament_larger.png", 5);
		this.mainPanel = new MainPanel();
		(this.waitTimeLabel = new RichText(UiHelper.font22Plain, "")).baseColor = 16777215;
		this.scorePanel = new ScorePanel();
		// Installs a static battle-reply listener while this screen is being built; onLoaded
		// clears it again.
		BattleReply.listener = new ShowTeamAction(this);
		this.data = new ArenaData();
	}

	@Override
	public void onLoaded() {
		// Clears the static listener set in the constructor, so BattleReply no longer holds this
		// screen's action object.
		BattleReply.listener = null;
	}

	@Override
	public boolean finish() {
		return this.finished;
	}

	@Override
	public void paint(final BitmapGraphics g) {
		g.drawImageAnchored(this.background, this.getLeft() + 128, this.getTop() + 54, 3);
		// The label is shown only when startTime is non-zero, but the elapsed time is measured
		// from waitStart: a waitStart 90000 ms before now passes 90000 to
		// formatHoursMinutesSeconds.
		if (BattleReply.startTime != 0L) {
			this.waitTimeLabel.setText(TextUtil.newBuilderFrom("\u7b49\u5f85\u65f6\u95f4\uff1a").append(UiTextUtil.formatHoursMinutesSeconds(System.currentTimeMillis() - BattleReply.waitStart)).toString());
			this.waitTimeLabel.position(this.getRight() - 24, this.getTop() + 92, 40);
			this.waitTimeLabel.paint(g);
		}
		this.mainPanel.position(this.getMiddleX(), this.getTop() + 100, 17);
		this.mainPanel.paint(g);
		this.scorePanel.position(this.getLeft() + 296, this.getTop() + 96, 36);
		this.scorePanel.paint(g);
		// Fill the panels once both replies (info and enter) have arrived
		if (!this.finished && this.data != null && this.data.enterCount >= 2) {
			// The fill runs once: finished is set at its end, so later frames skip this block.
			final ArenaData arenaData = this.data;
			final MainPanel mainPanel = this.mainPanel;
			final StatusPanel statusPanel = mainPanel.statusPanel;
			// Each handler removes itself after its first reply and increments only after a full
			// parse, and InfoReply assigns info before it increments. A count of 2 therefore means
			// info has been filled.
			final int count = arenaData.info.stats.count;
			// Bar 0 takes the unsigned count byte; bars 1 and 2 take attack/defense and
			// evasion/accuracy pairs through the getters, not the raw fields that InfoReply reads.
			statusPanel.statBars[0].setValue(count);
			final StatusPanel statusPanel2 = mainPanel.statusPanel;
			final int attack = arenaData.info.stats.getAttack();
			final int defense = arenaData.info.stats.getDefense();
			statusPanel2.statBars[1].setProgress(attack, defense);
			final StatusPanel statusPanel3 = mainPanel.statusPanel;
			final int evasion = arenaData.info.stats.getEvasion();
			final int accuracy = arenaData.info.stats.getAccuracy();
			statusPanel3.statBars[2].setProgress(evasion, accuracy);
			final StatusPanel statusPanel4 = mainPanel.statusPanel;
			final int weight = arenaData.info.stats.weight;
			// The two exp bars show weight and volume as plain counts.
			statusPanel4.expBars[0].setCount(weight);
			final StatusPanel statusPanel5 = mainPanel.statusPanel;
			final int volume = arenaData.info.stats.volume;
			statusPanel5.expBars[1].setCount(volume);
			final AttributeListPanel attributePanel = mainPanel.attributePanel;
			final int minAtk = arenaData.info.stats.minAtk;
			// Attribute icons 0 to 5 show min/max attack, min/max defence and min/max magic as
			// decimal strings, in that order.
			attributePanel.attributeIcons[0].setValue(String.valueOf(minAtk));
			final AttributeListPanel attributePanel2 = mainPanel.attributePanel;
			final int maxAtk = arenaData.info.stats.maxAtk;
			attributePanel2.attributeIcons[1].setValue(String.valueOf(maxAtk));
			final AttributeListPanel attributePanel3 = mainPanel.attributePanel;
			final int minDef = arenaData.info.stats.minDef;
			attributePanel3.attributeIcons[2].setValue(String.valueOf(minDef));
			final AttributeListPanel attributePanel4 = mainPanel.attributePanel;
			final int maxDef = arenaData.info.stats.maxDef;
			attributePanel4.attributeIcons[3].setValue(String.valueOf(maxDef));
			final AttributeListPanel attributePanel5 = mainPanel.attributePanel;
			final int minMag = arenaData.info.stats.minMag;
			attributePanel5.attributeIcons[4].setValue(String.valueOf(minMag));
			final AttributeListPanel attributePanel6 = mainPanel.attributePanel;
			final int maxMag = arenaData.info.stats.maxMag;
			attributePanel6.attributeIcons[5].setValue(String.valueOf(maxMag));
			final RuneStatePanel settlementPanel = mainPanel.settlementPanel;
			final String label = arenaData.info.stats.label;
			final ImageCaption caption = (ImageCaption)
					settlementPanel.items[0];
			// Every occurrence of one fixed character is removed from the label before it becomes
			// item 0's caption; a label without that character is shown unchanged.
			final String replace = label.replace("\u5ea7", "");

			(caption.caption = new RichText(UiHelper.font18Plain, replace)).baseColor = 16777215;
			final RuneStatePanel settlementPanel2 = mainPanel.settlementPanel;
			final PlayerInfo info = arenaData.info;
			final int rank = info.rank;
			final int wins = info.wins;

			// Items 1 to 3 use "a/b" only when the second number is positive. For example, rank 3
			// and wins 5 give "3/5", while wins 0 or below gives "--/--" whatever the rank.
			String placeholder = "--/--";
			String winsText = wins > 0 ? TextUtil.concatWithInts(rank, "/", wins) : placeholder;
			((RuneStateItem) settlementPanel2.items[1]).setValue(winsText);
			final RuneStatePanel settlementPanel3 = mainPanel.settlementPanel;
			final PlayerInfo info2 = arenaData.info;
			final int matches = info2.matches;
			final int losses = info2.losses;
			final RuneStateItem runeStateItem = (RuneStateItem) settlementPanel3.items[2];
			// Item 2 also has its icon and word images replaced here, before its value is set.
			final GameImage icon = settlementPanel3.loadImage("icon_state_guard.png", 6);
			final GameImage word = settlementPanel3.loadImage("word_state_guard.png", 7);
			runeStateItem.icon = icon;
			runeStateItem.word = word;
			String recordText = losses > 0 ? TextUtil.concatWithInts(matches, "/", losses) : placeholder;
			((RuneStateItem) settlementPanel3.items[2]).setValue(recordText);
			final RuneStatePanel settlementPanel4 = mainPanel.settlementPanel;
			final PlayerInfo info3 = arenaData.info;
			final int points = info3.points;
			final int todayPoints = info3.todayPoints;

			// For example, points 40 and todayPoints 6 give "40/6"; todayPoints 0 shows the
			// placeholder even when points is non-zero.
			String todayText = todayPoints > 0 ? TextUtil.concatWithInts(points, "/", todayPoints) : placeholder;
			((RuneStateItem) settlementPanel4.items[3]).setValue(todayText);
			final RuneStatePanel settlementPanel5 = mainPanel.settlementPanel;
			final int reqIntellect = arenaData.info.stats.reqIntellect;
			((RuneStateItem) settlementPanel5.items[4]).setValue(String.valueOf(reqIntellect));
			final RuneStatePanel settlementPanel6 = mainPanel.settlementPanel;
			final int reqAgility = arenaData.info.stats.reqAgility;
			((RuneStateItem) settlementPanel6.items[5]).setValue(String.valueOf(reqAgility));
			final RuneStatePanel settlementPanel7 = mainPanel.settlementPanel;
			final int reqStrength = arenaData.info.stats.reqStrength;
			((RuneStateItem) settlementPanel7.items[6]).setValue(String.valueOf(reqStrength));
			final RuneStatePanel settlementPanel8 = mainPanel.settlementPanel;
			final int reqLevel = arenaData.info.stats.reqLevel;
			((RuneStateItem) settlementPanel8.items[7]).setValue(String.valueOf(reqLevel));
			final CombatStatsPanel combatStatsPanel = mainPanel.combatStatsPanel;
			final short strength = arenaData.info.stats.strength;
			// Combat icons 0 to 7 take strength, vitality, agility, intellect, then the hp, mp,
			// crit and dodge bonuses. Vitality and agility appear here in the opposite order to
			// the read order.
			combatStatsPanel.combatIcons[0].setValue(String.valueOf(strength));
			final CombatStatsPanel combatStatsPanel2 = mainPanel.combatStatsPanel;
			final short vitality = arenaData.info.stats.vitality;
			combatStatsPanel2.combatIcons[1].setValue(String.valueOf(vitality));
			final CombatStatsPanel combatStatsPanel3 = mainPanel.combatStatsPanel;
			final short agility = arenaData.info.stats.agility;
			combatStatsPanel3.combatIcons[2].setValue(String.valueOf(agility));
			final CombatStatsPanel combatStatsPanel4 = mainPanel.combatStatsPanel;
			final short intellect = arenaData.info.stats.intellect;
			combatStatsPanel4.combatIcons[3].setValue(String.valueOf(intellect));
			final CombatStatsPanel combatStatsPanel5 = mainPanel.combatStatsPanel;
			final short hpBonus = arenaData.info.stats.hpBonus;
			combatStatsPanel5.combatIcons[4].setValue(String.valueOf(hpBonus));
			final CombatStatsPanel combatStatsPanel6 = mainPanel.combatStatsPanel;
			final short mpBonus = arenaData.info.stats.mpBonus;
			combatStatsPanel6.combatIcons[5].setValue(String.valueOf(mpBonus));
			final CombatStatsPanel combatStatsPanel7 = mainPanel.combatStatsPanel;
			final short critBonus = arenaData.info.stats.critBonus;
			combatStatsPanel7.combatIcons[6].setValue(String.valueOf(critBonus));
			final CombatStatsPanel combatStatsPanel8 = mainPanel.combatStatsPanel;
			final short dodgeBonus = arenaData.info.stats.dodgeBonus;
			combatStatsPanel8.combatIcons[7].setValue(String.valueOf(dodgeBonus));
			final CombatSkillPanel combatSkillPanel = mainPanel.combatSkillPanel;
			final short fireRes = arenaData.info.stats.fireRes;
			// Skill icons 0 to 7 take the eight resistances in the same order InfoReply reads
			// them.
			combatSkillPanel.skillIcons[0].setValue(String.valueOf(fireRes));
			final CombatSkillPanel combatSkillPanel2 = mainPanel.combatSkillPanel;
			final short waterRes = arenaData.info.stats.waterRes;
			combatSkillPanel2.skillIcons[1].setValue(String.valueOf(waterRes));
			final CombatSkillPanel combatSkillPanel3 = mainPanel.combatSkillPanel;
			final short windRes = arenaData.info.stats.windRes;
			combatSkillPanel3.skillIcons[2].setValue(String.valueOf(windRes));
			final CombatSkillPanel combatSkillPanel4 = mainPanel.combatSkillPanel;
			final short earthRes = arenaData.info.stats.earthRes;
			combatSkillPanel4.skillIcons[3].setValue(String.valueOf(earthRes));
			final CombatSkillPanel combatSkillPanel5 = mainPanel.combatSkillPanel;
			final short holyRes = arenaData.info.stats.holyRes;
			combatSkillPanel5.skillIcons[4].setValue(String.valueOf(holyRes));
			final CombatSkillPanel combatSkillPanel6 = mainPanel.combatSkillPanel;
			final short darkRes = arenaData.info.stats.darkRes;
			combatSkillPanel6.skillIcons[5].setValue(String.valueOf(darkRes));
			final CombatSkillPanel combatSkillPanel7 = mainPanel.combatSkillPanel;
			final short poisonRes = arenaData.info.stats.poisonRes;
			combatSkillPanel7.skillIcons[6].setValue(String.valueOf(poisonRes));
			final CombatSkillPanel combatSkillPanel8 = mainPanel.combatSkillPanel;
			final short stunRes = arenaData.info.stats.stunRes;
			combatSkillPanel8.skillIcons[7].setValue(String.valueOf(stunRes));
			mainPanel.nameLabel.setText(arenaData.playerName + " \u00b7 \u00a4" + ResourceHelper.getHexColorById(arenaData.info.stats.type) + BattleScene.gameData.name);
			// grade is read as a signed byte, so grade 1 selects effect 0. MainPanel draws the
			// overlay only from now on, because it starts out null.
			mainPanel.dialogOverlay = new WordEffect(arenaData.info.stats.grade - 1);
			this.finished = true;
		}
	}

	@Override
	public void pointerDragged(final int x, final int y) {
		// Drags are forwarded without a bounds check, so a drag that leaves the panel still
		// reaches it.
		this.mainPanel.pointerDragged(x, y);
	}

	@Override
	public void pointerPressed(final int x, final int y) {
		// Presses outside the main panel are ignored, so no child can enter its pressed state from
		// them.
		if (this.mainPanel.contains(x, y)) {
			this.mainPanel.pointerPressed(x, y);
		}
	}

	@Override
	public void pointerReleased(final int x, final int y) {
		// Releases go straight to the button bar and buy panel, the same two targets
		// MainPanel.pointerReleased uses, so a button pressed inside can reset even when the
		// release lands outside.
		final MainPanel panel = this.mainPanel;
		panel.explainButtonBar.pointerReleased(x, y);
		panel.buyPanel.pointerReleased(x, y);
	}

	/**
	 * Holds the result of one InfoReply parse: six signed-byte counters plus the stats record.
	 */
	public class PlayerInfo {

		public int rank;
		public int wins;
		public int matches;
		public int losses;
		public int points;
		public int todayPoints;
		public BaseStats stats;

		public PlayerInfo() {
			// The stats object is created here so that InfoReply can fill its fields in place.
			this.stats = new BaseStats();
		}
	}

	/**
	 * Request-and-collect state: the constructor sends the requests, and the two inner handlers
	 * write info and playerName and then increment enterCount, which paint waits to see reach 2.
	 */
	public class ArenaData {

		public PlayerInfo info;
		public String playerName;
		/**
		 * Incremented once per reply that parses without an exception; its only reader here is
		 * paint's check that it is at least 2.
		 */
		public int enterCount;

		public ArenaData() {
			// Each send has its own try block, so if one fails its stack trace is printed and the
			// next request is still sent.
			try {
				GameMain.engineBridge.sendByteValue((byte) -34, (byte) 1);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			try {
				final SocketClient socketClient = GameMain.engineBridge;
				// The handler goes into the client's map under its key before the command is sent,
				// so an immediate reply finds it; the key "40" matches the command byte sent next.
				final NetReply key = new InfoReply(null);
				socketClient.handlers.put(key.getKey(), key);
				GameMain.engineBridge.sendCommand((byte) 40);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				final SocketClient socketClient = GameMain.engineBridge;
				final NetReply key2 = new EnterReply(null);
				socketClient.handlers.put(key2.getKey(), key2);
				// The request body is gameData.name written with writeUTF; the byte array is taken
				// from the buffer before the streams are closed.
				final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				final DataOutputStream dataOutputStream = new PrefixedDataOutput(byteArrayOutputStream);
				dataOutputStream.writeUTF(BattleScene.gameData.name);
				final byte[] byteArray = byteArrayOutputStream.toByteArray();
				dataOutputStream.close();
				byteArrayOutputStream.close();
				// Sent under byte 77, which matches EnterReply's key "77" registered just above.
				GameMain.engineBridge.sendPacket((byte) 77, byteArray);
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}
		}

		/**
		 * Handles the reply to packet 77 and extracts a player name from it.
		 */
		public class EnterReply implements NetReply {

			public EnterReply(final ShowTeamAction action) {
			}

			@Override
			public String getKey() {
				return String.valueOf(77);
			}

			@Override
			public void readData(final ByteArrayInputStream byteArrayInputStream) {
				try {
					final DataInputStream dataInputStream = new PrefixedDataInput(byteArrayInputStream);
					// Only a zero status byte carries a body. Any other status skips parsing but
					// still counts toward enterCount, leaving playerName unset.
					if (dataInputStream.readByte() == 0) {
						// Fields that are not kept are still read in sequence so that the stream
						// is positioned at the name that follows.
						dataInputStream.readInt();
						dataInputStream.readByte();
						ArenaData.this.playerName = dataInputStream.readUTF();
						dataInputStream.readByte();
						dataInputStream.readByte();
						dataInputStream.readInt();
						// A flag byte of 1 means a second record follows; its name overwrites the
						// first one, so the last record's name is the one shown.
						if (dataInputStream.readByte() == 1) {
							dataInputStream.readByte();
							ArenaData.this.playerName = dataInputStream.readUTF();
							dataInputStream.readByte();
							dataInputStream.readByte();
							dataInputStream.readInt();
						}
					}
					dataInputStream.close();
					// The count is incremented only if nothing above threw. A truncated reply
					// throws, skips the increment, and the panels are then never filled.
					++ArenaData.this.enterCount;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// The handler unregisters itself whether or not parsing succeeded, so later
				// replies under this key are no longer routed to it.
				final SocketClient socketClient = GameMain.engineBridge;
				final String key = String.valueOf(77);
				socketClient.handlers.remove(key);
			}
		}

		/**
		 * Handles the reply to command 40 by parsing a full stats record plus six arena counters
		 * into a new PlayerInfo.
		 */
		public class InfoReply implements NetReply {

			public InfoReply(final ShowTeamAction action) {
			}

			@Override
			public String getKey() {
				return String.valueOf(40);
			}

			@Override
			public void readData(final ByteArrayInputStream byteArrayInputStream) {
				final DataInputStream dataInputStream = new PrefixedDataInput(byteArrayInputStream);
				try {
					// The new PlayerInfo is assigned before reading. A parse that fails partway
					// leaves a partly filled object in info, but enterCount is not incremented.
					ArenaData.this.info = new PlayerInfo();
					final BaseStats stats = ArenaData.this.info.stats;
					// The read order and field widths must match the sender's layout exactly;
					// moving or resizing one read shifts every field after it.
					stats.name = dataInputStream.readUTF();
					stats.grade = dataInputStream.readByte();
					// Masking with 0xFF maps the signed byte to 0..255, so a wire byte 0xC8
					// becomes 200 instead of -56; maxCount below is read the same way.
					stats.count = (dataInputStream.readByte() & 0xFF);
					stats.weight = dataInputStream.readInt();
					stats.volume = dataInputStream.readInt();
					stats.type = dataInputStream.readByte();
					stats.maxCount = (dataInputStream.readByte() & 0xFF);
					stats.socketCount = dataInputStream.readInt();
					stats.enhanceLevel = dataInputStream.readInt();
					stats.attack = dataInputStream.readInt();
					stats.defense = dataInputStream.readInt();
					stats.evasion = dataInputStream.readInt();
					stats.accuracy = dataInputStream.readInt();
					stats.strength = dataInputStream.readShort();
					stats.agility = dataInputStream.readShort();
					stats.vitality = dataInputStream.readShort();
					stats.intellect = dataInputStream.readShort();
					stats.dexterity = dataInputStream.readShort();
					stats.hpBonus = dataInputStream.readShort();
					stats.mpBonus = dataInputStream.readShort();
					stats.dodgeBonus = dataInputStream.readShort();
					stats.minAtk = dataInputStream.readInt();
					stats.maxAtk = dataInputStream.readInt();
					stats.minDef = dataInputStream.readInt();
					stats.maxDef = dataInputStream.readInt();
					stats.minMag = dataInputStream.readInt();
					stats.maxMag = dataInputStream.readInt();
					stats.reqLevel = dataInputStream.readInt();
					stats.reqStrength = dataInputStream.readInt();
					stats.reqAgility = dataInputStream.readInt();
					stats.reqIntellect = dataInputStream.readInt();
					stats.label = dataInputStream.readUTF();
					// These six counters are signed bytes, so each lies in -128..127. A wire value
					// above 127 reads as negative, which for wins, losses and todayPoints makes
					// paint show the placeholder.
					ArenaData.this.info.rank = dataInputStream.readByte();
					ArenaData.this.info.wins = dataInputStream.readByte();
					ArenaData.this.info.matches = dataInputStream.readByte();
					ArenaData.this.info.losses = dataInputStream.readByte();
					ArenaData.this.info.points = dataInputStream.readByte();
					ArenaData.this.info.todayPoints = dataInputStream.readByte();
					// These nine values arrive as ints and are narrowed to short, keeping only the
					// low 16 bits; 70000 becomes 4464.
					stats.critBonus = (short) dataInputStream.readInt();
					stats.fireRes = (short) dataInputStream.readInt();
					stats.waterRes = (short) dataInputStream.readInt();
					stats.windRes = (short) dataInputStream.readInt();
					stats.earthRes = (short) dataInputStream.readInt();
					stats.holyRes = (short) dataInputStream.readInt();
					stats.darkRes = (short) dataInputStream.readInt();
					stats.poisonRes = (short) dataInputStream.readInt();
					stats.stunRes = (short) dataInputStream.readInt();
					dataInputStream.close();
					// Counted only when every read above succeeded.
					++ArenaData.this.enterCount;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Removed whether or not the parse threw, so this handler serves at most one call.
				final SocketClient socketClient = GameMain.engineBridge;
				final String key = String.valueOf(40);
				socketClient.handlers.remove(key);
			}
		}
	}

	/**
	 * Dialog pushed by MatchButton when seatCount has reached maxSeats. Confirming sends the same
	 * sub-value 0 that MatchButton sends directly when seats remain; cancelling sends nothing.
	 */
	public class MaxPointsDialog extends PanelScreen {

		public MaxPointsDialog() {
			// Centred on the screen through halved dimensions: a 1280x720 screen gives (640, 360).
			super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		}

		@Override
		public void cancel() {
			ScreenManager.removeScreen(this);
		}

		@Override
		public void confirm() {
			// The dialog removes itself before sending, so it closes even if the send throws.
			ScreenManager.removeScreen(this);
			try {
				GameMain.engineBridge.sendByteValue((byte) -34, (byte) 0);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public String getMessage() {
			return "\u4eca\u65e5\u6240\u5f97\u89d2\u6597\u573a\u70b9\u6570\u5df2\u8fbe\u6700\u5927\uff0c\u518d\u8fdb\u884c\u6218\u6597\u5c06\u4e0d\u518d\u83b7\u5f97\u89d2\u6597\u573a\u70b9\u6570\uff0c\u662f\u5426\u7ee7\u7eed\u53c2\u8d5b\uff1f";
		}
	}

	/**
	 * Full-screen page showing the arena explanation text in a scrollable panel with a close
	 * button.
	 */
	public class ExplainScreen extends Screen2 {

		public ItemPanel explainPanel;

		public ExplainScreen() {
			this.explainPanel = new ItemPanel(480);
			final RichText richText = new RichText(UiHelper.font28Plain, " \u25cf \u89d2\u6597\u573a\u8bf4\u660e");
			richText.baseColor = 16777215;
			this.explainPanel.sideButton = richText;
			// The text panel is 80 pixels narrower than the item panel, the same width
			// ExplainTextPanel later wraps its text to.
			this.explainPanel.footerWidget = new ExplainTextPanel(this.explainPanel.width3 - 80, 360);
			this.explainPanel.addButton(new FrameButton() {
				@Override
				public void action() {
					// The close button plays the cancel sound and pops only this screen.
					SoundEffects.play(SoundEffects.SFX_CANCEL, 1);
					ScreenManager.removeScreen(ExplainScreen.this);
				}

				@Override
				public GameImage createIcon() {
					return this.loadImage("word_close.png", 7);
				}
			});
		}

		@Override
		public void onPaint(final BitmapGraphics g) {
			// Re-centred on every paint, so the panel follows any change to the static screen
			// size.
			this.explainPanel.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			this.explainPanel.paint(g);
		}

		@Override
		public void onPointerPressed(final int x, final int y) {
			// Presses outside the panel are dropped; releases and drags are forwarded
			// unconditionally so a started drag or press can finish.
			if (this.explainPanel.contains(x, y)) {
				this.explainPanel.pointerPressed(x, y);
			}
		}

		@Override
		public void onPointerReleased(final int x, final int y) {
			this.explainPanel.pointerReleased(x, y);
		}

		@Override
		public void onPointerDragged(final int x, final int y) {
			this.explainPanel.pointerDragged(x, y);
		}

		/**
		 * Wraps the explanation text in a vertical scroll panel and draws a scroll bar beside it
		 * that tracks the scroll offset.
		 */
		public class ExplainTextPanel extends Widget {

			public VerticalScrollPanel explainText;
			public ProgressBar explainScroll;

			public ExplainTextPanel(final int width, final int height) {

				this.setBounds(ExplainTextPanel.this.posX, ExplainTextPanel.this.posY, width, height, ExplainTextPanel.this.anchor);
				this.explainText = new VerticalScrollPanel(this.width3, this.height3);
				final Font font = UiHelper.font20Plain;
				final StringBuffer stringBuffer = new StringBuffer();
				BufferedReader bufferedReader = null;
				try {
					// If reading fails, whatever text was gathered before the error is still
					// shown, and the finally block closes the reader either way.
					final InputStreamReader inputStreamReader = new InputStreamReader(GameMain.openInputFile("tournament_explanation.dat"));
					bufferedReader = new BufferedReader(inputStreamReader);
					String line;
					// Lines are trimmed and joined with '$' as the line separator
					while ((line = bufferedReader.readLine()) != null) {
						stringBuffer.append(line.trim());
						stringBuffer.append('$');
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					if (bufferedReader != null) {
						try {
							bufferedReader.close();
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
				}
				final String text = stringBuffer.toString();
				// The wrap width is derived again from the outer panel and matches the width
				// passed to this widget's constructor.
				final int textWidth = ExplainScreen.this.explainPanel.width3 - 80;
				final RichText richText = new RichText(font, text, textWidth, 4);
				richText.baseColor = 16777215;
				this.explainText.addChild(richText);
				// The scroll bar's length is 24 pixels less than the viewport height.
				this.explainScroll = new ProgressBar(this.explainText.height3 - 24);
			}

			@Override
			public void paint(final BitmapGraphics g) {
				this.explainText.position(this.getMiddleX(), this.getTop(), 17);
				this.explainText.paint(g);
				// The scroll bar is drawn only when explainText.isEmpty() returns false.
				if (!this.explainText.isEmpty()) {
					this.explainScroll.position(this.explainText.getRight() + 16, this.explainText.getMiddleY(), 3);
					final ProgressBar explainScroll = this.explainScroll;
					final int top = this.explainText.getTop();
					final int contentTop = this.explainText.getFirstChild().getTop();
					final VerticalScrollPanel explainText = this.explainText;
					// Layout takes the viewport top, the first child's top, the total content
					// height, the viewport height and the current offset, so it is recomputed on
					// every frame as the text moves.
					explainScroll.layout(top, contentTop, explainText.contentHeight, explainText.height3, explainText.getScrollOffset());
					this.explainScroll.paint(g);
				}
			}

			@Override
			public void pointerDragged(final int x, final int y) {
				this.explainText.pointerDragged(x, y);
				// start() is called on each drag event for which the scroll panel reports that it
				// is dragging.
				if (this.explainText.dragging) {
					this.explainScroll.start();
				}
			}

			@Override
			public void pointerPressed(final int x, final int y) {
				if (this.explainText.contains(x, y)) {
					this.explainText.pointerPressed(x, y);
				}
			}

			@Override
			public void pointerReleased(final int x, final int y) {
				this.explainText.pointerReleased(x, y);
			}
		}
	}

	/**
	 * Icon button that opens the explanation page.
	 */
	public class ExplainButton extends IconButton {

		public ExplainButton(final ShowTeamAction action) {
		}

		@Override
		public void action() {
			SoundEffects.play(SoundEffects.SFX_OPEN, 1);
			// Each press builds a new ExplainScreen, whose text panel reads the explanation file
			// again in its constructor.
			ScreenManager.pushScreen(new ExplainScreen());
		}

		@Override
		public GameImage createIcon() {
			return this.loadImage("function_icon_explanation.png", 5);
		}
	}

	/**
	 * Icon button that toggles matchmaking: it starts matching or asks to leave, depending on
	 * BattleReply.matching.
	 */
	public class MatchButton extends IconButton {

		public GameImage matchIcon;
		public GameImage matchExitIcon;

		public MatchButton() {
			this.matchIcon = this.loadImage("function_icon_match.png", 5);
			this.matchExitIcon = this.loadImage("function_icon_match_exit.png", 5);
		}

		@Override
		public void action() {
			SoundEffects.play(SoundEffects.SFX_OPEN, 1);
			// There are three outcomes. If not matching and seats remain, sub-value 0 is sent at
			// once; if not matching and seatCount has reached maxSeats, MaxPointsDialog asks
			// first; if already matching, ExitConfirmDialog asks first.
			if (!BattleReply.matching) {
				if (BattleReply.seatCount < BattleReply.maxSeats) {
					try {
						GameMain.engineBridge.sendByteValue((byte) -34, (byte) 0);
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				} else {
					ScreenManager.pushScreen(new MaxPointsDialog());
				}
			} else {
				ScreenManager.pushScreen(new ExitConfirmDialog());
			}
		}

		@Override
		public void paint(final BitmapGraphics g) {
			super.paint(g);
			// The icon is chosen on every paint from the static matching flag, so it switches
			// without rebuilding the button.
			g.drawImageAnchored(BattleReply.matching ? this.matchExitIcon : this.matchIcon, this.getMiddleX(), this.getMiddleY(), 3);
		}

		@Override
		public GameImage createIcon() {
			// Returns no icon; paint draws one of the two loaded icons itself after super.paint.
			return null;
		}

		/**
		 * Confirmation for leaving; confirming sends sub-value 3 after closing the dialog, and
		 * cancelling only closes it.
		 */
		public class ExitConfirmDialog extends PanelScreen {

			public ExitConfirmDialog() {
				super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			}

			@Override
			public void cancel() {
				ScreenManager.removeScreen(this);
			}

			@Override
			public void confirm() {
				ScreenManager.removeScreen(this);
				try {
					GameMain.engineBridge.sendByteValue((byte) -34, (byte) 3);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public String getMessage() {
				return "\u786e\u5b9a\u79bb\u5f00\u89d2\u6597\u573a\uff1f";
			}
		}
	}

	/**
	 * Horizontal bar holding the match and explain buttons, routing press and release events to
	 * them.
	 */
	public class ButtonBar extends Widget {

		public Vector buttons;

		public ButtonBar() {
			// Starts 72 pixels high and 0 wide, and then grows by each added button's width plus
			// 2.
			this.setBounds(ButtonBar.this.posX, ButtonBar.this.posY, 0, 72, ButtonBar.this.anchor);
			this.buttons = new Vector();
			final MatchButton matchButton = new MatchButton();
			// For two buttons 127 wide each, the final width is 129 + 129 = 258.
			ButtonBar.this.width3 += matchButton.width3 + 2;
			this.buttons.addElement(matchButton);
			final ExplainButton explainButton = new ExplainButton(null);
			ButtonBar.this.width3 += explainButton.width3 + 2;
			this.buttons.addElement(explainButton);
		}

		@Override
		public void paint(final BitmapGraphics g) {
			for (int i = 0; i < this.buttons.size(); ++i) {
				final ActionButton actionButton = (ActionButton) this.buttons.elementAt(i);
				// Buttons are anchored to the bar's right edge and step 129 pixels leftwards per
				// index, so the match button sits rightmost. The step is fixed and does not use
				// the widths summed in the constructor.
				actionButton.position(this.getRight() - i * 129, this.getMiddleY(), 10);
				actionButton.paint(g);
			}
		}

		@Override
		public void pointerPressed(final int x, final int y) {
			// Only the first button containing the point is pushed; the loop stops there.
			for (int i = 0; i < this.buttons.size(); ++i) {
				final ActionButton actionButton = (ActionButton) this.buttons.elementAt(i);
				if (actionButton.contains(x, y)) {
					actionButton.push(true);
					break;
				}
			}
		}

		@Override
		public void pointerReleased(final int x, final int y) {
			// A button acts only if it was pressed and the release is still inside it; every
			// button is then un-pushed, including ones the release missed.
			for (int i = 0; i < this.buttons.size(); ++i) {
				final ActionButton actionButton = (ActionButton) this.buttons.elementAt(i);
				if (actionButton.pressed && actionButton.contains(x, y)) {
					actionButton.action();
				}
				actionButton.push(false);
			}
		}
	}

	/**
	 * Backdrop panel that shows BattleReply's seat counters, a VIP icon and two id values, all
	 * read live on each paint.
	 */
	public class InfoPanel extends Widget {

		public TransformedImageItem rankIcon;
		public TransformedImageItem rankLabel;
		public TransformedImageItem pointLabel;
		public TransformedImageItem todayPointLabel;
		public TextDisplay todayPointValue;
		public TextDisplay pointValue;
		public TextDisplay todayCountValue;
		public TextDisplay maxCountValue;
		public TransformedImageItem vipIcon;

		public InfoPanel() {
			// The backdrop is a tiled 384x64 strip, and the panel's own bounds are taken from its
			// size.
			final GameImage image = new TiledBox(this.loadImage("strip4.png", 5), 384, 64).image;
			this.rankIcon = new TransformedImageItem(image);
			this.rankLabel = new TransformedImageItem(this.loadImage("eg_word_t_rank.png", 7));
			this.pointLabel = new TransformedImageItem(this.loadImage("eg_word_t_point.png", 7));
			this.todayPointLabel = new TransformedImageItem(this.loadImage("eg_word_t_todaypoint.png", 7));
			this.todayPointValue = new SymbolDisplay();
			this.pointValue = new SymbolDisplay();
			this.todayCountValue = new PlainNumber("", 0, 0, 20);
			this.maxCountValue = new SymbolDisplay();
			this.vipIcon = new TransformedImageItem(this.loadImage("icon_vip.png", 6));
			this.setBounds(InfoPanel.this.posX, InfoPanel.this.posY, this.rankIcon.width3, this.rankIcon.height3, InfoPanel.this.anchor);
		}

		@Override
		public void paint(final BitmapGraphics g) {
			this.rankIcon.position(this.getMiddleX(), this.getMiddleY(), 3);
			this.rankIcon.paint(g);
			this.todayPointLabel.position(this.getLeft(), this.getTop() + 6, 20);
			this.todayPointLabel.paint(g);
			// Draws seatCount, followed by "/" and maxSeats placed at its right edge; seatCount 3
			// and maxSeats 10 read as "3" then "/10".
			this.todayCountValue.setTextAt(String.valueOf(BattleReply.seatCount), this.todayPointLabel.getRight() + 12, this.todayPointLabel.getBottom() - 4, 36);
			this.todayCountValue.paint(g);
			this.maxCountValue.setTextAt(TextUtil.newBuilderFrom("/").append(BattleReply.maxSeats).toString(), this.todayCountValue.getRight(), this.todayCountValue.getMiddleY() - 2, 6);
			this.maxCountValue.paint(g);
			// The VIP icon is drawn only when vipLevel is positive and sits 16 pixels right of the
			// seat count.
			if (BattleScene.gameData.vipLevel > 0) {
				this.vipIcon.position(this.maxCountValue.getRight() + 16, this.todayPointLabel.getMiddleY(), 6);
				this.vipIcon.paint(g);
			}
			this.rankLabel.position(this.getLeft(), this.getBottom() - 6, 36);
			this.rankLabel.paint(g);
			// This row shows BattleReply.myId and the next one shows BattleReply.roomId, both
			// converted with String.valueOf on each frame.
			this.todayPointValue.setTextAt(String.valueOf(BattleReply.myId), this.rankLabel.getRight() + 12, this.rankLabel.getBottom() - 1, 36);
			this.todayPointValue.paint(g);
			this.pointLabel.position(this.getMiddleX(), this.getBottom() - 6, 36);
			this.pointLabel.paint(g);
			this.pointValue.setTextAt(String.valueOf(BattleReply.roomId), this.pointLabel.getRight() + 12, this.pointLabel.getBottom() - 2, 36);
			this.pointValue.paint(g);
		}
	}

	/**
	 * Top-level layout holding the name strip, face, stat panels, info panel, button bar, buy
	 * panel and grade overlay.
	 */
	public class MainPanel extends Widget {

		public WordEffect dialogOverlay;
		public TransformedImageItem nameStrip;
		public InfoPanel infoPanel;
		public FaceWidget face;
		public StatusPanel statusPanel;
		public RuneStatePanel settlementPanel;
		public AttributeListPanel attributePanel;
		public CombatStatsPanel combatStatsPanel;
		public CombatSkillPanel combatSkillPanel;
		public RichText nameLabel;
		public ButtonBar explainButtonBar;
		public BuyPanel buyPanel;

		public MainPanel() {
			// Width is the screen width minus 48 and height is 352: an 800-pixel screen gives
			// 752x352.
			this.setBounds(MainPanel.this.posX, MainPanel.this.posY, GameCanvas.screenWidth - 48, 352, MainPanel.this.anchor);
			final TiledBox tiledBox = new TiledBox(this.loadImage("name_strip.png", 5), 400, 64);
			this.nameStrip = new TransformedImageItem(tiledBox.image);
			this.infoPanel = new InfoPanel();
			this.face = new FaceWidget(BattleScene.gameData.getHair());
			this.statusPanel = new StatusPanel();
			this.settlementPanel = new RuneStatePanel();
			this.attributePanel = new AttributeListPanel();
			this.combatStatsPanel = new CombatStatsPanel();
			this.combatSkillPanel = new CombatSkillPanel();
			(this.nameLabel = new RichText(UiHelper.font24Style3, "")).baseColor = 16777215;
			this.explainButtonBar = new ButtonBar();
			this.buyPanel = new BuyPanel();
		}

		@Override
		public void paint(final BitmapGraphics g) {
			// Positions are recomputed on every paint. The chain statusPanel, attributePanel,
			// settlementPanel, combatStatsPanel, combatSkillPanel is placed left to right from
			// each neighbour's right edge, so a change in one width shifts all later panels.
			this.nameStrip.position(this.getLeft() - 24, this.getTop() + 4, 20);
			this.nameStrip.paint(g);
			this.face.position(this.getLeft() + 16, this.getTop() + 12, 20);
			this.face.paint(g);
			this.nameLabel.position(this.face.getRight() + 40, this.face.getMiddleY() - 4, 6);
			this.nameLabel.paint(g);
			this.statusPanel.position(this.getLeft(), this.getBottom() - 90, 36);
			this.statusPanel.paint(g);
			this.attributePanel.position(this.statusPanel.getRight() + 34, this.getBottom() - 76, 36);
			this.attributePanel.paint(g);
			this.settlementPanel.position(this.attributePanel.getRight() + 24, this.getBottom(), 36);
			this.settlementPanel.paint(g);
			this.combatStatsPanel.position(this.settlementPanel.getRight() + 8, this.getBottom(), 36);
			this.combatStatsPanel.paint(g);
			this.combatSkillPanel.position(this.combatStatsPanel.getRight() + 8, this.getBottom(), 36);
			this.combatSkillPanel.paint(g);
			// The info panel is painted after the stat panels, so it is drawn over them where they
			// overlap.
			this.infoPanel.position(this.getLeft(), this.getBottom() - 8, 36);
			this.infoPanel.paint(g);
			this.explainButtonBar.position(this.getRight(), this.getTop(), 24);
			this.explainButtonBar.paint(g);
			this.buyPanel.position(this.getLeft() + 396, this.getTop() + 8, 20);
			this.buyPanel.paint(g);
			// The overlay stays null until paint fills the panels, so nothing is drawn here before
			// both replies arrive.
			if (this.dialogOverlay != null) {
				this.dialogOverlay.position(this.nameStrip.getRight() - 32, this.nameStrip.getBottom() - 12, 33);
				this.dialogOverlay.paint(g);
			}
		}

		@Override
		public void pointerPressed(final int x, final int y) {
			// When the two areas overlap, the button bar takes the press and the buy panel does
			// not see it.
			if (this.explainButtonBar.contains(x, y)) {
				this.explainButtonBar.pointerPressed(x, y);
			} else if (this.buyPanel.contains(x, y)) {
				this.buyPanel.pointerPressed(x, y);
			}
		}

		@Override
		public void pointerReleased(final int x, final int y) {
			this.explainButtonBar.pointerReleased(x, y);
			this.buyPanel.pointerReleased(x, y);
		}
	}

	/**
	 * Purchase dialog built from a maximum amount and a unit price. AmountPanel's selector holds
	 * the chosen amount, SettlementPanel multiplies it by the unit price on each frame, and
	 * ConfirmButton sends it.
	 */
	public class AmountDialog extends Screen2 {

		public ItemPanel dialogPanel;
		public ShopPanel amountOptions;
		public AmountPanel amountPanel;
		public SettlementPanel settlementPanelField;

		public AmountDialog(final int maxAmount, final int unitPrice) {
			// Placed at the screen centre with a width of 368.
			this.dialogPanel = new ItemPanel(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 368, 3);
			this.amountOptions = new ShopPanel();
			this.amountPanel = new AmountPanel(maxAmount);
			this.settlementPanelField = new SettlementPanel(unitPrice);
			this.dialogPanel.sideButton = this.amountOptions;
			this.dialogPanel.footerWidget = this.amountPanel;
			this.dialogPanel.setInfoWidget(this.settlementPanelField);
			this.dialogPanel.addButton(new CancelButton(null));
			this.dialogPanel.addButton(new ConfirmButton(null));
		}

		@Override
		public void onPaint(final BitmapGraphics g) {
			this.dialogPanel.paint(g);
		}

		@Override
		public void onPointerPressed(final int x, final int y) {
			if (this.dialogPanel.contains(x, y)) {
				this.dialogPanel.pointerPressed(x, y);
			}
		}

		@Override
		public void onPointerReleased(final int x, final int y) {
			this.dialogPanel.pointerReleased(x, y);
		}

		@Override
		public void onPointerDragged(final int x, final int y) {
			this.dialogPanel.pointerDragged(x, y);
		}

		public class ConfirmButton extends FrameButton {

			public ConfirmButton(final ShowTeamAction action) {
			}

			@Override
			public void action() {
				SoundEffects.play(SoundEffects.SFX_OPEN, 1);
				final AmountDialog dialog = AmountDialog.this;
				// The dialog is removed before the packet is built, so it closes even if sending
				// throws.
				ScreenManager.removeScreen(dialog);
				try {
					final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					final DataOutputStream dataOutputStream = new PrefixedDataOutput(byteArrayOutputStream);
					// The payload is two bytes written with writeByte, 5 and then the selected
					// amount, sent under the same -34 lead byte as the other arena requests.
					dataOutputStream.writeByte(5);
					dataOutputStream.writeByte(AmountDialog.this.amountPanel.amountBar.amount);
					final byte[] byteArray = byteArrayOutputStream.toByteArray();
					byteArrayOutputStream.close();
					dataOutputStream.close();
					GameMain.engineBridge.sendPacket((byte) -34, byteArray);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public GameImage createIcon() {
				return this.loadImage("word_confirm.png", 7);
			}
		}

		public class CancelButton extends FrameButton {

			public CancelButton(final ShowTeamAction action) {
			}

			@Override
			public void action() {
				// Cancelling only closes the dialog; nothing is sent.
				SoundEffects.play(SoundEffects.SFX_CANCEL, 1);
				final AmountDialog dialog = AmountDialog.this;
				ScreenManager.removeScreen(dialog);
			}

			@Override
			public GameImage createIcon() {
				return this.loadImage("word_cancel.png", 7);
			}
		}

		/**
		 * Shows the total gem cost of the currently selected amount.
		 */
		public class SettlementPanel extends Widget {

			public int unitPrice;
			public GameImage settlementWord;
			public TransformedImageItem gemIcon;
			public TextDisplay gemValue;

			public SettlementPanel(final int unitPrice) {
				this.unitPrice = unitPrice;
				this.settlementWord = this.loadImage("word_settlement.png", 7);
				this.gemIcon = new TransformedImageItem(this.loadImage("icon_gem.png", 6));
				this.gemValue = new SymbolDisplay();
				this.setBounds(SettlementPanel.this.posX, SettlementPanel.this.posY, 200, 24, SettlementPanel.this.anchor);
			}

			@Override
			public void paint(final BitmapGraphics g) {
				g.drawImageAnchored(this.settlementWord, this.getLeft(), this.getMiddleY(), 3);
				this.gemIcon.position(this.getRight() - 132, this.getMiddleY(), 10);
				this.gemIcon.paint(g);
				final int unitPrice = this.unitPrice;
				final AmountPanel amountPanel = AmountDialog.this.amountPanel;
				// The total is recomputed on every paint from the live amount: unitPrice 20 and
				// amount 5 show 100.
				this.gemValue.setTextAt(String.valueOf(unitPrice * amountPanel.amountBar.amount), this.gemIcon.getRight() + 4, this.gemIcon.getMiddleY(), 6);
				this.gemValue.paint(g);
			}
		}

		public class ShopPanel extends Widget {

			public GameImage shopIcon;
			public RichText shopText;

			/**
			 * Sized to fit the icon, the text and 16 pixels of padding.
			 */
			public ShopPanel() {
				this.shopIcon = this.loadImage("icon_shop.png", 6);
				(this.shopText = new RichText(UiHelper.font28Style3, " \u25cf \u8f93\u5165\u8d2d\u4e70\u6570\u91cf")).baseColor = 16777215;
				final GameImage shopIcon = this.shopIcon;
				this.setBounds(ShopPanel.this.posX, ShopPanel.this.posY, shopIcon.width + this.shopText.width3 + 16, shopIcon.height, ShopPanel.this.anchor);
			}

			@Override
			public void paint(final BitmapGraphics g) {
				g.drawImageAnchored(this.shopIcon, this.getLeft(), this.getMiddleY(), 6);
				this.shopText.position(this.getRight(), this.getMiddleY(), 10);
				this.shopText.paint(g);
			}
		}

		/**
		 * Lets the user pick an amount with a drag selector ranging from 1 to maxAmount and five
		 * preset buttons.
		 */
		public class AmountPanel extends Widget {

			public int maxAmount;
			public TransformedImageItem nameStrip;
			public TransformedImageItem menuIcon;
			public RichText titleLabel;
			public AmountSelector amountBar;
			public HexDigitDisplay amountText;
			public ActionButton[] amountButtons;

			public AmountPanel(final int maxAmount) {
				this.setBounds(AmountPanel.this.posX, AmountPanel.this.posY, AmountDialog.this.dialogPanel.width3, 200, AmountPanel.this.anchor);
				this.maxAmount = maxAmount;
				this.nameStrip = new TransformedImageItem(this.loadImage("name_strip.png", 5));
				this.menuIcon = new TransformedImageItem(this.loadImage("menu_icon_pk_big.png", 24));
				(this.titleLabel = new RichText(UiHelper.font24Style3, "\u89d2\u6597\u573a\u53c2\u8d5b\u8d44\u683c")).baseColor = 16777215;
				// The selector's range is 1..maxAmount, and the preset buttons and ConfirmButton
				// all act on its amount field.
				this.amountBar = new AmountSelector(1, maxAmount);
				this.amountText = new HexDigitDisplay();
				// Each label sets both the button's image file name, amount_word_<label>.png, and
				// the branch AmountButton.action takes.
				final String[] array = {"min", "5", "10", "100", "max"};
				this.amountButtons = new ActionButton[array.length];
				for (int i = 0; i < this.amountButtons.length; ++i) {
					this.amountButtons[i] = new AmountButton(array[i]);
				}
			}

			@Override
			public void onLoaded() {
				// Passes onLoaded to the selector and to each amount button, skipping any that are
				// still null.
				if (this.amountBar != null) {
					this.amountBar.onLoaded();
				}
				if (this.amountButtons != null) {
					for (int i = 0; i < this.amountButtons.length; ++i) {
						this.amountButtons[i].onLoaded();
					}
				}
			}

			@Override
			public void paint(final BitmapGraphics g) {
				this.nameStrip.position(this.getLeft(), this.getTop(), 20);
				this.nameStrip.paint(g);
				this.menuIcon.position(this.nameStrip.getLeft() + 40, this.nameStrip.getMiddleY(), 6);
				this.menuIcon.paint(g);
				this.titleLabel.position(this.menuIcon.getRight() + 4, this.menuIcon.getMiddleY(), 6);
				this.titleLabel.paint(g);
				this.amountBar.position(this.getMiddleX(), this.getMiddleY(), 3);
				this.amountBar.paint(g);
				// The displayed amount is at least 1, so an amount of 0 with maxAmount 20 still
				// reads "1/20".
				this.amountText.setTextAt(new StringBuilder().append(Math.max(1, this.amountBar.amount)).append("/").append(this.maxAmount).toString(), this.amountBar.getRight() - 96, this.amountBar.getTop() - 8, 40);
				this.amountText.paint(g);
				for (int i = 0; i < this.amountButtons.length; ++i) {
					// The row is centred on a step of 84: with five buttons the offsets from the
					// middle are -168, -84, 0, 84 and 168.
					this.amountButtons[i].position(this.getMiddleX() - (this.amountButtons.length * 84 >> 1) + 42 + i * 84, this.getBottom(), 33);
					this.amountButtons[i].paint(g);
				}
			}

			@Override
			public void pointerDragged(final int x, final int y) {
				this.amountBar.pointerDragged(x, y);
			}

			@Override
			public void pointerPressed(final int x, final int y) {
				// The selector takes priority; preset buttons are tested only when the press
				// misses it, and only the first hit is pushed.
				if (!this.amountBar.contains(x, y)) {
					for (int i = 0; i < this.amountButtons.length; ++i) {
						if (this.amountButtons[i].contains(x, y)) {
							this.amountButtons[i].push(true);
							break;
						}
					}
				} else {
					this.amountBar.pointerPressed(x, y);
				}
			}

			@Override
			public void pointerReleased(final int x, final int y) {
				// The selector always sees the release; each preset fires only if it was pressed
				// and still contains the point, and then all are un-pushed.
				this.amountBar.pointerReleased(x, y);
				for (int i = 0; i < this.amountButtons.length; ++i) {
					if (this.amountButtons[i].pressed && this.amountButtons[i].contains(x, y)) {
						this.amountButtons[i].action();
					}
					this.amountButtons[i].push(false);
				}
			}

			public class AmountButton extends ActionButton {

				public String label;
				public GameImage frameImage;
				public GameImage frameLightImage;
				public GameImage wordImage;

				public AmountButton(final String label) {
					this.setBounds(AmountButton.this.posX, AmountButton.this.posY, 64, 30, AmountButton.this.anchor);
					this.label = label;
					this.frameImage = this.loadImage("frame_button3.png", 5);
					this.frameLightImage = this.loadImage("frame_button3_light.png", 5);
					this.wordImage = this.loadImage("amount_word_" + label + ".png", 7);
				}

				@Override
				public void action() {
					// "min" and "max" set absolute values (1 and maxAmount) and the numeric labels
					// add. This method does no range checking itself; 100 goes straight to
					// addAmount.
					if (this.label.equals("min")) {
						AmountPanel.this.amountBar.setAmount(1);
					} else if (this.label.equals("5")) {
						AmountPanel.this.amountBar.addAmount(5);
					} else if (this.label.equals("10")) {
						AmountPanel.this.amountBar.addAmount(10);
					} else if (this.label.equals("100")) {
						AmountPanel.this.amountBar.addAmount(100);
					} else if (this.label.equals("max")) {
						final AmountPanel amountPanel = AmountPanel.this;
						amountPanel.amountBar.setAmount(amountPanel.maxAmount);
					}
				}

				@Override
				public void paint(final BitmapGraphics g) {
					// When pressed, the light frame is drawn under the normal frame and everything
					// shifts one pixel right and down.
					if (this.pressed) {
						g.drawImageAnchored(this.frameLightImage, this.getMiddleX() + 1, this.getMiddleY() + 1, 3);
						g.drawImageAnchored(this.frameImage, this.getMiddleX() + 1, this.getMiddleY() + 1, 3);
						g.drawImageAnchored(this.wordImage, this.getMiddleX() + 1, this.getMiddleY() + 1, 3);
					} else {
						g.drawImageAnchored(this.frameImage, this.getMiddleX(), this.getMiddleY(), 3);
						g.drawImageAnchored(this.wordImage, this.getMiddleX(), this.getMiddleY(), 3);
					}
				}
			}
		}
	}

	/**
	 * Row showing the remaining entry count with a buy button that requests more.
	 */
	public class BuyPanel extends Widget {

		public RichText buyCountLabel;
		public BuyButton buyButton;

		public BuyPanel() {
			(this.buyCountLabel = new RichText(UiHelper.font20Style2, "", 128, 2)).baseColor = 3383753;
			this.buyButton = new BuyButton(null);
			this.setBounds(BuyPanel.this.posX, BuyPanel.this.posY, 240, this.buyButton.height3, BuyPanel.this.anchor);
		}

		@Override
		public void paint(final BitmapGraphics g) {
			// The count shown is BattleReply.group + BattleReply.score on every frame: 2 and 1
			// show 3.
			this.buyCountLabel.setTextAndWidth(TextUtil.newBuilderFrom("\u4eca\u65e5\u53ef\u53c2\u8d5b\u6b21\u6570\uff1a\u00a4ffffff").append(BattleReply.group + BattleReply.score).toString(), 128);
			this.buyCountLabel.position(this.getLeft(), this.getMiddleY(), 6);
			this.buyCountLabel.paint(g);
			this.buyButton.position(this.getRight(), this.getMiddleY(), 10);
			// The button is drawn with drawFrame at its own centre rather than through its paint
			// method.
			this.buyButton.drawFrame(g, this.buyButton.getMiddleX(), this.buyButton.getMiddleY(), 3);
		}

		@Override
		public void pointerPressed(final int x, final int y) {
			if (this.buyButton.contains(x, y)) {
				// The pressed flag is set directly instead of through push.
				this.buyButton.pressed = true;
			}
		}

		@Override
		public void pointerReleased(final int x, final int y) {
			// Fires only when the press and the release both land on the button; the flag is
			// cleared afterwards in every case.
			if (this.buyButton.pressed && this.buyButton.contains(x, y)) {
				this.buyButton.action();
			}
			this.buyButton.pressed = false;
		}

		public class BuyButton extends FrameButton {

			public BuyButton(final ShowTeamAction action) {
			}

			@Override
			public void action() {
				SoundEffects.play(SoundEffects.SFX_OPEN, 1);
				try {
					// Sends sub-value 6 directly, with no confirmation.
					GameMain.engineBridge.sendByteValue((byte) -34, (byte) 6);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public GameImage createIcon() {
				return this.loadImage("word_buy.png", 7);
			}
		}
	}

	/**
	 * Shows a total count and a percentage, both derived from BattleReply.mode and
	 * BattleReply.level on each paint.
	 */
	public class ScorePanel extends Widget {

		public TransformedImageItem matchEventLabel;
		public TransformedImageItem winsLabel;
		public SymbolDisplay matchCountValue;
		public SymbolDisplay winRateValue;

		public ScorePanel() {
			this.matchEventLabel = new TransformedImageItem(this.loadImage("word_y_match_event.png", 7));
			this.winsLabel = new TransformedImageItem(this.loadImage("word_y_wins.png", 7));
			this.matchCountValue = new SymbolDisplay();
			this.winRateValue = new SymbolDisplay();
			this.setBounds(ScorePanel.this.posX, ScorePanel.this.posY, 400, 32, ScorePanel.this.anchor);
		}

		@Override
		public void paint(final BitmapGraphics g) {
			// The total is the sum of the two static counters; mode 3 and level 1 give 4.
			final int total = BattleReply.mode + BattleReply.level;
			this.matchEventLabel.position(this.getLeft(), this.getMiddleY(), 6);
			this.matchEventLabel.paint(g);
			this.matchCountValue.setText(String.valueOf(total));
			this.matchCountValue.position(this.matchEventLabel.getRight() + 12, this.matchEventLabel.getMiddleY(), 6);
			this.matchCountValue.paint(g);
			this.winsLabel.position(this.matchEventLabel.getLeft() + 232, this.matchEventLabel.getMiddleY(), 6);
			this.winsLabel.paint(g);
			// Integer percentage of mode in the total: 3 of 4 gives 75%, 1 of 3 gives 33%; a total
			// of 0 shows 0% and avoids dividing by zero.
			this.winRateValue.setText(new StringBuilder().append((total > 0) ? (BattleReply.mode * 100 / total) : 0).append("%").toString());
			this.winRateValue.position(this.winsLabel.getRight() + 12, this.winsLabel.getMiddleY(), 6);
			this.winRateValue.paint(g);
		}
	}
}
