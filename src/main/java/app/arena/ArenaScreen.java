/*
 * Shows the arena's team list: a countdown until it opens, then a scrollable list of teams that
 * the player can page, refresh and challenge, plus a button to join or leave. Every server
 * exchange follows one pattern: a NetReply is stored in the engine bridge's handler table under
 * its key, a prefixed packet is sent, and the handler removes itself after reading the reply.
 * Paging state lives in teamCount, which each list request sends as its offset and which the reply
 * then adjusts. finish() turns true once the current list reply has been handled, and touch input
 * is ignored until ready is set and while the non-leader panel is shown.
 */
package app.arena;

import HD.screen.connect.Screen;

import app.battle.team.ConfirmDialog;
import app.battle.team.TeamInfo;
import app.battle.team.TeamInfoPanel;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.minimap.TeamHud;
import app.prop.ui.ButtonTray;
import app.prop.ui.Divider;
import app.screen.PanelScreen;
import app.sprite2.ProgressBar;
import app.util.TextUtil;
import app.game.RoleNameplate;
import battle2.BattleScene;
import game.effect2.TipManager;
import game.mail.BaseStats;
import game.sound.SoundEffects;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.button.state.SwitchButton;
import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalList;
import ui.frame.Widget;
import ui.tiles.TiledBar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;

import netPack.NetReply;

public class ArenaScreen extends Widget implements Screen {
	
	public EventMenu owner;
	
	public TeamList list;
	
	public ButtonTray menu;
	
	/**
	 * Raised by paint once the current request reports finished and cleared by build() and
	 * reset(), so finish() is true only after a list reply has been handled.
	 */
	public boolean done;
	
	/**
	 * Offset sent with each list request. replaceTeams sets it to the reply size, and addTeams
	 * raises it while insertTeams lowers it (never below 0) by the number of teams received,
	 * duplicates included.
	 */
	public int teamCount;
	
	public ArenaRequest request;
	
	/**
	 * Lets the rules-dialog check in paint run only on the first ready frame.
	 */
	public boolean shown;
	
	public SwitchButton joinButton;
	
	/**
	 * Set only when the player is in a squad but is not its first member; while set it is drawn
	 * over the list and every pointer handler returns early.
	 */
	public NotLeaderPanel teamPanel;
	
	/**
	 * Painted only while ready is false; its own paint sets ready and calls build() when its time
	 * runs out.
	 */
	public CountdownPanel countdown;

	/**
	 * False until the countdown calls build(); list, menu and joinButton are null before then,
	 * which is why paint and the pointer handlers check this first.
	 */
	public boolean ready;
	
	public GameImage titleImage;
	
