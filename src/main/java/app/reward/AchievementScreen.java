package app.reward;

import HD.connect.PropShellConnect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.iteminfo.connect.ItemInfoMoveRequest;
import app.loading.GameMain;
import app.prop.ui.CountLabel;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import app.prop.ui.SelectableItemPanel;
import app.ui.paged.PagedView;
import app.util.TextUtil;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.Unit;
import game.unit.UnitData;
import netPack.NetReply;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalList;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoScreen;
import ui.pager.SelectableItem;
import ui.prop.PropCell;
import ui.tiles.TiledBar;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AchievementScreen extends Screen2 {
	public LoadingAnimation overlay;
	public AchievementRegistry registry;
	public GameImage background = new TiledBar(ImageCache.acquireImage("rect5.png", 5), 608).image;
	public AchievementMainView mainView = new AchievementMainView();

	public AchievementScreen() {
		this.registry = new AchievementRegistry();
		this.overlay = new LoadingAnimation();
	}

	@Override
	public void onPaint(BitmapGraphics graphics) {
		UiHelper.drawDimBackground(graphics);
		this.mainView.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		this.mainView.paint(graphics);
		if (this.overlay != null) {
			this.overlay.paint(graphics);
		}
		if (this.overlay != null && this.registry != null && this.registry.synced) {
			AchievementPanel panel = this.mainView.achievementPanel;
			Vector groups = this.registry.groups;
			// one tab per achievement group, then show the first group
			Vector names = new Vector();
			for (int i = 0; i < groups.size(); ++i) {
				names.addElement(((AchievementGroup) groups.elementAt(i)).name);
			}
			AchievementPanel.GroupTabs tabs = panel.tabs;
			for (int i = 0; i < names.size(); ++i) {
				String name = (String) names.elementAt(i);
				tabs.addChild(tabs.new GroupTab(name));
			}
			if (tabs.selectedTab == null && !tabs.isEmpty()) {
				(tabs.selectedTab = (AchievementPanel.GroupTabs.GroupTab) tabs.getFirstChild()).setSelected2(true);
			}
			AchievementPanel.selectGroup(panel, 0);
			this.overlay = null;
		}
	}

	@Override
	public void onPointerPressed(int x, int y) {
		if (this.mainView.contains(x, y)) {
			this.mainView.pointerPressed(x, y);
		}
	}

	@Override
	public void onPointerReleased(int x, int y) {
		this.mainView.pointerReleased(x, y);
	}

	@Override
	public void onPointerDragged(int x, int y) {
		this.mainView.pointerDragged(x, y);
	}

	public class AchievementRegistry {
		public boolean synced;
		public Hashtable byId = new Hashtable();
		public Hashtable byGroup = new Hashtable();
		public Vector groups = new Vector();

		public AchievementRegistry() {
			try {
				Vector pending = new Vector();
				InputStream in = GameMain.openInputFile("achievement.dat");
				BufferedReader read = new BufferedReader(new InputStreamReader(in));
				String cur = null;

				// "#name" starts a group, ";" is a comment, entries are "group@id=name&target"
				while (true) {
					String line = read.readLine();
					if (line == null) {
						AchievementGroup g = new AchievementGroup();
						g.name = new String(cur);

						for (int i = 0; i < pending.size(); ++i) {
							AchievementItem it = (AchievementItem) pending.elementAt(i);
							g.byId.put(Integer.valueOf(it.id), it);
							this.byId.put(Integer.valueOf(it.id), it);
							this.indexByGroup(it);
						}

						this.groups.addElement(g);
						in.close();
						read.close();
						break;
					}

					if (line.length() == 0 || line.charAt(0) == ';') {
						continue;
					}

					if (line.charAt(0) == '#') {
						if (cur != null) {
							AchievementGroup g = new AchievementGroup();
							g.name = new String(cur);

							for (int i = 0; i < pending.size(); ++i) {
								AchievementItem it = (AchievementItem) pending.elementAt(i);
								g.byId.put(Integer.valueOf(it.id), it);
								this.byId.put(Integer.valueOf(it.id), it);
								this.indexByGroup(it);
							}

							this.groups.addElement(g);
							pending.removeAllElements();
						}

						cur = line.substring(1);
						continue;
					}

					int at = line.indexOf('@');
					if (at != -1) {
						AchievementItem it = new AchievementItem();
						it.group = Integer.parseInt(line.substring(0, at));
						++at;
						line = line.substring(at);
						at = line.indexOf('=');
						if (at != -1) {
							it.id = Integer.parseInt(line.substring(0, at));
							++at;
							line = line.substring(at);
							int gid = line.indexOf('&');
							if (gid != -1) {
								it.name = line.substring(0, gid);
								++gid;
								it.target = Integer.parseInt(line.substring(gid));
								pending.addElement(it);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				GameMain.engineBridge.handlers.put("210", new AchievementSyncHandler());
				GameMain.engineBridge.sendByteValue((byte) -46, (byte) 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public final void indexByGroup(AchievementItem it) {
			Integer key = new Integer(it.group);
			Vector list = (Vector) this.byGroup.get(key);
			if (list != null) {
				list.addElement(it);
			} else {
				list = new Vector();
				list.addElement(it);
				this.byGroup.put(key, list);
			}
		}

		public class AchievementSyncHandler implements NetReply {
			@Override
			public String getKey() {
				return "210";
			}

			@Override
			public void readData(ByteArrayInputStream src) {
				GameMain.engineBridge.handlers.remove("210");

				try {
					DataInputStream in = new PrefixedDataInput(src);
					if (in.readByte() == 0) {
						int n = in.readInt();

						for (int i = 0; i < n; ++i) {
							Integer id = new Integer(in.readInt());
							boolean done = in.readBoolean();
							AchievementItem it = (AchievementItem) byId.get(id);
							if (it != null) {
								it.done = done;
							}
						}

						n = in.readInt();

						for (int i = 0; i < n; ++i) {
							Integer gid = new Integer(in.readInt());
							int val = in.readInt();
							Vector members = (Vector) byGroup.get(gid);
							if (members != null) {
								for (int j = 0; j < members.size(); ++j) {
									AchievementItem it = (AchievementItem) members.elementAt(j);
									if (it != null) {
										it.progress = Math.min(it.target, val);
									}
								}
							}
						}
					}

					synced = true;
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	public class AchievementMainView extends ItemPanel {
		public AchievementPanel achievementPanel;

		public AchievementMainView() {
			super(904, 480);
			this.mainBox.lineImage = this.loadImage("line8.png", 5);
			this.addButton(new BackButton());
			this.achievementPanel = new AchievementPanel();
			this.sideButton = new PersonalTitlePanel();
			this.footerWidget = this.achievementPanel;
		}
	}

	public class AchievementPanel extends Widget {
		public GroupTabs tabs;
		public AchievementList list;
		public PagePager pager;

		public AchievementPanel() {
			this.setBounds(this.posX, this.posY, 880, 376, this.anchor);
			this.tabs = new GroupTabs(240, this.height3 - 64);
			this.list = new AchievementList();
			this.pager = new PagePager();
		}

		// shows the entries of the given group, sorted by id, from the first page
		public static void selectGroup(AchievementPanel panel, int index) {
			AchievementGroup target = (AchievementGroup) panel.screen().registry.groups.elementAt(index);
			Vector sorted = target.sortedEntries;
			if (sorted == null) {
				int count = target.byId.size();
				int[] ids = new int[count];
				Enumeration itr = target.byId.keys();
				int tmp = 0;

				while (itr.hasMoreElements()) {
					ids[tmp] = (Integer) itr.nextElement();
					++tmp;
				}

				Arrays.sort(ids);
				target.sortedEntries = new Vector();

				for (tmp = 0; tmp < count; ++tmp) {
					target.sortedEntries.addElement(target.byId.get(ids[tmp]));
				}

				sorted = target.sortedEntries;
			}

			AchievementList list = panel.list;
			list.items = sorted;
			list.page = 0;
			list.refreshRows();
		}

		@Override
		public void paint(BitmapGraphics graphics) {
			this.tabs.position(this.getLeft(), this.getTop(), 20);
			this.tabs.paint(graphics);
			this.list.position(this.getRight(), this.getTop(), 24);
			this.list.paint(graphics);
			this.pager.position(this.tabs.getMiddleX(), this.getBottom() - 16, 33);
			this.pager.paint(graphics);
		}

		@Override
		public void pointerDragged(int x, int y) {
			this.tabs.pointerDragged(x, y);
			this.list.pointerDragged(x, y);
			this.pager.pointerDragged(x, y);
		}

		@Override
		public void pointerPressed(int x, int y) {
			if (this.tabs.contains(x, y)) {
				this.tabs.pointerPressed(x, y);
			} else if (this.list.contains(x, y)) {
				this.list.pointerPressed(x, y);
			} else if (this.pager.contains(x, y)) {
				this.pager.pointerPressed(x, y);
			}

		}

		@Override
		public void pointerReleased(int x, int y) {
			this.tabs.pointerReleased(x, y);
			this.list.pointerReleased(x, y);
			this.pager.pointerReleased(x, y);
		}

		private AchievementScreen screen() {
			return AchievementScreen.this;
		}

		public class AchievementRow extends SelectableItem {
			public RichText titleLabel;
			public RichText progressLabel;
			public Widget statusLabel;
			public AchievementItem item;
			public TransformedImageItem icon;
			public RowIconButton iconButton;

			public AchievementRow(GameImage image) {
				this.icon = new TransformedImageItem(image, 0, 0, 20);
				this.iconButton = new RowIconButton();
				this.setBounds(this.posX, this.posY, this.icon.width3, this.icon.height3, this.anchor);
			}

			@Override
			public void paint(BitmapGraphics graphics) {
				this.icon.position(this.getMiddleX(), this.getMiddleY(), 3);
				this.icon.paint(graphics);
				if (this.progressLabel != null) {
					this.progressLabel.position(this.getRight() - 212, this.getBottom() - 16, 40);
					this.progressLabel.paint(graphics);
				}

				if (this.titleLabel != null) {
					this.titleLabel.position(this.getLeft() + 24, this.getTop() + 14, 20);
					this.titleLabel.paint(graphics);
				}

				this.iconButton.position(this.icon.getRight() - 120, this.icon.getMiddleY() - 2, 10);
				this.iconButton.paint(graphics);
				if (this.statusLabel != null) {
					this.statusLabel.position(this.getRight() - 64, this.getMiddleY() - 2, 3);
					this.statusLabel.paint(graphics);
				}

			}


			@Override
			public void pointerPressed(int x, int y) {
				if (this.statusLabel != null && this.statusLabel instanceof ClaimButton) {
					ActionButton button = (ActionButton) this.statusLabel;
					if (button.contains(x, y)) {
						button.push(true);
					}
				}

				if (this.iconButton.contains(x, y)) {
					this.iconButton.pressed = true;
				}

			}

			@Override
			public void pointerReleased(int x, int y) {
				if (this.statusLabel != null && this.statusLabel instanceof ClaimButton) {
					ActionButton button = (ActionButton) this.statusLabel;
					if (button.pressed && button.contains(x, y)) {
						button.action();
					}

					button.push(false);
				}

				if (this.iconButton.pressed && this.iconButton.contains(x, y)) {
					this.iconButton.action();
				}

				this.iconButton.pressed = false;
			}

			public class ClaimButton extends FrameButton {
				@Override
				public void action() {
					SoundEffects.play((byte) 4, 1);

					try {
						UiHelper.showLoading();
						GameMain.engineBridge.handlers.put("210", new ClaimReplyHandler());
						ByteArrayOutputStream buffer = new ByteArrayOutputStream();
						DataOutputStream out = new PrefixedDataOutput(buffer);
						out.writeByte(2);
						if (AchievementRow.this.item != null) {
							out.writeInt(AchievementRow.this.item.id);
						} else {
							out.writeInt(0);
						}

						byte[] payload = buffer.toByteArray();
						buffer.close();
						out.close();
						GameMain.engineBridge.sendPacket((byte) -46, payload);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public GameImage createIcon() {
					return this.loadImage("word_getreward.png", 7);
				}

				public class ClaimReplyHandler implements NetReply {
					@Override
					public String getKey() {
						return "210";
					}

					@Override
					public void readData(ByteArrayInputStream src) {
						GameMain.engineBridge.handlers.remove("210");

						try {
							DataInputStream dataIn = new PrefixedDataInput(src);
							if (dataIn.readByte() == 2) {
								switch (dataIn.readByte()) {
									case 0:
										AchievementRow rowRef = AchievementRow.this;
										if (rowRef.item != null) {
											rowRef.item.done = true;
										}
										RichText text = new RichText(UiHelper.font20Plain, "\u6210\u5c31\u8fbe\u6210");
										rowRef.statusLabel = text;
										text.baseColor = 65280;
										TipManager.getInstance().showTip(null, "\u9886\u53d6\u6210\u529f\uff01");
										break;
									case 1:
										TipManager.getInstance().showTip(null, "\u6210\u5c31\u4fe1\u606f\u9519\u8bef");
										break;
									case 2:
										TipManager.getInstance().showTip(null, "\u6ca1\u6709\u53ef\u9886\u53d6\u7684\u5956\u52b1");
										break;
									case 3:
										TipManager.getInstance().showTip(null, "\u5956\u52b1\u5df2\u9886\u53d6");
										break;
									case 4:
										TipManager.getInstance().showTip(null, "\u8be5\u6210\u5c31\u5c1a\u672a\u5b8c\u6210");
										break;
									default:
										TipManager.getInstance().showTip(null, "\u9886\u53d6\u5931\u8d25\uff01");
								}
							}

							dataIn.close();
						} catch (Exception e) {
							e.printStackTrace();
						}

						UiHelper.closeLoading();
					}
				}
			}

			public class RowIconButton extends ActionButton {
				public TransformedImageItem blockIcon = new TransformedImageItem(this.loadImage("block.png", 5));
				public TransformedImageItem boxIcon = new TransformedImageItem(this.loadImage("box_gold.png", 6));

				public RowIconButton() {
					this.setBounds(this.posX, this.posY, this.blockIcon.width3, this.blockIcon.height3, this.anchor);
				}

				@Override
				public void action() {
					SoundEffects.play((byte) 4, 1);
					AchievementItem target = AchievementRow.this.item;
					if (target != null) {
						ScreenManager.pushScreen(AchievementScreen.this.new PropRewardScreen(target.id));
					}

				}

				@Override
				public void paint(BitmapGraphics graphics) {
					if (this.pressed) {
						this.blockIcon.position(this.getMiddleX() + 1, this.getMiddleY() + 1, 3);
					} else {
						this.blockIcon.position(this.getMiddleX(), this.getMiddleY(), 3);
					}

					this.blockIcon.paint(graphics);
					this.boxIcon.position(this.blockIcon.getMiddleX(), this.blockIcon.getMiddleY(), 3);
					this.boxIcon.paint(graphics);
				}

			}
		}

		public class AchievementList extends Widget {
			public Vector items;
			public int page;
			public Vector rows;

			public AchievementList() {
				this.setBounds(posX, posY, 624, 376, anchor);
				rows = new Vector();
			}

			// rebuilds the rows of the current page, five entries per page
			public final void refreshRows() {
				rows.removeAllElements();
				int startIndex = page * 5;
				int listLen = items.size();
				int upLim = TextUtil.clampedOffset(page, 5, listLen, 5, startIndex);

				for (int i = page * 5; i < upLim; ++i) {
					AchievementRow achievementRow = new AchievementRow(background);
					AchievementItem refItem = (AchievementItem) items.elementAt(i);
					achievementRow.item = refItem;
					StringBuffer textBuf = new StringBuffer();
					if (refItem.progress < refItem.target) {
						textBuf.append('¤').append("cccccc");
					} else {
						textBuf.append('¤').append("ffff00");
					}

					textBuf.append(refItem.progress).append('¤').append("ffffff").append("/").append(refItem.target);
					achievementRow.progressLabel = new RichText(UiHelper.font18Plain, textBuf.toString());
					achievementRow.progressLabel.baseColor = 16777215;
					achievementRow.titleLabel = new RichText(UiHelper.font22Style2, TextUtil.newBuilderFrom("· ").append(refItem.name).toString());
					achievementRow.titleLabel.baseColor = 16449520;
					if (refItem.target > 0 && refItem.progress >= refItem.target) {
						if (!refItem.done) {
							achievementRow.statusLabel = achievementRow.new ClaimButton();
						} else {
							RichText refText = new RichText(UiHelper.font20Plain, "成就达成");
							achievementRow.statusLabel = refText;
							refText.baseColor = 65280;
						}
					} else {
						RichText refText = new RichText(UiHelper.font20Plain, "进行中");
						achievementRow.statusLabel = refText;
						refText.baseColor = 16776960;
					}

					rows.addElement(achievementRow);
				}

			}

			@Override
			public void paint(BitmapGraphics graphics) {
				for (int iLoc = 0; iLoc < rows.size(); ++iLoc) {
					AchievementRow rowRef = (AchievementRow) rows.elementAt(iLoc);
					rowRef.position(this.getMiddleX(), iLoc * 76 + this.getTop(), 17);
					rowRef.paint(graphics);
				}

			}

			@Override
			public void pointerPressed(int x, int y) {

				for (int i = 0; i < rows.size(); ++i) {
					AchievementRow rowRef = (AchievementRow) rows.elementAt(i);
					if (rowRef.contains(x, y)) {
						rowRef.pointerPressed(x, y);
					}
				}

			}

			@Override
			public void pointerReleased(int x, int y) {

				for (int i = 0; i < this.rows.size(); ++i) {
					AchievementRow rowRef = (AchievementRow) this.rows.elementAt(i);
					rowRef.pointerReleased(x, y);
				}

			}
		}

		public class PagePager extends PagedView {
			public PagePager() {
				super(208);
			}

			@Override
			public int getCurrentPage() {
				return AchievementPanel.this.list.page;
			}

			@Override
			public int onUpdate() {
				AchievementList target = AchievementPanel.this.list;
				int num = 1;
				if (target.items != null) {
					if (target.items.size() % 5 != 0) {
						num = target.items.size() / 5 + 1;
					} else {
						num = target.items.size() / 5;
					}
				}

				return num;
			}

			@Override
			public void onNext() {
				AchievementList target = AchievementPanel.this.list;
				if ((target.page + 1) * 5 < target.items.size()) {
					++target.page;
				} else {
					target.page = 0;
				}

				target.refreshRows();
			}

			@Override
			public void onPrevious() {
				AchievementList target = AchievementPanel.this.list;
				if (target.page > 0) {
					--target.page;
				} else {
					target.page = (target.items.size() - 1) / 5;
				}

				target.refreshRows();
			}
		}

		public class GroupTabs extends VerticalList {
			public GroupTab selectedTab;


			public GroupTabs(int width, int height) {
				super(width, height);
			}


			@Override
			public void pointerDragged(int x, int y) {
				content.pointerDragged(x, y);
				if (content.isBeyondDragThreshold(y)) {
					for (int i = 0, n = content.children3.size(); i < n; ++i) ((GroupTab) content.children3.elementAt(i)).pressed = false;
				}

			}

			@Override
			public void pointerPressed(int x, int y) {
				content.pointerPressed(x, y);
				if (content.dragging) {
					GroupTab tab;
					if ((tab = (GroupTab) content.findChildAt(x, y)) != null) {
						tab.pressed = true;
					}
				}

			}

			@Override
			public void pointerReleased(int x, int y) {
				content.pointerReleased(x, y);
				this.movementFlag = true;
				GroupTab tab;
				if (!content.isBeyondDragThreshold(y) && (tab = (GroupTab) content.findChildAt(x, y)) != null && tab.pressed) {
					if (this.selectedTab != tab) {
						if (this.selectedTab != null) {
							this.selectedTab.pressed = false;
							this.selectedTab.setSelected2(false);
						}

						tab.setSelected2(true);
						this.selectedTab = tab;
						AchievementPanel.selectGroup(AchievementPanel.this, indexOf(tab));
					}
				}

				Vector refList = content.children3;
				int size = refList.size();

				for (int idx = 0; idx < size; ++idx) {
					((GroupTab) refList.elementAt(idx)).pressed = false;
				}

			}

			public class GroupTab extends CountLabel {

				public GroupTab(String name) {
					super(UiHelper.font22Style3, name);
				}
			}
		}
	}

	public class PropRewardScreen extends Screen2 {
		public int propId;
		public RewardPanel list;
		public LoadingAnimation overlay;

		public PropRewardScreen(int id) {
			this.propId = id;
			this.list = new RewardPanel();
			GameMain.engineBridge.handlers.put("210", new RewardReplyHandler());
			try {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				DataOutputStream out = new PrefixedDataOutput(buffer);
				out.writeByte(1);
				out.writeInt(id);
				byte[] payload = buffer.toByteArray();
				buffer.close();
				out.close();
				GameMain.engineBridge.sendPacket((byte) -46, payload);
			} catch (Exception e) {
				e.printStackTrace();
			}

			this.overlay = new LoadingAnimation();
		}

		@Override
		public void onPaint(BitmapGraphics graphics) {
			this.list.paint(graphics);
			if (this.overlay != null) {
				this.overlay.paint(graphics);
			}

		}

		@Override
		public void onPointerPressed(int x, int y) {
			if (this.overlay == null) {
				if ((list.contains(x, y))) {
					this.list.pointerPressed(x, y);
				}

			}

		}

		@Override
		public void onPointerReleased(int x, int y) {
			if (this.overlay == null) {
				this.list.pointerReleased(x, y);
			}
		}

		@Override
		public void onPointerDragged(int x, int y) {
			if (this.overlay == null) {
				this.list.pointerDragged(x, y);
			}

		}

		public class RewardReplyHandler implements NetReply {
			@Override
			public String getKey() {
				return "210";
			}

			@Override
			public void readData(ByteArrayInputStream src) {
				GameMain.engineBridge.handlers.remove("210");
				DataInputStream dataIn = new PrefixedDataInput(src);

				try {
					if (dataIn.readByte() == 1) {
						Vector propList = new Vector();
						int n = dataIn.readInt();

						for (int i = 0; i < n; ++i) {
							int count = dataIn.readInt();
							String label = dataIn.readUTF();
							String name = dataIn.readUTF();
							byte mode = dataIn.readByte();
							int cost = dataIn.readByte() & 255;
							int kind = dataIn.readInt();
							short capacity = dataIn.readShort();
							int iconId = dataIn.readInt();
							byte star = dataIn.readByte();
							byte rank = dataIn.readByte();
							short rank2 = dataIn.readShort();
							int level = dataIn.readByte() & 255;
							byte bd = dataIn.readByte();
							String owner = dataIn.readUTF();
							byte status = dataIn.readByte();
							Unit refUnit;
							// mode 7 carries extra unit stats
							if (mode == '\u0007') {
								UnitData defData = new UnitData();
								refUnit = defData;
								defData.team = dataIn.readByte();
								defData.rank = dataIn.readByte();
								defData.hp = dataIn.readShort();
								defData.maxHp = dataIn.readShort();
								defData.attack = dataIn.readShort();
								defData.defense = dataIn.readShort();
								defData.speed = dataIn.readShort();
								defData.range = dataIn.readShort();
								defData.cost2 = dataIn.readShort();
								defData.cooldown = dataIn.readShort();
								defData.radius = dataIn.readShort();
								defData.width = dataIn.readShort();
								defData.height = dataIn.readShort();
								defData.offsetX = dataIn.readShort();
								defData.offsetY = dataIn.readShort();
								defData.spawnDelay = dataIn.readShort();
								defData.kind = dataIn.readByte();
								defData.damage = dataIn.readShort();
								defData.healing = dataIn.readShort();
							} else {
								refUnit = null;
							}

							if (refUnit == null) {
								refUnit = new Unit();
							}

							refUnit.levelValue = count;
							refUnit.name = label;
							refUnit.intro = name;
							refUnit.mode = mode;
							refUnit.cost = cost;
							refUnit.unitId = kind;
							refUnit.xpValue = capacity;
							refUnit.spriteOffset = iconId;
							refUnit.colorR = star;
							refUnit.rank2 = rank;
							refUnit.posY = rank2;
							refUnit.maxLevel = level;
							refUnit.slot = bd;
							refUnit.description = owner;
							refUnit.active = status;
							refUnit.updateImage();
							propList.addElement(refUnit);
						}

						RewardPanel rewardPanel = PropRewardScreen.this.list;

						for (int i = 0; i < propList.size(); ++i) {
							PropCell propCell = new PropCell();
							propCell.bindProp((Unit) propList.elementAt(i));
							rewardPanel.actionButton.addChild(propCell);
						}
					}

					dataIn.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				PropRewardScreen.this.overlay = null;
			}
		}

		public class RewardPanel extends ItemPanel {
			public RewardItemButton actionButton;


			public RewardPanel() {
				super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 224, 3);
				super.setMainBox(loadImage("rect12.png", 5));
				super.addButton(new RewardCloseButton());
				RichText text = new RichText(UiHelper.font28Style3, " ● \u5956\u52b1\u4e00\u89c8\u8868");
				text.baseColor = 16777215;
				this.sideButton = text;
				this.footerWidget = this.actionButton = new RewardItemButton(this.width3 - 48, this.height3 - 96);
			}

			public class RewardItemButton extends SelectableItemPanel {

				public RewardItemButton(int width, int height) {
					super(width, height);
					this.columnGap = 10;
					this.rowGap = 24;
				}

				@Override
				public void onItemSelected(PropShellConnect connect) {
					SoundEffects.play((byte) 4, 1);
					Unit prop = connect.getProp();
					ItemInfoScreen infoScreen = new ItemInfoScreen(new ItemInfoMoveRequest(PropRewardScreen.this.propId, prop.levelValue));
					infoScreen.setLayout(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
					ScreenManager.pushScreen(infoScreen);
				}
			}

			public class RewardCloseButton extends FrameButton {
				@Override
				public void action() {
					SoundEffects.play((byte) 3, 1);
					ScreenManager.removeScreen(PropRewardScreen.this);
				}

				@Override
				public GameImage createIcon() {
					return this.loadImage("word_close.png", 7);
				}
			}
		}
	}

	public class AchievementItem {
		public int id;
		public int group;
		public int progress;
		public int target;
		public boolean done;
		public String name = "";
	}

	public class AchievementGroup {
		public Vector sortedEntries;
		public String name = new String();
		public Hashtable byId = new Hashtable();
	}

	public class BackButton extends FrameButton {
		@Override
		public void action() {
			SoundEffects.play((byte) 3, 1);
			ScreenManager.removeScreen(AchievementScreen.this);
		}

		@Override
		public GameImage createIcon() {
			return this.loadImage("word_close.png", 7);
		}
	}

	public class PersonalTitlePanel extends Widget {
		public RichText titleLabel;

		public PersonalTitlePanel() {
			this.titleLabel = new RichText(UiHelper.font28Style3, "●  个人成就");
			this.titleLabel.baseColor = 16449520;
			this.setBounds(this.posX, this.posY, this.titleLabel.width3, this.titleLabel.height3, this.anchor);
		}

		@Override
		public void paint(BitmapGraphics graphics) {
			this.titleLabel.position(this.getMiddleX(), this.getMiddleY(), 3);
			this.titleLabel.paint(graphics);
		}
	}
}
