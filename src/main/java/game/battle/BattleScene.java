/*
 * Shows a minimal battle screen that puts the parsed units on a team board and lets the player ask
 * to flee, while handling server replies during the battle. The constructor reads the units from
 * the given stream and picks the local one by matching the player id in
 * game.battle2.BattleScene.gameData; if reading fails, it sends the exception and the log buffer
 * to the server. onLoaded registers the reply handlers on the shared socket and then sends command
 * 110. Fleeing runs on fleeState: the button moves it, FleeStartReply arms a 600 ms timer, and
 * onPaint sends the next message when that timer expires.
 */
package game.battle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import netPack.NetReply;

import app.loading.GameMain;
import app.chat.ChatMessage;
import app.graphics.BitmapGraphics;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.map.rolecard.RoleHeadInfo;
import app.minimap.TeamHud;
import app.net.SocketClient;
import app.pay.WxPayHandler;
import app.resources.ResourceHelper;
import app3.BattleField;
import effect.starfield.WaveText;
import game.battle.data.BattleUnit;
import game.effect2.TipManager;
import game.ui.RichText;
import game.ui.UiHelper;
import scene.SceneHost;
import game.Screen2;
import game.GameCanvas;
import ui.button.ActionButton;
import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;
import ysj.main.GameActivity;

public class BattleScene extends Screen2 {
	public ActionButton fleeButton;

	public RichText noticeLabel;
	public ShapeWidget noticeBackground;

	//玩家属性
	public Vector<BattleUnit> players;
	/**
	 * The parsed unit whose code equals the current player id; null if none matches or the stream
	 * could not be read, which puts every unit on the right-hand row.
	 */
	public BattleUnit self;