	/**
	 * Only sets bounds, loads the title and sends the status request; build() must run before the
	 * list or buttons exist.
	 */
	public ArenaScreen(EventMenu owner, int x, int y, int w, int h, int anchor) {
		super();
		this.posX = x;
		this.posY = y;
		this.width3 = w;
		this.height3 = h;
		this.anchor = anchor;
		this.owner = owner;
		
		this.titleImage = loadImage("screen_title_sports_larger.png", 5);
		
		// The handler is stored before sending so the reply finds it; this request sends 1 then 0
		// on command -18, the same command ArenaRequest sends with a leading 0.
		try {
			NetReply reply = new ClaimStatusReply(this);
			GameMain.engineBridge.handlers.put(reply.getKey(), reply);

			ByteArrayOutputStream output = new ByteArrayOutputStream();
			DataOutputStream stream3 = new PrefixedDataOutput(
					output);
			stream3.writeByte(1);
			stream3.writeByte(0);
			byte[] data = output.toByteArray();
			stream3.close();
			output.close();
			GameMain.engineBridge.sendPacket((byte) -18, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Restarts the list from its beginning: clears done, reloads the owner, sets the offset to 0
	 * and sends a type-0 request whose reply replaces the rows. Used by refresh and after joining
	 * or leaving.
	 */
	public static void reset(ArenaScreen screen) {
		screen.done = false;
		screen.owner.reload();		
		screen.teamCount = 0;
		screen.request = screen.new ArenaRequest(0);
	}

	/**
	 * Creates the list, the three menu buttons and, for a non-leader, the blocking panel, then
	 * asks the side panel for its data and starts the first full load. The last four steps match
	 * reset().
	 */
	public final synchronized void build() {
		this.list = new TeamList(this.getMiddleX(), this.getTop() + 98, 876, 356, 17);
		this.joinButton = this.new JoinToggleAction();
		this.menu = new ButtonTray();
		this.menu.addButton(this.new ReturnMapAction());
		this.menu.addButton(this.joinButton);
		this.menu.addButton(this.new RefreshAction());
		
		// 不是队长
		if (BattleScene.gameData.squad != null && !BattleScene.gameData.squad.keyAt(0).equals(BattleScene.gameData.getKey())) {
			this.teamPanel = new NotLeaderPanel();
		}
		
		TeamHud.sidePanel.requestData();
		
		this.done = false;
		this.owner.reload();		
		this.teamCount = 0;
		this.request = this.new ArenaRequest(0);
	}

	@Override
	public boolean finish() {
		return this.done;
	}

	/**
	 * Draws the title, then either the countdown (before ready) or the list, the menu and the
	 * optional panel.
	 */
	@Override
	public void paint(BitmapGraphics g) {
		g.drawImageAnchored(this.titleImage, this.getLeft() + 128, this.getTop() + 54, 3);
		
		if (this.ready) {
			this.list.paint(g);
			this.menu.position(this.getRight() - 16, this.getTop() + 96, 40);
			this.menu.paint(g);
			
			Widget panel = this.teamPanel;
			if (panel != null) {
				panel.position(this.getMiddleX(), this.getMiddleY(), 3);
				this.teamPanel.paint(g);
			}

			// done is polled here each frame rather than set by the reply; a reply that fails to
			// parse never sets finished, so done stays false.
			if (!this.done && this.request != null) {
				if (this.request.finished) {
					this.done = true;
				}
			}
			
			// On the first ready frame only, the rules dialog is pushed when sidePanel.mode is
			// nonzero and the player is not blocked by the panel.
			if (!this.shown) {
				this.shown = true;
				if (TeamHud.sidePanel.mode != 0) {
					if (this.teamPanel == null) {
						ScreenManager.pushScreen(this.new ArenaDialog(false));
					}
				}
			}
			
		} else {
			if (this.countdown != null) {
				this.countdown.position(this.getMiddleX(), this.getMiddleY(), 3);
				this.countdown.paint(g);
			}
		}
	}

	@Override
	public void pointerDragged(int x, int y) {
		if (this.ready) {
			if (this.teamPanel != null) {
				return;
			}
			this.list.pointerDragged(x, y);
		}
	}

	@Override
	public void pointerPressed(int x, int y) {
		if (this.ready) {
			if (this.teamPanel != null) {
				return;
			}
			// A press inside the list goes only to the list; only presses outside it can reach the
			// menu.
			if (this.list.contains(x, y)) {
				this.list.pointerPressed(x, y);
			} else {	
				if (this.menu.contains(x, y)) {
					this.menu.pointerPressed(x, y);
				}
			}
		}
	}

	@Override
	public void pointerReleased(int x, int y) {
		if (this.ready) {
			if (this.teamPanel != null) {
				return;
			}
			// Both list and menu get every release wherever it lands, so a press started in either
			// one can complete.
			this.list.pointerReleased(x, y);
			this.menu.pointerReleased(x, y);
		}
	}
	
	/**
	 * Holds one TeamInfoPanel per team name, with teamsByName used to drop duplicates; when
	 * content grows past the limit, rows are trimmed from the end opposite to where the batch is
	 * added. Pulling past either end and releasing asks the server for more teams.
	 */
	public class TeamList extends VerticalList {
		
		public ProgressBar scroller;
		
		public GameImage background;
		
		public Hashtable teamsByName;
		
		public TeamInfoPanel selectedItem;
		
		public TransformedImageItem stripImage;
		
		public RichText releaseHintTop;
		
		public RichText releaseHintBottom;
		
		public TeamList(int x, int y, int w, int h, int anchor) {
			super(x, y, w, h, anchor);
			this.scroller = new ProgressBar(this.height3 - 24);
			// One tiled background image is shared by every row.
			this.background = new TiledBar(this.loadImage("rect7.png", 5), 860).image;
			this.teamsByName = new Hashtable();
			this.stripImage = new TransformedImageItem(ImageCache.getImage("strip11.png", 5));
			this.releaseHintTop = new RichText(UiHelper.font16Plain, "松开手指即更新");
			this.releaseHintTop.baseColor = 16777215;
			this.releaseHintBottom = new RichText(UiHelper.font16Plain, "松开手指即更新");
			this.releaseHintBottom.baseColor = 16777215;
		}
		
		// 在尾部增加，超过30个对象时从头部移除对象
		public void addTeams(TeamInfo[] teams) {
			// Counts every team in the batch, including names skipped as duplicates below.
			ArenaScreen.this.teamCount += teams.length;
			for (int i = 0; i < teams.length; i++) {
				if (! this.teamsByName.containsKey(teams[i].teamName)) {
					this.teamsByName.put(teams[i].teamName, teams[i]);
					super.addChild(new TeamInfoPanel(this.background, teams[i]));
				}
				// Each time content height exceeds 30, the panel returned by getFirstChild() is
				// removed. Its name is also dropped from teamsByName, so the map and the rows stay
				// in step and that team can be added again later.
				if (this.contentHeight() > 6 * 5) {
					// 移除第1个
					TeamInfoPanel panel = (TeamInfoPanel) this.getFirstChild();
					if (panel != null && panel.team != null) {
						this.content.removeChild(panel);
						this.teamsByName.remove(panel.team.teamName);
					}
				}
			}
		}
		
		// 在头部增加，超过30个对象时移除最后1个对象
		public void insertTeams(TeamInfo[] teams) {
			// Lowered by the batch size and clamped at 0 so the next request offset cannot go
			// negative.
			ArenaScreen.this.teamCount = Math.max(0, ArenaScreen.this.teamCount - teams.length);
			for (int i = 0; i < teams.length; i++) {
				if (! this.teamsByName.containsKey(teams[i].teamName)) {
					this.teamsByName.put(teams[i].teamName, teams[i]);
					// Inserting at index i keeps the batch in server order at the top: teams[0]
					// becomes row 0, teams[1] row 1, and so on.
					super.insertChild(new TeamInfoPanel(this.background, teams[i]), i);
				}
				// Here the last row is trimmed, so growth at the head pushes rows out at the
				// bottom.
				if (this.contentHeight() > 6 * 5) {
					// 移除最后1个
					TeamInfoPanel panel = (TeamInfoPanel) this.lastChild();
					if (panel != null && panel.team != null) {
						this.content.removeChild(panel);
						this.teamsByName.remove(panel.team.teamName);
					}
				}
			}
		}
		
		/**
		 * Sets the offset to the batch size, calls onLoaded() and empties the name map, then adds
		 * the batch in order with the same head trimming as addTeams.
		 */
		public void replaceTeams(TeamInfo[] teams) {
			ArenaScreen.this.teamCount = teams.length;
			onLoaded();
			this.teamsByName.clear();
			for (int i = 0; i < teams.length; i++) {
				if (! this.teamsByName.containsKey(teams[i].teamName)) {
					this.teamsByName.put(teams[i].teamName, teams[i]);
					super.addChild(new TeamInfoPanel(this.background, teams[i]));
				}
				if (this.contentHeight() > 6 * 5) {
					// 移除第1个
					TeamInfoPanel panel = (TeamInfoPanel) this.getFirstChild();
					if (panel != null && panel.team != null) {
						this.content.removeChild(panel);
						this.teamsByName.remove(panel.team.teamName);
					}
				}
			}
		}
		
		@Override
		public void paint(BitmapGraphics g) {
			super.paint(g);

			// 绘制滚动条
			if(!this.content.children3.isEmpty()) {
				scroller.position(getRight(), getMiddleY(), 3);
				scroller.layout(getTop(), this.getFirstChild().getTop(), this.content.contentHeight, height3, this.getScrollOffset());
				scroller.paint(g);
			}
			
			// 超过滚动范围
			if (this.isOverflowing()) {
				g.setClip(getLeft(), getTop(), width3, height3);
				
				
				Widget first = this.getFirstChild();
				// A single strip image is moved and drawn twice, once per end.
				this.stripImage.position(this.getMiddleX(), first.getTop() - 64, 3);
				this.stripImage.paint(g);
				this.releaseHintTop.position(this.stripImage.getMiddleX(), this.stripImage.getMiddleY(), 3);
				this.releaseHintTop.paint(g);
				
				Widget last = this.lastChild();
				this.stripImage.position(this.getMiddleX(), last.getBottom() + 64, 3);
				this.stripImage.paint(g);
				this.releaseHintBottom.position(this.stripImage.getMiddleX(), this.stripImage.getMiddleY(), 3);
				this.releaseHintBottom.paint(g);
				
				UiHelper.fillScreen(g);
			}
			
		}
		
		@Override
		public void pointerDragged(int x, int y) {
			this.content.pointerDragged(x, y);

			// Once a drag passes the content's threshold the pressed row is released, so a scroll
			// gesture cannot end as a tap that opens the challenge dialog.
			if (this.content.isBeyondDragThreshold(y)) {
				if (this.selectedItem != null) {
					this.selectedItem.pressed = false;
					this.selectedItem = null;
				}
			}
			if (this.content.dragging) {
				scroller.start();
			}
		}
		
		@Override
		public void pointerPressed(int x, int y) {
			// A row is picked only when the content reports dragging after the press; the cast
			// expects every child found in content to be a TeamInfoPanel.
			this.content.pointerPressed(x, y);
			if (this.content.dragging) {
				this.selectedItem = (TeamInfoPanel) this.content.findChildAt(x, y);
				if (this.selectedItem != null) {
					this.selectedItem.pressed = true;
				}
			}
		}
		
		@Override
		public void pointerReleased(int x, int y) {
			this.content.pointerReleased(x, y);
			this.movementFlag = true;
			
			// The head check runs before the tail check and each returns at once, so one release
			// sends at most one request and never also opens a challenge. Example: with the list
			// top at 100, a first row whose top is at 170 (above 164) sends type 2, which inserts
			// at the head.
			if (this.isOverflowing()) {
				if (ArenaScreen.this.list.getFirstChild().getTop() > ArenaScreen.this.list.getTop() + 64) {
					ArenaScreen.this.owner.reload();
					ArenaScreen.this.request = ArenaScreen.this.new ArenaRequest(2);
					return;
				}
				if (ArenaScreen.this.list.lastChild().getBottom() < ArenaScreen.this.list.getBottom() - 64) {
					ArenaScreen.this.owner.reload();
					ArenaScreen.this.request = ArenaScreen.this.new ArenaRequest(1);
					return;
				}
			}
			
			// A tap counts only if the row is still pressed, not cleared by a drag, and the
			// release lands inside it.
			if (this.selectedItem != null
					&& this.selectedItem.pressed
					&& this.selectedItem.contains(x, y)) {
				this.selectedItem.pressed = false;
				ScreenManager.pushScreen(this.new ChallengeConfirm(this.selectedItem));
				this.selectedItem = null;
			}
				
		}
		
		/**
		 * Confirmation panel for challenging one row's team, centred on the arena screen.
		 */
		public class ChallengeConfirm extends PanelScreen {

			public TeamInfoPanel target;

			public ChallengeConfirm(TeamInfoPanel target) {
				super();
				this.target = target;
				this.layoutFirstAt(ArenaScreen.this.getMiddleX(), ArenaScreen.this.getMiddleY(), 3);
			}

			@Override
			public void cancel() {
				ScreenManager.removeScreen(this);
			}

			@Override
			public void confirm() {
				// The panel is removed first; the loading indicator shown next is closed by
				// ChallengeResultReply when the answer arrives.
				ScreenManager.removeScreen(this);

				// The request is sent only for a row with a team. getMessage() reads the team name
				// without this check.
				if (this.target.team != null) {
					UiHelper.showLoading();
					try {
						// The reply handler is stored under key 239 before command -17 is sent
						// with the team number and a 0 byte.
						NetReply reply = new ChallengeResultReply();
						GameMain.engineBridge.handlers.put(reply.getKey(), reply);

						ByteArrayOutputStream output = new ByteArrayOutputStream();
						DataOutputStream stream2 = new PrefixedDataOutput(output);
						stream2.writeInt(this.target.team.number);
						stream2.writeByte(0);
						byte[] data = output.toByteArray();
						stream2.close();
						output.close();
						GameMain.engineBridge.sendPacket((byte) -17, data);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getMessage() {
				// The team name sits between '¤'-prefixed color codes, so it is drawn in a
				// different color from the rest of the question.
				return TextUtil.newBuilderFrom("是否挑战" + '¤' + "ffff00").append(this.target.team.teamName).append('¤')
						.append("ffffff").append("小队？").toString();
			}
			
		}
		
		/**
		 * One-shot handler for the challenge answer: it closes the loading indicator, shows a tip
		 * for status codes 1 to 9, and shows nothing for any other value, including 0.
		 */
		public class ChallengeResultReply implements NetReply {

			@Override
			public String getKey() {
				return String.valueOf(239);
			}

			@Override
			public void readData(ByteArrayInputStream src) {
				UiHelper.closeLoading();
				try {

					DataInputStream stream = new PrefixedDataInput(src);
					switch (stream.readByte()) {
					case 1:
						// 发生未知错误
						TipManager.getInstance().showTip(null, "发生未知错误");
						break;
					case 2:
						// 该队伍正忙，暂时不能接受挑战
						TipManager.getInstance().showTip(null, "该队伍正忙，暂时不能接受挑战");
						break;
					case 3:
						// 该队伍已经不存在
						TipManager.getInstance().showTip(null, "该队伍已经不存在");
						break;
					case 4:
						// 该队伍正在战斗中
						TipManager.getInstance().showTip(null, "该队伍正在战斗中");
						break;
					case 5:
						// 竞技房间不接受挑战
						TipManager.getInstance().showTip(null, "竞技房间不接受挑战");
						break;
					case 6:
						// 不能跟自己战斗
						TipManager.getInstance().showTip(null, "不能跟自己战斗");
						break;
					case 7:
						// 您还没有加入比赛
						TipManager.getInstance().showTip(null, "您还没有加入比赛");
						break;
					case 8:
						// 不能挑战不同赛场的玩家
						TipManager.getInstance().showTip(null, "不能挑战不同赛场的玩家");
						break;
					case 9:
						TipManager.getInstance().showTip(null, "不能挑战低于自身队伍等级5级以上的队伍");
						break;
					default:
						break;
					}

					stream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Placed after the try, so the handler is removed even when reading fails.
				GameMain.engineBridge.handlers.remove(
						String.valueOf(239));
			}

		}
		
	}

	/**
	 * Modal screen wrapping one of two dialogs: with false, the rules text whose confirm joins the
	 * arena; with true, a question whose confirm leaves it. Its paint and pointer methods only
	 * forward to that content.
	 */
	public class ArenaDialog extends Screen2 {
		
		public Widget content;
		
		public ArenaDialog(boolean confirmQuit) {
			if (!confirmQuit) {
				this.content = new ConfirmDialog(
						new StringBuffer()
								.append("1、每次战斗胜利竞技等级+1，")
								.append("并获得退出赛场后清零。$")
								.append("2、进入赛场后，即允许其他参赛者随时挑战。$")
								.append("3、在“Ready”状态下，系统每5秒会给参赛者金币和声望奖励，退出挑战赛后结算奖励。$")
								.append("4、战败后任何没有结算的奖励将被对手掠夺，其中30%将被缴纳税金。$")
								.append("5、¤ffff00对战队伍之间等级总和的差值不可超过5级。")
								.toString(),
						GameCanvas.screenWidth >> 1,
						GameCanvas.screenHeight >> 1,
						3) {
					
					@Override
					public void onCancel() {
						ScreenManager.removeScreen(ArenaDialog.this);
					}
					
					@Override
					public void onConfirm() {
						ScreenManager.removeScreen(ArenaDialog.this);
						// With a squad, joining sends allowTeamBattle 1 right away; without one,
						// TeamBattleConfirm asks first and sends 1 on confirm or 0 on cancel.
						if (BattleScene.gameData.squad != null) {
							ArenaDialog.sendStatus(ArenaDialog.this, 1);
						} else {
							ScreenManager.pushScreen(new TeamBattleConfirm());
						}
					}
					
					@Override
					public Widget createBody() {
						return new TransformedImageItem(
								this.loadImage("word_sports_explain_title.png", 7));
					}
				};
			} else {
				this.content = new RoleNameplate("确定退出赛场吗？",
						GameCanvas.screenWidth >> 1,
						GameCanvas.screenHeight >> 1,
						3) {

					@Override
					public void onCancel() {
						ScreenManager.pushScreen(null);
					}

					@Override
					public void onConfirm() {
						ScreenManager.pushScreen(null);
						try {
							// The leave handler is stored under key 240 before command -16 is
							// sent.
							NetReply reply = new LeaveArenaReply();
							GameMain.engineBridge.handlers.put(reply.getKey(), reply);
							GameMain.engineBridge.sendCommand((byte) -16);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
			}
		}
		
		@Override
		public void onPaint(BitmapGraphics g) {
			this.content.paint(g);
		}
		
		@Override
		public void onPointerPressed(int x, int y) {
			// Presses outside the content are dropped, but releases always reach it.
			if (this.content.contains(x, y)) {
				this.content.pointerPressed(x, y);
			}
		}
		
		@Override
		public void onPointerReleased(int x, int y) {
			this.content.pointerReleased(x, y);
		}
		
		/**
		 * Both choices send the join packet, then close this panel.
		 */
		public class TeamBattleConfirm extends PanelScreen {

			public TeamBattleConfirm() {
				super(GameCanvas.screenWidth >> 1,
						GameCanvas.screenHeight >> 1,
						3);
			}

			@Override
			public void cancel() {
				ArenaDialog.sendStatus(ArenaDialog.this, 0);
				ScreenManager.removeScreen(this);
			}

			@Override
			public void confirm() {
				ArenaDialog.sendStatus(ArenaDialog.this, 1);
				ScreenManager.removeScreen(this);
			}

			@Override
			public String getMessage() {
				return "允许开启团队作战？";
			}
			
		}
		
		/**
		 * Takes the dialog as a parameter because a static method has no outer instance;
		 * source.new binds the reply handlers to that dialog. When sidePanel.mode is 1 a leave
		 * command is sent first, then the join packet -19 carrying allowTeamBattle and a 0 byte,
		 * each with its own handler (keys 240 and 237).
		 */
		public static void sendStatus(ArenaDialog source, int allowTeamBattle) {
			if (TeamHud.sidePanel.mode == 1) {
				try {
					NetReply reply = source.new LeaveArenaReply();
					GameMain.engineBridge.handlers.put(reply.getKey(), reply);
					GameMain.engineBridge.sendCommand((byte) -16);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			try {
				NetReply reply = source.new JoinArenaReply();
				GameMain.engineBridge.handlers.put(reply.getKey(), reply);

				ByteArrayOutputStream output = new ByteArrayOutputStream();
				DataOutputStream stream3 = new PrefixedDataOutput(output);
				stream3.writeByte(allowTeamBattle);
				stream3.writeByte(0);
				byte[] data = output.toByteArray();
				stream3.close();
				output.close();
				GameMain.engineBridge.sendPacket((byte) -19, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * One-shot handler for the join answer. On 0 it switches the button to the leave label,
		 * reloads the list from offset 0 and starts the side panel; 1 and 2 only show tips, and
		 * any other value does nothing.
		 */
		public class JoinArenaReply implements NetReply {

			@Override
			public String getKey() {
				return String.valueOf(237);
			}

			@Override
			public void readData(ByteArrayInputStream src) {
				try {
					DataInputStream stream = new PrefixedDataInput(src);
					byte result = stream.readByte();
					switch (result) {
					case 0:
					    // 加入竞技赛成功
					    ArenaScreen.this.joinButton.label.setText("退出赛场");
					    TipManager.getInstance().showTip(null, "您现在已加入竞技赛模式，祝武运昌隆！");
					    ArenaScreen.reset(ArenaScreen.this);
					    TeamHud.sidePanel.start();
				    	TeamHud.sidePanel.requestData();
					    break;
					case 1:
					    // 已经在竞技场中
					    TipManager.getInstance().showTip(null, "您已经在竞技场中");
					    break;
					case 2:
					    // 组加入结果：不是队长
					    TipManager.getInstance().showTip(null, "您不是队长");
					    break;
					}
					stream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				GameMain.engineBridge.handlers.remove(
						String.valueOf(237));
			}
			
		}
		
		/**
		 * One-shot handler for the leave answer. A nonzero status only shows a tip; 0 restores the
		 * join label, restarts the list and resets the side panel.
		 */
		public class LeaveArenaReply implements NetReply {

			@Override
			public String getKey() {
				return String.valueOf(240);
			}

			@Override
			public void readData(ByteArrayInputStream src) {
				try {

					DataInputStream stream = new PrefixedDataInput(src);
					if (stream.readByte() != 0) {
					    TipManager.getInstance().showTip(null, "您没有在竞技赛队列中");
					} else {
					    ArenaScreen.this.joinButton.label.setText("加入竞技赛");
					    TipManager.getInstance().showTip(null, "您已退出比赛，比赛奖励已结算，请注意查收！");
					    ArenaScreen.reset(ArenaScreen.this);
					    TeamHud.sidePanel.reset();
					}
					stream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 处理完毕，移除该监听
				GameMain.engineBridge.handlers.remove(
						String.valueOf(240));
			}
			
		}
		
	}
	
	/**
	 * The label is chosen once here from sidePanel.mode: mode 3 gives the join label, any other
	 * mode the leave label, and a missing side panel the join label; the reply handlers change it
	 * afterwards. action() uses the same mode test, so the join label opens the rules dialog and
	 * the leave label opens the quit question.
	 */
	public class JoinToggleAction extends SwitchButton {

		public JoinToggleAction() {
			super();

			String text;
			if (TeamHud.sidePanel != null) {
				if (TeamHud.sidePanel.mode == 3) {
					text = "加入竞技赛";	
				} else {
					text = "退出赛场";			
				}
				this.label.setText(text);
			} else {
				this.label.setText("加入竞技赛");
			}
		}

		@Override
		public void action() {
			SoundEffects.play(SoundEffects.SFX_OPEN, 1);
			ScreenManager.pushScreen(ArenaScreen.this.new ArenaDialog(TeamHud.sidePanel.mode != 3));
		}
	}
	
	public class ReturnMapAction extends SwitchButton {

		public ReturnMapAction() {
			super();
			this.label.setText("返回地图");	
		}

		@Override
		public void action() {
			SoundEffects.play(SoundEffects.SFX_CANCEL, 1);
			ScreenManager.pushScreen(null);
		}
	}
	
	/**
	 * Refreshing discards the current offset and reloads from the first team through reset().
	 */
	public class RefreshAction extends SwitchButton {

		public RefreshAction() {
			super();
			this.label.setText("刷新列表");	
		}

		@Override
		public void action() {
			SoundEffects.play(SoundEffects.SFX_CANCEL, 1);
			ArenaScreen.reset(ArenaScreen.this);
		}
	}
	
	/**
	 * One list request, sent as soon as it is constructed. Its type decides how TeamListReply
	 * merges the batch: 2 inserts at the head, 1 appends, and 0 or any other value replaces the
	 * rows.
	 */
	public class ArenaRequest {
		public boolean finished;
		
		public byte type;

		public ArenaRequest(int type) {
			super();
			this.type = (byte) type;
			try {
				NetReply reply = this.new TeamListReply();
				GameMain.engineBridge.handlers.put(reply.getKey(), reply);

				ByteArrayOutputStream output = new ByteArrayOutputStream();
				DataOutputStream stream = new PrefixedDataOutput(output);
				stream.writeByte(0);
				// The offset is teamCount at construction time; the list methods change it only
				// when the reply arrives. Example: after a first load of 8 teams the offset is 8,
				// so pulling past the bottom sends 8, and addTeams raises it to 16 if 8 more
				// arrive.
				stream.writeInt(ArenaScreen.this.teamCount);
				stream.writeByte(10);
				stream.writeByte(0);
				byte[] data = output.toByteArray();
				stream.close();
				output.close();
				GameMain.engineBridge.sendPacket((byte) -18, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public class TeamListReply implements NetReply {

			@Override
			public String getKey() {
				return String.valueOf(238);
			}

			/**
			 * Per team: an int number, a UTF name, three ints, a skipped byte and a member count
			 * with per-member value lists, then the solo flag, the level and another skipped byte.
			 * Skipped fields are still read so that later fields stay aligned.
			 */
			@Override
			public void readData(ByteArrayInputStream src) {
				try {

					DataInputStream stream = new PrefixedDataInput(src);
					stream.readByte();
					// Counts are signed bytes, so one batch holds at most 127 teams; a negative
					// count throws when the array is sized, is caught below and leaves finished
					// false.
					byte size = stream.readByte();
					TeamInfo[] teams = new TeamInfo[size];
					for (int i = 0; i < size; i++) {
						TeamInfo entity = new TeamInfo();
						entity.number = stream.readInt();
						entity.teamName = stream.readUTF();
						entity.prestige = stream.readInt();
						entity.points = stream.readInt();
						entity.money = stream.readInt();
						stream.readByte();
						byte memberCount = stream.readByte();
						BaseStats[] members = new BaseStats[memberCount];
						for (int k = 0; k < members.length; k++) {
							BaseStats member = new BaseStats();
							// Each member starts with its own count of int values.
							byte valueCount = stream.readByte();
							int[] values = new int[valueCount];
							for (int l = 0; l < values.length; l++) {
								values[l] = stream.readInt();
							}
							member.values = values;
							member.type = stream.readByte();
							member.count = stream.readShort();
							stream.readInt();
							members[k] = member;
						}
						// soloMode is true only when the byte is 0.
						entity.soloMode = stream.readByte() == 0;
						entity.level = stream.readByte();
						stream.readByte();
						entity.members = members;
						teams[i] = entity;	
					}
					switch (ArenaRequest.this.type) {
					case 2:
						ArenaScreen.this.list.insertTeams(teams);
						break;
					case 1:
						ArenaScreen.this.list.addTeams(teams);
						break;
					default:
						ArenaScreen.this.list.replaceTeams(teams);
						break;
					}
					stream.close();
					// Set only after the list has been updated; paint turns it into done.
					ArenaRequest.this.finished = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				GameMain.engineBridge.handlers.remove(
						String.valueOf(238));
			}
			
		}
		
	}
	
	/**
	 * Draws a Divider with a ShapeWidget of the same width centred on it and a blinking message.
	 * frame counts paints, and the text shows while frame % 40 is below 20, which gives 20 painted
	 * frames on and 20 off.
	 */
	public class NotLeaderPanel extends Widget {
		
		public int frame;
		
		public Divider loader;
		
		public ShapeWidget hint;

		public NotLeaderPanel() {
			super();
			this.loader = new Divider(180);
			this.hint = new ShapeWidget(this.loader.width3, 40, -452984832);
		}
		
		@Override
		public void paint(BitmapGraphics g) {
			this.loader.position(this.getMiddleX(), this.getMiddleY(), 3);
			this.loader.paint(g);
			this.hint.position(this.loader.getMiddleX(), this.loader.getMiddleY(), 3);
			this.hint.paint(g);
			
			if (this.frame % 40 < 20) {
				g.setFont(UiHelper.font24Plain);
				g.setColor(16777215);
				g.drawString("您不是队长无法加入比赛！",
						this.hint.getMiddleX(),
						this.hint.getMiddleY() - (UiHelper.font24Plain.height >> 1), 17);
				// Restores the canvas default font so later drawing is not affected by the larger
				// one.
				g.setFont(GameCanvas.font);
			}
			
			this.frame++;
		}
	}
	
	/**
	 * Counts down from the given milliseconds using wall-clock time measured in paint, then
	 * switches the screen to its list state.
	 */
	public class CountdownPanel extends Widget {
		
		public long remainMillis;
		
		public Font font;
		
		public long lastTick;
		
		public CountdownPanel(long millis) {
			super();
			this.setBounds(posX, posY, 640, 128, anchor);
			this.remainMillis = millis;
			this.font = Font.getFont(0, 40);
			this.lastTick = System.currentTimeMillis();
		}

		@Override
		public void paint(BitmapGraphics g) {
            g.setFont(this.font);
            g.setColor(0x00FFFF00);
            g.drawString("距离下次开启时间剩余", getMiddleX(), getTop(), 17);
            g.setFont(UiHelper.font30Plain);
            g.setColor(0x00FFFFFF);
            
            String text;
            // Example: 90061000 ms is 90061 s, which gives 1 day, 25 % 24 = 1 hour, 1501 % 60 = 1
            // minute and 1 second, shown as "01:01:01:01"; 100 days or more prints three digits.
            long seconds = this.remainMillis / 1000;
            if (seconds > 0) {
	            int days = (int) (seconds / 86400);
	            int hours = (int) (seconds / 3600) % 24;
	            int minutes = (int) (seconds / 60) % 60;
	            int secs = (int) (seconds % 60);
	            
	            text = new StringBuilder()
	            		.append(days < 10 ? TextUtil.concatInt("0", days) : Integer.valueOf(days))
	            		.append(":")
	            		.append(hours < 10 ? TextUtil.concatInt("0", hours) : Integer.valueOf(hours))
	            		.append(":")
	            		.append(minutes < 10 ? TextUtil.concatInt("0", minutes) : Integer.valueOf(minutes))
	            		.append(":")
	            		.append(secs < 10 ? TextUtil.concatInt("0", secs) : Integer.valueOf(secs))
	            		.toString();
            } else {
            	// Also shown while less than one second remains.
            	text = "00:00:00:00";
            }

            g.drawString(text, getMiddleX(), getBottom(), 33);
            g.setFont(GameCanvas.font);
            
            // 更新逻辑
            long interval = System.currentTimeMillis() - this.lastTick;
            // Time is taken off only after more than 500 ms since lastTick, and then the whole
            // interval is removed, so the count keeps pace with the clock even when frames are
            // slow. Example: paints at 300 ms and 600 ms after lastTick change nothing and then
            // subtract 600.
            if (this.remainMillis > 0) {
            	if (interval > 500) {
            		this.remainMillis = Math.max(0, this.remainMillis - interval);
            		this.lastTick = System.currentTimeMillis();
            	}
            } else {
            	// 切换
            	ArenaScreen.this.ready = true;
            	ArenaScreen.this.build();
            }
		}
		
	}
	
}
