/*
 * Shows the daily task list and drives its exchange with the server. Every request goes through
 * GameMain.engineBridge as command byte -73 with a leading mode byte, and every reply reaches
 * TaskReplyHandler, which branches on that same mode. Opening the screen asks for the list (mode
 * 3), and tapping an entry asks for its reward detail (mode 4), whose dialog can accept the task
 * (mode 5). The reset button chains cost (0), resets left (1) and, after confirmation, the reset
 * itself (2). A successful reset or accept requests mode 3 again, refilling the list in place,
 * while selectedEntry carries the tapped task from the tap to the accept event.
 */
package app.dailytask;

import HD.connect.EventConnect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import app.reward.InsufficientFundsScreen;
import app.screen.PanelScreen;
import app.sprite2.ProgressBar;
import app.util.TextUtil;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.mail.MailListing;
import game.mail.MailTip;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.Unit;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalList;
import ui.frame.Widget;
import ui.tiles.TiledBar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import netPack.NetReply;

public class DailyTaskView extends Screen2 {
	
	/**
	 * Set when an entry is tapped and read later by AcceptTaskEvent; nothing clears it, so it
	 * keeps the last tapped task.
	 */
	public TaskEntry selectedEntry;
	public ResetButton resetButton = new ResetButton();
	public TaskListPanel taskList = new TaskListPanel();
	public ResetDialog resetDialog = new ResetDialog();
	
	/**
	 * Covers the screen only until the first list reply; once onPaint nulls it, it never comes
	 * back, so later refreshes rely on UiHelper's loading indicator.
	 */
	public LoadingAnimation popup = new LoadingAnimation();
	
	/**
	 * Set by the mode-3 reply and never reset.
	 */
	public boolean listLoaded;