	/**
	 * Expects three leading bytes, a count byte, that many unit records, then that many extras
	 * blocks in the same order.
	 */
	public BattleScene(SceneHost host, PrefixedDataInput input) {
		this.players = new Vector<>();

		// The log buffer is static and shared, so it is created once and cleared here so that a
		// failure report only covers this parse.
		if (BattleField.logBuffer == null) {
			BattleField.logBuffer = new StringBuffer();
		}
		BattleField.logBuffer.delete(0, BattleField.logBuffer.length());
		BattleField.logBuffer.append("测试少人：");
		int selfCode = 0;
		BattleUnit[] unitArray = null;
		{
			try {
				// Stream lengths are logged after each stage so a failure report shows how far
				// parsing got.
				BattleField.logBuffer.append("初始流长度：" + input.available());
				input.readByte();
				input.readByte();
				selfCode = game.battle2.BattleScene.gameData.playerId;
				input.readByte();
				// The count is a signed byte, so a value above 127 reads as negative, the
				// allocation throws, and the catch below leaves an empty unit list.
				unitArray = new BattleUnit[input.readByte()];
				BattleField.logBuffer.append("FOR之前流长度：" + input.available());
				for (int i = 0; i < unitArray.length; i++) {
					unitArray[i] = new BattleUnit(input);
					BattleField.logBuffer.append("第(" + i + ")个FOR流长度：" + input.available());
				}
				// Extras follow all base records rather than each one, so they need a second pass
				// in the same order.
				for (int j = 0; j < unitArray.length; j++) {
					unitArray[j].readExtras(input);
				}
				// The first unit whose code matches becomes self, and later duplicates are
				// ignored.
				for (int k = 0; k < unitArray.length; k++) {
					if (unitArray[k].code == selfCode) {
						this.self = unitArray[k];
						break;
					}
				}
				input.close();
			} catch (Exception e) {
				// Any failure, even after some units were read, discards them all so the rest of
				// the constructor builds an empty board.
				unitArray = new BattleUnit[0];
				// report the exception and the collected log to the server
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				// The first packet, marked by byte 1, carries the exception text, its message,
				// then a count-prefixed list of stack frames.
				DataOutputStream stream = new PrefixedDataOutput(output);
				try {
					stream.writeByte(1);
					stream.writeUTF(e.toString());
					// String.valueOf turns a null message into the text null, because writeUTF
					// throws on a null string.
					stream.writeUTF(String.valueOf(e.getMessage()));
					StackTraceElement[] elements = e.getStackTrace();
					stream.writeInt(elements.length);
					for (int i = 0; i < elements.length; i++) {
						stream.writeUTF(elements[i].toString());
					}
					byte[] data = output.toByteArray();
					GameMain.engineBridge.sendPacket((byte) -49, data);
					output.close();
					stream.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}

				ByteArrayOutputStream output2 = new ByteArrayOutputStream();
				DataOutputStream stream2 = new PrefixedDataOutput(output2);
				try {
					// A second packet, marked by byte 4, carries the collected parse log.
					stream2.writeByte(4);
					if (!(BattleField.logBuffer == null)) {
						stream2.writeUTF(BattleField.logBuffer.toString());
					}
					byte[] data2 = output2.toByteArray();
					GameMain.engineBridge.sendPacket((byte) -49, data2);
					output2.close();
					stream2.close();
				} catch (Exception e3) {
					e3.printStackTrace();
				}
			}
		}


		// players stays empty when self is null, since the camp test needs it; when self is set,
		// players includes self.
		for (int n = 0; n < unitArray.length; n++) {
			if (this.self != null && unitArray[n].camp == this.self.camp) {
				this.players.add(unitArray[n]);
			}
		}

		this.teamBoard = new BattlePanel();
		// Each unit lands on exactly one row, so with a null self all of them go to the right row.
		for (int m = 0; m < unitArray.length; m++) {
			// own camp goes to the left row, the enemy to the right one
			int side = this.self != null && unitArray[m].camp == this.self.camp ? 0 : 1;
			if (side == 0) {
				this.teamBoard.leftButton.entries.add(new RoleHeadInfo(unitArray[m]));
			} else if (side == 1) {
				this.teamBoard.rightButton.entries.add(new RoleHeadInfo(unitArray[m]));
			}
		}

		this.fleeButton = new FleeButton();

		this.noticeLabel = new RichText(UiHelper.font16Plain,"注意：本功能为极简战斗模式，不会实时更新战斗中的任何信息");
		this.noticeLabel.baseColor = 0xffff00;
		// The background is 64 pixels wider and 8 taller than the label's measured size, giving
		// the text padding inside it.
		this.noticeBackground = new ShapeWidget(this.noticeLabel.width3 + 64, this.noticeLabel.height3 + 8, 0x66000000);

		this.closed = true;
	}

	/**
	 * Built in the constructor and recentred on the screen in every paint.
	 */
	public BattlePanel teamBoard;

