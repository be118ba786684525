/*
 * Builds a career screen with two modes, a combat-job page and a life-profession recipe page,
 * toggled by ModeToggle and sharing one StatsBar. The constructor loads formula.dat into the
 * formulas table, then resetPanels creates the data holders and panels. Each of those registers a
 * NetReply and sends its request, and the replies arrive later and set loaded or synced flags.
 * paint fills the job and recipe lists once, on the first frame where every flag is set, and marks
 * finished. Pointer events go to the toggle when inside it, otherwise to whichever panel
 * associateMode selects; successful assign, change-job or delete replies call resetPanels, which
 * rebuilds everything and repeats the wait.
 */
package app.career.ui;

import HD.connect.EventConnect;
import HD.screen.connect.ConfirmAndCancelEventConnect;
import HD.screen.connect.Screen;

import app.loading.GameMain;
import app.craft.FunctionBarPanel;
import app.data.ProfessionLoader;
import app.digits.SlashDigitDisplayDefault;
import app.digits.SymbolDisplay;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import ui.iteminfo.ItemInfoScreen;
import app.iteminfo.connect.ItemInfoCodeRequest;
import app.prop.ui.FrameButton;
import app.reward.InsufficientFundsScreen;
import app.screen.PanelScreen;
import app.sprite2.ProgressBar;
import app.ui.hero.CountBadge;
import app.util.TextUtil;
import game.GameCanvas;
import game.ScreenManager;
import game.effect2.TipManager;
import game.mail.AttachRecord;
import game.mail.MailBox;
import game.mail.MailSummary;
import game.mail.ItemAttribute;
import game.sound.SoundEffects;
import app.sprite2.MathUtil;
import app.resources.ResourceHelper;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.TextDocument;
import game.ui.UiHelper;
import game.unit.Unit;
import app.character.ui.ItemInfoPanel;
import ui.button.ActionButton;
import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;
import ui.frame.ConfirmDialog;
import ui.frame.VerticalList;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;
import ui.level.Level3Item;
import ui.level.Level6Item;
import ui.level.LevelItem;
import ui.pager.Carousel;
import ui.pager.GridBase;
import ui.pager.SelectableItem;
import ui.tiles.TiledBar;
import ui.tiles.TiledBox;

import netPack.NetReply;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * 职业目录界面
 */
public class CareerScreen extends Widget implements Screen {

	/**
	 * Shared by both modes. Its three values read "--/--", "--/--" and "0" until the paint fill
	 * copies CareerPoints into them.
	 */
	public StatsBar statsBar;
	public CareerPoints careerPoints;
	/**
	 * Its reply writes count, total and loaded into the matching formulas entries, and its synced
	 * flag is one of the five the paint fill waits for.
	 */
	public JobStateSync jobState;
	public JobPanel jobPanel;
	public RecipePanel recipePanel;
	/**
	 * Set by paint once the lists have been filled from the replies, and cleared again by
	 * resetPanels; finish reports it.
	 */
	public boolean finished;
	/**
	 * Chooses which panel is painted and receives pointer events: false shows JobPanel, true shows
	 * RecipePanel. Only the two ModeToggle button actions change it.
	 */
	public boolean associateMode;
	/**
	 * Extra formula ids that showFormulas appends after the sectioned recipes, with page -1. Index
	 * 0, which is empty, serves type 0, and types 11, 12, 13, 14 and 15 take groups 1, 4, 5, 3 and
	 * 2 in that order.
	 */
	public final int[][] skillIdGroups = { new int[0], new int[] { 22, 29, 886, 887, 888, 889, 896, 899, 900, 901, 902, 903, 904, 933, 934, 935, 936, 937, 938, 939, 940, 941, 942, 943, 944, 945, 946 }, new int[] { 89, 91, 93, 95 }, new int[] { 880, 881, 882, 883, 884, 885, 891, 892, 893, 894, 895, 897, 898, 905, 906, 907, 908, 909, 910, 911, 912, 913, 914, 915, 916, 917, 918, 919, 920, 921, 922, 923, 924, 925, 926, 927, 928, 929, 930, 931, 932, 947, 948, 949, 950, 951, 952, 953, 954, 955, 956, 957, 958, 959, 960 }, new int[] { 961, 962, 963, 964, 965, 966, 967, 968, 969, 970, 971, 972, 973, 974, 975, 976, 977, 978, 979, 980, 981, 982, 983, 984, 985, 986, 987 }, new int[] { 988, 989, 990, 991, 992, 993, 994, 995, 996, 997, 998, 999, 1000, 1001, 1002, 1003, 1004, 1005, 1006, 1007, 1008, 1009, 1010, 1011, 1012 } };
	/**
	 * reload is called on it by every resetPanels, and CraftButton removes it from the
	 * ScreenManager before opening the crafting panel.
	 */
	public RuneMenu owner;
	public GameImage titleImage;
	public ModeToggle modeToggle;
	/**
	 * Formula records from formula.dat, keyed by the decimal string of the formula id
	 * (MailBox.capacity). Replies and showFormulas change these same objects, so a row built later
	 * sees the state and page written into them.
	 */
	public Hashtable<String, MailBox> formulas;

