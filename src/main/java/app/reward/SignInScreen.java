/*
 * Builds the privilege daily sign-in panel. The constructor registers a reply handler under key
 * "98" and sends a calendar request with byte 0. CalendarDataReply parses the per-day states and
 * reward lists into CalendarView.applyData, which creates one DayCell per day. Each cell shows a
 * signed stamp, a repair button or a sign-in button. Those buttons send command 98 with
 * sub-command 1 (sign in) or 2 (repair) plus a zero-based day index, and on success their reply
 * marks the cell signed. Pointer events go from the screen to the panel, then the calendar, then
 * the cells.
 */
package app.reward;

import HD.connect.EventConnect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import netPack.NetReply;

import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.prop.ui.FrameButton3;
import app.prop.ui.ItemPanel;
import app.screen.ItemListScreen;
import app.screen.PanelScreen;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;
import battle2.BattleScene;
import game.data.PropTable;
import game.effect2.TipManager;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import game.ui.UiTextUtil;
import game.unit.Unit;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.pager.SelectableItem;

public class SignInScreen extends Screen2 {
	public ItemPanel panel;
	/**
	 * Read from the calendar reply; the repair confirmation shows it as the gem cost.
	 */
	public byte vipLevel;

	public CalendarView calendar;

	public SignInScreen() {
		panel = new ItemPanel(1024, 640);
		panel.mainBox.lineImage = ImageCache.acquireImage("line10.png", 5);
		panel.setEventConnect(new EventConnect() {

			@Override
			public void action() {
				ScreenManager.removeScreen(SignInScreen.this);
			}
		});
		RichText richText = new RichText(UiHelper.font28Style3,
				"· 特权每日签到");
		richText.baseColor = 0xffffff;
		panel.sideButton = richText;

		richText = new RichText(UiHelper.font14Style2,
				TextUtil.newBuilderFrom("特权结束日期：")
						.append(UiTextUtil.formatDateTime(BattleScene.gameData.reportBuffer.expireTime))
						.toString());
		richText.baseColor = 0xffff00;
		panel.bottomLeftWidget = richText;

		calendar = new CalendarView();
		panel.footerWidget = calendar;

		// The loading indicator is closed by whichever handler reads the reply, or right here if
		// registering or sending throws.
		try {

			UiHelper.showLoading();

			NetReply reply = new CalendarDataReply();
			GameMain.engineBridge.handlers.put(reply.getKey(), reply);
			GameMain.engineBridge.sendByteValue((byte) 98, (byte) 0);
		} catch (Exception e) {
			e.printStackTrace();
			// Drops the handler registered just above, so a failed request leaves no handler
			// waiting on key "98".
			GameMain.engineBridge.handlers.remove(String.valueOf(98));
			UiHelper.closeLoading();
		}
	}

	/**
	 * All three reply handlers use key "98". Each one removes that key before parsing, so it
	 * answers a single reply.
	 */
	public class CalendarDataReply implements NetReply {

		public CalendarDataReply() {
		}

		@Override
		public String getKey() {
			return String.valueOf(98);
		}

		@Override
		public void readData(ByteArrayInputStream inputstream) {
			GameMain.engineBridge.handlers.remove(String
					.valueOf(98));
			DataInputStream dataInputStream = new PrefixedDataInput(inputstream);
			try {
				// Reply layout: an ignored leading byte, vipLevel, today's zero-based index, an
				// int day count, then per day a state byte and a byte-counted reward list.
				dataInputStream.readByte();
				vipLevel = dataInputStream.readByte();
				byte today = dataInputStream.readByte();
				int dayCount = dataInputStream.readInt();
				// A negative day count throws here and is caught below, leaving the calendar empty
				// while still closing the loading indicator.
				byte states[] = new byte[dayCount];
				Vector rewards[] = new Vector[dayCount];
				for (int j = 0; j < rewards.length; j++) {
					states[j] = dataInputStream.readByte();
					rewards[j] = new Vector();
					byte rewardCount = dataInputStream.readByte();
					// rewardCount is a signed byte, so a count of 128 or more reads as negative
					// and the day gets no rewards.
					for (int k = 0; k < rewardCount; k++) {
						String name = dataInputStream.readUTF();
						byte propType = dataInputStream.readByte();
						// Masked to unsigned, so an id byte of 0xC8 gives 200 instead of -56.
						int propId = dataInputStream.readByte() & 0xff;
						short amount = dataInputStream.readShort();
						byte maxLevel = dataInputStream.readByte();
						byte active = dataInputStream.readByte();
						// The unit from PropTable is then overwritten with the name, amount, max
						// level and active flag sent by the server.
						Unit unit = PropTable.getInstance().getPropInfo(propType,
								propId);
						unit.name = name;
						unit.xpValue = amount;
						unit.maxLevel = maxLevel;
						unit.active = active;
						rewards[j].add(unit);
					}
				}

				// Reached only if every day parsed. Any exception skips it, but loading still
				// closes below.
				calendar.applyData(today, states, rewards);
				dataInputStream.close();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			UiHelper.closeLoading();
		}
	}

