/*
 * Shows the list of tasks the player can accept, and opens a detail screen for the task the user
 * taps. The constructor registers a TaskListReply under key 82 and sends two requests. One handler
 * then stays registered for both kinds of reply. A reply with code 1 fills the list in the order
 * sortEntries gives. Tapping a row stores the row's targetName in selectedTarget and sends a
 * request with code 2. The code-2 reply builds a MailListing, hides this screen and pushes the
 * detail screen. When the detail screen closes, it shows this screen again and registers the
 * handler anew. The popup blocks all input until the first reply is handled. onRemoved drops the
 * handler.
 */
package app.screen;

import HD.connect.EventConnect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import netPack.NetReply;

import game.effect2.LoadingAnimation;
import game.mail.MailListing;
import game.mail.MailTip;
import game.unit.Unit;
import app.prop.ui.ItemPanel;
import ui.pager.SelectableItem;
import game.ui.RichText;
import game.ui.UiHelper;
import ui.tiles.TiledBar;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.loading.GameMain;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalList;
import ui.frame.Widget;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.net.SocketClient;
import app.sprite2.ProgressBar;
import game.sound.SoundEffects;
import battle2.StageNames;
import game.Screen2;
import game.GameCanvas;
import game.ScreenManager;

public class TaskScreen extends Screen2 {

	/**
	 * A field initializer, so it runs before the constructor body. The list view exists before any
	 * reply can fill it.
	 */
	public TaskPanel taskPanel = new TaskPanel();

	/**
	 * Set to false while the detail screen is open. Painting and all pointer input are skipped
	 * until the detail callback sets it back.
	 */
	public boolean visible = true;

