/*
 * Builds the tower reward screen, which shows the player's tower statistics, buy and challenge
 * buttons, a top-ten reward table and a ranking list, all filled from server replies. Creating the
 * screen creates TowerStatus and RankList, whose constructors register NetReply handlers on
 * GameMain.engineBridge and send their requests at once. Each paint checks whether both replies
 * have arrived, and the first time they have, it copies the data into ActionPanel and RankPanel.
 * Button presses go out as further requests keyed "94", and ActionReply answers them with tips,
 * follow-up dialogs or a status reload.
 */
package app.tower.reward;

import HD.screen.connect.Screen;

import app.digits.DigitDisplay;
import app.digits.NarrowXDigitDisplay;
import app.digits.SymbolDisplay;
import app.digits.TildeNumber;
import app.game.ModalPanel;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.iteminfo.connect.ItemInfoSellRequest;
import app.loading.GameMain;
import app.prop.ui.IconButton;
import app.reward.InsufficientFundsScreen;
import app.resources.ResourceHelper;
import app.screen.PanelScreen;
import app.sprite2.ProgressBar;
import app.ui.widget.FaceListItem;
import app.util.TextUtil;
import game.data.PropTable;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.Unit;
import game.unit.UnitData;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.frame.TiledFrame;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalList;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoScreen;
import ui.tiles.TiledBar;
import ui.widget.ItemSlot;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import netPack.NetReply;

public class TowerRewardScreen extends Widget implements Screen {

	/**
	 * Set by paint once the status and rank data have been copied into the panels, and returned by
	 * finish(); ActionReply clears it after a successful purchase so that the next paint copies
	 * the reloaded status again.
	 */
	public boolean finished;
	public TowerPanel owner;

	public ActionPanel panel; 
	public RankPanel rankPanel; //排行榜
	public RichText timeLabel;
	public TowerStatus status;
	public RankList rankList;
	public GameImage titleImage;

	/**
	 * Each sub-object is built here, so the TowerStatus and RankList constructors send their
	 * network requests as soon as the screen is created, before anything is painted.
	 */
	public TowerRewardScreen(TowerPanel parent,int x,int y,int w,int h,int anchor) {
		this.posX = x;
		this.posY = y;
		this.width3 = w;
		this. height3 = h;
		this. anchor = anchor;

		owner=parent;

		titleImage = loadImage("screen_title_tower_larger.png", 5);
		panel = new ActionPanel();
		rankPanel = new RankPanel();
		timeLabel = new RichText(UiHelper.font18Plain,"圣塔奖励发放时间：周日0点");
		timeLabel.baseColor = 0x77FF00;
		status = new TowerStatus(); //塔的状态
		rankList = new RankList();
	}

	@Override
	public boolean finish() {
		return finished;
	}

	@Override
	public void paint(BitmapGraphics g) {
		g.drawImageAnchored(this.titleImage, getLeft()+128, getTop()+54, 3);
		this.panel.position(getLeft()+16,getMiddleY()-4,6);
		this.panel.paint(g);
		this.rankPanel.position(getRight()-16,getMiddleY()-4,10);
		this.rankPanel.paint(g);
		
		this.timeLabel.position(getLeft()+280,getTop()+96,36);
		this.timeLabel.paint(g);

		// Both loaded flags come from reply handlers that run separately, so this check waits for
		// both before touching the panels, and finished makes the copy happen only once per load.
		if(!finished && status.loaded && rankList.loaded) {
			this.panel. statItems[0].valueLabel = new TildeNumber(String.valueOf(this.status.keyCount));
			this.panel. statItems[1].valueLabel = new TildeNumber(String.valueOf(this.status.currentFloor));
			this.panel. statItems[2].valueLabel = new TildeNumber(String.valueOf(this.status.bestFloor));
			this.panel. statItems[3].valueLabel = new TildeNumber(String.valueOf(this.status.usedTimes));
			// Remaining attempts are computed on the client: with 3 free, 2 bought and 4 used, the
			// label shows 3 + 2 - 4 = 1.
			this.panel. statItems[4].valueLabel = new TildeNumber(String.valueOf(this.status.freeTimes + this.status.boughtTimes - this.status.usedTimes));
			// The number appended is the purchases still allowed: a limit of 5 with 2 already
			// bought gives 3.
			this.panel. topButton.label.setText(TextUtil.newBuilderFrom("您可以购买继续挑战的机会$剩余可购买次数：").append(this.status.buyLimit-this.status.boughtTimes).toString());

			this.rankPanel.setData(status.rankRows,rankList);
			finished=true;
		}
	}
	@Override
	public void  pointerDragged(int x, int y) {
		// Drag, press and release are each forwarded to both panels unchanged, and each panel
		// decides for itself whether the point concerns it.
		this.panel.pointerDragged(x,y);
		this.rankPanel.pointerDragged(x,y);
	}
	@Override
	public void  pointerPressed(int x, int y) {
		this. panel.pointerPressed(x,y);
		this. rankPanel.pointerPressed(x,y);
	}
	@Override
	public void  pointerReleased(int x, int y) {
		this.panel.pointerReleased(x,y);
		this. rankPanel.pointerReleased(x,y);
	}

	/**
	 * One player in the ranking reply, keeping only the name and the ranking value that RankRow
	 * shows.
	 */
	public class RankEntry {
		public String name;
		public int rank;
	}