	public class CalendarView extends Widget {
		public DayCell cells[];

		public CalendarView() {
			setBounds(posX, posY, 960, 504, anchor);
		}

		/**
		 * states must be at least rewards.length long. A state of 1 means signed (0). A state of 0
		 * means repairable (1) before today, or sign-in (2) on today. Anything else maps to 3.
		 */
		public void applyData(int today, byte[] states, Vector[] rewards) {
			// Built in a local array and assigned to the field only at the end, so paint and the
			// pointer handlers see either null or a complete array. Example: today=2 and states
			// {1,0,0,5} give cell states 0 (signed), 1 (repair), 2 (sign in, labelled today) and
			// 3.
			DayCell[] cells = new DayCell[rewards.length];
			for (int j = 0; j < rewards.length; j++) {
				cells[j] = new DayCell(j + 1);
				int state;
				if (states[j] == 1)
					state = 0;
				else if (states[j] == 0) {
					if (today > j)
						state = 1;
					else {
						if (today == j)
							state = 2;
						else
							state = 3;
					}
				} else
					state = 3;
				cells[j].setState(state);
				cells[j].rewards = rewards[j];
				// Both today and j are zero-based, so the today label lands on the cell showing
				// day today+1.
				if (today == j) {
					cells[j].todayLabel = new RichText(UiHelper.font14Style3,
							"今日签到");
					cells[j].todayLabel.baseColor = 0xffff00;
				}
			}
			this.cells = cells;
		}

		@Override
		public void paint(BitmapGraphics g) {
			if (cells == null) {
				return;
			}
			for (int i = 0; i < cells.length; i++) {
				int left = TextUtil.cyclicOffset(i, 10, 96, getLeft());
				// Ten cells per row, with rows 168 pixels apart. Cell 23 sits in row 2, at
				// getTop()+336.
				cells[i].position(left, getTop() + i / 10 * 168, 0x14);
				cells[i].paint(g);
			}
		}

		@Override
		public void pointerPressed(int x, int y) {
			if (cells == null) {
				return;
			}
			// Presses go only to cells under the pointer.
			for (int i = 0; i < cells.length; i++) {
				if (cells[i].contains(x, y)) {
					cells[i].pointerPressed(x, y);
				}
			}
		}

		@Override
		public void pointerReleased(int x, int y) {
			if (cells == null) {
				return;
			}
			// Releases go to every cell, so a cell clears its pressed state even when the pointer
			// is released outside it.
			for (int i = 0; i < cells.length; i++) {
				cells[i].pointerReleased(x, y);
			}
		}

	}

	public class DayCell extends SelectableItem {
		public int day;
		public TransformedImageItem frame;
		public TransformedImageItem stamp;
		public RichText dayLabel;
		public Vector rewards;
		public Widget content;
		public RichText todayLabel;

		public DayCell(int number) {
			day = number;
			frame = new TransformedImageItem(loadImage("prop_block.png", 5));
			stamp = new TransformedImageItem(loadImage("376.png", 2));
			dayLabel = new RichText(UiHelper.font16Plain, "第 " + day + " 天");
			dayLabel.baseColor = 0xffffff;
			rewards = new Vector();
			// The extra 40 pixels below the frame hold the content widget, which paint centres 20
			// pixels above the cell bottom.
			setBounds(posX, posY, frame.width3, frame.height3 + 40, anchor);
		}