	public TaskScreen() {
		try {
			SocketClient socket = GameMain.engineBridge;
			NetReply netReply = new TaskListReply();
			socket.handlers.put(netReply.getKey(), netReply);

			// The first request goes to the same number 82 that TaskListReply uses as its key.
			socket.sendByteValue((byte) 82, (byte) 1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 发送任务请求
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream dos = new PrefixedDataOutput(out);

			// The second request is a packet to command 204 carrying a byte of 1 and a short of
			// 0x54.
			dos.writeByte(1);
			dos.writeShort(0x54);

			try {
				byte[] bs = out.toByteArray();
				GameMain.engineBridge.sendPacket((byte) 204, bs);

				out.close();
				dos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPaint(BitmapGraphics g) {
		if (!visible) {
			return;
		}

		taskPanel.paint(g);

		// The popup is drawn over the panel until a reply sets it to null.
		if (popup != null)
			popup.paint(g);
	}

	@Override
	public void onPointerPressed(int x, int y) {
		if (!visible) {
			return;
		}

		if (popup != null) {
			return;
		}
		// A press is passed on only inside the panel. Release and drag are passed on wherever they
		// happen.
		if (taskPanel.contains(x, y)) {
			taskPanel.pointerPressed(x, y);
		}
	}

	@Override
	public void onPointerReleased(int x, int y) {
		if (!visible) {
			return;
		}

		if (popup != null) {
			return;
		}

		taskPanel.pointerReleased(x, y);
	}

	@Override
	public void onPointerDragged(int x, int y) {
		if (!visible) {
			return;
		}

		if (popup != null) {
			return;
		}

		taskPanel.pointerDragged(x, y);
	}

	/**
	 * Non-null from construction. readData sets it to null after any reply, whether parsing
	 * succeeded or threw.
	 */
	public LoadingAnimation popup = new LoadingAnimation();

	@Override
	public void onRemoved() {
		// Removes the same key that TaskListReply registers under, so no reply reaches this screen
		// once it is gone.
		GameMain.engineBridge.handlers.remove(String.valueOf(82));
	}

	public class TaskPanel extends ItemPanel {

		public TaskListView listView;

		public TaskPanel() {
			super(8, GameCanvas.screenHeight >> 1, 480,
					GameCanvas.screenHeight - 72, 6);
			// The list is 64 pixels narrower and 92 pixels shorter than the panel's width3 and
			// height3.
			listView = new TaskListView(width3 - 64, height3 - 92);
			setMainBox(loadImage("rect13.png", 5));
			footerWidget = listView;

			RichText label = new RichText(UiHelper.font28Style3, "· 可接任务一览表");
			label.baseColor = 0xffffff;
			sideButton = label;

			// The panel's close action removes the whole TaskScreen.
			setEventConnect(new EventConnect() {
				@Override
				public void action() {
					ScreenManager.removeScreen(TaskScreen.this);
				}
			});

		}

		public class TaskListView extends Widget {

			public TaskRow row;

			public GameImage icon;

			public RichText emptyLabel;

			public TaskListView(int w, int h) {
				// Keeps the current position and anchor and sets only the size.
				setBounds(posX, posY, w, h, anchor);

				// Builds one tiled bar image at the list view's width. Every TaskItem shares it as
				// its background.
				icon = new TiledBar(loadImage("rect3.png", 5), width3).image;

				row = new TaskRow(w, h);

				emptyLabel = new RichText(UiHelper.font16Plain, "暂无可接任务");
				emptyLabel.baseColor = 0xc0c0c0;
			}

			@Override
			public void onLoaded() {
				if (row != null) {
					row.onLoaded();
				}
			}

			@Override
			public void pointerPressed(int x, int y) {
				if (row.contains(x, y)) {
					row.pointerPressed(x, y);
				}
			}

			@Override
			public void pointerDragged(int x, int y) {
				row.pointerDragged(x, y);
			}

			@Override
			public void pointerReleased(int x, int y) {
				row.pointerReleased(x, y);
			}

			@Override
			public void paint(BitmapGraphics g) {
				// When row.isEmpty() is true, the empty-list label is drawn instead of the rows.
				if (row.isEmpty()) {
					emptyLabel.position(getMiddleX(), getMiddleY(), 3);
					emptyLabel.paint(g);
				} else {
					row.position(getMiddleX(), getMiddleY(), 3);
					row.paint(g);
				}
			}

			public class TaskRow extends VerticalList {

				public ProgressBar scrollBar;

				public TaskItem selectedItem;

				public TaskRow(int w, int h) {
					super(w, h);
					scrollBar = new ProgressBar(height3 - 24);
				}

				@Override
				public void pointerDragged(int x, int y) {
					content.pointerDragged(x, y);

					// Once a drag passes the threshold, the pressed item is un-pressed, so the
					// release that follows cannot select it.
					if (content.isBeyondDragThreshold(y)) {
						if (selectedItem != null) {
							selectedItem.pressed = false;
						}
					}

					if (content.dragging) {
						scrollBar.start();
					}
				}

				@Override
				public void pointerPressed(int x, int y) {
					content.pointerPressed(x, y);

					// An item is marked as pressed only if content reports dragging after it
					// handles the press.
					if (content.dragging) {
						TaskItem item = (TaskItem) content.findChildAt(x, y);
						if (item != null) {
							item.pressed = true;
							selectedItem = item;
						}
					}
				}

				@Override
				public void pointerReleased(int x, int y) {
					content.pointerReleased(x, y);
					// Set on every release, tap or drag.
					movementFlag = true;

					// A tap counts only when the release stays within the drag threshold and lands
					// inside the item that was pressed.
					if (!content.isBeyondDragThreshold(y)) {
						if (selectedItem != null) {
							if (selectedItem.pressed
									&& selectedItem.contains(x, y)) {

								SoundEffects.play((byte) 4, 1);

								if (selectedItem.entry != null) {
									String target = selectedItem.entry.targetName;

									// Stored so that the code-2 reply can set its listing's sender
									// to this target.
									selectedTarget = target;

									try {

										UiHelper.showLoading();

										ByteArrayOutputStream out = new ByteArrayOutputStream();
										DataOutputStream dos = new PrefixedDataOutput(
												out);

										// The detail request is a byte of 2 and then the target
										// name, sent to command 82. The answer comes back through
										// TaskListReply under code 2.
										dos.writeByte(2);
										dos.writeUTF(target);

										try {
											byte[] bs = out.toByteArray();
											GameMain.engineBridge.sendPacket(
													(byte) 82, bs);

											out.close();
											dos.close();
										} catch (IOException e) {
											e.printStackTrace();
										}

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							// Cleared whether or not the tap selected the item.
							selectedItem.pressed = false;
						}
					}
				}

				@Override
				public void paint(BitmapGraphics g) {
					super.paint(g);

					// The scroll bar is laid out only when rows exist, since its layout reads the
					// first child's top edge.
					if (!isEmpty()) {
						scrollBar.position(getRight() + 8, getMiddleY(), 6);
						scrollBar.layout(//
								getTop(), getFirstChild().getTop(), //
								content.contentHeight, height3, getScrollOffset());
						scrollBar.paint(g);
					}
				}

			}
		}

	}

	/**
	 * One row of the task list. It draws the shared bar image and, to its right, the title, level
	 * and zone labels.
	 */
	public class TaskItem extends SelectableItem {

		public RichText nameLabel;

		public RichText levelLabel;

		public RichText statLabel;

		public TaskEntry entry;

		public TaskItem(GameImage icon, final TaskEntry entry) {

			this.entry = entry;

			button = new TransformedImageItem(icon, 0, 0, 20);

			// Type 1 gets the yellow main-line prefix. Every other type value gets the white
			// side-line prefix.
			if (entry.type == 1) {
				nameLabel = new RichText(UiHelper.font20Plain, "<主线> " + entry.title);
				nameLabel.baseColor = 0xffff00;
			} else {
				nameLabel = new RichText(UiHelper.font20Plain, "<支线> " + entry.title);
				nameLabel.baseColor = 0xffffff;
			}

			levelLabel = new RichText(UiHelper.font14Plain, "[等级." + entry.level + "]");
			levelLabel.baseColor = 0xffffff;

			// The zone name comes from StageNames for entry.reward, and the entry's coordinates
			// follow it.
			statLabel = new RichText(UiHelper.font14Plain,//
					StageNames.getZoneName(entry.reward) + " (x:" + entry.posX
							+ ",y:" + entry.posY + ")");
			statLabel.baseColor = 0xffffff;

			// The row is the icon's size plus 8 pixels in width and 3 in height.
			setBounds(posX, posY, icon.width + 8, icon.height + 3, anchor);
		}

		public TransformedImageItem button;

		@Override
		public void paint(BitmapGraphics g) {
			// While pressed, the button is drawn 1 pixel right and down to look pushed in.
			if (pressed) {
				button.position(getMiddleX() + 1, getMiddleY() + 1, 3);
			} else {
				button.position(getMiddleX(), getMiddleY(), 3);
			}

			button.paint(g);

			// The labels are chained: each is placed from the previous one's right edge and
			// bottom.
			nameLabel.position(button.getLeft() + 16, button.getMiddleY() - 2, 6);
			nameLabel.paint(g);

			levelLabel.position(nameLabel.getRight() + 8, nameLabel.getBottom(), 36);
			levelLabel.paint(g);

			statLabel.position(levelLabel.getRight() + 8, levelLabel.getBottom(), 36);
			statLabel.paint(g);

		}

	}

	/**
	 * Holds one task from a code-1 reply. The fields are read in the order title, type, level,
	 * targetName, reward, posX, posY.
	 */
	public static class TaskEntry {
		public byte type;

		public String title;
		public short level;

		public String targetName;

		public int reward;

		public short posX;
		public short posY;

	}

	/**
	 * Written when a row is tapped and read when the code-2 reply builds its MailListing.
	 */
	public String selectedTarget;

	public class TaskListReply implements NetReply {
		@Override
		public String getKey() {
			return String.valueOf(82);
		}

		@Override
		public void readData(ByteArrayInputStream is) {
			// The handler is not removed here. It stays registered so that the code-2 reply sent
			// after a tap can reach it.
			try {
				DataInputStream in = new PrefixedDataInput(is);

				int code = in.readByte();
				switch (code) {
				case 1:
					// Unlike the mercenary list, the task count is a full int.
					int count = in.readInt();

					Vector<TaskEntry> entries = new Vector<TaskEntry>();
					for (int i = 0; i < count; i++) {
						TaskEntry entry = new TaskEntry();
						entry.title = in.readUTF();
						entry.type = in.readByte();
						entry.level = in.readShort();
						entry.targetName = in.readUTF();
						entry.reward = in.readInt();
						entry.posX = in.readShort();
						entry.posY = in.readShort();

						entries.addElement(entry);
					}

					entries = sortEntries(TaskScreen.this, entries);

					for (int i = 0; i < entries.size(); i++) {
						TaskEntry entry = (TaskEntry) entries.elementAt(i);
						taskPanel.listView.row.addChild(new TaskItem(
								taskPanel.listView.icon, entry));
					}

					break;

				case 2:

					MailListing mailListing = new MailListing();
					mailListing.sender = selectedTarget;
					mailListing.status = in.readByte();
					mailListing.priority = in.readByte();
					mailListing.total = in.readInt();
					mailListing.subject = in.readUTF();
					mailListing.body = in.readUTF();
					mailListing.title = in.readUTF();
					mailListing.note = in.readUTF();
					// This byte, the two booleans and the UTF string that follow are read only to
					// move past them.
					in.readByte();

					in.readBoolean();
					in.readBoolean();
					mailListing.startIndex = in.readInt();
					mailListing.endIndex = in.readInt();
					mailListing.timestamp = in.readInt();
					mailListing.size = in.readInt();
					in.readUTF();

					// The extras and items arrays each begin with a one-byte count and use the
					// same unit layout. The "& 0xff" masks turn the last two bytes into values
					// from 0 to 255.
					mailListing.extras = new Unit[in.readByte()];
					for (int i = 0; i < mailListing.extras.length; i++) {
						Unit unit = new Unit();
						unit.levelValue = in.readInt();
						unit.mode = in.readByte();
						unit.name = in.readUTF();
						unit.spriteOffset = in.readInt();
						unit.rank2 = in.readByte();
						unit.xpValue = in.readByte() & 0xff;
						unit.maxLevel = in.readByte() & 0xff;

						unit.updateImage();

						mailListing.extras[i] = unit;
					}

					mailListing.items = new Unit[in.readByte()];
					for (int i = 0; i < mailListing.items.length; i++) {
						Unit unit = new Unit();
						unit.levelValue = in.readInt();
						unit.mode = in.readByte();
						unit.name = in.readUTF();
						unit.spriteOffset = in.readInt();
						unit.rank2 = in.readByte();
						unit.xpValue = in.readByte() & 0xff;
						unit.maxLevel = in.readByte() & 0xff;

						unit.updateImage();

						mailListing.items[i] = unit;
					}

					MailTip mailTip;
					// The priority chooses how the progress rows are laid out on the wire. An
					// unknown priority reads and adds no rows.
					switch (mailListing.priority) {
					case 1:
						mailTip = new MailTip();
						mailTip.text = in.readUTF();
						// y (needed) is fixed at 1. x (done) is set to 1 only when the flag is true.
						mailTip.y = 1;
						if (in.readBoolean()) {
							mailTip.x = mailTip.y;
						}
						mailListing.rows.addElement(mailTip);
						break;

					case 2:
						mailTip = new MailTip();
						mailTip.text = in.readUTF();
						mailTip.y = 1;
						// A false flag gives x 0 and y 1, shown as 0 of 1.
						mailTip.x = in.readBoolean() ? 1 : 0;
						mailListing.rows.addElement(mailTip);
						break;

					case 3:
						byte rowCount = in.readByte();
						for (int i = 0; i < rowCount; i++) {
							mailTip = new MailTip();
							// Each row's text joins two strings read one after the other.
							mailTip.text = in.readUTF() + in.readUTF();
							mailTip.y = in.readByte() & 0xff;
							mailTip.x = in.readByte() & 0xff;
							mailListing.rows.addElement(mailTip);
						}
						break;

					case 4:
						byte tipCount = in.readByte();
						for (int i = 0; i < tipCount; i++) {
							mailTip = new MailTip();
							mailTip.text = in.readUTF();
							// An int read before y and x is skipped.
							in.readInt();
							mailTip.y = in.readInt();
							mailTip.x = in.readInt();
							mailListing.rows.addElement(mailTip);
						}
						break;

					case 5:
						mailTip = new MailTip();
						mailTip.text = in.readUTF();
						// x (done) is read before y (needed). A true flag then sets x to y.
						mailTip.x = in.readByte() & 0xff;
						mailTip.y = in.readByte() & 0xff;
						if (in.readBoolean()) {
							mailTip.x = mailTip.y;
						}
						mailListing.rows.addElement(mailTip);
						break;

					default:

					}

					// Hidden before the detail screen is pushed, so this screen draws nothing and
					// takes no input beneath it.
					visible = false;

					app.dailytask.TaskPanel detailScreen = new app.dailytask.TaskPanel(mailListing,
							new EventConnect() {
								@Override
								public void action() {
									// Re-registering puts a fresh handler under the same key,
									// replacing whatever is there.
									visible = true;

									// 重新接收
									NetReply netReply = new TaskListReply();
									GameMain.engineBridge.handlers.put(//
											netReply.getKey(), netReply);

								}
							});

					ScreenManager.pushScreen(detailScreen);

					break;

				default:

				}

				in.close();

				// Cleared after any reply that parses, whatever its code.
				popup = null;
			} catch (Exception e) {
				e.printStackTrace();
				popup = null;
			}

			// Runs for every reply, including one that threw while being parsed.
			UiHelper.closeLoading();
		}
	}

	// 按等级插入排序，主线任务置顶
	public static Vector sortEntries(TaskScreen taskForm, Vector entries) {
		// Does a binary insertion sort by level, so a new entry equal to an existing one lands
		// after it. For example, inserting level 5 into [2,5] gives [2,5,5], and inserting 3 into
		// [2,5] gives [2,3,5]. Main-line entries, those of type 1, are then moved to the front.
		Vector sorted = new Vector();
		if (!entries.isEmpty()) {
			sorted.addElement(entries.firstElement());
		}

		// Starts at 1 because the first entry seeds sorted. An empty input returns an empty Vector.
		for (int i = 1; i < entries.size(); i++) {
			TaskEntry entry = (TaskEntry) entries.elementAt(i);

			int position = 0;

			int low = 0;
			int high = sorted.size() - 1;
			boolean exists = false;
			while (low <= high) {
				int mid = (low + high) / 2;

				position = mid;

				TaskEntry pivot = (TaskEntry) sorted.elementAt(mid);
				if (entry.level < pivot.level) {
					high = mid - 1;
					exists = true;
				} else {
					low = mid + 1;
					exists = false;
				}
			}

			if (exists == true) {
				sorted.insertElementAt(entries.elementAt(i), position);
			} else {
				sorted.insertElementAt(entries.elementAt(i), position + 1);
			}
		}

		// Walking from the end lets remove shift only elements that have already been visited. For
		// example, [a(1,side), b(3,main), c(5,main)] becomes [b, c, a].
		Vector mainLine = new Vector();
		for (int i = sorted.size() - 1; i >= 0; i--) {
			TaskEntry entry = (TaskEntry) sorted.elementAt(i);
			if (entry.type == 1) {
				mainLine.add(entry);
				sorted.remove(entry);
			}
		}

		for (int i = 0; i < mainLine.size(); i++) {
			// mainLine was collected from the highest level down, so inserting each at 0 leaves the
			// main-line entries at the top in ascending level.
			sorted.insertElementAt(mainLine.elementAt(i), 0);
		}

		return sorted;
	}

}