	public DailyTaskView() {
		NetReply reply = new TaskReplyHandler();
		// The handler is registered before the first request is sent, so the list reply has
		// somewhere to go.
		GameMain.engineBridge.handlers.put(reply.getKey(), reply);
		try {
			GameMain.engineBridge.sendByteValue((byte)-73, (byte)3);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onPaint(BitmapGraphics g) {
		taskList.paint(g);
		
		// The popup is dropped on the first paint after the list arrives; until then the pointer
		// handlers below return early and ignore input.
		if (popup != null && listLoaded) {
			popup = null;
		}
		
		if (popup != null) {
			popup.paint(g);
		}
	}
	
	public void onPointerDragged(int x, int y) {
		if (popup != null){
			return;
		}
		taskList.pointerDragged(x, y);
	}

	public void onPointerPressed(int x, int y) {
		if (popup != null){
			return;
		}
		if (taskList.contains(x, y)) {
			taskList.pointerPressed(x, y);
		}
	}

	public void onPointerReleased(int x, int y) {
		if (popup != null){
			return;
		}
		taskList.pointerReleased(x, y);
	}

	public void onRemoved() {
		if (taskList != null) {
			taskList.onLoaded();
		}
	}
	
	public class TaskListPanel extends ItemPanel {
		public TaskListView listView;
		public RichText progressLabel;

		public TaskListPanel() {
			super(8, GameCanvas.screenHeight >> 1, 480, GameCanvas.screenHeight - 40, 6);
			
			// The list area is the panel's inner size less margins: 48 narrower and 124 shorter.
			listView = new TaskListView(width3 - 48, height3 - 124);
			footerWidget = listView;

			RichText title;
			sideButton = (title = new RichText(UiHelper.font28Style3, "\u25CF \u6BCF\u65E5\u4EFB\u52A1"));
			title.baseColor = 0xFFFFFF;

			super.addButton(new CloseButton());
			super.addButton(resetButton);
			
			// Placeholder counter, replaced by showTasks once the list reply arrives.
			progressLabel = new RichText(UiHelper.font14Plain, "完成每日任务可获得魔王传送次数：¤FAFFF0-/-");
			progressLabel.baseColor = 0xFFFF00;
			super.setInfoWidget(progressLabel);
		}
		
		public void showTasks(Vector tasks, int times, int max) {
			// Old entry views are removed first, so a refresh replaces the list instead of
			// appending to it.
			listView.list.content.removeAllChildren();
			listView.showTasks(tasks);
			
			// With max 0 the counter shows -/-; otherwise it is times/max, e.g. times 2 and max 5
			// give 2/5.
			progressLabel.setText(new StringBuilder().append("完成每日任务可获得魔王传送次数：").append(max == 0? "-/-" : "¤FAFFF0"+times+"/"+max).toString());
		}
		
		
		public class TaskListView extends Widget {
			public GameImage frame;
			public TaskListItem list;

			public TaskListView(int width, int height) {
				setBounds(posX, posY, width, height, anchor);

				TiledBar tb;
				// One tiled frame image, built at the panel width, is shared by every
				// TaskEntryView as its background box.
				frame = (tb = new TiledBar(loadImage("rect3.png", 5), width3)).image;

				list = new TaskListItem(width, height);
			}
			
			public void onLoaded() {
				if (list != null) {
					list.onLoaded();
				}
			}
			
			public void showTasks(Vector tasks) {
				for (int i = 0; i < tasks.size(); i++) {
					TaskEntry te = (TaskEntry) tasks.elementAt(i);
					
					list.addChild(new TaskEntryView(frame, te));
				}
			}
			
			public void pointerDragged(int x, int y) {
				list.pointerDragged(x, y);
			}
			
			public void pointerReleased(int x, int y) {
				list.pointerReleased(x, y);
			}
			
			public void pointerPressed(int x, int y) {
				if (list.contains(x, y)) {
					list.pointerPressed(x, y);
				}
			}
			
			public void paint(BitmapGraphics g) {
				// Re-centred on every paint so the list follows this widget's current bounds.
				list.position(getMiddleX(), getMiddleY(), 3);
				list.paint(g);
			}
			
			public class TaskListItem extends VerticalList {
				public TaskEntryView selected;
				public ProgressBar scrollBar;

				public TaskListItem(int width, int height) {
					super(width, height);

					// The scroll bar is 24 pixels shorter than the list.
					scrollBar = new ProgressBar(height3 - 24);
				}
				
				public void pointerPressed(int x, int y) {
					content.pointerPressed(x, y);
					// An entry is selected only if the content took the press as the start of a
					// drag; the entry under the point is marked pressed so it paints offset.
					if (content.dragging) {
						TaskEntryView tev = (TaskEntryView) content.findChildAt(x, y);
						if (tev != null) {
							tev.pressed = true;
							selected = tev;
						}
					}
				}
				
				public void pointerReleased(int x, int y) {
					content.pointerReleased(x, y);
					movementFlag = true;
					// A release counts as a tap only if movement stayed within the drag threshold
					// and the selected entry is still pressed and contains the release point;
					// pointerDragged clears pressed once the threshold is passed.
					if (!content.isBeyondDragThreshold(y) && (selected != null)) {
						if (selected.pressed && selected.contains(x, y)) {
							SoundEffects.play(SoundEffects.SFX_OPEN, 1);
							TaskEntry te = selected.entry;
							if (te != null) {
								// Stored so AcceptTaskEvent can send this task's key after the
								// reward dialog.
								selectedEntry = te;
								try {
									UiHelper.showLoading();
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									DataOutputStream sDos = new PrefixedDataOutput(baos);
									// Body is mode 4 then the task key as a length-prefixed UTF
									// string; the answer comes back as mode 4 in TaskReplyHandler.
									sDos.writeByte(4);
									sDos.writeUTF(te.taskKey);
									byte[] data = baos.toByteArray();
									baos.close();
									sDos.close();
									GameMain.engineBridge.sendPacket((byte)-73, data);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						// Any short release unpresses the entry, tap or not.
						selected.pressed = false;
					}
				}
				
				public void pointerDragged(int x, int y) {
					content.pointerDragged(x, y);
					// Moving past the threshold cancels the pending tap.
					if (content.isBeyondDragThreshold(y)) {
						if (selected != null) {
							selected.pressed = false;
						}
					}
					if (content.dragging) {
						scrollBar.start();
					}
				}
				
				public void paint(BitmapGraphics g) {
					super.paint(g);
					if (!isEmpty()) {
						{
							// Drawn 8 pixels right of the list; layout receives the list top,
							// first child's top, total content height, visible height and scroll
							// offset to reflect the scroll position.
							scrollBar.position(getRight() + 8, getMiddleY(), 6);
							scrollBar.layout(getTop(), getFirstChild().getTop(),
									content.contentHeight, height3,
									getScrollOffset());
							
							scrollBar.paint(g);
						}
					}
				}
			}
		}

		public class CloseButton extends FrameButton {

			public GameImage createIcon() {
				return loadImage("word_close.png", 7);
			}

			public void action() {
				SoundEffects.play(SoundEffects.SFX_CANCEL, 1);
				// Removes the whole daily task screen, not just the panel.
				ScreenManager.removeScreen(DailyTaskView.this);
			}
		}
	}
	
	public class TaskEntry {
		/**
		 * Read as an unsigned byte, so 0 to 255.
		 */
		public int level;
		public String taskTitle;
		/**
		 * Sent back to the server in the mode 4 and mode 5 requests.
		 */
		public String taskKey;
	}
	
	public class TaskEntryView extends ui.pager.SelectableItem {
		public TaskEntry entry;
		
		public ui.frame.TransformedImageItem box;
		public game.ui.RichText nameLabel;
		public game.ui.RichText levelLabel;
		
		public TaskEntryView(GameImage frame, TaskEntry entry) {
			this.entry = entry;
			
			box = new TransformedImageItem(frame, 0, 0, 20);
			nameLabel = new RichText(UiHelper.font24Plain, new StringBuilder().append('\u00a4').append(UiHelper.levelColor(entry.level)).append(entry.taskTitle).toString());
			nameLabel.baseColor = 0xffffff;
			// The range spans 5 levels either side, floored at 1: level 3 gives Lv.1 - Lv.8, level
			// 20 gives Lv.15 - Lv.25.
			levelLabel = new RichText(UiHelper.font16Plain, new StringBuilder().append('\u00a4').append(UiHelper.levelColor(entry.level)).append("Lv.").append(Math.max(1, entry.level - 5)).append(" - Lv.").append(entry.level + 5).toString());
			levelLabel.baseColor = 0xffffff;
			
			setBounds(posX, posY, frame.width + 8, frame.height + 3, anchor);
		}
		
		public void paint(BitmapGraphics g){
			if (pressed) {
				// A pressed entry draws its box one pixel right and down as press feedback.
				box.position(getMiddleX() + 1, getMiddleY() + 1, 3);
			} else {
				box.position(getMiddleX(), getMiddleY(), 3);
			}
			box.paint(g);
			
			{
				nameLabel.position(box.getLeft() + 16, box.getMiddleY() - 2, 6);
				nameLabel.paint(g);
				
				// Placed 24 pixels right of the name and aligned to the name's bottom.
				levelLabel.position(nameLabel.getRight() + 24, nameLabel.getBottom(), 36);
				levelLabel.paint(g);
			}
		}
	}
	
	public class ResetDialog extends PanelScreen {
		/**
		 * Filled by the mode-0 reply, and resetCount by the mode-1 reply, before the dialog is
		 * pushed.
		 */
		public int gemCount;
		public int resetCount;
		
		public void cancel() {
			ScreenManager.removeScreen(this);
		}

		public void confirm() {
			// The dialog closes before the request; the mode-2 reply reports the outcome.
			ScreenManager.removeScreen(this);
			UiHelper.showLoading();
			try {
				GameMain.engineBridge.sendByteValue((byte)-73, (byte)2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public String getMessage() {
			// Message built from the stored gem cost and resets left, each in its own colour run.
			StringBuffer contentY = TextUtil.concatToBuffer("重置需", "¤6666cc");
			contentY.append(gemCount + "宝石");
			contentY.append("¤ffffff");
			TextUtil.appendAll(contentY, "，需要重置吗？", '$', "今日还可重置", "¤ffff00");
			contentY.append(resetCount)
					.append("¤ffffff").append("次！");
			return contentY.toString();
		}
	}
	
	public class ResetButton extends FrameButton {
		public GameImage createIcon() {
			return loadImage("word_reset.png", 7);
		}

		public void action() {
			SoundEffects.play(SoundEffects.SFX_OPEN, 1);
			try {
				// Mode 0 starts the reset chain: its reply sends mode 1, and that reply opens
				// ResetDialog.
				GameMain.engineBridge.sendByteValue((byte)-73, (byte)0);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public class TaskReplyHandler implements NetReply {
		public String getKey() {
			// 183 is the unsigned value of the command byte (byte)-73, so replies to this screen's
			// requests land here.
			return String.valueOf(183);
		}

		public void readData(ByteArrayInputStream bais) {
			// Every reply closes the loading indicator first, whatever its mode.
			UiHelper.closeLoading();
			try {
				DataInputStream dis = new PrefixedDataInput(bais);
				byte mode = dis.readByte();
				switch (mode) {
				// Only the gem cost is read from a mode-0 reply. The dialog is pushed once, when
				// the resets-left reply to the mode-1 request arrives.
				case 0://reset cost in gems
					int total = dis.readInt();
					resetDialog.gemCount = total;
					UiHelper.closeLoading();
					GameMain.engineBridge.sendByteValue((byte)-73, (byte)1);
					break;
				case 1://resets left today
					// Read as a signed byte.
					int times = dis.readByte();
					resetDialog.resetCount = times;
					resetDialog.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
					ScreenManager.pushScreen(resetDialog);
					break;
				case 2://reset
					byte code = dis.readByte();
					switch (code) {
					case 0://done 
						UiHelper.closeLoading();
						// A successful reset fetches the list again.
						GameMain.engineBridge.sendByteValue((byte)-73, (byte)3);
						break;
					case 1://used up
						TipManager.getInstance().showTip(null, "当日重置次数已耗尽");
						break;
					case 2://not enough gem
						ScreenManager.pushScreen(new InsufficientFundsScreen(1));
						break;
					default:
						TipManager.getInstance().showTip(null, "未知错误");
						break;
					}
					break;
				case 3://get task list
					Vector tasks = new Vector();
					int max = 0;
					int times2 = 0;
					// Number of entries that follow, each a key, a title and an unsigned level
					// byte.
					int amount = dis.readInt();
					for (int i = 0; i < amount; i++) {
						TaskEntry te = new TaskEntry();
						te.taskKey = dis.readUTF();
						te.taskTitle = dis.readUTF();
						te.level = dis.readByte() & 0xff;
						tasks.addElement(te);
					}
					// The two counters are optional: if the reply ends after the entries, the
					// exception is swallowed and both stay 0.
					try {
						max = dis.readShort();
						times2 = dis.readShort();
					} catch (Exception e) {
					}
					// The first short goes into times and the second into max, so the label reads
					// first/second, or -/- when the second is 0 or absent.
					taskList.showTasks(tasks, max, times2);
					listLoaded = true;
					break;
				case 4://req reward detail
					// Code 0 means the detail follows; any other code only shows an error tip.
					code = dis.readByte();
					if (code == 0) {
						MailListing ml = new MailListing();
						ml.page = 1;
						ml.status = dis.readByte();
						ml.priority = dis.readByte();
						ml.total = dis.readInt();
						ml.subject = dis.readUTF();
						ml.body = dis.readUTF();
						ml.title = dis.readUTF();
						ml.note = dis.readUTF();
						// These reads skip fields that are not kept; each must stay, or every
						// later field is read at the wrong offset.
						dis.readByte();
						dis.readBoolean();
						dis.readBoolean();
						ml.startIndex = dis.readInt();
						ml.endIndex = dis.readInt();
						ml.timestamp = dis.readInt();
						ml.size = dis.readInt();
						dis.readUTF();
						// The unit count is a signed byte, so each list holds up to 127; a larger
						// value makes the array allocation throw, ending the reply in the outer
						// catch.
						max = dis.readByte();
						ml.extras = new Unit[max];
						for (int i = 0; i < ml.extras.length; i++) {
							Unit u = new Unit();
							u.levelValue = dis.readInt();
							u.mode = dis.readByte();
							u.name = dis.readUTF();
							u.spriteOffset = dis.readInt();
							u.rank2 = dis.readByte();
							u.xpValue = dis.readByte() & 0xff;
							u.maxLevel = dis.readByte() & 255;
							// Each unit's image is refreshed from the fields just read.
							u.updateImage();
							ml.extras[i] = u;
						}
						max = dis.readByte();
						ml.items = new Unit[max];
						for (int i = 0; i < ml.items.length; i++) {
							Unit u = new Unit();
							u.levelValue = dis.readInt();
							u.mode = dis.readByte();
							u.name = dis.readUTF();
							u.spriteOffset = dis.readInt();
							u.rank2 = dis.readByte();
							u.xpValue = dis.readByte() & 0xff;
							u.maxLevel = dis.readByte() & 255;
							u.updateImage();
							ml.items[i] = u;
						}
						// Priority selects how the trailing rows are laid out; values outside 1 to
						// 5 add no rows and read nothing more.
						switch (ml.priority) {
						case 1:
							MailTip mt = new MailTip();
							mt.text = dis.readUTF();
							mt.y = 1;
							boolean underline = dis.readBoolean();
							if (underline) {
								// With the flag set, x becomes 1 like y; otherwise x is left as
								// MailTip created it.
								mt.x = mt.y;
							}
							ml.rows.addElement(mt);
							break;
						case 2:
							mt = new MailTip();
							mt.text = dis.readUTF();
							mt.y = 1;
							underline = dis.readBoolean();
							// Unlike case 1, x is set explicitly to 0 when the flag is false.
							mt.x = (underline ? mt.y : 0);
							ml.rows.addElement(mt);
							break;
						case 3:
							max = dis.readByte();
							for (int i = 0; i < max; i++) {
								MailTip row = new MailTip();
								// Each row's text joins two consecutive strings.
								row.text = (dis.readUTF() + dis.readUTF());
								row.y = dis.readByte() & 0xff;
								row.x = dis.readByte() & 0xff;
								ml.rows.addElement(row);
							}
							break;
						case 4:
							max = dis.readByte();
							for (int i = 0; i < max; i++) {
								MailTip row = new MailTip();
								row.text = dis.readUTF();
								// An int that is read and discarded.
								dis.readInt();
								row.y = dis.readInt();
								row.x = dis.readInt();
								ml.rows.addElement(row);
							}
							break;
						case 5:
							mt = new MailTip();
							mt.text = dis.readUTF();
							mt.x = dis.readByte() & 0xff;
							mt.y = dis.readByte() & 0xff;
							underline = dis.readBoolean();
							if (underline) {
								// With the flag set, x is replaced by the y just read.
								mt.x = mt.y;
							}
							ml.rows.addElement(mt);
						}
						RewardDialog rd = new RewardDialog(ml);
						// Accepting in the reward dialog runs AcceptTaskEvent, which sends mode 5
						// for selectedEntry.
						rd.connect = new AcceptTaskEvent();
						ScreenManager.pushScreen(rd);
					} else {
						TipManager.getInstance().showTip(null, "任务信息错误");
					}
					break;
				case 5://accept task
					code = dis.readByte();
					switch (code) {
					case 0:
						UiHelper.closeLoading();
						// A successful accept fetches the list again before showing the tip.
						GameMain.engineBridge.sendByteValue((byte)-73, (byte)3);
						TipManager.getInstance().showTip(null, "接受成功！");
						break;
					default:
						TipManager.getInstance().showTip(null, "接受失败！");
					}
					break;
				}
				// Unknown modes read nothing beyond the mode byte.
				dis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public class AcceptTaskEvent implements EventConnect {

		public void action() {
			// Nothing is sent if no entry has been tapped yet.
			if (selectedEntry == null) {
				return;
			}
			try {
				UiHelper.showLoading();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream sDos = new PrefixedDataOutput(baos);
				// Body is mode 5 then the task key, matching the mode-4 detail request.
				sDos.writeByte(5);
				sDos.writeUTF(selectedEntry.taskKey);
				byte[] data = baos.toByteArray();
				baos.close();
				sDos.close();
				GameMain.engineBridge.sendPacket((byte)-73, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
}