	public class RankList {
		public boolean loaded;
		public RankEntry[] entries;
		public int myRank; //我的排名
		/**
		 * Registers the handler before sending the (127, 6) request, so a reply cannot arrive with
		 * no handler in place; a send failure is only printed, and loaded then stays false.
		 */
		public RankList() {
			try {
				NetReply reply = new RankReplyHandler();
				GameMain.engineBridge.handlers.put(reply.getKey(), reply);
				GameMain.engineBridge.sendByteValue((byte) 127, (byte) 6);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Handles the ranking reply once: readData removes the handler under the same "127" key
		 * that getKey returns.
		 */
		public class  RankReplyHandler implements NetReply {
			@Override
			public String getKey() {
				return String.valueOf(127);
			}
			@Override
			public void readData(ByteArrayInputStream data) {
				GameMain.engineBridge.handlers.remove(String.valueOf(127));
				try {
					DataInputStream dis = new PrefixedDataInput(data);
					// A leading byte of 0 is needed before anything is parsed; any other value, or
					// a sub-command other than 6, leaves entries null but still marks the list
					// loaded.
					if(dis.readByte() == 0) {
						switch(dis.readByte()) { //命令类型
						case (byte) 6:
							// The count comes straight from the stream, so a count of 0 gives an
							// empty array and myRank is still read after it.
							entries = new RankEntry[dis.readInt()];
							for(int i=0;i<entries.length;i++) {
								RankEntry entry = new RankEntry();
								// The fields read and discarded here must still be consumed in
								// this exact order to stay aligned with the next entry.
								dis.readByte();
								entry.name = dis.readUTF();
								dis.readShort();
								dis.readInt();
								dis.readInt();
								dis.readInt();
								dis.readInt();
								entry.rank = dis.readInt();
								dis.readByte();
								dis.readUTF();
								entries[i] = entry;
							}
							// Read after all entries; RankPanel.setData treats -1 as "not ranked
							// yet".
							myRank = dis.readInt();
							break;
						}
					}
					dis.close();
					// Reached only when no exception was thrown, so a truncated reply leaves
					// loaded false and paint never copies the panels.
					loaded = true;
				} catch (Exception ex) {
					ex. printStackTrace();
				}
			}
		}
	}

	public class TowerStatus {
		public boolean loaded;
		public int bestFloor;
		public int currentFloor;
		public int keyCount;
		public int freeTimes; //免费
		public int usedTimes; //已用
		public int buyLimit; //限制购买
		public int boughtTimes; //已购买
		/**
		 * One Vector of reward Units per reward rank; the rank byte in the reply minus one gives
		 * the index.
		 */
		public Vector[]  rankRows;
		/**
		 * Both requests use the same StatusReply, which stays registered because its readData
		 * never removes it, so it receives the (94, 2) answer and the (94, 7) answer in either
		 * order.
		 */
		public TowerStatus() {
			try {
				NetReply reply = new StatusReply();
				GameMain.engineBridge.handlers.put(reply.getKey(), reply);
				GameMain.engineBridge.sendByteValue((byte) 94, (byte) 2);
				GameMain.engineBridge.sendByteValue((byte) 94, (byte) 7);
			} catch (IOException e) {
				e. printStackTrace();
			}
		}

		/**
		 * Dispatches on the first byte: 7 fills rankRows with reward items, and 2 fills the floor,
		 * key and attempt counters.
		 */
		public class StatusReply implements NetReply {
			@Override
			public String getKey() {
				return String.valueOf(94);
			}
			@Override
			public void readData(ByteArrayInputStream data) {
				try {
					DataInputStream dis = new PrefixedDataInput(data);
					byte cmd = dis.readByte();
					switch(cmd) { //命令
					case 7: { // 排行榜
						// The count is a signed byte, so a value above 127 arrives negative; the
						// array allocation then throws, and the exception is caught and printed
						// below.
						int rankCount = dis.readByte();
						rankRows = new Vector[rankCount];
						for(int i=0;i<rankRows.length;i++) {
							rankRows[i] = new Vector();
						}
						for(int rankIndex =0;rankIndex <rankCount;rankIndex++) {
							// The rank byte is one-based: rank 1 fills rankRows[0]. With 4 rows, a
							// rank of 0 or 5 ends the loop, and the ranks after it are not read.
							int rankNo = dis.readByte()-1;
							if(rankNo<0 || rankNo>rankRows.length-1) break;
							// Masked with 0xFF so that counts of 128 to 255 stay positive; a raw
							// byte of -56 becomes 200.
							int itemOwnCount = dis.readByte()&0xFF;
							for(int itemIndex=0; itemIndex< itemOwnCount; itemIndex++) {
								int count = dis.readInt();
								String label = dis.readUTF();
								String name = dis.readUTF();
								byte mode = dis.readByte();
								int cost = dis.readByte()&0xFF;
								int type = dis.readInt();
								short capacity = dis.readShort();
								int spriteId = dis.readInt();
								byte bonus = dis.readByte();
								byte penalty = dis.readByte();
								short posY = dis.readShort();
								int maxLevel = dis.readByte()&0xFF;
								byte slot = dis.readByte();
								String owner = dis.readUTF();
								byte active = dis.readByte();
								Unit item = null;
								// Only mode 7 carries this extra block of unit fields, read in
								// this exact order; for any other mode the stream goes straight on
								// to the next item.
								switch(mode) {
								case 7: {
									UnitData unit = new UnitData();
									unit.team = dis.readByte();
									unit.rank = dis.readByte();
									unit.hp = dis.readShort();
									unit.maxHp = dis.readShort();
									unit.attack = dis.readShort();
									unit.defense = dis.readShort();
									unit.speed = dis.readShort();
									unit.range = dis.readShort();
									unit.cost2 = dis.readShort();
									unit.cooldown = dis.readShort();
									unit.radius = dis.readShort();
									unit.width = dis.readShort();
									unit.height = dis.readShort();
									unit.offsetX = dis.readShort();
									unit.offsetY = dis.readShort();
									unit.spawnDelay=dis.readShort();
									unit.kind = dis.readByte();
									unit.damage = dis.readShort();
									unit.healing = dis.readShort();
									unit.flag = dis.readByte();
									item = unit;
									break;
								}
								}

								// Modes other than 7 get a plain Unit, which receives the same
								// common fields as a UnitData.
								if(item==null) {
									item = new Unit();
								}
								// The field pairings below are fixed by the code; levelValue holds
								// the first int of the item, which RankRow later passes to
								// ItemInfoSellRequest when a slot is tapped.
								item.levelValue = count;
								item.name = label;
								item.intro = name;
								item.mode = mode;
								item.cost = cost;
								item.unitId = type;
								item.xpValue = capacity;
								item.spriteOffset = spriteId;
								item.colorR = bonus;
								item.rank2 = penalty;
								item.posY = posY;
								item.maxLevel = maxLevel;
								item.slot = slot;
								item.description = owner;
								item.active = active;
								// Called after every field is set, so the image reflects the final
								// values.
								item.updateImage();
								rankRows[rankNo].addElement(item);
							}
						}
						break;
					}
					case 2: {
						bestFloor = dis.readInt();
						currentFloor = dis.readInt();
						keyCount = dis.readInt();
						// These four counters are signed bytes, so they stay within -128..127
						// before paint combines them.
						freeTimes = dis.readByte() ;
						usedTimes = dis.readByte();
						buyLimit = dis.readByte();
						boughtTimes = dis.readByte();
						break;
					}
					}
					dis.close();
				} catch(Exception ex) { 
					ex. printStackTrace();
				}
				// set even when reading failed, once the rank rows exist
				loaded = rankRows != null;
			}
		}
	}

	/**
	 * Data from the (94, 8) reply: maxFloor is the reached floor needed before a jump is allowed,
	 * jumpFloor is where the jump lands, and jumpItem is the item it consumes, with its amount in
	 * xpValue.
	 */
	public class JumpInfo {
		public int maxFloor;
		public int reachedFloor;
		public int jumpFloor;
		public Unit jumpItem;
	}

	/**
	 * Overlay pushed by ChallengeButton, which paints nothing until the (94, 8) reply has built
	 * jumpDialog.
	 */
	public class JumpPanel extends Screen2 {

		public JumpConfirmDialog jumpDialog;
		/**
		 * The handler is registered outside the try, so it is in place even if the send throws;
		 * the loading indicator shown here is closed by JumpReply.readData.
		 */
		public JumpPanel() {
			NetReply reply = new JumpReply();
			GameMain.engineBridge.handlers.put(reply.getKey(), reply);
			try {
				UiHelper.showLoading();
				GameMain.engineBridge.sendByteValue((byte) 94, (byte) 8);
			} catch (IOException e) {
				e. printStackTrace();
			}
		}
		public class JumpReply implements NetReply {
			@Override
			public String getKey() {
				return String.valueOf(94);
			}
			@Override
			public void readData(ByteArrayInputStream data) {
				// Removes the "94" handler before parsing, so only one reply reaches this object.
				GameMain.engineBridge.handlers.remove(String.valueOf(94));
				try {
					DataInputStream dis = new PrefixedDataInput(data);

					byte cmd = dis.readByte();
					switch(cmd) { //命令
					case 8: {
						JumpInfo jumpInfo = new JumpInfo();
						jumpInfo.maxFloor = dis.readInt() ;
						jumpInfo.reachedFloor = dis.readInt() ;
						jumpInfo.jumpFloor = dis.readInt() ;
						byte type = dis.readByte();
						byte id = dis.readByte();
						int capacity = dis.readInt() ;
						// The item is looked up by type and id from PropTable, and then the amount
						// from the reply is written into xpValue, which the dialogs show as "x"
						// followed by the count.
						Unit item = PropTable.getInstance().getPropInfo(type,id);
						item.xpValue =  capacity;
						item.updateImage();
						jumpInfo.jumpItem = item;
						// Assigning jumpDialog is what makes onPaint and the pointer handlers
						// start working.
						jumpDialog = new JumpConfirmDialog(jumpInfo);
						break;
					}
					}

					dis.close();
				} catch(Exception ex) { 
					ex. printStackTrace();
				}
				// Runs after the try, so the loading indicator closes even when parsing fails.
				UiHelper.closeLoading();
			}
		}
		@Override
		public void onPaint(BitmapGraphics g) {
			// Null until the reply arrives, so touches before then are ignored.
			if(jumpDialog!=null) {
				this.jumpDialog.position(GameCanvas.screenWidth>>1,GameCanvas.screenHeight>>1,3);
				this.jumpDialog.paint(g);
			}
		}
		@Override
		public void onPointerPressed(int x,int y) {
			if(jumpDialog!=null) {
				this.jumpDialog.pointerPressed(x,y);
			}
		}
		@Override
		public void onPointerReleased(int x,int y) {
			if(jumpDialog!=null) {
				this.jumpDialog.pointerReleased(x,y);
			}
		}

		/**
		 * Confirmation shown inside JumpPanel: the left button (JumpOptionsPanel) offers the jump,
		 * the center button starts a normal challenge and the right button cancels.
		 */
		public class JumpConfirmDialog extends ModalPanel {
			public JumpInfo jumpInfo;

			@Override
			public void onClose() {
				// Closing the dialog removes the whole JumpPanel, since the dialog has no screen
				// of its own.
				ScreenManager.removeScreen(JumpPanel.this);
			}
			@Override
			public void onLeftButton() {
				// Jumping needs the reached floor to be at least maxFloor; with 15 reached and 20
				// required, only the tip is shown and the panel stays open.
				if(this.jumpInfo.reachedFloor<jumpInfo.maxFloor) {
					TipManager.getInstance().showTip(null, TextUtil.newBuilderFrom("已达最高层数少不小于").append(jumpInfo.maxFloor).append("层，才可使用该功能").toString());
				}
				else
				{
					ScreenManager.removeScreen(JumpPanel.this);
					ScreenManager.pushScreen(new JumpToFloorDialog(jumpInfo));
				}
			}
			@Override
			public GameImage rightButtonIcon() {
				return loadImage("word_cancel.png", 7);
			}
			@Override
			public GameImage centerButtonIcon() {
				return loadImage("word_confirm.png", 7);
			}
			/**
			 * Removes the panel before the request goes out; the loading indicator stays up until
			 * ActionReply handles the (94, 1) result and closes it.
			 */
			@Override
			public void onCenterButton() {
				ScreenManager.removeScreen(JumpPanel.this);
				UiHelper.showLoading();
				try {
					NetReply reply = new ActionReply();
					GameMain.engineBridge.handlers.put(reply.getKey(), reply);
					GameMain.engineBridge.sendByteValue((byte) 94, (byte) 1);
				} catch (Exception e) {
					e. printStackTrace();
				}
			}
			@Override
			public GameImage leftButtonIcon() {
				return null;
			}

			public JumpConfirmDialog(JumpInfo jumpInfo) {
				super(TextUtil.newBuilderFrom("已达最高层数：\u00a4FFFF00").append(jumpInfo. reachedFloor).append('$').append((char)164).append("FFFFFF").append("即将进入圣塔，是否继续？").toString());
				this.jumpInfo = jumpInfo;
				// Replaces the default left button with a panel that draws the jump icon and the
				// cost item itself, which is why leftButtonIcon and createIcon return null.
				this.leftButton = new JumpOptionsPanel();
			}

			public class JumpOptionsPanel extends IconButton {
				public TransformedImageItem jumpIcon = new TransformedImageItem(loadImage("word_jump.png", 7));
				public TransformedImageItem jumpLabel;
				public SymbolDisplay jumpCountLabel;

				public JumpOptionsPanel() {
					GameImage image = GameImage.scaled(jumpInfo.jumpItem.image, 24, 24);
					this.jumpLabel = new TransformedImageItem(image,0,0,20);
					int count = jumpInfo.jumpItem.xpValue;
					// The count is drawn only for more than one item: an xpValue of 1 shows just
					// the item image, and 3 adds "3" beside it.
					if(count > 1) {
						this.jumpCountLabel = new SymbolDisplay(String.valueOf(count));
					}
				}

				@Override
				public void action() {
					JumpConfirmDialog.this.onLeftButton();
				}

				@Override
				public void paint(BitmapGraphics g) {
					super. paint(g);
					// When pressed, the icon moves one pixel right and one pixel down to look
					// pushed in.
					if(pressed) {
						this. jumpIcon.position(getMiddleX()-3,getMiddleY()+1,3);
					} else {
						this. jumpIcon.position(getMiddleX()-4,getMiddleY(),3);
					}
					this. jumpIcon.paint(g);
					// The item image and the count are placed in a chain to the right of the icon,
					// so moving the icon moves all three.
					this. jumpLabel.position(this.jumpIcon.getRight()+4,this.jumpIcon.getBottom(),36);
					this. jumpLabel.paint(g);
					if(this.jumpCountLabel!=null) {
						this. jumpCountLabel.position(this.jumpLabel.getRight()+2,this.jumpLabel.getBottom(),36);
						this. jumpCountLabel.paint(g);
					}
				}

				@Override
				public GameImage createIcon() {
					return null;
				}

			}
		}
	}

	/**
	 * Second step of the jump: asks the player to spend jumpItem to start at jumpFloor, and on
	 * confirmation sends (94, 9), which ActionReply handles.
	 */
	public class JumpToFloorDialog extends PanelScreen {

		public JumpInfo jumpInfo;
		public JumpToFloorDialog(JumpInfo jumpInfo) {
			this.jumpInfo = jumpInfo;
			layoutFirstAt(GameCanvas.screenWidth>>1, GameCanvas.screenHeight>>1, 3);
		}

		@Override
		public void cancel() {
			ScreenManager.removeScreen(this);
		}

		/**
		 * The dialog removes itself even if sending fails; in that case the loading indicator
		 * shown here is never closed by a reply.
		 */
		@Override
		public void confirm() {
			try {
				UiHelper.showLoading();
				NetReply reply = new ActionReply();
				GameMain.engineBridge.handlers.put(reply.getKey(), reply);
				GameMain.engineBridge.sendByteValue((byte) 94, (byte) 9);
			} catch (IOException e) {
				e. printStackTrace();
			}
			ScreenManager.removeScreen(this);
		}

		@Override
		public String getMessage() {
			// Shows jumpFloor and the cost as the item name plus "x" and xpValue, for example
			// "name x2" when the reply gave an amount of 2.
			return new StringBuffer().append("您可以直接跳至").append((char)164).append("ffff00").append(this.jumpInfo.jumpFloor).append((char)164).append("ffffff").append("层开始挑战。").append('$').append("需消耗<").append((char)164).append("ffff00").append(this.jumpInfo.jumpItem.name+" x"+jumpInfo.jumpItem.xpValue).append((char)164).append("ffffff").append(">，是否进行挑战？").toString();
		}
	}

	/**
	 * Handles every action result keyed "94" (commands 3, 1, 4 and 9); it shares this key with
	 * StatusReply and JumpReply, and it removes the handler before parsing, so each request must
	 * register a new instance.
	 */
	public class ActionReply implements NetReply {
		@Override
		public String getKey() {
			return String.valueOf(94);
		}
		@Override
		public void readData(ByteArrayInputStream data) {
			GameMain.engineBridge.handlers.remove(String.valueOf(94));
			try {
				DataInputStream dis = new PrefixedDataInput(data);

				byte cmd = dis.readByte();
				switch(cmd) { //命令
				// Reply to the buy button: the int is the gem price, shown by
				// ChallengeConfirmDialog before the purchase is actually sent as (94, 4).
				case 3: {
					int keyCount = dis.readInt();
					ScreenManager.pushScreen(new ChallengeConfirmDialog(keyCount));
					break;
				}
				// Result of starting a challenge: 0 is silent success, 1 to 3 give specific tips
				// and anything else gives a generic error tip.
				case 1: { //继续挑战
					switch(dis.readByte()) { //结果
					case 1:
						TipManager.getInstance().showTip(null,"您现在正忙");
						break;
					case 2:
						TipManager.getInstance().showTip(null,"您处于队伍当中，只接受个人挑战");
						break;
					case 3:
						TipManager.getInstance().showTip(null,"可挑战次数已达上限");
						break;
					case 0:
						break;
					default:
						TipManager.getInstance().showTip(null,"挑战塔发生未知错误");
						break;
					}
					break;
				}
				case 4: {
					switch(dis.readByte()) { //结果
					case 1:
						TipManager.getInstance().showTip(null,"今日购买次数已达上限");
						break;
					case 2:
						ScreenManager.pushScreen(new InsufficientFundsScreen(1));
						break;
					case 0:
						// After a successful purchase, the status is reloaded: loaded is cleared,
						// a new StatusReply is registered and (94, 2) is requested again, so the
						// counters on screen are refreshed once it replies.
						ResourceHelper.resetState();
						status.loaded = false;
						try {
							NetReply reply = status.new StatusReply();
							GameMain.engineBridge.handlers.put(reply.getKey(), reply);
							GameMain.engineBridge.sendByteValue((byte) 94, (byte) 2);
						} catch (IOException e) {
							e. printStackTrace();
						}
						// Clearing finished lets the next paint copy the reloaded counters into
						// the stat items and the buy button text.
						finished = false;
						TowerRewardScreen.this.owner. reload();
						TipManager.getInstance().showTip(null,"购买成功");
						break;
					default:
						TipManager.getInstance().showTip(null,"挑战塔发生未知错误");
						break;
					}
					break;
				}
				// Result of the jump request: 0 chains straight into a (94, 1) challenge request
				// with a new ActionReply, and the other codes only show tips.
				case 9: {
					switch(dis.readByte()) { //结果
					case 0: {
						NetReply reply = new ActionReply();
						GameMain.engineBridge.handlers.put(reply.getKey(), reply);
						GameMain.engineBridge.sendByteValue((byte) 94, (byte) 1);
						break;
					}
					case 1: { //还未打20层
						TipManager.getInstance().showTip(null,"您之前的挑战未达到20层");
						break;
					}
					case 2: {
						TipManager.getInstance().showTip(null,"道具不足");
						break;
					}
					case 3: {
						TipManager.getInstance().showTip(null,"不可再跳塔");
						break;
					}
					case 4: {
						TipManager.getInstance().showTip(null,"可挑战次数已达上限");
						break;
					}
					default:
						TipManager.getInstance().showTip(null,"未知错误");
						break;
					}
					break;
				}
				}
				dis.close();
			} catch(Exception ex) { 
				ex. printStackTrace();
			}

			UiHelper.closeLoading();
		}
	}

	public class ChallengeConfirmDialog extends PanelScreen {

		/**
		 * Despite its name, this holds the gem price from the command 3 reply, which getMessage
		 * shows.
		 */
		public int floor;
		public ChallengeConfirmDialog(int floor) {
			this.floor = floor;
			layoutFirstAt(GameCanvas.screenWidth>>1, GameCanvas.screenHeight>>1, 3);
		}

		@Override
		public void cancel() {
			ScreenManager.removeScreen(this);
		}

		@Override
		public void confirm() {
			try {
				UiHelper.showLoading();
				NetReply reply = new ActionReply();
				GameMain.engineBridge.handlers.put(reply.getKey(), reply);
				GameMain.engineBridge.sendByteValue((byte) 94, (byte) 4);
			} catch (IOException e) {
				e. printStackTrace();
			}
			ScreenManager.removeScreen(this);
		}

		@Override
		public String getMessage() {
			return new StringBuffer().append("购买再次挑战次数需").append((char)164).append("6666cc").append(floor).append("宝石").append((char)164).append("ffffff").append("，确定吗？").toString();
		}
	}

	/**
	 * Right-hand panel: a scrollable table of ten reward rows with a scroll bar, a framed list of
	 * reward rules below it, and a header line with the player's own rank once data arrives.
	 */
	public class RankPanel extends Widget {
		public GameImage lineImage;
		public TransformedImageItem titleLabel;
		public TransformedImageItem dividerLabel;
		public TiledFrame  frame;
		public VerticalScrollPanel ruleLabel;
		public RichText headerLabel;
		public VerticalList rankTable;
		public GameImage blockImage;
		public ProgressBar rankBar; //排行榜滚动条

		public RankPanel() {
			super.setBounds(posX,posY,496,340,anchor);
			rankTable = new VerticalList(width3-16,219);
			// The scroll bar length is six sevenths of the table height, using integer division: a
			// height of 219 gives 187.
			rankBar = new ProgressBar(rankTable.height3*6/7);
			blockImage = new TiledBar(loadImage("block.png", 5),rankTable.width3-204).image;
			lineImage = loadImage("block.png", 5);

			frame = new TiledFrame(loadImage("frame.png", 47),this.width3+24,80);
			ruleLabel = new VerticalScrollPanel(this.frame.width3-64,this.frame.height3-24);
			// The rule lines are joined with '$' into one RichText, which is placed inside a
			// scroll panel so that it can be dragged when it is taller than the frame.
			RichText richText = new RichText(UiHelper.font20Plain, new StringBuffer().append("第11~15名：10宝石、1日会员x2、时间水晶x3").append('$').append("第15~20名：5宝石、1日会员x2、时间水晶x3").append('$').append("第21~25名：1日会员x2、时间水晶x3").append('$').append("第26~30名：1日会员x1、时间水晶x3").append('$').append("第31~35名：1日会员x1、时间水晶x2").append('$').append("第36~40名：1日会员x1、时间水晶x1").append('$').append("第41~50名：1日会员x1").toString(),this.ruleLabel.width3,8);
			richText.baseColor = 0xFFFF00;
			this.ruleLabel.addChild(richText);

			// Ten rows numbered 1 to 10 are created up front and stay empty until setData fills
			// their slots and names.
			for(int i=0;i<10;i++) {
				rankTable.addChild(new RankRow(i+1,this.rankTable.width3,blockImage,lineImage));
			}

			titleLabel = new TransformedImageItem(loadImage("word_title_rank.png", 7));
			dividerLabel = new TransformedImageItem(loadImage("line2.png", 5));
		}

		/**
		 * Reward items from rows[i] go into table row i, and ranking entries go into the rows in
		 * list order; data that has no room is dropped.
		 */
		public void setData(Vector[] rows,RankList list) {
			for(int i=0;i<Math.min(rows.length,this.rankTable.contentHeight());i++) {
				RankRow r = (RankRow) this.rankTable.getChild(i);
				for(int j=0;j<rows[i].size();j++) {
					Unit item = (Unit) rows[i].elementAt(j);
					// Each item goes into the first empty slot of its row; with three slots, a
					// fourth item in the same rank is not shown.
					for(int k=0;k<r.rewardSlots.length;k++) {
						if(r.rewardSlots[k].item==null) {
							r.rewardSlots[k].setItem(item);
							r.rewardSlots[k].levelLabel = null;
							r.rewardSlots[k].nameplate = null;
							break;
						}
					}
				}
			}
			// A null entries array means the ranking reply was missing or not accepted, so names,
			// ranks and the header are all left unset.
			if(list.entries != null) {
				for(int i=0;i<list.entries.length;i++) {
					RankEntry entry = list.entries[i];
					Vector children = this.rankTable.content.children3;
					for(int j=0;j<children.size();j++) {
						RankRow r = (RankRow) children.elementAt(j);
						// An entry takes the first row that has no rankInfo yet, so the tenth
						// entry fills the last row and any later ones are ignored.
						if(r.rankInfo == null) {
							r.rankInfo = entry;
							r.nameLabel = new RichText(UiHelper.font22Plain,entry.name);
							r.nameLabel.baseColor = 0xFFFFFF;
							r.rankIcon = new NarrowXDigitDisplay(String.valueOf(entry.rank));
							break;
						}
					}
				}
				// myRank of -1 selects the "not ranked" text; any other value is shown as the
				// player's position.
				if(list.myRank == -1) {
					headerLabel = new RichText(UiHelper.font18Plain,"· 您当前还没有排名");
				} else {
					headerLabel = new RichText(UiHelper.font18Plain,TextUtil.appendIntString(TextUtil.newBuilderFrom("· 您当前排在第 "),list.myRank," 位"));
				}
				headerLabel.baseColor = 0xFFFFFF;
			}
		}

		@Override
		public void paint(BitmapGraphics g) {
			titleLabel.position(getLeft(),getTop(),20);
			titleLabel.paint(g);
			dividerLabel.position(getLeft(),titleLabel.getBottom()+4,20);
			dividerLabel.paint(g);

			rankTable.position(getLeft(),getTop()+36,20);
			rankTable.paint(g);
			// The bar is laid out from the table's top, first child, content height and scroll
			// offset, and it is skipped when the table has no rows.
			if(!rankTable.isEmpty()) {
				rankBar.position(rankTable.getRight()+6,rankTable.getMiddleY(),3);
				rankBar.layout(rankTable.getTop(), rankTable.getFirstChild().getTop(),rankTable.content.contentHeight,rankTable.height3,rankTable.getScrollOffset());
				rankBar.paint(g);
			}

			frame.position(this.getMiddleX(),getBottom(),33);
			frame.paint(g);
			ruleLabel.position(this.frame.getMiddleX(),this.frame.getMiddleY(),3);
			ruleLabel.paint(g);

			// Null until setData receives ranking entries.
			if(this.headerLabel!=null) {
				headerLabel.position(dividerLabel.getRight()-16,dividerLabel.getTop()-2,40);
				headerLabel.paint(g);
			}
		}
		@Override
		public void  pointerDragged(int x, int y) {
			this.rankTable.pointerDragged(x,y);
			// The scroll bar is started only while the table reports a drag in progress.
			if(rankTable.content.dragging) rankBar.start();
			this.ruleLabel.pointerDragged(x,y);
		}
		@Override
		public void  pointerPressed(int x, int y) {
			// A press goes to the table or to the rules panel, never both, while drags and
			// releases below are sent to both.
			if(rankTable.contains(x, y)) {
				this.rankTable.pointerPressed(x,y);
			} else if(ruleLabel.contains(x, y)) {
				ruleLabel.pointerPressed(x,y);
			}
		}
		@Override
		public void  pointerReleased(int x, int y) {
			this.rankTable.pointerReleased(x,y);
			this.ruleLabel.pointerReleased(x,y);
		}


		/**
		 * One table row: the rank number, up to three reward slots, and once ranking data is set,
		 * the player name with their ranking value.
		 */
		public class RankRow extends Widget {
			public NarrowXDigitDisplay rankIcon;
			public RichText nameLabel;
			public RankEntry rankInfo;
			public TransformedImageItem background;
			public ItemSlot[] rewardSlots;
			public TransformedImageItem numberLabel;
			public DigitDisplay countLabel;
			public TransformedImageItem jumpLabel;
			public RankRow(int num,int width,GameImage backgorund,GameImage lineImage) {
				super.setBounds(posX,posY,width,backgorund.height+8,anchor);
				this.background = new TransformedImageItem(backgorund,0,0,20);
				this.rewardSlots = new ItemSlot[3];
				for(int i=0;i<this.rewardSlots.length;i++) {
					this.rewardSlots[i] = new ItemSlot(lineImage);
				}
				this.numberLabel = new TransformedImageItem(loadImage("no1.png", 8));
				this.countLabel = new DigitDisplay(String.valueOf(num));
				this.jumpLabel = new TransformedImageItem(loadImage("word_jf.png", 7));
			}
			@Override
			public void paint(BitmapGraphics g) {
				this.background.position(getLeft(),getTop(),20);
				this.background.paint(g);
				this.numberLabel.position(this.getLeft()+12,this.background.getMiddleY()-10,6);
				this.numberLabel.paint(g);
				this.countLabel.position(this.numberLabel.getRight(),this.numberLabel.getMiddleY(),6);
				this.countLabel.paint(g);
				// Slots are placed from the right edge leftward, 68 px apart: slot 2 at the right
				// edge, slot 1 68 px left of it and slot 0 136 px left of it.
				for(int i=0;i<this.rewardSlots.length;i++) {
					int k = this.rewardSlots.length-1-i;
					this.rewardSlots[k].position(this.getRight()-(i*68),getTop(),24);
					this.rewardSlots[k].paint(g);
				}
				if(this.nameLabel!=null) {
					this.nameLabel.position(this.getLeft()+108,this.countLabel.getMiddleY(),6);
					this.nameLabel.paint(g);
				}
				// rankIcon is set only together with rankInfo in setData, so rows without a ranked
				// player omit the label and the value.
				if(this.rankIcon!=null) {
					this.jumpLabel.position(this.background.getRight()-96,this.background.getBottom()-8,40);
					this.jumpLabel.paint(g);
					this.rankIcon.position(this.background.getRight()-16,this.jumpLabel.getBottom(),40);
					this.rankIcon.paint(g);
				}
			}
			@Override
			public void  pointerDragged(int x, int y) {
				// Once a drag passes the table's threshold, every selection is cleared, so a
				// release after scrolling does not open item info.
				if(rankTable.content.isBeyondDragThreshold(y)) {
					for(int i=0;i<this.rewardSlots.length;i++) {
						this.rewardSlots[i].selected = false;
					}
				}
			}
			@Override
			public void  pointerPressed(int x, int y) {
				// Finds the first slot under the press; if none contains it, i ends at the array
				// length and nothing is selected.
				int i = 0;
				for(i=0;i<this.rewardSlots.length;i++) {
					if(this.rewardSlots[i].contains(x,y)) break;
				}
				if(i==this.rewardSlots.length) return;
				this.rewardSlots[i].selected=true;
			}
			/**
			 * Item info opens only when the same slot got both the press and the release and holds
			 * an item; every slot is deselected afterwards, whether it was hit or not.
			 */
			@Override
			public void  pointerReleased(int x, int y) {
				for(int i=0;i<this.rewardSlots.length;i++) {
					if(this.rewardSlots[i].selected) {
						if(this.rewardSlots[i].contains(x,y)) {
							SoundEffects.play((byte)4,1);
							if(this.rewardSlots[i].item!=null) {
								ScreenManager.pushScreen(new ItemInfoScreen(new ItemInfoSellRequest(this.rewardSlots[i].item.levelValue)));
							}
						}
					}
					this.rewardSlots[i].selected=false;
				}
			}

		}
	}


	/**
	 * Left-hand panel: five stat rows spaced 36 px apart, a buy button and a challenge button,
	 * with the values replaced by TowerRewardScreen.paint once the status has loaded.
	 */
	public class ActionPanel extends Widget {
		public StatItem[] statItems;
		public FaceListItem topButton;
		public FaceListItem bottomButton;

		public ActionPanel() {
			super.setBounds(posX,posY,440,340,anchor);
			// Every stat row starts with a non-null TildeNumber, so StatItem creates its separator
			// and the later replacement of valueLabel always has one to draw.
			this. statItems = new StatItem[5];
			this. statItems[0] = new StatItem(loadImage("word_floor.png", 7),new TildeNumber("1"));
			this. statItems[1] = new StatItem(loadImage("word_integral.png", 7),new TildeNumber("0"));
			this. statItems[2] = new StatItem(loadImage("word_now_integral.png", 7),new TildeNumber("0"));
			this. statItems[3] = new StatItem(loadImage("word_challenge_times.png", 7),new TildeNumber("0"));
			this. statItems[4] = new StatItem(loadImage("word_last_times.png", 7),new TildeNumber("0"));
			this.topButton = new FaceListItem(458,72,"",new BuyButton());
			this. bottomButton = new FaceListItem(458,72,"圣塔中每层怪物会逐渐增强，并且不会触发精华恢复",new ChallengeButton());
		}
		@Override
		public void paint(BitmapGraphics g) {
			for(int i=0;i<this.statItems.length;i++) {
				this. statItems[i].position(getLeft(),getTop()+(i*36),20);
				this. statItems[i].paint(g);
			}
			// The bottom button is positioned first because the top button is placed 8 px above
			// its top edge.
			this.bottomButton.position(this.getMiddleX(),this.getBottom(),33);
			this.bottomButton.paint(g);
			this.topButton.position(this.getMiddleX(),this.bottomButton.getTop()-8,33);
			this.topButton.paint(g);
		}
		@Override
		public void  pointerPressed(int x, int y) {
			this.topButton.pointerPressed(x,y);
			this.bottomButton.pointerPressed(x,y);
		}

		@Override
		public void  pointerReleased(int x, int y) {
			this.topButton.pointerReleased(x,y);
			this.bottomButton.pointerReleased(x,y);

		}

		/**
		 * Asks the server for the price of an extra attempt with (94, 3); the answer opens
		 * ChallengeConfirmDialog through ActionReply.
		 */
		public class BuyButton extends IconButton {
			@Override
			public void action() {
				SoundEffects.play((byte)4,1);
				UiHelper.showLoading();
				try {
					NetReply reply = new ActionReply();
					GameMain.engineBridge.handlers.put(reply.getKey(), reply);
					GameMain.engineBridge.sendByteValue((byte) 94, (byte) 3);
				} catch (IOException e) {
					e. printStackTrace();
				}
			}
			@Override
			public GameImage createIcon() {
				return loadImage("function_icon_buy.png", 5);
			}
		}
		/**
		 * Opens JumpPanel, whose constructor requests the jump data; both the jump and the normal
		 * challenge start from there.
		 */
		public class ChallengeButton extends IconButton {
			@Override
			public void action() {
				SoundEffects.play((byte)4,1);
				ScreenManager.pushScreen(new JumpPanel());
			}
			@Override
			public GameImage createIcon() {
				return loadImage("function_icon_challenge.png", 5);
			}
		}
	}
	/**
	 * One stat row: a label image, then a separator and a value widget drawn to its right,
	 * anchored to the row's bottom.
	 */
	public class StatItem extends Widget {
		public TransformedImageItem icon;
		public Widget valueLabel;
		public TransformedImageItem separator;
		public StatItem(GameImage image,Widget value) {
			this. icon = new TransformedImageItem(image,0,0,20);
			this.valueLabel = value;
			// The separator exists only when a value was given, and paint checks the same
			// condition before drawing either.
			if(this.valueLabel!=null) this.separator = new TransformedImageItem(loadImage("line5.png", 5));
			super.setBounds(posX,posY,320,32,anchor);
		}

		@Override
		public void paint(BitmapGraphics g) {
			// The label is placed 112 px in from the left, and the separator and value are placed
			// relative to it, so moving the label moves the whole row.
			this.icon.position(getLeft()+112, getBottom(), 40);
			this.icon.paint(g);
			if(this.valueLabel!=null) {				
				this.separator.position(this.icon.getRight() -8,this.getBottom(),36);
				this.separator.paint(g);
				this.valueLabel.position(this.separator.getLeft()+24 , this.icon.getMiddleY(), 6);
				this.valueLabel.paint(g);
			}
		}
	}
}