		public void setState(int state) {
			// Setting a new content replaces the previous button, so after setState(0) the day no
			// longer offers a repair or sign-in action.
			switch (state) {
			// 已签
			case 0: {
				// A signed day shows a grayscale copy of the stamp and the already-signed word
				// image instead of a button.
				GameImage gameImage = GameImage.grayscale(stamp.image);
				stamp = new TransformedImageItem(gameImage, 0, 0, 0x14);
				content = new TransformedImageItem(
						loadImage("word_signin_already.png", 7));
				break;
			}
			case 1: {
				content = new RepairButton(day);
				((RepairButton) content).setScale(0.7f, 0.7f);
				break;
			}
			// State 3 and any other value fall through to a sign-in button as well. Only states 0
			// and 1 differ.
			case 2:
			default: {
				content = new SignInButton(day);
				((SignInButton) content).setScale(0.7f, 0.7f);
				break;
			}
			}
		}

		@Override
		public void paint(BitmapGraphics g) {
			// Shifting the frame one pixel down and right while it is pressed gives visual press
			// feedback.
			if (frame.pressed) {
				frame.position(getMiddleX() + 1, getTop() + 1, 17);
			} else {
				frame.position(getMiddleX(), getTop(), 17);
			}
			frame.paint(g);
			stamp.position(frame.getMiddleX(), frame.getMiddleY() - 8,
					3);
			stamp.paint(g);
			dayLabel.position(frame.getMiddleX(), frame.getBottom() - 12,
					33);
			dayLabel.paint(g);
			if (content != null) {
				content.position(getMiddleX(), getBottom() - 20, 3);
				content.paint(g);
			}
			if (todayLabel != null) {
				todayLabel.position(frame.getMiddleX(), frame.getTop() + 12,
						17);
				todayLabel.paint(g);
			}
		}

		@Override
		public void pointerPressed(int x, int y) {
			// The frame takes precedence: the button is pushed only when the press lands outside
			// the frame.
			if (frame.contains(x, y)) {
				frame.pressed = true;
			} else {
				if (content != null && content instanceof ActionButton) {
					ActionButton actionButton = (ActionButton) content;
					if (actionButton.contains(x, y)) {
						actionButton.push(true);
					}
				}
			}
		}

		@Override
		public void pointerReleased(int x, int y) {
			// Releasing inside a pressed frame opens the day's reward list, titled with the
			// one-based day number.
			if (frame.pressed && frame.contains(x, y)) {
				ScreenManager
						.pushScreen(new ItemListScreen(TextUtil
								.appendIntString(TextUtil.newBuilderFrom("第"),
										day, "天签到奖励一览"), rewards));
			} else {
				if (content != null && content instanceof ActionButton) {
					ActionButton actionButton = (ActionButton) content;
					// The action fires only if the press started on the button and the release is
					// inside it. push(false) then always resets the button.
					if (actionButton.pressed && actionButton.contains(x, y)) {
						actionButton.action();
					}
					actionButton.push(false);
				}
			}
			// Cleared on every release, wherever the release lands.
			frame.pressed = false;
		}
	}

	public class RepairButton extends FrameButton3 {
		public int day;

		public RepairButton(int number) {
			super(ImageCache.acquireImage("frame_button1.png", 5),
					ImageCache.acquireImage("frame_button1_light.png", 5));
			day = number;
		}

		@Override
		public void action() {
			// Repair needs confirmation because it costs gems. The request itself is sent from the
			// popup's confirm.
			ScreenManager.pushScreen(new RepairConfirmPopup());
		}

		public class RepairConfirmPopup extends PanelScreen {

			public RepairConfirmPopup() {
				layoutFirstAt(GameCanvas.screenWidth >> 1,
						GameCanvas.screenHeight >> 1,
						3);
			}

			@Override
			public void cancel() {
				ScreenManager.removeScreen(this);
			}