	/**
	 * Handlers are registered before command 110 goes out, so a reply to it already has a handler
	 * to reach; a failed send is only printed.
	 */
	public void onLoaded() {
		SocketClient socket = GameMain.engineBridge;
		NetReply reply = new FleeStartReply();
		socket.handlers.put(reply.getKey(), reply);
		SocketClient socket2 = GameMain.engineBridge;
		NetReply reply2 = new EmptyReply();
		socket2.handlers.put(reply2.getKey(), reply2);
		SocketClient socket3 = GameMain.engineBridge;
		NetReply reply3 = new ExpRewardReply();
		socket3.handlers.put(reply3.getKey(), reply3);
		SocketClient socket4 = GameMain.engineBridge;
		NetReply reply4 = new ItemRewardReply();
		socket4.handlers.put(reply4.getKey(), reply4);
		SocketClient socket5 = GameMain.engineBridge;
		NetReply reply5 = new PingReply();
		socket5.handlers.put(reply5.getKey(), reply5);
		SocketClient socket6 = GameMain.engineBridge;
		NetReply reply6 = new RoomNoticeReply();
		socket6.handlers.put(reply6.getKey(), reply6);
		SocketClient socket7 = GameMain.engineBridge;
		NetReply reply7 = new BattleStateReply();
		socket7.handlers.put(reply7.getKey(), reply7);
		SocketClient socket8 = GameMain.engineBridge;
		NetReply reply8 = new FameRewardReply();
		socket8.handlers.put(reply8.getKey(), reply8);
		SocketClient socket9 = GameMain.engineBridge;
		NetReply reply9 = new WipedOutReply();
		socket9.handlers.put(reply9.getKey(), reply9);
		SocketClient socket10 = GameMain.engineBridge;
		NetReply reply10 = new ExitBattleReply();
		socket10.handlers.put(reply10.getKey(), reply10);
		try {
			GameMain.engineBridge.sendCommand((byte) 110);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void onRemoved() {
		game.battle2.BattleScene.pendingPopup = null;
	}

	/**
	 * The flee action fires only when the button is pressed and the pointer is released over it;
	 * the button is released on every pointer-up, wherever it lands.
	 */
	public void onPointerReleased(int x, int y) {
		if (this.fleeButton.pressed && this.fleeButton.contains(x, y)) {
			this.fleeButton.action();
		}
		this.fleeButton.push(false);
	}

	/**
	 * Presses outside the button leave its state unchanged.
	 */
	public void onPointerPressed(int x, int y) {
		if (this.fleeButton.contains(x, y)) {
			this.fleeButton.push(true);
		}
	}

	/**
	 * Zero means no timer is pending; FleeStartReply sets the current time and onPaint clears it
	 * once the timer expires.
	 */
	public long fleeStartTime;
	public WaveText fleeingLabel;
	/**
	 * 0 idle, 1 after the flee button is pressed, 2 after the timed message for state 1 is sent;
	 * FleeStartReply returns 2 to 0.
	 */
	public byte fleeState;

	/**
	 * Besides drawing, this acts as the flee timer, since the elapsed time is checked on every
	 * frame.
	 */
	public void onPaint(BitmapGraphics g) {
		UiHelper.drawDimBackground(g);
		// The board is positioned first because the notice, button and label read its edges.
		this.teamBoard.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		this.teamBoard.paint(g);

		this.noticeBackground.position(this.teamBoard.getMiddleX(), this.teamBoard.getTop() - 48, 33);
		this.noticeBackground.paint(g);
		this.noticeLabel.position(this.noticeBackground.getMiddleX(), this.noticeBackground.getMiddleY(), 3);
		this.noticeLabel.paint(g);

		this.fleeButton.position(this.teamBoard.getRight() - 144, this.teamBoard.getBottom() + 48, 24);
		this.fleeButton.paint(g);
		// The label exists only after the flee button is pressed, and FleeStartReply drops it
		// again when the state resets from 2.
		if (this.fleeingLabel != null) {
			this.fleeingLabel.position(this.teamBoard.getMiddleX(), this.teamBoard.getBottom() + 64, 17);
			this.fleeingLabel.paint(g);
		}
		// A reply at time T makes the first frame after T plus 600 ms send; the time is zeroed
		// before sending, so each reply triggers one send even if that send throws.
		if (this.fleeStartTime != 0L && System.currentTimeMillis() - this.fleeStartTime > 600L) {
			this.fleeStartTime = 0L;
			try {
				// State 1 sends byte 2 on opcode 111 and moves to state 2; any other state sends
				// the two-byte packet -11, 1 on the same opcode.
				if (this.fleeState == 1) {
					this.fleeState = 2;
					GameMain.engineBridge.sendByteValue((byte) 111, (byte) 2);
				} else {
					ByteArrayOutputStream output = new ByteArrayOutputStream();
					DataOutputStream stream = new PrefixedDataOutput(output);
					stream.writeByte(-11);
					stream.writeByte(1);
					try {
						byte[] data = output.toByteArray();
						GameMain.engineBridge.sendPacket((byte) 111, data);
						output.close();
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					GameActivity.log("发送指令");
				}
				// Sent after the message of either branch.
				GameMain.engineBridge.sendCommand((byte) 112);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    //--------------------------
    // 网络回调处理类
    //--------------------------
	public class BattleStateReply implements NetReply {
		public BattleStateReply() {
		}

		/**
		 * Handlers are found by the decimal string of their reply code, here 115.
		 */
		public String getKey() {
			return String.valueOf(115);
		}

		/**
		 * Reads an int and a byte and does nothing else with the reply.
		 */
		public void readData(ByteArrayInputStream input) {
			try {
				DataInputStream stream = new PrefixedDataInput(input);
				int playerId = stream.readInt();
				stream.readByte();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    //--------------------------
    // 网络回调处理类
    //--------------------------
	public class FameRewardReply implements NetReply {
		public FameRewardReply() {
		}

		public String getKey() {
			return String.valueOf(139);
		}

		/**
		 * Zero or negative amounts are ignored; a positive amount is added to the shared badge and
		 * shown as a tip.
		 */
		public void readData(ByteArrayInputStream input) {
			try {
				DataInputStream stream = new PrefixedDataInput(input);
				int fame = stream.readInt();
				if (fame > 0) {
					TeamHud.sharedBadge.addFame(fame);
					TipManager.getInstance().showTip(null, "获得声望值" + fame + "点");
				}
				stream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    //--------------------------
    // 网络回调处理类
    //--------------------------
	public class ExpRewardReply implements NetReply {
		public ExpRewardReply() {
		}

		public String getKey() {
			return String.valueOf(142);
		}

		/**
		 * Same layout as the fame reply: one int, applied only when positive.
		 */
		public void readData(ByteArrayInputStream input) {
			try {
				DataInputStream stream = new PrefixedDataInput(input);
				int exp = stream.readInt();
				if (exp > 0) {
					TeamHud.sharedBadge.addExp(exp);
					TipManager.getInstance().showTip(null, "获得经验值" + exp + "点");
				}
				stream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    //--------------------------
    // 网络回调处理类
    //--------------------------
	public class WipedOutReply implements NetReply {
		public WipedOutReply() {
		}

		public String getKey() {
			return String.valueOf(208);
		}

		/**
		 * Reads one raw byte instead of using a data stream; 1 gives the wipe tip and chat line
		 * for camp 1 and 2 for camp 0, while other values, an empty body (read gives -1) or a null
		 * self do nothing.
		 */
		public void readData(ByteArrayInputStream input) {
			int param = input.read();
			if (self != null) {
				switch (param) {
					case 1:
						if (self.camp == 1) {
							TipManager.getInstance().showTip(null, "你被敌方全灭了");
							TeamHud.sharedBadge.post(new ChatMessage(64, "", "你被敌方全灭了"));
						}
						break;
					case 2:
						if (self.camp == 0) {
							TipManager.getInstance().showTip(null, "你被敌方全灭了");
							TeamHud.sharedBadge.post(new ChatMessage(64, "", "你被敌方全灭了"));
						}
						break;
				}
			}
		}
	}

    //--------------------------
    // 网络回调处理类
    //--------------------------
	public class RoomNoticeReply implements NetReply {
		public RoomNoticeReply() {
		}

		public String getKey() {
			return String.valueOf(149);
		}

		public void readData(ByteArrayInputStream input) {
			try {
				DataInputStream stream = new PrefixedDataInput(input);
				int playerId = stream.readInt();
				if (game.battle2.BattleScene.gameData.playerId == playerId && (WxPayHandler) GameActivity.game == null) {
					throw new NullPointerException();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

    //--------------------------
    // 网络回调处理类
    //--------------------------
	public class PingReply implements NetReply {
		public PingReply() {
		}

		public String getKey() {
			return String.valueOf(113);
		}

		/**
		 * Reads the single int in the body and nothing more.
		 */
		public void readData(ByteArrayInputStream input) {
			try {
				DataInputStream stream = new PrefixedDataInput(input);
				stream.readInt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    //--------------------------
    // 网络回调处理类
    //--------------------------
	public class ItemRewardReply implements NetReply {
		public ItemRewardReply() {
		}

		public String getKey() {
			return String.valueOf(140);
		}

		/**
		 * Layout: an int, a byte, a UTF name, an int quantity, a quality byte and a level byte,
		 * read in this order.
		 */
		public void readData(ByteArrayInputStream input) {
			try {
				DataInputStream stream = new PrefixedDataInput(input);
				int playerId = stream.readInt();
				byte id = stream.readByte();
				String name = stream.readUTF();
				int quantity = stream.readInt();
				byte quality = stream.readByte();
				byte level = stream.readByte();
				TeamHud.sharedBadge.addItem(name, level, quality);
				StringBuffer buffer = new StringBuffer();
				// Each ¤ marker is followed by a colour hex; the name takes the colour
				// ResourceHelper gives for its quality.
				buffer.append("获得").append("¤7FFF00").append("[");
				buffer.append("¤" + ResourceHelper.getColorHexByQuality(0, quality)).append(name);
				buffer.append("¤7FFF00").append("] x" + quantity);

				TipManager.getInstance().showTip(null, buffer.toString());
				stream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    //--------------------------
    // 网络回调处理类
    //--------------------------
	public class ExitBattleReply implements NetReply {
		public ExitBattleReply() {
		}

		public String getKey() {
			return String.valueOf(114);
		}

		/**
		 * Only logs whether the player who left is the local one.
		 */
		public void readData(ByteArrayInputStream input) {
			DataInputStream stream = new PrefixedDataInput(input);
			try {
				int playerId = stream.readInt();
				if (game.battle2.BattleScene.gameData.playerId == playerId) {
					GameActivity.log("自己退出战斗");
				} else {
					GameActivity.log(playerId + "退出战斗");
				}

				stream.close();
			} catch (IOException e) {
				e.printStackTrace();

			}
		}
	}

    //--------------------------
    // 网络回调处理类
    //--------------------------
	public class EmptyReply implements NetReply {
		public EmptyReply() {
		}

		public String getKey() {
			return String.valueOf(112);
		}

		public void readData(ByteArrayInputStream input) {
		}
	}

    //--------------------------
    // 网络回调处理类
    //--------------------------
	public class FleeStartReply implements NetReply {
		public FleeStartReply() {
		}

		public String getKey() {
			return String.valueOf(111);
		}

		/**
		 * Every reply closes the loading indicator and restarts the onPaint timer; in state 2 it
		 * also shows a failure tip, drops the label and returns to 0. Because the time is set
		 * before the reset, the timer still expires after a failure and onPaint takes its other
		 * branch.
		 */
		public void readData(ByteArrayInputStream input) {
			DataInputStream stream = new PrefixedDataInput(input);
			try {
				UiHelper.closeLoading();
				byte result = stream.readByte();
				fleeStartTime = System.currentTimeMillis();
				if (fleeState == 2) {
					fleeState = 0;
					fleeingLabel = null;
					TipManager.getInstance().showTip(null, "逃跑失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    //--------------------------
    // 逃跑按钮类
    //--------------------------
	public class FleeButton extends ActionButton {
		public TransformedImageItem leftLabel;
		public TransformedImageItem rightLabel;

		public FleeButton() {
			this.leftLabel = new TransformedImageItem(loadImage("ui_button_blue.png", 5));
			this.rightLabel = new TransformedImageItem(loadImage("word_giveup.png", 5));
			// The button's hit area takes the size of the background image.
			setBounds(this.posX, this.posY, this.leftLabel.width3, this.leftLabel.height3, this.anchor);
		}

		/**
		 * Only idle moves to 1 and shows the label, so presses in states 1 and 2 do nothing; the
		 * message goes out the next time the onPaint timer expires.
		 */
		public void action() {
			if (fleeState == 0) {
				fleeState = 1;
				if (fleeingLabel == null) {
					fleeingLabel = new WaveText(UiHelper.font24Style3, "逃跑中...", 0xffff00);
					fleeingLabel.animating = true;
				}
			}
		}

		/**
		 * When pressed, the background image shifts one pixel on each axis, and the text image
		 * follows it through the background's centre.
		 */
		public void paint(BitmapGraphics g) {
			if (this.pressed) {
				this.leftLabel.position(getMiddleX() + 1, getMiddleY() + 1, 3);
			} else {
				this.leftLabel.position(getMiddleX(), getMiddleY(), 3);
			}
			this.leftLabel.paint(g);
			this.rightLabel.position(this.leftLabel.getMiddleX(), this.leftLabel.getMiddleY(), 3);
			this.rightLabel.paint(g);
		}
	}
}