	/**
	 * Stores the bounds, loads formula.dat and builds the panels. owner must be assigned before
	 * resetPanels runs, because that method calls owner.reload().
	 */
	public CareerScreen(RuneMenu runeMenu, int x, int y, int width, int height, int anchor) {
		posX = x;
		posY = y;
		width3 = width;
		height3 = height;
		this.anchor = anchor;
		this.owner = runeMenu;
		titleImage = loadImage("screen_title_career_larger.png", 5);
		modeToggle = new ModeToggle();
		// A local table is filled and only then assigned to the field. If reading fails partway,
		// the formulas read so far are kept and the error is only printed.
		Hashtable<String, MailBox> formulas = new Hashtable<String, MailBox>();
		InputStream inputStream = null;
		try {
			inputStream = GameMain.openInputFile("formula.dat");
			DataInputStream input = new PrefixedDataInput(inputStream);
			short formulaCount = input.readShort(); // 合成公式数量
			// Per formula the file holds a short id, a UTF name and a byte ingredient count; each
			// ingredient has a byte, an unsigned byte, an int, a UTF name and two ints; the
			// product ends the record with a UTF name, two ints and a UTF text.
			for (int i = 0; i < formulaCount; i++) {
				// 配方
				MailBox mailBox = new MailBox();
				mailBox.capacity = input.readShort();// 公式编号
				mailBox.owner = input.readUTF();// 公式名称
				byte ingredientCount = input.readByte();// 材料种类数量
				MailSummary[] ingredients = new MailSummary[ingredientCount]; // 材料列表
				for (int j = 0; j < ingredientCount; j++) {
					ingredients[j] = new MailSummary();
					ingredients[j].flag = input.readByte();
					// Masking with 255 keeps the byte unsigned, so a stored 200 stays 200 instead
					// of becoming -56.
					ingredients[j].type = input.readByte() & 255;
					ingredients[j].sortOrder = input.readInt();
					ingredients[j].name = input.readUTF();
					ingredients[j].id = input.readInt();
					ingredients[j].count = input.readInt();
				}
				mailBox.mails = ingredients;
				// 配方产出的目标物品
				Unit unit = mailBox.bag;
				// These values are written into the bag unit the MailBox already holds; no new
				// Unit is created here.
				unit.name = input.readUTF();
				unit.spriteOffset = input.readInt();
				unit.xpValue = input.readInt();
				unit.intro = input.readUTF();

				// A later record with the same id replaces the earlier one, since Hashtable.put
				// overwrites the entry for an equal key.
				formulas.put(String.valueOf(mailBox.capacity), mailBox);
			}
			// Closed here on success. The finally block closes it again on every path, which also
			// covers a failure before this line.
			inputStream.close();
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
		// Assigned before resetPanels so that JobStateReply, which reads this field to match
		// incoming ids, already finds the table when the request sent from resetPanels is
		// answered.
		this.formulas = formulas;
		resetPanels();
	}

	/**
	 * Replaces every data holder and panel with new instances, and each constructor sends its own
	 * request. A call therefore discards any open detail view, unconfirmed point taps and list
	 * state, and the screen waits for fresh replies.
	 */
	public final void resetPanels() {
		this.owner.reload();
		// Cleared first so paint fills the new lists once all of their replies have arrived.
		this.finished = false;
		statsBar = new StatsBar();
		careerPoints = new CareerPoints();
		jobState = new JobStateSync();
		jobPanel = new JobPanel();
		recipePanel = new RecipePanel();
	}

	@Override
	public boolean finish() {
		return this.finished;
	}

	@Override
	public void paint(BitmapGraphics g) {
		// Title and toggle are painted in both modes; only the middle panel and its input handling
		// switch.
		g.drawImageAnchored(titleImage, getLeft() + 128, getTop() + 54, 3); // 左上角的标题
		modeToggle.position(getLeft() + 32, getTop() + 106, 20);
		modeToggle.paint(g);

		if (associateMode) {
			recipePanel.position(getLeft(), getTop(), 20);
			recipePanel.paint(g);
		} else {
			jobPanel.position(getLeft(), getTop(), 20);
			jobPanel.paint(g);
		}

		statsBar.position(getLeft() + 288, getTop() + 92, 36);
		statsBar.paint(g);

		// 所有数据到齐后填充布局（只做一次）
		if (!finished && jobPanel != null && jobPanel.careerInfo != null && jobPanel.careerInfo.loaded && jobPanel.infoBar != null && jobPanel.infoBar.loaded && recipePanel != null && recipePanel.loader.loaded && careerPoints != null && careerPoints.loaded && jobState != null && jobState.synced) {
			// 职业：先填入空位，没有空位时追加
			{
				// The fill waits for careerInfo, infoBar, the recipe loader, careerPoints and
				// jobState. RecipeSync sets loaded even when its parse throws, while the other
				// four set their flags only after a full parse, so a failing reply among those
				// leaves the lists unfilled.
				JobPanel.JobListPanel jobListPanel = jobPanel.jobList;
				JobPanel.RecipeLoader recipeLoader = jobPanel.careerInfo;

				int jobSum = recipeLoader.recipes.size(); // 全部职业数量
				for (int i = 0; i < jobSum; i++) {
					JobPanel.JobListPanel.JobItemList jobItemList = jobListPanel.list;
					JobPanel.JobEntry jobEntry = (JobPanel.JobEntry) recipeLoader.recipes.elementAt(i);
					// JobItemList starts with five unbound placeholder rows, so the first five
					// entries go into them and later ones are appended. With seven entries, rows 0
					// to 4 are bound in place and two rows are added; with three, the last two
					// placeholders stay unbound.
					int itemCount = jobItemList.childCount(); // 当前列表数量
					int slot = 0;
					while (slot < itemCount && ((JobPanel.JobListPanel.JobItem) jobItemList.getChild(slot)).job != null) {
						slot++;
					}
					if (slot < itemCount) {
						((JobPanel.JobListPanel.JobItem) jobItemList.getChild(slot)).bind(jobEntry);
					} else {
						JobPanel.JobListPanel.JobItem jobItem = jobListPanel.new JobItem(jobItemList.rectImage);
						jobItem.bind(jobEntry);
						jobItemList.addChild(jobItem);
						// Selects the first row if nothing is selected yet and that row is bound.
						// The same check runs again after the loop to cover the case where every
						// entry went into a placeholder and this branch never ran.
						if (jobItemList.selectedItem == null && ((JobPanel.JobListPanel.JobItem) jobItemList.getFirstChild()).job != null) {
							(jobItemList.selectedItem = (JobPanel.JobListPanel.JobItem) jobItemList.getFirstChild()).selected = true;
						}
					}
				}
				JobPanel.JobListPanel.JobItemList jobItemList = jobPanel.jobList.list;
				if (jobItemList.selectedItem == null && ((JobPanel.JobListPanel.JobItem) jobItemList.getFirstChild()).job != null) {
					(jobItemList.selectedItem = (JobPanel.JobListPanel.JobItem) jobItemList.getFirstChild()).selected = true;
				}
				// After the steps above, the selected row is normally the first bound row, which
				// holds the current job that RecipeReply inserted at index 0; its text and buttons
				// are then shown.
				JobPanel.JobListPanel.JobItem selectedItem = jobItemList.selectedItem;
				JobPanel.JobEntry selectedJobEntry;
				if (selectedItem == null || (selectedJobEntry = selectedItem.job) == null) {
					selectedJobEntry = null;
				}
				if (selectedJobEntry != null) {
					jobPanel.showJob(selectedJobEntry);
				}
			}

			// 配方：先填入空位，没有空位时追加
			{
				RecipePanel recipePanel = this.recipePanel;
				RecipePanel.ProfessionList professionList = recipePanel.professionList;// 左侧配方列表
				RecipePanel.RecipeSync recipeLoader = recipePanel.loader;

				int recipeSum = recipeLoader.entries.size(); // 全部配方数量
				for (int i = 0; i < recipeSum; i++) {
					RecipePanel.RecipeEntry recipeEntry = recipeLoader.entries.elementAt(i);
					RecipePanel.ProfessionList.ProfessionListView professionListView = professionList.view;
					// Same fill scheme over ProfessionListView's five placeholder rows. No
					// selection is made here, because the view already selected its first row when
					// it was built.
					int itemCount = professionListView.childCount();
					int slot = 0;
					while (slot < itemCount && ((RecipePanel.RecipeItem) professionListView.getChild(slot)).entry != null) {
						slot++;
					}
					if (slot < itemCount) {
						((RecipePanel.RecipeItem) professionListView.getChild(slot)).bindEntry(recipeEntry);
					} else {
						RecipePanel.RecipeItem item = recipePanel.new RecipeItem(professionListView.rectImage);
						item.bindEntry(recipeEntry);
						professionListView.addChild(item);
					}
				}
				// Refreshes the attribute and formula panels for the preselected row, which holds
				// the first entry when any arrived.
				RecipePanel.RecipeItem selectedItem = professionList.view.selectedItem;
				if (selectedItem != null) {
					RecipePanel.showCareer(recipePanel, selectedItem);
				}
			}

			// The pluralism value shows rankA/rankB and the guard value levelA/levelB, so rankA 2
			// and rankB 3 give "2/3"; prestige shows points alone.
			statsBar.pluralismValue.setText(careerPoints.rankA + "/" + careerPoints.rankB);
			statsBar.guardValue.setText(careerPoints.levelA + "/" + careerPoints.levelB);
			statsBar.prestigeValue.setText(String.valueOf(careerPoints.points));

			// Set last so the whole block runs once per resetPanels.
			this.finished = true;
		}
	}

	@Override
	public void pointerDragged(int x, int y) {
		// Drag points that fall on the toggle are dropped rather than forwarded, since the toggle
		// has no drag handling.
		if (modeToggle.contains(x, y)) {
			return;
		}
		if (associateMode) {
			recipePanel.pointerDragged(x, y);
		} else {
			jobPanel.pointerDragged(x, y);
		}
	}

	@Override
	public void pointerPressed(int x, int y) {
		// The toggle takes presses inside its bounds. Otherwise only the visible panel receives
		// them, so the hidden panel never sees input.
		if (modeToggle.contains(x, y)) {
			modeToggle.pointerPressed(x, y);
		} else {
			if (associateMode) {
				recipePanel.pointerPressed(x, y);
			} else {
				jobPanel.pointerPressed(x, y);
			}
		}
	}

	@Override
	public void pointerReleased(int x, int y) {
		// Same routing as presses. The toggle acts on a release only if one of its own buttons was
		// pressed first.
		if (modeToggle.contains(x, y)) {
			modeToggle.pointerReleased(x, y);
		} else {
			if (associateMode) {
				recipePanel.pointerReleased(x, y);
			} else {
				jobPanel.pointerReleased(x, y);
			}
		}
	}

	/**
	 * 配方材料状况
	 */
	public class JobStateSync {
		public boolean synced;

		/**
		 * Registers the reply under its key before sending command 95, so the handler is already
		 * in place when the answer comes. A failure is only printed and leaves synced false.
		 */
		public JobStateSync() {
			try {
				NetReply reply = new JobStateReply();
				GameMain.engineBridge.handlers.put(reply.getKey(), reply);
				GameMain.engineBridge.sendCommand((byte) 95);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public class JobStateReply implements NetReply {
			public JobStateReply() {
			}

			@Override
			public String getKey() {
				return String.valueOf(95);
			}

			@Override
			public void readData(ByteArrayInputStream stream) {
				//收到之后移除键值
				GameMain.engineBridge.handlers.remove(String.valueOf(95));
				try {
					DataInputStream input = new PrefixedDataInput(stream);
					// Payload: a short count, then for each formula a byte current count, a byte
					// maximum and a short formula id.
					short formulaCount = input.readShort();
					// 配方循环
					for (int id = 0; id < formulaCount; id++) {
						byte currentCount = input.readByte();
						byte maxCount = input.readByte();
						short formulaId = input.readShort(); // 配方编号
						// The lookup uses the decimal string of the id, the same way the
						// constructor keyed formula.dat. Setting loaded makes FormulaRow draw the
						// formula in its normal colour and give it a craft button.
						MailBox formula = (MailBox) formulas.get(String.valueOf(formulaId));
						if (formula != null) {
							formula.count = currentCount;
							formula.total = maxCount;
							formula.loaded = true;
						} else {
							System.out.println(getClass().toString() + " 配方编号：[" + (int) formulaId + "]不存在");
						}
					}
					input.close();
					// Set only after the whole payload has been parsed; the paint fill depends on
					// it.
					JobStateSync.this.synced = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Holds the four byte values and the point total shown by StatsBar. The constructor sends
	 * command byte -35, and its reply is keyed 221, which is the unsigned value of -35.
	 */
	public class CareerPoints {
		public boolean loaded;
		public int points;
		public int levelA;
		public int levelB;
		public int rankA;
		public int rankB;

		public CareerPoints() {
			try {
				NetReply reply = new CareerPointsReply();
				GameMain.engineBridge.handlers.put(reply.getKey(), reply);
				GameMain.engineBridge.sendCommand((byte) -35);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public class CareerPointsReply implements NetReply {
			public CareerPointsReply() {
			}

			@Override
			public String getKey() {
				return String.valueOf(221);
			}

			@Override
			public void readData(ByteArrayInputStream stream) {
				//收到之后移除键值
				GameMain.engineBridge.handlers.remove(String.valueOf(221));
				try {
					DataInputStream input = new PrefixedDataInput(stream);
					// Wire order: rankA, rankB, levelA and levelB as single bytes, then points as
					// an int.
					rankA = input.readByte();
					rankB = input.readByte();
					levelA = input.readByte();
					levelB = input.readByte();
					points = input.readInt();
					input.close();
					loaded = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Lays out three icon, word and value groups in a row. Each group's icon sits 144 pixels right
	 * of the previous group's icon, and the word and value follow at gaps of 4 and 8 pixels.
	 */
	public class StatsBar extends Widget {
		public TransformedImageItem pluralismIcon;
		public TransformedImageItem guardIcon;
		public TransformedImageItem prestigeIcon;
		public TransformedImageItem pluralismWord;
		public TransformedImageItem guardWord;
		public TransformedImageItem prestigeWord;
		public SymbolDisplay pluralismValue;
		public SymbolDisplay guardValue;
		public SymbolDisplay prestigeValue;

		public StatsBar() {
			setBounds(posX, posY, 432, 24, anchor);
			pluralismIcon = new TransformedImageItem(loadImage("icon_state_pluralism.png", 6));
			guardIcon = new TransformedImageItem(loadImage("icon_state_guard.png", 6));
			prestigeIcon = new TransformedImageItem(loadImage("prestige.png", 9));
			pluralismWord = new TransformedImageItem(loadImage("word_state_pluralism.png", 7));
			guardWord = new TransformedImageItem(loadImage("word_state_guard.png", 7));
			prestigeWord = new TransformedImageItem(loadImage("word_state_prestige.png", 7));
			// Placeholder texts, shown until the paint fill copies CareerPoints in.
			pluralismValue = new SymbolDisplay("--/--", 0, 0, 20);
			guardValue = new SymbolDisplay("--/--", 0, 0, 20);
			prestigeValue = new SymbolDisplay("0", 0, 0, 20);
		}

		@Override
		public void paint(BitmapGraphics g) {
			pluralismIcon.position(getLeft(), getMiddleY(), 6);
			pluralismIcon.paint(g);
			pluralismWord.position(pluralismIcon.getRight() + 4, pluralismIcon.getMiddleY(), 6);
			pluralismWord.paint(g);
			pluralismValue.position(pluralismWord.getRight() + 8, pluralismWord.getMiddleY(), 6);
			pluralismValue.paint(g);
			guardIcon.position(pluralismIcon.getLeft() + 144, getMiddleY(), 6);
			guardIcon.paint(g);
			guardWord.position(guardIcon.getRight() + 4, guardIcon.getMiddleY(), 6);
			guardWord.paint(g);
			guardValue.position(guardWord.getRight() + 8, guardWord.getMiddleY(), 6);
			guardValue.paint(g);
			prestigeIcon.position(guardIcon.getLeft() + 144, getMiddleY(), 6);
			prestigeIcon.paint(g);
			prestigeWord.position(prestigeIcon.getRight() + 4, prestigeIcon.getMiddleY(), 6);
			prestigeWord.paint(g);
			prestigeValue.position(prestigeWord.getRight() + 8, prestigeWord.getMiddleY(), 6);
			prestigeValue.paint(g);
		}
	}

	/**
	 * Two toggle buttons stacked over a back plate. Each button's action sets associateMode and
	 * both switchedOn flags together, so exactly one button shows as on.
	 */
	public class ModeToggle extends Widget {
		public TransformedImageItem backImage;
		public ToggleButton wishButton;
		public ToggleButton associateButton;

		public ModeToggle() {
			GameImage source = ImageCache.acquireImage("ui_button_back1.png", 5);
			// The canvas takes the source height as its width and the source width as its height,
			// so a 200×60 source gives a 60×200 canvas; the source is then drawn into it with
			// transform 5.
			GameImage canvas = GameMain.createBitmapImage(source.height, source.width);
			canvas.onLoaded().drawRegion(source, 0, 0, source.width, source.height, 5, 0, 0, 20);
			backImage = new TransformedImageItem(canvas, 0, 0, 20);

			wishButton = new ToggleButton(loadImage("ui_word_job_on.png", 5), loadImage("ui_word_job_off.png", 5));
			// The job button starts on, matching associateMode's default of false.
			wishButton.switchedOn = true;
			wishButton.onAction = new EventConnect() {
				@Override
				public void action() {
					associateMode = false;
					wishButton.switchedOn = true;
					associateButton.switchedOn = false;
					RecipePanel.ProfessionList professionList = recipePanel.professionList;
					int count = professionList.view.childCount();

					// 切回职业页时重置进度条动画
					for (int i = 0; i < count; i++) {
						// Zeroing displayedPercent makes each bar grow again from empty the next
						// time the recipe page paints, because ProgressLabel steps the shown value
						// toward percent on every frame.
						RecipePanel.RecipeItem.ProgressLabel progressLabel = ((RecipePanel.RecipeItem) professionList.view.getChild(i)).progressLabel;
						if (progressLabel != null) {
							progressLabel.displayedPercent = 0;
						}
					}
				}
			};
			associateButton = new ToggleButton(loadImage("ui_word_associate_on.png", 5), loadImage("ui_word_associate_off.png", 5));
			associateButton.onAction = new EventConnect() {
				@Override
				public void action() {
					associateMode = true;
					wishButton.switchedOn = false;
					associateButton.switchedOn = true;
				}
			};
			// The toggle's bounds are the back plate's, so contains covers the whole plate and
			// both buttons.
			setBounds(posX, posY, backImage.width3, backImage.height3, anchor);
		}

		@Override
		public void paint(BitmapGraphics g) {
			backImage.position(getMiddleX(), getMiddleY(), 3);
			backImage.paint(g);
			wishButton.position(backImage.getMiddleX(), backImage.getMiddleY(), 33);
			wishButton.paint(g);
			associateButton.position(backImage.getMiddleX(), backImage.getMiddleY(), 17);
			associateButton.paint(g);
		}

		@Override
		public void pointerPressed(int x, int y) {
			// Only marks the button under the pointer; the action waits for a release on that same
			// button.
			if (wishButton.contains(x, y)) {
				wishButton.pressed = true;
			} else if (associateButton.contains(x, y)) {
				associateButton.pressed = true;
			}
		}

		@Override
		public void pointerReleased(int x, int y) {
			// Fires only when the release lands on the button that was pressed. Both flags are
			// then cleared, so a later release cannot reuse an old press.
			if (wishButton.pressed && wishButton.contains(x, y)) {
				wishButton.action();
			} else if (associateButton.pressed && associateButton.contains(x, y)) {
				associateButton.action();
			}
			associateButton.pressed = wishButton.pressed = false;
		}

		/**
		 * Builds its on and off backgrounds with the same swapped-size canvas as the back plate,
		 * and paints the on or off pair according to switchedOn. action forwards to onAction only
		 * when one has been set.
		 */
		public class ToggleButton extends ActionButton {
			public boolean switchedOn; //当前状态是否为开
			public EventConnect onAction;
			public TransformedImageItem onBackground;
			public TransformedImageItem offBackground;
			public TransformedImageItem onLabel;
			public TransformedImageItem offLabel;

			public ToggleButton(GameImage onFace, GameImage offFace) {
				GameImage source = ImageCache.acquireImage("ui_button_on1.png", 5);
				GameImage canvas = GameMain.createBitmapImage(source.height, source.width);
				canvas.onLoaded().drawRegion(source, 0, 0, source.width, source.height, 5, 0, 0, 20);
				onBackground = new TransformedImageItem(canvas, 0, 0, 20);

				source = ImageCache.acquireImage("ui_button_off1.png", 5);
				canvas = GameMain.createBitmapImage(source.height, source.width);
				canvas.onLoaded().drawRegion(source, 0, 0, source.width, source.height, 5, 0, 0, 20);
				offBackground = new TransformedImageItem(canvas, 0, 0, 20);

				onLabel = new TransformedImageItem(onFace, 0, 0, 20);
				offLabel = new TransformedImageItem(offFace, 0, 0, 20);
				setBounds(posX, posY, onBackground.width3, onBackground.height3, anchor);
			}

			@Override
			public void action() {
				EventConnect eventConnect = this.onAction;
				if (eventConnect != null) {
					eventConnect.action();
				}
			}

			@Override
			public void paint(BitmapGraphics g) {
				if (switchedOn) {
					onBackground.position(getMiddleX(), getMiddleY(), 3);
					onBackground.paint(g);
					// The label is drawn 2 pixels below the background's centre.
					onLabel.position(getMiddleX(), getMiddleY() + 2, 3);
					onLabel.paint(g);
				} else {
					offBackground.position(getMiddleX(), getMiddleY(), 3);
					offBackground.paint(g);
					offLabel.position(getMiddleX(), getMiddleY() + 2, 3);
					offLabel.paint(g);
				}
			}
		}
	}

	/**
	 * Job page: the job list, or a JobDetailPanel once a selected row is tapped again, on the
	 * left, and the JobInfoPanel held in scrollBar on the right. Its RecipeLoader and PointsData
	 * send their requests when constructed, and their flags feed the paint fill.
	 */
	public class JobPanel extends Widget {
		public JobDetailPanel detailView;
		public JobListPanel jobList;
		public JobInfoPanel scrollBar;
		public RecipeLoader careerInfo;
		public PointsData infoBar;

		public JobPanel() {
			setBounds(posX, posY, CareerScreen.this.width3, CareerScreen.this.height3, anchor);
			// null means the job list is shown. The return and confirm paths set it back to null,
			// and a tap on the already selected list row creates it.
			detailView = null;//职业详情
			jobList = new JobListPanel();//左侧的职业列表
			scrollBar = new JobInfoPanel();
			careerInfo = new RecipeLoader(); // 职业列表数据
			infoBar = new PointsData(); // 职业点数
		}

		/**
		 * 显示所选职业的说明与按钮
		 */
		public final void showJob(JobEntry jobEntry) {
			// Rebuilds the info panel for one entry. It clears the buttons and text, then reads
			// three bracketed sections of jobinfo.dat named from the profession name plus a
			// suffix, replacing their line breaks with '$'.
			JobInfoPanel jobInfoPanel = scrollBar;
			jobInfoPanel.buttons.removeAllElements();
			// jobType picks the profession name here and is the id sent by the change-job and
			// delete requests.
			jobInfoPanel.jobType = (byte) jobEntry.info.slot;
			try {
				jobInfoPanel.list.removeAllChildren();
				String professionName = ResourceHelper.getProfessionName(jobInfoPanel.jobType);
				TextDocument reader = new TextDocument(GameMain.openInputFile("jobinfo.dat"));

				String highlight = reader.getBracketSection(professionName + "职业说明");
				RichText text = new RichText(UiHelper.font18Plain, reader.replaceLineBreaks(highlight, String.valueOf('$')), jobInfoPanel.list.width3, 4);
				text.baseColor = 16777215;
				jobInfoPanel.list.addChild(text);

				String desc = reader.getBracketSection(professionName + "职业特性");
				jobInfoPanel.list.addChild(jobInfoPanel.new JobInfoColorPanel("职业特性", reader.replaceLineBreaks(desc, String.valueOf('$')), jobInfoPanel.list.width3));

				String jobGrow = reader.getBracketSection(professionName + "职业成长");
				jobInfoPanel.list.addChild(jobInfoPanel.new JobInfoColorPanel("职业成长", reader.replaceLineBreaks(jobGrow, String.valueOf('$')), jobInfoPanel.list.width3));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 当前职业不显示转职和删除按钮
			if (jobInfoPanel.jobType != battle2.BattleScene.gameData.jobIcon) {
				jobInfoPanel.buttons.addElement(jobInfoPanel.new ChangeJobButton());
				// For a job other than the current one, change is always offered and delete only
				// for learned entries (kind 1).
				if (jobEntry.kind == 1) {
					jobInfoPanel.buttons.addElement(jobInfoPanel.new DeleteJobButton());
				}
			}
		}

		@Override
		public void paint(BitmapGraphics g) {
			// The detail view takes the left area in place of the list, while the info panel on
			// the right stays in both states.
			if (detailView == null) {
				jobList.position(modeToggle.getRight(), getTop() + 98, 20);
				jobList.paint(g);
			} else {
				detailView.position(modeToggle.getRight() + 8, getTop() + 106, 20);
				detailView.paint(g);
			}
			scrollBar.position(getRight() - 32, getTop() + 106, 24);
			scrollBar.paint(g);
		}

		@Override
		public void pointerDragged(int x, int y) {
			// While the detail view is open, drags go straight to its talent grid. The info panel
			// receives every drag either way.
			if (detailView != null) {
				detailView.talentList.bar.pointerDragged(x, y);
			} else {
				jobList.pointerDragged(x, y);
			}
			scrollBar.pointerDragged(x, y);
		}

		@Override
		public void pointerPressed(int x, int y) {
			// Presses are tried in the order detail view, job list, info panel, and only the first
			// match gets one. Inside the job list, only its scrolling list is passed the press.
			if (detailView != null && detailView.contains(x, y)) {
				detailView.pointerPressed(x, y);
			} else if (jobList.contains(x, y)) {
				if (jobList.list.contains(x, y)) {
					jobList.list.pointerPressed(x, y);
				}
			} else if (scrollBar.contains(x, y)) {
				scrollBar.pointerPressed(x, y);
			}
		}

		@Override
		public void pointerReleased(int x, int y) {
			// Releases are not hit-tested here; each child checks its own pressed flags and
			// bounds.
			if (detailView != null) {
				detailView.pointerReleased(x, y);
			} else {
				jobList.list.pointerReleased(x, y);
			}
			scrollBar.pointerReleased(x, y);
		}

		/**
		 * JobListPanel中的一个职业的详情
		 */
		public class JobDetailPanel extends Widget {
			public AttachRecord job;
			/**
			 * Working copy of the available job points, taken when the panel opens. Talent taps
			 * lower it, and its difference from infoBar.points is what ConfirmAssign sends and
			 * what ReturnButton asks about discarding.
			 */
			public int points;
			public TransformedImageItem frame;
			public TransformedImageItem line;
			public app.ui.hero.JobPanel strengthView;
			public CountBadge bonusView;
			public SkillList talentList;
			public PointsLabelPanel pointsLabel;
			public Vector buttons;

			/**
			 * entryType is the entry's kind. Only kind 1 gets the confirm button, and SkillList
			 * separately makes the list preview-only for other kinds.
			 */
			public JobDetailPanel(JobEntry jobEntry, int entryType) {
				setBounds(posX, posY, 400, 344, anchor);
				this.job = jobEntry.info;
				this.points = JobPanel.this.infoBar.points;
				frame = new TransformedImageItem(new TiledBox(loadImage("rect5.png", 5), this.width3, height3 - 24).image);
				line = new TransformedImageItem(loadImage("line13.png", 5));

				strengthView = new app.ui.hero.JobPanel();
				// The strength view is filled from the job's slot id.
				strengthView.showJob(job.slot);

				// The badge starts at info.amount, the job level, and TalentGrid rewrites it after
				// each point spent.
				bonusView = new CountBadge(job.amount);
				// The job level is passed as the invested-point total that SkillList splits across
				// the talent thresholds.
				talentList = new SkillList(jobEntry, jobEntry.info.amount, width3 - 48, frame.height3 - 96);
				pointsLabel = new PointsLabelPanel();

				(buttons = new Vector()).addElement(new ReturnButton());
				if (entryType == 1) {
					buttons.addElement(new ConfirmAssignButton());
				}
			}

			@Override
			public void paint(BitmapGraphics g) {
				frame.position(getMiddleX(), getBottom(), 33);
				frame.paint(g);

				pointsLabel.position(frame.getRight() - 128, frame.getTop() + 2, 33);
				pointsLabel.paint(g);

				strengthView.position(frame.getLeft() + 8, frame.getTop() + 10, 36);
				strengthView.paint(g);

				bonusView.position(frame.getLeft() + 32, frame.getTop() + 40, 6);
				bonusView.paint(g);

				line.position(frame.getMiddleX(), bonusView.getBottom() + 16, 17);
				line.paint(g);

				talentList.position(frame.getMiddleX(), frame.getBottom() - 16, 33);
				talentList.paint(g);
				for (int i = 0; i < buttons.size(); i++) {
					ActionButton button = (ActionButton) buttons.elementAt(i);
					// Buttons are laid out right to left from the frame's right edge, 96 pixels
					// apart, so Return is rightmost and Confirm sits to its left.
					button.position(frame.getRight() - 16 - i * 96, frame.getTop() + 8, 24);
					button.paint(g);
				}
			}

			@Override
			public void pointerDragged(int x, int y) {
				talentList.bar.pointerDragged(x, y);
			}

			@Override
			public void pointerPressed(int x, int y) {
				// The talent grid and the buttons are tested separately, so one press can reach
				// both.
				if (talentList.contains(x, y) && talentList.bar.contains(x, y)) {
					talentList.bar.pointerPressed(x, y);
				}

				for (int i = 0; i < buttons.size(); i++) {
					ActionButton button = (ActionButton) buttons.elementAt(i);
					if (button.contains(x, y)) {
						button.push(true);
						break;
					}
				}
			}

			@Override
			public void pointerReleased(int x, int y) {
				talentList.bar.pointerReleased(x, y);

				for (int i = 0; i < buttons.size(); i++) {
					ActionButton button = (ActionButton) buttons.elementAt(i);
					// Fires a pressed button whose bounds contain the release, then clears every
					// button's pressed state.
					if (button.pressed && button.contains(x, y)) {
						button.action();
					}
					button.push(false);
				}
			}

			public class ReturnButton extends FrameButton {
				public ReturnButton() {
				}

				@Override
				public void action() {
					SoundEffects.play((byte) 3, 1);
					// Any points spent, meaning the local count is below infoBar.points, bring up
					// a dialog before they are discarded; otherwise the detail view closes at
					// once. With 10 available and 2 taps, 8 < 10, so the dialog appears.
					if (JobDetailPanel.this.points < JobPanel.this.infoBar.points) {
						ScreenManager.pushScreen(new ReturnConfirmDialog());
					} else {
						JobPanel.this.detailView = null;
					}
				}

				@Override
				public GameImage createIcon() {
					return loadImage("word_return.png", 7);
				}

				public class ReturnConfirmDialog extends PanelScreen {
					public ReturnConfirmDialog() {
						super.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
					}

					@Override
					public void cancel() {
						ScreenManager.removeScreen(this);
					}

					@Override
					public void confirm() {
						ScreenManager.removeScreen(this);
						// Closing the detail view drops the local point taps. Nothing about them
						// was sent.
						JobPanel.this.detailView = null;
					}

					@Override
					public String getMessage() {
						return "是否取消之前所分配的点数？";
					}
				}
			}

			/**
			 * JobDetailPanel中的确认分配按钮
			 */
			public class ConfirmAssignButton extends FrameButton {
				public ConfirmAssignButton() {
				}

				@Override
				public void action() {
					SoundEffects.play((byte) 4, 1);
					// Same spent-points check as Return: with nothing spent it only closes,
					// otherwise it asks before sending.
					if (JobDetailPanel.this.points < JobPanel.this.infoBar.points) {
						ScreenManager.pushScreen(new AssignConfirmDialog());
					} else {
						JobPanel.this.detailView = null;
					}
				}

				@Override
				public GameImage createIcon() {
					return loadImage("word_confirm.png", 7);
				}

				/**
				 * Shares key 167 with the points, delete-cost and delete replies. Each of them
				 * reads the first payload byte and acts only on its own value: 0 for points, 1
				 * here, 2 for the delete cost and 3 for the delete.
				 */
				public class AssignReply implements NetReply {
					public AssignReply() {
					}

					@Override
					public String getKey() {
						return String.valueOf(167);
					}

					@Override
					public void readData(ByteArrayInputStream stream) {
						//移除键值
						GameMain.engineBridge.handlers.remove(String.valueOf(167));
						try {
							DataInputStream input = new PrefixedDataInput(stream);
							// A payload whose first byte is not 1 is otherwise ignored, but the
							// handler has already been removed and the loading indicator still
							// closes.
							if (input.readByte() == 1) {
								switch (input.readByte()) {
								case 0:
									// Success rebuilds every panel, which also drops this detail
									// view and reloads the points and level.
									resetPanels();
									TipManager.getInstance().showTip(null, "操作成功！");
									break;
								case 1:
									TipManager.getInstance().showTip(null, "没有该职业");
									break;
								case 2:
									TipManager.getInstance().showTip(null, "点数不足");
									break;
								case 3:
									TipManager.getInstance().showTip(null, "超过最大等级");
									break;
								default:
									TipManager.getInstance().showTip(null, "分配职业点发生未知错误");
								}
							}
							input.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						UiHelper.closeLoading();
					}
				}

				public class AssignConfirmDialog extends PanelScreen {
					public AssignConfirmDialog() {
						super.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
					}

					@Override
					public void cancel() {
						ScreenManager.removeScreen(this);
					}

					@Override
					public void confirm() {
						ScreenManager.removeScreen(this);
						try {
							NetReply reply = new AssignReply();
							GameMain.engineBridge.handlers.put(reply.getKey(), reply);
							ByteArrayOutputStream bytes = new ByteArrayOutputStream();
							DataOutputStream out = new PrefixedDataOutput(bytes);
							// Request body: type byte 1, the job's slot id, then the spent amount
							// as an int. With 10 available and 7 left locally, it sends 3.
							out.writeByte(1);// type：1 分配点数
							out.writeByte(JobDetailPanel.this.job.slot);// 当前选择的职业编号
							out.writeInt(JobPanel.this.infoBar.points - JobDetailPanel.this.points);
							byte[] data = bytes.toByteArray();
							bytes.close();
							out.close();
							// Sent as command byte -89, whose unsigned value 167 is the key
							// AssignReply is registered under.
							GameMain.engineBridge.sendPacket((byte) -89, data);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public String getMessage() {
						return "是否确认分配之前的所有点数？";
					}
				}
			}

			/**
			 * Builds the talent pages for one job and works out each talent's share of the
			 * invested points. It records in selectedTalent the talent that the next spent point
			 * goes to, and TalentGrid.handleTap then moves points in and advances selectedTalent.
			 */
			public class SkillList extends Widget {
				public int spacing;
				public TalentGrid bar;
				public Vector talentItems;
				public TalentItem selectedTalent;
				/**
				 * True when the list is only a preview because the entry is not learned.
				 * TalentGrid then ignores taps.
				 */
				public boolean scrolled;

				/**
				 * 填充技能列表
				 * 
				 * @param jobEntry
				 * @param skillCount
				 *            已投入的点数
				 * @param width
				 *            技能列表宽
				 * @param height
				 *            技能列表高
				 */
				public SkillList(JobEntry jobEntry, int skillCount, int width, int height) {
					setBounds(posX, posY, width, height, anchor);
					// Each ItemAttribute.cost is a cumulative threshold of invested points, and a
					// talent's own share is the gap to the previous threshold. With costs 3, 7, 12
					// and spacing 5, the second talent needs 4 points and holds 5 - 3 = 2, so it
					// shows 2/4. The third needs 5 and holds max(0, 5 - 7) = 0.
					spacing = skillCount;
					(bar = new TalentGrid(width3, height3 - 8)).dots.spacing = 16;
					talentItems = new Vector();
					// The talent list comes from ProfessionLoader for the job's slot. An empty
					// list leaves the grid without pages.
					Vector<ItemAttribute> professions = new ProfessionLoader(jobEntry.info.slot).professions; // 职业所有技能
					if (!professions.isEmpty()) {
						ItemAttribute tempTalent = null;
						for (int index = 0; index < professions.size(); index++) {
							ItemAttribute talent = professions.elementAt(index);
							TalentItem talentItem = new TalentItem(talent);
							talentItems.addElement(talentItem);

							int capacityAmount; // 本级所需点数
							int spacingAmount; // 本级已投入点数

							// tempTalent trails one step behind. For the first talent it is set to
							// that talent; from the second on it still holds the previous talent
							// while the share is computed, and only then advances.
							if (tempTalent == null) {
								tempTalent = professions.firstElement();
								capacityAmount = tempTalent.cost;
								spacingAmount = Math.min(capacityAmount, spacing);

								// The first talent is selected when its threshold is above the
								// invested points, for example cost 3 with 2 points.
								if (tempTalent.cost > spacing) {
									selectedTalent = talentItem;
								}
							} else {
								capacityAmount = talent.cost - tempTalent.cost;
								spacingAmount = Math.min(capacityAmount, Math.max(0, spacing - tempTalent.cost));

								// Selects the talent whose threshold is the first one above the
								// invested points: with costs 3, 7, 12 and 5 points, 7 > 5 and 3
								// <= 5 pick the second. If every threshold is reached, nothing is
								// selected.
								if (talent.cost > spacing && tempTalent.cost <= spacing) {
									selectedTalent = talentItem;
								}
								tempTalent = talent;
							}

							if (jobEntry.kind != 1) {
								// 仅预览
								if (talentItem.talent.cost - capacityAmount > 0) {
									// tempTalent is already the current talent here, so cost minus
									// share is the previous threshold. Costs 3, 7 and 12 give the
									// labels "--/--", "Lv.3" and "Lv.7".
									talentItem.label = new RichText(UiHelper.font18Plain, new StringBuilder().append("Lv.").append(talentItem.talent.cost - capacityAmount).toString());
								} else {
									talentItem.label = new RichText(UiHelper.font18Plain, "--/--");
								}
								talentItem.label.baseColor = 16711680;
								scrolled = true;
							} else if (spacingAmount < capacityAmount) {
								talentItem.setProgress(spacingAmount, capacityAmount);
							} else {
								talentItem.unlocked = true;
								(talentItem.label = new RichText(UiHelper.font18Plain, "已激活")).baseColor = 65280;
							}

							// 往TalentGrid中添加item
							Vector rows = bar.pages;
							// A page holds columns × rows cells, which is 8 with the 4 and 2
							// passed here, so the ninth talent starts a second page.
							if (rows.isEmpty()) {
								bar.addPage(new GridBase(bar.width3, bar.height3, 4, 2, 104, 88));
							}
							boolean cellsFull = true;
							// Adds the item to each page that still has room. A page is only added
							// once every earlier page is full, so only the last page can have room
							// and the item is placed once.
							for (int i = 0; i < rows.size(); i++) {
								GridBase row = (GridBase) rows.elementAt(i);
								if (row.cells.size() == row.columns * row.rows) {
									continue;
								}
								row.addCell(talentItem);
								cellsFull = false;
							}
							if (cellsFull) {
								GridBase newRow = new GridBase(bar.width3, bar.height3, 4, 2, 104, 88);
								newRow.addCell(talentItem);
								bar.addPage(newRow);
							}
						}
					}
				}

				@Override
				public void paint(BitmapGraphics g) {
					bar.position(getMiddleX(), getBottom() - 8, 33);
					bar.paint(g);
				}

				@Override
				public void pointerDragged(int x, int y) {
					bar.pointerDragged(x, y);
				}

				@Override
				public void pointerPressed(int x, int y) {
					if (bar.contains(x, y)) {
						bar.pointerPressed(x, y);
					}
				}

				@Override
				public void pointerReleased(int x, int y) {
					bar.pointerReleased(x, y);
				}

				public class WrappedText extends Widget {
					public Font font = UiHelper.font14Plain;
					public int color = 16777215;
					public int lineSpacing = 2;
					public Vector lines = new Vector();

					public WrappedText(String text, int maxWidth) {
						// 有'+'时在'+'前换行，否则按宽度折行
						if (text.indexOf('+') != -1) {
							// Splits only at the first '+': "Atk+5+2" becomes "Atk" and "+5+2".
							int plusIndex = text.indexOf('+');
							lines.addElement(text.substring(0, plusIndex));
							lines.addElement(text.substring(plusIndex));
						} else {
							char[] chars = text.toCharArray();
							int width = 0;
							String lineBuilder = "";
							for (int i = 0; i < chars.length; i++) {
								// A line closes on the character that makes the running width
								// reach maxWidth, and that character stays on the line, so a line
								// can exceed maxWidth. With 15-pixel characters and maxWidth 40,
								// the third character makes 45 and ends a three-character line.
								width = font.charWidth(chars[i]) + width;
								if (width < maxWidth) {
									lineBuilder = new StringBuilder().append(lineBuilder).append(chars[i]).toString();
									// The last character flushes a partial line. If that character
									// already closed a line, nothing more is added, and an empty
									// text produces no lines.
									if (i == chars.length - 1) {
										lines.addElement(lineBuilder);
									}
								} else {
									lines.addElement(new StringBuilder().append(lineBuilder).append(chars[i]).toString());
									width = 0;
									lineBuilder = "";
								}
							}
						}
						// Height is the line count times font height plus spacing, minus one
						// spacing. With a 14-pixel font and spacing 2, two lines give 30.
						setBounds(posX, posY, maxWidth, (font.height + lineSpacing) * lines.size() - lineSpacing, anchor);
					}

					@Override
					public void paint(BitmapGraphics g) {
						g.setColor(this.color);
						g.setFont(this.font);
						for (int i = 0; i < lines.size(); i++) {
							String line = (String) lines.elementAt(i);
							// Rows step by the font height plus 2, which equals lineSpacing's
							// initial value.
							g.drawString(line, getMiddleX(), (font.height + 2) * i + getTop(), 17);
						}
						g.setFont(GameCanvas.font);
					}
				}

				/**
				 * 技能显示
				 */
				public class TalentItem extends SelectableItem {
					public RichText label;
					public boolean unlocked;
					/**
					 * Points held so far; target is the number this talent needs. handleTap raises
					 * cost by one per tap until it equals target.
					 */
					public int cost;
					public int target;
					public ItemAttribute talent;
					public TransformedImageItem onIcon;
					public TransformedImageItem offIcon;
					public WrappedText nameText;

					public TalentItem(ItemAttribute talent) {
						setBounds(posX, posY, 76, 96, anchor);
						this.talent = talent;
						onIcon = new TransformedImageItem(loadImage("talent_bg_on.png", 5));
						offIcon = new TransformedImageItem(loadImage("talent_bg_off.png", 5));
						nameText = new WrappedText(talent.value, 40);
					}

					/**
					 * A talent that holds nothing and is not the selected one gets the red "Lv."
					 * label, and talent.cost minus its need is the previous threshold. Any other
					 * case shows held/needed.
					 */
					public void setProgress(int key, int value) {
						cost = key;
						target = value;
						if (key == 0 && this != SkillList.this.selectedTalent) {
							(label = new RichText(UiHelper.font18Plain, new StringBuilder().append("Lv.").append(talent.cost - value).toString())).baseColor = 16711680;
						} else {
							showProgressLabel(key, value);
						}
					}

					public void showProgressLabel(int current, int max) {
						(label = new RichText(UiHelper.font18Plain, TextUtil.concatWithInts(current, "/", max))).baseColor = 16777215;
					}

					@Override
					public boolean contains(int x, int y) {
						// Hit-testing uses the icons, whose bounds follow where they were last
						// painted, not the item's own 76×96 box.
						return onIcon.contains(x, y) || offIcon.contains(x, y);
					}

					@Override
					public void paint(BitmapGraphics g) {
						if (unlocked) {
							// A pressed icon is drawn one pixel right and one pixel down.
							if (pressed) {
								onIcon.position(getMiddleX() + 1, getTop() + 1, 17);
							} else {
								onIcon.position(getMiddleX(), getTop(), 17);
							}
							onIcon.paint(g);

							nameText.color = 16776960;
							nameText.position(onIcon.getMiddleX(), onIcon.getMiddleY(), 3);
							nameText.paint(g);
						} else {
							if (pressed) {
								offIcon.position(getMiddleX() + 1, getTop() + 1, 17);
							} else {
								offIcon.position(getMiddleX(), getTop(), 17);
							}
							offIcon.paint(g);

							nameText.color = 13421772;
							nameText.position(offIcon.getMiddleX(), offIcon.getMiddleY(), 3);
							nameText.paint(g);
						}
						if (label != null) {
							label.position(getMiddleX(), getBottom(), 33);
							label.paint(g);
						}
					}
				}

				public class TalentGrid extends Carousel {
					public TalentGrid(int width, int height) {
						super(width, height);
					}

					/**
					 * 点击当前可升级的技能时投入一点
					 */
					@Override
					public void handleTap(int row, int col) {
						SkillList skillList = SkillList.this;
						// A preview list never spends points; the tap only clears the pressed
						// look.
						if (skillList.scrolled) {
							TalentItem item = (TalentItem) itemAt(row, col);
							if (item != null) {
								item.pressed = false;
							}
							return;
						}
						TalentItem selectTalent = skillList.selectedTalent;
						if (selectTalent != null) {
							TalentItem talentItem = (TalentItem) itemAt(row, col);
							// Only a tap on the currently selected, still-locked talent spends a
							// point. A tap on any other talent just clears its pressed flag.
							if (selectTalent == talentItem && !selectTalent.unlocked) {
								JobDetailPanel detailPanel = JobDetailPanel.this;
								int remaining = detailPanel.points;
								// With no local points left, the tap changes nothing.
								if (remaining > 0) {
									detailPanel.points = remaining - 1;
									int current = selectTalent.cost;
									int max = selectTalent.target;
									// Raises the held points by one, and reaching target unlocks
									// the talent: 3/4 becomes 4/4 and shows the activated label
									// instead of a count.
									if (current < max) {
										int next = current + 1;
										selectTalent.cost = next;
										if (next == max) {
											selectTalent.unlocked = true;
											(selectTalent.label = new RichText(UiHelper.font18Plain, "已激活")).baseColor = 65280;
										} else {
											selectTalent.setProgress(next, max);
										}
									}
									// After an unlock, the selection moves to the next talent in
									// list order, and its label switches to held/needed, which can
									// replace the red level label it had while unselected. The
									// last talent has no successor, so the selection stays on it
									// and later taps fail the locked check.
									if (selectTalent.unlocked) {
										int index = skillList.talentItems.indexOf(selectTalent);
										if (index > -1) {
											int nextTalentIndex = index + 1;
											if (nextTalentIndex < skillList.talentItems.size()) {
												TalentItem nextTalent = (TalentItem) skillList.talentItems.elementAt(nextTalentIndex);
												skillList.selectedTalent = nextTalent;
												nextTalent.showProgressLabel(nextTalent.cost, nextTalent.target);
											}
										}
									}
									CountBadge badge = detailPanel.bonusView;
									// usePoint is the job level plus the points spent so far:
									// level 5, 10 available and 7 left give 5 + 10 - 7 = 8. A
									// result of 0 is shown as "∞".
									int usePoint = detailPanel.job.amount + JobPanel.this.infoBar.points - detailPanel.points;
									if (usePoint == 0) {
										badge.text.setValue("∞");
									} else {
										badge.text.setValue(String.valueOf(usePoint));
									}
									// Fits the badge's bounds to the size of its new text.
									badge.setBounds(badge.posX, badge.posY, badge.text.width3, badge.text.height3, badge.anchor);
								}
							}
							if (talentItem != null) {
								talentItem.pressed = false;
							}
						}
					}
				}
			}

			public class PointsLabelPanel extends Widget {
				public TransformedImageItem background = new TransformedImageItem(loadImage("strip5.png", 5));
				public TransformedImageItem icon = new TransformedImageItem(loadImage("word_jobpoint.png", 7));
				public SymbolDisplay value = new SymbolDisplay();

				public PointsLabelPanel() {
					setBounds(posX, posY, background.width3, background.height3, anchor);
				}

				@Override
				public void paint(BitmapGraphics g) {
					background.position(getMiddleX(), getMiddleY(), 3);
					background.paint(g);

					icon.position(getLeft() + 80, getMiddleY(), 6);
					icon.paint(g);

					// Reads the detail panel's local points on every paint, so each tap shows at
					// once.
					value.setTextAt(String.valueOf(JobDetailPanel.this.points), getRight() - 80, getMiddleY(), 10);
					value.paint(g);
				}
			}
		}

		/**
		 * 转职确认
		 */
		public class ChangeJobDialog extends PanelScreen {
			public int professionId;

			public ChangeJobDialog(int professionId) {
				this.professionId = professionId;
				super.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			}

			@Override
			public void cancel() {
				ScreenManager.removeScreen(this);
			}

			@Override
			public void confirm() {
				ScreenManager.removeScreen(this);
				try {
					UiHelper.showLoading();
					NetReply reply = new ChangeJobReply();
					GameMain.engineBridge.handlers.put(reply.getKey(), reply);
					// Sends command 78 with the profession id as one byte. ChangeJobReply is
					// registered beforehand under the matching key.
					GameMain.engineBridge.sendByteValue((byte) 78, (byte) professionId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getMessage() {
				// Each '¤' is followed by a six-digit hex value: first the one getHexColorById
				// gives for this profession, then ffffff, around the profession name.
				return new StringBuffer().append("转职成为【").append('¤').append(ResourceHelper.getHexColorById(professionId))
						.append(ResourceHelper.getProfessionName(professionId)).append('¤').append("ffffff")
						.append("】，确定吗？").toString();
			}

			public class ChangeJobReply implements NetReply {
				public ChangeJobReply() {
				}

				@Override
				public String getKey() {
					return String.valueOf(78);
				}

				@Override
				public void readData(ByteArrayInputStream stream) {
					GameMain.engineBridge.handlers.remove(String.valueOf(78));
					try {
						DataInputStream input = new PrefixedDataInput(stream);
						byte result = input.readByte();
						// Result 0 is success, 1 and 2 show tips, and any other value shows
						// nothing. The loading indicator closes in every case, including a parse
						// error.
						if (result != 0) {
							if (result != 1) {
								if (result == 2) {
									TipManager.getInstance().showTip(null, "激活职业数量已达上限");
								}
							} else {
								TipManager.getInstance().showTip(null, "不能转职该职业");
							}
						} else {
							SoundEffects.play((byte) 6, 1);
							// The current job id is updated locally before resetPanels, so showJob
							// in the rebuilt panels hides the change and delete buttons for the
							// new job.
							battle2.BattleScene.gameData.jobIcon = (byte) ChangeJobDialog.this.professionId;
							TipManager.getInstance().showTip(null, "转职成功");
							resetPanels();
						}
						input.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					UiHelper.closeLoading();
				}
			}
		}

		/**
		 * 右侧的职业信息
		 */
		public class JobInfoPanel extends Widget {
			/**
			 * Slot id of the job on display, set by showJob and sent by the change-job and delete
			 * requests.
			 */
			public byte jobType;
			public TransformedImageItem frame;
			public RichText title;
			public TransformedImageItem line;
			public VerticalScrollPanel list;
			public ProgressBar scrollBar;
			public Vector buttons;

			public JobInfoPanel() {
				setBounds(posX, posY, 440, 344, anchor);
				frame = new TransformedImageItem(new TiledBox(loadImage("rect5.png", 5), width3, height3).image);
				(title = new RichText(UiHelper.font22Style3, " ● 职业信息")).baseColor = 16777215;
				line = new TransformedImageItem(loadImage("line5.png", 5));
				VerticalScrollPanel panel = new VerticalScrollPanel(width3 - 48, height3 - 88);
				list = panel;
				panel.gap = 8;
				// The scroll bar is six sevenths of the list height long.
				scrollBar = new ProgressBar(panel.height3 * 6 / 7);
				buttons = new Vector();
			}

			@Override
			public void onLoaded() {
				if (list != null) {
					list.onLoaded();
				}
			}

			@Override
			public void paint(BitmapGraphics g) {
				frame.position(getMiddleX(), getMiddleY(), 3);
				frame.paint(g);
				title.position(frame.getLeft() + 16, frame.getTop() + 24, 20);
				title.paint(g);
				line.position(title.getLeft(), title.getBottom() + 4, 20);
				line.paint(g);
				list.position(frame.getMiddleX(), frame.getBottom() - 24, 33);
				list.paint(g);
				if (!list.isEmpty()) {
					scrollBar.position(list.getRight() + 8, list.getMiddleY(), 3);
					// Layout gets the list top, the first child's top, the content height, the
					// view height and the scroll offset. It runs only when the list has children,
					// since it reads getFirstChild.
					scrollBar.layout(list.getTop(), list.getFirstChild().getTop(), list.contentHeight, list.height3, list.getScrollOffset());
					scrollBar.paint(g);
				}
				// Buttons are hidden while the detail view is open, and the press and release
				// handlers skip them in that state too.
				if (JobPanel.this.detailView == null) {
					for (int i = 0; i < buttons.size(); i++) {
						ActionButton button = (ActionButton) buttons.elementAt(i);
						button.position(frame.getRight() - 16 - i * 96, frame.getTop() + 4, 24);
						button.paint(g);
					}
				}
			}

			@Override
			public void pointerDragged(int x, int y) {
				list.pointerDragged(x, y);
				if (list.dragging) {
					scrollBar.start();
				}
			}

			@Override
			public void pointerPressed(int x, int y) {
				// The scrolling list takes precedence: a button can only be pressed at a point
				// outside the list.
				if (list.contains(x, y)) {
					list.pointerPressed(x, y);
				} else if (JobPanel.this.detailView == null) {
					for (int i = 0; i < buttons.size(); i++) {
						ActionButton button = (ActionButton) buttons.elementAt(i);
						if (button.contains(x, y)) {
							button.push(true);
							return;
						}
					}
				}
			}

			@Override
			public void pointerReleased(int x, int y) {
				list.pointerReleased(x, y);
				if (JobPanel.this.detailView == null) {
					for (int i = 0; i < buttons.size(); i++) {
						ActionButton button = (ActionButton) buttons.elementAt(i);
						if (button.pressed && button.contains(x, y)) {
							button.action();
						}
						button.push(false);
					}
				}
			}

			/**
			 * 删除职业按钮：先询问所需宝石
			 */
			public class DeleteJobButton extends FrameButton {
				public DeleteJobButton() {
				}

				/**
				 * First step of deletion: shows loading and sends type 2 with the job id under
				 * command -89 to ask the gem cost. DeleteCostReply then opens the confirm dialog.
				 */
				@Override
				public void action() {
					SoundEffects.play((byte) 4, 1);
					UiHelper.showLoading();
					NetReply reply = new DeleteCostReply();
					GameMain.engineBridge.handlers.put(reply.getKey(), reply);
					try {
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						DataOutputStream out = new PrefixedDataOutput(bytes);
						out.writeByte(2);
						out.writeByte(JobInfoPanel.this.jobType);
						byte[] data = bytes.toByteArray();
						bytes.close();
						out.close();
						GameMain.engineBridge.sendPacket((byte) -89, data);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public GameImage createIcon() {
					return loadImage("word_delete.png", 7);
				}

				public class DeleteConfirmDialog extends PanelScreen {
					public int gemCost;

					public DeleteConfirmDialog(int gemCost) {
						this.gemCost = gemCost;
						super.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
					}

					@Override
					public void cancel() {
						ScreenManager.removeScreen(this);
					}

					/**
					 * Second step: sends type 3 with the same job id, and DeleteReply handles the
					 * outcome.
					 */
					@Override
					public void confirm() {
						ScreenManager.removeScreen(this);
						try {
							UiHelper.showLoading();
							NetReply reply = new DeleteReply();
							GameMain.engineBridge.handlers.put(reply.getKey(), reply);
							ByteArrayOutputStream bytes = new ByteArrayOutputStream();
							DataOutputStream out = new PrefixedDataOutput(bytes);
							out.writeByte(3);
							out.writeByte(JobInfoPanel.this.jobType);
							byte[] data = bytes.toByteArray();
							bytes.close();
							out.close();
							GameMain.engineBridge.sendPacket((byte) -89, data);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public String getMessage() {
						// The gem cost is placed between '¤' hex markers, and '$', the same
						// character showJob puts in place of line breaks, separates it from the
						// question.
						return new StringBuffer().append("删除该职业需要").append('¤')
								.append("66cc00").append(gemCost + "宝石").append('$').append('¤')
								.append("ffffff").append("确定这样做吗？").toString();
					}

					public class DeleteReply implements NetReply {
						public DeleteReply() {
						}

						@Override
						public String getKey() {
							return String.valueOf(167);
						}

						@Override
						public void readData(ByteArrayInputStream stream) {
							GameMain.engineBridge.handlers.remove(String.valueOf(167));
							try {
								DataInputStream input = new PrefixedDataInput(stream);
								// Only a payload whose first byte is 3 is read. Result 0 rebuilds
								// the panels, 1 shows the not-deletable tip, 2 opens the
								// insufficient-funds screen, and other values show nothing.
								if (input.readByte() == 3) {
									byte result = input.readByte();
									if (result != 0) {
										if (result != 1) {
											if (result == 2) {
												ScreenManager.pushScreen(new InsufficientFundsScreen(1));
											}
										} else {
											TipManager.getInstance().showTip(null, "该职业不可删除");
										}
									} else {
										resetPanels();
										TipManager.getInstance().showTip(null, "删除职业成功");
									}
								}
								input.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
							UiHelper.closeLoading();
						}
					}
				}

				public class DeleteCostReply implements NetReply {
					public DeleteCostReply() {
					}

					@Override
					public String getKey() {
						return String.valueOf(167);
					}

					@Override
					public void readData(ByteArrayInputStream stream) {
						GameMain.engineBridge.handlers.remove(String.valueOf(167));
						try {
							DataInputStream input = new PrefixedDataInput(stream);
							// First byte 2 marks the cost answer. A nonzero status shows the
							// not-deletable tip; otherwise the next int is the gem cost shown by
							// the confirm dialog.
							if (input.readByte() == 2) {
								if (input.readByte() != 0) {
									TipManager.getInstance().showTip(null, "该职业不可删除");
								} else {
									int gemCost = input.readInt();
									ScreenManager.pushScreen(new DeleteConfirmDialog(gemCost));
								}
							}
							input.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						UiHelper.closeLoading();
					}
				}
			}

			public class ChangeJobButton extends FrameButton {
				public ChangeJobButton() {
				}

				@Override
				public void action() {
					SoundEffects.play((byte) 4, 1);
					// The dialog is created through JobPanel because ChangeJobDialog is JobPanel's
					// inner class; it is given the id of the job on display.
					ScreenManager.pushScreen(JobPanel.this.new ChangeJobDialog(JobInfoPanel.this.jobType));
				}

				@Override
				public GameImage createIcon() {
					return loadImage("word_changejob.png", 7);
				}
			}

			public class JobInfoColorPanel extends Widget {
				public TransformedImageItem titleIcon = new TransformedImageItem(loadImage("name_strip.png", 5));
				public RichText titleText;
				public RichText richText;

				public JobInfoColorPanel(String title, String content, int width) {
					(titleText = new RichText(UiHelper.titleFont, title)).baseColor = 16449520;
					RichText text = new RichText(UiHelper.font18Plain, content, width, 4);
					richText = text;
					text.baseColor = 16777215;
					// Height is the title strip, an 8-pixel gap and the wrapped text. The text is
					// painted bottom-aligned, so the gap sits between strip and text.
					setBounds(posX, posY, width, titleIcon.height3 + 8 + text.height3, anchor);
				}

				@Override
				public void paint(BitmapGraphics g) {
					titleIcon.position(getLeft(), getTop(), 20);
					titleIcon.paint(g);
					titleText.position(titleIcon.getLeft(), titleIcon.getMiddleY(), 6);
					titleText.paint(g);
					richText.position(getMiddleX(), getBottom(), 33);
					richText.paint(g);
				}
			}
		}

		/**
		 * JobPanel中左侧的职业列表
		 */
		public class JobListPanel extends Widget {
			public JobItemList list;
			public ProgressBar scrollBar;

			public JobListPanel() {
				setBounds(posX, posY, 400, 356, anchor);
				list = new JobItemList(width3, height3);
				// The scroll bar is 24 pixels shorter than the list.
				scrollBar = new ProgressBar(list.height3 - 24);
			}

			@Override
			public void paint(BitmapGraphics g) {
				// Nothing, not even the scroll bar, is painted until the list has children.
				if (!list.isEmpty()) {
					list.position(getMiddleX(), getTop(), 17);
					list.paint(g);
					scrollBar.position(list.getRight() - 4, list.getMiddleY(), 6); // 滚动条的位置
					scrollBar.layout(list.getTop(), list.getFirstChild().getTop(), list.contentHeight, list.height3, list.getScrollOffset());
					scrollBar.paint(g);
				}
			}

			@Override
			public void pointerDragged(int x, int y) {
				list.pointerDragged(x, y);
				if (list.dragging) {
					scrollBar.start();
				}
			}

			@Override
			public void pointerPressed(int x, int y) {
				if (list.contains(x, y)) {
					list.pointerPressed(x, y);
				}
			}

			@Override
			public void pointerReleased(int x, int y) {
				list.pointerReleased(x, y);
			}

			/**
			 * JobListPanel中的一个职业选择
			 */
			public class JobItem extends SelectableItem {
				/**
				 * null while the row is an unused placeholder. The tap handler skips rows with no
				 * job.
				 */
				public JobEntry job;
				public JobItemLabel content;
				public RichText levelLabel;
				public boolean selected;
				public boolean pulseDown;
				/**
				 * Alpha of the selected row's hint text, pulsing between 30 and 255.
				 */
				public int glowAlpha = 30;
				public TransformedImageItem background;

				public JobItem(GameImage strip) {
					background = new TransformedImageItem(strip, 0, 0, 20);
					setBounds(posX, posY, strip.width + 24, strip.height + 8, anchor);
				}

				/**
				 * Builds the row's label by kind: kind 0 gets a lock tail and a requirement label
				 * and is greyed, kind 1 shows a level badge with info.amount, and kind 2 shows a
				 * word image. Any other kind has nothing beside the name.
				 */
				public void bind(JobEntry jobEntry) {
					this.job = jobEntry;
					byte kind = jobEntry.kind;
					Widget tail = null;
					LevelLabel requirementLabel;
					if (kind != 0) {
						if (kind != 1) {
							if (kind != 2) {
								requirementLabel = null;
							} else {
								// 可转的基本职业
								tail = new TransformedImageItem(loadImage("j_word_part.png", 7));
								requirementLabel = null;
							}
						} else {
							// 学习过
							Level3Item levelItem = new Level3Item();
							tail = levelItem;
							levelItem.setValue(String.valueOf(jobEntry.info.amount));
							requirementLabel = null;
						}
					} else {
						// 未学习
						tail = new LockedLabel();
						// The entry's level is passed as the profession id whose name LevelLabel
						// looks up, and sortIndex as the number printed after that name.
						requirementLabel = new LevelLabel(jobEntry.level, jobEntry.sortIndex);
					}
					this.content = new JobItemLabel(ResourceHelper.getProfessionName(jobEntry.info.slot), tail, requirementLabel);
					(levelLabel = new RichText(UiHelper.font18Plain, new StringBuilder().append("● ").append(jobEntry.info.title).toString())).baseColor = 16777215;

					if (jobEntry.kind == 0) {
						JobItemLabel label = this.content;
						RichText nameLabel = label.nameLabel;
						if (nameLabel != null) {
							// tint keeps the grey because paint resets nameLabel's colour on every
							// frame from either tint or the selected colour.
							label.tint = 8750469;
							nameLabel.baseColor = 8750469;
						}
						levelLabel.baseColor = 8750469;
					}
				}

				@Override
				public boolean isSelected() {
					return selected;
				}

				@Override
				public void paint(BitmapGraphics g) {
					if (pressed) {
						background.position(getMiddleX() + 1, getBottom() + 1, 33);
					} else {
						background.position(getMiddleX(), getBottom(), 33);
					}
					background.paint(g);

					if (content != null) {
						// The name colour is chosen on every frame, so a change of selection needs
						// no rebinding.
						content.nameLabel.baseColor = this.selected ? 16763955 : content.tint;
						content.position(background.getLeft() + 152, background.getTop() + 24, 3);
						content.paint(g);
					}
					if (levelLabel != null) {
						levelLabel.position(background.getLeft() + 24, background.getBottom() - 10, 36);
						levelLabel.paint(g);
					}
					// glowAlpha is placed in the top byte of the ARGB colour, so the hint text
					// fades in and out.
					if (selected) {
						// 选中项的提示文字闪烁
						g.paint.setColor(0xfafff0 | glowAlpha << 24);
						g.setFont(UiHelper.font14Plain);
						// Learned jobs hint at point assignment and the others at a preview, in
						// line with JobDetailPanel offering confirm only for kind 1.
						if (job.kind == 1) {
							g.drawString("点击进行职业点分配", background.getRight() - 16, content.getMiddleY() - (UiHelper.font14Plain.height >> 1), 24);
						} else {
							g.drawString("点击进行职业预览", background.getRight() - 16, content.getMiddleY() - (UiHelper.font14Plain.height >> 1), 24);
						}
						// Restores the paint colour and the default font so later drawing is
						// unaffected.
						g.paint.setColor(-1);
						g.setFont(GameCanvas.font);
						// Alpha rises by 15 from 30 to 255 and then falls back, taking 15 frames
						// each way because 225 / 15 = 15.
						if (!pulseDown && glowAlpha < 255) {
							glowAlpha = Math.min(255, glowAlpha + 15);
							if (glowAlpha == 255) {
								pulseDown = true;
							}
						} else if (pulseDown) {
							glowAlpha = Math.max(30, glowAlpha - 15);
							if (glowAlpha == 30) {
								pulseDown = false;
							}
						}
					}
				}

				@Override
				public void setSelected(boolean selected) {
					this.selected = selected;
				}

				@Override
				public void onLoaded() {
					if (background != null) {
						background.onLoaded();
					}
					if (content != null) {
						content.onLoaded();
					}
				}

				public class JobItemLabel extends Widget {
					public int tint = 16777215;
					public Widget leftIcon;
					public Widget rightIcon;
					public TransformedImageItem strip;
					public RichText nameLabel;

					/**
					 * leftIcon is the kind-specific tail and rightIcon the requirement label; a
					 * null rightIcon is skipped in paint.
					 */
					public JobItemLabel(String name, Widget leftIcon, Widget rightIcon) {
						this.leftIcon = leftIcon;
						this.rightIcon = rightIcon;
						strip = new TransformedImageItem(loadImage("strip5.png", 5));
						(nameLabel = new RichText(Font.getFont(2, 24), name)).baseColor = 16777215;
						setBounds(posX, posY, strip.width3, strip.height3, anchor);
					}

					@Override
					public void onLoaded() {
						if (strip != null) {
							strip.onLoaded();
						}
						if (leftIcon != null) {
							leftIcon.onLoaded();
						}
						if (rightIcon != null) {
							rightIcon.onLoaded();
						}
					}

					@Override
					public void paint(BitmapGraphics g) {
						strip.position(getMiddleX(), getMiddleY(), 3);
						strip.paint(g);

						nameLabel.position(strip.getLeft() + 112, strip.getMiddleY(), 6);
						nameLabel.paint(g);

						leftIcon.position(getLeft() + 16, nameLabel.getMiddleY(), 6);
						leftIcon.paint(g);

						if (rightIcon != null) {
							rightIcon.position(nameLabel.getLeft() + 112, nameLabel.getMiddleY(), 6);
							rightIcon.paint(g);
						}
					}
				}

				/**
				 * 解锁条件：(职业名+等级)
				 */
				public class LevelLabel extends Widget {
					public RichText levelText;

					public LevelLabel(int professionId, int level) {
						RichText text = new RichText(GameCanvas.font, new StringBuilder().append("(").append(ResourceHelper.getProfessionName(professionId)).append(level).append("级)").toString());
						levelText = text;
						text.baseColor = 15800858;
						setBounds(posX, posY, text.width3, text.height3, anchor);
					}

					@Override
					public void paint(BitmapGraphics g) {
						levelText.position(getMiddleX(), getBottom(), 33);
						levelText.paint(g);
					}
				}

				public class LockedLabel extends Widget {
					public GameImage lockImage = loadImage("lock.png", 5);
					public TransformedImageItem lockIcon;

					public LockedLabel() {
						lockIcon = new TransformedImageItem(loadImage("j_word_lock.png", 7));
						// Width is the lock image, a 4-pixel gap and the word image. The word is
						// right-aligned and the lock is drawn at the left edge.
						setBounds(posX, posY, lockImage.width + 4 + lockIcon.width3, 24, anchor);
					}

					@Override
					public void onLoaded() {
						if (lockIcon != null) {
							lockIcon.onLoaded();
						}
					}

					@Override
					public void paint(BitmapGraphics g) {
						lockIcon.position(getRight(), getBottom(), 40);
						lockIcon.paint(g);
						g.drawImageAnchored(lockImage, getLeft(), lockIcon.getMiddleY(), 6);
					}
				}
			}

			/**
			 * JobListPanel中的滚动列表
			 */
			public class JobItemList extends VerticalScrollPanel {
				/**
				 * The single selected row. The paint fill sets it, and so does a tap on another
				 * row.
				 */
				public JobItem selectedItem;
				public GameImage rectImage = new TiledBar(loadImage("rect5.png", 5), 384).image;

				public JobItemList(int width, int height) {
					super(width, height);
					// Five unbound placeholder rows are created up front; the paint fill binds
					// them before appending any more.
					for (int i = 0; i < 5; i++) {
						addChild(new JobItem(rectImage));
					}
				}

				@Override
				public void onLoaded() {
					// Notifies each row and then empties the child list, so rows must be added and
					// bound again after this runs. The selected row is notified separately.
					if (children3 != null) {
						for (int i = 0; i < children3.size(); i++) {
							JobItem item = (JobItem) this.children3.elementAt(i);
							if (item != null) {
								item.onLoaded();
							}
						}
						this.children3.removeAllElements();
					}
					if (selectedItem != null) {
						selectedItem.onLoaded();
					}
				}

				@Override
				public void pointerDragged(int x, int y) {
					super.pointerDragged(x, y);
					// Once a drag passes the threshold, the selected row loses its pressed look,
					// so a scroll is not read as a tap on it.
					if (this.isBeyondDragThreshold(y) && this.selectedItem != null) {
						this.selectedItem.pressed = false;
					}
				}

				@Override
				public void pointerPressed(int x, int y) {
					super.pointerPressed(x, y);
					// A row is marked pressed only when the base class reports dragging after
					// handling the press.
					if (this.dragging) {
						SelectableItem selected = (JobItem) this.findChildAt(x, y);
						if (selected != null) {
							selected.pressed = true;
						}
					}
				}

				@Override
				public void pointerReleased(int x, int y) {
					super.pointerReleased(x, y);

					// A release counts as a tap only within the drag threshold and on a bound row
					// marked pressed. Tapping another row selects it and shows its info. Tapping the
					// selected row again opens the detail panel for that row's kind.
					if (!JobListPanel.this.list.isBeyondDragThreshold(y)) {
						JobItem jobItem = (JobItem) this.findChildAt(x, y);
						if (jobItem != null && jobItem.pressed && jobItem.job != null) {
							SoundEffects.play((byte) 4, 1);
							JobItem current = selectedItem;
							if (current != jobItem) {
								if (current != null) {
									current.pressed = false;
									current.selected = false;
								}
								jobItem.selected = true;
								selectedItem = jobItem;
								JobPanel.this.showJob(jobItem.job);
							} else {
								// 再次点击已选中项时打开详情
								JobEntry entry = current.job;
								byte entryType = entry.kind;
								// An open detail view is left as it is. The row's kind decides
								// whether the new panel allows assignment.
								if (JobPanel.this.detailView == null) {
									JobPanel.this.detailView = JobPanel.this.new JobDetailPanel(entry, entryType);
								}
							}
						}
					}

					// Every row's pressed flag is cleared, whatever the outcome of the release.
					int size = this.children3.size();
					for (int i = 0; i < size; i++) {
						((JobItem) this.children3.elementAt(i)).pressed = false;
					}
				}
			}
		}

		/**
		 * One row of job data: kind 1 for learned jobs including the current one, 2 for
		 * RecipeReply's second group, and 0 for its third group, which also carries level and
		 * sortIndex for the requirement label.
		 */
		public class JobEntry {
			public int level;
			public int sortIndex;
			public byte kind;
			public AttachRecord info = new AttachRecord();
		}

		/**
		 * 可分配的职业点数
		 */
		public class PointsData {
			public int points;
			public boolean loaded;

			public PointsData() {
				try {
					NetReply reply = new PointsReply();
					GameMain.engineBridge.handlers.put(reply.getKey(), reply);
					// Sends command -89 with a 0 byte. The reply shares key 167 with the assign
					// and delete replies, and a first byte of 0 is what carries the points.
					GameMain.engineBridge.sendByteValue((byte) -89, (byte) 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public class PointsReply implements NetReply {
				public PointsReply() {
				}

				@Override
				public String getKey() {
					return String.valueOf(167);
				}

				@Override
				public void readData(ByteArrayInputStream stream) {
					//收到之后移除键值
					GameMain.engineBridge.handlers.remove(String.valueOf(167));
					try {
						DataInputStream input = new PrefixedDataInput(stream);
						if (input.readByte() == 0) {
							PointsData.this.points = input.readInt();
						}
						// loaded is set even when the first byte is not 0, leaving points at its
						// default of 0.
						PointsData.this.loaded = true;
						input.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * 职业列表数据
		 */
		public class RecipeLoader {
			public boolean loaded;
			public Vector recipes = new Vector();

			public RecipeLoader() {
				try {
					NetReply reply = new RecipeReply();
					GameMain.engineBridge.handlers.put(reply.getKey(), reply);
					GameMain.engineBridge.sendCommand((byte) 69);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public class RecipeReply implements NetReply {
				public RecipeReply() {
				}

				@Override
				public String getKey() {
					return String.valueOf(69);
				}

				@Override
				public void readData(ByteArrayInputStream stream) {
					//收到之后移除键值
					GameMain.engineBridge.handlers.remove(String.valueOf(69));
					try {
						DataInputStream input = new PrefixedDataInput(stream);

						byte count;

						count = input.readByte(); // 已学职业
						for (int i = 0; i < count; i++) {
							JobEntry jobEntry = new JobEntry();
							jobEntry.info.slot = input.readByte(); // 职业编号
							jobEntry.info.amount = input.readByte(); // 职业等级
							jobEntry.info.title = input.readUTF(); // 职业名称
							// The two skipped ints are read only to keep the stream position in
							// step.
							input.readInt(); // 跳过
							input.readInt(); // 跳过
							jobEntry.info.category = input.readShort();
							jobEntry.info.itemId = input.readShort();
							jobEntry.info.rank = input.readShort();
							jobEntry.info.price = input.readShort();
							jobEntry.kind = 1;
							RecipeLoader.this.recipes.addElement(jobEntry);
						}
						// Second group: id, name and two shorts only, stored as kind 2.
						count = input.readByte();
						for (int i = 0; i < count; i++) {
							JobEntry jobEntry = new JobEntry();
							jobEntry.info.slot = input.readByte(); // 职业编号
							jobEntry.info.title = input.readUTF(); // 职业名称
							jobEntry.info.itemId = input.readShort();
							jobEntry.info.price = input.readShort();
							jobEntry.kind = 2;
							RecipeLoader.this.recipes.addElement(jobEntry);
						}
						count = input.readByte(); // 未解锁职业
						for (int i = 0; i < count; i++) {
							JobEntry jobEntry = new JobEntry();
							jobEntry.info.slot = input.readByte(); // 职业编号
							jobEntry.info.title = input.readUTF(); // 职业名称
							// Locked entries add a byte level and a byte sortIndex, which
							// LevelLabel displays.
							jobEntry.level = input.readByte();
							jobEntry.sortIndex = input.readByte();
							jobEntry.info.itemId = input.readShort();
							jobEntry.info.price = input.readShort();
							jobEntry.kind = 0;
							RecipeLoader.this.recipes.addElement(jobEntry);
						}
						// 当前职业，放在最前
						JobEntry currentJobEntry = new JobEntry();
						currentJobEntry.info.slot = input.readByte();
						currentJobEntry.info.amount = input.readByte();
						currentJobEntry.info.title = input.readUTF();
						input.readInt(); // 跳过
						input.readInt(); // 跳过
						currentJobEntry.info.category = input.readShort();
						currentJobEntry.info.itemId = input.readShort();
						currentJobEntry.info.rank = input.readShort();
						currentJobEntry.info.price = input.readShort();
						currentJobEntry.kind = 1;
						// Putting the current job at index 0 makes the paint fill bind it to the
						// first row, which then becomes the default selection.
						RecipeLoader.this.recipes.insertElementAt(currentJobEntry, 0);
						input.close();
						RecipeLoader.this.loaded = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Recipe page: a profession list on the left, the selected profession's attribute bonuses in
	 * the middle and its formulas on the right. Its RecipeSync feeds the paint fill.
	 */
	public class RecipePanel extends Widget {
		public ProfessionList professionList;
		public AttributeBonusPanel attributePanel;
		public FormulaListPanel formulaPanel;
		public RecipeSync loader;

		public RecipePanel() {
			setBounds(posX, posY, CareerScreen.this.width3, CareerScreen.this.height3, anchor);
			professionList = new ProfessionList(); //左侧的配方列表
			attributePanel = new AttributeBonusPanel();
			formulaPanel = new FormulaListPanel();
			loader = new RecipeSync();
		}

		/**
		 * 显示所选生活职业的属性加成和配方
		 */
		public static void showCareer(RecipePanel panel, RecipeItem item) {
			// Rebuilds both right-hand panels for one row. Each talent becomes an attribute row,
			// active when the entry's level is at least the talent's cost, so level 10 with costs
			// 5, 10 and 15 activates the first two. Even indexes are striped.
			AttributeBonusPanel attributePanel = panel.attributePanel;
			RecipeEntry entry = item.entry;
			attributePanel.list.removeAll();
			Vector<ItemAttribute> talents = entry.professionData.professions;
			int size = talents.size();
			for (int i = 0; i < size; i++) {
				ItemAttribute talent = talents.elementAt(i);
				boolean active = entry.level >= talent.cost;
				attributePanel.list.addChild(attributePanel.new AttributeRow(talent, active, i % 2 == 0));
			}
			FormulaListPanel formulaPanel = panel.formulaPanel;
			RecipeEntry selected = item.entry;
			int professionId = selected.professionId;
			int level = selected.level;
			formulaPanel.professionId = professionId;
			formulaPanel.level = level;
			// The tab is switched to its first option, and the list is filled for this profession
			// by a direct call.
			formulaPanel.tab.select(true);
			formulaPanel.showFormulas(professionId);
		}

		@Override
		public void paint(BitmapGraphics g) {
			professionList.position(modeToggle.getRight(), getTop() + 108, 20);
			professionList.paint(g);
			attributePanel.position(getMiddleX() - 16, getTop() + 106, 20);
			attributePanel.paint(g);
			formulaPanel.position(getRight() - 8, getTop() + 106, 24);
			formulaPanel.paint(g);
		}

		@Override
		public void pointerDragged(int x, int y) {
			professionList.pointerDragged(x, y);
			attributePanel.pointerDragged(x, y);
			formulaPanel.pointerDragged(x, y);
		}

		@Override
		public void pointerPressed(int x, int y) {
			// Each of the three panels is tested on its own rather than in an else chain.
			if (professionList != null && professionList.contains(x, y)) {
				if (professionList.view.contains(x, y)) {
					professionList.view.pointerPressed(x, y);
				}
			}
			if (attributePanel != null && attributePanel.contains(x, y)) {
				attributePanel.pointerPressed(x, y);
			}
			if (formulaPanel != null && formulaPanel.contains(x, y)) {
				formulaPanel.pointerPressed(x, y);
			}
		}

		@Override
		public void pointerReleased(int x, int y) {
			professionList.view.pointerReleased(x, y);
			attributePanel.pointerReleased(x, y);
			formulaPanel.pointerReleased(x, y);
		}

		/**
		 * 生活职业列表数据
		 */
		public class RecipeSync {
			public boolean loaded;
			public Vector<RecipeEntry> entries = new Vector<RecipeEntry>();

			public RecipeSync() {
				try {
					NetReply reply = new RecipeSyncReply();
					GameMain.engineBridge.handlers.put(reply.getKey(), reply);
					// Sends command 125 with a 0 byte. The reply skips one leading byte, reads a
					// byte count, and for each entry reads a byte id, a byte level and two ints of
					// progress.
					GameMain.engineBridge.sendByteValue((byte) 125, (byte) 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public class RecipeSyncReply implements NetReply {
				public RecipeSyncReply() {
				}

				@Override
				public String getKey() {
					return String.valueOf(125);
				}

				@Override
				public void readData(ByteArrayInputStream stream) {
					GameMain.engineBridge.handlers.remove(String.valueOf(125));
					try {
						DataInputStream input = new PrefixedDataInput(stream);
						input.readByte();
						byte count = input.readByte();
						for (int i = 0; i < count; i++) {
							byte professionId = input.readByte();
							byte level = input.readByte();
							int progress = input.readInt();
							int progressMax = input.readInt();
							RecipeEntry entry = new RecipeEntry();
							// Each entry loads its profession's talent data at once; showCareer
							// uses it later.
							entry.professionData = new ProfessionLoader(professionId);
							entry.professionId = professionId;
							entry.level = level;
							entry.progress = progress;
							entry.progressMax = progressMax;
							RecipeSync.this.entries.add(entry);
						}
						input.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Outside the try, so loaded becomes true even when parsing fails, and the
					// paint fill then works with whatever entries were read.
					RecipeSync.this.loaded = true;
				}
			}
		}

		public class RecipeEntry {
			public ProfessionLoader professionData;
			public int professionId;
			public int level;
			public int progress;
			public int progressMax;

			public RecipeEntry() {
			}
		}

		public class RecipeItem extends SelectableItem {
			public RecipeEntry entry;
			public LevelNameLabel levelName;
			public ProgressLabel progressLabel;
			public TransformedImageItem background;

			public RecipeItem(GameImage strip) {
				background = new TransformedImageItem(strip, 0, 0, 20);
				setBounds(posX, posY, strip.width + 24, strip.height, anchor);
			}

			public void bindEntry(RecipeEntry entry) {
				this.entry = entry;
				levelName = new LevelNameLabel(entry.level, ResourceHelper.getProfessionName(entry.professionId));
				ProgressLabel label = new ProgressLabel(196);
				progressLabel = label;
				int progress = entry.progress;
				int progressMax = entry.progressMax;
				if (progressMax > 0) {
					// The percentage is truncated: 30 of 120 gives 25 and 119 of 120 gives 99. A
					// zero or negative maximum yields 0 without dividing.
					label.percent = (int) ((float) progress / progressMax * 100.0F);
				} else {
					label.percent = 0;
				}
				label.text.setText(progress + "/" + progressMax);
			}

			@Override
			public void paint(BitmapGraphics g) {
				if (pressed) {
					background.position(getMiddleX() + 1, getBottom() + 1, 33);
				} else {
					background.position(getMiddleX(), getBottom(), 33);
				}
				background.paint(g);
				if (levelName != null) {
					// The name colour is chosen on every frame from the selected flag.
					levelName.nameText.baseColor = selected ? 16763955 : levelName.color;
					levelName.position(background.getLeft() + 16, background.getMiddleY() - 2, 6);
					levelName.paint(g);
				}
				if (progressLabel != null) {
					progressLabel.position(background.getRight() - 24, background.getMiddleY() - 2, 10);
					progressLabel.paint(g);
				}
			}

			public class ProgressLabel extends Widget {
				public int percent;
				public int displayedPercent;
				public ShapeWidget fill;
				public ShapeWidget frame;
				public SlashDigitDisplayDefault text;

				public ProgressLabel(int width) {
					// The fill is 4 pixels narrower than the frame and is drawn 2 pixels in from
					// its left edge.
					fill = new ShapeWidget(width - 4, 6, -1073752320);
					(frame = new ShapeWidget(width, 10, 1291187701)).shape = 2;
					text = new SlashDigitDisplayDefault();
					setBounds(posX, posY, frame.width3, frame.height3, anchor);
				}

				@Override
				public void paint(BitmapGraphics g) {
					frame.position(getMiddleX(), getMiddleY(), 3);
					frame.paint(g);
					fill.position(frame.getLeft() + 2, frame.getMiddleY(), 6);
					// Fill width scales with the shown percent: a 196-wide label has a 192 fill,
					// and 25% draws 48 pixels.
					fill.drawWidth = fill.width3 * displayedPercent / 100;
					fill.paint(g);
					text.position(getMiddleX(), getMiddleY() + 4, 33);
					text.paint(g);
					// 进度条逐帧逼近目标值
					if (displayedPercent != percent) {
						// Each paint moves the shown value toward the target through
						// MathUtil.approach, so the bar animates up from 0 after bindEntry or a
						// mode switch.
						displayedPercent = MathUtil.approach(percent, displayedPercent);
					}
				}
			}

			public class LevelNameLabel extends Widget {
				public int color = 16777215;
				public Level6Item levelView;
				public RichText nameText;

				public LevelNameLabel(int level, String name) {
					(levelView = new Level6Item()).setValue(String.valueOf(level));
					(nameText = new RichText(UiHelper.font18Plain, name)).baseColor = 16777215;
					setBounds(posX, posY, 160, 40, anchor);
				}

				@Override
				public void paint(BitmapGraphics g) {
					nameText.position(getLeft() + 64, getMiddleY(), 6);
					nameText.paint(g);
					levelView.position(getLeft(), nameText.getMiddleY(), 6);
					levelView.paint(g);
				}
			}
		}

		public class ProfessionList extends Widget {
			public ProfessionListView view;
			public ProgressBar scrollBar;

			public ProfessionList() {
				setBounds(posX, posY, 400, 340, anchor);
				view = new ProfessionListView(width3, height3);
				scrollBar = new ProgressBar(view.height3 - 24);
			}

			@Override
			public void paint(BitmapGraphics g) {
				if (!view.isEmpty()) {
					view.position(getMiddleX(), getTop(), 17);
					view.paint(g);
					scrollBar.position(view.getRight() - 4, view.getMiddleY(), 6);
					scrollBar.layout(view.getTop(), view.getFirstChild().getTop(), view.contentHeight, view.height3, view.getScrollOffset());
					scrollBar.paint(g);
				}
			}

			@Override
			public void pointerDragged(int x, int y) {
				view.pointerDragged(x, y);
				if (view.dragging) {
					scrollBar.start();
				}
			}

			@Override
			public void pointerPressed(int x, int y) {
				if (view.contains(x, y)) {
					view.pointerPressed(x, y);
				}
			}

			@Override
			public void pointerReleased(int x, int y) {
				view.pointerReleased(x, y);
			}

			public class ProfessionListView extends VerticalScrollPanel {
				public GameImage rectImage = new TiledBar(loadImage("rect3.png", 5), 384).image;
				public RecipeItem selectedItem;

				public ProfessionListView(int width, int height) {
					super(width, height);
					// Five placeholder rows with the first preselected, so showCareer has a row to
					// use after the paint fill.
					for (int i = 0; i < 5; i++) {
						addChild(new RecipeItem(rectImage));
					}
					(selectedItem = (RecipeItem) getFirstChild()).selected = true;
				}

				@Override
				public void pointerDragged(int x, int y) {
					super.pointerDragged(x, y);
					if (isBeyondDragThreshold(y) && selectedItem != null) {
						selectedItem.pressed = false;
					}
				}

				@Override
				public void pointerPressed(int x, int y) {
					super.pointerPressed(x, y);
					if (dragging) {
						SelectableItem item = (RecipeItem) findChildAt(x, y);
						if (item != null) {
							item.pressed = true;
						}
					}
				}

				@Override
				public void pointerReleased(int x, int y) {
					super.pointerReleased(x, y);
					if (!ProfessionList.this.view.isBeyondDragThreshold(y)) {
						RecipeItem item = (RecipeItem) findChildAt(x, y);
						if (item != null && item.pressed) {
							SoundEffects.play((byte) 4, 1);
							RecipeItem current = selectedItem;
							// A tap on a different row moves the selection and refreshes both
							// right-hand panels. A tap on the selected row does nothing here.
							if (current != item && current != null) {
								current.pressed = false;
								current.selected = false;
								item.selected = true;
								selectedItem = item;
								RecipePanel.showCareer(RecipePanel.this, item);
							}
						}
					}
					int size = children3.size();
					for (int i = 0; i < size; i++) {
						((RecipeItem) children3.elementAt(i)).pressed = false;
					}
				}
			}
		}

		/**
		 * 配方一览
		 */
		public class FormulaListPanel extends Widget {
			/**
			 * Profession and level of the selected row, set by showCareer. The tab's confirm
			 * reloads this profession's formulas.
			 */
			public int professionId;
			public int level;
			public ShapeWidget background;
			public RichText title;
			public TransformedImageItem line;
			public VerticalList list;
			public ProgressBar scrollBar;
			public ConfirmDialog tab;
			public GameImage buttonImage;
			public GameImage buttonLightImage;
			public GameImage gotoImage;
			public GameImage cargoTitleImage;

			public FormulaListPanel() {
				setBounds(posX, posY, 248, 340, anchor);
				background = new ShapeWidget(width3, height3, -1090519040);
				(title = new RichText(UiHelper.font18Plain, " ● 配方一览")).baseColor = 16777215;
				line = new TransformedImageItem(loadImage("line6.png", 5));
				VerticalList formulaList = list = new VerticalList(background.width3 - 32, background.height3 - 48);
				scrollBar = new ProgressBar(formulaList.height3 * 6 / 7);
				tab = new ConfirmDialog("当前", "通用", 104, 24);
				GameImage image = loadImage("frame_button1.png", 5);
				// The button, highlight and word images are scaled to half size and the cargo
				// title to three quarters, so 120×48 becomes 60×24 and 80×40 becomes 60×30.
				buttonImage = GameImage.scaled(image, (int) (image.width * 0.5F), (int) (image.height * 0.5F));
				GameImage lightImage = loadImage("frame_button1_light.png", 5);
				buttonLightImage = GameImage.scaled(lightImage, (int) (lightImage.width * 0.5F), (int) (lightImage.height * 0.5F));
				GameImage wordImage = loadImage("word_goto.png", 7);
				gotoImage = GameImage.scaled(wordImage, (int) (wordImage.width * 0.5F), (int) (wordImage.height * 0.5F));
				GameImage cargoImage = loadImage("word_cargo_title_4.png", 7);
				cargoTitleImage = GameImage.scaled(cargoImage, cargoImage.width * 75 / 100, cargoImage.height * 75 / 100);
				// Confirm lists the selected profession's formulas, and cancel lists the general
				// ones through type 0.
				tab.listener = new ConfirmAndCancelEventConnect() {
					@Override
					public void cancel() {
						byte subProfession = battle2.BattleScene.gameData.jobIcon;
						showFormulas(0);
					}

					@Override
					public void confirm() {
						showFormulas(professionId);
					}
				};
			}

			/**
			 * 把"{a,b,c,d,e},{...},"形式的文本解析为每组5个整数
			 */
			public final Vector<int[]> parseEntries(String s) {
				// Repeatedly takes the text between the first '{' and the first "}," and parses
				// five comma-separated integers. "{1,101,0,0,5},{2,102,0,0,3}," gives
				// [1,101,0,0,5] and [2,102,0,0,3]; a final group not followed by "}," is not
				// returned.
				Vector vector = new Vector();
				while (true) {
					int open = s.indexOf('{');
					int close = s.indexOf("},");
					String entry;
					if (open != -1 && close != -1) {
						entry = s.substring(open + 1, close);
					} else {
						entry = null;
					}
					if (entry == null) {
						return vector;
					}
					int[] values = new int[5];
					char[] chars = entry.toCharArray();
					StringBuffer buffer = new StringBuffer();
					int index = 0;
					// Digits collect in the buffer, a comma parses them into the next slot, and
					// the last character is appended and parsed. A group of more than five numbers
					// runs past the array and throws, and a non-digit makes parseInt throw.
					for (int i = 0; i < chars.length; i++) {
						if (chars[i] == ',') {
							values[index] = Integer.parseInt(buffer.toString());
							buffer = new StringBuffer();
							index++;
						} else if (i == chars.length - 1) {
							buffer.append(chars[i]);
							values[index] = Integer.parseInt(buffer.toString());
						} else {
							buffer.append(chars[i]);
						}
					}
					vector.add(values);
					// Drops everything up to and including the first "}," so the next pass sees
					// the following group.
					int next = s.indexOf("},");
					if (next != -1) {
						s = s.substring(next + 2);
					}
				}
			}

			/**
			 * 按职业类型（0为通用）填充配方列表
			 */
			public final void showFormulas(int type) {
				// Rebuilds the list in three steps: sectioned formulas sorted by level, then the
				// extra ids for the type with page -1, then stripes on every second row.
				list.removeAll();
				try {
					TextDocument reader = new TextDocument(GameMain.openInputFile("recipeInProfeession.dat"));
					int[] extraIds = null;
					String section;
					// Type 0 reads the ALL section and types 11 to 15 their named sections. Any
					// other type returns with the list left empty.
					if (type != 0) {
						switch (type) {
						case 11:
							section = reader.getBracketSection("PHARMACIST");
							break;
						case 12:
							section = reader.getBracketSection("WEAPONS");
							break;
						case 13:
							section = reader.getBracketSection("ARMOR");
							break;
						case 14:
							section = reader.getBracketSection("JEWELRY");
							break;
						case 15:
							section = reader.getBracketSection("CHEF");
							break;
						default:
							section = null;
							break;
						}
					} else {
						section = reader.getBracketSection("ALL");
					}
					if (section == null) {
						return;
					}
					Vector entries = parseEntries(section);
					for (int i = 0; i < entries.size(); i++) {
						int[] values = (int[]) entries.elementAt(i);
						// Field 1 of each group is the formula id and field 4 its level. Ids
						// missing from formula.dat are skipped.
						MailBox formula = formulas.get(String.valueOf(values[1]));
						if (formula == null) {
							continue;
						}
						// Writes the level into the shared MailBox, so the row shows it and later
						// insertions compare against it.
						formula.page = values[4];
						FormulaRow row = new FormulaRow(formula);
						if (!list.isEmpty()) {
							// 按等级升序插入
							int insertAt = 0;
							// Walks past rows whose level is not greater, so equal levels keep
							// their arrival order: levels 5, 3, 5 end up as 3, 5, 5.
							while (insertAt < list.content.childCount() && values[4] >= ((FormulaRow) list.getChild(insertAt)).formula.page) {
								insertAt++;
							}
							if (insertAt < list.content.childCount()) {
								list.insertChild(row, insertAt);
							} else {
								list.addChild(row);
							}
						} else {
							list.addChild(row);
						}
					}
					if (type != 0) {
						switch (type) {
						case 11:
							extraIds = skillIdGroups[1];
							break;
						case 12:
							extraIds = skillIdGroups[4];
							break;
						case 13:
							extraIds = skillIdGroups[5];
							break;
						case 14:
							extraIds = skillIdGroups[3];
							break;
						case 15:
							extraIds = skillIdGroups[2];
							break;
						default:
							break;
						}
					} else {
						extraIds = skillIdGroups[0];
					}
					for (int i = 0; i < extraIds.length; i++) {
						MailBox formula = formulas.get(String.valueOf(extraIds[i]));
						if (formula != null) {
							// page -1 makes FormulaRow show the cargo title image instead of a
							// level, and these rows always go at the end.
							formula.page = -1;
							list.addChild(new FormulaRow(formula));
						}
					}
					// 隔行底色
					for (int i = 0; i < list.content.childCount(); i++) {
						FormulaRow row = (FormulaRow) list.getChild(i);
						// Odd indexes get the stripe, so the second, fourth and later rows are
						// shaded.
						if (i % 2 == 1) {
							row.stripe = new ShapeWidget(FormulaListPanel.this.width3, row.height3, 1275604564);
						}
					}
				} catch (IOException e) {
					// Only IOException is caught. An early return above skips the extras and the
					// stripes.
					e.printStackTrace();
				}
			}

			@Override
			public void paint(BitmapGraphics g) {
				background.position(getLeft(), getTop(), 20);
				background.paint(g);
				title.position(background.getLeft() + 16, background.getTop() + 16, 20);
				title.paint(g);
				line.position(background.getMiddleX(), title.getBottom() + 4, 17);
				line.paint(g);
				tab.position(background.getRight() - 16, background.getTop() + 12, 24);
				tab.paint(g);
				if (!list.isEmpty()) {
					list.position(getMiddleX(), line.getBottom() + 8, 17);
					list.paint(g);
					scrollBar.position(list.getRight() + 6, list.getMiddleY(), 6);
					scrollBar.layout(list.getTop(), list.getFirstChild().getTop(), list.contentHeight(), list.height3, list.getScrollOffset());
					scrollBar.paint(g);
				}
			}

			@Override
			public void pointerDragged(int x, int y) {
				list.pointerDragged(x, y);
				if (list.content.dragging) {
					scrollBar.start();
				}
			}

			@Override
			public void pointerPressed(int x, int y) {
				// Inside the list, a row's craft button wins over the row itself; the first hit is
				// highlighted and the search stops. The tab receives only presses outside the
				// list.
				if (list.contains(x, y)) {
					list.pointerPressed(x, y);
					int count = list.content.childCount();
					for (int i = 0; i < count; i++) {
						FormulaRow row = (FormulaRow) list.getChild(i);
						if (row.button != null && row.button.contains(x, y)) {
							row.button.push(true);
							return;
						}
						if (row.contains(x, y)) {
							row.pressed = true;
							row.nameText.baseColor = 16763955;
							return;
						}
					}
					return;
				}
				if (tab.contains(x, y)) {
					tab.pointerPressed(x, y);
				}
			}

			@Override
			public void pointerReleased(int x, int y) {
				list.pointerReleased(x, y);
				tab.pointerReleased(x, y);
				int count = list.content.childCount();
				for (int i = 0; i < count; i++) {
					FormulaRow row = (FormulaRow) list.getChild(i);
					ActionButton button = row.button;
					// A released craft button acts. Otherwise a pressed row released on itself
					// opens item info for the formula id. Every row is then reset to its stored
					// colour.
					if (button != null && button.pressed && button.contains(x, y)) {
						row.button.action();
					} else if (row.pressed && row.contains(x, y)) {
						MailBox formula = row.formula;
						if (formula != null) {
							ScreenManager.pushScreen(new ItemInfoScreen(new ItemInfoCodeRequest(formula.capacity)));
						}
					}
					if (row.button != null) {
						row.button.push(false);
					}
					row.pressed = false;
					row.nameText.baseColor = row.color;
				}
			}

			/**
			 * 前往制作的按钮
			 */
			public class CraftButton extends ActionButton {
				public MailBox formula;
				public TransformedImageItem background;
				public GameImage lightImage;
				public GameImage wordImage;

				public CraftButton(MailBox formula) {
					this.formula = formula;
					TransformedImageItem image = new TransformedImageItem(FormulaListPanel.this.buttonImage);
					background = image;
					lightImage = FormulaListPanel.this.buttonLightImage;
					wordImage = FormulaListPanel.this.gotoImage;
					setBounds(posX, posY, image.width3, image.height3, anchor);
				}

				@Override
				public void action() {
					// Acts only for formulas the state reply marked loaded. It closes the whole
					// rune menu screen and opens the crafting bar for this formula id.
					if (formula.loaded) {
						ScreenManager.removeScreen(CareerScreen.this.owner);
						ScreenManager.pushScreen(new FunctionBarPanel(1, formula.capacity));
					}
				}

				@Override
				public void paint(BitmapGraphics g) {
					if (pressed) {
						background.position(getMiddleX() + 1, getMiddleY() + 1, 3);
						g.drawImageAnchored(lightImage, background.getMiddleX(), background.getMiddleY(), 3);
					} else {
						background.position(getMiddleX(), getMiddleY(), 3);
					}
					background.paint(g);
					g.drawImageAnchored(wordImage, background.getMiddleX(), background.getMiddleY(), 3);
				}
			}

			public class FormulaRow extends SelectableItem {
				public ShapeWidget stripe;
				public int color;
				public MailBox formula;
				public Widget levelView;
				public RichText nameText;
				public ActionButton button;

				public FormulaRow(MailBox formula) {
					int rowColor = 16777215;
					color = 16777215;
					setBounds(posX, posY, FormulaListPanel.this.list.width3, 24, anchor);
					this.formula = formula;
					// Negative pages mark the extra ids taken from skillIdGroups.
					if (formula.page < 0) {
						levelView = new TransformedImageItem(FormulaListPanel.this.cargoTitleImage);
					} else {
						LevelItem levelItem = new Level6Item();
						levelItem.setValue(String.valueOf(formula.page));
						levelView = levelItem;
					}
					nameText = new RichText(UiHelper.font16Plain, formula.owner);
					// Formulas that JobStateReply did not mark loaded are drawn grey and get no
					// craft button.
					if (!formula.loaded) {
						rowColor = 8750469;
					}
					color = rowColor;
					nameText.baseColor = rowColor;
					if (formula.loaded) {
						button = new CraftButton(formula);
					}
				}

				@Override
				public void paint(BitmapGraphics g) {
					if (stripe != null) {
						stripe.position(FormulaListPanel.this.getMiddleX(), getMiddleY(), 3);
						stripe.paint(g);
					}
					levelView.position(getLeft(), getMiddleY(), 6);
					levelView.paint(g);
					nameText.position(getLeft() + 56, getMiddleY(), 6);
					nameText.paint(g);
					if (button != null) {
						button.position(getRight(), getMiddleY(), 10);
						button.paint(g);
					}
				}
			}
		}

		/**
		 * 属性加成
		 */
		public class AttributeBonusPanel extends Widget {
			public ShapeWidget background;
			public RichText title;
			public TransformedImageItem line;
			public VerticalList list;
			public ProgressBar scrollBar;

			public AttributeBonusPanel() {
				setBounds(posX, posY, 232, 340, anchor);
				background = new ShapeWidget(width3, height3, -1090519040);
				(title = new RichText(UiHelper.font18Plain, " ● 属性加成")).baseColor = 16777215;
				line = new TransformedImageItem(loadImage("line6.png", 5));
				VerticalList attributeList = list = new VerticalList(background.width3 - 32, background.height3 - 48);
				scrollBar = new ProgressBar(attributeList.height3 * 6 / 7);
			}

			@Override
			public void paint(BitmapGraphics g) {
				background.position(getLeft(), getTop(), 20);
				background.paint(g);
				title.position(background.getLeft() + 16, background.getTop() + 16, 20);
				title.paint(g);
				line.position(background.getMiddleX(), title.getBottom() + 4, 17);
				line.paint(g);
				if (!list.isEmpty()) {
					list.position(getMiddleX(), line.getBottom() + 8, 17);
					list.paint(g);
					scrollBar.position(list.getRight() + 6, list.getMiddleY(), 6);
					scrollBar.layout(list.getTop(), list.getFirstChild().getTop(), list.contentHeight(), list.height3, list.getScrollOffset());
					scrollBar.paint(g);
				}
			}

			@Override
			public void pointerDragged(int x, int y) {
				list.pointerDragged(x, y);
				if (list.content.dragging) {
					scrollBar.start();
				}
			}

			@Override
			public void pointerPressed(int x, int y) {
				if (list.contains(x, y)) {
					list.pointerPressed(x, y);
					int count = list.content.childCount();
					for (int i = 0; i < count; i++) {
						AttributeRow row = (AttributeRow) list.getChild(i);
						if (row.contains(x, y)) {
							row.pressed = true;
							row.nameText.baseColor = 16763955;
							return;
						}
					}
				}
			}

			/**
			 * A tap released on its own row opens ItemInfoPanel with the talent's value and text;
			 * every row then returns to its stored colour.
			 */
			@Override
			public void pointerReleased(int x, int y) {
				list.pointerReleased(x, y);
				int count = list.content.childCount();
				for (int i = 0; i < count; i++) {
					AttributeRow row = (AttributeRow) list.getChild(i);
					if (row.pressed && row.contains(x, y)) {
						ItemAttribute talent = row.talent;
						if (talent != null) {
							ScreenManager.pushScreen(new ItemInfoPanel(talent.value, talent.text));
						}
					}
					row.pressed = false;
					row.nameText.baseColor = row.color;
				}
			}

			public class AttributeRow extends SelectableItem {
				public ItemAttribute talent;
				public ShapeWidget stripe;
				public Level6Item levelView;
				public RichText nameText;
				public int color;
				public RichText stateText;

				public AttributeRow(ItemAttribute talent, boolean active, boolean striped) {
					setBounds(posX, posY, AttributeBonusPanel.this.list.width3, 24, anchor);
					this.talent = talent;
					// The stripe spans the whole panel width and is centred on the panel rather
					// than on the row.
					if (striped) {
						stripe = new ShapeWidget(AttributeBonusPanel.this.width3, height3, 1275604564);
					}
					(levelView = new Level6Item()).setValue(String.valueOf(talent.cost));
					nameText = new RichText(UiHelper.font16Plain, talent.value);
					if (active) {
						color = 16777215;
						(stateText = new RichText(UiHelper.font14Plain, "已激活")).baseColor = 65280;
					} else {
						color = 8750469;
						(stateText = new RichText(UiHelper.font14Plain, "未激活")).baseColor = 8750469;
					}
					nameText.baseColor = color;
				}

				@Override
				public void paint(BitmapGraphics g) {
					if (stripe != null) {
						stripe.position(RecipePanel.this.attributePanel.getMiddleX(), getMiddleY(), 3);
						stripe.paint(g);
					}
					levelView.position(getLeft(), getMiddleY() - 1, 6);
					levelView.paint(g);
					nameText.position(getLeft() + 56, getMiddleY(), 6);
					nameText.paint(g);
					stateText.position(getRight(), getMiddleY(), 10);
					stateText.paint(g);
				}
			}
		}
	}
}