			@Override
			public void confirm() {
				try {

					UiHelper.showLoading();
					NetReply reply = new RepairReply();
					GameMain.engineBridge.handlers.put(reply.getKey(), reply);
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
					DataOutputStream dos = new PrefixedDataOutput(outStream);
					// Sub-command 2 is repair, followed by the zero-based day index: day 5 is sent
					// as 4.
					dos.writeByte(2);
					dos.writeByte(day - 1);
					try {
						byte abyte0[] = outStream.toByteArray();
						GameMain.engineBridge.sendPacket(
								(byte) 98,
								abyte0);
						outStream.close();
						dos.close();
					} catch (IOException e) {
						e.printStackTrace();
						UiHelper.closeLoading();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				// The popup closes right after sending; the result arrives later through
				// RepairReply.
				ScreenManager.removeScreen(this);
			}

			@Override
			public String getMessage() {
				// The cost shown is vipLevel gems, set between two '¤'-prefixed hex values and
				// followed by the question.
				return new StringBuffer()
						.append("补签需")
						.append('¤')
						.append("6666cc")
						.append((int) vipLevel + "宝石")
						.append('¤')
						.append("ffffff")
						.append("，确定补签吗？").toString();
			}

		}

		public class RepairReply implements NetReply {

			public RepairReply() {
			}

			@Override
			public String getKey() {
				return String
						.valueOf(98);
			}

			@Override
			public void readData(ByteArrayInputStream inputstream) {
				GameMain.engineBridge.handlers.remove(String.valueOf(98));
				DataInputStream dataInputStream = new PrefixedDataInput(
						inputstream);
				try {
					dataInputStream.readByte();
					byte result = dataInputStream.readByte();
					// Result codes: 0 success, 2 already signed, 3 opens InsufficientFundsScreen,
					// 4 not enough privilege, anything else a generic repair failure.
					switch (result) {
					case 2: {
						TipManager.getInstance()
								.showTip(null, "该日已签到");
						break;
					}
					case 3: {
						ScreenManager
								.pushScreen(new InsufficientFundsScreen(
										1));
						break;
					}
					case 4: {
						TipManager.getInstance()
								.showTip(null, "权限不足");
						break;
					}
					case 0: {
						// day is one-based while cells is zero-based, so day 5 updates cells[4] to
						// the signed look.
						calendar.cells[day - 1].setState(0);
						TipManager.getInstance()
								.showTip(null, "补签成功");
						break;
					}
					default: {
						TipManager.getInstance()
								.showTip(null, "补签失败");
					}
					}
					dataInputStream.close();
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				UiHelper.closeLoading();
			}
		}

		@Override
		public GameImage createIcon() {
			return loadImage("word_signinrepair.png", 7);
		}
	}

	public class SignInButton extends FrameButton3 {
		public int day;

		public SignInButton(int number) {
			super(ImageCache.acquireImage("frame_button1.png", 5),
					ImageCache.acquireImage("frame_button1_light.png", 5));
			day = number;
		}

		@Override
		public void action() {
			try {

				UiHelper.showLoading();
				NetReply reply = new SignInReply();
				GameMain.engineBridge.handlers.put(reply.getKey(), reply);
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				DataOutputStream dos = new PrefixedDataOutput(outStream);
				// Sub-command 1 is sign in, followed by the zero-based day index.
				dos.writeByte(1);
				dos.writeByte(day - 1);
				try {
					byte abyte0[] = outStream.toByteArray();
					GameMain.engineBridge.sendPacket(
							(byte) 98,
							abyte0);
					outStream.close();
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
					UiHelper.closeLoading();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public class SignInReply implements NetReply {

			public SignInReply() {
			}

			@Override
			public String getKey() {
				return String
						.valueOf(98);
			}

			@Override
			public void readData(ByteArrayInputStream inputstream) {
				GameMain.engineBridge.handlers.remove(String
						.valueOf(98));
				DataInputStream dataInputStream = new PrefixedDataInput(
						inputstream);
				try {
					dataInputStream.readByte();
					byte result = dataInputStream.readByte();
					// Same codes as repair, except that 3 falls to the generic failure message.
					switch (result) {
					case 2: {
						TipManager.getInstance().showTip(null, "该日已签到");
						break;
					}
					case 4: {
						TipManager.getInstance().showTip(null, "权限不足");
						break;
					}
					case 0: {
						calendar.cells[day - 1].setState(0);
						TipManager.getInstance().showTip(null, "签到成功");
						break;
					}
					default: {
						TipManager.getInstance().showTip(null, "未满足条件，签到失败");
					}
					}
					dataInputStream.close();
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				UiHelper.closeLoading();
			}
		}

		@Override
		public GameImage createIcon() {
			return loadImage("word_signin.png", 7);
		}
	}

	@Override
	public void onPaint(BitmapGraphics g) {
		// The panel is re-centred on every frame, so it follows screen size changes.
		UiHelper.drawDimBackground(g);
		panel.position(GameCanvas.screenWidth >> 1,
				GameCanvas.screenHeight >> 1, 3);
		panel.paint(g);
	}

	@Override
	public void onPointerPressed(int x, int y) {
		// Presses outside the panel are ignored.
		if (panel.contains(x, y)) {
			panel.pointerPressed(x, y);
		}
	}

	@Override
	public void onPointerReleased(int x, int y) {
		// Releases are always forwarded so pressed states inside the panel are cleared even when
		// the release lands outside it.
		panel.pointerReleased(x, y);
	}
}
